/*
 * Stand-in for the old play-services lifecycle host: keeps the host's lifecycle stage
 * (0 new, 1 created, 2 started, 3 resumed, 4 stopped, 5 destroyed) and its saved state.
 */
package com.google.android.gms.common.api.internal;

import android.os.Bundle;

public class zzch {
    private int stage;
    private Bundle savedState;

    public static int zza(zzch host) {
        return host.stage;
    }

    public static Bundle zzb(zzch host) {
        return host.savedState;
    }
}
