/*
 * Robolectric tests of the disclaimer screen and the splash. Accept works only with the terms
 * ticked; it then stores the acceptance in PrefsStore, starts the main screen and finishes the
 * disclaimer. Unticking takes the acceptance back, and Exit only moves the task to the back. The
 * splash waits out a countdown of between two and three seconds, then opens the main screen if the
 * terms were accepted, or the disclaimer otherwise. It does this once, even when recreated during
 * the countdown.
 */
package voicerecording.livehearing.hearingamplifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.recorder.PrefsStore;
import databinding.DeclBinding;
import voicerecording.livehearing.hearingamplifier.uu.aa.MaDeclActivity;
import voicerecording.livehearing.hearingamplifier.uu.aa.MaSpActivity;
import voicerecording.livehearing.hearingamplifier.uu.aa.MaStarterActivity;

@RunWith(RobolectricTestRunner.class)
public class DisclaimerTest {
    /**
     * Reads and writes the same stored preferences as the screens under test.
     */
    private final PrefsStore prefs = new PrefsStore(RuntimeEnvironment.getApplication());

    private static DeclBinding bind(MaDeclActivity activity) {
        // Binds to the inflated layout root under android.R.id.content, giving typed access to the
        // same views the activity shows.
        return DeclBinding.bind(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
    }

    @Test
    public void acceptNeedsTheTickThenStoresItAndOpensTheMainScreen() {
        MaDeclActivity activity = Robolectric.buildActivity(MaDeclActivity.class).setup().get();
        DeclBinding binding = bind(activity);

        binding.acceptButton.performClick();
        assertEquals("Please Accept all the Terms and Conditions first", ShadowToast.getTextOfLatestToast());
        // Without the tick, the only response is a toast: no screen is started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        binding.termsCheckBox.setChecked(true);
        binding.acceptButton.performClick();
        assertTrue(prefs.isDeclaimerAccepted());
        assertEquals(MaStarterActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void untickingTakesTheAcceptanceBackAndExitMovesTheTaskToBack() {
        MaDeclActivity activity = Robolectric.buildActivity(MaDeclActivity.class).setup().get();
        DeclBinding binding = bind(activity);
        binding.termsCheckBox.setChecked(true);
        // Ticking and then unticking must leave nothing stored when Accept is pressed.
        binding.termsCheckBox.setChecked(false);
        binding.acceptButton.performClick();
        assertFalse(prefs.isDeclaimerAccepted());

        binding.exitButton.performClick();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        // Exit keeps the activity alive; only the task moves to the back.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void splashGoesStraightToTheMainScreenOnceTheDisclaimerWasAccepted() {
        prefs.setDeclaimerAccepted(true);
        MaSpActivity splash = Robolectric.buildActivity(MaSpActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds in, the countdown has not yet finished.
        assertNull(shadowOf(splash).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MaStarterActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void splashRotatedDuringTheCountdownOpensTheNextScreenOnce() {
        // Nothing has been accepted in this test, so the splash is expected to lead to the
        // disclaimer screen.
        ActivityController<MaSpActivity> splash = Robolectric.buildActivity(MaSpActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        splash.recreate();
        // Five seconds is enough for the first instance's countdown and the new one's to finish.
        // Only one start may follow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(MaDeclActivity.class.getName(),
                shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
