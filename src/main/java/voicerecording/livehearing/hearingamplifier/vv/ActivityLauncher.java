package voicerecording.livehearing.hearingamplifier.vv;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * A dialog offering this app's system settings page.
 */
public final class ActivityLauncher {
    private ActivityLauncher() {
    }

    /**
     * Shows the given layout as a dialog. Positive opens the app-details settings and closes,
     * negative only closes. containerId (the layout's root) and tag are not used.
     */
    public static void launch(Context context, int layout, int containerId, int positiveId, int negativeId, String tag) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(layout);
        dialog.findViewById(positiveId).setOnClickListener(v -> {
            context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + context.getPackageName())));
            dialog.dismiss();
        });
        dialog.findViewById(negativeId).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }
}
