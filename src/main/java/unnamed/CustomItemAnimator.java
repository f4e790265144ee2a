package unnamed;

import android.support.v7.widget.DefaultItemAnimator;

/** The home list's item animator (HomeView turns its change animations off). */
public class CustomItemAnimator extends DefaultItemAnimator {
}
