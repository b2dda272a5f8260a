package co.valmera.app.ui.common.utils.listeners;

/**
 * Hears which button of a ConfirmationDialog was pressed.
 */
public interface ConfirmationDialogListener {

    void onConfirm();

    void onCancel();
}
