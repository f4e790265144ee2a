/*
 * Robolectric checks of small helpers against the one application from RuntimeEnvironment: flags
 * taken from file names in a "dev" folder on external storage, notification channels and their
 * importance, network checks that depend on a permission, a JSON config loaded from a raw resource
 * and cached, preference stores cached by name, and view slide animations. DevConfig's static
 * instance is cleared by reflection before it is read, so its lookups reflect the files made in
 * that test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.animation.AnimationSet;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HelpersTest {
    /**
     * Every test uses this application as its Context for system services, permissions and
     * resources.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void devFlagsComeFromFileNames() throws Exception {
        File dev = new File(Environment.getExternalStorageDirectory(), "dev");
        dev.mkdirs();
        // The names cover a plain word, a key_value pair, a name with a dot, several underscores
        // and a trailing underscore. createNewFile is asserted true so that a file already there
        // fails here.
        for (String name : new String[] {"foo", "mode_fast", "note.txt", "a_b_c", "x_"}) {
            assertTrue(new File(dev, name).createNewFile());
        }
        // Clears the static DevConfig instance by reflection, so the lookups below do not start
        // from an instance made earlier.
        Field instance = DevConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);

        // Traced from the files: "foo" reads as a true flag; "mode_fast" gives the string "fast"
        // for "mode" but no flag; "x_" is a flag under its full name; "note.txt" and "a_b_c" give
        // no string for "note.txt" or "a"; a missing name is false.
        assertTrue(DevConfig.getBoolean("foo"));
        assertEquals("fast", DevConfig.getInstance().getString("mode"));
        assertFalse(DevConfig.getBoolean("mode"));
        assertTrue(DevConfig.getBoolean("x_"));
        assertNull(DevConfig.getInstance().getString("note.txt"));
        assertNull(DevConfig.getInstance().getString("a"));
        assertFalse(DevConfig.getBoolean("absent"));
    }

    @Test
    public void channelIsCreatedOnceWithItsImportance() {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // createFiringChannel returns the channel id, and the channel it registers has
        // IMPORTANCE_MAX and the name "Ringing alarms".
        assertEquals("Firing", NotificationChannels.createFiringChannel(app));
        NotificationChannel firing = manager.getNotificationChannel("Firing");
        assertEquals(NotificationManager.IMPORTANCE_MAX, firing.getImportance());
        assertEquals("Ringing alarms", firing.getName().toString());
        // The stopwatch channel is registered with IMPORTANCE_LOW under the id "Stopwatch".
        NotificationChannels.createStopwatchChannel(app);
        assertEquals(NotificationManager.IMPORTANCE_LOW, manager.getNotificationChannel("Stopwatch").getImportance());

        // An existing channel is left as it is: recreating it would rename it and lower it to 3.
        manager.createNotificationChannel(new NotificationChannel("Missed", "old", NotificationManager.IMPORTANCE_HIGH));
        // createMissedChannel still returns the id "Missed" when the channel was already
        // registered.
        assertEquals("Missed", NotificationChannels.createMissedChannel(app));
        NotificationChannel missed = manager.getNotificationChannel("Missed");
        assertEquals("old", missed.getName().toString());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, missed.getImportance());
    }

    @Test
    public void networkNeedsPermissionAndWifiMustBeActive() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected mobile network is made active first, so only the permission changes between
        // the next two checks.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        // Without ACCESS_NETWORK_STATE the check answers false even though a network is connected.
        assertFalse(NetworkUtils.isNetworkAvailable(app));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        assertTrue(NetworkUtils.isNetworkAvailable(app));
        // A connected mobile network counts as available but not as wifi; only after the active
        // network is switched to TYPE_WIFI does isWifiConnected answer true.
        assertFalse(NetworkUtils.isWifiConnected(app));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(NetworkUtils.isWifiConnected(app));
    }

    @Test
    public void configIsReadFromRawResourceAndCached() {
        // The one-argument load gives the very same object as loading "lians_ad", so the parsed
        // JSON is cached and that name is the default. Unknown and empty names give null.
        JSONObject config = ConfigLoader.loadConfig(app);
        assertNotNull(config);
        assertSame(config, ConfigLoader.loadConfig(app, "lians_ad"));
        assertNull(ConfigLoader.loadConfig(app, "no_such_config"));
        assertNull(ConfigLoader.loadConfig(app, ""));
    }

    @Test
    public void storesAreCachedByName() {
        // The one-argument get returns the store cached under "system_sp", and asking again by the
        // same name returns the same instance.
        assertSame(PreferencesCache.get(app), PreferencesCache.get("system_sp", app));
        assertSame(PreferencesCache.get("helpers_test", app), PreferencesCache.get("helpers_test", app));
    }

    @Test
    public void slideOutHidesAfterItsAnimationAndAnimInUsesASet() {
        // The delayed hide runs only once the view is attached to a window.
        View view = new View(app);
        // setContentView attaches the view to an activity window, which the delayed hide needs.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(view);
        // slideOut leaves the view visible at once; it is GONE only after 300 ms of main-looper
        // time has passed.
        ViewAnimations.slideOut(view);
        assertEquals(View.VISIBLE, view.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, view.getVisibility());

        // slideIn makes the view visible at once. startAnimIn with a null third argument still
        // starts an AnimationSet on the view.
        ViewAnimations.slideIn(view);
        assertEquals(View.VISIBLE, view.getVisibility());
        ViewAnimations.startAnimIn(app, view, null);
        assertTrue(view.getAnimation() instanceof AnimationSet);
    }
}
