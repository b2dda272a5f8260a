package co.valmera.app.ui.common.dialog.listener;

/**
 * The answer to a ConfirmDialogFragment.
 */
public interface ConfirmDialogListener {
    void onPositiveButtonClicked();

    void onNegativeButtonClicked();
}
