/*
 * Stand-in for the old play-services DynamiteModule, which no registry serves at the version whose
 * names the code uses: only the version-policy interface and its exception.
 */
package com.google.android.gms.dynamite;

import android.content.Context;

public final class DynamiteModule {

    /** A version policy: picks the local or the remote module from the versions that zzi reports. */
    public interface zzd {
        zzj zza(Context context, String moduleId, zzi versions) throws zzc;
    }

    /** Thrown when a module's versions cannot be read or chosen. */
    public static class zzc extends Exception {
        public zzc(String message) {
            super(message);
        }
    }
}
