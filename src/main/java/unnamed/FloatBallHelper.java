package unnamed;

import android.content.Context;
import android.view.View;

import com.elmevik.alarmclock.framework.views.widget.FloatBallView;

import java.util.Calendar;

/**
 * The Christmas ball: shown in December while the Christmas theme is there and not in use. A tap
 * applies that theme. While the ball is shown, the Christmas theme also takes its turn when the
 * themes are switched through.
 */
public class FloatBallHelper {
    static final String CHRISTMAS_THEME = "com.cm.alarmclock.theme.christmas";
    private static boolean shown;

    public static boolean isFloatBallShown() {
        return shown;
    }

    public static void setup(final Context context, FloatBallView ball) {
        if (ball == null || context == null) {
            return;
        }
        shown = Calendar.getInstance().get(Calendar.MONTH) == Calendar.DECEMBER
                && ThemeManager.hasTheme(CHRISTMAS_THEME)
                && !CHRISTMAS_THEME.equals(SkinManager.getInstance().getCurrentTheme());
        ball.setVisibility(shown ? View.VISIBLE : View.GONE);
        ball.setCallback(new FloatBallView.Callback() {
            @Override
            public void onBallClick(View view) {
                SkinManager.getInstance().applyTheme(context.getApplicationContext(), CHRISTMAS_THEME);
            }
        });
    }
}
