package voicerecording.livehearing.hearingamplifier.uu.aa;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.jvm.internal.Intrinsics;
import databinding.DeclBinding;
import app.recorder.PrefsStore;

public final class MaDeclActivity extends AppCompatActivity {

    private DeclBinding binding;
    private PrefsStore maPrefUtils;
    private boolean termsAccepted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeclBinding inflatedBinding = DeclBinding.inflate(getLayoutInflater());
        Intrinsics.checkNotNullExpressionValue(inflatedBinding, "inflate(layoutInflater)");
        binding = inflatedBinding;
        if (inflatedBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            inflatedBinding = null;
        }
        setContentView(inflatedBinding.getRoot());
        binding.termsCheckBox.setSelected(true);

        maPrefUtils = new PrefsStore(this);
        // Seeded from the stored flag, so a user who accepted earlier can press accept without
        // ticking the box again.
        termsAccepted = maPrefUtils.isDeclaimerAccepted();

        binding.termsCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onTermsCheckedChanged(this, buttonView, isChecked));

        setupButtons();
    }

    private void setupButtons() {
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        }
        binding.exitButton.setOnClickListener(v -> moveToBack(this, v));
        binding.acceptButton.setOnClickListener(v -> onAcceptClicked(this, v));

    }

    private static void moveToBack(MaDeclActivity this$0, View v) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // Sends the whole task to the background instead of finishing, and stores nothing.
        this$0.moveTaskToBack(true);
    }

    private static void onAcceptClicked(MaDeclActivity this$0, View v) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        if (this$0.termsAccepted) {
            // Persisted only on this path, after the box was ticked or a stored acceptance was
            // loaded.
            this$0.maPrefUtils.setDeclaimerAccepted(true);

            Intent intent = new Intent(this$0, MaStarterActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this$0.startActivity(intent);
            // Finishing removes this screen so back does not return to it.
            this$0.finish();
        } else {
            Toast.makeText(this$0, "Please Accept all the Terms and Conditions first", Toast.LENGTH_SHORT).show();
        }
    }

    private static void onTermsCheckedChanged(MaDeclActivity this$0, android.widget.CompoundButton buttonView, boolean isChecked) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        if (isChecked) {
            this$0.binding.scrollView.fullScroll(View.FOCUS_DOWN);
        }
        // Unticking clears the flag, so accept shows the toast until the box is ticked again.
        this$0.termsAccepted = isChecked;
    }
}
