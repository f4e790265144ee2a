/*
 * Stand-in for the old play-services MessengerCompat: a messenger carried as its binder.
 */
package com.google.android.gms.iid;

import android.os.IBinder;

public class MessengerCompat {
    private final IBinder binder;

    public MessengerCompat(IBinder binder) {
        this.binder = binder;
    }
}
