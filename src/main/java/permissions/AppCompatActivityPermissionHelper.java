/*
 * Permission helper for an AppCompatActivity host. Requests and rationale checks go through
 * ActivityCompat on the activity. Showing the rationale is inherited from
 * SupportFragmentPermissionHelper, which attaches its dialog to the support FragmentManager
 * returned here.
 */
package permissions;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;

class AppCompatActivityPermissionHelper extends SupportFragmentPermissionHelper {
    public AppCompatActivityPermissionHelper(AppCompatActivity activity) {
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
    public FragmentManager getFragmentManager() {
        // This returns the support manager, not the framework one, because the inherited
        // showRationale looks up and adds an androidx fragment.
        return ((AppCompatActivity) getHost()).getSupportFragmentManager();
    }
}
