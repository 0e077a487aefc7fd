/*
 * Base of the permission helpers. Two factories pick a subclass from the API level and the host
 * type, and each subclass supplies the host-specific request, rationale check, rationale dialog
 * and context. The host is stored once and read back through getHost, which each subclass casts to
 * its own host type. requestWithRationale shows the dialog when any permission needs one and
 * otherwise requests directly.
 */
package permissions;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.List;

public abstract class PermissionHelper {
    private Object host;

    public PermissionHelper(Object host) {
        this.host = host;
    }

    public static PermissionHelper createForActivity(Activity activity) {
        // Below API 23 the legacy helper is used whatever the activity type. AppCompatActivity is
        // tested before the plain-Activity fallback because an AppCompatActivity is also an
        // Activity.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return new LegacyPermissionHelper(activity);
        } else if (activity instanceof AppCompatActivity) {
            // For the support fragment.
            return new AppCompatActivityPermissionHelper((AppCompatActivity) activity);
        } else {
            return new ActivityPermissionHelper(activity);
        }
    }

    public static PermissionHelper createForFragment(Fragment fragment) {
        // Fragment hosts have only two cases: the legacy helper below API 23, and the fragment
        // helper otherwise.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return new LegacyPermissionHelper(fragment);
        }else {
            return new FragmentPermissionHelper(fragment);
        }
    }

    public Object getHost() {
        return host;
    }

    /** Return true if no rationale should be shown for the permission. */
    public boolean isPermanentlyDenied(String perm) {
        // The result comes only from negating shouldShowRationale, with no check of whether the
        // permission is granted. For example, the legacy helper's check is always false, so every
        // permission counts as permanently denied there.
        return !shouldShowRationale(perm);
    }

    /**
     * The loop stops at the first permanently denied permission, and an empty list gives false.
     */
    public boolean anyPermanentlyDenied(List<String> perms) {
        for (String perm : perms) {
            if (isPermanentlyDenied(perm)) {
                return true;
            }
        }
        return false;
    }

    /** Return true if should show rationale UI. */
    public abstract boolean shouldShowRationale(String perm);

    /** Request permissions, bypassing the rationale check. */
    public abstract void requestPermissions(
            int requestCode, String... perms);

    /** Request the permissions with rationale. */
    public void requestWithRationale(String rationale,
                                     String positiveButton,
                                     String negativeButton,
                                     int theme,
                                     int requestCode,
                                     String... perms) {
        // One permission needing a rationale is enough to show the dialog for the whole set. For
        // example, with perms {A, B} where only B needs a rationale, the dialog is shown for both
        // and nothing is requested yet.
        if (shouldShowAnyRationale(perms)) {
            showRationale(rationale, positiveButton, negativeButton, theme, requestCode, perms);
        } else {
            requestPermissions(requestCode, perms);
        }
    }

    /** Show the rationale dialog. */
    public abstract void showRationale(String rationale,
                                       String positiveButton,
                                       String negativeButton,
                                       int theme,
                                       int requestCode,
                                       String... perms);

    /**
     * @return {@code true} if any of the permissions need a rationale to be shown to the user.
     */
    private boolean shouldShowAnyRationale(String... perms) {
        // The loop stops at the first true. An empty array gives false, so a call with no
        // permissions goes to requestPermissions.
        for (String perm : perms) {
            if (shouldShowRationale(perm)) {
                return true;
            }
        }
        return false;
    }

    /** Return the associated {@link Context}. */
    public abstract Context getContext();
}
