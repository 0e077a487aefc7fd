package app.recorder;

import android.app.ActivityManager;
import android.content.Context;

import java.util.Locale;

/**
 * Time formatting for the recording clock and the recording list, and a running check for the
 * hearing service.
 */
public final class NotificationHelper {
    private NotificationHelper() {}

    /**
     * Formats as "mm:ss", with "hh:" in front from one hour on.
     */
    public static String formatElapsedTime(long millis) {
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        long minutes = seconds / 60 % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds % 60);
    }

    /**
     * From API 26 getRunningServices lists only this app's own services, which is all that is
     * asked here.
     */
    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
