package co.valmera.app.data.model.resources;

/**
 * A renamed file: its new name, its place in the list, and the server's message.
 */
public class ResourceRenameModel {
    private final String updatedName;
    private final int renamedItemPosition;
    private final String responseMessage;

    public ResourceRenameModel(String updatedName, int renamedItemPosition, String responseMessage) {
        this.updatedName = updatedName;
        this.renamedItemPosition = renamedItemPosition;
        this.responseMessage = responseMessage;
    }

    public String getUpdatedName() {
        return updatedName;
    }

    public int getRenamedItemPosition() {
        return renamedItemPosition;
    }

    public String getResponseMessage() {
        return responseMessage;
    }
}
