package voicerecording.livehearing.hearingamplifier.uu.aa;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import b7.l_2;
import databinding.PrivacyBinding;

public final class PPActivity extends AppCompatActivity {

    public PrivacyBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PrivacyBinding inflatedBinding = PrivacyBinding.inflate(getLayoutInflater());
        l_2.d(inflatedBinding, "inflate(layoutInflater)");
        setBinding(inflatedBinding);
        setContentView(getBinding().getRoot());
        setupBackButton();
        // Page comes from the app's bundled assets, so it loads without a network connection.
        getBinding().webView.loadUrl("file:///android_asset/freshprivacypolicy.html");
    }

    private void setupBackButton() {
        getBinding().backButton.setOnClickListener(v -> onBackClicked(this, v));
    }

    private static void onBackClicked(PPActivity this$0, View v) {
        l_2.e(this$0, "this$0");
        // Delegates to the system back handling so the button behaves like the device back key.
        this$0.onBackPressed();

    }

    /**
     * Valid only after onCreate has set the binding.
     */
    public final PrivacyBinding getBinding() {
        PrivacyBinding current = binding;
        if (current != null) {
            return current;
        }
        l_2.o("binding");
        return null;
    }

    public final void setBinding(PrivacyBinding value) {
        l_2.e(value, "<set-?>");
        binding = value;
    }
}
