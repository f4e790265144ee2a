/*
 * Stand-in for the old play-services LifecycleCallback: a component that follows its host's
 * lifecycle. Subclasses override the stages they care about.
 */
package com.google.android.gms.common.api.internal;

import android.os.Bundle;

public class LifecycleCallback {
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }
}
