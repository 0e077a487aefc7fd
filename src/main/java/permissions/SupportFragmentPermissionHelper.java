/*
 * Shared rationale display for hosts backed by androidx fragments. showRationale adds a
 * RationaleDialogFragmentCompat to whichever FragmentManager the subclass returns: the activity's
 * support manager or a fragment's child manager. Subclasses supply the request, the rationale
 * check and the context.
 */
package permissions;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import pub.devrel.easypermissions.RationaleDialogFragmentCompat;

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
        // Same tag as used below. If one is already attached, none is added, so dialogs don't
        // stack.
        Fragment fragment = fm.findFragmentByTag("RationaleDialogFragmentCompat");

        if (fragment instanceof RationaleDialogFragmentCompat) {
            Log.d("BSPermissionsHelper", "Found existing fragment, not showing rationale.");
            return;
        }

        // The request code and permissions are handed to the dialog, because this path does not
        // call requestPermissions itself.
        RationaleDialogFragmentCompat.newInstance(rationale, positiveButton, negativeButton, theme, requestCode, perms)
                .showAllowingStateLoss(fm, "RationaleDialogFragmentCompat");
    }

    /**
     * Each subclass decides which manager the dialog is attached to, and that is also the manager
     * the tag lookup above searches.
     */
    public abstract FragmentManager getFragmentManager();
}
