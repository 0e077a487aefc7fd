/*
 * Drives a first launch under Robolectric. It takes the launch intent the package manager reports
 * for this package and builds that activity through setup. It then lets the main looper run three
 * seconds of virtual time, and builds the activity the first one asked to start. The test passes
 * only if that second screen is MaDeclActivity.
 */
package voicerecording.livehearing.hearingamplifier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import voicerecording.livehearing.hearingamplifier.uu.aa.MaDeclActivity;

/**
 * Starts the app as Android does (README: mvn -q test -Dtest=StartApp): the manifest's launcher
 * activity, its splash countdown, then the screen it lands on.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void launcherLandsOnTheDisclaimerOnAFirstStart() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the launcher class is not an Activity; setup()
        // runs create, start and resume.
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("Started: " + splash.getClass().getSimpleName());

        // Advances the paused main looper's clock, running delayed posts due within three seconds;
        // a longer countdown leaves next null below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // Returns the most recently recorded start intent and removes it, or null if nothing was
        // started.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // Printing also requires acceptButton to exist in this screen's layout, since a null view
        // would throw here.
        System.out.println("Screen up: " + screen.getClass().getSimpleName() + " ("
                + screen.findViewById(R.id.acceptButton).getClass().getSimpleName() + " Accept shown)");
        assertEquals(MaDeclActivity.class, screen.getClass());
    }
}
