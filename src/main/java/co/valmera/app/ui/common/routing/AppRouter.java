package co.valmera.app.ui.common.routing;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.chatV2.MessageV2;
import co.valmera.app.data.model.chatV2.events.BaseSocketEvent;
import co.valmera.app.data.model.chatV2.events.ConversationSocketEvent;
import co.valmera.app.data.model.chatV2.events.MessageSocketEvent;
import co.valmera.app.data.model.chatV2.events.OnlineOfflineSocketEvent;
import co.valmera.app.data.model.chatV2.events.TypingSocketEvent;
import co.valmera.app.data.network.config.AppUrls;
import core.app.main.ui.common.chat.MessageSendCallback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Starts the app over, from its launcher screen, with nothing of the old task left; and carries
 * the chat's traffic over one live connection to the server (AppUrls.getSocketUrl()): JSON frames
 * {"event": ..., "data": ...}. Messages sent, their delivery and seen marks and typing go out on it;
 * the server's events (messages, conversations, typing, online) come back on it to the chat bus.
 */
public class AppRouter {
    private final Context context;
    private final Gson gson = new Gson();
    private final OkHttpClient client = new OkHttpClient();
    /** The send callbacks waiting for the server's copy, by the message's identifier key. */
    private final Map<String, MessageSendCallback> pending = new ConcurrentHashMap<>();
    private WebSocket socket;
    private String socketToken;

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

    /**
     * Opens the connection for the user the token names, unless it is open for them already.
     */
    public synchronized void connect(String token, int userId) {
        if (socket != null && token != null && token.equals(socketToken)) {
            return;
        }
        if (socket != null) {
            socket.close(1000, null);
        }
        socketToken = token;
        Request request = new Request.Builder().url(AppUrls.getSocketUrl() + "?token=" + token).build();
        socket = client.newWebSocket(request, new Listener());
    }

    private synchronized WebSocket socket() {
        if (socket == null) {
            connect(((ValmeraApplication) context.getApplicationContext()).getApplicationComponent().getDataManager().getAccessToken(), 0);
        }
        return socket;
    }

    private void emit(String event, Object data) {
        JsonObject frame = new JsonObject();
        frame.addProperty("event", event);
        frame.add("data", gson.toJsonTree(data));
        socket().send(gson.toJson(frame));
    }

    /**
     * Sends the message; the server's copy comes back to the callback as an "add" event with the
     * sender's identifier key, on the connection's thread. A message the server refuses stays unsent.
     */
    public void sendMessage(MessageV2 message, MessageSendCallback callback) {
        pending.put(message.getMessageIdentifierKey(), callback);
        emit("message", message);
    }

    /**
     * Marks a message of the conversation "receive"d or "seen" by this user.
     */
    public void sendMessageStatus(String conversationId, String messageId, String status) {
        JsonObject data = new JsonObject();
        data.addProperty("conversationId", conversationId);
        data.addProperty("messageId", messageId);
        data.addProperty("status", status);
        emit("status", data);
    }

    /**
     * Tells the conversation's other participants that this user is typing.
     */
    public void sendTyping(String conversationId, String userName) {
        JsonObject data = new JsonObject();
        data.addProperty("conversationId", conversationId);
        data.addProperty("userName", userName);
        emit("typing", data);
    }

    // Lists area: the chats list renews the socket's session when it shows

    /**
     * Opens the connection for the signed-in user if it is not open yet.
     */
    public void updateSession(int userId, int userType) {
        socket();
    }

    private class Listener extends WebSocketListener {
        @Override
        public void onMessage(WebSocket webSocket, String text) {
            JsonObject frame = JsonParser.parseString(text).getAsJsonObject();
            String event = frame.get("event").getAsString();
            Class<? extends BaseSocketEvent> type = "message".equals(event) ? MessageSocketEvent.class
                    : "conversation".equals(event) ? ConversationSocketEvent.class
                    : "typing".equals(event) ? TypingSocketEvent.class
                    : "online".equals(event) ? OnlineOfflineSocketEvent.class : null;
            if (type == null) {
                return;
            }
            BaseSocketEvent socketEvent = gson.fromJson(frame.get("data"), type);
            MessageSendCallback callback = socketEvent instanceof MessageSocketEvent && ((MessageSocketEvent) socketEvent).getMessageIdentifierKey() != null
                    ? pending.remove(((MessageSocketEvent) socketEvent).getMessageIdentifierKey()) : null;
            if (callback != null) {
                callback.onResponse((MessageSocketEvent) socketEvent);
            } else {
                ((ValmeraApplication) context.getApplicationContext()).getChatRxBus().send(socketEvent);
            }
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            dropped(webSocket);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            dropped(webSocket);
        }
    }

    /** A connection that has ended is opened anew on the next send. */
    private synchronized void dropped(WebSocket webSocket) {
        if (socket == webSocket) {
            socket = null;
        }
    }
}
