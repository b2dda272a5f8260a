/*
 * Shows a user's chat conversations in three lists: a paged vertical main list, and horizontal
 * strips of unreplied conversations and disappearing groups. The presenter fetches each list and
 * calls back the matching on...Loaded method, which fills one ConversationAdapter and toggles the
 * empty state or the strip's container. Live socket events from the application's chat bus are
 * posted to the main thread and patch the adapters in place. Search text from the search view or
 * the home screen's search bar goes through a debounced subject that reloads the main list. Calls
 * run in a fixed order: onAttach reads the arguments, then initViews binds the views, injects the
 * presenter and creates the disposables, and only then can setupViews add the socket subscription
 * to them.
 */
package co.valmera.app.ui.tutor.home.chatslist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.R;
import co.valmera.app.data.model.chat.DbMessage;
import co.valmera.app.data.model.chat.DbParticipant;
import co.valmera.app.data.model.chatV2.BottomSheetOption;
import co.valmera.app.data.model.chatV2.Conversation;
import co.valmera.app.data.model.chatV2.ConversationModelV2;
import co.valmera.app.data.model.chatV2.events.BaseSocketEvent;
import co.valmera.app.data.model.chatV2.events.ConversationSocketEvent;
import co.valmera.app.data.model.chatV2.events.MessageSocketEvent;
import co.valmera.app.data.model.chatV2.events.OnlineOfflineSocketEvent;
import co.valmera.app.data.model.chatV2.events.TypingSocketEvent;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.data.model.jwplayer.HelpVideoData;
import co.valmera.app.ui.base.BaseHomeActivity;
import co.valmera.app.ui.common.chat.chatwindow.ChatWindowActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import core.app.main.data.analytics.AnalyticsTracker2;
import co.valmera.app.data.analytics.events.Analytics2;
import co.valmera.app.ui.base.BaseFragment;
import co.valmera.app.ui.common.routing.AppRouter;
import shared.app.core.ui.common.chat.ConversationAdapter;
import shared.app.core.ui.common.chat.style.HorizontalConversationStyle;
import shared.app.core.ui.common.chat.style.VerticalConversationStyle;
import co.valmera.app.ui.common.utils.ViewUtils;
import shared.app.core.ui.tutor.chats.v1.BottomSheetAdapter;
import shared.app.core.ui.tutor.chats.v1.ChatsView;
import shared.app.core.ui.tutor.chats.v1.MvpPresenter;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.DeeplinkNavigator;
import co.valmera.app.utils.ErrorLogger;
import shared.app.core.utils.events.GroupCreatedEvent;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.survicate.surveys.Survicate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * Acts as the presenter's ChatsView and as the click listener for all three adapters, so a tap in
 * any list goes to onConversationClick.
 */
public class ChatsListFragment extends BaseFragment implements ChatsView, ConversationAdapter.ConversationClickListener {

    /**
     * Log tag for errors on the socket event stream.
     */
    public static final String TAG = ChatsListFragment.class.getSimpleName();
    @BindView(R.id.fab_chat)
    public FloatingActionButton fabChat;

    /**
     * Null until initViews injects it, which is why loadData, onDestroy and the home hooks check
     * it for null first.
     */
    @Inject
    public MvpPresenter<ChatsView> presenter;

    @BindView(R.id.swipe_refresh_layout)
    public SwipeRefreshLayout swipe_refresh_layout;
    @BindView(R.id.rv_conversations)
    public RecyclerView recyclerViewConversations;
    @BindView(R.id.tv_messages)
    public TextView tvMessages;
    @BindView(R.id.tv_student_groups)
    public TextView tvStudentGroups;
    @BindView(R.id.tv_disappearing_group_title)
    public TextView tvDisappearingGroupTitle;
    @BindView(R.id.tv_search)
    public TextView tvSearch;
    @BindView(R.id.llSearchLayout)
    public LinearLayout llSearchLayout;

    @BindView(R.id.ll_no_chat)
    public View ll_no_chat;
    @BindView(R.id.ll_help_videos)
    public LinearLayout ll_help_videos;

    @BindView(R.id.svBatches)
    public SearchView svBatches;
    @BindView(R.id.tvHeaderTitle)
    public TextView tvHeaderTitle;
    @BindView(R.id.llMessagesHeader)
    public LinearLayout llHeader;
    @BindView(R.id.ll_UnrepliedConversations_container)
    public LinearLayout llUnRepliedConversationContainer;
    @BindView(R.id.ll_disappearing_groups_container)
    public LinearLayout llDisappearingGroupsContainer;
    @BindView(R.id.tv_unread_conversation_title)
    public TextView tvUnreadConversationTitle;
    @BindView(R.id.rv_unreplied_chats)
    public RecyclerView rvUnRepliedConversations;
    @BindView(R.id.rv_disappearing_group)
    public RecyclerView rvDisappearingGroup;

    /**
     * The hosting activity; onAttach throws if the activity does not implement the interface, so
     * it is set whenever the fragment is attached.
     */
    public OnFragmentInteractionListener listener;
    /**
     * Created in setupViews and the two setup helpers it calls; the load callbacks use them
     * without null checks, so those setups must run before any results arrive.
     */
    public ConversationAdapter conversationAdapter, unRepliedAdapter, disappearingGroupAdapter;
    public Handler handler;
    public boolean isActive = true;
    public AppRouter appRouter;
    /**
     * The first help video whose type is the chat type, picked by setupHelpVideo and opened by a
     * tap on the help row.
     */
    public HelpVideoData helpVideoData = null;
    /**
     * Holds the search debounce and the socket subscription; initViews replaces it and onDestroy
     * disposes it.
     */
    public io.reactivex.disposables.CompositeDisposable disposables = null;
    /**
     * Both the in-fragment search view and the home screen's search push query text here; it is
     * recreated on every view creation.
     */
    public io.reactivex.subjects.PublishSubject<String> searchSubject = null;
    /**
     * Defaults to 1 and is read from the arguments; the value 2 switches the tutor's empty-state
     * texts and hides the help video row.
     */
    public int conversationType = 1;
    /**
     * Copied from the first non-empty options list only; later lists do not rebuild the sheet.
     */
    public ArrayList<BottomSheetOption> bottomSheetOptions;
    public BottomSheetDialog bottomSheetDialog;
    /**
     * Id of the conversation last opened from this list, passed to addOrUpdateConversation for
     * incoming "add" events and cleared again in onResume.
     */
    public String conversationId;

    /**
     * Stores the message under "param_message" but sets no TO_PERFORM_API_WORK, so onAttach reads
     * false and setupViews does not load on its own.
     */
    public static ChatsListFragment newInstanceForMessage(DbMessage message) {
        Bundle args = new Bundle();
        args.putParcelable("param_message", message);
        ChatsListFragment fragment = new ChatsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The flag is stored as TO_PERFORM_API_WORK; when true, setupViews starts the first load as
     * soon as the views are ready.
     */
    public static ChatsListFragment newInstance(boolean seeDetail) {
        Bundle args = new Bundle();
        ChatsListFragment fragment = new ChatsListFragment();
        args.putBoolean("TO_PERFORM_API_WORK", seeDetail);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The null check never fails here, because newInstance always sets an arguments bundle.
     */
    public static ChatsListFragment newInstanceWithType(boolean apiCall, int conversationType) {
        ChatsListFragment chatsListFragment = newInstance(apiCall);
        if (chatsListFragment.getArguments() != null) {
            chatsListFragment.getArguments().putInt("EXTRA_COVERSATION_TYPE", conversationType);
        }
        return chatsListFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Taken from the application so it is ready before any view or socket handling uses it.
        appRouter = ((ValmeraApplication) context.getApplicationContext()).getAppRouter();
        // The host must implement the listener; any other context fails fast with a
        // RuntimeException.
        if (context instanceof ChatsListFragment.OnFragmentInteractionListener) {
            listener = (ChatsListFragment.OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        if (getArguments() != null) {
            performApiWork = getArguments().getBoolean("TO_PERFORM_API_WORK", false);
            // Missing arguments leave conversationType at 1 and performApiWork untouched.
            conversationType = getArguments().getInt("EXTRA_COVERSATION_TYPE", 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it, and initViews runs before the view is
        // returned so every bound field exists afterwards.
        View rootView = inflater.inflate(R.layout.fragment_chats_list, container, false);
        initViews(rootView);
        return rootView;
    }

    public final void initViews(View rootView) {

        // Binding comes first so the view fields exist before the presenter can call back into
        // this view.
        setUnbinder(ButterKnife.bind(this, rootView));
        // Injection fills presenter, so it must come before the presenter calls below.
        getComponent().inject(this);

        presenter.onAttach(ChatsListFragment.this);
        // The type is handed over before any load, so the presenter's first request already uses
        // it.
        presenter.setConversationType(conversationType);
        searchSubject = io.reactivex.subjects.PublishSubject.create();
        // On a recreated view, the old search and socket subscriptions are disposed so that events
        // are not handled twice.
        if (disposables != null) {
            disposables.dispose();
        }
        disposables = new io.reactivex.disposables.CompositeDisposable();
        // Typing "a" then "ab" within 750 ms emits only "ab", once, 750 ms after the last change.
        // Errors are printed and end the subscription.
        disposables.add(searchSubject
                .debounce(750, TimeUnit.MILLISECONDS) // will only emits an item if a particular timespan has passed without it emitting another item
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()) //specifies the Scheduler on which an Observable will operate
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()) //specifies the Scheduler on which an observer will observe this Observable
                .subscribe(s -> searchConversations(s), throwable -> throwable.printStackTrace())
        );
    }

    @OnClick(R.id.tv_search)
    public void onSearchClicked() {
        // Acts only while the search view is collapsed: it hides the placeholder label and expands
        // the view.
        if (svBatches.isIconified()) {
            tvSearch.setVisibility(View.GONE);
            svBatches.setIconified(false);
        }
    }

    /**
     * Passing true asks for a first page that replaces the current list, filtered by the query.
     */
    private void searchConversations(String query) throws Exception {
        presenter.loadConversations(true, query);
    }

    private void openHelpVideo(View view) {
        DeeplinkNavigator.DeeplinkHelperInstance.openHelpVideo(getActivity(), helpVideoData);
    }

    /**
     * The screen is reported to Survicate on every call, but the three lists are fetched only on
     * the first call. If presenter is still null the method returns before setting the flag, so a
     * later call can retry.
     */
    @Override
    public void loadData() {
        Survicate.enterScreen("SCREEN_CHATS");
        if (presenter == null) return;
        if (!isDataLoaded()) {
            presenter.loadConversations(true, "");
            presenter.loadUnRepliedConversations(true);
            presenter.loadDisappearingGroups(true);
        }
        setDataLoaded(true);
    }

    @Override
    public void hideRefreshLoading() {
        swipe_refresh_layout.setRefreshing(false);
    }

    @Override
    public void showRefreshLoading() {
        swipe_refresh_layout.setRefreshing(true);
    }

    /**
     * Also false when the layout is not bound. refreshConversationList only proceeds while this is
     * false, that is, while the spinner is running.
     */
    @Override
    public boolean isRefreshIdle() {
        return swipe_refresh_layout != null && !swipe_refresh_layout.isRefreshing();
    }

    /**
     * Patches one row in the main list; a null model or a list not yet built is ignored.
     */
    @Override
    public void onConversationUpdated(Conversation conversationModel) {
        if (conversationAdapter != null && conversationModel != null)
            conversationAdapter.updateConversation(conversationModel);
    }

    /**
     * Clears the loading flag first so that scrolling can request the next page. A cleared first
     * page replaces the rows, and a later page appends to them.
     */
    @Override
    public void onConversationsLoaded(boolean toClearList, ConversationModelV2.ConversationResponse conversationResponse, String error) {
        presenter.setLoading(false);
        if (toClearList) {
            conversationAdapter.clear();
        }
        if (conversationResponse.getConversationList() != null) {
            conversationAdapter.addConversations(conversationResponse.getConversationList());
        }
        // The error text takes the place of the messages header text and is not reset on a later
        // success.
        if (!TextUtils.isEmpty(error)) {
            tvMessages.setText(error);
        }

        // The student-groups link is shown only when a title is present, and this method never
        // hides it again.
        if (conversationResponse.getStudentGroups() != null && !TextUtils.isEmpty(conversationResponse.getStudentGroups().getTitle())) {
            tvStudentGroups.setVisibility(View.VISIBLE);
            tvStudentGroups.setText(conversationResponse.getStudentGroups().getTitle());
            tvStudentGroups.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The deeplink is read again at tap time, and a null deeplink makes the tap do
                    // nothing.
                    if (conversationResponse.getStudentGroups().getDeeplink() != null)
                        DeeplinkNavigator.DeeplinkHelperInstance.openDeeplink(requireContext(), conversationResponse.getStudentGroups().getDeeplink(), null);
                }
            });
        }

        // The empty state follows the adapter's total row count after the page is added, not the
        // size of this page alone.
        if (conversationAdapter.getItemCount() <= 0)
            setEmptyState(true);
        else
            setEmptyState(false);
    }

    /**
     * Same flow as the main list, but the whole horizontal strip is hidden when it ends up with no
     * rows.
     */
    @Override
    public void onUnRepliedConversationsLoaded(boolean toClearList, ArrayList<Conversation> conversations, String error) {
        presenter.setUnRepliedLoading(false);
        if (toClearList) {
            unRepliedAdapter.clear();
        }
        unRepliedAdapter.addConversations(conversations);

        if (!TextUtils.isEmpty(error)) {
            tvUnreadConversationTitle.setText(error);
        }

        if (unRepliedAdapter.getItemCount() == 0) {
            llUnRepliedConversationContainer.setVisibility(View.GONE);
        } else {
            llUnRepliedConversationContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDisappearingGroupsLoaded(boolean toClearList, ArrayList<Conversation> conversations, String error) {
        presenter.setDisappearingGroupsLoading(false);
        if (toClearList) {
            disappearingGroupAdapter.clear();
        }
        // Unlike the unreplied callback, the error title is set before the rows are added; the
        // container visibility still follows the final count.
        if (!TextUtils.isEmpty(error)) {
            tvDisappearingGroupTitle.setText(error);
        }
        disappearingGroupAdapter.addConversations(conversations);
        if (disappearingGroupAdapter.getItemCount() == 0) {
            llDisappearingGroupsContainer.setVisibility(View.GONE);
        } else {
            llDisappearingGroupsContainer.setVisibility(View.VISIBLE);
        }
    }

    public void setEmptyState(boolean shouldShow) {
        if (shouldShow)
            ll_no_chat.setVisibility(View.VISIBLE);
        else
            ll_no_chat.setVisibility(View.GONE);
    }

    /**
     * An empty title leaves the current header text and visibility as they are.
     */
    @Override
    public void setHeaderTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            if (tvHeaderTitle.getVisibility() == View.GONE) {
                tvHeaderTitle.setVisibility(View.VISIBLE);
            }
            tvHeaderTitle.setText(title);
        }
    }

    @Override
    public void onConversationClick(Conversation conversation) {
        // Opening a conversation is tracked only for tutors; a tracking failure is logged and does
        // not stop the chat from opening.
        if (presenter.isTutor()) {
            try {
                AnalyticsTracker2.INSTANCE.trackConversationOpen(requireContext(), AnalyticsTracker2.INSTANCE.getSource(), conversation.getConversationSource(), conversation.getConversationId());
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }

        }
        String conversationId = conversation.getConversationId();
        // Remembered so that incoming "add" events can be matched against the open conversation
        // until onResume clears it.
        this.conversationId = conversationId;
        Intent intent = new Intent(getBaseActivity(), ChatWindowActivity.class);
        intent.putExtra("Conversation_Parcel", conversation);
        // The chat window gets a boolean, true only when isOnline() returns exactly 1.
        intent.putExtra("PARAM_IS_ONLINE", conversation.isOnline() == 1);

        // A participant built from the conversation's image and name is passed to the chat window
        // along with the full conversation.
        DbParticipant dbParticipant = new DbParticipant();
        dbParticipant.setImageUrl(conversation.getConversationImage());
        dbParticipant.setName(conversation.getConversationName());

        intent.putExtra("Participant_Parcel", dbParticipant);
        intent.putExtra("PARAM_CONVERSATION_ID", conversation.getConversationId());
        // Request code 6022 is matched in onActivityResult to refresh this conversation when the
        // window reports a change.
        startActivityForResult(intent, 6022);
    }

    @Override
    public void onPermissionResult(int requestCode, boolean permission) {
        // Only request code 1 is handled; a denial shows a toast about the camera and storage
        // permission.
        if (requestCode == 1) {
            if (!permission)
                showToast(getString(R.string.camera_storage_permission_required_for_chat));
        }
    }

    /**
     * Builds the lists, search, help row and socket subscription, and starts the first load when
     * the fragment was created with TO_PERFORM_API_WORK.
     */
    @Override
    public void setupViews(View rootView) {

        // A guest gets the sign-up empty state with no search and no pull-to-refresh. The early
        // return also skips the adapters, the socket subscription and the help row.
        if (presenter.isGuest()) {
            rootView.findViewById(co.valmera.kconcept.R.id.tv_sub_title).setVisibility(View.GONE);
            rootView.findViewById(R.id.llMessagesHeader).setVisibility(View.GONE);
            rootView.findViewById(R.id.tvEmptyTitle).setVisibility(View.GONE);
            rootView.findViewById(R.id.bt_signup).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.iv_nochat_common).setVisibility(View.GONE);
            rootView.findViewById(R.id.iv_nochat_guest).setVisibility(View.VISIBLE);

            rootView.findViewById(R.id.bt_signup).setOnClickListener(this::onSignUpClicked);
            llSearchLayout.setVisibility(View.GONE);
            swipe_refresh_layout.setEnabled(false);
            return;
        }

        // Non-tutors lose the subtitle. Tutors viewing type 2 get the student-group empty texts
        // instead of the default ones.
        if (!presenter.isTutor()) {
            rootView.findViewById(co.valmera.kconcept.R.id.tv_sub_title).setVisibility(View.GONE);
        } else if (conversationType == 2) {
            ((TextView)rootView.findViewById(R.id.tvEmptyTitle)).setText(R.string.no_student_group_yet);
            ((TextView)rootView.findViewById(co.valmera.kconcept.R.id.tv_sub_title)).setText(R.string.students_will_be_able_to_create_study_group);
        }
        // The two strips are set up before the main list, so all three adapters exist before any
        // load below.
        setupUnRepliedConversations();
        setupDisappearingGroups();
        recyclerViewConversations.setHasFixedSize(true);
        recyclerViewConversations.setLayoutManager(new LinearLayoutManager(getActivity()));
        conversationAdapter = new ConversationAdapter(requireActivity(), new ArrayList<>(), this, new VerticalConversationStyle());
        recyclerViewConversations.setAdapter(conversationAdapter);
        recyclerViewConversations.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // With 20 rows, seeing row index 19 gives 19 + 1 == 20, so the next page is
                // requested. The request keeps the current search text and does not clear the
                // list, and it only fires when no page is loading and more remain.
                if (recyclerView.getLayoutManager() != null && ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition() + 1 == recyclerViewConversations.getAdapter().getItemCount() && !presenter.isLoading() && presenter.hasMoreConversations()) {
                    presenter.loadConversations(false, svBatches.getQuery().toString());
                }
            }
        });

        // By the time this listener runs the spinner is already showing, which is the state
        // refreshConversationList requires.
        swipe_refresh_layout.setOnRefreshListener(() -> refreshConversationList());
        //searchbox
        setupSearch();

        setupHelpVideo();

        // The socket subscription goes into the same disposables as the search, so onDestroy ends
        // both. Each event is tested against every type with separate ifs, and any exception is
        // logged so that one bad event does not end the stream.
        disposables.add((((ValmeraApplication) requireActivity().getApplicationContext()).getChatRxBus().toObservable()
                .ofType(BaseSocketEvent.class)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()) //specifies the Scheduler on which an Observable will operate
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<BaseSocketEvent>() {
                    @Override
                    public void accept(BaseSocketEvent event) {
                        try {
                            if (event instanceof ConversationSocketEvent) {
                                handleConversationEvent((ConversationSocketEvent) event);
                            }
                            if (event instanceof TypingSocketEvent) {
                                onTypingEvent((TypingSocketEvent) event);
                            }
                            if (event instanceof OnlineOfflineSocketEvent) {
                                onOnlineOfflineEvent((OnlineOfflineSocketEvent) event);
                            }
                            if (event instanceof GroupCreatedEvent) {
                                // The new group's chat window is opened by conversation id alone,
                                // with no conversation or participant extras.
                                GroupCreatedEvent eventMessage = (GroupCreatedEvent) event;
                                // The list refresh is delayed by 1000 ms and spins the pull's indicator,
                                // which refreshConversationList waits for. The chat window for the new
                                // group opens right away.
                                mainHandler.postDelayed(() -> { showRefreshLoading(); refreshConversationList(); }, 1000);
                                showToast(getString(R.string.group_created_successfully));
                                startActivity(new Intent(requireActivity(), ChatWindowActivity.class).putExtra("PARAM_CONVERSATION_ID", eventMessage.getConversationId()));
                            }
                            if (event instanceof MessageSocketEvent) {
                                onMessageEvent((MessageSocketEvent) event);
                            }
                        } catch (Exception e) {
                            ErrorLogger.logException(e);
                        }
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // An error ends the subscription; it is only logged, and no new
                        // subscription is made.
                        Log.d(TAG, "Socket event stream error", throwable);
                    }
                })));

        handler = new Handler();
        // Runs only for fragments created with TO_PERFORM_API_WORK, and only once thanks to the
        // data-loaded flag.
        if (performApiWork && !isDataLoaded())
            loadData();

    }

    /**
     * A non-empty list shows the add button; a null or empty list hides it. The sheet is built
     * from the first non-empty list only.
     */
    @Override
    public void onBottomSheetOptionsLoaded(ArrayList<BottomSheetOption> bottomSheetOptions) {
        if (bottomSheetOptions != null && bottomSheetOptions.size() > 0) {
            fabChat.show();
            if (this.bottomSheetOptions == null) {
                this.bottomSheetOptions = new ArrayList<>(bottomSheetOptions);
                setupBottomSheet();
            }
        } else {
            fabChat.hide();
        }
    }

    /**
     * Logs the tap as an action before navigating to sign-up.
     */
    private void onSignUpClicked(View view) {
        trackAction("Sign up button click");
        openSignUp();
    }

    /**
     * Opens the login and registration screen at level_0 through a deeplink, passing the guest
     * user type.
     */
    public final void openSignUp() {
        DeeplinkModel deeplinkModel = new DeeplinkModel();
        deeplinkModel.setScreen("UTIL_LOGIN_REGISTRATION");
        deeplinkModel.setParamOne("level_0");
        DeeplinkNavigator.DeeplinkHelperInstance.openDeeplink(requireContext(), deeplinkModel, AppConstants.UserType2.GUEST.getValue());
    }


    /**
     * Shows the placeholder label again. Returning false lets the SearchView also run its default
     * close behaviour.
     */
    private boolean showSearchText() {
        tvSearch.setVisibility(View.VISIBLE);
        return false;
    }


    /**
     * Guests skip all of this. The home search is taken back only after the first load. The
     * open-conversation id is cleared because any chat window has closed. The two strips reload on
     * every resume, but the main list does not.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (presenter.isGuest()) return;

        if (isDataLoaded() && listener.shouldAttachSearch())
            attachSearchListener();
        this.conversationId = null;
        presenter.loadUnRepliedConversations(true);
        presenter.loadDisappearingGroups(true);
        appRouter = ((ValmeraApplication) requireActivity().getApplication()).getAppRouter();
        // Updates the router's session with the current user id and type on each resume.
        appRouter.updateSession(presenter.getUserId(), presenter.getUserType());
    }

    /**
     * Disposing first stops socket and search callbacks from reaching the presenter after it is
     * detached.
     */
    @Override
    public void onDestroy() {
        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
        }
        if (presenter != null) {
            presenter.onDetach();
        }
        super.onDestroy();
    }

    private void showTyping(TypingSocketEvent event) {
        conversationAdapter.setTyping(event, true);
    }

    /**
     * One task is shared by all typing events. Each event cancels the pending hide and reschedules
     * it, so events at 0 s and 2 s clear the indicator at 5 s. Only the latest event is kept for
     * the hide.
     */
    public TypingTask typingTask = new TypingTask();
    /**
     * Bound to the main looper, so the posts below touch the adapters on the UI thread whatever
     * thread calls them.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The indicator is shown right away, and the hide is pushed back to 3000 ms after the latest
     * event.
     */
    public final void onTypingEvent(TypingSocketEvent event) {
        mainHandler.post(() -> showTyping(event));
        mainHandler.removeCallbacks(typingTask);
        typingTask.setEvent(event);
        mainHandler.postDelayed(typingTask, 3000);
    }

    /**
     * Skipped entirely for type 2. Otherwise it takes the first help video of the chat type and
     * shows its row only for tutors.
     */
    public final void setupHelpVideo() {
        if(conversationType == 2)
            return;
        if (presenter.getHelpVideos() != null) {
            for (HelpVideoData helpVideos : presenter.getHelpVideos()) {
                if (helpVideos != null && helpVideos.getType().equals(AppConstants.HelpVideoType.CHAT.getValue())) {
                    helpVideoData = helpVideos;
                    break;
                }
            }
            if (helpVideoData != null && presenter.isTutor()) {
                ll_help_videos.setVisibility(View.VISIBLE);
                ((TextView) ll_help_videos.findViewById(R.id.tv_help_text)).setText(helpVideoData.getButtonText());
            } else
                ll_help_videos.setVisibility(View.GONE);
            // The click listener is set even when the row is hidden; a tap opens whatever
            // helpVideoData holds.
            ll_help_videos.setOnClickListener(this::openHelpVideo);
        }
    }

    /**
     * A horizontal strip that pages like the main list, using its own loading and more-pages flags
     * in the presenter.
     */
    public final void setupUnRepliedConversations() {
        unRepliedAdapter = new ConversationAdapter(requireContext(), new ArrayList<>(0), this, new HorizontalConversationStyle());
        rvUnRepliedConversations.setAdapter(unRepliedAdapter);
        rvUnRepliedConversations.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false));
        rvUnRepliedConversations.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (recyclerView.getLayoutManager() != null && ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition() + 1 == rvUnRepliedConversations.getAdapter().getItemCount()
                        && !presenter.isUnRepliedLoading()
                        && presenter.hasMoreUnRepliedConversations()) {
                    presenter.loadUnRepliedConversations(false);

                }
            }
        });
    }

    /**
     * Same paging rule as the unreplied strip, with the disappearing-group flags.
     */
    public final void setupDisappearingGroups() {
        disappearingGroupAdapter = new ConversationAdapter(requireContext(), new ArrayList<>(0), this, new HorizontalConversationStyle());
        rvDisappearingGroup.setAdapter(disappearingGroupAdapter);
        rvDisappearingGroup.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false));
        rvDisappearingGroup.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (recyclerView.getLayoutManager() != null && ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition() + 1 == rvDisappearingGroup.getAdapter().getItemCount()
                        && !presenter.isDisappearingGroupsLoading()
                        && presenter.hasMoreDisappearingGroups()) {
                    presenter.loadDisappearingGroups(false);

                }
            }
        });
    }


    /**
     * Reloads all three lists with an empty query, but only after the first load and while the
     * spinner is running, so a second trigger while idle does nothing. It then collapses the
     * search view.
     */
    public final void refreshConversationList() {
        if (isDataLoaded() && !isRefreshIdle()) {
            presenter.loadConversations(true, "");
            presenter.loadUnRepliedConversations(true);
            presenter.loadDisappearingGroups(true);

            if (svBatches != null) {
                svBatches.setIconified(true);
            }
        }
    }

    /**
     * A 6022 result carrying the update extra refreshes that single conversation and returns.
     * Without that extra, execution falls into the 169 case, which reloads the first page with the
     * current query when the result is OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 6022:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        if (data.hasExtra("EXT_TO_UPDATE_CONVERSTAION")) {
                            presenter.refreshConversation(data.getStringExtra("PARAM_CONVERSATION_ID"));
                            return;
                        }
                    }
                }
            case 169:
                if (resultCode == Activity.RESULT_OK)
                    presenter.loadConversations(true, svBatches.getQuery().toString());
        }
    }

    public void refreshPage() {

    }

    /**
     * Sets a white search plate. Expanding the view fills the width and hides the label, and
     * closing it shows the label again.
     */
    public final void setupSearch() {
        svBatches.findViewById(R.id.search_plate)
                .setBackgroundColor(getResources().getColor(R.color.white));
        svBatches.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                svBatches.setMaxWidth(Integer.MAX_VALUE);
                tvSearch.setVisibility(View.GONE);
            }
        });
        svBatches.setOnCloseListener(() -> showSearchText());

        svBatches.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling; searching is
                // driven by text changes alone.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Every change, including clearing the text, goes through the 750 ms debounce
                // rather than straight to the presenter.
                searchSubject.onNext(query);
                return true;
            }
        });
    }

    /**
     * The host is cast to BaseHomeActivity; if the cast or the call fails, the exception is logged
     * and the home search stays unattached.
     */
    public void attachSearchListener() {
        try {
            ((BaseHomeActivity) getActivity()).setSearchListener((s, query) -> onTabSearch(s, query));
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Only searches from the tab whose title matches the chats page string reach the debounce.
     */
    private void onTabSearch(String s, String query) {
        if (s.equals(getString(R.string.view_pager_home_chats)))
            searchSubject.onNext(query);
    }

    /**
     * Reloads all three lists with an empty query, but only when the search view holds text that
     * ViewUtils accepts. The text in the view itself is left unchanged.
     */
    public void resetSearch() {
        if (presenter != null && svBatches != null && ViewUtils.isValidText(svBatches.getQuery().toString())) {
            presenter.loadConversations(true, "");
            presenter.loadUnRepliedConversations(true);
            presenter.loadDisappearingGroups(true);
        }
    }

    /**
     * Posted to mainHandler as a plain Runnable rather than scheduled on a Timer, and it hides
     * typing for the stored event.
     */
    public class TypingTask extends TimerTask {
        public TypingSocketEvent event;

        public TypingTask() {
        }

        public void setEvent(TypingSocketEvent event) {
            this.event = event;
        }

        @Override
        public void run() {
            conversationAdapter.setTyping(event, false);
        }
    }

    /**
     * Builds the sheet once. Choosing an option with a deeplink opens it and dismisses the sheet,
     * while a null deeplink leaves the sheet open. The add button is wired here, so it does
     * nothing until the options arrive.
     */
    public final void setupBottomSheet() {
        if (bottomSheetDialog == null) {
            bottomSheetDialog = new BottomSheetDialog(requireActivity());
            View sheetView = requireActivity().getLayoutInflater().inflate(R.layout.layout_bottom_sheet_options, null, false);
            RecyclerView rvBottomSheetOptions = sheetView.findViewById(R.id.rvBottomSheetOptions);
            rvBottomSheetOptions.setLayoutManager(new LinearLayoutManager(requireContext()));
            BottomSheetAdapter bottomSheetAdapter = new BottomSheetAdapter(bottomSheetOptions, new BottomSheetAdapter.OnOptionClickListener() {
                @Override
                public void onOptionClick(DeeplinkModel deeplink) {
                    if (deeplink != null) {
                        DeeplinkNavigator.DeeplinkHelperInstance.openDeeplink(requireContext(), deeplink, null);
                        bottomSheetDialog.dismiss();
                    }
                }
            });
            rvBottomSheetOptions.setAdapter(bottomSheetAdapter);
            TextView tvCancel = sheetView.findViewById(co.valmera.kconcept.R.id.tvCancel);
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomSheetDialog.dismiss();
                }
            });
            bottomSheetDialog.setContentView(sheetView);

            fabChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tracking failure is logged so that the sheet still opens.
                    try {
                        trackEvent("chat_plus_icon_click");
                    } catch (Exception e) {
                        ErrorLogger.logException(e);
                    }
                    bottomSheetDialog.show();
                }
            });
        }
    }

    /**
     * Logs the action under the "ACTION" key; any failure is logged rather than thrown.
     */
    public final void trackAction(String event) {
        try {
            HashMap<String, Object> props = new HashMap<String, Object>();
            props.put("ACTION", event);
            AnalyticsTracker2.INSTANCE.logAction(props, requireContext());
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Online status is applied to the unreplied strip and the main list; the disappearing-group
     * strip is not updated.
     */
    public final void onOnlineOfflineEvent(OnlineOfflineSocketEvent event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                unRepliedAdapter.updateOnlineStatus(event);
                conversationAdapter.updateOnlineStatus(event);
            }
        });
    }

    /**
     * New messages update only the main list.
     */
    public final void onMessageEvent(MessageSocketEvent event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                conversationAdapter.onNewMessage(event);
            }
        });
    }

    /**
     * The type is matched case-insensitively. "add" and "permissions" need a conversation, while
     * "delete" uses only the conversation id. Each change is posted to the main thread.
     */
    public final void handleConversationEvent(ConversationSocketEvent event) {
        if (!TextUtils.isEmpty(event.getType()) && event.getType().equalsIgnoreCase("add") && event.getConversation() != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // If the current user created the last message (ids compared with ==), the
                    // unread count is zeroed before the row is added or updated.
                    if (event.getConversation().getLastMessageDetails().getLastMessageCreatedBy() == presenter.getCurrentUser().getId()) {
                        event.getConversation().setUnreadMessageCount(0);
                    }
                    conversationAdapter.addOrUpdateConversation(event.getConversation(), conversationId);
                    // Reports a "receive" status for the conversation's last message through the
                    // router.
                    appRouter.sendMessageStatus(event.getConversation().getConversationId(), event.getConversation().getLastMessageDetails().getLastMessageId(), "receive");
                    if (conversationAdapter != null) {
                        setEmptyState(conversationAdapter.getItemCount() <= 0);
                    }
                }
            });
        }
        if (!TextUtils.isEmpty(event.getType()) && event.getType().equalsIgnoreCase("permissions") && event.getConversation() != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    conversationAdapter.updateConversation(event.getConversation());
                    if (conversationAdapter.getItemCount() <= 0)
                        setEmptyState(true);
                    else
                        setEmptyState(false);
                }
            });
        }
        // Deleted conversations leave the unreplied strip and the main list; the
        // disappearing-group strip keeps them.
        if (!TextUtils.isEmpty(event.getType()) && event.getType().equalsIgnoreCase("delete")) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    unRepliedAdapter.removeConversation(event.getConversationId());
                    conversationAdapter.removeConversation(event.getConversationId());
                }
            });
        }
    }

    /**
     * Hosts override shouldAttachSearch to keep their search bar away from this list.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Whether the list takes the home screen's search bar; the home screens do.
         */
        default boolean shouldAttachSearch() {
            return true;
        }
    }

    /**
     * The student home's name for the host's interface.
     */
    public interface Listener extends OnFragmentInteractionListener {
    }

    // Called by the home screens: showing the page loads it the first time and takes the home's
    // search; the add button opens the "+" sheet; a page change or a refresh reloads the lists
    // once the first load has run. A guest has none of them.

    public void onTabShown() {
        // Does nothing for guests or before injection. Otherwise it runs the first load once and
        // takes the home search when the host allows it.
        if (presenter == null || presenter.isGuest()) return;
        loadData();
        if (listener != null && listener.shouldAttachSearch())
            attachSearchListener();
    }

    public void onShown() {
        onTabShown();
    }

    /**
     * Has no effect until setupBottomSheet has built the sheet from non-empty options.
     */
    public void onNewChatRequested() {
        if (bottomSheetDialog != null)
            bottomSheetDialog.show();
    }

    public void onFabClick() {
        onNewChatRequested();
    }

    /**
     * Skipped for guests and before the first load. Otherwise it reloads all three lists with an
     * empty query.
     */
    public void reloadChats() {
        if (presenter != null && !presenter.isGuest() && isDataLoaded()) {
            presenter.loadConversations(true, "");
            presenter.loadUnRepliedConversations(true);
            presenter.loadDisappearingGroups(true);
        }
    }

    public void onTabChanged() {
        reloadChats();
    }

    /**
     * Adds tutor_id for tutors. Unlike trackAction, failures propagate to the caller, so the add
     * button wraps this call in a catch.
     */
    public final void trackEvent(String eventName) {
        HashMap<String, Object> props = new HashMap<String, Object>();
        props.put("screen_name", "chat");
        if (presenter.isTutor()) {
            props.put("tutor_id", presenter.getTutorDetails().getTutorId());
        }
        Analytics2.INSTANCE.logEvent(eventName, props, requireContext());
    }

    // the tutor and student homes call the same hooks by these names

    public void onTabSelected() {
        // Same as onTabShown.
        onTabShown();
    }

    /**
     * Same as onTabShown, so it triggers a load only the first time.
     */
    public void refreshList() {
        onTabShown();
    }

    /**
     * Same as reloadChats.
     */
    public void refresh() {
        reloadChats();
    }

    /**
     * Same as onNewChatRequested.
     */
    public void onAddClicked() {
        onNewChatRequested();
    }
}
