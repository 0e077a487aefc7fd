/*
 * Robolectric tests of the app's ads across its screens. They check native ads in the screens' ad
 * slots, the cached interstitial shown on leaving the equalizer or recordings screen, the two-hour
 * age limit on an interstitial, and the app-open ad shown on returning to the foreground but not
 * over the splash. idle moves the main looper's clock, which AdLoader reads through
 * instrumentation. logged searches the messages captured by ShadowLog.
 */
package voicerecording.livehearing.hearingamplifier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static voicerecording.livehearing.hearingamplifier.SettingsScreenTest.start;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.InitializationProvider;

import com.google.android.gms.ads.nativead.NativeAdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import voicerecording.livehearing.hearingamplifier.bb.AdLoader;
import voicerecording.livehearing.hearingamplifier.bb.MyApplication;
import voicerecording.livehearing.hearingamplifier.uu.aa.*;

/** AdLoader is instrumented so that its clock is Robolectric's (idleFor moves it). */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "voicerecording.livehearing.hearingamplifier.bb.AdLoader")
public class AdsTest {
    /** The process ends with the test: its application stops watching the static process lifecycle. */
    @After
    public void endProcess() {
        // Without this, later tests' process lifecycle events would still reach this test's
        // application object.
        ProcessLifecycleOwner.get().getLifecycle().removeObserver((MyApplication) RuntimeEnvironment.getApplication());
    }

    private static void idle(long ms) {
        // Runs the tasks that are due and moves the clock ahead by ms milliseconds; idle(0) runs
        // only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static boolean logged(String tag, String... parts) {
        // True when any message under the tag contains every given part.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> List.of(parts).stream().allMatch(l.msg::contains));
    }

    @Test
    public void screensFillTheirAdSlotsAndLogTheirScreenView() {
        Activity[] screens = {start(MaStarterActivity.class), start(MaEquActivity.class),
                start(MaPresActivity.class), start(MaRecActivity.class)};
        idle(0);
        // Only the starter and equalizer screens are expected to hold a NativeAdView in a visible
        // slot. The other two screens keep their loading text or placeholder hidden.
        for (int i = 0; i < 2; i++) {
            ViewGroup slot = screens[i].findViewById(R.id.flAdplaceholder);
            assertTrue(slot.getChildAt(0) instanceof NativeAdView);
            assertEquals(View.VISIBLE, slot.getVisibility());
        }
        assertEquals(View.GONE, screens[0].findViewById(R.id.adFallbackView).getVisibility());
        assertEquals(View.GONE, screens[1].findViewById(R.id.tvAdLoading).getVisibility());
        assertEquals(View.INVISIBLE, screens[2].findViewById(R.id.tvAdLoading).getVisibility());
        assertEquals(View.INVISIBLE, screens[3].findViewById(R.id.adPlaceholder).getVisibility());
        for (Activity screen : screens) {
            assertTrue(logged("FirebaseAnalytics", "screen_view", screen.getClass().getSimpleName()));
        }
    }

    @Test
    public void leavingTheEqualizerOrRecordingsShowsTheCachedInterstitial() {
        for (Class<? extends FragmentActivity> screen : List.of(MaEquActivity.class, MaRecActivity.class)) {
            FragmentActivity a = start(screen);
            idle(0);
            // The two screens name their back buttons differently.
            a.findViewById(screen == MaEquActivity.class ? R.id.btnBack : R.id.backButton).performClick();
            assertTrue(a.isFinishing());
            List<Boolean> heard = new ArrayList<>();
            // The back press already used the cached interstitial, so a second request finds none
            // ready and answers false straight away.
            AdLoader.showAd(a, heard::add);
            assertEquals("back took the cached ad", List.of(false), heard);
            // Runs the queued work before the next screen starts.
            idle(0);
        }
    }

    @Test
    public void anInterstitialTwoHoursOldIsNotShownAndTheListenerHearsFalse() {
        FragmentActivity a = start(MaEquActivity.class);
        AdLoader.showAd(a, null);
        // The clock moves 119 minutes, one short of two hours, so the ad is still fresh and is
        // shown without the listener being called.
        idle(119 * 60_000);
        AdLoader.showAd(a, shown -> fail("a fresh ad is shown"));
        // Two more hours put the ad past its age limit, so the next request is expected to answer
        // false.
        idle(2 * 3600_000);
        List<Boolean> heard = new ArrayList<>();
        AdLoader.showAd(a, heard::add);
        assertEquals(List.of(false), heard);
        idle(0);
    }

    @Test
    public void returningToTheForegroundShowsTheAppOpenAdExceptOverTheSplash() {
        // Running androidx startup initialises ProcessLifecycleOwner, so the process lifecycle
        // follows this test's activities.
        Robolectric.setupContentProvider(InitializationProvider.class,
                "voicerecording.livehearing.hearingamplifier.androidx-startup");
        ActivityController<MaPresActivity> pres = Robolectric.buildActivity(MaPresActivity.class).setup();
        idle(0);
        pres.pause().stop();
        // ProcessLifecycleOwner reports the stop after a delay, so a second of idle time lets the
        // app see itself go to the background.
        idle(1000);
        pres.restart().resume();
        assertTrue(logged("MyApplication", "Will show ad."));
        idle(0);

        pres.pause().stop();
        idle(1000);
        // The logs are cleared so only the splash start could produce the message.
        ShadowLog.clear();
        start(MaSpActivity.class);
        assertFalse(logged("MyApplication", "Will show ad."));
    }
}
