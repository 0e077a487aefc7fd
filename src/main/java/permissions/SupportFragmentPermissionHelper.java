package permissions;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import u7.i_2;

/**
 * Shared rationale display for hosts with an androidx FragmentManager, which subclasses supply.
 */
public abstract class SupportFragmentPermissionHelper extends PermissionHelper {
    public SupportFragmentPermissionHelper(Object host) {
        super(host);
    }

    @Override
    public void showRationale(String rationale,
                              String positiveButton,
                              String negativeButton,
                              int theme, int requestCode, String... perms) {

        FragmentManager fm = getFragmentManager();
        // Same tag as used below. If an i_2 is already attached, none is added, so dialogs don't
        // stack.
        Fragment fragment = fm.h0("RationaleDialogFragmentCompat");

        if (fragment instanceof i_2) {
            Log.d("BSPermissionsHelper", "Found existing fragment, not showing rationale.");
            return;
        }

        i_2.T1(rationale, positiveButton, negativeButton, theme, requestCode, perms)
                .U1(fm, "RationaleDialogFragmentCompat");
    }

    public abstract FragmentManager getFragmentManager();
}
