package co.valmera.app.ui.common.utils.listeners;

/**
 * The answer given in a ConfirmDialogFragment. Screens name the two answers either
 * onPositiveClick/onNegativeClick or onConfirm/onCancel.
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

    // Test details: deleting a test

    default void onConfirmClicked() {
    }

    default void onCancelClicked() {
    }
}
