package co.valmera.app.ui.common.routing;

import android.content.Context;
import android.content.Intent;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.chatV2.MessageV2;
import co.valmera.app.data.model.chatV2.events.MessageSocketEvent;
import core.app.main.ui.common.chat.MessageSendCallback;
import io.reactivex.schedulers.Schedulers;

/**
 * Starts the app over, from its launcher screen, with nothing of the old task left; and carries
 * the chat's traffic to the server (messages sent, their delivery and seen marks).
 */
public class AppRouter {
    private final Context context;

    public AppRouter(Context context) {
        this.context = context;
    }

    public void restart() {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }

    // Chat

    private DataManager dataManager() {
        return ((ValmeraApplication) context.getApplicationContext()).getApplicationComponent().getDataManager();
    }

    /**
     * The server is reached one request at a time with the data manager's token, so there is no
     * connection to open for the user.
     */
    public void connect(String token, int userId) {
    }

    /**
     * Sends the message; the server's copy comes back to the callback as an "add" event with the
     * sender's identifier key, on a background thread. A message the server refuses stays unsent.
     */
    public void sendMessage(MessageV2 message, MessageSendCallback callback) {
        dataManager().sendChatMessage(message)
                .subscribeOn(Schedulers.io())
                .subscribe(response -> {
                    MessageSocketEvent event = new MessageSocketEvent();
                    event.setType("add");
                    event.setMessage(response.getData());
                    event.setMessageIdentifierKey(message.getMessageIdentifierKey());
                    event.setConversationId(message.getConversationId());
                    callback.onResponse(event);
                }, error -> {
                });
    }

    /**
     * Marks a message of the conversation "receive"d or "seen" by this user.
     */
    public void sendMessageStatus(String conversationId, String messageId, String status) {
        dataManager().updateChatMessageStatus(conversationId, messageId, status)
                .subscribeOn(Schedulers.io())
                .subscribe(response -> {
                }, error -> {
                });
    }

    /**
     * Typing is shown to the other side only over a live connection, which the server this build
     * talks to does not keep; the signal goes no further than this user.
     */
    public void sendTyping(String conversationId, String userName) {
    }

    // Lists area: the chats list renews the socket's session when it shows

    /**
     * The user the socket speaks for; as with connect, the server this build talks to keeps no live
     * connection, so there is no session to renew.
     */
    public void updateSession(int userId, int userType) {
    }
}
