package co.valmera.app.ui.common.utils.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * Asks the user to confirm an action. The listener hears which dialog (type) was answered, under
 * either pair of names that screens use: onPositiveClick/onNegativeClick or onConfirm/onCancel.
 */
public class ConfirmDialog {

    public interface ConfirmDialogListener {
        default void onPositiveClick(int type) {
            onConfirm(type);
        }

        default void onNegativeClick(int type) {
            onCancel(type);
        }

        default void onConfirm(int type) {
        }

        default void onCancel(int type) {
        }
    }

    private final AlertDialog.Builder builder;

    /**
     * showNegative adds the negative button, with negativeText; cancelable lets back or a tap
     * outside close the dialog, which counts as the negative answer.
     */
    public ConfirmDialog(Context context, int type, int iconRes, String title, String message, String positiveText,
                         ConfirmDialogListener listener, boolean showNegative, String negativeText, boolean cancelable) {
        builder = new AlertDialog.Builder(context)
                .setIcon(iconRes)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setOnCancelListener(dialog -> listener.onNegativeClick(type))
                .setPositiveButton(positiveText, (dialog, which) -> listener.onPositiveClick(type));
        if (showNegative) {
            builder.setNegativeButton(negativeText, (dialog, which) -> listener.onNegativeClick(type));
        }
    }

    public void show() {
        builder.show();
    }
}
