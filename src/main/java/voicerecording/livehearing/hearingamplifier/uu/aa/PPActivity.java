/*
 * Displays a privacy policy page bundled in the app assets inside a WebView, with a back button
 * that behaves like the system back action. The binding is set once in onCreate and read through a
 * getter that throws while it is still unset.
 */
package voicerecording.livehearing.hearingamplifier.uu.aa;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.jvm.internal.Intrinsics;
import databinding.PrivacyBinding;

public final class PPActivity extends AppCompatActivity {

    public PrivacyBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding must be set here before the getBinding calls that follow.
        setBinding(PrivacyBinding.inflate(getLayoutInflater()));
        setContentView(getBinding().getRoot());
        setupBackButton();
        getBinding().webView.loadUrl("file:///android_asset/freshprivacypolicy.html");
    }

    private void setupBackButton() {
        getBinding().backButton.setOnClickListener(v -> onBackClicked(this, v));
    }

    private static void onBackClicked(PPActivity activity, View v) {
        activity.onBackPressed();

    }

    /**
     * When binding is still null, Intrinsics throws an uninitialized-property exception, so the
     * return null after it is never reached.
     */
    public final PrivacyBinding getBinding() {
        PrivacyBinding current = binding;
        if (current != null) {
            return current;
        }
        Intrinsics.throwUninitializedPropertyAccessException("binding");
        return null;
    }

    public final void setBinding(PrivacyBinding value) {
        binding = value;
    }
}
