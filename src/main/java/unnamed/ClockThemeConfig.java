package unnamed;

import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import clock.alarm.digitalclock.R;

import com.elmevik.alarmclock.MainApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Theme description for the clock: one nested object per skin.xml section plus the RootLayout's
 * own icon names and colours. Every nested object is non-null once construction finishes.
 */
public class ClockThemeConfig extends ConfigBase {
    public ClockPlate clockPlate;
    public MenuLayout menuLayout;
    public TimerView timerView;
    public CommonView commonView;
    public CalendarLayout calendarLayout;
    public CalendarScene calendarScene;

    public String addCalendarIcon;
    public String floatIcon;
    public String plusIcon;
    public String menuIcon;
    public String bellIcon;
    public String navAlarmIcon;
    public int lineColor;
    public int focusTextColor;
    public int unfocusTextColor;
    public int effectColor;
    public int dividerColor;
    public int secondaryTextColor;
    public int tipTextColor;
    public int backgroundColor;
    public String tipBackground;
    public String tipIcon;
    public int primaryTextColor;
    public int tipColor;
    public String navCalendarIcon;
    public String navSceneIcon;
    public String offIcon;
    public String toastBackground;
    public String onIcon;

    public ClockThemeConfig() {
        // Must run from the constructor, because the style classes are inner classes and need this
        // instance as their enclosing object.
        initStyles();
    }

    private void initStyles() {
        this.clockPlate = new ClockPlate();
        // Wheels start as an empty list, so callers can iterate or add without a null check. The
        // hands stay null until assigned.
        this.clockPlate.wheels = new ArrayList<>();
        this.menuLayout = new MenuLayout();
        this.timerView = new TimerView();
        this.commonView = new CommonView();
        this.calendarLayout = new CalendarLayout();
        // CalendarScene reads app resources, so building a config requires MainApp's instance to
        // exist already.
        this.calendarScene = new CalendarScene();
    }

    /**
     * Static, so hands can be created without a config instance.
     */
    public static class Hand {
        private PorterDuffColorFilter filter;
        private int filterColor;
        public float x;
        public float y;
        public float scale;
        public int color;

        /**
         * Returns null when color is 0, meaning no tint. Any other value returns a filter in that
         * color, built on first use and reused while the color stays. Position and scale are not
         * read here.
         */
        public ColorFilter getColorFilter() {
            if (this.color == 0) {
                return null;
            }
            if (this.filter == null || this.filterColor != this.color) {
                // SRC_ATOP paints the color only over already drawn pixels and keeps their alpha,
                // so transparent areas stay transparent.
                this.filter = new PorterDuffColorFilter(this.color, PorterDuff.Mode.SRC_ATOP);
                this.filterColor = this.color;
            }
            return this.filter;
        }
    }

    /**
     * Inner class: instances need an enclosing ClockThemeConfig. The timerView field holds one.
     */
    public class TimerView {
        public String pauseIcon;
        public String startIcon;
        public String lapIcon;
        public int bgCircleColor;
        public int fgCircleColor;
        public int dotColor;
        public int normalTickColor;
        public String resetIcon;
        public int notchColor;
        public int orderColor;
        public int recordColor;
    }

    public class CommonView {
        public int addTextColor;
        public String backIcon;
        public int buttonColor;
        public int sceneTextColor;
        public String previewImage;
    }

    /**
     * Static, so wheels can be created on their own. animation starts at 0.
     */
    public static class Wheel {
        public float x;
        public String wheelDrawable;
        public float value;
        public int animation;
        public float y;

        public Wheel() {
            this.animation = 0;
        }
    }

    public class CalendarLayout {
        public String background;
        public String trIcon;
        public String switchIcon;
        public String wallIcon;
        public int textColor;
        public String bedIcon;
        public String settingsIcon;
        public String feedIcon;
    }

    public class ClockPlate {
        public String background;
        public String bgPlate;
        public boolean drawAll;
        public float hourPivotX;
        public float hourPivotY;
        public float minutePivotX;
        public float minutePivotY;
        public float secondPivotX;
        public float secondPivotY;
        public String hourIcon;
        public String minuteIcon;
        public String secondIcon;
        public List<Wheel> wheels;
        public Hand hourHand;
        public Hand hourHandTail;
        public Hand centerNode;
        public Hand minuteHand;
        public String secondsGap;
        public Hand minuteHandTail;
        public Hand weekHand;
        public Hand modeHand;
        public String pointerIcon;
        public String digitIcon0;
        public String digitIcon1;
        public String digitIcon2;
        public String digitIcon3;
        public String digitIcon4;
        public String digitIcon5;
        public String digitIcon6;
        public String digitIcon7;
        public String digitIcon8;
        public String digitIcon9;
        public String amIcon;
        public String pmIcon;
        public String cityIcon;
        public String monIcon;
        public String tuesdayIcon;
        public String wednesdayIcon;
        public String thursdayIcon;
        public String fridayIcon;
        public String saturdayIcon;
        public String sundayIcon;
    }

    public class MenuLayout {
        public String anniversaryBackground;
        public String anniversaryIcon;
        public int anniversaryTextColor;
        public int birthdayTextColor;
        public String birthdayBackground;
        public int calendarTextColor;
        public String birthdayIcon;
        public String calendarBackground;
        public String calendarIcon;
        public String customBackground;
        public String customIcon;
        public String drinkBackground;
        public String drinkIcon;
        public String eyeBackground;
        public String eyeIcon;
        public int customTextColor;
        public String holidayBackground;
        public String holidayIcon;
        public String exerciseBackground;
        public String exerciseIcon;
        public int drinkTextColor;
        public String sedentaryBackground;
        public String sedentaryIcon;
        public int eyeTextColor;
        public String sleepBackground;
        public String sleepIcon;
        public String timerBackgroundPic;
        public int holidayTextColor;
        public float iconAlpha;
        public int exerciseTextColor;
        public int sedentaryTextColor;
        public String timerIconPic;
        public String getUpBackground;
        public int sleepTextColor;
        public String getUpIcon;
        public int timerColor;
        public int getUpTextColor;
        public int appTextColor;
        public String appBackground;
        public String appIcon;
        public int cpsColor;
        public String maskBackground;

        public MenuLayout() {
        }
    }

    /**
     * Defaults come from resources. Date, today and day share R.color.dy, focus uses R.color.an
     * and unselected uses R.color.ai.
     */
    public class CalendarScene {
        public int unselectedColor;

        public int dateColor;
        public int todayColor;
        public int dayColor;
        public int focusColor;

        public String todayIcon;
        public String downIcon;
        public String dayBackground;
        public CalendarScene() {
            Resources r = MainApp.getInstance().getApplicationContext().getResources();
            dateColor = r.getColor(R.color.dy);
            todayColor = r.getColor(R.color.dy);
            dayColor = r.getColor(R.color.dy);
            focusColor = r.getColor(R.color.an);
            unselectedColor = r.getColor(R.color.ai);
        }
    }
}
