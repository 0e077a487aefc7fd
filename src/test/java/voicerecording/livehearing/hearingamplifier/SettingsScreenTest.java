/*
 * Tests MaPresActivity and how its settings reach other parts of the app. The open helper clicks a
 * button, checks the class named by the started intent and builds that screen from the intent, as
 * the system would. The start helper builds a screen directly. Tests read back results through
 * PrefsStore, started service and activity intents, window flags, toasts and dialogs.
 */
package voicerecording.livehearing.hearingamplifier;

import static android.Manifest.permission.POST_NOTIFICATIONS;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.net.*;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import app.recorder.PrefKeys;
import app.recorder.PrefsStore;
import voicerecording.livehearing.hearingamplifier.uu.aa.*;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Taps a button and opens the screen it starts, as the system would. */
    static <T extends Activity> T open(Activity from, int button, Class<T> screen) {
        // If the click starts nothing, getNextStartedActivity returns null and the next line
        // throws. The intent is consumed either way.
        from.findViewById(button).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    @Test
    public void autoRecordingMakesHearingStartARecordingToo() {
        // Both permissions are granted beforehand so that the hearing button goes on to start the
        // service.
        shadowOf(app).grantPermissions(RECORD_AUDIO, POST_NOTIFICATIONS);
        Activity main = start(MaStarterActivity.class);
        // Flipping the switch once turns auto recording on and stores it, as the next assertion
        // reads back.
        open(main, R.id.btnPresets, MaPresActivity.class).binding.switchAutoRecording.performClick();
        assertTrue(new PrefsStore(app).isAutoRecording());

        main.findViewById(R.id.btnHearing).performClick();
        // Each getNextStartedService call removes one queued intent, so these two checks read two
        // successive service starts.
        assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra(PrefKeys.startKey, false));
        assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra(PrefKeys.recordingKey, false));
    }

    @Test
    public void keepScreenOnReachesEveryOpenScreen() {
        Activity main = start(MaStarterActivity.class);
        Activity equ = start(MaEquActivity.class);
        Activity rec = start(MaRecActivity.class);
        MaPresActivity pres = open(main, R.id.btnPresets, MaPresActivity.class);
        // Each pass clicks the switch once, so the first pass expects on and the second expects
        // off. The stored isScreenDim value follows the switch.
        for (boolean on : new boolean[] {true, false}) {
            pres.binding.switchScreenOn.performClick();
            // Idling lets the change reach the other already-built screens before their window
            // flags are checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(on, new PrefsStore(app).isScreenDim());
            for (Activity a : new Activity[] {main, equ, rec, pres}) {
                // The message names the activity and the expected state, so a failure shows which
                // screen missed the change.
                assertEquals(a + " " + on, on, (a.getWindow().getAttributes().flags & FLAG_KEEP_SCREEN_ON) != 0);
            }
        }
    }

    @Test
    public void shareSendsTheStoreLink() {
        MaPresActivity pres = start(MaPresActivity.class);
        pres.binding.btnShare.performClick();
        Intent share = shadowOf(pres).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Only the suffix is checked: a space followed by the store URL for this package.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                " https://play.google.com/store/apps/details?id=voicerecording.livehearing.hearingamplifier"));
    }

    @Test
    public void privacyShowsTheBundledPolicyAndBackCloses() {
        PPActivity pp = open(start(MaPresActivity.class), R.id.btnPrivacy, PPActivity.class);
        WebView web = pp.findViewById(R.id.webView);
        // The privacy screen loads a policy page bundled in the app's assets rather than a remote
        // page.
        assertEquals("file:///android_asset/freshprivacypolicy.html", shadowOf(web).getLastLoadedUrl());
        pp.findViewById(R.id.backButton).performClick();
        assertTrue(pp.isFinishing());
    }

    @Test
    public void checkInternetWarnsOnlyWithoutAValidatedNetwork() {
        MaPresActivity pres = start(MaPresActivity.class);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        pres.binding.btnCheckInternet.performClick();
        assertEquals(0, ShadowToast.shownToastCount());

        shadowOf(caps).removeCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        pres.binding.btnCheckInternet.performClick();
        assertEquals(1, ShadowToast.shownToastCount());

        shadowOf(cm).setActiveNetworkInfo(null);
        pres.binding.btnCheckInternet.performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Please connect to internet...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsDialogOpensTheAppDetailsOrJustCloses() {
        MaPresActivity pres = start(MaPresActivity.class);
        pres.binding.btnSetting.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The positive button opens this package's application-details settings and dismisses the
        // dialog.
        dialog.findViewById(R.id.setting_positive).performClick();
        Intent intent = shadowOf(pres).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:voicerecording.livehearing.hearingamplifier", intent.getDataString());
        assertFalse(dialog.isShowing());

        pres.binding.btnSetting.performClick();
        dialog = ShadowDialog.getLatestDialog();
        // The negative button only dismisses the dialog, so no activity intent is queued.
        dialog.findViewById(R.id.setting_negative).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(pres).getNextStartedActivity());
    }
}
