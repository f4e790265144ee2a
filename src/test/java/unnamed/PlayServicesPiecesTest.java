package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import com.google.android.gms.common.api.internal.LifecycleCallback;
import com.google.android.gms.common.api.internal.zzch;
import com.google.android.gms.common.internal.zzag;
import com.google.android.gms.dynamite.DynamiteModule;
import com.google.android.gms.dynamite.zzi;
import com.google.android.gms.iid.MessengerCompat;
import com.google.android.gms.tasks.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayServicesPiecesTest {
    private static final Executor DIRECT = Runnable::run;

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void callableChainDeliversFlagToSuccessListener() {
        context.getSharedPreferences("google_sdk_flags", 0).edit().putBoolean("flag", true).apply();
        final List<Object> seen = new ArrayList<>();
        ResultCallback.call(DIRECT, new SdkFlagsPreferencesCallable(context))
                .continueWith(DIRECT, t -> new BooleanPrefCallable((SharedPreferences) t.getResult(), "flag", false).call())
                .addOnSuccessListener(seen::add);
        assertEquals(Boolean.TRUE, seen.get(0));
    }

    @Test
    public void failureReachesListenerUnwrappedThroughContinuation() {
        SharedPreferences prefs = context.getSharedPreferences("google_sdk_flags", 0);
        final List<Exception> failures = new ArrayList<>();
        Task<Object> failed = ResultCallback.call(DIRECT, new IntPreferenceCallable(prefs, "count", null));
        failed.continueWith(DIRECT, Task::getResult).addOnFailureListener(failures::add)
                .addOnSuccessListener(r -> failures.add(null));
        assertTrue(failures.get(0) instanceof NullPointerException);
        assertEquals(1, failures.size());

        ResultCallback<Object> io = new ResultCallback<>();
        io.continueWith(DIRECT, t -> { throw new IOException("io"); }).addOnFailureListener(failures::add);
        io.setResult("x");
        assertTrue(failures.get(1) instanceof IOException);
    }

    @Test
    public void cancelledListenersAreNotCalled() {
        final List<Object> seen = new ArrayList<>();
        ResultCallback<Object> task = new ResultCallback<>();
        task.setException(new IOException());
        FailureCallback<Object> failure = new FailureCallback<>(DIRECT, seen::add);
        failure.cancel();
        failure.onComplete(task);
        ResultCallback<Object> ok = new ResultCallback<>();
        ok.setResult(1);
        SuccessListenerWrapper<Object> success = new SuccessListenerWrapper<>(DIRECT, seen::add);
        success.cancel();
        success.onComplete(ok);
        assertTrue(seen.isEmpty());
    }

    @Test
    public void lifecycleReplaysUpToHostStage() {
        final List<String> calls = new ArrayList<>();
        LifecycleCallback callback = new LifecycleCallback() {
            @Override public void onCreate(Bundle b) { calls.add("create:" + (b == null ? null : b.getString("v"))); }
            @Override public void onStart() { calls.add("start"); }
            @Override public void onResume() { calls.add("resume"); }
            @Override public void onStop() { calls.add("stop"); }
            @Override public void onDestroy() { calls.add("destroy"); }
        };
        Bundle saved = new Bundle();
        Bundle own = new Bundle();
        own.putString("v", "kept");
        saved.putBundle("key", own);
        zzch host = new zzch();
        host.moveTo(3, saved);
        new LifecycleRunnable(host, callback, "key").run();
        assertEquals(List.of("create:kept", "start", "resume"), calls);
        calls.clear();
        host.moveTo(5, null);
        new LifecycleRunnable(host, callback, "key").run();
        assertEquals(List.of("create:null", "start", "resume", "stop", "destroy"), calls);
    }

    @Test
    public void dynamiteSelectorsBreakTiesOppositeWays() throws Exception {
        int[][] cases = {{0, 0, 0, 0}, {3, 3, -1, 1}, {2, 5, 1, 1}, {5, 2, -1, -1}};
        for (int[] c : cases) {
            assertEquals(c[2], new DynamiteVersionSelector().zza(context, "m", versions(c[0], c[1])).zzgqa);
            assertEquals(c[3], new DynamiteVersionSelector2().zza(context, "m", versions(c[0], c[1])).zzgqa);
        }
        final List<Boolean> staging = new ArrayList<>();
        zzi recorder = new zzi() {
            @Override public int zzad(Context ctx, String id) { return 4; }
            @Override public int zzb(Context ctx, String id, boolean force) { staging.add(force); return 0; }
        };
        new DynamiteVersionSelector().zza(context, "m", recorder);
        new DynamiteVersionSelector2().zza(context, "m", recorder);
        assertEquals(List.of(false, true), staging);
    }

    private static zzi versions(final int local, final int remote) {
        return new zzi() {
            @Override public int zzad(Context ctx, String id) { return local; }
            @Override public int zzb(Context ctx, String id, boolean force) throws DynamiteModule.zzc { return remote; }
        };
    }

    @Test
    public void messengerCreatorReadsBinderOrNull() {
        Parcel parcel = Parcel.obtain();
        parcel.writeStrongBinder(new Binder());
        parcel.writeStrongBinder(null);
        parcel.setDataPosition(0);
        MessengerCreator creator = new MessengerCreator();
        assertTrue(creator.createFromParcel(parcel) instanceof MessengerCompat);
        assertNull(creator.createFromParcel(parcel));
        assertEquals(3, creator.newArray(3).length);
        parcel.recycle();
    }

    @Test
    public void serviceBindingIsSharedAndTimesOut() {
        ComponentName name = new ComponentName(context, "unnamed.SomeService");
        IBinder binder = new Binder();
        shadowOf((Application) context).setComponentNameAndServiceForBindService(name, binder);
        ServiceBinder binderManager = new ServiceBinder(context, 1000);
        zzag info = new zzag(new Intent().setComponent(name), Context.BIND_AUTO_CREATE);
        RecordingConnection first = new RecordingConnection();
        RecordingConnection second = new RecordingConnection();
        assertTrue(binderManager.bindService(info, first, "t"));
        shadowOf(Looper.getMainLooper()).idle();
        binderManager.bindService(info, second, "t");
        assertEquals(binder, first.binder);
        assertEquals(binder, second.binder);

        binderManager.unbindService(info, first, "t");
        binderManager.unbindService(info, second, "t");
        assertEquals(1, shadowOf((Application) context).getUnboundServiceConnections().size());

        ComponentName refused = new ComponentName(context, "unnamed.Refused");
        shadowOf((Application) context).declareComponentUnbindable(refused);
        assertFalse(binderManager.bindService(new zzag(new Intent().setComponent(refused), 0), first, "t"));

        RecordingConnection late = new RecordingConnection();
        binderManager.bindService(info, late, "t");
        binderManager.handleMessage(binderManager.handler.obtainMessage(1, info));
        assertTrue(late.disconnected);
    }

    private static class RecordingConnection implements ServiceConnection {
        IBinder binder;
        boolean disconnected;

        @Override public void onServiceConnected(ComponentName name, IBinder service) { binder = service; }
        @Override public void onServiceDisconnected(ComponentName name) { disconnected = true; }
    }

    @Test
    public void intentTimeoutLogsAndFinishes() {
        final int[] finished = {0};
        EnhancedIntentService service = new EnhancedIntentService() {
            @Override protected void handleIntent(Intent intent) { }
            @Override void finishIntent() { finished[0]++; }
        };
        new IntentTimeoutTask(service, new Intent("slow")).run();
        assertEquals(1, finished[0]);
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("EnhancedIntentService").get(0);
        assertEquals("Service took too long to process intent: slow App may get closed.", item.msg);
    }

    @Test
    public void providerListKeepsOrder() {
        assertTrue(ProviderList.providers[0] instanceof PrimaryProvider);
        assertTrue(ProviderList.providers[1] instanceof SecondaryProvider);
        assertArrayEquals(new byte[0], Provider.create(""));
    }
}
