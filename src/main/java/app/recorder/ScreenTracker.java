/*
 * Logs a screen_view analytics event carrying the given screen name; any exception from building
 * or sending it is caught, so tracking does not disturb the calling Activity.
 */
package app.recorder;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class ScreenTracker {
    public static final ScreenTracker INSTANCE = new ScreenTracker();

    private ScreenTracker() {
    }

    public static void logScreenView(Activity context, String screen) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("screen_name", screen);
            FirebaseAnalytics.getInstance(context).logEvent("screen_view", bundle);
        } catch (Exception unused) {
            // Analytics failures are ignored.
        }
    }
}
