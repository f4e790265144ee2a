/*
 * Stand-in for the old play-services service-binding config: the Intent to bind and the bind flags.
 */
package com.google.android.gms.common.internal;

import android.content.Intent;

public final class zzag {
    private final Intent intent;
    private final int flags;

    public zzag(Intent intent, int flags) {
        this.intent = intent;
        this.flags = flags;
    }

    public final Intent zzakh() {
        return intent;
    }

    public final int zzakg() {
        return flags;
    }
}
