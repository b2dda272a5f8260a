/*
 * Loads three lists (all conversations, unreplied ones and disappearing groups) through one load
 * helper. Each list has its own Paging record holding the next page, whether a request is in
 * flight and whether more pages follow. A load with toClearList resets its list to page 1 and
 * shows the refresh loader, and each success moves that list on one page. Paging state changes
 * even with no view, but results reach the view only while it is attached. refreshConversation
 * fetches one conversation without touching paging, and the profile getters read DataManager.
 */
package shared.app.core.ui.tutor.chats.v1;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.data.model.chatV2.Conversation;
import co.valmera.app.data.model.chatV2.ConversationModelV2;
import co.valmera.app.data.model.jwplayer.HelpVideoData;
import co.valmera.app.data.model.login_signup_otp.LoginResponse;
import co.valmera.app.data.model.login_signup_otp.TutorLoginDetails;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Loads the chats list's three lists from the server, each with its own page and loading state;
 * the first page of conversations also brings the header and the "+" sheet's choices.
 */
public class ChatsPresenter<V extends ChatsView> extends BasePresenter<V> implements MvpPresenter<V> {

    /**
     * Sent with every conversations request; a change applies from the next load.
     */
    private int conversationType = 1;
    private final Paging conversations = new Paging();
    private final Paging unReplied = new Paging();
    private final Paging disappearing = new Paging();

    @Inject
    public ChatsPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    @Override
    public void setConversationType(int conversationType) {
        this.conversationType = conversationType;
    }

    @Override
    public void loadConversations(boolean toClearList, String query) {
        // next() runs before load, so a clearing load resets the page to 1 before the request is
        // built.
        load(conversations, toClearList, getDataManager().getConversations(conversationType, conversations.next(toClearList), query), data -> {
            // Header title and sheet choices arrive only with a first-page load.
            if (toClearList) {
                getMvpView().setHeaderTitle(data.getHeaderTitle());
                getMvpView().onBottomSheetOptionsLoaded(data.getBottomSheetOptions());
            }
            getMvpView().onConversationsLoaded(toClearList, data, null);
        }, error -> getMvpView().onConversationsLoaded(toClearList, new ConversationModelV2.ConversationResponse(), error));
    }

    @Override
    public void loadUnRepliedConversations(boolean toClearList) {
        // An error gives the view an empty list together with the message.
        load(unReplied, toClearList, getDataManager().getUnRepliedConversations(unReplied.next(toClearList)),
                data -> getMvpView().onUnRepliedConversationsLoaded(toClearList, listOf(data), null),
                error -> getMvpView().onUnRepliedConversationsLoaded(toClearList, new ArrayList<>(), error));
    }

    @Override
    public void loadDisappearingGroups(boolean toClearList) {
        load(disappearing, toClearList, getDataManager().getDisappearingGroups(disappearing.next(toClearList)),
                data -> getMvpView().onDisappearingGroupsLoaded(toClearList, listOf(data), null),
                error -> getMvpView().onDisappearingGroupsLoaded(toClearList, new ArrayList<>(), error));
    }

    @Override
    public void refreshConversation(String conversationId) {
        // Neither the paging state nor the loaders are touched; the result or error reaches the
        // view only while it is attached.
        getCompositeDisposable().add(getDataManager().fetchConversation(conversationId)
                .subscribeOn(getSchedulerProvider().ioThread())
                .observeOn(getSchedulerProvider().mainThread())
                .subscribe(response -> {
                    if (isViewAttached()) {
                        getMvpView().onConversationUpdated(response.getData());
                    }
                }, throwable -> {
                    if (isViewAttached()) {
                        getMvpView().showError(message(throwable));
                    }
                }));
    }

    private void load(Paging paging, boolean toClearList, Observable<ConversationModelV2> call,
                      io.reactivex.functions.Consumer<ConversationModelV2.ConversationResponse> onPage,
                      io.reactivex.functions.Consumer<String> onError) {
        // Marked in flight before subscribing; the setLoading methods let the view set it too.
        paging.loading = true;
        if (toClearList) {
            // The refresh loader is shown only for a clearing load, but every result hides it.
            getMvpView().showRefreshLoading();
        }
        getCompositeDisposable().add(call
                .subscribeOn(getSchedulerProvider().ioThread())
                .observeOn(getSchedulerProvider().mainThread())
                .subscribe(response -> {
                    paging.loading = false;
                    // Moves on only after a success, e.g. a clearing load asks for page 1 and
                    // leaves 2 for the next; after an error the page stays, so a retry asks for
                    // the same page.
                    paging.page++;
                    // A response with no data counts as the last page.
                    paging.hasMore = response.getData() != null && response.getData().hasMore();
                    if (isViewAttached()) {
                        getMvpView().hideRefreshLoading();
                        // The callback always gets a response, empty when the server sent none.
                        onPage.accept(response.getData() != null ? response.getData() : new ConversationModelV2.ConversationResponse());
                    }
                }, throwable -> {
                    // An error leaves hasMore as it was.
                    paging.loading = false;
                    if (isViewAttached()) {
                        getMvpView().hideRefreshLoading();
                        onError.accept(message(throwable));
                    }
                }));
    }

    private static ArrayList<Conversation> listOf(ConversationModelV2.ConversationResponse data) {
        // A null response or list gives a new empty list.
        return data == null || data.getConversationList() == null ? new ArrayList<>() : data.getConversationList();
    }

    private static String message(Throwable throwable) {
        // The server's message is used when it is not empty; otherwise the throwable's own
        // message, which may be null.
        if (throwable instanceof RetrofitException && !((RetrofitException) throwable).getErrorMessage().isEmpty()) {
            return ((RetrofitException) throwable).getErrorMessage();
        }
        return throwable.getMessage();
    }

    @Override
    public void setLoading(boolean loading) {
        // Lets the view set the flag that load sets and clears.
        conversations.loading = loading;
    }

    @Override
    public void setUnRepliedLoading(boolean loading) {
        unReplied.loading = loading;
    }

    @Override
    public void setDisappearingGroupsLoading(boolean loading) {
        disappearing.loading = loading;
    }

    @Override
    public boolean isLoading() {
        // Whether a conversations request is in flight, as load or the view last set it.
        return conversations.loading;
    }

    @Override
    public boolean isUnRepliedLoading() {
        return unReplied.loading;
    }

    @Override
    public boolean isDisappearingGroupsLoading() {
        return disappearing.loading;
    }

    @Override
    public boolean hasMoreConversations() {
        // False until the first successful page says more follow.
        return conversations.hasMore;
    }

    @Override
    public boolean hasMoreUnRepliedConversations() {
        return unReplied.hasMore;
    }

    @Override
    public boolean hasMoreDisappearingGroups() {
        return disappearing.hasMore;
    }

    @Override
    public List<HelpVideoData> getHelpVideos() {
        return getDataManager().getHelpVideoList();
    }

    @Override
    public int getUserType() {
        return getDataManager().getUserType();
    }

    @Override
    public UserBaseModel getCurrentUser() {
        return getCurrentUserModel();
    }

    @Override
    public TutorLoginDetails getTutorDetails() {
        // Parses the stored login JSON on each call; missing JSON or missing tutor details give a
        // new empty TutorLoginDetails, so the result is never null.
        String json = getDataManager().getLoginDetailsJson();
        LoginResponse details = json == null ? null : new Gson().fromJson(json, LoginResponse.class);
        return details != null && details.getTutorDetails() != null ? details.getTutorDetails() : new TutorLoginDetails();
    }

    /**
     * One list's place: the page to ask for next, whether one is on its way, whether more follow.
     */
    private static class Paging {
        /**
         * Pages count from 1.
         */
        int page = 1;
        boolean loading;
        boolean hasMore;

        /**
         * Returns the page to request; fromStart resets it to 1 first, and load moves it on after
         * a success.
         */
        int next(boolean fromStart) {
            if (fromStart) {
                page = 1;
            }
            return page;
        }
    }
}
