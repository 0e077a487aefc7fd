package permissions;

import static android.Manifest.permission.POST_NOTIFICATIONS;
import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pub.devrel.easypermissions.RationaleDialogFragment;
import pub.devrel.easypermissions.RationaleDialogFragmentCompat;
import voicerecording.livehearing.hearingamplifier.uu.aa.MaDeclActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {
    private final MaDeclActivity appCompat = Robolectric.buildActivity(MaDeclActivity.class).setup().get();

    private void rationaleDue() {
        shadowOf(appCompat.getPackageManager()).setShouldShowRequestPermissionRationale(RECORD_AUDIO, true);
    }

    @Test
    public void theFactoryPicksTheHelperForItsHost() {
        Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
        Fragment fragment = new Fragment();
        appCompat.getSupportFragmentManager().beginTransaction().add(fragment, "f").commitNow();

        assertTrue(PermissionHelper.createForActivity(appCompat) instanceof AppCompatActivityPermissionHelper);
        assertTrue(PermissionHelper.createForActivity(plain) instanceof ActivityPermissionHelper);
        PermissionHelper forFragment = PermissionHelper.createForFragment(fragment);
        assertTrue(forFragment instanceof FragmentPermissionHelper);
        assertEquals(appCompat, forFragment.getContext());
    }

    @Test
    public void aRequestGoesOutWhenNoRationaleIsDue() {
        PermissionHelper.requestPermissions(appCompat, "Needed to hear", 890, RECORD_AUDIO, POST_NOTIFICATIONS);

        PermissionsRequest request = shadowOf(appCompat).getLastRequestedPermission();
        assertEquals(890, request.requestCode);
        assertArrayEquals(new String[] {RECORD_AUDIO, POST_NOTIFICATIONS}, request.requestedPermissions);
        assertTrue(PermissionHelper.somePermanentlyDenied(appCompat, Arrays.asList(RECORD_AUDIO)));
        assertFalse(PermissionHelper.createForActivity(appCompat).anyPermanentlyDenied(new ArrayList<>()));
    }

    @Test
    public void aDueRationaleShowsTheCompatDialogOnceInsteadOfTheRequest() {
        rationaleDue();
        for (int i = 0; i < 2; i++) {
            PermissionHelper.requestPermissions(appCompat, "Needed to hear", 89, RECORD_AUDIO);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertNull(shadowOf(appCompat).getLastRequestedPermission());
        assertFalse(PermissionHelper.somePermanentlyDenied(appCompat, Arrays.asList(RECORD_AUDIO)));
        long dialogs = appCompat.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof RationaleDialogFragmentCompat).count();
        assertEquals(1, dialogs);
    }

    @Test
    @SuppressWarnings("deprecation")
    public void aFrameworkActivityShowsThePlatformRationaleDialog() {
        rationaleDue();
        Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionHelper.createForActivity(plain).requestWithRationale("Needed to hear", "OK", "Cancel", -1, 89, RECORD_AUDIO);
        plain.getFragmentManager().executePendingTransactions();

        assertNotNull(plain.getFragmentManager().findFragmentByTag("RationaleDialogFragment"));
        assertTrue(plain.getFragmentManager().findFragmentByTag("RationaleDialogFragment") instanceof RationaleDialogFragment);
        assertNull(shadowOf(plain).getLastRequestedPermission());
    }

    @Test
    public void aResultIsSplitIntoGrantedAndDeniedForEachCallbackReceiver() {
        List<String> seen = new ArrayList<>();
        PermissionHelper.PermissionCallbacks callbacks = new PermissionHelper.PermissionCallbacks() {
            @Override
            public void onPermissionsGranted(int requestCode, List<String> perms) {
                seen.add(requestCode + " granted " + perms);
            }

            @Override
            public void onPermissionsDenied(int requestCode, List<String> perms) {
                seen.add(requestCode + " denied " + perms);
            }
        };

        PermissionHelper.onRequestPermissionsResult(890, new String[] {RECORD_AUDIO, POST_NOTIFICATIONS},
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}, "not a receiver", callbacks);
        PermissionHelper.onRequestPermissionsResult(89, new String[] {RECORD_AUDIO},
                new int[] {PackageManager.PERMISSION_DENIED}, callbacks);

        assertEquals(Arrays.asList("890 granted [" + RECORD_AUDIO + "]", "890 denied [" + POST_NOTIFICATIONS + "]",
                "89 denied [" + RECORD_AUDIO + "]"), seen);
    }
}
