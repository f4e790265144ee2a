/*
 * Robolectric checks of task, listener and service-binding helpers. Task chains are built by hand:
 * a CallableRunnable completes a CompletableTask, then a ContinuationListener on a direct executor
 * turns it into a next task at once, so results and failures can be asserted right after the
 * calls. Further checks cover cancelled listener wrappers, two module version selectors that break
 * ties oppositely, reading a messenger from a Parcel, a ConnectionRecord binding through a
 * ServiceBinder, and the intent timeout task.
 */
package unnamed;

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
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import com.google.android.gms.common.internal.zzag;
import com.google.android.gms.dynamite.DynamiteModule;
import com.google.android.gms.dynamite.zzi;
import com.google.android.gms.iid.MessengerCompat;
import com.google.android.gms.tasks.Continuation;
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
    /**
     * Runs each runnable on the calling thread, so every listener has run before the call that
     * triggered it returns.
     */
    private static final Executor DIRECT = Runnable::run;

    private final Context context = RuntimeEnvironment.getApplication();

    /** The task that continuation makes of source once source completes. */
    private static CompletableTask<Object> then(Task<Object> source, Continuation<Object, Object> continuation) {
        CompletableTask<Object> next = new CompletableTask<>();
        new ContinuationListener<>(DIRECT, continuation, next).onComplete(source);
        return next;
    }

    @Test
    public void callableChainDeliversFlagToSuccessListener() {
        // The flag is stored true in "google_sdk_flags" before the chain runs; the callable's
        // SharedPreferences result then feeds BooleanPrefCallable, which reads "flag" with a
        // default of false and so yields TRUE.
        context.getSharedPreferences("google_sdk_flags", 0).edit().putBoolean("flag", true).apply();
        final List<Object> seen = new ArrayList<>();
        CompletableTask<Object> flags = new CompletableTask<>();
        // run calls the callable and records its result in flags, leaving the task complete before
        // then is called.
        new CallableRunnable(flags, new SdkFlagsPreferencesCallable(context)).run();
        then(flags, t -> new BooleanPrefCallable((SharedPreferences) t.getResult(), "flag", false).call())
                .addOnSuccessListener(seen::add);
        assertEquals(Boolean.TRUE, seen.get(0));
    }

    @Test
    public void failureReachesListenerUnwrappedThroughContinuation() {
        SharedPreferences prefs = context.getSharedPreferences("google_sdk_flags", 0);
        final List<Exception> failures = new ArrayList<>();
        CompletableTask<Object> failed = new CompletableTask<>();
        // The missing "count" key with a null default makes the callable fail; that failure is
        // stored in the task.
        new CallableRunnable(failed, new IntPreferenceCallable(prefs, "count", null)).run();
        // getResult rethrows the stored failure inside the continuation, and the failure listener
        // receives the original NullPointerException, not a wrapper; the success listener never
        // adds its null.
        then(failed, Task::getResult).addOnFailureListener(failures::add)
                .addOnSuccessListener(r -> failures.add(null));
        assertTrue(failures.get(0) instanceof NullPointerException);
        assertEquals(1, failures.size());

        CompletableTask<Object> io = new CompletableTask<>();
        io.setResult("x");
        // An exception thrown by the continuation itself also reaches the failure listener as-is.
        then(io, t -> { throw new IOException("io"); }).addOnFailureListener(failures::add);
        assertTrue(failures.get(1) instanceof IOException);
    }

    @Test
    public void cancelledListenersAreNotCalled() {
        final List<Object> seen = new ArrayList<>();
        CompletableTask<Object> task = new CompletableTask<>();
        // Both wrappers are cancelled before onComplete, so neither the failure nor the success
        // callback adds anything.
        task.setException(new IOException());
        FailureCallback<Object> failure = new FailureCallback<>(DIRECT, seen::add);
        failure.cancel();
        failure.onComplete(task);
        CompletableTask<Object> ok = new CompletableTask<>();
        ok.setResult(1);
        SuccessListenerWrapper<Object> success = new SuccessListenerWrapper<>(DIRECT, seen::add);
        success.cancel();
        success.onComplete(ok);
        assertTrue(seen.isEmpty());
    }

    @Test
    public void dynamiteSelectorsBreakTiesOppositeWays() throws Exception {
        // Each row is local version, remote version, then the expected field for the
        // local-preferring and the remote-preferring selector. Traced: 0 and 0 give 0 for both; a
        // tie at 3 gives -1 and 1; remote 5 over local 2 gives 1 for both; local 5 over remote 2
        // gives -1 for both.
        int[][] cases = {{0, 0, 0, 0}, {3, 3, -1, 1}, {2, 5, 1, 1}, {5, 2, -1, -1}};
        for (int[] c : cases) {
            assertEquals(c[2], new HighestOrLocalVersionSelector().zza(context, "m", versions(c[0], c[1])).zzgqa);
            assertEquals(c[3], new HighestOrRemoteVersionSelector().zza(context, "m", versions(c[0], c[1])).zzgqa);
        }
        final List<Boolean> staging = new ArrayList<>();
        // This fake records the force flag each selector passes to zzb: the local-preferring
        // selector passes false, the remote-preferring one true.
        zzi recorder = new zzi() {
            @Override public int zzad(Context ctx, String id) { return 4; }
            @Override public int zzb(Context ctx, String id, boolean force) { staging.add(force); return 0; }
        };
        new HighestOrLocalVersionSelector().zza(context, "m", recorder);
        new HighestOrRemoteVersionSelector().zza(context, "m", recorder);
        assertEquals(List.of(false, true), staging);
    }

    /**
     * Builds a fake that reports the given local version from zzad and the given remote version
     * from zzb.
     */
    private static zzi versions(final int local, final int remote) {
        return new zzi() {
            @Override public int zzad(Context ctx, String id) { return local; }
            @Override public int zzb(Context ctx, String id, boolean force) throws DynamiteModule.zzc { return remote; }
        };
    }

    @Test
    public void messengerCreatorReadsBinderOrNull() {
        // The parcel holds a binder and then a null binder, and the position is rewound so both
        // are read back in that order.
        Parcel parcel = Parcel.obtain();
        parcel.writeStrongBinder(new Binder());
        parcel.writeStrongBinder(null);
        parcel.setDataPosition(0);
        MessengerCreator creator = new MessengerCreator();
        // A binder is read as a MessengerCompat, and the null binder that follows gives null.
        assertTrue(creator.createFromParcel(parcel) instanceof MessengerCompat);
        assertNull(creator.createFromParcel(parcel));
        parcel.recycle();
    }

    @Test
    public void connectionRecordPassesTheBinderOnOrUnbindsARefusedBind() {
        ComponentName name = new ComponentName(context, "unnamed.SomeService");
        IBinder binder = new Binder();
        // Binding to this component delivers the given binder.
        shadowOf((Application) context).setComponentNameAndServiceForBindService(name, binder);
        ServiceBinder manager = new ServiceBinder(context, 1000);
        final List<IBinder> seen = new ArrayList<>();
        ServiceConnection connection = new ServiceConnection() {
            @Override public void onServiceConnected(ComponentName n, IBinder service) { seen.add(service); }
            @Override public void onServiceDisconnected(ComponentName n) { seen.add(null); }
        };
        ConnectionRecord record = new ConnectionRecord(manager, new zzag(new Intent().setComponent(name), Context.BIND_AUTO_CREATE));
        record.addConnection(connection, "t");
        // Right after bindService the record's state is 3; the connection is delivered on the main
        // looper, so only after idle is the state 1, the registered connection has the binder and
        // getBinder returns it.
        record.bindService("t");
        assertEquals(3, record.getState());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, record.getState());
        assertEquals(List.of(binder), seen);
        assertEquals(binder, record.getBinder());

        ComponentName refused = new ComponentName(context, "unnamed.Refused");
        // The component is made unbindable, so bindService leaves the record unbound with state 2.
        shadowOf((Application) context).declareComponentUnbindable(refused);
        ConnectionRecord other = new ConnectionRecord(manager, new zzag(new Intent().setComponent(refused), 0));
        other.bindService("t");
        assertFalse(other.isBound());
        assertEquals(2, other.getState());
    }

    @Test
    public void intentTimeoutLogsAndFinishes() {
        final int[] finished = {0};
        EnhancedIntentService service = new EnhancedIntentService() {
            // Counts calls, so the check below can see finishIntent ran exactly once.
            @Override void finishIntent() { finished[0]++; }
        };
        // run logs a warning under the "EnhancedIntentService" tag naming the intent action, then
        // finishes the intent.
        new IntentTimeoutTask(service, new Intent("slow")).run();
        assertEquals(1, finished[0]);
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("EnhancedIntentService").get(0);
        assertEquals("Service took too long to process intent: slow App may get closed.", item.msg);
    }

}
