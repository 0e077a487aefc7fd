/*
 * Permission helper for an androidx Fragment host. Requests and rationale checks go through the
 * fragment itself, so the results come back to that fragment. The inherited showRationale attaches
 * the rationale dialog to the fragment's child FragmentManager.
 */
package permissions;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

class FragmentPermissionHelper extends SupportFragmentPermissionHelper {
    public FragmentPermissionHelper(Fragment fragment) {
        super(fragment);
    }

    @Override
    public void requestPermissions(int requestCode, String... perms) {
        ((Fragment) getHost()).requestPermissions(perms, requestCode);
    }

    @Override
    public Context getContext() {
        // This is the hosting activity, which is null while the fragment is not attached.
        return ((Fragment) getHost()).getActivity();
    }

    @Override
    public boolean shouldShowRationale(String perm) {
        return ((Fragment) getHost()).shouldShowRequestPermissionRationale(perm);
    }

    @Override
    public FragmentManager getFragmentManager() {
        return ((Fragment) getHost()).getChildFragmentManager();
    }
}
