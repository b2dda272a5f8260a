package co.valmera.app.ui.common.utils.listeners;

/**
 * The answer given in a ConfirmDialogFragment. Screens name the two answers
 * onPositiveClick/onNegativeClick, onConfirm/onCancel, onConfirmClicked/onCancelClicked or
 * onPositiveButtonClicked/onNegativeButtonClicked.
 */
public interface ConfirmDialogListener {

    default void onPositiveClick() {
        onConfirm();
    }

    default void onNegativeClick() {
        onCancel();
    }

    default void onConfirm() {
        onConfirmClicked();
    }

    default void onCancel() {
        onCancelClicked();
    }

    default void onConfirmClicked() {
        onPositiveButtonClicked();
    }

    default void onCancelClicked() {
        onNegativeButtonClicked();
    }

    default void onPositiveButtonClicked() {
    }

    default void onNegativeButtonClicked() {
    }
}
