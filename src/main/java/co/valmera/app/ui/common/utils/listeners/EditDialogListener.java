package co.valmera.app.ui.common.utils.listeners;

/**
 * Hears which button of an EditAnnouncementDialog was pressed, with the text as it stands.
 */
public interface EditDialogListener {

    void onCancelClicked(String text);

    void onDoneClicked(String text);
}
