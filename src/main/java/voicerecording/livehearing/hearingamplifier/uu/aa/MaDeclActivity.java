/*
 * Shows a terms screen whose checkbox state is copied into termsAccepted, which starts from the
 * value stored in PrefsStore. The accept button reads that flag: if true it stores acceptance,
 * opens MaStarterActivity in a new task and finishes this screen; otherwise it shows a toast. The
 * exit button sends the task to the background.
 */
package voicerecording.livehearing.hearingamplifier.uu.aa;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import databinding.DeclBinding;
import app.recorder.PrefsStore;

public final class MaDeclActivity extends AppCompatActivity {

    private DeclBinding binding;
    private PrefsStore maPrefUtils;
    /**
     * Set from the stored preference in onCreate, then replaced by each checkbox change, so it can
     * already be true before the box is ticked.
     */
    private boolean termsAccepted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DeclBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // setSelected changes the view's selected state, not its checked state, so the change
        // listener is not fired here.
        binding.termsCheckBox.setSelected(true);

        maPrefUtils = new PrefsStore(this);
        termsAccepted = maPrefUtils.isDeclaimerAccepted();

        binding.termsCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onTermsCheckedChanged(this, buttonView, isChecked));

        setupButtons();
    }

    private void setupButtons() {
        binding.exitButton.setOnClickListener(v -> moveToBack(this, v));
        binding.acceptButton.setOnClickListener(v -> onAcceptClicked(this, v));

    }

    private static void moveToBack(MaDeclActivity activity, View v) {
        // With true the whole task moves back even when this is not its root activity; the
        // activity itself keeps running.
        activity.moveTaskToBack(true);
    }

    private static void onAcceptClicked(MaDeclActivity activity, View v) {
        if (activity.termsAccepted) {
            activity.maPrefUtils.setDeclaimerAccepted(true);

            Intent intent = new Intent(activity, MaStarterActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            // Finishing removes this screen from the back stack after the starter screen is
            // launched.
            activity.finish();
        } else {
            Toast.makeText(activity, "Please Accept all the Terms and Conditions first", Toast.LENGTH_SHORT).show();
        }
    }

    private static void onTermsCheckedChanged(MaDeclActivity activity, CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // Ticking the box jumps to the end of the scrolled content; unticking leaves the
            // scroll position as it is.
            activity.binding.scrollView.fullScroll(View.FOCUS_DOWN);
        }
        activity.termsAccepted = isChecked;
    }
}
