package voicerecording.livehearing.hearingamplifier.vv;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * The rate-the-app dialog. Its counters live in the "app_rater" preferences, which
 * MaStarterActivity.onBackPressed reads to decide whether to show it again.
 */
public final class RateDialog {
    private static final String PREFS = "app_rater";

    private RateDialog() {
    }

    /**
     * Records this showing (first and last show time, show count) and shows the given layout.
     * Rate opens the store page, Never counts a refusal, Later only closes. The tag is unused.
     */
    public static void show(Activity activity, int layout, int rateId, int laterId, int neverId, String tag) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        SharedPreferences.Editor editor = prefs.edit();
        if (prefs.getLong("first_launch_date_time", 0L) == 0L) {
            editor.putLong("first_launch_date_time", now);
        }
        editor.putLong("launch_date_time", now);
        editor.putInt("total_launch_count", prefs.getInt("total_launch_count", 0) + 1);
        editor.apply();

        Dialog dialog = new Dialog(activity);
        dialog.setContentView(layout);
        dialog.findViewById(rateId).setOnClickListener(v -> {
            increment(prefs, "rate_count");
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
            dialog.dismiss();
        });
        dialog.findViewById(laterId).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(neverId).setOnClickListener(v -> {
            increment(prefs, "never_count");
            dialog.dismiss();
        });
        dialog.show();
    }

    private static void increment(SharedPreferences prefs, String key) {
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
    }
}
