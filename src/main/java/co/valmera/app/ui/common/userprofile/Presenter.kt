/*
 * Sends each profile request through the base presenter's call under its own tag and, on success,
 * tells the attached view. Chat access and batch management are both granted only when the viewer
 * is a tutor. A user counts as logged in when the stored login mode equals the logged-in mode's
 * type.
 */
package co.valmera.app.ui.common.userprofile

import co.valmera.app.data.DataManager
import co.valmera.app.data.model.base.UserBaseModel
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.rx.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * A user's profile: its tabs, picture and status, and whether the viewer may chat with the user or
 * manage their batches.
 */
class Presenter<V : LiveSessionBinding> @Inject constructor(
    dataManager: DataManager, schedulerProvider: SchedulerProvider, compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    fun isUserLoggedIn(): Boolean = getDataManager().loginMode == AppConstants.LoginMode.MODE_LOGGED_IN.type

    fun getLoggedInUser(): UserBaseModel = currentUserModel

    /**
     * Hands the given permissions back unchanged, as an array.
     */
    fun getPermissionRequests(vararg permissions: String): Array<String> = arrayOf(*permissions)

    fun canManageBatches(): Boolean = isTutor()

    fun hasChatAccess(): Boolean = isTutor()

    fun fetchProfileTabs(userId: Int) {
        call(getDataManager().getProfileTabs(userId), { getMvpView().onTabsLoaded(it.data) }, "API_PROFILE_TABS")
    }

    /**
     * An empty url removes the picture.
     */
    fun updateProfilePicture(url: String, userId: Int) {
        call(getDataManager().updateProfilePicture(userId, url), {
            // The callback is chosen by the url that was sent, not by the response: "" means
            // removed, and any other url means updated.
            if (url.isEmpty()) getMvpView().onProfileImageRemoved() else getMvpView().onProfileImageUpdated(url)
        }, "API_PROFILE_PICTURE")
    }

    fun updateStudentActiveStatus(studentId: Int, isActive: Int) {
        // The view is given the isActive value that was sent, once the server accepts it.
        call(getDataManager().updateStudentActiveStatus(studentId, isActive),
            { getMvpView().setUserActive(isActive) }, "API_STUDENT_STATUS")
    }

    fun removeUser(userId: Int) {
        call(getDataManager().removeUser(userId), { getMvpView().onUserRemoved() }, "API_REMOVE_USER")
    }
}
