package co.valmera.app.ui.common.dialog.fragment;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import co.valmera.app.ui.common.dialog.listener.ConfirmDialogListener;

/**
 * Asks the user to confirm (a deletion, say): a title, a message, and a positive and a negative
 * button whose taps go to the listener.
 */
public class ConfirmDialogFragment extends DialogFragment {
    public static final String TAG = "ConfirmDialogFragment";

    private ConfirmDialogListener listener;

    public static ConfirmDialogFragment newInstance(String negative, String positive, String title, String message) {
        Bundle args = new Bundle();
        args.putString("negative", negative);
        args.putString("positive", positive);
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
        Bundle args = requireArguments();
        return new AlertDialog.Builder(requireContext())
                .setTitle(args.getString("title"))
                .setMessage(args.getString("message"))
                .setPositiveButton(args.getString("positive"), (dialog, which) -> {
                    if (listener != null) {
                        listener.onPositiveButtonClicked();
                    }
                })
                .setNegativeButton(args.getString("negative"), (dialog, which) -> {
                    if (listener != null) {
                        listener.onNegativeButtonClicked();
                    }
                })
                .create();
    }
}
