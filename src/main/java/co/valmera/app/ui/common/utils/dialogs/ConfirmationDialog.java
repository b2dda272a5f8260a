/*
 * Builds an AlertDialog from four strings kept in the arguments, then replaces both buttons' click
 * handling once the dialog is shown. With a listener set, a tap calls onConfirm or onCancel and
 * the dialog stays open until the listener dismisses it. With no listener, either button just
 * dismisses.
 */
package co.valmera.app.ui.common.utils.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import co.valmera.app.ui.common.utils.listeners.ConfirmationDialogListener;

/**
 * Asks the user to confirm an action. Neither button closes the dialog by itself when a listener
 * is set: the listener decides.
 */
public class ConfirmationDialog extends DialogFragment {
    public static final String TAG = "ConfirmationDialog";

    private ConfirmationDialogListener listener;

    public static ConfirmationDialog newInstance(String cancel, String confirm, String title, String message) {
        ConfirmationDialog dialog = new ConfirmationDialog();
        Bundle args = new Bundle();
        args.putString("cancel", cancel);
        args.putString("confirm", confirm);
        args.putString("title", title);
        args.putString("message", message);
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(ConfirmationDialogListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        // Both buttons are created with null handlers here. Their real handlers are attached in
        // the show listener below.
        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle(args.getString("title"))
                .setMessage(args.getString("message"))
                .setNegativeButton(args.getString("cancel"), null)
                .setPositiveButton(args.getString("confirm"), null)
                .create();
        // getButton has buttons to return only once the dialog is shown. Setting the view's own
        // click listener replaces the dialog's built-in handler, which would dismiss on every tap.
        dialog.setOnShowListener(shown -> {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                if (listener != null) listener.onConfirm();
                else dismiss();
            });
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(v -> {
                if (listener != null) listener.onCancel();
                else dismiss();
            });
        });
        return dialog;
    }
}
