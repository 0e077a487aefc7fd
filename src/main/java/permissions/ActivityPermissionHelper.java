/*
 * Adapts the permission flow to a plain framework Activity host. Permission requests and rationale
 * checks go through ActivityCompat on the host cast to Activity. The rationale is shown as a
 * RationaleDialogFragment on the activity's framework FragmentManager.
 * PermissionHelper.createForActivity returns this helper on API 23 or later when the activity is
 * not an AppCompatActivity.
 */
package permissions;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import pub.devrel.easypermissions.RationaleDialogFragment;

class ActivityPermissionHelper extends PermissionHelper {
    public ActivityPermissionHelper(Activity activity) {
        super(activity);
    }

    @Override
    public void requestPermissions(int requestCode, String... perms) {
        ActivityCompat.requestPermissions((Activity) getHost(), perms, requestCode);
    }

    @Override
    public Context getContext() {
        return (Context) getHost();
    }

    @Override
    public boolean shouldShowRationale(String perm) {
        return (ActivityCompat.shouldShowRequestPermissionRationale((Activity) getHost(), perm));
    }

    @Override
    public void showRationale(String rationale,
                              String positiveButton,
                              String negativeButton,
                              int theme, int requestCode, String... perms) {

        // The framework (android.app) manager is used because the host is a plain Activity and the
        // dialog is a framework fragment.
        FragmentManager fm = ((Activity) getHost()).getFragmentManager();
        android.app.Fragment fragment = fm.findFragmentByTag("RationaleDialogFragment");

        if (fragment instanceof RationaleDialogFragment) {
            Log.d("ActPermissionHelper", "Found existing fragment, not showing rationale.");
            return;
        }

        // The dialog is added under the same tag that is looked up above, so a dialog that is
        // already attached stops a second one from stacking.
        RationaleDialogFragment.newInstance(positiveButton, negativeButton, rationale, theme, requestCode, perms)
                .showAllowingStateLoss(fm, "RationaleDialogFragment");
    }
}
