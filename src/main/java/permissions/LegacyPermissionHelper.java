/*
 * Helper used below API 23, where permissions are granted at install time. No rationale is ever
 * due here, and any attempt to request permissions or show a rationale throws
 * IllegalStateException.
 */
package permissions;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

class LegacyPermissionHelper extends PermissionHelper {
    public LegacyPermissionHelper(Object host) {
        super(host);
    }

    @Override
    public boolean shouldShowRationale(String perm) {
        // This is always false, so isPermanentlyDenied reports true for every permission. For the
        // same reason requestWithRationale goes straight to requestPermissions, which throws.
        return false;
    }

    @Override
    public void requestPermissions(int requestCode, String... perms) {
        throw new IllegalStateException("Should never be requesting permissions on API < 23!");
    }

    @Override
    public void showRationale(String rationale,
                              String positiveButton,
                              String negativeButton,
                              int theme, int requestCode, String... perms) {

        throw new IllegalStateException("Should never be requesting permissions on API < 23!");
    }

    @Override
    public Context getContext() {
        // The context depends on the host type: an Activity is its own Context, and an androidx
        // Fragment gives its attached context. Any other host type throws.
        if (getHost() instanceof Activity) {
            return  (Context) getHost();
        } else if (getHost() instanceof Fragment) {
            return ((Fragment) getHost()).getContext();
        } else {
            throw new IllegalStateException("Unknown host: " + getHost());
        }
    }
}
