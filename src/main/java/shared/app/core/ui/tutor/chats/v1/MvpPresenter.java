package shared.app.core.ui.tutor.chats.v1;

import java.util.List;

import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.data.model.jwplayer.HelpVideoData;
import co.valmera.app.data.model.login_signup_otp.TutorLoginDetails;
import co.valmera.app.ui.base.BasePresenter2;

/**
 * Loads the chats list's three lists page by page (conversations with a search text, unreplied
 * ones, disappearing groups) and one conversation again.
 */
public interface MvpPresenter<V extends ChatsView> extends BasePresenter2<V> {

    /**
     * 1 the user's conversations, 2 the student groups.
     */
    void setConversationType(int conversationType);

    void loadConversations(boolean toClearList, String query);

    void loadUnRepliedConversations(boolean toClearList);

    void loadDisappearingGroups(boolean toClearList);

    void refreshConversation(String conversationId);

    void setLoading(boolean loading);

    void setUnRepliedLoading(boolean loading);

    void setDisappearingGroupsLoading(boolean loading);

    boolean isLoading();

    boolean isUnRepliedLoading();

    boolean isDisappearingGroupsLoading();

    boolean hasMoreConversations();

    boolean hasMoreUnRepliedConversations();

    boolean hasMoreDisappearingGroups();

    List<HelpVideoData> getHelpVideos();

    int getUserType();

    UserBaseModel getCurrentUser();

    TutorLoginDetails getTutorDetails();
}
