/*
 * Drives the chat window: it loads messages in pages of 20 through DataManager, keeps the loaded
 * pages in messageList, and uses a loading flag so that one page request runs at a time. Opening a
 * chat with a user either finds the existing conversation and fetches its first page, or, on a
 * 404, leaves the view to call createConversation, which also ends by fetching the first page.
 * Deleting, clearing, muting and reply changes call the server and then report an action id and
 * value through onConversationUpdated. Mute and reply changes also update the held conversation.
 * Every request goes through run, so results reach the view on the main thread and only while it
 * is attached.
 */
package core.app.main.ui.common.chat.window;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.data.model.chat.DbParticipant;
import co.valmera.app.data.model.chatV2.Conversation;
import co.valmera.app.data.model.chatV2.MessageStatus;
import co.valmera.app.data.model.chatV2.MessageV2;
import co.valmera.app.data.model.chatV2.ReportAbusiveChat;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

/**
 * Loads a conversation and its messages a page at a time, starts a conversation with a user, and
 * carries out what the chat window's sheets ask for (delete, clear, mute, replies, leave, report).
 * Text messages go out through the app's chat connection (AppRouter); attachments are prepared
 * here and uploaded by SendChatMessageService.
 */
public class ChatWindowPresenter<V extends ChatWindowView> extends BasePresenter<V> {
    /**
     * Sent as the page size of each fetchChatMessages call; whether more pages exist comes from
     * the response, not from counting against this number.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Set by the view before createConversation, which refuses to start a chat while this is null
     * or has user id -1.
     */
    private DbParticipant participant;
    /**
     * Replaced by fetchConversationWithUser and read by isGroupChat, uploadAttachment and the mute
     * and reply updates; refreshConversation hands its result to the view without storing it here.
     */
    private Conversation conversation;
    /**
     * Holds every loaded page in arrival order: a refresh clears it and each page is appended.
     * After setMessageList this is the caller's own list object, so those clears and appends
     * change that list too.
     */
    private ArrayList<MessageV2> messageList = new ArrayList<>();
    /**
     * True from the start of a page request until its success or error callback runs; while it is
     * true fetchMessages ignores further calls, so scrolling cannot request the same page twice.
     */
    private boolean loading;
    /**
     * Starts true so the first page is always requested, then takes the value of the last
     * response's hasMore.
     */
    private boolean hasMoreMessages = true;

    @Inject
    public ChatWindowPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void setParticipant(DbParticipant participant) {
        this.participant = participant;
    }

    public DbParticipant getParticipant() {
        return participant;
    }

    public void setMessageList(ArrayList<MessageV2> messageList) {
        this.messageList = messageList;
    }

    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    public Conversation getConversation() {
        return conversation;
    }

    public UserBaseModel getCurrentUser() {
        return getCurrentUserModel();
    }

    public int getCurrentUserId() {
        return getDataManager().getUserRecordId();
    }

    public boolean isGroupChat() {
        // False while no conversation is held, so a chat that has not been created yet counts as
        // one-to-one.
        return conversation != null && conversation.getConversationType() == AppConstants.ConversationType.GROUP.getValue();
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean hasMoreMessages() {
        return hasMoreMessages;
    }

    /**
     * Tutors and faculty may see their students' profiles and copy any message.
     */
    public boolean isPrivilegedUser() {
        return isTutor() || isFaculty();
    }

    public String getSocketToken() {
        return getDataManager().getAccessToken();
    }

    public int getSocketUserId() {
        // The socket identifies the user by the same record id as getCurrentUserId.
        return getCurrentUserId();
    }

    public void saveAttachmentLocalPath(String messageId, String localPath) {
        getDataManager().setChatAttachmentPath(messageId, localPath);
    }

    public String getAttachmentLocalPath(String messageId) {
        return getDataManager().getChatAttachmentPath(messageId);
    }

    public String[] buildPermissionArray(String... permissions) {
        // Java hands varargs over as an array, so the permissions come back exactly as passed, in
        // the same order.
        return permissions;
    }

    public String[] collectPermissions(String... permissions) {
        return permissions;
    }

    /**
     * The first page (refresh, no cursor) also brings the conversation, which the view takes
     * before the messages. Older pages are asked for with the oldest loaded message's id.
     */
    public void fetchMessages(boolean refresh, String conversationId, String lastMessageId) {
        // A null conversation id means the chat has not been created yet, so there is nothing to
        // page; the call returns without any callback to the view.
        if (conversationId == null || loading) {
            return;
        }
        loading = true;
        if (refresh) {
            getMvpView().showRefreshing();
        }
        // A refresh sends a null cursor even when lastMessageId is given, so it always returns the
        // newest page; for example, refresh=false with lastMessageId "m40" asks for the 20
        // messages older than m40.
        run(getDataManager().fetchChatMessages(conversationId, refresh ? null : lastMessageId, PAGE_SIZE), response -> {
            loading = false;
            // Called on every page, not only on refreshes, so any spinner the view shows for older
            // pages is also hidden here.
            getMvpView().hideRefreshing();
            hasMoreMessages = response.hasMore();
            if (refresh && response.getConversation() != null) {
                getMvpView().onConversationLoaded(response.getConversation());
            }
            // A missing message list is handled as an empty page, so the view always receives a
            // list and never null.
            ArrayList<MessageV2> messages = response.getMessages() != null ? response.getMessages() : new ArrayList<>();
            if (refresh) {
                messageList.clear();
            }
            messageList.addAll(messages);
            getMvpView().onMessagesLoaded(refresh, messages);
        }, error -> {
            loading = false;
            getMvpView().hideRefreshing();
            // A 401 on any page sends the user out through redirectFromAppLink. Other failures on
            // a first page mean the chat cannot be shown at all, while a failed older page only
            // raises the offline banner over the messages already loaded.
            if (isUnauthorized(error)) {
                getMvpView().redirectFromAppLink();
            } else if (refresh) {
                getMvpView().onChatSetupError();
            } else {
                getMvpView().showOfflineBanner(true);
            }
        });
    }

    /**
     * An existing conversation with the user is opened; without one the view is told, and makes
     * one when the first message goes.
     */
    public void fetchConversationWithUser(int userId) {
        run(getDataManager().fetchConversationWithUser(userId), response -> {
            // The found conversation is stored before its first page is requested, so
            // uploadAttachment and the mute and reply updates can use it from then on.
            conversation = response.getData();
            fetchMessages(true, conversation.getConversationId(), null);
        }, error -> {
            // Only a 404 means no conversation exists yet; any other failure, including a
            // non-Retrofit one, is a setup error.
            if (error instanceof RetrofitException && ((RetrofitException) error).getErrorCode() == 404) {
                getMvpView().onNoConversation();
            } else {
                getMvpView().onChatSetupError();
            }
        });
    }

    public void refreshConversation(String conversationId) {
        run(getDataManager().fetchConversation(conversationId), response -> getMvpView().onConversationLoaded(response.getData()),
                error -> getMvpView().showOfflineBanner(true));
    }

    public void fetchParticipants(String conversationId) {
        // A failure here shows nothing; the participant list simply stays as it was.
        run(getDataManager().fetchChatParticipants(conversationId), response -> getMvpView().onParticipantsLoaded(response.getData()),
                error -> {
                });
    }

    /**
     * Starts a conversation with the participant, with text and an uploaded attachment as its first
     * message when given (message is the local copy of an attachment, whose file path is kept).
     */
    public void createConversation(String text, String attachmentUrl, MessageV2 message, int source, int sourceId) {
        // -1 stands for a participant without a user id, which cannot be sent to
        // createConversation.
        if (participant == null || participant.getUserId() == -1) {
            getMvpView().onChatSetupError();
            return;
        }
        MessageV2 first = null;
        // A first message is built only when there is text or an attachment URL; with neither, the
        // conversation is created empty and first stays null.
        if (!isEmpty(text) || !isEmpty(attachmentUrl)) {
            // The message the view passed in is reused when given, so it keeps the attachment
            // fields set on it earlier; otherwise a fresh message is built.
            first = message != null ? message : new MessageV2();
            first.setMessageText(text);
            // Type 1 is text only and type 2 carries an attachment. For example, text "hi" with a
            // null URL gives type 1 and a null attachment URL, while an empty caption with a URL
            // gives type 2.
            first.setMessageType(isEmpty(attachmentUrl) ? 1 : 2);
            first.setMessageAttachmentUrl(isEmpty(attachmentUrl) ? null : attachmentUrl);
            first.setMessageIdentifierKey(getMvpView().generateMessageKey());
        }
        // The local path is read before the request, because the message the server returns is a
        // different object that does not come with it.
        String localPath = message != null ? message.getMessageAttachmentLocalPath() : null;
        // first is assigned twice, so a Java lambda cannot capture it; this final copy records
        // whether a first message was sent.
        boolean withMessage = first != null;
        run(getDataManager().createConversation(participant.getUserId(), source, sourceId, first), response -> {
            getMvpView().trackChatInitiated();
            // The view hears of the first message it sent; an empty conversation reaches it loaded.
            if (withMessage && response.getMessage() != null) {
                MessageV2 created = response.getMessage();
                // The created message is given the new conversation's id and the local file path
                // before the view receives it, so the view can match it to its local copy.
                created.setConversationId(response.getData().getConversationId());
                created.setMessageAttachmentLocalPath(localPath);
                getMvpView().onConversationCreated(created);
            }
            // Runs whether or not a first message was sent, so the view loads the new conversation
            // through the normal first-page path.
            fetchMessages(true, response.getData().getConversationId(), null);
        }, error -> getMvpView().onChatSetupError());
    }

    /**
     * The attachment message as it shows before its upload (code 4321 a document, 1234 an image,
     * 1221 a voice note); the view shows it and has it uploaded and sent.
     */
    public void uploadAttachment(File file, int code, String caption) {
        MessageV2 message = new MessageV2();
        // Without a held conversation the message has no conversation id; this is the case for a
        // chat whose first message is this attachment.
        if (conversation != null) {
            message.setConversationId(conversation.getConversationId());
        }
        message.setMessageType(2);
        message.setMessageStatus(MessageStatus.NOT_SENT.getStatus());
        message.setMessageText(caption);
        // Any code other than 1234 or 1221 is treated as a document; for example, code 4321 gives
        // "document" and 1221 gives "audio".
        message.setMessageAttachmentType(code == 1234 ? "image" : code == 1221 ? "audio" : "document");
        // The absolute path lets the view show the file and upload it before the server has a URL
        // for it.
        message.setMessageAttachmentLocalPath(file.getAbsolutePath());
        message.setMessageTime(getMvpView().getCurrentTimestamp());
        UserBaseModel user = getCurrentUser();
        message.setUserId(user.getId());
        message.setUserName(user.getName());
        message.setUserImageUrl(user.getImageUrl());
        getMvpView().sendAttachmentMessage(message);
    }

    public void deleteMessages(String conversationId, List<String> messageIds) {
        // The ids are copied into a new ArrayList before the call, so the caller's list is not the
        // one passed on. Success is reported as action 2 with the YES flag.
        run(getDataManager().deleteChatMessages(conversationId, new ArrayList<>(messageIds)),
                response -> getMvpView().onConversationUpdated(2, AppConstants.YesNoFlag.YES.getValue()), this::showError);
    }

    /**
     * action 1 deletes, 3 clears, 5 sets the reply status to value; the held conversation follows.
     */
    public void updateConversation(String conversationId, int value, int action) {
        run(getDataManager().updateConversation(conversationId, value, action), response -> {
            // Only action 5 changes state held here; the other actions are only reported to the
            // view, with the same value that was sent.
            if (action == 5 && conversation != null) {
                conversation.setTurnOffReplyStatus(value);
            }
            getMvpView().onConversationUpdated(action, value);
        }, this::showError);
    }

    public void muteConversation(String conversationId, int value) {
        // Mute is sent as action 4 of the same update call that updateConversation uses.
        run(getDataManager().updateConversation(conversationId, value, 4), response -> {
            // The mute flag is stored only when both the conversation and its permissions exist,
            // but the view is told of the change either way.
            if (conversation != null && conversation.getPermissions() != null) {
                conversation.getPermissions().setIsMute(value);
            }
            getMvpView().onConversationUpdated(4, value);
        }, this::showError);
    }

    public void leaveGroup(String conversationId) {
        run(getDataManager().leaveChatGroup(conversationId), response -> getMvpView().onGroupLeft(), this::showError);
    }

    public void fetchReportReasons() {
        run(getDataManager().fetchChatReportReasons(), response -> getMvpView().showReportChatSheet(response), this::showError);
    }

    public void reportChat(ReportAbusiveChat report) {
        run(getDataManager().reportChat(report), response -> getMvpView().showResponseMessage(response), this::showError);
    }

    private <T> void run(Observable<T> observable, Consumer<T> onSuccess, Consumer<Throwable> onError) {
        // The request runs on the IO thread and its callbacks run on the main thread. Its
        // disposable joins the shared CompositeDisposable, so disposing that cancels the request.
        getCompositeDisposable().add(observable
                .subscribeOn(getSchedulerProvider().ioThread())
                .observeOn(getSchedulerProvider().mainThread())
                .subscribe(result -> {
                    // A result or error that arrives after the view has detached is dropped, so a
                    // callback never reaches a view that is gone.
                    if (isViewAttached()) {
                        onSuccess.accept(result);
                    }
                }, throwable -> {
                    if (isViewAttached()) {
                        onError.accept(throwable);
                    }
                }));
    }

    private void showError(Throwable error) {
        // Only Retrofit errors carry a server message; any other error reaches the view as a null
        // message.
        getMvpView().showError(error instanceof RetrofitException ? ((RetrofitException) error).getErrorMessage() : null);
    }

    private static boolean isUnauthorized(Throwable error) {
        return error instanceof RetrofitException && ((RetrofitException) error).getErrorCode() == 401;
    }

    private static boolean isEmpty(String text) {
        // Only null and "" count as empty; a string of spaces is treated as text.
        return text == null || text.isEmpty();
    }
}
