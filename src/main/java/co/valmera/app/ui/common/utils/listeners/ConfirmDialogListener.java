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
    }

    default void onCancel() {
    }
}
