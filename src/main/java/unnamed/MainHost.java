package unnamed;

import android.app.Activity;

/**
 * What FragmentSwitcher needs from the activity it switches fragments in: the back stack, the
 * editor layer's navigation and the ringtone layer.
 */
public interface MainHost {
    Activity getActivity();

    void clearBackStack();

    Navigation getNavigation();

    /** Called before the ringtone picker opens over the editor. */
    void prepareRingtoneShow();

    /** Called before the ringtone picker closes. */
    void prepareRingtoneHide();

    /** The editor layer: while it is visible, back goes to the editor. */
    interface Navigation {
        void setNavigationVisible(boolean visible);

        boolean getVisibleOfEditView();
    }
}
