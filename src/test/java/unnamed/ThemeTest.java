/*
 * Exercises theme handling end to end under Robolectric with native graphics, so bitmap pixels can
 * be read back. Bundled theme archives are copied into the files directory at start, SkinManager
 * lists and applies them, and AppSettings keeps the choice. A restart is imitated by clearing the
 * static singletons through reflection, before each test and again mid-test. Further tests feed
 * inline XML straight to SkinXmlParser and ThemeConfigParser to pin their parsing rules, and step
 * the next-theme order with FloatBallHelper's flag set either way.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Xml;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import clock.alarm.digitalclock.R;

import com.elmevik.alarmclock.module.activity.MainActivity;
import com.elmevik.alarmclock.worldcup.WorldCupActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.xmlpull.v1.XmlPullParser;

/**
 * Themes and skins: the bundled archives, the theme list, switching by a tap on the clock, the stored
 * choice, a broken theme, the world-cup ball, and the skin.xml and config.xml rules beneath them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ThemeTest {
    /**
     * Package names of the five bundled themes. Each is stored as <name>.cm in the files
     * directory, and the theme list keeps this order, with default after them.
     */
    static final String COOL = "com.cm.alarmclock.theme.cool";
    static final String LADY = "com.cm.alarmclock.theme.mechanical";
    static final String GOLDEN = "com.cm.alarmclock.theme.golden";
    static final String WORLDCUP = "com.cm.alarmclock.theme.worldcup";
    static final String XMAS = "com.cm.alarmclock.theme.christmas";

    private final Context app = RuntimeEnvironment.getApplication();

    /** The app's singletons outlive a test here; each test starts from them as a new process would. */
    @Before
    public void newProcess() throws Exception {
        set(SkinManager.class, "instance", null);
        set(AppSettings.class, "instance", null);
        set(PreferencesCache.class, "cache", null);
        set(EventBus.class, "instance", null);
        set(ThemeManager.class, "packageCache", null);
        set(ThemeManager.class, "cachedThemeName", null);
    }

    /**
     * Writes a static field by name. The null receiver only works for static fields, and
     * setAccessible lets it reach private ones.
     */
    private static void set(Class<?> type, String field, Object value) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * The main looper is paused under Robolectric, so posted work and delays of up to one second
     * run only when this advances its clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void bundledThemesAreCopiedOutAtStartAndListed() throws Exception {
        // Nothing in the test copies the archives, so the non-empty files show the copy happened
        // during application start. Index 0 is not checked.
        for (int i = 1; i < ThemeManager.themePackages.length; i++) {
            assertTrue(new File(app.getFilesDir(), ThemeManager.themePackages[i] + ".cm").length() > 0);
        }
        // A copy older than the bundled one is replaced (lady is version 2; an unreadable file
        // counts as 1); one as new is kept.
        File lady = new File(app.getFilesDir(), LADY + ".cm");
        File cool = new File(app.getFilesDir(), COOL + ".cm");
        // Truncating both files to zero bytes makes their stored version unreadable, which
        // exercises the version comparison in preloadThemes.
        new FileOutputStream(lady).close();
        new FileOutputStream(cool).close();
        ThemeManager.preloadThemes(app);
        assertTrue(lady.length() > 0);
        // The cool copy stays empty, so its bundled version is not newer than the 1 that an
        // unreadable file counts as.
        assertEquals(0, cool.length());
        // The empty cool file is replaced by extracting bundled entry 1 again, so the list below
        // finds a readable archive.
        cool.delete();
        ThemeManager.extractTheme(app, 1);

        List<String> names = new ArrayList<>(SkinManager.getInstance().loadThemes(app).keySet());
        // The key order is asserted, so loadThemes returns an order-keeping map with default
        // placed after the five archives.
        assertEquals(Arrays.asList(COOL, LADY, GOLDEN, WORLDCUP, XMAS, "default"), names);
        // A fresh process with no stored choice starts on default.
        assertEquals("default", SkinManager.getInstance().getCurrentTheme());
    }

    @Test
    public void tapOnTheClockSwitchesToTheNextThemeAndReskinsTheHomePage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        idle();
        TextView time = activity.findViewById(R.id.main_digital_time_view);
        ImageView more = activity.findViewById(R.id.btn_more);
        assertEquals(0xFFFFFFFF, time.getCurrentTextColor());
        // Under the default skin, both the clock text and a pixel of the more icon are opaque
        // white. The pixel check needs the native graphics mode to return real bitmap contents.
        assertEquals(0xFFFFFFFF, ((BitmapDrawable) more.getDrawable()).getBitmap().getPixel(12, 12));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.tip_view).getVisibility());
        View clock = activity.findViewById(R.id.layout_clock);
        // A synthetic tap: a down and an up event 40 ms apart at the same point inside the clock
        // layout, sent straight to that view.
        long t = SystemClock.uptimeMillis();
        clock.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        clock.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 20, 20, 0));
        idle();

        // the tip is gone for good; default is last in the list, so one tap wraps round to the first theme
        assertEquals(View.GONE, activity.findViewById(R.id.tip_view).getVisibility());
        // The tip's dismissal is stored in AppSettings, which is why the tip does not come back.
        assertFalse(AppSettings.getInstance(activity).isThemeShow());
        assertEquals(COOL, SkinManager.getInstance().getCurrentTheme());
        // Both the text colour and the icon pixel now carry the cool theme's colour, so the home
        // page is reskinned without a relaunch.
        assertEquals(0xFFE3F2FD, time.getCurrentTextColor());
        assertEquals(0xFFE3F2FD, ((BitmapDrawable) more.getDrawable()).getBitmap().getPixel(12, 12));
    }

    @Test
    public void chosenThemeSurvivesARestart() throws Exception {
        // applyTheme returns whether the theme was applied. The choice is persisted, so once the
        // singletons are cleared, getInstance reads it back and reloads the skin from its archive.
        assertTrue(SkinManager.getInstance().applyTheme(app, GOLDEN));
        newProcess();
        assertEquals(GOLDEN, SkinManager.getInstance().getCurrentTheme());
        assertEquals(GOLDEN, SkinManager.getInstance().getSkin().getName());
        assertEquals(0xFFFFC107, SkinManager.getInstance().getSkin().getConfig().timerView.fgCircleColor);

        // a stored theme whose file has gone falls back to default
        new File(app.getFilesDir(), GOLDEN + ".cm").delete();
        // Only the archive is deleted while the stored name still points at golden, so this
        // restart must fall back.
        newProcess();
        assertEquals("default", SkinManager.getInstance().getCurrentTheme());
        // The default skin is named by the app's own package.
        assertEquals("clock.alarm.digitalclock", SkinManager.getInstance().getSkin().getName());
    }

    @Test
    public void themeWithABrokenConfigIsLeftOut() throws Exception {
        File dir = new File(ThemeManager.getThemesDir());
        dir.mkdirs();
        // broken.cm is a test resource beside this class. It is copied into the themes directory
        // under the same file name.
        try (InputStream in = getClass().getResourceAsStream("broken.cm");
             FileOutputStream out = new FileOutputStream(new File(dir, "broken.cm"))) {
            out.write(in.readAllBytes());
        }
        String broken = "com.cm.alarmclock.theme.broken";
        // hasTheme only needs the file to exist, whereas loadThemes and applyTheme below reject
        // the archive.
        assertTrue(ThemeManager.hasTheme(broken));

        SkinManager manager = SkinManager.getInstance();
        List<String> names = new ArrayList<>(manager.loadThemes(app).keySet());
        assertEquals(Arrays.asList(COOL, LADY, GOLDEN, WORLDCUP, XMAS, "default"), names);
        assertFalse(manager.applyTheme(app, broken));
        // Applying a good theme right after the failed one still works, so the failure leaves the
        // manager usable.
        assertTrue(manager.applyTheme(app, WORLDCUP));

        // stored as the current theme, it leaves the default skin in use
        AppSettings.getInstance(app).setThemeName(broken);
        // The broken name was written straight to settings, bypassing applyTheme's check. A
        // restart with it stored must still load the default skin.
        newProcess();
        assertEquals("clock.alarm.digitalclock", SkinManager.getInstance().getSkin().getName());

        // nor does its wallpaper: with no custom file either, the built-in one shows
        AppSettings settings = AppSettings.getInstance(app);
        // Wallpaper values take the form theme#<package>#<name>. Pointing at the broken theme must
        // not yield a theme wallpaper.
        settings.setWallpaper("theme#" + broken + "#no_wallpaper");
        View view = new View(app);
        assertTrue(settings.getWallpaperDrawable(view, true) != null);
        // The chosen drawable's name is left in the view's tag, so the tag shows the default
        // wallpaper was used.
        assertEquals(settings.getDefaultWallpaperName(), view.getTag());
    }

    @Test
    public void worldCupBallOpensItsScreenWhichAppliesTheTheme() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        idle();
        activity.findViewById(R.id.world_cup_ball).performClick();
        // Robolectric records started intents instead of launching them. The intent is taken here
        // and used to build the world-cup screen by hand.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WorldCupActivity.class.getName(), started.getComponent().getClassName());

        Activity screen = Robolectric.buildActivity(WorldCupActivity.class, started).setup().get();
        screen.findViewById(R.id.btn_world_cup_apply).performClick();
        assertEquals(WORLDCUP, SkinManager.getInstance().getCurrentTheme());
        // Pressing apply also finishes the screen once the theme is switched.
        assertTrue(screen.isFinishing());
    }

    private static XmlPullParser parser(String xml) throws Exception {
        // A platform pull parser over a string, so the parsers below can be fed inline XML without
        // files.
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        return parser;
    }

    @Test
    public void skinXmlSectionsFillTheirOwnParts() throws Exception {
        // The style's name is arbitrary. parseSkin fills its version fields and the config that
        // getConfig returns.
        ClockStyle style = new ClockStyle("t");
        new SkinXmlParser().parseSkin(parser("<Skin version='1.5' vercode='7'>"
                + "<RootLayout tctip='#FF010203' cms='#102030' icmenu='more' icbell='bell'>"
                + "<ClockPlate bgplate='plate' DrawAll='true' pxh='0.5'><Wheel x='1' dwheel='w1' anim='2'/><Wheel y='3'/>"
                + "<h1 color='#FF00FF00' scale='2'/></ClockPlate>"
                + "<Scene tcdate='#FF0000FF' bgday='day'/>"
                + "<TimerView bgcCircle='#33FFFFFF' fgcCircle='#FF111111' cDot='#FF222222' cOrd='#FF333333' crec='#FF444444' icstart='go'/>"
                + "<CommonView icback='back' tcadd='#FF555555'/>"
                + "<MenuLayout bgHolid='hol' icDrink='drink' cps='#40FF0000'/>"
                + "<CalendarLayout tc='#FF666666' icset='set'/>"
                + "</RootLayout></Skin>"), style);
        ClockThemeConfig c = style.getConfig();
        assertEquals(1.5f, style.version, 0f);
        assertEquals(7, style.versionCode);
        assertEquals(0xFF010203, c.tipTextColor);
        // A six-digit colour gets an opaque alpha: #102030 reads as 0xFF102030.
        assertEquals(0xFF102030, c.backgroundColor);
        assertEquals("more", c.menuIcon);
        assertEquals("bell", c.bellIcon);
        assertEquals("plate", c.clockPlate.bgPlate);
        assertTrue(c.clockPlate.drawAll);
        assertEquals(0.5f, c.clockPlate.hourPivotX, 0f);
        // Each Wheel element adds one entry in document order. The second one sets only y.
        assertEquals(2, c.clockPlate.wheels.size());
        assertEquals("w1", c.clockPlate.wheels.get(0).wheelDrawable);
        assertEquals(2, c.clockPlate.wheels.get(0).animation);
        assertEquals(3f, c.clockPlate.wheels.get(1).y, 0f);
        assertEquals(0xFF00FF00, c.clockPlate.hourHand.color);
        // the hand's filter tints in its own colour, and in a new one once that changes
        assertEquals(new PorterDuffColorFilter(0xFF00FF00, PorterDuff.Mode.SRC_ATOP), c.clockPlate.hourHand.getColorFilter());
        c.clockPlate.hourHand.color = 0xFFFF0000;
        assertEquals(new PorterDuffColorFilter(0xFFFF0000, PorterDuff.Mode.SRC_ATOP), c.clockPlate.hourHand.getColorFilter());
        // Only h1 was given, so the minute hand stays null instead of taking a default.
        assertNull(c.clockPlate.minuteHand);
        assertEquals(0xFF0000FF, c.calendarScene.dateColor);
        // Scene gave no focus colour, so it takes the app's R.color.an resource.
        assertEquals(app.getResources().getColor(R.color.an), c.calendarScene.focusColor);
        assertEquals("day", c.calendarScene.dayBackground);
        assertEquals(0x33FFFFFF, c.timerView.bgCircleColor);
        assertEquals(0xFF111111, c.timerView.fgCircleColor);
        assertEquals(0xFF222222, c.timerView.dotColor);
        assertEquals(0xFF333333, c.timerView.orderColor);
        assertEquals(0xFF444444, c.timerView.recordColor);
        assertEquals("go", c.timerView.startIcon);
        assertEquals("back", c.commonView.backIcon);
        assertEquals(0xFF555555, c.commonView.addTextColor);
        assertEquals("hol", c.menuLayout.holidayBackground);
        assertEquals("drink", c.menuLayout.drinkIcon);
        // MenuLayout gave no icAlpha, so iconAlpha stays at full opacity.
        assertEquals(1f, c.menuLayout.iconAlpha, 0f);
        assertEquals(0x40FF0000, c.menuLayout.cpsColor);
        assertEquals(0xFF666666, c.calendarLayout.textColor);
        assertEquals("set", c.calendarLayout.settingsIcon);

        // without a readable version, the version reads 0 and RootLayout is still read
        style = new ClockStyle("t");
        // This is a new style, so the first parse's values do not carry over. The second parse
        // below reuses it with a version of 1.
        new SkinXmlParser().parseSkin(parser("<Skin><RootLayout cms='#FF102030'><MenuLayout icAlpha='0.5'/></RootLayout></Skin>"), style);
        assertEquals(0f, style.version, 0f);
        assertEquals(0xFF102030, style.getConfig().backgroundColor);
        new SkinXmlParser().parseSkin(parser("<Skin version='1'><RootLayout><MenuLayout icAlpha='0.5'/></RootLayout></Skin>"), style);
        // With a version present, icAlpha on MenuLayout is read into iconAlpha.
        assertEquals(0.5f, style.getConfig().menuLayout.iconAlpha, 0f);
    }

    @Test
    public void configXmlFieldsAndTheMinApplyVersionRule() throws Exception {
        ThemeConfigParser configs = new ThemeConfigParser();
        // The second argument is the theme's package name.
        ThemeInfo info = configs.parseXmlConfig(parser("<config><themeName>Night</themeName>"
                + "<previewItem>p1</previewItem><group><previewItem>p2</previewItem></group>"
                + "<settingActivity>a.Settings</settingActivity><minApplyVersion>3</minApplyVersion>"
                + "<wallpaper>theme#x#bg</wallpaper><wallpaperPreview>pre</wallpaperPreview></config>"), "p");
        assertEquals("Night", info.label);
        // previewItem entries are gathered whether they sit at top level or inside group, in
        // document order.
        assertEquals(Arrays.asList("p1", "p2"), info.previews);
        assertEquals("a.Settings", info.settingActivity);
        assertEquals(3, info.minApplyVersion);
        // wallpaper and wallpaperPreview are kept as parsed Uris, not strings.
        assertEquals(Uri.parse("theme#x#bg"), info.wallpaper);
        assertEquals(Uri.parse("pre"), info.wallpaperPreview);

        // A minApplyVersion that is not a number, or is empty, rejects the whole config with null
        // rather than falling back to a default.
        assertNull(configs.parseXmlConfig(parser("<config><themeName>B</themeName><minApplyVersion>x</minApplyVersion></config>"), "p"));
        assertNull(configs.parseXmlConfig(parser("<config><minApplyVersion></minApplyVersion></config>"), "p"));
        // An empty config still yields an info object, with an empty preview list rather than
        // null.
        assertEquals(0, configs.parseXmlConfig(parser("<config/>"), "p").previews.size());
        // Malformed XML also yields null instead of throwing.
        assertNull(configs.parseXmlConfig(parser("<config><themeName>"), "p"));
    }

    @Test
    public void nextThemeOrderSkipsChristmasUnlessItsBallIsShown() throws Exception {
        SkinManager manager = SkinManager.getInstance();
        set(FloatBallHelper.class, "shown", false);
        // With the ball flag false, the cycle from default skips christmas: cool, lady, golden,
        // world cup, default, then cool again.
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            manager.switchToNextTheme();
            seen.add(manager.getCurrentTheme());
        }
        assertEquals(Arrays.asList(COOL, LADY, GOLDEN, WORLDCUP, "default", COOL), seen);

        set(FloatBallHelper.class, "shown", true);
        // With the flag true, christmas can be reached, and it sits between world cup and default.
        assertTrue(manager.applyTheme(app, WORLDCUP));
        manager.switchToNextTheme();
        assertEquals(XMAS, manager.getCurrentTheme());
        manager.switchToNextTheme();
        assertEquals("default", manager.getCurrentTheme());
    }
}
