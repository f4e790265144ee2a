/*
 * Stand-in for the old play-services dynamite selection result.
 */
package com.google.android.gms.dynamite;

public class zzj {
    /** Local version. */
    public int zzgpy = 0;
    /** Remote version. */
    public int zzgpz = 0;
    /** Choice: -1 local, 0 none, 1 remote. */
    public int zzgqa = 0;
}
