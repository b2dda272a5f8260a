/*
 * Builds an AlertDialog from four strings that newInstance stores in the fragment's arguments, so
 * the texts are read again whenever the dialog is created. Button taps reach the listener set
 * through setListener or setConfirmListener. The listener is a plain field: a recreated fragment
 * has none until one is set again, and taps then only close the dialog.
 */
package co.valmera.app.ui.common.utils.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import co.valmera.app.ui.common.utils.listeners.ConfirmDialogListener;

/**
 * Asks the user to confirm: a title, an optional message, and a positive and an optional negative
 * button (no negative button when its text is empty).
 */
public class ConfirmDialogFragment extends DialogFragment {
    public static final String TAG = "ConfirmDialogFragment";

    private ConfirmDialogListener listener;

    /**
     * Parameter order is negative, positive, title, message. onCreateDialog reads them back under
     * the same keys.
     */
    public static ConfirmDialogFragment newInstance(String negativeText, String positiveText, String title, String message) {
        Bundle args = new Bundle();
        args.putString("negative", negativeText);
        args.putString("positive", positiveText);
        args.putString("title", title);
        args.putString("message", message);
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(ConfirmDialogListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Throws if the fragment was made without newInstance.
        Bundle args = requireArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(args.getString("title"))
                .setPositiveButton(args.getString("positive"), (dialog, which) -> {
                    if (listener != null) {
                        listener.onPositiveClick();
                    }
                });
        // isEmpty is true for both null and "", so either one leaves out the message.
        if (!TextUtils.isEmpty(args.getString("message"))) {
            builder.setMessage(args.getString("message"));
        }
        // In the same way, a null or empty negative text leaves out the negative button entirely.
        if (!TextUtils.isEmpty(args.getString("negative"))) {
            builder.setNegativeButton(args.getString("negative"), (dialog, which) -> {
                if (listener != null) {
                    listener.onNegativeClick();
                }
            });
        }
        return builder.create();
    }

    public void setConfirmListener(ConfirmDialogListener listener) {
        setListener(listener);
    }
}
