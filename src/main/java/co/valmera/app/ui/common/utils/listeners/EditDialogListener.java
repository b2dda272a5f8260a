package co.valmera.app.ui.common.utils.listeners;

/**
 * Hears which button of an EditAnnouncementDialog was pressed, with the text as it stands.
 * Screens name the two answers onCancelClicked/onDoneClicked, onCancel/onSubmit or
 * onNegativeClick/onPositiveClick.
 */
public interface EditDialogListener {

    default void onCancelClicked(String text) {
        onCancel(text);
    }

    default void onDoneClicked(String text) {
        onSubmit(text);
    }

    default void onCancel(String text) {
        onNegativeClick(text);
    }

    default void onSubmit(String text) {
        onPositiveClick(text);
    }

    default void onNegativeClick(String text) {
    }

    default void onPositiveClick(String text) {
        onSave(text);
    }

    default void onSave(String text) {
    }
}
