/*
 * Names the calls ChatWindowPresenter makes on the chat screen: paging results, conversation and
 * participant loads, outcomes of sheet actions and errors. It also names the values the presenter
 * needs from the screen, namely message keys, timestamps and the activity.
 */
package core.app.main.ui.common.chat.window;

import java.util.ArrayList;
import java.util.List;

import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.chatV2.ChatUser;
import co.valmera.app.data.model.chatV2.Conversation;
import co.valmera.app.data.model.chatV2.MessageV2;
import co.valmera.app.data.model.chatV2.ReportChatModel;
import co.valmera.app.ui.base.ActivityView;
import co.valmera.app.ui.base.BaseActivity;

/**
 * The chat window as its presenter drives it.
 */
public interface ChatWindowView extends ActivityView {

    void trackChatInitiated();

    /**
     * ChatWindowPresenter passes true in each of its calls, from a failed older page or a failed
     * conversation refresh.
     */
    void showOfflineBanner(boolean remove);

    BaseActivity getBaseActivity();

    /**
     * Set on a new conversation's first message as its identifier key.
     */
    String generateMessageKey();

    /**
     * Used as the time of an attachment message before it is uploaded.
     */
    String getCurrentTimestamp();

    void redirectFromAppLink();

    /**
     * refresh true means the messages replace what is shown; false means they are an older page
     * appended to it.
     */
    void onMessagesLoaded(boolean refresh, ArrayList<MessageV2> messages);

    void openImageEditor(String imageUrl);

    void onChatSetupError();

    void showResponseMessage(BaseResponseModel model);

    void showRefreshing();

    void hideRefreshing();

    void onViewRefresh();

    void sendAttachmentMessage(MessageV2 message);

    void showReportChatSheet(ReportChatModel reportModel);

    void onConversationCreated(MessageV2 messageV2);

    void onParticipantsLoaded(List<ChatUser> users);

    /**
     * actionId is the number sent to the server (for example 4 for mute, 5 for reply status) and
     * value is the value sent with it, or YES for deleted messages.
     */
    void onConversationUpdated(int actionId, int value);

    void onGroupLeft();

    void onConversationLoaded(Conversation conversation);

    void closeChat();

    void onNoConversation();
}
