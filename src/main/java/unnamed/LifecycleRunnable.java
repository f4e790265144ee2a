/*
 * Brings a LifecycleCallback up to the state recorded for its owner, read from zzch.zza(owner). It
 * calls onCreate when that value is above 0, passing the bundle stored under bundleKey in
 * zzch.zzb(owner) or null. It then calls onStart, onResume, onStop and onDestroy for each
 * threshold from 2 to 5 that the value reaches, in that order.
 */
package unnamed;

import com.google.android.gms.common.api.internal.LifecycleCallback;
import com.google.android.gms.common.api.internal.zzch;

public final class LifecycleRunnable implements Runnable {
    private zzch owner;

    private LifecycleCallback callback;

    private String bundleKey;

    public LifecycleRunnable(zzch owner, LifecycleCallback callback, String bundleKey) {
        this.owner = owner;
        this.callback = callback;
        this.bundleKey = bundleKey;
    }

    @Override
    public final void run() {

        // The value is read again before each step, so a change during a callback affects the
        // steps that follow.
        if (zzch.zza(owner) > 0) {
            callback.onCreate(zzch.zzb(owner) != null ? zzch.zzb(owner).getBundle(bundleKey) : null);
        }
        if (zzch.zza(owner) >= 2) {
            callback.onStart();
        }
        if (zzch.zza(owner) >= 3) {
            callback.onResume();
        }
        if (zzch.zza(owner) >= 4) {
            callback.onStop();
        }
        if (zzch.zza(owner) >= 5) {
            callback.onDestroy();
        }
    }
}
