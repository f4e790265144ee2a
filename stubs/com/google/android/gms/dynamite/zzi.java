/*
 * Stand-in for the old play-services dynamite version source: tells a policy the local and remote
 * versions of a module.
 */
package com.google.android.gms.dynamite;

import android.content.Context;

public interface zzi {
    /** The version of the module bundled with the app, 0 when there is none. */
    int zzad(Context context, String moduleId);

    /** The version of the module the remote provider offers, 0 when there is none. */
    int zzb(Context context, String moduleId, boolean forceStaging) throws DynamiteModule.zzc;
}
