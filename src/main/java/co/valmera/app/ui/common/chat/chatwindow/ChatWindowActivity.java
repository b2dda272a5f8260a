/*
 * Runs a single chat conversation screen. It resolves or creates the conversation through the
 * injected presenter, lists messages in a reverse-laid-out RecyclerView, and sends text,
 * attachments and voice notes. Intent extras choose the start path: a conversation id, or a
 * participant whose conversation is looked up by user id. The presenter reports back through
 * ChatWindowView callbacks such as onConversationLoaded and onMessagesLoaded, which set
 * conversationId, chatUiType, canReply and the option sheets. Socket events arrive on the
 * application's Rx bus and are routed by class to handlers that compare the event's conversation
 * id with conversationId, while outgoing text goes straight to the AppRouter socket helper and
 * attachments pass through SendChatMessageService first.
 */
package co.valmera.app.ui.common.chat.chatwindow;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import androidx.core.content.ContextCompat;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.R;
import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.chat.DbParticipant;
import co.valmera.app.data.model.chatV2.ChatUser;
import co.valmera.app.data.model.chatV2.Content;
import co.valmera.app.data.model.chatV2.Conversation;
import co.valmera.app.data.model.chatV2.MessageStatus;
import co.valmera.app.data.model.chatV2.MessageV2;
import co.valmera.app.data.model.chatV2.ReportAbusiveChat;
import co.valmera.app.data.model.chatV2.ReportChatModel;
import co.valmera.app.data.model.chatV2.events.ConversationSocketEvent;
import co.valmera.app.data.model.chatV2.events.MessageSocketEvent;
import co.valmera.app.data.model.chatV2.events.OnlineOfflineSocketEvent;
import co.valmera.app.data.model.chatV2.events.TypingSocketEvent;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.common.chat.SendChatMessageService;
import co.valmera.app.ui.common.chatV2.ChatWindowAdapterV2;
import co.valmera.app.ui.common.chatV2.createGroup.CreateGroupActivity;
import co.valmera.app.ui.common.loginV2.LoginLandingActivity;
import co.valmera.app.ui.common.userprofile.UserProfileActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.xprep.library.doodling.DoodleActivity;
import com.xprep.library.doodling.models.SelectedFile;

import core.app.main.data.analytics.AnalyticsTracker2;
import co.valmera.app.ui.common.routing.AppRouter;
import core.app.main.ui.common.chat.MessageSendCallback;
import core.app.main.ui.common.chat.window.ChatWindowPresenter;
import core.app.main.ui.common.chat.window.ChatWindowView;
import core.app.main.ui.common.chat.window.MessageEventHelper;
import core.app.main.ui.common.chat.window.RecyclerItemClickListener;
import co.valmera.app.ui.common.utils.dialog.ConfirmDialog;
import core.app.main.ui.common.moderation.report.ReportChatBottomSheet;
import co.valmera.app.utils.AnalyticsManager;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.DateUtils3;
import co.valmera.app.utils.DeeplinkNavigator;
import co.valmera.app.utils.ErrorLogger;
import co.valmera.app.utils.FileUtils;
import co.valmera.app.utils.FileUtils2;
import co.valmera.app.utils.ImageLoader;
import co.valmera.app.utils.PermissionEvent;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import javax.inject.Inject;

/**
 * Implements ChatWindowView so the presenter can push conversation, message and status results
 * into the screen, and ReportChatListener so the report bottom sheet can return the chosen reasons
 * through onReportSubmit.
 */
public class ChatWindowActivity extends BaseActivity implements ChatWindowView, ReportChatBottomSheet.ReportChatListener {

    public static final String TAG = ChatWindowActivity.class.getSimpleName();
    /**
     * Starts true so typing and sending work before permissions arrive. onConversationLoaded
     * recomputes it from admin status, reply permission and the turn-off-reply flag. It gates
     * send, attach and voice actions, the default-text prefill in updateReplyBanner, and the
     * visibility of the send bar.
     */
    public boolean canReply = true;
    /**
     * Stays -1 until a conversation loads. After a refresh load, a positive value scrolls the list
     * to that adapter position. For example, 12 unread scrolls to position 12, counted up from the
     * bottom because the layout is reversed.
     */
    public int unreadCount = -1;
    /**
     * Paging cursor: the id of the final message in the most recent non-empty batch. It is passed
     * to fetchMessages when the top of the list comes into view and when connectivity returns.
     */
    public String lastMessageId = null;
    /**
     * Set from the intent extra, from onConversationCreated, or from onConversationLoaded. Socket
     * handlers compare incoming events against it, and the presenter's update, delete, mute and
     * leave calls receive it.
     */
    public String conversationId = null;
    /**
     * Derived in onConversationLoaded. One-to-one chats get 4. Groups get 2, 5, 8 or 3, depending
     * on conversation source. createGroupOptionsSheet and updateReplyBanner branch on it, and it
     * is passed to the group info screen.
     */
    public int chatUiType = -1;

    /**
     * Set only after MediaRecorder.start succeeds and cleared by stopRecording. The record
     * button's ACTION_UP handler stops recording only while this is true.
     */
    public boolean recording = false;


    /**
     * Makes sure the PARAM_DEFAULT_TEXT prefill is written into the editor at most once, whichever
     * of updateReplyBanner or applyDefaultText reaches it first.
     */
    public boolean defaultTextApplied = false;

    /**
     * Set after messages are deleted, the chat is cleared, or the group info screen reports a
     * change. onBackPressed then returns EXT_TO_UPDATE_CONVERSTAION to the caller.
     * onConversationLoaded also rebuilds the header participant from conversation data while it is
     * set.
     */
    public boolean needsRefresh = false;

    /**
     * Read from the intent only on the participant start path and -1 otherwise. It flows into
     * createConversation and analytics calls.
     */
    public int conversationSource = -1;

    /**
     * Companion to conversationSource, with the same -1 default and the same flow into
     * createConversation.
     */
    public int conversationSourceId = -1;

    /**
     * Rebound from the record dialog each time showVoiceRecordDialog runs. startRecording and
     * stopRecording call into it, so they rely on that dialog having been shown.
     */
    public LottieAnimationView voiceAnimation;                           // Animation for recording
    /**
     * A release 800 ms after start gives a duration under the 1000 ms threshold in stopRecording,
     * so the voice attachment is dropped.
     */
    public long recordStartTime = 0L;                                    // For minimum duration check
    /**
     * Holds the local path of the file being recorded. stopRecording sets it to null for short
     * recordings and uploads the file only while it is non-null.
     */
    public Attachment voiceAttachment;
    /**
     * Created fresh for every recording in startRecording. It is released and set to null in
     * stopRecording, or in startRecording's catch block when prepare or start fails.
     */
    public MediaRecorder audioRecorder;
    /**
     * Set by bindContentHeader when the content header's type is video. While true, scroll
     * gestures hide and show the header container.
     */
    public boolean isVideoContent = false;

    /**
     * Updated on each onScrolled call. At 0 the bottom item is in view, so handleMessageEvent
     * keeps the list pinned to the bottom. Above 0, the adapter is told the user has scrolled
     * away.
     */
    public int firstVisiblePosition=0;

    /**
     * Type of the other participant, copied in onParticipantsLoaded. openUserProfile does not open
     * a profile when this equals the tutor type.
     */
    public int userType = -1;



    /**
     * Empties the typing subtitle. handleTypingEvent removes and reposts it with a 3000 ms delay
     * on each typing event, so the subtitle clears three seconds after the latest event.
     */
    public Runnable clearSubtitleTask = new Runnable() {
        @Override
        public void run() {
            if (textViewChatsSubTitle != null) {
                textViewChatsSubTitle.setText("");
            }
        };
    };

    /**
     * Set together with pendingAttachmentPath in onConversationCreated. The next onMessagesLoaded
     * with at least one message saves that path against the first message's id, then clears both.
     */
    public boolean attachmentPending = false;

    /**
     * Local path of the attachment sent while the conversation was being created. It is null for
     * text-only first messages.
     */
    public String pendingAttachmentPath = null;
    /**
     * Main-thread handler created at the end of onCreate. Socket handlers, banners and refresh
     * hiding post through it, and onDestroy removes every pending callback and message on it.
     */
    public Handler uiHandler;

    /**
     * hideAnimation drops the content click listener at start and sets llContent to GONE at end.
     * showAnimation makes llContent visible at start and restores contentClickListener at end.
     */
    public Animation showAnimation, hideAnimation;


    /**
     * Injected in injectDependencies and attached to this view. It holds the conversation,
     * participant, current user and paging state that many methods here read.
     */
    @Inject
    public ChatWindowPresenter<ChatWindowView> presenter;


    /**
     * Built in setupViews with document and image options. onAttachClicked shows it only while
     * canReply is true.
     */
    public com.google.android.material.bottomsheet.BottomSheetDialog attachmentDialog;

    /**
     * Rebuilt on each conversation load as either the one-to-one or the group sheet. It stays null
     * when the conversation has no permissions, which is why onChatInfoClicked checks it.
     */
    public com.google.android.material.bottomsheet.BottomSheetDialog optionsDialog;

    /**
     * Rebuilt on each conversation load. It offers copy, plus delete when the conversation grants
     * message deletion, for the currently selected messages.
     */
    public com.google.android.material.bottomsheet.BottomSheetDialog selectionDialog;

    /**
     * Created in setupViews with an empty list. Its conversation type comes from
     * presenter.isGroupChat at that moment and is replaced by setConversationType once
     * onConversationLoaded runs.
     */
    public ChatWindowAdapterV2 chatAdapter;

    /**
     * Entered by a long press on a message that has a server id and is not deleted. It ends when
     * the selection empties, or on cancel, copy or delete from the selection sheet.
     */
    public boolean selectionMode = false;
    /**
     * Tracks the slide state of the header so onScrolled starts the hide or show animation once
     * per change of direction, not on every scroll frame.
     */
    public boolean headerHidden = false;

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    public ConnectivityReceiver connectivityReceiver;

    /**
     * Null until the first onResume fetches it from the application and connects it. The text
     * watcher, the send path and the message handlers call it for typing, sending and status
     * updates.
     */
    public AppRouter chatSocketHelper;
    /**
     * Holds the typing and socket-bus subscriptions created in setupViews, and is disposed in
     * onDestroy.
     */
    public io.reactivex.disposables.CompositeDisposable disposables;
    /**
     * True when the latest onScrolled had a dy of 0. onScrollStateChanged animates the header only
     * while it is true.
     */
    public boolean scrollIdle = true;

    /**
     * Its subscriber forwards each emitted name as a typing signal for the presenter's current
     * conversation.
     */
    public io.reactivex.subjects.PublishSubject<String> typingSubject;

    /**
     * Text supplied through PARAM_DEFAULT_TEXT and written into the editor once, by
     * updateReplyBanner or applyDefaultText.
     */
    public String defaultText;
    /**
     * Messages currently selected, kept parallel to selectedMessageIds. The selection sheet hides
     * copy when one of them has type 2, and copy joins their texts. onMessagesLoaded's parameter
     * of the same name shadows this field.
     */
    public List<MessageV2> messages = new ArrayList<>();
    /**
     * Server ids of the selected messages, pushed to the adapter for highlighting and handed to
     * the presenter on delete.
     */
    public List<String> selectedMessageIds = new ArrayList<>();
    /**
     * Built in bindContentHeader and kept in a field so showAnimation can reattach it after
     * hideAnimation removed it.
     */
    public View.OnClickListener contentClickListener;

    /**
     * afterTextChanged on this editor drives typing signals and switches the send button between
     * its active and inactive tint.
     */
    @BindView(R.id.editTextChatWindow)
    public EditText editTextChatWindow;

    /**
     * Presence dot. Its initial state comes from PARAM_IS_ONLINE, and handleOnlineEvent updates it
     * later.
     */
    @BindView(R.id.ivOnlineStatus)
    public ImageView ivOnlineStatus;

    @BindView(R.id.ivSendMessage)
    public ImageView ivSendMessage;

    /**
     * Tapping it opens the selection sheet in selection mode, and the options sheet otherwise.
     */
    @BindView(R.id.imageViewInfo)
    public ImageView imageViewInfo;

    @BindView(R.id.imageViewProfile)
    public CircularImageView imageViewProfile;

    @BindView(R.id.layoutBackImage)
    public LinearLayout layoutBackImage;

    @BindView(R.id.layoutRepliesToggler)
    public LinearLayout layoutRepliesToggler;

    @BindView(R.id.layoutNameAndStatus)
    public RelativeLayout layoutNameAndStatus;

    @BindView(R.id.layoutSendChatMessage)
    public LinearLayout layoutSendChatMessage;

    @BindView(R.id.llMessageSend)
    public LinearLayout llMessageSend;

    @BindView(R.id.llHeaderContainer)
    public LinearLayout llHeaderContainer;

    /**
     * Shows the typing indicator, which clearSubtitleTask empties.
     */
    @BindView(R.id.textViewChatsSubTitle)
    public TextView textViewChatsSubTitle;

    /**
     * Holds the content header text, with the timestamp placeholder already substituted.
     */
    @BindView(R.id.tvDisappearingGroupExpiresAtText)
    public TextView tvDisappearingGroupExpiresAtText;

    @BindView(R.id.textViewChatsTitle)
    public TextView textViewChatsTitle;

    @BindView(R.id.recyclerViewMessagesChat)
    public RecyclerView recyclerViewMessagesChat;

    @BindView(R.id.progressBar)
    public ProgressBar progressBar;

    /**
     * Shared by the offline, connected and replies-off messages. showConnectedBanner hands it back
     * to updateReplyBanner after hiding.
     */
    @BindView(R.id.textViewInternetBanner)
    public TextView textViewInternetBanner;

    @BindView(R.id.ll_message_editor)
    public LinearLayout ll_message_editor;

    /**
     * Empty-state view, shown whenever the adapter has zero items after a load, an add or a clear.
     */
    @BindView(R.id.rl_no_messages)
    public RelativeLayout rlNoMessages;

    /**
     * Pinned content card inside the header container, filled by bindContentHeader and slid by the
     * show and hide animations.
     */
    @BindView(R.id.llContent)
    public LinearLayout llContent;

    /**
     * showRefreshing enables it and starts the spinner. hideRefreshing stops the spinner and
     * disables it again after 500 ms.
     */
    @BindView(R.id.swipeRefreshLayoutChatWindow)
    public SwipeRefreshLayout swipeRefreshLayoutChatWindow;

    /**
     * Builds the participant start path. The DbParticipant carries only the user id and name, and
     * with no PARAM_CONVERSATION_ID extra, onCreate looks up the conversation with that user.
     */
    public static Intent newIntent(Context context, int userId, String userName, String defaultText, int conversationSource, int conversationSourceId) {
        DbParticipant dbParticipant = new DbParticipant();
        dbParticipant.setUserId(userId);
        dbParticipant.setName(userName);

        return new Intent(context, ChatWindowActivity.class)
                .putExtra("Participant_Parcel", dbParticipant)
                .putExtra("CONVERSATION_SOURCE", conversationSource)
                .putExtra("CONVERSATION_SOURCE_ID", conversationSourceId)
                .putExtra("PARAM_DEFAULT_TEXT", defaultText);
    }

    /**
     * The order matters. The component injects the presenter, ButterKnife then binds views and
     * stores the unbinder, and onAttach runs last, once views exist for callbacks to reach.
     */
    public final void injectDependencies() {
        getActivityComponent().inject(this);
        setUnBinder(ButterKnife.bind(this));
        presenter.onAttach(this);
    }

    /**
     * Picks the start path from intent extras and then wires the views, the socket subscriptions
     * and the header animations.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout must be set before injectDependencies, because ButterKnife binds against it.
        setContentView(co.valmera.app.R.layout.activity_chat_window);
        injectDependencies();


        // The participant is stored before setupViews so bindHeaderProfile can show its name and
        // image immediately.
        if (getIntent().hasExtra("Participant_Parcel") && getIntent().getParcelableExtra("Participant_Parcel") != null) {
            presenter.setParticipant((DbParticipant) getIntent().getParcelableExtra("Participant_Parcel"));
        }

        // A conversation id extra takes precedence over the participant path. An extra present
        // with a null value creates a new empty conversation, passing -1 for both source values
        // because they have not been read on this branch.
        if (getIntent().hasExtra("PARAM_CONVERSATION_ID")){
            conversationId = getIntent().getStringExtra("PARAM_CONVERSATION_ID");

            if (conversationId == null){
                presenter.createConversation(null, "", null,conversationSource,conversationSourceId);
                Log.d(TAG, "Conversation doesn't exist");
            } else {
                // true requests a refresh load with no cursor, so onMessagesLoaded replaces the
                // list.
                presenter.fetchMessages(true, conversationId, null);
            }
        } else if (getIntent().hasExtra("Participant_Parcel")&& getIntent().getParcelableExtra("Participant_Parcel") != null){

            DbParticipant dbParticipant = (DbParticipant) getIntent().getParcelableExtra("Participant_Parcel");
            // The source values are read only on this branch. The conversation-id path keeps -1
            // for both.
            conversationSource = getIntent().getIntExtra("CONVERSATION_SOURCE", -1);
            conversationSourceId = getIntent().getIntExtra("CONVERSATION_SOURCE_ID", -1);
            // The presenter answers with onConversationLoaded when a conversation exists, or
            // onNoConversation otherwise.
            presenter.fetchConversationWithUser(dbParticipant.getUserId());
        }

        if (getIntent().hasExtra("PARAM_DEFAULT_TEXT")){
            defaultText = getIntent().getStringExtra("PARAM_DEFAULT_TEXT");
        }

        // The caller's presence value sets the initial dot. INVISIBLE keeps the header layout's
        // space when offline.
        ivOnlineStatus.setVisibility(getIntent().getBooleanExtra("PARAM_IS_ONLINE", false)?View.VISIBLE:View.INVISIBLE);

        presenter.setMessageList(new ArrayList<>());

        // Registered before setupViews. The receiver ignores its first broadcast, so opening the
        // screen does not flash a banner.
        registerConnectivityReceiver();
        setupViews();


        hideAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_hide_up);

        // Clicks are dropped when the slide starts, and the view is set to GONE only after the
        // animation ends, so the slide itself stays visible.
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                llContent.setOnClickListener(null);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                llContent.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        showAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_visible_down);

        // The view becomes visible before sliding in, and the click listener returns only once the
        // slide completes.
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                llContent.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                llContent.setOnClickListener(contentClickListener);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        uiHandler = new Handler();

    }

    /**
     * Returns RESULT_OK with an empty intent. It is used after the conversation is deleted or the
     * group is left.
     */
    public void finishWithResult(){
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Fills the header text and the content card from Content. New-style header text wins over the
     * old field. The placeholder <<headerTimestamp>> is replaced by the formatted header
     * timestamp: "Ends <<headerTimestamp>>" becomes "Ends " followed by the formatted time, and
     * the placeholder stays literal when formatting returns null.
     */
    public final void bindContentHeader(Content content){
        if (!TextUtils.isEmpty(content.getHeaderTextNew())) {
            tvDisappearingGroupExpiresAtText.setVisibility(View.VISIBLE);
            String headerText = content.getHeaderTextNew();
            if (content.getHeaderTimestamp() != null) {
                String formattedTimestamp = DateUtils3.INSTANCE.formatTimestamp(content.getHeaderTimestamp(), DateUtils3.TIME_FORMAT);
                if (formattedTimestamp != null) {
                    headerText = headerText.replace("<<headerTimestamp>>", formattedTimestamp);
                }
            }
            tvDisappearingGroupExpiresAtText.setText(headerText);
        } else if (!TextUtils.isEmpty(content.getHeaderText())) {
            tvDisappearingGroupExpiresAtText.setVisibility(View.VISIBLE);
            tvDisappearingGroupExpiresAtText.setText(content.getHeaderText());
        } else {
            tvDisappearingGroupExpiresAtText.setVisibility(View.GONE);
        }


        // A non-empty type is required to fill the card. An empty type leaves llContent in
        // whatever state it had.
        if (!TextUtils.isEmpty(content.getType())){
            llContent.setVisibility(View.VISIBLE);

            if(!TextUtils.isEmpty(content.getNameText())){
                TextView tvNameText = llContent.findViewById(R.id.tvNameText);
                tvNameText.setText(content.getNameText());
            }

            if(!TextUtils.isEmpty(content.getTutorText())){
                TextView tvTutorText = llContent.findViewById(R.id.tvTutorText);
                tvTutorText.setText(content.getTutorText());
            }

            TextView tvTime = llContent.findViewById(R.id.tvTime);

            // A timestamp is formatted with the date and time patterns joined through the
            // comma_separated_full_date_time resource. Without one, the preformatted time text is
            // shown as is.
            if (content.getTimeStamp() != null){
                tvTime.setText(DateUtils3.INSTANCE.formatTimestamp(content.getTimeStamp(), String.format(getString(R.string.comma_separated_full_date_time), DateUtils3.DATE_FORMAT, DateUtils3.TIME_FORMAT)));
            } else if (!TextUtils.isEmpty(content.getTimeText())){
                tvTime.setText(content.getTimeText());
            }

            if(!TextUtils.isEmpty(content.getImageUrl())){

                ImageView thumbnail = llContent.findViewById(co.valmera.kconcept.R.id.iv_thumbnail);
                com.bumptech.glide.Glide.with(llContent.getContext()).load(content.getImageUrl()).into(thumbnail);
            }

            // Video content shows the video thumbnail and play overlays and turns on header hiding
            // while scrolling.
            if (content.getType() != null && content.getType().equalsIgnoreCase("video")){
                isVideoContent = true;
                llContent.findViewById(R.id.iv_thumbnail_video).setVisibility(View.VISIBLE);
                llContent.findViewById(co.valmera.kconcept.R.id.iv_play).setVisibility(View.VISIBLE);
            }

            TextView tvVideoDuration = llContent.findViewById(R.id.tv_video_duration);

            // A non-empty duration text shows the duration label. Otherwise the label is hidden.
            if (!TextUtils.isEmpty(content.getDuration())){
                tvVideoDuration.setVisibility(View.VISIBLE);
                tvVideoDuration.setText(content.getDuration());
            } else {
                tvVideoDuration.setVisibility(View.GONE);
            }



            // Stored in the field so showAnimation can restore it after hideAnimation cleared the
            // listener.
            contentClickListener = v -> {
                onContentClick(content, v);
            };

            llContent.setOnClickListener(contentClickListener);
        }
    }

    /**
     * Navigates to the content's deeplink and passes the current user's type to the navigator. A
     * null deeplink does nothing.
     */
    private void onContentClick(Content content, View v) {
        if(content.getDeeplink() != null){
            DeeplinkNavigator.INSTANCE.navigate(this, content.getDeeplink(), presenter.getCurrentUser().getType());
        }
    }

    /**
     * Sets up the toolbar, the list, the touch handling, the editor watcher and both Rx
     * subscriptions, then builds the attachment sheet. onCreate calls it after the participant is
     * set and before the animations load.
     */
    public final void setupViews() {
        Toolbar toolbar = findViewById(co.valmera.kconcept.R.id.toolbar);
        setSupportActionBar(toolbar);

        recyclerViewMessagesChat.setHasFixedSize(true);

        // Change animations are off and the change duration is zero, so status updates on a
        // message redraw in place without a crossfade.
        if (recyclerViewMessagesChat.getItemAnimator() != null && recyclerViewMessagesChat.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerViewMessagesChat.getItemAnimator()).setSupportsChangeAnimations(false);
            recyclerViewMessagesChat.getItemAnimator().setChangeDuration(0);
        }

        imageViewProfile.setOnClickListener(v -> onProfileClick(v));

        layoutNameAndStatus.setOnClickListener(v -> onHeaderClick(v));

        // Reverse layout puts adapter position 0 at the bottom of the screen and the highest
        // position at the top. scrollToPosition(0) therefore moves to the bottom.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(false);
        recyclerViewMessagesChat.setLayoutManager(linearLayoutManager);
        // The conversation type here reflects presenter.isGroupChat at setup time.
        // onConversationLoaded replaces it once the conversation arrives.
        chatAdapter = new ChatWindowAdapterV2(this, new ArrayList<>(), presenter.isGroupChat()?AppConstants.ConversationType.GROUP:AppConstants.ConversationType.ONE_2_ONE, presenter);
        recyclerViewMessagesChat.setAdapter(chatAdapter);
        recyclerViewMessagesChat.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (scrollIdle && isVideoContent) {
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        llHeaderContainer.startAnimation(hideAnimation);
                    } else {
                        llHeaderContainer.startAnimation(showAnimation);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Under the reversed layout, the highest position being visible means the top of
                // the list is reached. When no load is running and more pages exist, the page
                // after lastMessageId is requested. For example, with 30 items, seeing position 29
                // triggers the fetch.
                if (layoutManager != null && layoutManager.findLastVisibleItemPosition() + 1 == layoutManager.getItemCount() && !presenter.isLoading() && presenter.hasMoreMessages()) {
                    presenter.fetchMessages(false, conversationId, lastMessageId);
                }

                firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();

                // A first visible position above 0 means the bottom item is off screen.
                chatAdapter.setScrolledAway(firstVisiblePosition > 0);
                scrollIdle = (dy == 0);

                if (isVideoContent) {
                    // Show header when scrolling down, hide it when scrolling up
                    if (dy > 0) {
                        // headerHidden makes each animation start once per direction change, not
                        // on every scroll callback.
                        if (headerHidden) {
                            llHeaderContainer.startAnimation(showAnimation);
                            headerHidden = false;
                        }
                    } else if (dy < 0 && !headerHidden) {
                        llHeaderContainer.startAnimation(hideAnimation);
                        headerHidden = true;
                    }
                }
            }
        });
        recyclerViewMessagesChat.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerViewMessagesChat, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A position of -1 has no item behind it, so the tap is ignored.
                if (position == -1) {
                    return;
                }
                MessageV2 message = chatAdapter.getMessage(position);
                // Deleted placeholders without a server id cannot be selected.
                if (message.getMessageId()==null && message.isDeleted()==1) {
                    return;
                }
                // Resets the mode when the selection was emptied elsewhere, so a plain tap after
                // that does not reselect.
                if (selectedMessageIds.size() == 0) selectionMode = false;
                if (selectionMode) {
                    toggleMessageSelection(position);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // A long press starts a new selection only for a message with a server id that is
                // not deleted, and only while no selection is active. Both lists are replaced with
                // new instances, not cleared.
                if (chatAdapter.getMessage(position)!=null && chatAdapter.getMessage(position).getMessageId()!=null && !selectionMode && chatAdapter.getMessage(position).isDeleted()!=1) {
                    selectedMessageIds = new ArrayList<>();
                    messages = new ArrayList<>();
                    selectionMode = true;
                    toggleMessageSelection(position);
                }
            }
        }));

        // Draws the header from whatever participant the intent supplied. onConversationLoaded
        // redraws it later.
        bindHeaderProfile();

        // The send button starts with its inactive tint and reduced alpha. The text watcher
        // switches it.
        ivSendMessage.setColorFilter(Color.parseColor("#D3D3D3"), PorterDuff.Mode.SRC_IN);
        layoutSendChatMessage.setAlpha(0.8f);

        editTextChatWindow.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-blank text sends a typing signal with the current user's name on each edit,
                // but only once a conversation exists.
                if (!TextUtils.isEmpty(s.toString().trim()) && presenter.getConversation() != null) {
                    chatSocketHelper.sendTyping(presenter.getConversation().getConversationId(), presenter.getCurrentUser().getName());
                }

                // The tint checks the untrimmed text, while onSendMessageClicked trims before
                // deciding to send.
                if (!TextUtils.isEmpty(s.toString())) {
                    ivSendMessage.setColorFilter(ContextCompat.getColor(ChatWindowActivity.this, R.color.royalblue), PorterDuff.Mode.SRC_IN);
                    layoutSendChatMessage.setAlpha(1);
                } else {
                    ivSendMessage.setColorFilter(Color.parseColor("#D3D3D3"), PorterDuff.Mode.SRC_IN);
                    layoutSendChatMessage.setAlpha(0.8f);
                }
            }
        });


        // Each name emitted on typingSubject becomes a typing signal for the current conversation
        // id. The handler reads that id from the presenter's conversation.
        typingSubject = io.reactivex.subjects.PublishSubject.create();
        disposables = new io.reactivex.disposables.CompositeDisposable();
        disposables.add(
                typingSubject.observeOn(io.reactivex.schedulers.Schedulers.io())
                        .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(s -> {
                            chatSocketHelper.sendTyping(presenter.getConversation().getConversationId(), s);
                        }, error -> {
                        })
        );


        // Socket events from the application's Rx bus are delivered on the main thread. The four
        // class checks are independent. A handler exception is caught inside the consumer and
        // logged, so it never reaches Rx and the subscription keeps receiving.
        disposables.add(
                ((ValmeraApplication) getApplicationContext()).getChatRxBus().toObservable()
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(s -> {
                            try {
                                if (s instanceof MessageSocketEvent) {
                                    MessageSocketEvent event = (MessageSocketEvent) s;
                                    handleMessageEvent(event);
                                }

                                if (s instanceof ConversationSocketEvent) {
                                    ConversationSocketEvent event = (ConversationSocketEvent) s;
                                    handleConversationEvent(event);
                                }

                                if (s instanceof TypingSocketEvent) {
                                    TypingSocketEvent event = (TypingSocketEvent) s;
                                    handleTypingEvent(event);
                                }

                                if (s instanceof OnlineOfflineSocketEvent) {
                                    OnlineOfflineSocketEvent event = (OnlineOfflineSocketEvent) s;
                                    handleOnlineEvent(event);
                                }
                            } catch (Exception e) {
                                ErrorLogger.logException(e);
                            }
                        }, error -> Log.d(TAG, "Socket event stream error", error))
        );
        // The attachment sheet does not depend on the conversation, so it is built once here. The
        // option and selection sheets wait for onConversationLoaded.
        createAttachmentSheet();
    }

    /**
     * Called by the presenter. The analytics manager is initialised with this context before the
     * event is tracked.
     */
    @Override
    public void trackChatInitiated() {
        AnalyticsManager.getInstance().init(this);
        AppConstants.trackEvent("Chat Initiate");
    }

    /**
     * Listens for CONNECTIVITY_ACTION broadcasts. onDestroy unregisters the receiver.
     */
    public final void registerConnectivityReceiver() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        connectivityReceiver = new ConnectivityReceiver();
        registerReceiver(connectivityReceiver, filter);
    }

    /**
     * Built from the shared chat sheet layout. The document option leads to startCameraCapture,
     * which opens the document picker, and the image option leads to startImagePick.
     */
    public final void createAttachmentSheet() {
        attachmentDialog = new com.google.android.material.bottomsheet.BottomSheetDialog(this);

        View sheetView = getLayoutInflater().inflate(co.valmera.app.R.layout.layout_bottomsheet_chats_new, null);

        TextView option1View = sheetView.findViewById(R.id.tv_option_1);
        TextView option2View = sheetView.findViewById(R.id.tv_option_2);
        TextView option3View = sheetView.findViewById(R.id.tv_cancel);

        option1View.setVisibility(View.VISIBLE);
        option2View.setVisibility(View.VISIBLE);

        option1View.setText(co.valmera.app.R.string.document);
        option2View.setText(co.valmera.app.R.string.image);

        option1View.setCompoundDrawablesWithIntrinsicBounds(co.valmera.app.R.drawable.ic_doc_gray, 0, 0, 0);
        option2View.setCompoundDrawablesWithIntrinsicBounds(co.valmera.app.R.drawable.ic_image_gray, 0, 0, 0);

        option1View.setOnClickListener(v -> onDocumentOptionClick(v));

        option2View.setOnClickListener(v -> onImageOptionClick(v));

        option3View.setOnClickListener(v -> onAttachCancelClick(v));

        attachmentDialog.setContentView(sheetView);
    }

    /**
     * Builds the one-to-one options sheet. Turn-off-replies, mute, clear and delete appear only
     * when their permission flag equals YES, and report is shown unconditionally. Without
     * permissions it returns early and leaves the previous optionsDialog in place.
     */
    public final void createOneToOneOptionsSheet() {
        if(presenter.getConversation().getPermissions() == null){
            return;
        }

        optionsDialog = new com.google.android.material.bottomsheet.BottomSheetDialog(this);

        View sheetView = getLayoutInflater().inflate(co.valmera.app.R.layout.layout_bottomsheet_chats_new, null);

        TextView optionView1 = sheetView.findViewById(R.id.tv_option_1);          // Turn Off / On Replies
        TextView optionView2 = sheetView.findViewById(R.id.tv_option_2);          // Mute Conversation
        TextView optionView3 = sheetView.findViewById(R.id.tv_option_3);          // Clear Conversation
        TextView optionView4 = sheetView.findViewById(R.id.tv_option_4);          // Delete Conversation
        TextView optionView5 = sheetView.findViewById(R.id.tv_option_5);         //Report chat
        TextView optionView6 = sheetView.findViewById(R.id.tv_cancel);


        if (presenter.getConversation().getPermissions().getCanMute() == AppConstants.YesNoFlag.YES.getValue()) {
            optionView2.setVisibility(View.VISIBLE);
        }

        if (presenter.getConversation().getPermissions().getCanTurnOffReply() == AppConstants.YesNoFlag.YES.getValue()) {
            optionView1.setVisibility(View.VISIBLE);
        }

        if (presenter.getConversation().getPermissions().getCanDeleteChat() == AppConstants.YesNoFlag.YES.getValue()) {
            optionView4.setVisibility(View.VISIBLE);
        }

        if (presenter.getConversation().getPermissions().getCanClearChat() == AppConstants.YesNoFlag.YES.getValue()) {
            optionView3.setVisibility(View.VISIBLE);
        }

        optionView5.setVisibility(View.VISIBLE);

        optionView1.setText(R.string.label_turn_off_reply);
        optionView2.setText(R.string.label_mute_conversation);
        optionView3.setText(co.valmera.app.R.string.label_clear_conversation);
        optionView4.setText(co.valmera.app.R.string.label_delete_conversation);
        optionView5.setText(R.string.label_report_conversation);

        optionView1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_turn_off_replies, 0, 0, 0);
        optionView2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mute, 0, 0, 0);
        optionView3.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_delete_new, 0, 0, 0);
        optionView4.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_delete_new, 0, 0, 0);
        optionView5.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_warning, 0, 0, 0);

        optionView1.setOnClickListener(v -> onRepliesToggleClick(v));

        optionView2.setOnClickListener(v -> onMuteToggleClick(v));

        optionView3.setOnClickListener(v -> onClearChatClick(v));

        optionView4.setOnClickListener(v -> onDeleteConversationClick(v));

        optionView6.setOnClickListener(v -> onCancelClick(v));

        // The toggle labels are recomputed on each show, so they follow the latest mute and reply
        // state without rebuilding the sheet.
        optionsDialog.setOnShowListener(dialog -> updateOneToOneLabels(optionView1, optionView2, dialog));

        optionView5.setOnClickListener(v -> onReportClick(v));

        optionsDialog.setContentView(sheetView);
    }

    /**
     * Copy is set up unconditionally. Delete is set up only with message-delete permission. The
     * header count and copy visibility are set when the sheet shows, from the selection at that
     * moment.
     */
    public final void createSelectionSheet() {
        if(presenter.getConversation().getPermissions() == null){
            return;
        }

        selectionDialog = new com.google.android.material.bottomsheet.BottomSheetDialog(this);

        View sheetView = getLayoutInflater().inflate(co.valmera.app.R.layout.layout_select_bottomsheet_chats_new, null);

        TextView optionView1 = sheetView.findViewById(R.id.tv_option_1);
        TextView optionView2 = sheetView.findViewById(R.id.tv_option_2);
        ImageView imageViewCancel = sheetView.findViewById(R.id.iv_cancel);
        TextView headerTV = sheetView.findViewById(co.valmera.kconcept.R.id.tv_header);

        headerTV.setText(R.string.selected);
        headerTV.setVisibility(View.VISIBLE);
        optionView2.setText(getString(R.string.label_copy_message));
        optionView2.setVisibility(View.VISIBLE);
        optionView2.setCompoundDrawablesWithIntrinsicBounds(co.valmera.app.R.drawable.ic_chat_copy_new, 0, 0, 0);
        optionView2.setOnClickListener(v -> onCopyMessagesClick(v));

        // Without this permission, optionView1 keeps the layout's default visibility and gets no
        // click listener.
        if (presenter.getConversation().getPermissions().getCanDeleteMessage() == AppConstants.YesNoFlag.YES.getValue()) {
            optionView1.setVisibility(View.VISIBLE);
            optionView1.setText(getString(R.string.label_delete_message));
            optionView1.setCompoundDrawablesWithIntrinsicBounds(co.valmera.app.R.drawable.ic_chat_delete_new, 0, 0, 0);
            optionView1.setOnClickListener(v -> onDeleteMessagesClick(v));
        }
        imageViewCancel.setOnClickListener(v-> onSelectionCancelClick(v));
        selectionDialog.setOnShowListener(dialog -> updateSelectionHeader(headerTV, optionView2, dialog));
        selectionDialog.setContentView(sheetView);
    }


    /**
     * Builds the group options sheet. For admins, chatUiType picks the info label: 2 and 8 show
     * group info, 3 shows batch info, and 5 shows course info. Non-admins see the info option only
     * for 8. Mute, clear, delete, leave and report follow their permission flags, with report
     * shown unconditionally.
     */
    public final void createGroupOptionsSheet() {
        if(presenter.getConversation().getPermissions() == null){
            return;
        }

        optionsDialog = new com.google.android.material.bottomsheet.BottomSheetDialog(this);

        View sheetView = getLayoutInflater().inflate(co.valmera.app.R.layout.layout_bottomsheet_chats_new, null);

        TextView optionTurnOffRepliesButton = sheetView.findViewById(R.id.tv_option_1); // Turn Off / On Replies
        TextView optionMuteConversationButton = sheetView.findViewById(R.id.tv_option_2); // Mute Conversation
        TextView optionClearConversationButton = sheetView.findViewById(R.id.tv_option_3); // Clear Conversation
        TextView optionLeaveGroupButton = sheetView.findViewById(R.id.tv_option_4);        // Leave Group
        TextView optionGroupInfoButton = sheetView.findViewById(R.id.tv_option_5);          // Group / Batch / Course Info
        TextView optionDeleteGroupButton = sheetView.findViewById(R.id.tv_option_6);
        TextView optionCancel = sheetView.findViewById(R.id.tv_cancel);
        TextView optionReportTV = sheetView.findViewById(R.id.tv_option_7);

        // Admin-only options: the info entry, group delete for individual groups, and the
        // turn-off-replies toggle.
        if (presenter.getConversation().getPermissions().isAdmin() == AppConstants.YesNoFlag.YES.getValue()) {
            switch (chatUiType) {
                case 2:
                    //case for individual group
                    optionGroupInfoButton.setText(R.string.label_group_info);
                    optionGroupInfoButton.setVisibility(View.VISIBLE);

                    if (presenter.getConversation().getPermissions().getCanDeleteChat() == AppConstants.YesNoFlag.YES.getValue()) {
                        optionDeleteGroupButton.setVisibility(View.VISIBLE);
                    }
                    break;
                case 3:
                    //Case for Batch
                    optionGroupInfoButton.setText(R.string.label_batch_info);
                    optionGroupInfoButton.setVisibility(View.VISIBLE);
                    break;

                case 5:
                    //Case for Course
                    optionGroupInfoButton.setText(R.string.label_course_info);
                    optionGroupInfoButton.setVisibility(View.VISIBLE);
                    break;

                case 8:
                    // Case for study group
                    optionGroupInfoButton.setText(R.string.label_group_info);
                    optionGroupInfoButton.setVisibility(View.VISIBLE);
                    break;
            }

            if (presenter.getConversation().getPermissions().getCanTurnOffReply() == AppConstants.YesNoFlag.YES.getValue()) {
                optionTurnOffRepliesButton.setVisibility(View.VISIBLE);
            }
        }

        // Study groups (8) show group info to non-admins too.
        if (presenter.getConversation().getPermissions().isAdmin()==AppConstants.YesNoFlag.NO.getValue() && chatUiType == 8) {
                //Case for study group
                optionGroupInfoButton.setText(R.string.label_group_info);
                optionGroupInfoButton.setVisibility(View.VISIBLE);
        }


        if (presenter.getConversation().getPermissions().getCanMute() == AppConstants.YesNoFlag.YES.getValue()) {
            optionMuteConversationButton.setVisibility(View.VISIBLE);
        }

        if (presenter.getConversation().getPermissions().getCanClearChat() == AppConstants.YesNoFlag.YES.getValue()) {
            optionClearConversationButton.setVisibility(View.VISIBLE);
        }

        if (presenter.getConversation().getPermissions().getCanDeleteChat() == AppConstants.YesNoFlag.YES.getValue()) {
            optionDeleteGroupButton.setVisibility(View.VISIBLE);
        }

        if (presenter.getConversation().getPermissions().getCanLeave() == AppConstants.YesNoFlag.YES.getValue()) {
            optionLeaveGroupButton.setVisibility(View.VISIBLE);
            optionLeaveGroupButton.setText(R.string.leave_group);
            optionLeaveGroupButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_delete_conversation, 0, 0, 0);
        }

        optionTurnOffRepliesButton.setText(R.string.label_turn_off_reply);
        optionMuteConversationButton.setText(R.string.label_mute_conversation);
        optionClearConversationButton.setText(co.valmera.app.R.string.label_clear_conversation);
        optionDeleteGroupButton.setText(R.string.label_delete_group);
        optionReportTV.setVisibility(View.VISIBLE);
        optionReportTV.setText(R.string.label_report_conversation);

        optionTurnOffRepliesButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_turn_off_replies, 0, 0, 0);
        optionMuteConversationButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mute, 0, 0, 0);
        optionClearConversationButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_clear_conversation, 0, 0, 0);
        optionDeleteGroupButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_delete_conversation, 0, 0, 0);
        optionGroupInfoButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_info_secondary_new, 0, 0, 0);
        optionReportTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_warning, 0, 0, 0);

        optionLeaveGroupButton.setOnClickListener(v -> onLeaveGroupClick(v));

        optionTurnOffRepliesButton.setOnClickListener(v -> onGroupRepliesToggleClick(v));

        optionMuteConversationButton.setOnClickListener(v -> onMuteClick(v));

        optionClearConversationButton.setOnClickListener(v -> onClearGroupClick(v));

        optionDeleteGroupButton.setOnClickListener(v -> onDeleteGroupClick(v));

        optionGroupInfoButton.setOnClickListener(v -> onGroupInfoClick(v));

        optionCancel.setOnClickListener(v -> onDismissOptionsClick(v));

        // The toggle labels are recomputed on each show from the current conversation state.
        optionsDialog.setOnShowListener(dialog -> updateGroupLabels(optionTurnOffRepliesButton, optionMuteConversationButton, dialog));

        // Report goes through onPrimaryActionClick, which loads the reasons before the report
        // sheet appears.
        optionReportTV.setOnClickListener(v -> onPrimaryActionClick(v));

        optionsDialog.setContentView(sheetView);
    }


    /**
     * Turn-off status YES shows the "turn on replies" label and icon, and mute YES shows "unmute".
     * Any other value shows the off and mute variants.
     */
    private void updateOneToOneLabels(TextView optionTurnOffRepliesButton, TextView optionMuteConversationButton, DialogInterface dialog) {
        if (presenter.getConversation().getTurnOffReplyStatus() == AppConstants.YesNoFlag.YES.getValue()) {
            optionTurnOffRepliesButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_turn_on_replies, 0, 0, 0);
            optionTurnOffRepliesButton.setText(R.string.label_turn_on_reply);
        } else {
            optionTurnOffRepliesButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_turn_off_replies, 0, 0, 0);
            optionTurnOffRepliesButton.setText(R.string.label_turn_off_reply);
        }

        if (presenter.getConversation().getPermissions().isMute() == AppConstants.YesNoFlag.YES.getValue()) {
            optionMuteConversationButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_unmute_new, 0, 0, 0);
            optionMuteConversationButton.setText(R.string.label_unmute_conversation);
        } else {
            optionMuteConversationButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mute, 0, 0, 0);
            optionMuteConversationButton.setText(R.string.label_mute_conversation);
        }
    }

    /**
     * Applies the same label rules as the one-to-one sheet to the group sheet's toggle views.
     */
    private void updateGroupLabels(TextView optionTurnOffRepliesButton, TextView optionMuteConversationButton, DialogInterface dialog) {
        if (presenter.getConversation().getTurnOffReplyStatus() == AppConstants.YesNoFlag.YES.getValue()) {
            optionTurnOffRepliesButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_turn_on_replies, 0, 0, 0);
            optionTurnOffRepliesButton.setText(R.string.label_turn_on_reply);
        } else {
            optionTurnOffRepliesButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_turn_off_replies, 0, 0, 0);
            optionTurnOffRepliesButton.setText(R.string.label_turn_off_reply);
        }

        if (presenter.getConversation().getPermissions().isMute() == AppConstants.YesNoFlag.YES.getValue()) {
            optionMuteConversationButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_unmute_new, 0, 0, 0);
            optionMuteConversationButton.setText(R.string.label_unmute_conversation);
        } else {
            optionMuteConversationButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mute, 0, 0, 0);
            optionMuteConversationButton.setText(R.string.label_mute_conversation);
        }
    }

    /**
     * The header reads the selected label plus a count: three selected ids give "(3)" after the
     * label, and an empty selection shows the bare label. Copy is hidden when a selected message
     * has type 2, the type buildOutgoingMessage assigns to attachments.
     */
    private void updateSelectionHeader(TextView headerTV, TextView optionView2, DialogInterface dialog) {
        headerTV.setVisibility(View.VISIBLE);
        StringBuilder header = new StringBuilder();
        header.append(getString(R.string.selected));
        if (selectedMessageIds.size() > 0) {
            header.append(" (").append(selectedMessageIds.size()).append(")");
        }
        headerTV.setText(header.toString());

        optionView2.setVisibility(View.VISIBLE);

        for (MessageV2 messageV2 : messages) {
            if (messageV2.getMessageType() == 2) {
                optionView2.setVisibility(View.GONE);
                break;
            }
        }

    }

    /**
     * Adds or removes the message at this position in both parallel lists, then pushes the ids to
     * the adapter for highlighting. Removing the last selected message ends selection mode.
     */
    public final void toggleMessageSelection(int position) {
        MessageV2 message = chatAdapter.getMessage(position);
        Log.d(TAG, String.valueOf(message.getMessageId()));
        if (selectedMessageIds.contains(message.getMessageId())) {
            selectedMessageIds.remove(message.getMessageId());
            messages.remove(message);
            if (selectedMessageIds.isEmpty()) selectionMode = false;
        } else {
            selectedMessageIds.add(message.getMessageId());
            messages.add(message);
        }
        chatAdapter.setSelectedMessageIds(selectedMessageIds);
    }

    /**
     * With remove true, the banner hides after 3000 ms. The receiver passes false, so the offline
     * notice stays until the connected banner replaces it.
     */
    @Override
    public void showOfflineBanner(boolean remove) {
        textViewInternetBanner.setText(co.valmera.app.R.string.no_internet1);
        textViewInternetBanner.setBackgroundColor(ContextCompat.getColor(this, co.valmera.app.R.color.orangeLight));
        textViewInternetBanner.setVisibility(View.VISIBLE);
        if (remove)
            uiHandler.postDelayed(() -> textViewInternetBanner.setVisibility(View.GONE), 3000);
    }

    /**
     * After 3000 ms the banner hides, and updateReplyBanner reapplies the replies-off notice,
     * since both use the same TextView.
     */
    public void showConnectedBanner(boolean remove) {
        textViewInternetBanner.setText(co.valmera.app.R.string.connected);
        textViewInternetBanner.setBackgroundColor(ContextCompat.getColor(this, R.color.ForestGreen));
        textViewInternetBanner.setVisibility(View.VISIBLE);
        if (remove)
            uiHandler.postDelayed(() -> {
                textViewInternetBanner.setVisibility(View.GONE);
                updateReplyBanner();
            }, 3000);
    }

    /**
     * Reuses the internet banner for reply status. Admins see it when replies are turned off or
     * reply permission is NO, with the conversation name in one-to-one chats (chatUiType 4).
     * Non-admins get one of three texts, with the privileged-user text reserved for source 8
     * groups. The editor prefill and the send bar visibility follow canReply.
     */
    public final void updateReplyBanner() {
        textViewInternetBanner.setBackgroundColor(ContextCompat.getColor(this, R.color.orangeLight));

        if (presenter != null && presenter.getConversation() != null && presenter.getConversation().getPermissions() != null && presenter.getConversation().getPermissions().isAdmin() == AppConstants.YesNoFlag.YES.getValue() && (presenter.getConversation().getTurnOffReplyStatus() == AppConstants.YesNoFlag.YES.getValue() || presenter.getConversation().getPermissions().getCanReply() == AppConstants.YesNoFlag.NO.getValue())) {

            String bannerText;

            if (chatUiType == 4) {
                bannerText = getString(R.string.replies_are_turned_off_comma, presenter.getConversation().getConversationName());
            } else {
                bannerText = getString(R.string.replies_are_turned_off_no_one_will_send_you_msg);
            }

            textViewInternetBanner.setText(bannerText);
            textViewInternetBanner.setVisibility(View.VISIBLE);
        } else if (presenter != null && presenter.getConversation() != null && presenter.getConversation().getPermissions() != null && presenter.getConversation().getPermissions().isAdmin() == AppConstants.YesNoFlag.NO.getValue() && (presenter.getConversation().getTurnOffReplyStatus() == AppConstants.YesNoFlag.YES.getValue() || presenter.getConversation().getPermissions().getCanReply() == AppConstants.YesNoFlag.NO.getValue())) {
            if (presenter.getConversation().getConversationType() == AppConstants.ConversationType.GROUP.getValue() && presenter.getConversation().getConversationSource() == 8) {
                if (presenter.isPrivilegedUser()) {
                    textViewInternetBanner.setText(R.string.you_wont_interact_with_students_in_gp);
                } else {
                    textViewInternetBanner.setText(co.valmera.app.R.string.replies_are_turned_off_only_admin_will_send_msg);
                }
            } else {
                textViewInternetBanner.setText(co.valmera.app.R.string.your_replies_have_been_turned_off);
            }
            textViewInternetBanner.setVisibility(View.VISIBLE);
        } else {
            textViewInternetBanner.setVisibility(View.GONE);
        }

        // Check if default text needs to be filled
        if (canReply && !TextUtils.isEmpty(defaultText) && !defaultTextApplied) {
            defaultTextApplied = true;
            editTextChatWindow.setText(defaultText);
        }

        llMessageSend.setVisibility(canReply?View.VISIBLE:View.GONE);
    }

    /**
     * The same one-time prefill as updateReplyBanner, without the canReply check. onNoConversation
     * uses it, before any permissions exist.
     */
    public final void applyDefaultText() {
        if (defaultTextApplied || TextUtils.isEmpty(defaultText)) return;

        defaultTextApplied = true;
        editTextChatWindow.setText(defaultText);
    }

    @Override
    public BaseActivity getBaseActivity() {
        return this;
    }

    /**
     * Builds a client-side key, carried in outgoing messages, that handleMessageEvent copies from
     * the server event before updateSentMessage. The key is "android:", then a random int in [0,
     * Integer.MAX_VALUE), then a literal 1. For example, 4821 gives android:48211.
     */
    @Override
    public String generateMessageKey() {
        return "android:" + new Random().nextInt(Integer.MAX_VALUE)+"1";
    }

    /**
     * When the intent marks an app-link launch with the matching marker value, this screen is
     * replaced by LoginLandingActivity.
     */
    @Override
    public void redirectFromAppLink() {
        if(getIntent().hasExtra("PARAM_IS_FROM_ON_APP_LINK")){
            if(getIntent().getStringExtra("PARAM_IS_FROM_ON_APP_LINK").equalsIgnoreCase("PARAM_IS_FROM_ON_APP_LINK")){
                startActivity(new Intent(this, LoginLandingActivity.class));
                finish();
            }
        }
    }

    /**
     * Reconnects the socket on every resume with the presenter's token and user id. The static
     * fcmToken holds the open conversation id while this screen is in the foreground, and onPause
     * and onDestroy reset it to null.
     */
    @Override
    public void onResume() {
        super.onResume();
        ValmeraApplication.fcmToken = conversationId;
        presenter.getConversation();

        chatSocketHelper = ((ValmeraApplication) getApplication()).getAppRouter();
        chatSocketHelper.connect(presenter.getSocketToken(), presenter.getSocketUserId());

    }

    /**
     * Permissions and edit events reload the conversation through onConversationLoaded, which
     * rebuilds the header, the sheets and the reply state. A delete event shows a dialog whose
     * confirmation closes the screen. Each is posted to uiHandler and checked against
     * conversationId when it runs.
     */
    public final void handleConversationEvent(final ConversationSocketEvent event) {
        if (!TextUtils.isEmpty(event.getType()) && event.getType().equalsIgnoreCase("permissions") && event.getConversation() != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (event.getConversation() != null && conversationId != null && conversationId.equals(event.getConversation().getConversationId())) {
                        onConversationLoaded(event.getConversation());
                    }
                }
            });
        }

        if (!TextUtils.isEmpty(event.getType()) && event.getType().equalsIgnoreCase("edit") && event.getConversation() != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (event.getConversation() != null && conversationId != null && conversationId.equals(event.getConversation().getConversationId())) {
                        onConversationLoaded(event.getConversation());
                    }
                }
            });
        }

        if (!TextUtils.isEmpty(event.getType()) && event.getType().equalsIgnoreCase("delete")) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (conversationId != null && conversationId.equals(event.getConversationId())) {
                        // The dialog's confirm button finishes the activity. Cancelling leaves the
                        // screen open on a deleted conversation.
                        new ConfirmDialog(ChatWindowActivity.this, 3, co.valmera.app.R.drawable.ic_delete_dialog, getString(co.valmera.app.R.string.conversation_deleted), getString(co.valmera.app.R.string.this_conversation_has_been_deleted), getString(co.valmera.app.R.string.okay), new ConfirmDialog.ConfirmDialogListener() {
                            @Override
                            public void onConfirm(int from) {
                                finish();
                            }

                            @Override
                            public void onCancel(int from) {

                            }

                        }, false, "", false)
                                .show();
                    }
                }
            });
        }
    }

    /**
     * One-to-one chats show a plain typing label, and groups show the sender's name in the
     * formatted string. The clear task is rescheduled for every typing event, including events for
     * other conversations.
     */
    @SuppressLint("SetTextI18n")
    public final void handleTypingEvent(final TypingSocketEvent event) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (event.getConversationId() != null && event.getConversationId().equals(conversationId)) {
                    if (!TextUtils.isEmpty(event.getUserName()) && textViewChatsSubTitle != null && presenter.getConversation() != null) {
                        if (presenter.getConversation().getConversationType() == AppConstants.ConversationType.ONE_2_ONE.getValue())
                            textViewChatsSubTitle.setText(R.string.is_typing);
                        else
                            textViewChatsSubTitle.setText(String.format(getString(R.string.user_is_typing), event.getUserName()));
                    }
                }
            }
        });

        uiHandler.removeCallbacks(clearSubtitleTask);
        uiHandler.postDelayed(clearSubtitleTask, 3000);
    }

    /**
     * YES shows the dot. Any other value sets it to INVISIBLE. Events for other conversations are
     * ignored.
     */
    public final void handleOnlineEvent(final OnlineOfflineSocketEvent event) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (event.getConversationId() != null && event.getConversationId().equals(conversationId)) {
                    if (ivOnlineStatus != null) {
                        if (event.isOnline() == AppConstants.YesNoFlag.YES.getValue())
                            ivOnlineStatus.setVisibility(View.VISIBLE);
                        else
                            ivOnlineStatus.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }


    /**
     * The messages parameter shadows the selection field. A refresh replaces the adapter content
     * and passes unreadCount to it, while other loads append the batch as a page.
     */
    @Override
    public void onMessagesLoaded(boolean refresh, ArrayList<MessageV2> messages) {
        // The first message of the first non-empty load after onConversationCreated is linked to
        // the attachment's saved local path.
        if (attachmentPending && messages.size() > 0 && !TextUtils.isEmpty(pendingAttachmentPath)) {
            attachmentPending = false;
            presenter.saveAttachmentLocalPath(messages.get(0).getMessageId(), pendingAttachmentPath);
            pendingAttachmentPath = null;
        }

        // Takes the last element of the batch as the cursor for the next page request.
        if (messages.size() > 0)
            lastMessageId = messages.get(messages.size() - 1).getMessageId();

        if (refresh) {
            chatAdapter.setMessages(messages, unreadCount);
            // After 250 ms, a positive unreadCount scrolls to that position. For example, 12
            // scrolls to position 12.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (recyclerViewMessagesChat != null && recyclerViewMessagesChat.getLayoutManager() != null && unreadCount > 0)
                        recyclerViewMessagesChat.getLayoutManager().scrollToPosition(unreadCount);
                }
            }, 250);
        } else {
            chatAdapter.addMessages(messages);
        }

        // The empty state is decided from the adapter's total count, not from this batch.
        if (chatAdapter.getItemCount() == 0) {
            rlNoMessages.setVisibility(View.VISIBLE);
        } else {
            rlNoMessages.setVisibility(View.GONE);
        }
    }

    /**
     * Wraps a single image path, with no URI, into the doodle editor's input list.
     */
    @Override
    public void openImageEditor(String imageUrl) {
        ArrayList<SelectedFile> selectedPhotos = new ArrayList<>();
        selectedPhotos.add(new SelectedFile(imageUrl, null));
        openDoodleEditor(selectedPhotos);
    }

    /**
     * Setup failure shows a toast and closes the screen.
     */
    @Override
    public void onChatSetupError() {
        showToast(getString(co.valmera.app.R.string.error_setting_up_chat));
        finish();
    }

    @Override
    public void showResponseMessage(BaseResponseModel model) {
        showToast(model.getMessage());
    }


    /**
     * Swipe refresh acts only as a loading indicator here. hideRefreshing disables it again 500 ms
     * after it is hidden.
     */
    @Override
    public void showRefreshing() {
        swipeRefreshLayoutChatWindow.setEnabled(true);
        swipeRefreshLayoutChatWindow.setRefreshing(true);

    }

    @Override
    public void hideRefreshing() {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayoutChatWindow.setRefreshing(false);
                swipeRefreshLayoutChatWindow.setEnabled(false);
            }
        }, 500);
    }

    @Override
    public void onViewRefresh() {
    }

    /**
     * Handles ADD first, then lets MessageEventHelper apply its own changes, then handles SEEN. An
     * ADD from the current user gets the event's identifier key and replaces the local copy
     * through updateSentMessage. An ADD from someone else is inserted, acknowledged as received at
     * once and as seen 250 ms later. Exceptions are logged, and the bottom pinning below still
     * runs.
     */
    public final void handleMessageEvent(final MessageSocketEvent event) {
        try {
            if (event.getType() != null && event.getType().equalsIgnoreCase(AppConstants.MessageEventType.ADD.getValue()) && event.getMessage() != null) {
                if (event.getMessage().getConversationId().equals(conversationId)) {
                    if (event.getMessage().getUserId() == presenter.getCurrentUser().getId()) {
                        event.getMessage().setMessageIdentifierKey(event.getMessageIdentifierKey());
                        chatAdapter.updateSentMessage(event.getMessage());
                    } else {
                        chatAdapter.addMessage(event.getMessage(), "SOURCE_MESSAGE_RECIEVED");
                        // Incoming messages do not force auto-scroll. The bottom pinning at the
                        // end of this method decides it.
                        chatAdapter.setAutoScroll(false);
                        if (chatAdapter.getItemCount() == 0) {
                            rlNoMessages.setVisibility(View.VISIBLE);
                        } else {
                            rlNoMessages.setVisibility(View.GONE);
                        }
                        // Marks received on receiving the message
                        chatSocketHelper.sendMessageStatus(event.getMessage().getConversationId(), event.getMessage().getMessageId(), "receive");

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                chatSocketHelper.sendMessageStatus(event.getMessage().getConversationId(), event.getMessage().getMessageId(), "seen");
                            }
                        }, 250);
                    }
                }
            }

            // Runs for every event type and every conversation. What it changes is decided inside
            // MessageEventHelper.
            MessageEventHelper.INSTANCE.handle(event, chatAdapter);

            if (event.getType() != null && event.getType().equalsIgnoreCase(AppConstants.MessageEventType.SEEN.getValue())) {
                // A single seen message id is applied only for this conversation. A seen list is
                // applied only when the event also carries a message.
                if (event.getConversationId() != null && conversationId.equals(event.getConversationId())) {
                    if (event.getMessageId() != null) {
                        chatAdapter.markMessageSeen(event.getMessageId());
                    }
                }
                if (event.getMessage() != null) {
                    if (event.getMessageIdList() != null && event.getMessageIdList().size() > 0) {
                        chatAdapter.markMessagesSeen(event.getMessageIdList());
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        // Keeps the list pinned to the bottom only when the user was already there.
        if(firstVisiblePosition == 0){
            scrollMessagesToBottom();
        }

    }

    /**
     * Posts the scroll so it runs after pending adapter changes are laid out. Position 0 is the
     * bottom under the reversed layout.
     */
    public void scrollMessagesToBottom() {
        if (recyclerViewMessagesChat == null)
            return;

        recyclerViewMessagesChat.post(new Runnable() {
            @Override
            public void run() {
                RecyclerView.LayoutManager layoutManager = recyclerViewMessagesChat.getLayoutManager();
                if (layoutManager != null)
                    layoutManager.scrollToPosition(0);
            }
        });
    }


    /**
     * Without a conversation, the trimmed text becomes the first message passed to
     * createConversation. Otherwise a local copy with NOT_SENT status is shown at once, the socket
     * send runs, and its callback event is replayed through handleMessageEvent on the main thread.
     * Whitespace-only input does nothing.
     */
    @OnClick(R.id.ivSendMessage)
    public void onSendMessageClicked() {
        if(canReply) {
            if (String.valueOf(editTextChatWindow.getText()).trim().isEmpty()) {
                return;
            }

            Conversation conversation = presenter.getConversation();

            if (conversation == null) {
                String message = editTextChatWindow.getText() != null?editTextChatWindow.getText().toString().trim():null;
                presenter.createConversation(message, "", null,conversationSource,conversationSourceId);
                editTextChatWindow.setText("");
            } else {
                chatAdapter.setAutoScroll(true);
                // Auto-scroll is turned on before the local copy is added, so the adapter can
                // follow the new message.
                chatAdapter.notifyDataSetChanged();

                String textContent = editTextChatWindow.getText().toString().trim();

                MessageV2 message = buildOutgoingMessage(presenter.getConversation().getConversationId(), textContent, null, null);

                chatAdapter.addMessage(message, "SOURCE_MESSAGE_SEND");

                if (chatAdapter.getItemCount() == 0) {
                    rlNoMessages.setVisibility(View.VISIBLE);
                } else {
                    rlNoMessages.setVisibility(View.GONE);
                }
                scrollMessagesToBottom();

                chatSocketHelper.sendMessage(message, new MessageSendCallback() {
                    @Override
                    public void onResponse(final MessageSocketEvent event) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                handleMessageEvent(event);
                            }
                        });
                    }
                });

                // The editor is cleared after the message is queued. The local copy keeps the
                // text.
                editTextChatWindow.setText("");
            }
        }
    }

    /**
     * The local attachment message is shown immediately, and then SendChatMessageService uploads
     * it. Result code 1 sends the uploaded message over the socket, or creates the conversation
     * with it when no conversation id exists yet. Result code 2 shows an upload failure toast.
     */
    @Override
    public void sendAttachmentMessage(MessageV2 message) {
        if (presenter.getConversation() != null && presenter.getConversation().getConversationId() != null) {
            message.setConversationId(presenter.getConversation().getConversationId());
        }
        message.setMessageIdentifierKey(generateMessageKey());
        chatAdapter.addMessage(message, "SOURCE_ATTACHMENT");
        chatAdapter.setAutoScroll(true);

        if (chatAdapter.getItemCount() == 0) {
            rlNoMessages.setVisibility(View.VISIBLE);
        } else {
            rlNoMessages.setVisibility(View.GONE);
        }
        scrollMessagesToBottom();

        // Receives the upload result from SendChatMessageService
        ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {
            // The receiver is built on a main-thread Handler, so these callbacks run on the UI
            // thread. Failures while handling a result are printed and do not crash the screen.
            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) {
                try {
                    if (resultCode == 1) {
                        MessageV2 uploadedMessage = (MessageV2) resultData.get("message");
                        if (uploadedMessage != null) {
                            if (presenter.getConversation() != null && presenter.getConversation().getConversationId() != null) {
                                chatSocketHelper.sendMessage(uploadedMessage, new MessageSendCallback() {
                                    @Override
                                    public void onResponse(final MessageSocketEvent event) {
                                        uiHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                handleMessageEvent(event);
                                            }
                                        });
                                    }
                                });
                            } else {
                                presenter.createConversation(uploadedMessage.getMessageText(), uploadedMessage.getMessageAttachmentUrl(), uploadedMessage, conversationSource, conversationSourceId);
                            }
                        }
                    } else if (resultCode == 2) {
                        showToast(getString(R.string.attachment_upload_failed));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // The service reads the receiver and the message from the bundle stored under
        // param_bundle.
        Intent intent = new Intent(this, SendChatMessageService.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("param_result_receiver", resultReceiver);
        bundle.putParcelable("param_message", message);
        intent.putExtra("param_bundle", bundle);
        startService(intent);
    }

    /**
     * In selection mode this opens the selection sheet. Otherwise it opens the options sheet. A
     * non-privileged user whose selection contains an attachment message (type 2) gets a toast,
     * and no sheet opens.
     */
    @OnClick(R.id.imageViewInfo)
    public void onChatInfoClicked() {
        if (presenter.getConversation() == null) return;

        if (selectionMode) {
            for (MessageV2 message : messages) {
                if (message.getMessageType() == 2) {
                    if (!presenter.isPrivilegedUser()) {
                        showToast(getString(R.string.msg_cant_copied));
                        return;
                    }
                }
            }
            if (selectionDialog != null)
                selectionDialog.show();
        } else {
            if (optionsDialog != null)
                optionsDialog.show();
        }
    }

    @OnClick(R.id.layoutBackImage)
    public void onBackClicked() {
        // Delegates to onBackPressed so task-root and refresh handling apply.
        onBackPressed();
    }

    /**
     * Checks camera and storage permissions.
     * On permission granted, opens the document picker,
     * else, requests the permissions
     */
    public final void startCameraCapture() {
        // Request code 1002 comes back as a DocumentStorage event in onPermissionResult, which
        // then opens the same document picker.
        boolean hasPermission = hasPermission(Manifest.permission.CAMERA) && hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasPermission) {
            pickDocumentsAndImages();
        } else {
            requestPermission(new PermissionEvent.DocumentStorage(1002, presenter.buildPermissionArray(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)));
        }
    }

    @OnClick(R.id.llMessageAttachDoc)
    public void onAttachClicked() {
        // Nothing opens while replies are off.
        if (attachmentDialog != null && canReply)
            attachmentDialog.show();
    }

    /**
     * Routes granted permissions to the matching picker or recorder by event class, and shows a
     * toast on denial. The base class handles the event last.
     */
    @Override
    public void onPermissionResult(PermissionEvent event) {
        if (event instanceof PermissionEvent.CameraStorage) {
            if (event.isGranted()) {
                pickImagesFromCamera();
            } else {
                showToast(getString(R.string.camera_storage_permission_required));
            }
        } else if (event instanceof PermissionEvent.DocumentStorage) {
            if (event.isGranted()) {
                pickDocumentsAndImages();
            } else {
                showToast(getString(R.string.camera_storage_permission_required));
            }
        } else if (event instanceof PermissionEvent.AudioStorage) {
            if (event.isGranted()) {
                showVoiceRecordDialog();
            } else {
                showToast(getString(R.string.microphone_storage_permission_required));
            }
        }
        super.onPermissionResult(event);
    }

    /**
     * Opened after presenter.fetchReportReasons returns the reasons. The chosen ones come back in
     * onReportSubmit.
     */
    @Override
    public void showReportChatSheet(ReportChatModel reportModel) {
        new ReportChatBottomSheet(reportModel, this).show(getSupportFragmentManager(), "REPORT_CHAT");
    }

    /**
     * Sends the selected reason ids and free text for the current conversation.
     */
    @Override
    public void onReportSubmit(ArrayList<Integer> selectedReasonIds, String reason) {
        presenter.reportChat(new ReportAbusiveChat(presenter.getConversation().getConversationId(), reason, selectedReasonIds));
    }

    /**
     * Initialise document picker
     */
    public final void pickDocumentsAndImages() {
        // Allows up to 20 files, sorted by name, with the camera option enabled.
        droidninja.filepicker.FilePickerBuilder.getInstance()
                .setMaxCount(20)
                .setActivityTheme(R.style.FilePickerTheme)
                .enableCameraSupport(true)
                .sortDocumentsBy(droidninja.filepicker.models.sort.SortingTypes.NAME)
                .pickFile(this);
    }

    /**
     * Edited images return under request code 12345 in the EDITED_IMAGE_PATHS extra.
     */
    public void openDoodleEditor(ArrayList<SelectedFile> selectedPhotos) {
        Intent doodleIntent = new Intent(this, DoodleActivity.class);
        doodleIntent.putParcelableArrayListExtra("FILE_PATHS_LIST", selectedPhotos);
        startActivityForResult(doodleIntent, 12345);
    }

    /**
     * Stores the new conversation id and remembers the attachment path for onMessagesLoaded. The
     * path is null for text-only first messages, and onMessagesLoaded skips that case because it
     * checks for an empty path.
     */
    @Override
    public void onConversationCreated(MessageV2 messageV2) {
        conversationId = messageV2.getConversationId();
        editTextChatWindow.setText("");

        pendingAttachmentPath = messageV2.getMessageAttachmentLocalPath();
        attachmentPending = true;
    }

    /**
     * Copies the id and type of each user other than the current one. In a group with several
     * other users, the last one in the list is the one kept.
     */
    @Override
    public void onParticipantsLoaded(List<ChatUser> users) {
        for (ChatUser user : users) {
            if (user.getUserId() != presenter.getCurrentUserId() && presenter.getParticipant() != null) {
                presenter.getParticipant().setUserId(user.getUserId());
                userType = user.getUserType();
            }
        }
    }

    public final void pickImagesFromCamera() {
        // Photo picker with up to 20 selections and no document sorting.
        droidninja.filepicker.FilePickerBuilder.getInstance()
                .setMaxCount(20)
                .setActivityTheme(R.style.FilePickerTheme)
                .enableCameraSupport(true)
                .sortDocumentsBy(droidninja.filepicker.models.sort.SortingTypes.NONE)
                .pickPhoto(ChatWindowActivity.this);
    }

    /**
     * Uses type 1 for text and type 2 when an attachment URL is given. Status starts as NOT_SENT,
     * the time comes from getCurrentTimestamp, and the sender fields come from the presenter's
     * current user.
     */
    public final MessageV2 buildOutgoingMessage(String conversationId, String text, String attachmentUrl, String attachmentType) {
        final MessageV2 messageV2 = new MessageV2();

        messageV2.setConversationId(conversationId);
        messageV2.setMessageStatus(MessageStatus.NOT_SENT.getStatus());
        messageV2.setMessageText(text);

        if (TextUtils.isEmpty(attachmentUrl)) {
            messageV2.setMessageType(1);
        } else {
            messageV2.setMessageType(2);
            messageV2.setMessageAttachmentUrl(attachmentUrl);
            messageV2.setMessageAttachmentType(attachmentType);
        }

        messageV2.setMessageTime(getCurrentTimestamp());
        messageV2.setUserId(presenter.getCurrentUser().getId());
        messageV2.setUserName(presenter.getCurrentUser().getName());
        messageV2.setUserImageUrl(presenter.getCurrentUser().getImageUrl());
        messageV2.setMessageIdentifierKey(generateMessageKey());
        return messageV2;
    }


    /**
     * Formats the current time in GMT with milliseconds and a literal Z suffix, in the
     * yyyy-MM-dd'T'HH:mm:ss.SSS pattern, with a 24-hour clock.
     */
    @Override
    public String getCurrentTimestamp() {
        DateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        mDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        final String currentTimestamp = mDateFormat.format(Calendar.getInstance().getTime());
        return currentTimestamp;
    }

    /**
     * Checks camera and storage permissions, then opens the image picker
     */
    public final void startImagePick() {
        // Request code 1001 comes back as a CameraStorage event, and onPermissionResult then opens
        // the photo picker.
        boolean hasPermission = hasPermission(Manifest.permission.CAMERA) && hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasPermission) {
            pickImagesFromCamera();
        } else {
            requestPermission(new PermissionEvent.CameraStorage(1001, presenter.buildPermissionArray(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)));
        }
    }


    /**
     * Opens the other user's profile only when the participant id is known, the viewer is
     * privileged, the participant is not a tutor, and the chat is one-to-one. A changed image
     * returns under request code 123.
     */
    public final void openUserProfile() {
        if (presenter.getParticipant() != null && presenter.getParticipant().getUserId() != -1 && presenter.isPrivilegedUser() && userType != AppConstants.UserType2.TUTOR.getValue() && !presenter.isGroupChat()) {
            Intent intent = new Intent(this, UserProfileActivity.class);
            intent.putExtra("EXTRA_USER_ID", String.valueOf(presenter.getParticipant().getUserId()));
            startActivityForResult(intent, 123);
        }
    }

    private void onHeaderClick(View view) {
        openUserProfile();
    }

    private void onProfileClick(View view) {
        openUserProfile();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Each picked photo URI is resolved to a file path and sent to the doodle editor
            // before upload.
            case 233:
                if (resultCode == RESULT_OK && data != null) {
                    ArrayList<Uri> list = data.getParcelableArrayListExtra("SELECTED_PHOTOS");

                    if (list.size() < 1) {
                        return;
                    }

                    ArrayList<SelectedFile> selectedPhotos = new ArrayList<>();

                    for (Uri uri : list) {
                        File attachedFile = new File(FileUtils2.getPathFromUri(this, uri.toString()));
                        selectedPhotos.add(new SelectedFile(attachedFile.getAbsolutePath(), uri));
                    }

                    openDoodleEditor(selectedPhotos);
                }
                break;

            // Each document is size-checked and uploaded separately with the current editor text.
            // An oversize file shows a toast, and the others still upload.
            case 234:
                if (resultCode == RESULT_OK && data != null) {
                    ArrayList<Uri> list = new ArrayList<>(data.<Uri>getParcelableArrayListExtra("SELECTED_DOCS"));

                    if (list.size() < 1) {
                        showToast(getString(R.string.no_document_selected));
                        return;
                    }

                    for (Uri uri : list) {
                        File attachedFile = new File(FileUtils2.getPathFromUri(this, uri.toString()));
                        if (FileUtils2.isValidSize(attachedFile)) {
                            presenter.uploadAttachment(attachedFile, 4321, String.valueOf(editTextChatWindow.getText()).trim());
                        } else {
                            showToast(getString(R.string.file_should_be_1kb_40mb));
                        }
                    }
                }
                break;

            // The editor can ask for more images. The picker then reopens with the current picks
            // preselected, or permissions are requested when not yet granted. Otherwise each
            // edited file with a path is size-checked and uploaded.
            case 12345:
                if (resultCode == RESULT_OK && data != null) {
                    ArrayList<SelectedFile> selectedPhotos = data.getParcelableArrayListExtra("EDITED_IMAGE_PATHS");
                    boolean moreImages = data.getBooleanExtra("IS_MORE_IMAGES_REQUEST", false);
                    if (moreImages) {
                        boolean hasPermission = hasPermission(Manifest.permission.CAMERA) && hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (hasPermission) {
                            ArrayList<Uri> uris = new ArrayList<>();
                            for (SelectedFile file : selectedPhotos){
                                uris.add(file.getUri());
                            }

                            droidninja.filepicker.FilePickerBuilder.getInstance()
                                    .setMaxCount(20)
                                    .setActivityTheme(R.style.FilePickerTheme)
                                    .enableCameraSupport(true)
                                    .setSelectedFiles(uris)
                                    .sortDocumentsBy(droidninja.filepicker.models.sort.SortingTypes.NONE)
                                    .pickPhoto(ChatWindowActivity.this);
                        } else {
                            askForPermissions(1, presenter.collectPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA));
                        }
                    } else {
                        List<File> files = new ArrayList<>();
                        for (SelectedFile file : selectedPhotos){
                            if (file.getFilePath() != null)
                            files.add(new File(file.getFilePath()));
                        }

                        for (File editedImage : files){
                            if (FileUtils2.isValidSize(editedImage)) {
                                presenter.uploadAttachment(editedImage, 1234, String.valueOf(editTextChatWindow.getText()).trim());
                            } else {
                                showToast(getString(R.string.file_should_be_1kb_40mb));
                            }
                        }
                    }
                }
                break;

            // Results from the group info screen that carry EXT_TO_UPDATE_CONVERSTAION trigger a
            // conversation refresh and mark this screen for a refresh on exit.
            case 1234:
                if (data != null && data.hasExtra("EXT_TO_UPDATE_CONVERSTAION")) {
                    needsRefresh = true;
                    presenter.refreshConversation(conversationId);
                }
                break;

            // A changed profile image from the profile screen is stored on the participant and the
            // header redrawn.
            case 123:
                if (resultCode == RESULT_OK && data != null && data.hasExtra("img_url")) {
                    presenter.getParticipant().setImageUrl(data.getStringExtra("img_url"));
                    bindHeaderProfile();
                }
                break;
        }
    }

    /**
     * The record button works by press-and-hold: touching down starts recording, and lifting stops
     * it and closes the dialog.
     */
    public final void showVoiceRecordDialog() {
        Dialog recordDialog = new Dialog(this);
        recordDialog.setContentView(R.layout.layout_dialog_audio_record);

        voiceAnimation = recordDialog.findViewById(R.id.lavVoice);
        Button btnStart = recordDialog.findViewById(R.id.btnStartStopRecording);
        btnStart.setOnTouchListener((view, event) -> onRecordTouch(recordDialog, view, event));

        recordDialog.show();
    }

    /**
     * Consumes down and up events so the button keeps receiving the gesture. An up without an
     * active recording, such as after a failed start, does nothing.
     */
    private boolean onRecordTouch(Dialog dialog, View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startRecording();
                return true;

            case MotionEvent.ACTION_UP:
                if (recording) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    stopRecording();
                }
                return true;
        }
        return false;
    }

    /**
     * The announcement event is tracked before the permission check. Request code 1003 returns as
     * an AudioStorage event that opens the record dialog.
     */
    public final void startVoiceNote() {
        AnalyticsManager.getInstance().init(ChatWindowActivity.this);
        AppConstants.trackEvent("Voice Note Announcement");
        boolean hasPermissions = hasPermission(Manifest.permission.RECORD_AUDIO) && hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasPermissions) {
            showVoiceRecordDialog();
        } else {
            requestPermission(new PermissionEvent.AudioStorage(1003, presenter.buildPermissionArray(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)));
        }
    }

    /**
     * Records mono AAC audio in an MPEG-4 container, at a 48000 Hz sampling rate and 16000 bit/s,
     * capped at 300000 ms. MediaRecorder needs this order: source, then format, then output file
     * and encoder settings, then prepare before start.
     */
    public final void startRecording() {
        File audioFile = FileUtils.INSTANCE.createAudioFile(this);
        // Without a file there is no recording and no feedback.
        if (audioFile == null) return;

        audioRecorder = new MediaRecorder();
        audioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        audioRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        audioRecorder.setOutputFile(audioFile.getPath());

        audioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        audioRecorder.setAudioChannels(1);
        audioRecorder.setMaxDuration(300000); //max 5 min
        audioRecorder.setAudioEncodingBitRate(16000);
        audioRecorder.setAudioSamplingRate(48000);


        try {
            audioRecorder.prepare();
            audioRecorder.start();
            // The start time is taken only after start() succeeds. If prepare or start throws,
            // recording stays false, the recorder is released and a toast is shown.
            recordStartTime = System.currentTimeMillis();
            recording = true;

            // The attachment is created only after a successful start, so stopRecording has a path
            // to upload.
            voiceAttachment = new Attachment();
            voiceAttachment.setLocalPath(audioFile.getPath());
            voiceAnimation.playAnimation();

            // Vibrate start feedback
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // VibrationEffect needs API 26. Older devices use the millisecond overload.
            if (vibrator != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    vibrator.vibrate(100);
                }
            }

            showToast(getString(R.string.recording_started));
        } catch (Exception e) {
            recording = false;
            audioRecorder.release();
            audioRecorder = null;
            showToast(getString(R.string.recording_failed));
            Log.e("AUDIO", "prepare() failed " + e.getMessage());
        }
    }

    /**
     * Stopping can throw when too little audio was captured, so release happens in finally either
     * way. A duration of 1000 ms or less drops the attachment: 900 ms shows the too-short toast.
     * Longer files that pass the size check are tracked and uploaded with attachment code 1221.
     */
    public final void stopRecording() {
        recording = false;
        voiceAnimation.cancelAnimation();

        // Vibrate stop feedback
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(100);
        }

        try {
            audioRecorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            audioRecorder.release();
            audioRecorder = null;
        }

        long duration = System.currentTimeMillis() - recordStartTime;
        if (duration <= 1000) {
            showToast(getString(R.string.recording_too_short));
            voiceAttachment = null;
        }

        if (voiceAttachment != null) {
            File file = new File(voiceAttachment.getLocalPath());
            if (FileUtils2.isValidSize(file)) {
                try {
                    AnalyticsTracker2 analyticsTracker2 = AnalyticsTracker2.INSTANCE;
                    analyticsTracker2.logChatEvent(this, analyticsTracker2.getVoiceNoteSentEvent(), conversationSource, conversationId);
                    Toast.makeText(this, getString(co.valmera.app.R.string.recording_completed), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
                presenter.uploadAttachment(file, 1221, "");
            } else {
                showError(R.string.file_should_be_1kb_40mb);
            }
        }
    }

    @OnClick(R.id.recordAndSendAudio)
    public void recordAndSendAudio() {
        // Voice notes start only while replying is allowed.
        if(canReply)
        startVoiceNote();

    }


    /**
     * Groups show a fixed circle drawable, while one-to-one chats load the participant image with
     * the name passed to the loader. The title is the participant name in both cases. Nothing
     * changes while no participant is set.
     */
    public final void bindHeaderProfile() {
        DbParticipant currentParticipant = presenter.getParticipant();
        if (currentParticipant != null) {
            if (presenter.isGroupChat())
                com.bumptech.glide.Glide.with(this).load(co.valmera.app.R.drawable.shape_circle_group_chat_white_background).into(imageViewProfile);
            else
                ImageLoader.loadProfileImage(imageViewProfile, currentParticipant.getImageUrl(), currentParticipant.getName());
            textViewChatsTitle.setText((CharSequence) currentParticipant.getName());
        }
    }

    /**
     * Clears the selection in the adapter and in both parallel lists.
     */
    private void onSelectionCancelClick(View v) {
        selectionDialog.dismiss();
        selectionMode = false;
        chatAdapter.clearSelection();
        selectedMessageIds.clear();
        messages.clear();
    }

    /**
     * Joins the selected texts in selection order, with a newline after each. For example, "hi"
     * then "ok" copies "hi", newline, "ok", newline. The selection is then cleared.
     */
    private void onCopyMessagesClick(View v) {
        StringBuilder builder = new StringBuilder();
        for (MessageV2 messageV2 : messages) {
            builder.append(messageV2.getMessageText());
            builder.append("\n");
        }
        ErrorLogger.copyToClipboard(this, String.valueOf(builder));
        selectionMode = false;
        chatAdapter.clearSelection();
        selectedMessageIds.clear();
        messages.clear();

        selectionDialog.dismiss();
    }

    /**
     * The delete request goes to the presenter, and the rows are removed from the adapter right
     * away, without waiting for its reply.
     */
    private void onDeleteMessagesClick(View v) {
        presenter.deleteMessages(conversationId, selectedMessageIds);
        selectionMode = false;
        if (chatAdapter != null) {
            chatAdapter.removeMessages(selectedMessageIds);
            selectedMessageIds.clear();
            messages.clear();
        }
        selectionDialog.dismiss();
    }

    /**
     * Cases 1, 3 and 5 match the last argument this class passes to updateConversation for delete,
     * clear and the replies toggle. Case 2 follows message deletion, and case 4 the mute toggle.
     * value is the YES/NO flag that was sent. A delete closes the screen with RESULT_OK, and a
     * clear empties the adapter.
     */
    @Override
    public void onConversationUpdated(int actionId, int value) {
        switch (actionId) {
            case 1:
                // Conversation / group deleted
                showToast(getString(R.string.gp_deleted_successfully));
                finishWithResult();
                break;

            case 2:
                try {
                    if (presenter.getConversation().getConversationSource()==8){
                        AnalyticsTracker2 analyticsTracker2 = AnalyticsTracker2.INSTANCE;
                        analyticsTracker2.logChatEvent(this, analyticsTracker2.getMessageDeletedEvent(), presenter.getConversation().getConversationSource(), presenter.getConversation().getConversationId());
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
                needsRefresh = true;
                showToast(getString(R.string.msg_deleted));
                break;

            case 3:
                if (chatAdapter != null) {
                    chatAdapter.clearMessages();
                    rlNoMessages.setVisibility(View.VISIBLE);
                }

                needsRefresh = true;
                showToast(getString(R.string.conversation_cleared));
                break;

            case 4:
                if (value == AppConstants.YesNoFlag.YES.getValue()) {
                    showToast(getString(R.string.conversation_moted));
                } else {
                    showToast(getString(R.string.conversation_unmuted));
                }
                break;

            case 5:
                if (value == AppConstants.YesNoFlag.YES.getValue()) {
                    showToast(getString(R.string.replies_turned_off));
                } else {
                    showToast(getString(R.string.replies_turned_on));
                }
                break;
        }
    }

    /**
     * Tracks the leave for study groups (source 8), then closes the screen with RESULT_OK.
     */
    @Override
    public void onGroupLeft() {
        try {
            if (presenter.getConversation().getConversationSource()==8){
                AnalyticsTracker2 analyticsTracker2 = AnalyticsTracker2.INSTANCE;
                analyticsTracker2.logChatEvent(this, analyticsTracker2.getGroupLeftEvent(), presenter.getConversation().getConversationSource(), presenter.getConversation().getConversationId());
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        showToast(getString(R.string.gp_left_successfully));
        finishWithResult();
    }

    /**
     * The report option on the group sheet. The reasons load through the presenter and return
     * through showReportChatSheet.
     */
    private void onPrimaryActionClick(View v) {
        presenter.fetchReportReasons();
        optionsDialog.dismiss();
    }

    /**
     * Sends value 1 with action 3. The result arrives as case 3 of onConversationUpdated.
     */
    private void onClearChatClick(View v) {
        presenter.updateConversation(conversationId, 1, 3);
        optionsDialog.dismiss();
    }

    private void onClearGroupClick(View v) {
        presenter.updateConversation(conversationId, 1, 3);
        optionsDialog.dismiss();
    }

    /**
     * 1 minus the current flag flips it: muted 1 sends 0, and unmuted 0 sends 1.
     */
    private void onMuteClick(View v) {
        presenter.muteConversation(conversationId, 1 - presenter.getConversation().getPermissions().isMute());
        optionsDialog.dismiss();
    }

    private void onMuteToggleClick(View v) {
        presenter.muteConversation(conversationId, 1 - presenter.getConversation().getPermissions().isMute());
        optionsDialog.dismiss();
    }

    /**
     * Flips the turn-off-reply flag the same way, with action 5.
     */
    private void onRepliesToggleClick(View v) {
        presenter.updateConversation(conversationId, 1 - presenter.getConversation().getTurnOffReplyStatus(), 5);
        optionsDialog.dismiss();
    }

    private void onGroupRepliesToggleClick(View v) {
        presenter.updateConversation(conversationId, 1 - presenter.getConversation().getTurnOffReplyStatus(), 5);
        optionsDialog.dismiss();
    }

    /**
     * Tracks the click for source 8 groups first, then asks for confirmation. Only confirming
     * calls leaveGroup, whose success returns as onGroupLeft.
     */
    private void onLeaveGroupClick(View v) {

        try {
            if (presenter.getConversation().getConversationSource()==8){
                AnalyticsTracker2 analyticsTracker2 = AnalyticsTracker2.INSTANCE;
                analyticsTracker2.logChatEvent(this, analyticsTracker2.getLeaveGroupClickEvent(), presenter.getConversation().getConversationSource(), presenter.getConversation().getConversationId());
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

        optionsDialog.dismiss();
        new ConfirmDialog(ChatWindowActivity.this, 3, co.valmera.app.R.drawable.ic_delete_dialog, getString(co.valmera.app.R.string.leave_confirmation), getString(co.valmera.app.R.string.are_you_sure_want_leave_this_chat_gp), getString(co.valmera.app.R.string.leave_group_caps), new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm(int from) {
                presenter.leaveGroup(conversationId);
            }

            @Override
            public void onCancel(int from) {

            }

        }, false, "", true)
                .show();

    }

    /**
     * Confirming sends value 1 with action 1, and success closes the screen through case 1 of
     * onConversationUpdated.
     */
    private void onDeleteConversationClick(View v) {
        optionsDialog.dismiss();
        new ConfirmDialog(ChatWindowActivity.this, 3, co.valmera.app.R.drawable.ic_delete_dialog, getString(co.valmera.app.R.string.delete_confirmation), getString(co.valmera.app.R.string.are_you_sure_want_to_delete_this_conversation), getString(co.valmera.app.R.string.delete_caps), new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm(int from) {
                presenter.updateConversation(conversationId, 1, 1);
            }

            @Override
            public void onCancel(int from) {

            }

        }, false, "", true)
                .show();

    }

    /**
     * Uses the same delete request as one-to-one chats, preceded by click tracking for source 8
     * groups and a group-specific confirmation text.
     */
    private void onDeleteGroupClick(View v) {
        try {
            if (presenter.getConversation().getConversationSource()==8){
                AnalyticsTracker2 analyticsTracker2 = AnalyticsTracker2.INSTANCE;
                analyticsTracker2.logChatEvent(this, analyticsTracker2.getDeleteGroupClickEvent(), presenter.getConversation().getConversationSource(), presenter.getConversation().getConversationId());
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

        optionsDialog.dismiss();
        new ConfirmDialog(ChatWindowActivity.this, 3, co.valmera.app.R.drawable.ic_delete_dialog, getString(co.valmera.app.R.string.delete_confirmation), getString(co.valmera.app.R.string.are_you_sure_wanna_delete_chat_gp_this_will_removed_from_gp_participant), getString(co.valmera.app.R.string.delete_group_caps), new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm(int from) {
                presenter.updateConversation(conversationId, 1, 1);
            }

            @Override
            public void onCancel(int from) {

            }

        }, false, "", true)
                .show();
    }

    /**
     * Passes the UI type, admin and member permissions, and the conversation to the group screen.
     * Its result under 1234 can trigger a refresh.
     */
    private void onGroupInfoClick(View v) {
        optionsDialog.dismiss();

        Intent intent = new Intent(ChatWindowActivity.this, CreateGroupActivity.class);
        intent.putExtra("PARAM_CONVERSATION_ID", conversationId);
        intent.putExtra("PARAM_UI_TYPE", chatUiType);
        intent.putExtra("PARAM_IS_ADMIN", presenter.getConversation().getPermissions().isAdmin());
        intent.putExtra("PARAM_CAN_ADD_MEMBERS", presenter.getConversation().getPermissions().getCanAddMembers());
        intent.putExtra("PARAM_CAN_DELETE_MEMBERS", presenter.getConversation().getPermissions().getCanDeleteMembers());
        intent.putExtra("PARAM_CONVERSATION", presenter.getConversation());
        startActivityForResult(intent, 1234);
    }

    private void onReportClick(View v) {
        presenter.fetchReportReasons();
        optionsDialog.dismiss();
    }

    private void onDismissOptionsClick(View v) {
        optionsDialog.dismiss();
    }

    private void onCancelClick(View v) {
        optionsDialog.dismiss();
    }

    /**
     * This option opens the document picker, despite the method's name.
     */
    private void onDocumentOptionClick(View v) {
        attachmentDialog.dismiss();
        startCameraCapture();
    }

    private void onImageOptionClick(View v) {
        attachmentDialog.dismiss();
        startImagePick();
    }

    private void onAttachCancelClick(View v) {
        attachmentDialog.dismiss();
    }

    /**
     * When this screen is the task root, it opens LoginLandingActivity on the chats tab instead of
     * leaving the app. Otherwise, with needsRefresh set, it returns the refresh flag and
     * conversation id with RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        if (isTaskRoot()) {
            startActivity(new Intent(ChatWindowActivity.this, LoginLandingActivity.class).putExtra("PARAM_TAB_NAME", AppConstants.TabName.CHATS.getValue()));
            finish();
        } else if (needsRefresh) {
            Intent intent = new Intent();
            intent.putExtra("EXT_TO_UPDATE_CONVERSTAION", true);
            intent.putExtra("PARAM_CONVERSATION_ID", conversationId);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Disposes the subscriptions, drops pending handler callbacks so delayed banner and subtitle
     * tasks do not touch destroyed views, detaches the presenter, and unregisters the receiver.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposables != null && !disposables.isDisposed())
            disposables.dispose();

        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }

        if (presenter != null)
            presenter.onDetach();
        if (connectivityReceiver != null)
            unregisterReceiver(connectivityReceiver);

        ValmeraApplication.fcmToken = null;
    }

    /**
     * Resets the foreground conversation marker that onResume sets.
     */
    @Override
    public void onPause() {
        super.onPause();
        ValmeraApplication.fcmToken = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Central setup once a conversation arrives. It stores the id and the conversation, rebuilds
     * the header participant when needed, loads participants, builds the sheets, derives
     * chatUiType and canReply, and binds the content card. A type other than one-to-one or group,
     * or a null conversation, closes the screen.
     */
    @Override
    public void onConversationLoaded(Conversation conversation) {

        if (conversation != null) {
            if (conversation.getConversationId()!=null){
                conversationId=conversation.getConversationId();
            }
            presenter.setConversation(conversation);
            chatAdapter.setConversationType(conversation.getConversationType());

            // The conversation's name and image replace the participant when none is known, when
            // it has no name, or after a refresh.
            if (presenter.getParticipant() == null || presenter.getParticipant().getName()==null || needsRefresh){
                DbParticipant dbParticipant = new DbParticipant();
                dbParticipant.setImageUrl(presenter.getConversation().getConversationImage());
                dbParticipant.setName(presenter.getConversation().getConversationName());
                presenter.setParticipant(dbParticipant);
            }

            bindHeaderProfile();
            presenter.fetchParticipants(conversationId);
            unreadCount = conversation.getUnreadMessageCount();

            // The selection sheet is built before the options sheets. It and both options sheets
            // return early when permissions are null.
            createSelectionSheet();

            if (conversation.getConversationType() == AppConstants.ConversationType.ONE_2_ONE.getValue()) {
                chatUiType = 4;
                createOneToOneOptionsSheet();
            } else if (conversation.getConversationType() == AppConstants.ConversationType.GROUP.getValue()) {
                if (conversation.getConversationSource() == AppConstants.ConversationSource.INDIVIDUAL.getValue()) {
                    chatUiType = 2;
                } else if (conversation.getConversationSource() == AppConstants.ConversationSource.ONLINE_COURSE.getValue()) {
                    chatUiType = 5;
                } else if (conversation.getConversationSource() == AppConstants.ConversationSource.STUDY_GROUP.getValue()) {
                    chatUiType = 8;
                } else {
                    // Any other group source is treated as a batch (3).
                    chatUiType = 3;
                }
                createGroupOptionsSheet();
            } else {
                closeChat();
            }

            if(presenter.getConversation().getPermissions() != null) {
                // Admins can reply unconditionally. Others need reply permission YES and turn-off
                // status NO. For example, a non-admin with permission YES but replies turned off
                // gets false, and the send bar hides.
                canReply = ((presenter.getConversation().getPermissions().isAdmin() == AppConstants.YesNoFlag.YES.getValue()) || (presenter.getConversation().getPermissions().getCanReply() == AppConstants.YesNoFlag.YES.getValue() && presenter.getConversation().getTurnOffReplyStatus() == AppConstants.YesNoFlag.NO.getValue()));
                updateReplyBanner();
            }

            // With no content, the card is hidden. With content, bindContentHeader decides what
            // shows.
            if (conversation.getContent() != null){
                bindContentHeader(conversation.getContent());
            } else {
                llContent.setVisibility(View.GONE);
            }

        } else {
            closeChat();
        }
    }

    /**
     * Goes through onBackPressed so the same task-root and refresh handling applies.
     */
    @Override
    public void closeChat() {
        onBackClicked();
    }

    /**
     * Creates an empty conversation with the intent's source values when the presenter holds none,
     * then prefills the default text without checking canReply.
     */
    @Override
    public void onNoConversation() {
        if (presenter.getConversation() == null) {
            presenter.createConversation(null, "", null,conversationSource,conversationSourceId);
        }
        applyDefaultText();
    }

    /**
     * Shows banners 1000 ms after a change. On reconnect it also requests the page after
     * lastMessageId.
     */
    public class ConnectivityReceiver extends BroadcastReceiver {

        // The first broadcast arrives right after registering and is skipped
        public boolean ignoreNextEvent = true;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Registering for CONNECTIVITY_ACTION delivers the current state at once as a sticky
            // broadcast. Skipping it keeps a banner from appearing on every open.
            if (ignoreNextEvent) {
                ignoreNextEvent = false;
                return;
            }

            // The connected branch shows a banner that hides itself, while the offline banner
            // stays until the next change.
            if (isNetworkConnected()) {
                uiHandler.postDelayed(() -> showConnectedBanner(true), 1000);
                presenter.fetchMessages(false, conversationId, lastMessageId);

            } else {
                uiHandler.postDelayed(() -> showOfflineBanner(false), 1000);
            }
        }
    }
}
