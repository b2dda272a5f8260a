// The stand-in server's live chat connection: a WebSocket (Java-WebSocket) beside its HTTP port, which
// the app's AppRouter opens with the user's token (?token=) and speaks JSON frames {"event": ..., "data": ...}.
// "message" stores the message as ChatRoutes stores every message and sends the server's copy to each
// participant with a connection open (the sender's copy carries its identifier key), and the conversation
// to the others' chats lists; "status" marks a message received or seen and tells its sender when seen;
// "typing" is passed on to the others; a user's connection opening or closing tells the others in their
// conversations that the user is online or offline.
package co.valmera.stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.concurrent.CountDownLatch;

class ChatSocket extends WebSocketServer {
    private final StubServer server;
    private final ChatRoutes chat;
    private final CountDownLatch started = new CountDownLatch(1);

    private ChatSocket(StubServer server, ChatRoutes chat, int port) {
        super(new InetSocketAddress("localhost", port));
        this.server = server;
        this.chat = chat;
        setReuseAddr(true);
    }

    static ChatSocket start(StubServer server, ChatRoutes chat, int port) {
        ChatSocket socket = new ChatSocket(server, chat, port);
        socket.start();
        try {
            socket.started.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return socket;
    }

    String url() {
        return "ws://localhost:" + getPort() + "/";
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String query = URI.create(handshake.getResourceDescriptor()).getRawQuery();
        synchronized (server) {
            try {
                JsonObject user = server.userFor(query != null && query.startsWith("token=") ? query.substring(6) : null);
                conn.setAttachment(user);
                presence(user, 1);
            } catch (StubServer.ApiError e) {
                conn.close(CloseFrame.POLICY_VALIDATION, e.getMessage());
            }
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        JsonObject user = conn.getAttachment();
        if (user != null) {
            synchronized (server) {
                presence(user, 0);
            }
        }
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        JsonObject user = conn.getAttachment();
        JsonObject frame = JsonParser.parseString(text).getAsJsonObject();
        JsonObject data = frame.getAsJsonObject("data");
        synchronized (server) {
            try {
                JsonObject conversation = chat.find(StubServer.string(data, "conversationId"));
                ChatRoutes.requireParticipant(conversation, user);
                String event = frame.get("event").getAsString();
                if (event.equals("message")) {
                    JsonObject message = chat.send(conversation, user, data);
                    for (WebSocket to : participants(conversation, null)) {
                        JsonObject reader = to.getAttachment();
                        JsonObject added = event("add", conversation);
                        added.add("message", ChatRoutes.messageView(conversation, message, reader));
                        added.add("messageIdentifierKey", message.get("messageIdentifierKey"));
                        to.send(frame("message", added));
                        JsonObject listed = event("add", conversation);
                        JsonObject view = ChatRoutes.view(conversation, reader, server.store());
                        view.add("lastMessageDetails", ChatRoutes.lastMessageDetails(conversation,
                                ChatRoutes.visibleMessages(conversation, reader.get("id").getAsInt())));
                        listed.add("conversation", view);
                        to.send(frame("conversation", listed));
                    }
                } else if (event.equals("status")) {
                    String messageId = StubServer.string(data, "messageId");
                    chat.markStatus(user, StubServer.string(data, "conversationId"), messageId, StubServer.string(data, "status"));
                    JsonElement sender = ChatRoutes.message(conversation, messageId).get("userId");
                    for (WebSocket to : participants(conversation, user)) {
                        if ("seen".equals(StubServer.string(data, "status")) && to.<JsonObject>getAttachment().get("id").equals(sender)) {
                            JsonObject seen = event("seen", conversation);
                            seen.addProperty("messageId", messageId);
                            to.send(frame("message", seen));
                        }
                    }
                } else if (event.equals("typing")) {
                    JsonObject typing = event("typing", conversation);
                    typing.add("userName", user.get("name"));
                    for (WebSocket to : participants(conversation, user)) {
                        to.send(frame("typing", typing));
                    }
                }
            } catch (StubServer.ApiError e) {
                // refused: nothing is stored or passed on, and the sender's message stays unsent
            }
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    /** Tells the user's partners in each conversation that the user came online or went offline. */
    private void presence(JsonObject user, int online) {
        for (JsonElement element : server.store().getAsJsonArray("chatConversations")) {
            JsonObject conversation = element.getAsJsonObject();
            if (ChatRoutes.hasParticipant(conversation, user.get("id").getAsInt())) {
                JsonObject status = event(online == 1 ? "online" : "offline", conversation);
                status.addProperty("isOnline", online);
                for (WebSocket to : participants(conversation, user)) {
                    to.send(frame("online", status));
                }
            }
        }
    }

    /** The open connections of the conversation's participants, less the given user's. */
    private java.util.List<WebSocket> participants(JsonObject conversation, JsonObject except) {
        java.util.List<WebSocket> open = new java.util.ArrayList<>();
        for (WebSocket conn : getConnections()) {
            JsonObject to = conn.getAttachment();
            if (to != null && conn.isOpen() && ChatRoutes.hasParticipant(conversation, to.get("id").getAsInt())
                    && (except == null || !to.get("id").equals(except.get("id")))) {
                open.add(conn);
            }
        }
        return open;
    }

    private static JsonObject event(String type, JsonObject conversation) {
        JsonObject event = new JsonObject();
        event.addProperty("type", type);
        event.add("conversationId", conversation.get("conversationId"));
        return event;
    }

    private static String frame(String event, JsonObject data) {
        JsonObject frame = new JsonObject();
        frame.addProperty("event", event);
        frame.add("data", data);
        return frame.toString();
    }
}
