// Part of the stand-in for the app's backend (see StubServer): the chat's conversations (one to
// one and groups) with their messages, sent, delivered, seen, deleted and cleared; replies turned
// off, muting, leaving and deleting; reports; the community categories a user joins (which adds
// them to the category's group); and the feedback surveys. The conversations held here are the
// ones the chats list shows: its endpoint reads them through view(..).
package co.valmera.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ChatRoutes implements StubServer.Routes {
    private static final int ONE_2_ONE = 1;
    private static final int GROUP = 2;
    private static final Pattern CONVERSATION = Pattern.compile("chat/conversations/([^/]+)(/[a-z]+(?:/delete)?)?");
    private static final Pattern WITH_USER = Pattern.compile("chat/conversations/with/(\\d+)");
    private static final Pattern FEEDBACK_ANSWERS = Pattern.compile("feedback/(\\d+)/answers");

    private final StubServer server;

    ChatRoutes(StubServer server) {
        this.server = server;
        server.seed("seed-chat.json");
    }

    @Override
    public JsonElement route(StubServer.Call call) throws StubServer.ApiError {
        Matcher withUser = WITH_USER.matcher(call.path);
        Matcher conversation = CONVERSATION.matcher(call.path);
        Matcher answers = FEEDBACK_ANSWERS.matcher(call.path);
        if (call.is("POST", "chat/conversations")) {
            return create(call.user(), call.body);
        } else if (call.is("GET", "chat/contacts")) {
            return contacts(call.user());
        } else if (withUser.matches() && call.method.equals("GET")) {
            return withUser(call.user(), Integer.parseInt(withUser.group(1)));
        } else if (conversation.matches()) {
            return conversation(call, conversation.group(1), conversation.group(2));
        } else if (call.is("GET", "chat/report/reasons")) {
            call.user();
            return StubServer.wrap("data", store().getAsJsonArray("chatReportReasons"));
        } else if (call.is("POST", "chat/report")) {
            return report(call.user(), call.body);
        } else if (call.is("GET", "chat/categories")) {
            return categories(call.user());
        } else if (call.is("POST", "chat/categories")) {
            return chooseCategories(call.user(), call.body);
        } else if (call.is("GET", "feedback")) {
            return feedback(call.user());
        } else if (answers.matches() && call.method.equals("POST")) {
            return answer(call.user(), Integer.parseInt(answers.group(1)), call.body);
        }
        return null;
    }

    private JsonObject store() {
        return server.store();
    }

    private JsonElement conversation(StubServer.Call call, String id, String action) throws StubServer.ApiError {
        JsonObject user = call.user();
        JsonObject found = find(id);
        requireParticipant(found, user);
        if (action == null && call.method.equals("GET")) {
            return StubServer.wrap("data", view(found, user, store()));
        } else if (action == null && call.method.equals("PUT")) {
            return update(found, user, call.body);
        } else if ("/messages".equals(action) && call.method.equals("GET")) {
            return messages(found, user, call.query.get("before"), Integer.parseInt(call.query.getOrDefault("limit", "20")));
        } else if ("/participants".equals(action) && call.method.equals("GET")) {
            JsonArray participants = new JsonArray();
            for (JsonElement element : found.getAsJsonArray("participants")) {
                participants.add(chatUser(userById(element.getAsJsonObject().get("userId").getAsInt())));
            }
            return StubServer.wrap("data", participants);
        } else if ("/leave".equals(action) && call.method.equals("POST")) {
            if (found.get("conversationType").getAsInt() != GROUP) {
                throw new StubServer.ApiError(400, "Only a group can be left");
            }
            participants(found).remove(participantOf(found, user));
            return StubServer.message("You left the group");
        } else if ("/messages/delete".equals(action) && call.method.equals("POST")) {
            return deleteMessages(found, user, call.body.getAsJsonArray("messageIds"));
        }
        return null;
    }

    /**
     * The conversation as the user sees it: named after the other side when one to one, with the
     * user's unread count and what the user may do in it. The chats list shows conversations
     * through this too.
     */
    static JsonObject view(JsonObject conversation, JsonObject user, JsonObject store) {
        JsonObject view = new JsonObject();
        int userId = user.get("id").getAsInt();
        boolean group = conversation.get("conversationType").getAsInt() == GROUP;
        boolean admin = isAdmin(conversation, userId);
        view.add("conversationId", conversation.get("conversationId"));
        view.add("conversationType", conversation.get("conversationType"));
        view.add("conversationSource", conversation.get("conversationSource"));
        view.add("turnOffReplyStatus", conversation.get("turnOffReplyStatus"));
        if (group) {
            view.add("conversationName", conversation.get("conversationName"));
            view.add("conversationImage", conversation.get("conversationImage"));
        } else {
            for (JsonElement element : conversation.getAsJsonArray("participants")) {
                int other = element.getAsJsonObject().get("userId").getAsInt();
                if (other != userId) {
                    for (JsonElement candidate : store.getAsJsonArray("users")) {
                        if (candidate.getAsJsonObject().get("id").getAsInt() == other) {
                            view.add("conversationName", candidate.getAsJsonObject().get("name"));
                            view.add("conversationImage", candidate.getAsJsonObject().get("imageUrl"));
                        }
                    }
                }
            }
        }
        int unread = 0;
        for (JsonElement element : visibleMessages(conversation, userId)) {
            JsonObject message = element.getAsJsonObject();
            if (message.get("userId").getAsInt() != userId && !message.getAsJsonArray("seenBy").contains(user.get("id"))) {
                unread++;
            }
        }
        view.addProperty("unreadMessageCount", unread);
        JsonObject permissions = new JsonObject();
        permissions.addProperty("isAdmin", flag(admin));
        permissions.addProperty("canReply", 1);
        permissions.addProperty("canMute", 1);
        permissions.addProperty("isMute", flag(conversation.getAsJsonArray("mutedBy").contains(user.get("id"))));
        permissions.addProperty("canTurnOffReply", flag(admin));
        permissions.addProperty("canDeleteChat", flag(!group || admin));
        permissions.addProperty("canClearChat", 1);
        permissions.addProperty("canDeleteMessage", 1);
        permissions.addProperty("canLeave", flag(group && !admin));
        permissions.addProperty("canAddMembers", flag(group && admin));
        permissions.addProperty("canDeleteMembers", flag(group && admin));
        view.add("permissions", permissions);
        if (conversation.has("content")) {
            view.add("content", conversation.get("content"));
        }
        return view;
    }

    /**
     * A page of the messages the user sees, newest first, older than before when given. Opening
     * the newest page reads the conversation: its messages count as seen by the user.
     */
    private JsonObject messages(JsonObject conversation, JsonObject user, String before, int limit) throws StubServer.ApiError {
        int userId = user.get("id").getAsInt();
        JsonArray visible = visibleMessages(conversation, userId);
        int end = visible.size();
        if (before != null && !before.isEmpty()) {
            end = -1;
            for (int i = 0; i < visible.size(); i++) {
                if (visible.get(i).getAsJsonObject().get("messageId").getAsString().equals(before)) {
                    end = i;
                }
            }
            if (end == -1) {
                throw new StubServer.ApiError(404, "No such message");
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("conversation", view(conversation, user, store()));
        JsonArray page = new JsonArray();
        for (int i = end - 1; i >= Math.max(0, end - limit); i--) {
            page.add(messageView(conversation, visible.get(i).getAsJsonObject(), user));
        }
        answer.add("messages", page);
        answer.addProperty("hasMore", end - limit > 0);
        if (before == null || before.isEmpty()) {
            for (JsonElement element : visible) {
                JsonObject message = element.getAsJsonObject();
                if (message.get("userId").getAsInt() != userId && !message.getAsJsonArray("seenBy").contains(user.get("id"))) {
                    message.getAsJsonArray("seenBy").add(user.get("id"));
                }
            }
        }
        return answer;
    }

    JsonObject send(JsonObject conversation, JsonObject user, JsonObject body) throws StubServer.ApiError {
        int userId = user.get("id").getAsInt();
        if (conversation.get("turnOffReplyStatus").getAsInt() == 1 && !isAdmin(conversation, userId)) {
            throw new StubServer.ApiError(403, "Replies are turned off in this conversation");
        }
        int type = body.has("messageType") ? body.get("messageType").getAsInt() : 1;
        String text = StubServer.string(body, "messageText");
        String url = StubServer.string(body, "messageAttachmentUrl");
        if (type == 1 && (text == null || text.trim().isEmpty())) {
            throw new StubServer.ApiError(400, "A message needs text");
        }
        if (type == 2 && (url == null || url.isEmpty())) {
            throw new StubServer.ApiError(400, "An attachment message needs the uploaded file");
        }
        if (type != 1 && type != 2) {
            throw new StubServer.ApiError(400, "Unknown message type");
        }
        JsonObject message = new JsonObject();
        message.addProperty("messageId", "m" + nextId("chatNextMessageId"));
        message.add("conversationId", conversation.get("conversationId"));
        message.addProperty("messageType", type);
        message.addProperty("messageText", text);
        message.addProperty("messageAttachmentUrl", type == 2 ? url : null);
        message.addProperty("messageAttachmentType", type == 2 ? StubServer.string(body, "messageAttachmentType") : null);
        message.addProperty("messageTime", now());
        message.add("userId", user.get("id"));
        message.add("userName", user.get("name"));
        message.addProperty("isDeleted", 0);
        message.addProperty("messageIdentifierKey", StubServer.string(body, "messageIdentifierKey"));
        message.add("receivedBy", new JsonArray());
        message.add("seenBy", new JsonArray());
        conversation.getAsJsonArray("messages").add(message);
        return message;
    }

    /**
     * A message as the user sees it; to its sender, its status is seen once every other
     * participant has seen it, delivered once every other has received it, else sent.
     */
    static JsonObject messageView(JsonObject conversation, JsonObject message, JsonObject user) {
        JsonObject view = message.deepCopy();
        view.remove("receivedBy");
        view.remove("seenBy");
        int others = conversation.getAsJsonArray("participants").size() - 1;
        int seen = message.getAsJsonArray("seenBy").size();
        int received = message.getAsJsonArray("receivedBy").size();
        view.addProperty("messageStatus", others > 0 && seen >= others ? 3 : others > 0 && Math.max(seen, received) >= others ? 2 : 1);
        return view;
    }

    JsonObject markStatus(JsonObject user, String conversationId, String messageId, String status) throws StubServer.ApiError {
        JsonObject conversation = find(conversationId);
        requireParticipant(conversation, user);
        JsonObject message = message(conversation, messageId);
        if (!"receive".equals(status) && !"seen".equals(status)) {
            throw new StubServer.ApiError(400, "The status is receive or seen");
        }
        if (message.get("userId").equals(user.get("id"))) {
            throw new StubServer.ApiError(400, "Your own message");
        }
        JsonArray marks = message.getAsJsonArray("seen".equals(status) ? "seenBy" : "receivedBy");
        if (!marks.contains(user.get("id"))) {
            marks.add(user.get("id"));
        }
        return StubServer.message("Status updated");
    }

    private JsonObject deleteMessages(JsonObject conversation, JsonObject user, JsonArray ids) throws StubServer.ApiError {
        if (ids == null || ids.size() == 0) {
            throw new StubServer.ApiError(400, "No messages to delete");
        }
        boolean admin = isAdmin(conversation, user.get("id").getAsInt());
        for (JsonElement id : ids) {
            JsonObject message = message(conversation, id.getAsString());
            if (!admin && !message.get("userId").equals(user.get("id"))) {
                throw new StubServer.ApiError(403, "Only your own messages can be deleted");
            }
        }
        for (JsonElement id : ids) {
            JsonObject message = message(conversation, id.getAsString());
            message.addProperty("isDeleted", 1);
            message.add("messageText", JsonNull.INSTANCE);
            message.add("messageAttachmentUrl", JsonNull.INSTANCE);
        }
        return StubServer.message("Messages deleted");
    }

    /**
     * action 1 deletes the conversation (a group's by an admin only), 3 clears it for the user,
     * 4 mutes it for the user (value 1) or unmutes it, 5 turns replies off (1) or on (admins only).
     */
    private JsonObject update(JsonObject conversation, JsonObject user, JsonObject body) throws StubServer.ApiError {
        int userId = user.get("id").getAsInt();
        boolean admin = isAdmin(conversation, userId);
        int value = body.get("value").getAsInt();
        switch (body.get("action").getAsInt()) {
            case 1:
                if (conversation.get("conversationType").getAsInt() == GROUP && !admin) {
                    throw new StubServer.ApiError(403, "Only an admin can delete the group");
                }
                store().getAsJsonArray("chatConversations").remove(conversation);
                return StubServer.message("Conversation deleted");
            case 3:
                conversation.getAsJsonObject("clearedAt").addProperty(String.valueOf(userId), conversation.getAsJsonArray("messages").size());
                return StubServer.message("Conversation cleared");
            case 4:
                JsonArray muted = conversation.getAsJsonArray("mutedBy");
                muted.remove(user.get("id"));
                if (value == 1) {
                    muted.add(user.get("id"));
                }
                return StubServer.message(value == 1 ? "Conversation muted" : "Conversation unmuted");
            case 5:
                if (!admin) {
                    throw new StubServer.ApiError(403, "Only an admin can turn replies off");
                }
                conversation.addProperty("turnOffReplyStatus", value == 1 ? 1 : 0);
                return StubServer.message(value == 1 ? "Replies turned off" : "Replies turned on");
            default:
                throw new StubServer.ApiError(400, "Unknown action");
        }
    }

    private JsonObject withUser(JsonObject user, int otherId) throws StubServer.ApiError {
        JsonObject found = oneToOne(user.get("id").getAsInt(), otherId);
        if (found == null) {
            throw new StubServer.ApiError(404, "No conversation with this user");
        }
        return StubServer.wrap("data", view(found, user, store()));
    }

    /**
     * A one-to-one conversation with the user named, or the one they already have, with the first
     * message when one is given.
     */
    private JsonObject create(JsonObject user, JsonObject body) throws StubServer.ApiError {
        if (body.has("userIds")) {
            return createGroup(user, body);
        }
        int userId = user.get("id").getAsInt();
        int otherId = body.has("userId") ? body.get("userId").getAsInt() : -1;
        JsonObject other = userById(otherId);
        if (otherId == userId) {
            throw new StubServer.ApiError(400, "A conversation needs another user");
        }
        JsonObject conversation = oneToOne(userId, otherId);
        if (conversation == null) {
            JsonArray participants = new JsonArray();
            participants.add(participant(userId, user.get("type").getAsInt() == 1));
            participants.add(participant(otherId, other.get("type").getAsInt() == 1 && user.get("type").getAsInt() != 1));
            conversation = newConversation(ONE_2_ONE, body.has("conversationSource") ? body.get("conversationSource").getAsInt() : 1,
                    body.has("conversationSourceId") ? body.get("conversationSourceId").getAsInt() : -1, participants);
        }
        JsonObject answer = StubServer.wrap("data", JsonNull.INSTANCE);
        if (body.has("message") && body.get("message").isJsonObject()) {
            answer.add("message", messageView(conversation, send(conversation, user, body.getAsJsonObject("message")), user));
        }
        answer.add("data", view(conversation, user, store()));
        return answer;
    }

    /** A new conversation, kept with the others. */
    private JsonObject newConversation(int type, int source, int sourceId, JsonArray participants) {
        JsonObject conversation = new JsonObject();
        conversation.addProperty("conversationId", "c" + nextId("chatNextConversationId"));
        conversation.addProperty("conversationType", type);
        conversation.addProperty("conversationSource", source);
        conversation.addProperty("conversationSourceId", sourceId);
        conversation.addProperty("turnOffReplyStatus", 0);
        conversation.add("participants", participants);
        conversation.add("mutedBy", new JsonArray());
        conversation.add("clearedAt", new JsonObject());
        conversation.add("messages", new JsonArray());
        store().getAsJsonArray("chatConversations").add(conversation);
        return conversation;
    }

    /** A group of the user (its admin) and the contacts named (userIds), under its name. */
    private JsonObject createGroup(JsonObject user, JsonObject body) throws StubServer.ApiError {
        String name = StubServer.string(body, "conversationName");
        if (name == null || name.trim().isEmpty() || body.getAsJsonArray("userIds").size() == 0) {
            throw new StubServer.ApiError(400, "Name the group and pick its members");
        }
        JsonArray participants = new JsonArray();
        participants.add(participant(user.get("id").getAsInt(), true));
        for (JsonElement id : body.getAsJsonArray("userIds")) {
            if (!sharesBatch(user, userById(id.getAsInt()))) {
                throw new StubServer.ApiError(403, "Only your contacts can be added");
            }
            participants.add(participant(id.getAsInt(), false));
        }
        JsonObject group = newConversation(GROUP, 1, -1, participants);
        group.addProperty("conversationName", name.trim());
        group.addProperty("createdAt", now());
        return StubServer.wrap("data", view(group, user, store()));
    }

    /**
     * The people the user shares a batch with (its tutor, the faculty of its classes, its students
     * and their parents): those a new chat or group can be started with.
     */
    private JsonElement contacts(JsonObject user) {
        JsonArray contacts = new JsonArray();
        for (JsonElement element : store().getAsJsonArray("users")) {
            JsonObject other = element.getAsJsonObject();
            if (!other.get("id").equals(user.get("id")) && sharesBatch(user, other)) {
                contacts.add(chatUser(other));
            }
        }
        return StubServer.wrap("data", contacts);
    }

    /** A user as the chat's participants and contacts give it: id, name and type. */
    private static JsonObject chatUser(JsonObject user) {
        JsonObject chatUser = new JsonObject();
        chatUser.add("userId", user.get("id"));
        chatUser.add("name", user.get("name"));
        chatUser.add("userType", user.get("type"));
        return chatUser;
    }

    private boolean sharesBatch(JsonObject user, JsonObject other) {
        for (JsonElement batch : store().getAsJsonArray("batches")) {
            if (inBatch(user, batch.getAsJsonObject()) && inBatch(other, batch.getAsJsonObject())) {
                return true;
            }
        }
        return false;
    }

    /** Whether the user owns the batch or teaches one of its classes, is one of its students or a parent of one. */
    private boolean inBatch(JsonObject user, JsonObject batch) {
        boolean in = user.has("tutorId") && batch.get("ownerId").equals(user.get("tutorId"));
        for (JsonElement lesson : store().getAsJsonArray("classes")) {
            in |= user.has("tutorId") && lesson.getAsJsonObject().get("batchId").equals(batch.get("batchId"))
                    && lesson.getAsJsonObject().get("facultyId").equals(user.get("tutorId"));
        }
        for (JsonElement id : batch.getAsJsonArray("students")) {
            in |= id.equals(user.get("studentId")) || user.has("children") && user.getAsJsonArray("children").contains(id);
        }
        return in;
    }

    private JsonObject report(JsonObject user, JsonObject body) throws StubServer.ApiError {
        JsonObject conversation = find(StubServer.string(body, "conversationId"));
        requireParticipant(conversation, user);
        JsonArray reasonIds = body.has("reasonIds") ? body.getAsJsonArray("reasonIds") : new JsonArray();
        String reason = StubServer.string(body, "reason");
        if (reasonIds.size() == 0 && (reason == null || reason.trim().isEmpty())) {
            throw new StubServer.ApiError(400, "Pick a reason or tell us more");
        }
        for (JsonElement id : reasonIds) {
            boolean known = false;
            for (JsonElement element : store().getAsJsonArray("chatReportReasons")) {
                known |= element.getAsJsonObject().get("id").equals(id);
            }
            if (!known) {
                throw new StubServer.ApiError(400, "Unknown reason " + id);
            }
        }
        JsonObject report = body.deepCopy();
        report.add("reportedBy", user.get("id"));
        store().getAsJsonArray("chatReports").add(report);
        return StubServer.message("Thank you, the conversation has been reported");
    }

    private JsonObject categories(JsonObject user) throws StubServer.ApiError {
        JsonObject response = new JsonObject();
        response.addProperty("title", "Join communities");
        JsonArray categories = new JsonArray();
        for (JsonElement element : store().getAsJsonArray("chatCategories")) {
            JsonObject category = element.getAsJsonObject().deepCopy();
            category.remove("groupConversationId");
            categories.add(category);
        }
        response.add("categories", categories);
        JsonElement chosen = store().getAsJsonObject("chatCategorySelections").get(user.get("id").getAsString());
        response.add("selectedIds", chosen != null ? chosen : new JsonArray());
        return StubServer.wrap("data", response);
    }

    /**
     * Keeps the user's categories and adds them to each one's community group.
     */
    private JsonObject chooseCategories(JsonObject user, JsonObject body) throws StubServer.ApiError {
        JsonArray ids = body.has("categoryIds") ? body.getAsJsonArray("categoryIds") : new JsonArray();
        if (ids.size() == 0) {
            throw new StubServer.ApiError(400, "Select at least one category");
        }
        JsonArray groups = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject category = null;
            for (JsonElement element : store().getAsJsonArray("chatCategories")) {
                if (element.getAsJsonObject().get("id").equals(id)) {
                    category = element.getAsJsonObject();
                }
            }
            if (category == null) {
                throw new StubServer.ApiError(400, "Unknown category " + id);
            }
            if (category.has("groupConversationId")) {
                groups.add(category.get("groupConversationId"));
            }
        }
        store().getAsJsonObject("chatCategorySelections").add(user.get("id").getAsString(), ids);
        for (JsonElement groupId : groups) {
            JsonObject group = find(groupId.getAsString());
            if (participantOf(group, user) == null) {
                participants(group).add(participant(user.get("id").getAsInt(), false));
            }
        }
        JsonObject answer = StubServer.message("We have added you to the community groups of your categories");
        JsonObject deeplink = new JsonObject();
        deeplink.addProperty("screen", "SCREEN_CHATS");
        answer.add("deeplink", deeplink);
        return answer;
    }

    /**
     * The first survey the user has not answered; none once all are.
     */
    private JsonObject feedback(JsonObject user) throws StubServer.ApiError {
        JsonObject answer = new JsonObject();
        for (JsonElement element : store().getAsJsonArray("feedbackSurveys")) {
            JsonObject survey = element.getAsJsonObject();
            if (!survey.getAsJsonArray("answeredBy").contains(user.get("id"))) {
                JsonObject model = survey.deepCopy();
                model.remove("answeredBy");
                model.remove("thankYou");
                answer.add("customerFeedbackModel", model);
                return answer;
            }
        }
        return answer;
    }

    private JsonObject answer(JsonObject user, int surveyId, JsonObject body) throws StubServer.ApiError {
        JsonObject survey = null;
        for (JsonElement element : store().getAsJsonArray("feedbackSurveys")) {
            if (element.getAsJsonObject().get("id").getAsInt() == surveyId) {
                survey = element.getAsJsonObject();
            }
        }
        if (survey == null) {
            throw new StubServer.ApiError(404, "No such survey");
        }
        JsonArray optionIds = body.has("optionIds") ? body.getAsJsonArray("optionIds") : new JsonArray();
        if (optionIds.size() == 0) {
            throw new StubServer.ApiError(400, "Pick an answer");
        }
        for (JsonElement id : optionIds) {
            boolean known = false;
            for (JsonElement option : survey.getAsJsonArray("options")) {
                known |= option.getAsJsonObject().get("id").equals(id);
            }
            if (!known) {
                throw new StubServer.ApiError(400, "Unknown answer " + id);
            }
        }
        if (survey.getAsJsonArray("answeredBy").contains(user.get("id"))) {
            throw new StubServer.ApiError(409, "This survey is already answered");
        }
        survey.getAsJsonArray("answeredBy").add(user.get("id"));
        JsonObject record = new JsonObject();
        record.addProperty("surveyId", surveyId);
        record.add("userId", user.get("id"));
        record.add("optionIds", optionIds);
        store().getAsJsonArray("feedbackAnswers").add(record);
        return StubServer.message(survey.get("thankYou").getAsString());
    }

    /**
     * The last of the messages the user sees (its id, sender and text) and its time, or a group's
     * without messages the time it was made.
     */
    static JsonObject lastMessageDetails(JsonObject conversation, JsonArray messages) {
        JsonObject last = messages.size() == 0 ? null : messages.get(messages.size() - 1).getAsJsonObject();
        JsonObject details = new JsonObject();
        if (last != null) {
            details.add("lastMessageId", last.get("messageId"));
            details.add("lastMessageCreatedBy", last.get("userId"));
            details.add("lastMessage", last.get("messageText"));
        }
        details.add("lastMessageTime", last != null ? last.get("messageTime") : conversation.get("createdAt"));
        return details;
    }

    static JsonArray visibleMessages(JsonObject conversation, int userId) {
        JsonArray messages = conversation.getAsJsonArray("messages");
        JsonElement cleared = conversation.getAsJsonObject("clearedAt").get(String.valueOf(userId));
        JsonArray visible = new JsonArray();
        for (int i = cleared != null ? cleared.getAsInt() : 0; i < messages.size(); i++) {
            visible.add(messages.get(i));
        }
        return visible;
    }

    JsonObject find(String conversationId) throws StubServer.ApiError {
        for (JsonElement element : store().getAsJsonArray("chatConversations")) {
            if (element.getAsJsonObject().get("conversationId").getAsString().equals(conversationId)) {
                return element.getAsJsonObject();
            }
        }
        throw new StubServer.ApiError(404, "No such conversation");
    }

    private JsonObject oneToOne(int userId, int otherId) {
        for (JsonElement element : store().getAsJsonArray("chatConversations")) {
            JsonObject conversation = element.getAsJsonObject();
            if (conversation.get("conversationType").getAsInt() == ONE_2_ONE
                    && hasParticipant(conversation, userId) && hasParticipant(conversation, otherId)) {
                return conversation;
            }
        }
        return null;
    }

    static JsonObject message(JsonObject conversation, String messageId) throws StubServer.ApiError {
        for (JsonElement element : conversation.getAsJsonArray("messages")) {
            if (element.getAsJsonObject().get("messageId").getAsString().equals(messageId)) {
                return element.getAsJsonObject();
            }
        }
        throw new StubServer.ApiError(404, "No such message");
    }

    private JsonObject userById(int id) throws StubServer.ApiError {
        for (JsonElement element : store().getAsJsonArray("users")) {
            if (element.getAsJsonObject().get("id").getAsInt() == id) {
                return element.getAsJsonObject();
            }
        }
        throw new StubServer.ApiError(404, "No such user");
    }

    private static JsonArray participants(JsonObject conversation) {
        return conversation.getAsJsonArray("participants");
    }

    private static JsonObject participantOf(JsonObject conversation, JsonObject user) {
        for (JsonElement element : participants(conversation)) {
            if (element.getAsJsonObject().get("userId").equals(user.get("id"))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    static boolean hasParticipant(JsonObject conversation, int userId) {
        for (JsonElement element : participants(conversation)) {
            if (element.getAsJsonObject().get("userId").getAsInt() == userId) {
                return true;
            }
        }
        return false;
    }

    private static boolean isAdmin(JsonObject conversation, int userId) {
        for (JsonElement element : participants(conversation)) {
            JsonObject participant = element.getAsJsonObject();
            if (participant.get("userId").getAsInt() == userId) {
                return participant.has("isAdmin") && participant.get("isAdmin").getAsBoolean();
            }
        }
        return false;
    }

    static void requireParticipant(JsonObject conversation, JsonObject user) throws StubServer.ApiError {
        if (participantOf(conversation, user) == null) {
            throw new StubServer.ApiError(403, "You are not in this conversation");
        }
    }

    private static JsonObject participant(int userId, boolean admin) {
        JsonObject participant = new JsonObject();
        participant.addProperty("userId", userId);
        participant.addProperty("isAdmin", admin);
        return participant;
    }

    private int nextId(String key) {
        int id = store().get(key).getAsInt();
        store().addProperty(key, id + 1);
        return id;
    }

    private static int flag(boolean value) {
        return value ? 1 : 0;
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
