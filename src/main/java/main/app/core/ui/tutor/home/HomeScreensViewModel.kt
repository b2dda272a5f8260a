/*
 * Holds the tutor home's state as LiveData the screen observes. loadHomeData first pushes the
 * toolbar items, the first share card and the category flag straight from stored organisation
 * details, then fetches the bottom tabs on an IO thread and posts loading, success or error.
 * fetchBatchDetails checks a linked batch code against the tutor's batches the same way. Profile
 * and plan checks read the DataManager or a DrawerViewModel built on it. Every subscription goes
 * into one CompositeDisposable that onCleared disposes, so no result is posted after the ViewModel
 * is cleared.
 */
package main.app.core.ui.tutor.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.base.ToolbarItem
import co.valmera.app.data.model.base.UserBaseModel
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import co.valmera.app.data.model.login_signup_otp.TutorLoginDetails
import co.valmera.app.data.model.tabs.BottomTabsResponse
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.Resource
import co.valmera.app.ui.common.appSharability.data.AppSharingData
import co.valmera.app.ui.home.viewmodel.DrawerViewModel
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.rx.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import main.app.core.utils.livedata.ViewEvent

/**
 * The tutor's home: its bottom tabs as the server gives them, the toolbar's items and the share
 * card as the organisation sets them, a batch a link names, and the plan gates of the profile.
 */
class HomeScreensViewModel(private val dataManager: DataManager) : ViewModel() {

    /**
     * Holds the tab and batch requests; onCleared disposes them all together.
     */
    private val disposables = CompositeDisposable()
    /**
     * Supplies the IO thread the requests run on and the main thread their results are posted
     * from.
     */
    private val schedulers = SchedulerProvider()
    /**
     * Built on the same DataManager; the user, tutor, login and permission calls below go through
     * it.
     */
    private val drawer = DrawerViewModel(dataManager)

    private val bottomTabsLiveData = MutableLiveData<Resource<BottomTabsResponse>>()
    /**
     * Wrapped in ViewEvent so the screen handles these items once, even when an observer gets the
     * last value again on re-subscribing.
     */
    private val toolbarItemsLiveData = MutableLiveData<ViewEvent<ArrayList<ToolbarItem>>>()
    private val openCategoryLiveData = MutableLiveData<Boolean?>()
    private val appSharingLiveData = MutableLiveData<ViewEvent<AppSharingData>>()
    private val homeTabIdLiveData = MutableLiveData<Resource<String>>()
    private val surveyHashLiveData = MutableLiveData<String?>()
    private val deeplinkLiveData = MutableLiveData<DeeplinkModel>()
    private val feedbackLiveData = MutableLiveData<Resource<*>>()

    fun getDataManager(): DataManager = dataManager

    fun getBottomTabsLiveData(): LiveData<Resource<BottomTabsResponse>> = bottomTabsLiveData
    fun getToolbarItemsLiveData(): LiveData<ViewEvent<ArrayList<ToolbarItem>>> = toolbarItemsLiveData
    fun getOpenCategoryLiveData(): LiveData<Boolean?> = openCategoryLiveData
    fun getAppSharingLiveData(): LiveData<ViewEvent<AppSharingData>> = appSharingLiveData
    fun getHomeTabIdLiveData(): LiveData<Resource<String>> = homeTabIdLiveData
    fun getSurveyHashLiveData(): LiveData<String?> = surveyHashLiveData
    fun getDeeplinkLiveData(): LiveData<DeeplinkModel> = deeplinkLiveData
    fun getFeedbackLiveData(): LiveData<Resource<*>> = feedbackLiveData

    /**
     * Reads the same stored details as getSavedOrganizationDetails; either may be null.
     */
    fun getOrganizationDetails(): OrganizationDetails? = dataManager.organizationDetails

    fun getSavedOrganizationDetails(): OrganizationDetails? = dataManager.organizationDetails

    fun getCurrentUser(): UserBaseModel = drawer.currentUser

    fun getTutorDetails(): TutorLoginDetails = drawer.tutorDetails

    fun isTutorLoggedIn(): Boolean = drawer.isTutorLoggedIn

    /**
     * A premium plan the stored profile holds and has not lapsed.
     */
    fun isTutorPremium(): Boolean =
        getTutorDetails().premiumType == "premium" && getTutorDetails().premiumStatus == AppConstants.YesNoFlag.YES.value

    /**
     * A stored flag read by name; no network call.
     */
    fun isBatchCreationBlocked(): Boolean = dataManager.hasFlag("batchCreationBlocked")

    /**
     * Premium tutors are never restricted: a non-premium tutor with the flag set gives true, a
     * premium one false whatever the flag.
     */
    fun hasAddBatchRestriction(): Boolean = !isTutorPremium() && dataManager.hasFlag("addBatchRestriction")

    /**
     * The type of the user links from this screen are opened for.
     */
    fun getDeeplinkExtras(): Int = dataManager.userType

    /**
     * Whether the survey of that hash is still to be shown (it was not shown before).
     */
    fun shouldShowSurvey(surveyHash: String?): Boolean =
        !surveyHash.isNullOrEmpty() && !dataManager.hasFlag("survey_$surveyHash")

    fun loadHomeData() {
        val organization = getOrganizationDetails()
        // With no organisation or no toolbar list, nothing is posted and observers keep whatever
        // they had.
        organization?.toolbarItems?.let { toolbarItemsLiveData.value = ViewEvent(it) }
        // Only the first share card is used; an empty list posts nothing.
        organization?.appSharingDataList?.firstOrNull()?.let { appSharingLiveData.value = ViewEvent(it) }
        // True only when the organisation's value equals the YES flag value; any other value, null
        // included, gives false.
        organization?.let { openCategoryLiveData.value = it.toShowCategorySelection == AppConstants.YesNoFlag.YES.value }

        // Loading is posted before subscribing, so an observer sees it before the result.
        bottomTabsLiveData.value = Resource.loading()
        disposables.add(dataManager.getHomeTabs()
            .subscribeOn(schedulers.ioThread())
            .observeOn(schedulers.mainThread())
            .subscribe({ bottomTabsLiveData.value = Resource.success(it) },
                { bottomTabsLiveData.value = Resource.error(readable(it)) }))
    }

    /**
     * A link's batch: "0" (open the batch) when it is one of the tutor's, an error otherwise.
     */
    fun fetchBatchDetails(batchCode: String?) {
        // A null or empty code returns without posting, not even a loading state.
        if (batchCode.isNullOrEmpty()) return
        homeTabIdLiveData.value = Resource.loading()
        disposables.add(dataManager.getEventBatches()
            .subscribeOn(schedulers.ioThread())
            .observeOn(schedulers.mainThread())
            .subscribe({ batches ->
                homeTabIdLiveData.value = if (batches.any { it.batchCode == batchCode }) Resource.success("0")
                else Resource.error(Exception("Batch $batchCode not found"))
            }, { homeTabIdLiveData.value = Resource.error(readable(it)) }))
    }

    /**
     * The permissions the home asks for, as it asks for them.
     */
    fun checkPermissions(vararg permissions: String): Array<String> = arrayOf(*permissions)

    /**
     * Records through the drawer that permissions were accepted.
     */
    fun onPermissionsGranted() {
        drawer.setPermissionAccepted(true)
    }

    /**
     * A RetrofitException with a non-empty server message becomes an Exception carrying that
     * message, with the original as its cause; anything else is returned unchanged.
     */
    private fun readable(error: Throwable): Throwable {
        val message = (error as? RetrofitException)?.errorMessage
        return if (message.isNullOrEmpty()) error else Exception(message, error)
    }

    /**
     * Stops both requests so their callbacks cannot post to LiveData after the screen is gone.
     */
    override fun onCleared() {
        disposables.dispose()
    }
}
