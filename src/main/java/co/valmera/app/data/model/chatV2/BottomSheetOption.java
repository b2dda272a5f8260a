package co.valmera.app.data.model.chatV2;

import co.valmera.app.data.model.common.deeplink.DeeplinkModel;

import com.google.gson.annotations.SerializedName;

/**
 * One choice of the chats list's "+" sheet (a new chat, a group, ...): its text and the link it
 * opens.
 */
public class BottomSheetOption {
    @SerializedName("title")
    private String title;
    @SerializedName("deeplink")
    private DeeplinkModel deeplink;

    public String getTitle() {
        return title;
    }

    public DeeplinkModel getDeeplink() {
        return deeplink;
    }
}
