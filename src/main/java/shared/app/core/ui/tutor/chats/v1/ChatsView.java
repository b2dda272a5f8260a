package shared.app.core.ui.tutor.chats.v1;

import java.util.ArrayList;

import co.valmera.app.data.model.chatV2.BottomSheetOption;
import co.valmera.app.data.model.chatV2.Conversation;
import co.valmera.app.data.model.chatV2.ConversationModelV2;
import co.valmera.app.ui.base.ActivityView;

/**
 * The chats list as its presenter sees it: the conversations page by page, the unreplied and
 * disappearing-group strips, the header and the "+" sheet's choices.
 */
public interface ChatsView extends ActivityView {

    void hideRefreshLoading();

    void showRefreshLoading();

    boolean isRefreshIdle();

    void onConversationUpdated(Conversation conversation);

    /**
     * toClearList: the page replaces the conversations shown instead of following them; error is
     * the text to show when the page could not be had.
     */
    void onConversationsLoaded(boolean toClearList, ConversationModelV2.ConversationResponse conversationResponse, String error);

    void onUnRepliedConversationsLoaded(boolean toClearList, ArrayList<Conversation> conversations, String error);

    void onDisappearingGroupsLoaded(boolean toClearList, ArrayList<Conversation> conversations, String error);

    void setHeaderTitle(String title);

    void onBottomSheetOptionsLoaded(ArrayList<BottomSheetOption> bottomSheetOptions);
}
