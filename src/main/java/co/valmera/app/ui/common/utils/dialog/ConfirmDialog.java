package co.valmera.app.ui.common.utils.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.appcompat.app.AlertDialog;

/**
 * Asks the user to confirm an action: an icon, a title, a message and a positive button; the
 * negative button shows when asked for. The type is handed back to the listener, so one listener
 * can serve several dialogs. Back or a tap outside, where the dialog is cancelable, counts as the
 * negative answer.
 */
public class ConfirmDialog extends AlertDialog {
    /** The dialog's column of views, for dialogs that add to it. */
    protected LinearLayout content;

    /**
     * Hears which dialog (type) was answered, under any of the names screens use for the answers.
     */
    public interface ConfirmDialogListener {
        // Coupons: the cannot-delete dialog's listeners answer under these names
        default void onPrimaryClick(int type) {
        }

        default void onSecondaryClick(int type) {
        }

        default void onPositiveClick(int type) {
            onConfirm(type);
        }

        default void onNegativeClick(int type) {
            onCancel(type);
        }

        default void onConfirm(int type) {
            onSelect(type);
        }

        default void onSelect(int type) {
            onPositiveButtonClicked(type);
        }

        default void onCancel(int type) {
            onNegativeButtonClicked(type);
        }

        default void onPositiveButtonClicked(int type) {
        }

        default void onNegativeButtonClicked(int type) {
        }

        default void onItemSelected(int position) {
        }

        default void onItemDeselected(int position) {
        }

        default void onImageSelectionNone(int code) {
        }

        default void onImageUploaded(int code) {
        }
    }

    public interface OnButtonClickListener extends ConfirmDialogListener {
    }

    public interface ActionListener extends ConfirmDialogListener {
    }

    /**
     * With the cancel button.
     */
    public ConfirmDialog(Context context, int type, @DrawableRes int icon, String title, String message,
                         String positiveText, ConfirmDialogListener listener) {
        this(context, type, icon, title, message, positiveText, listener, true);
    }

    public ConfirmDialog(Context context, int type, @DrawableRes int icon, String title, String message,
                         String positiveText, ConfirmDialogListener listener, boolean showNegative) {
        this(context, type, icon, title, message, positiveText, listener, showNegative,
                context.getString(android.R.string.cancel));
    }

    public ConfirmDialog(Context context, int type, @DrawableRes int icon, String title, String message,
                         String positiveText, ConfirmDialogListener listener, boolean showNegative,
                         String negativeText) {
        this(context, type, icon, title, message, positiveText, listener, showNegative, negativeText, true);
    }

    public ConfirmDialog(Context context, int type, @DrawableRes int icon, String title, String message,
                         String positiveText, ConfirmDialogListener listener, boolean showNegative,
                         String negativeText, boolean cancelable) {
        super(context);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        setView(content);
        setIcon(icon);
        setTitle(title);
        setMessage(message);
        setCancelable(cancelable);
        setOnCancelListener(dialog -> listener.onNegativeClick(type));
        setButton(DialogInterface.BUTTON_POSITIVE, positiveText, (dialog, which) -> listener.onPositiveClick(type));
        if (showNegative) {
            setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, (dialog, which) -> listener.onNegativeClick(type));
        }
    }

    // Editing a course

    /**
     * onConfirm runs when the positive button is pressed.
     */
    public ConfirmDialog(Context context, int type, @DrawableRes int icon, String title, String message,
                         String positiveText, kotlin.jvm.functions.Function0<kotlin.Unit> onConfirm, boolean showNegative) {
        this(context, type, icon, title, message, positiveText, new ConfirmDialogListener() {
            @Override
            public void onPositiveButtonClicked(int code) {
                onConfirm.invoke();
            }
        }, showNegative);
    }
}
