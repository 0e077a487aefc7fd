/*
 * Checks that each of the three navigation buttons on MaStarterActivity starts the matching
 * screen, and that the started screen can be built from that intent and shown. The buttons and
 * screens arrays are paired by index, and one starter activity is reused for every click.
 */
package voicerecording.livehearing.hearingamplifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import voicerecording.livehearing.hearingamplifier.uu.aa.MaEquActivity;
import voicerecording.livehearing.hearingamplifier.uu.aa.MaPresActivity;
import voicerecording.livehearing.hearingamplifier.uu.aa.MaRecActivity;
import voicerecording.livehearing.hearingamplifier.uu.aa.MaStarterActivity;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    @Test
    public void theMainScreenButtonsOpenRecordingsEqualizerAndSettings() throws Exception {
        // Registers an external storage directory named sdcard with Robolectric before the starter
        // activity is set up.
        ShadowEnvironment.addExternalDir("sdcard");
        MaStarterActivity main = Robolectric.buildActivity(MaStarterActivity.class).setup().get();
        // Parallel to screens below, so the order of both arrays must stay the same.
        int[] buttons = {R.id.btnRecordings, R.id.btnEqualizer, R.id.btnPresets};
        Class<?>[] screens = {MaRecActivity.class, MaEquActivity.class, MaPresActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent its own click started.
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // asSubclass is needed because the array is typed Class<?>, and buildActivity requires
            // an Activity subclass.
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intent).setup().get();
            assertTrue(screen.getWindow().getDecorView().isShown());
        }
    }
}
