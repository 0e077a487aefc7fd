package dialog;

import android.app.Dialog;
import android.content.Context;

import databinding.DialogConfirmBinding;

/**
 * Asks to confirm a delete. Confirm tells the listener and closes; cancel only closes. The
 * message is the layout's default unless the caller sets binding.messageText.
 */
public class ConfirmDialog extends Dialog {
    public final DialogConfirmBinding binding;
    private Listener listener;

    public interface Listener {
        void onConfirm();
    }

    public ConfirmDialog(Context context) {
        super(context);
        binding = DialogConfirmBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.confirmButton.setOnClickListener(v -> {
            listener.onConfirm();
            dismiss();
        });
        binding.cancelButton.setOnClickListener(v -> dismiss());
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
