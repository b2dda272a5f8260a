/*
 * Shows a user's profile as a collapsing header above a tabbed pager, and lets the viewer contact
 * the user or change their profile picture. onCreate finds the user id and an optional starting
 * tab, either from a VIEW deep link's path segments or from intent extras, then asks the presenter
 * for the profile tabs. onTabsLoaded builds one fragment per tab, connects the pager and the tab
 * strip, selects the requested tab and loads the current page. Bottom-sheet choices from the
 * toolbar menu and the picture buttons all come back to onOptionSelected as numeric ids. A picture
 * change runs through a permission check, the file picker, onActivityResult, a size check, the
 * upload and presenter.updateProfilePicture, and the resulting callbacks set imageChanged so
 * onBackPressed can return the new image url.
 */
package co.valmera.app.ui.common.userprofile

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import co.valmera.app.R
import co.valmera.app.data.model.chat.DbParticipant
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.data.model.studentprofile.MetaData
import co.valmera.app.data.model.studentprofile.Tab
import co.valmera.app.data.model.studentprofile.TabsResponseModel
import co.valmera.app.data.analytics.EventTracker
import co.valmera.app.data.analytics.events.Analytics2
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.common.bottomSheet.MyBottomSheetDTO
import co.valmera.app.ui.common.chat.chatwindow.ChatWindowActivity
import co.valmera.app.ui.common.sheets.AttachmentListener
import co.valmera.app.ui.common.sheets.BottomSheetFragment
import co.valmera.app.ui.common.userprofile.assignments.AssignmentsFragment
import co.valmera.app.ui.common.userprofile.batches.LiveSessionViewModel
import co.valmera.app.ui.common.userprofile.courses.CoursesFragment
import co.valmera.app.ui.common.userprofile.info.ProfileInfoFragment
import co.valmera.app.ui.common.userprofile.payments.PaymentsFragment
import co.valmera.app.ui.common.userprofile.performance.PerformanceFragment
import co.valmera.app.ui.common.utils.adapter.TabPagerAdapter
import co.valmera.app.ui.common.utils.asBoolean
import co.valmera.app.ui.common.utils.dialog.ConfirmDialog
import co.valmera.app.ui.common.utils.toVisibility
import co.valmera.app.ui.common.utils.listeners.UploadListener
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.FileUploadTask
import co.valmera.app.utils.ErrorLogger
import co.valmera.app.utils.FileUtils2
import co.valmera.app.utils.ImageLoader
import co.valmera.app.ui.common.utils.ViewUtils
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import droidninja.filepicker.FilePickerBuilder
import droidninja.filepicker.models.sort.SortingTypes
import kotlinx.android.synthetic.main.activity_student_profile.*
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import javax.inject.Inject
import kotlin.math.abs

/**
 * Acts as the view for the injected presenter and as the callback target for its tab fragments and
 * the bottom sheet, so most methods here are entry points called from outside rather than from
 * each other.
 */
class UserProfileActivity : BaseActivity(), LiveSessionBinding,
        View.OnClickListener, AttachmentListener,
        ProfileInfoFragment.Callback,
        LiveSessionViewModel.Callback {

    /**
     * The id is stored as a String extra, and onCreate parses it with toIntOrNull, so a missing or
     * non-numeric value falls back to the logged-in user's id.
     */
    companion object IntentBuilder {
        fun createIntent(context: Context, userID: String): Intent =
                Intent(context, UserProfileActivity::class.java).putExtra("EXTRA_USER_ID", userID)
    }

    /**
     * Created at the end of onCreate on the main thread and used to post upload-error UI work;
     * onDestroy clears anything still pending on it.
     */
    private var handler: Handler? = null
    /**
     * Set by onProfileImageUpdated and onProfileImageRemoved; when true, onBackPressed returns
     * RESULT_OK with the current image url instead of a plain back.
     */
    private var imageChanged = false
    /**
     * Comes from the profile's edit permission in onTabsLoaded and gates the edit-picture icon
     * both there and in applyScrollOffset.
     */
    private var canEditProfile = false
    /**
     * Decided in onUserTypeLoaded and read by onCreateOptionsMenu, which is why that method calls
     * invalidateOptionsMenu after changing it.
     */
    private var showChatOption = false
    /**
     * True only while the selected page is a LiveSessionViewModel and the user can manage batches
     * or chat; the fab is shown only when this is true and fabAllowed is false.
     */
    private var showFab = false

    private var profileUserRoleType: AppConstants.UserType2? = null
    /**
     * Stays -1 until onCreate resolves it from the deep link, the extra or the logged-in user.
     */
    private var userId: Int = -1
    /**
     * Handed to the batches tab fragment when it is created in onTabsLoaded.
     */
    private var batchCode: String? = null
    /**
     * Holds the raw tab key from the deep link or extra; onTabsLoaded maps short keys to localized
     * titles before looking up the page.
     */
    private var tabName: String? = null
    /**
     * Kept in the same order as the pager pages, so onPageSelected can index it by page position.
     */
    private var tabs: ArrayList<Tab>? = null
    private var currentTab: Tab? = null
    /**
     * Last collapse fraction applied to the header, from 0 (expanded) to 1 (collapsed). Layout is
     * recomputed only when a new fraction differs, so starting at 1f means a first callback that
     * reports fully collapsed changes nothing.
     */
    private var scrollOffset = 1f
    private var bottomSheet: BottomSheetFragment? = null
    private var metaData: MetaData? = null
    /**
     * Last value passed to onFabVisibilityChanged; updateFabForFragment reads it to decide between
     * show and hide.
     */
    private var fabAllowed = false

    @Inject
    lateinit var presenter: Presenter<LiveSessionBinding>
    private var pagerAdapter: TabPagerAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_profile)
        attachPresenter()

        // Only a logged-in user resolves an id; otherwise the screen is backed out of.
        if (presenter.isUserLoggedIn()) {
            // For a VIEW intent the user id is the third path segment and an optional fourth
            // segment is the tab key. For example, segments [a, b, 42, batch] give userId 42 and
            // tabName "batch".
            if (intent.action != null && intent.action == Intent.ACTION_VIEW) {
                try {
                    val list = intent?.data?.pathSegments
                    if (list != null) {
                        userId = list[2].toInt()
                        if (list.size > 3) {
                            // The tab key is written back into the intent as EXTRA_TAB_NAME and
                            // then read from there, so both launch paths store it the same way.
                            intent.putExtra("EXTRA_TAB_NAME", list[3])
                            if (intent.hasExtra("EXTRA_TAB_NAME"))
                                tabName = intent.getStringExtra("EXTRA_TAB_NAME")
                        }
                    }

                } catch (e: Exception) {
                    ErrorLogger.logException(e)
                    this.showError(R.string.error_loading)
                    finish()
                    return
                }
            } else {
                userId = intent.getStringExtra("EXTRA_USER_ID")?.toIntOrNull()
                        ?: presenter.getLoggedInUser().id

                if (intent.hasExtra("EXTRA_TAB_NAME"))
                    tabName = intent.getStringExtra("EXTRA_TAB_NAME")

                if (intent.hasExtra("EXTRA_OPENED_BATCH_CODE"))
                    batchCode = intent.getStringExtra("EXTRA_OPENED_BATCH_CODE")
            }
        } else {
            onBackPressed()
        }

        // Logged with the resolved userId, which is still -1 when the user was not logged in.
        val event: HashMap<String, Any> = hashMapOf("ACTION" to "Profile Click")
        EventTracker.logEvent(this@UserProfileActivity, event, userId)


        // Each app bar scroll change is converted into a 0 to 1 fraction that drives the header
        // shrink in applyScrollOffset.
        app_bar_layout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, offset ->
            onAppBarOffsetChanged(appBarLayout, offset)
        })

        setSupportActionBar(toolbar as Toolbar?)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle("")

        profilePicture.setOnClickListener(this)
        ediProfilePicture.setOnClickListener(this)

        // The adapter starts empty; onTabsLoaded adds the pages once the presenter delivers the
        // tabs.
        pagerAdapter = TabPagerAdapter(supportFragmentManager)

        if (::presenter.isInitialized) {
            // The fetch result arrives through onTabsLoaded, which builds the pages and reads
            // metaData.
            presenter.fetchProfileTabs(userId)
        }

        // The sheet reports the chosen item and its holder tag back through onOptionSelected.
        bottomSheet = BottomSheetFragment(supportFragmentManager, this)
        handler = Handler()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val properties = HashMap<String, Any>()
        return when (item.itemId) {
            R.id.item_call -> {
                trackEvent("profile_call_click")
                ErrorLogger.makeCall(this@UserProfileActivity, metaData?.mobile)
                true
            }

            android.R.id.home -> {
                onBackPressed()
                true
            }

            // Builds the contact sheet with ids 20 (SMS) and 21 (email), and adds id 24 (call)
            // only for student or parent profiles. The ids are handled in onOptionSelected.
            R.id.item_more -> {
                val items: MutableList<MyBottomSheetDTO> = ArrayList()

                items.add(
                    MyBottomSheetDTO(
                        getString(R.string.send_sms),
                        R.drawable.ic_send_sms_new,
                        20
                    )
                )
                items.add(
                    MyBottomSheetDTO(
                        getString(R.string.send_email),
                        R.drawable.ic_mail_new,
                        21
                    )
                )

                when {
                    // profileUserRoleType is set at the end of onTabsLoaded, so before the tabs
                    // load neither call entry is added.
                    profileUserRoleType == AppConstants.UserType2.STUDENT -> {
                        items.add(
                            MyBottomSheetDTO(
                                getString(R.string.call_student),
                                R.drawable.ic_phone_call,
                                24
                            )
                        )
                    }
                    profileUserRoleType == AppConstants.UserType2.PARENT -> {
                        items.add(
                            MyBottomSheetDTO(
                                getString(R.string.call_parent),
                                R.drawable.ic_phone_call,
                                24
                            )
                        )
                    }
                }

                bottomSheet?.showOptions(items, "PROFILE_MORE_OPTIONS")

                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The menu is inflated only when chat is allowed, and the separate chat icon view follows
        // the same flag. Returning true still displays whatever menu there is.
        if (showChatOption) {
            menuInflater.inflate(R.menu.menu_user_profile, menu)
        }

        iv_chat.visibility = showChatOption.toVisibility()
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any queued upload-error post so it cannot touch views after the activity is
        // destroyed.
        handler?.removeCallbacksAndMessages(null)
    }

    override fun onBackPressed() {
        // After a picture change the caller gets RESULT_OK with img_url, which is an empty string
        // after a removal, or null if metaData never loaded.
        if (imageChanged) {
            val intent = Intent()
            intent.putExtra("img_url", metaData?.imageUrl)
            setResult(Activity.RESULT_OK, intent)
            finish()
        } else
            super.onBackPressed()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.profilePicture -> {
                // Opens the full picture viewer with a shared-element transition named
                // "user_image", but only when an image url exists.
                if (!TextUtils.isEmpty(metaData?.imageUrl)) {
                    val options: ActivityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(
                            this, profilePicture, "user_image")
                    val intent = Intent(this, ProfilePictureViewingActivity::class.java)
                    intent.putExtra("USER_NAME", metaData?.name)
                    intent.putExtra("USER_PROFILE_IMAGE", metaData?.imageUrl)
                    startActivity(intent, options.toBundle())
                }
            }

            // Offers id 10 (upload) every time and id 11 (delete) only when a picture is set; both
            // are handled in onOptionSelected.
            R.id.ediProfilePicture -> {
                val event: HashMap<String, Any> = hashMapOf("ACTION" to "Edit Profile Picture")
                EventTracker.logEvent(this@UserProfileActivity, event, userId)

                val items = ArrayList<MyBottomSheetDTO>()
                items.add(
                    MyBottomSheetDTO(
                        getString(R.string.label_upload_photo),
                        R.drawable.ic_upload_gray,
                        10
                    )
                )
                if (ViewUtils.isNotEmpty(metaData?.imageUrl)) {
                    items.add(
                        MyBottomSheetDTO(
                            getString(R.string.label_delete_photo),
                            R.drawable.ic_chat_delete_new,
                            11
                        )
                    )
                }

                bottomSheet?.showOptions(items, "CHANGE_PHOTO_TAG")
            }
        }
    }

    /**
     * Records the new url in metaData so onBackPressed and later dialogs see it. The header
     * already shows the local preview set in onActivityResult.
     */
    override fun onProfileImageUpdated(url: String) {
        imageChanged = true
        showToast(getString(R.string.profile_image_updated))

        metaData?.let {
            it.imageUrl = url
        }

    }

    /**
     * A roleType of -1 means the response carried no type, so the chat option and edit icon are
     * left as they were. Chat is offered only to a tutor with chat access who is viewing someone
     * else's profile.
     */
    fun onUserTypeLoaded(roleType: Int) {
        if (roleType == -1)
            return

        showChatOption = isChatAllowed() && presenter.getLoggedInUser().id != userId
        ediProfilePicture.visibility = if (!canEditProfile) View.GONE else View.VISIBLE
        invalidateOptionsMenu()
    }

    override fun onTabsLoaded(response: TabsResponseModel.TabsResponse?) {
        // Assigned before onUserTypeLoaded runs, because that method uses it to set the edit
        // icon's visibility.
        canEditProfile = response?.metaData?.hasProfileEditingPermission.asBoolean()

        val type = response?.metaData?.type ?: -1
        onUserTypeLoaded(type)

        response?.let {
            tabs = it.tabs
            metaData = it.metaData

            supportActionBar?.setDisplayShowTitleEnabled(false)

            userName.text = response.metaData.name
            ImageLoader.setProfileImage(
                    profilePicture,
                    it.metaData.imageUrl,
                    it.metaData.name
            )

            // Tab names that match no known type get a fresh LiveSessionViewModel with no lookup
            // for an existing fragment.
            for (tab in it.tabs) {
                // Reuse a tab fragment the fragment manager already holds, else create a new one
                val fragment = when (tab.tabName) {
                    AppConstants.ProfileTabType.INFO.value -> pagerAdapter?.let { adapter ->
                        TabPagerAdapter.findFragment(supportFragmentManager, viewPagerProfileTabs.id,
                                adapter.getTabPosition(tab.tabNameToShow?.toLowerCase(Locale.getDefault())))
                    } as? ProfileInfoFragment
                            ?: ProfileInfoFragment.newInstance(it.metaData, tab)
                    AppConstants.ProfileTabType.BATCHES.value -> pagerAdapter?.let { adapter ->
                        TabPagerAdapter.findFragment(supportFragmentManager, viewPagerProfileTabs.id,
                                adapter.getTabPosition(tab.tabNameToShow?.toLowerCase(Locale.getDefault())))
                    } as? LiveSessionViewModel
                            ?: LiveSessionViewModel.newInstanceForBatch(it.metaData, tab, batchCode)
                    AppConstants.ProfileTabType.COURSES.value -> pagerAdapter?.let { adapter ->
                        TabPagerAdapter.findFragment(supportFragmentManager, viewPagerProfileTabs.id,
                                adapter.getTabPosition(tab.tabNameToShow?.toLowerCase(Locale.getDefault())))
                    } as? CoursesFragment
                            ?: CoursesFragment.newInstance(it.metaData, tab)
                    AppConstants.ProfileTabType.PERFORMANCE.value -> pagerAdapter?.let { adapter ->
                        TabPagerAdapter.findFragment(supportFragmentManager, viewPagerProfileTabs.id,
                                adapter.getTabPosition(tab.tabNameToShow?.toLowerCase(Locale.getDefault())))
                    } as? PerformanceFragment
                            ?: PerformanceFragment.newInstance(it.metaData, tab)
                    AppConstants.ProfileTabType.PAYMENTS.value -> pagerAdapter?.let { adapter ->
                        TabPagerAdapter.findFragment(supportFragmentManager, viewPagerProfileTabs.id,
                                adapter.getTabPosition(tab.tabNameToShow?.toLowerCase(Locale.getDefault())))
                    } as? PaymentsFragment
                            ?: PaymentsFragment.newInstance(it.metaData, tab)
                    AppConstants.ProfileTabType.ASSIGNMENTS.value -> pagerAdapter?.let { adapter ->
                        TabPagerAdapter.findFragment(supportFragmentManager, viewPagerProfileTabs.id,
                                adapter.getTabPosition(tab.tabNameToShow?.toLowerCase(Locale.getDefault())))
                    } as? AssignmentsFragment
                            ?: AssignmentsFragment.newInstance(it.metaData, tab)
                    else -> LiveSessionViewModel.newInstance(it.metaData, tab)
                }

                // Titles are stored lowercased with the default locale, and every later
                // getTabPosition lookup lowercases its key the same way so the keys match.
                pagerAdapter?.addTab(fragment, tab.tabNameToShow?.toLowerCase(Locale.getDefault()))
            }
        }

        val viewPager: ViewPager = findViewById(R.id.viewPagerProfileTabs)
        viewPager.adapter = pagerAdapter
        // Setting the limit to the page count keeps every tab's fragment alive instead of
        // recreating it on swipe; with no adapter it falls back to 1.
        viewPager.offscreenPageLimit = pagerAdapter?.count ?: 1

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(i: Int, prcntspoff: Float, prcntspxoff: Int) {}

            override fun onPageScrollStateChanged(i: Int) {}

            // Each selected page logs its tab events, updates the fab and loads its data, and
            // hasLoadedData makes sure each fragment loads only once.
            override fun onPageSelected(i: Int) {
                currentTab = tabs?.get(i)
                currentTab?.let { currentTab ->
                    if (currentTab.webEngageEventName != null) {
                        EventTracker.logWebEngageEvent(currentTab.webEngageEventName, hashMapOf<String, Any>(), this@UserProfileActivity)
                    }
                }
                val baseFragment: BaseFragment? = pagerAdapter?.getItem(i) as? BaseFragment?

                val event: HashMap<String, Any> = hashMapOf("ACTION" to "Profile Tab Clicked")

                // The tabName property is added only when the page has a non-empty title.
                if(!TextUtils.isEmpty(pagerAdapter?.getPageTitle(i))) event["tabName"] = pagerAdapter?.getPageTitle(i).toString()
                EventTracker.logEvent(this@UserProfileActivity, event, userId)

                updateFabForFragment(baseFragment)
                baseFragment?.let {
                    if (!it.hasLoadedData()) {
                        it.loadData()
                    }
                }
            }
        })

        if (!TextUtils.isEmpty(tabName)) {
            // Short keys from links map to localized tab titles, and any other value is used as
            // is. For example, "batch" becomes the batches title, which is then lowercased to
            // match the key stored at addTab.
            tabName = when (tabName) {
                "course" -> getString(R.string.courses)
                "payment" -> getString(R.string.drawer_option_payments)
                "batch" -> getString(R.string.batches)
                "assignment" -> getString(R.string.assignments)
                else -> tabName
            }

            // A result of -1 means no page has that title, and the pager stays on its first page.
            val tabNotPresent = pagerAdapter?.getTabPosition(tabName?.toLowerCase(Locale.getDefault())) == -1
            if (!tabNotPresent) {
                val position = pagerAdapter?.getTabPosition(tabName?.toLowerCase(Locale.getDefault())) ?: 0
                // The listener is already attached, so jumping to a non-zero page runs
                // onPageSelected and loads that page.
                viewPager.currentItem = position
            }
        }

        val tabLayout: TabLayout = findViewById(R.id.profileTabs)
        tabLayout.setupWithViewPager(viewPager)

        if ((pagerAdapter?.count ?: 0) > 0) {
            val fragment: BaseFragment? = pagerAdapter
                    ?.getItem(viewPagerProfileTabs.currentItem) as? BaseFragment?
            fragment?.let {
                if (!it.hasLoadedData()) {
                    it.loadData()
                }
            }
        }

        iv_chat.setOnClickListener { view ->
            onChatClick(view)
        }

        // Any unmatched type becomes GUEST; the result decides the call entry in the more-options
        // sheet.
        metaData?.let {
            profileUserRoleType = when (it.type) {
                AppConstants.UserType2.STUDENT.value -> AppConstants.UserType2.STUDENT
                AppConstants.UserType2.PARENT.value -> AppConstants.UserType2.PARENT
                AppConstants.UserType2.TUTOR.value -> AppConstants.UserType2.TUTOR
                else -> AppConstants.UserType2.GUEST
            }
        }
    }

    /**
     * Called by a tab fragment. The value is stored even when the fab is hidden, and the fab shows
     * only when the current page allows it (showFab) and v1 is false.
     */
    override fun onFabVisibilityChanged(v1: Boolean) {
        if (fabUserProfile != null) {
            fabAllowed = v1
            if (showFab && !v1) {
                fabUserProfile.show()
            } else {
                fabUserProfile.hide()
            }
        }
    }

    override fun setUserName(name: String) {
        userName.text = name
    }

    override fun setUserActive(isActive: Int) {
        // Stores the status that option 22 later sends to updateStudentActiveStatus.
        metaData?.let { it.isActive = isActive }
    }

    override fun onUserRemoved() {
        finish()
    }

    /**
     * Injection must come before attachView, and both must come before any presenter call in
     * onCreate.
     */
    fun attachPresenter() {
        getActivityComponent().inject(this)
        presenter.attachView(this)
    }

    private fun onChatClick(view: View) {
        trackEvent("profile_chat_click")
        metaData?.let {
            // Missing name or image url becomes an empty string, and nothing happens when metaData
            // has not loaded yet.
            openChat(it.name.orEmpty(), it.userId, it.imageUrl.orEmpty())
        }
    }

    private fun openChat(name: String, userId: Int, imageurl: String) {
        val intent = Intent(this, ChatWindowActivity::class.java)
        val participant = DbParticipant()
        participant.name = name
        participant.userId = userId
        participant.imageUrl = imageurl
        // The chat screen gets the participant as a parcel under "Participant_Parcel".
        intent.putExtra("Participant_Parcel", participant)
        startActivity(intent)
    }

    /**
     * Arrives after the request made in onClickChangeDp; when the permission is granted, the
     * picker flow starts again from the beginning.
     */
    override fun onPermissionResult(holderId: Int, accepted: Boolean) {
        if (!accepted) {
            showMessage(R.string.camera_storage_permission_alert)
        } else {
            onClickChangeDp()
        }
    }

    /**
     * Ids 10 and 11 come from the picture sheet and 20, 21 and 24 from the more-options sheet; ids
     * 22 and 23 are handled here as well.
     */
    override fun onOptionSelected(item: MyBottomSheetDTO, holderId: String?) {
        val event: HashMap<String, Any> = hashMapOf()

        when (item.id) {
            10 -> {
                event["ACTION"] = "Upload Profile Picture Click"
                EventTracker.logEvent(this@UserProfileActivity, event, userId)
                onClickChangeDp()
            }

            11 -> {
                event["ACTION"] = "Delete Profile Picture Clicked"
                EventTracker.logEvent(this@UserProfileActivity, event, userId)
                // Deleting sends an empty url to the presenter, and success is reported through
                // onProfileImageRemoved.
                metaData?.let { presenter.updateProfilePicture("", it.userId) }
            }

            20 -> {
                event["ACTION"] = "Profile Sms Clicked"
                EventTracker.logEvent(this@UserProfileActivity, event, userId)
                ErrorLogger.sendSms(this@UserProfileActivity, metaData?.mobile)
            }

            21 -> {
                event["ACTION"] = "Profile Email Clicked"
                EventTracker.logEvent(this@UserProfileActivity, event, userId)
                ErrorLogger.sendEmail(this@UserProfileActivity, metaData?.email)
            }

            22 -> {
                event["ACTION"] = "Student Make Inactive"
                EventTracker.logEvent(this@UserProfileActivity, event, userId)
                // Sends -1 for either value when metaData is missing.
                presenter.updateStudentActiveStatus(metaData?.studentId ?: -1, metaData?.isActive ?: -1)
            }

            23 -> {
                // The sheet is dismissed before the confirmation opens, and removal runs only on
                // the positive button; success ends the screen through onUserRemoved.
                bottomSheet?.dismiss()

                val title = getString(R.string.delete_confirmation)
                val desc = getString(R.string.you_are_about_to_remove_name, metaData?.name.orEmpty())
                val actionTitle = getString(R.string.remove_caps)

                val dialog = ConfirmDialog(
                        this@UserProfileActivity,
                        1,
                        R.drawable.ic_delete_dialog,
                        title,
                        desc,
                        actionTitle,
                        object : ConfirmDialog.ConfirmDialogListener {
                            override fun onNegativeClick(callBtnId: Int) {}

                            override fun onPositiveClick(callBtnId: Int) {
                                presenter.removeUser(metaData?.userId ?: -1)
                            }
                        }
                )

                dialog.show()
            }

            24 -> {
                trackEvent("profile_call_click")
                ErrorLogger.makeCall(this@UserProfileActivity, metaData?.mobile)
            }

        }
    }

    private fun onClickChangeDp() {
        // The picker opens only when both storage and camera permissions are held; it allows one
        // photo and offers the camera.
        if (hasPermission("android.permission.WRITE_EXTERNAL_STORAGE") && hasPermission("android.permission.CAMERA")) {
            hideKeyboard()
            FilePickerBuilder.getInstance()
                    .setMaxCount(1)
                    .setActivityTheme(R.style.FilePickerTheme)
                    .enableCameraSupport(true)
                    .sortDocumentsBy(SortingTypes.NAME)
                    .pickPhoto(this)
        } else {
            // Otherwise the presenter returns the permissions still needed, and askPermissions
            // uses holder id 1; the answer comes back through onPermissionResult.
            presenter.getPermissionRequests(
                    "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.CAMERA"

            ).let { perms -> askPermissions(1, *perms) }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Handles only request code 233 with RESULT_OK and non-null data; the selection is counted
        // first, and then the first Uri is turned into a file path.
        if (requestCode == 233 && resultCode == RESULT_OK && data != null) {
            val imagesList = data.getStringArrayListExtra("SELECTED_PHOTOS")
            if ((imagesList?.size ?: 0) > 0) {
                val photoList: ArrayList<Uri> = data.getParcelableArrayListExtra<Uri>("SELECTED_PHOTOS")!!

                var path = FileUtils2.getFilePath(this, photoList.first().toString())

                // The local preview appears at once, and a null path skips the upload.
                ImageLoader.setLocalImage(profilePicture, path)
                path?.let { validateAndUpload(it) }

            }
        }
    }

    /**
     * Shows loading, which is hidden here when the size check fails or later when the upload
     * finishes or fails.
     */
    private fun validateAndUpload(path: String) {
        val file = File(path)
        this@UserProfileActivity.showLoading()

        if (!FileUtils2.isValidImageSize(file)) {
            this@UserProfileActivity.hideLoading()
            showToast(getString(R.string.profile_pic_should_be_1_10mb))
        } else {
            uploadProfilePicture(file)
        }
    }

    private fun uploadProfilePicture(file: File) {
        // Uploads through the presenter's data manager; onUploaded passes the returned url to
        // updateProfilePicture, whose result comes back through onProfileImageUpdated.
        val attachmentUploadTask = FileUploadTask(file, presenter.getDataManager())

        attachmentUploadTask.setUploadListener(object : UploadListener {
            override fun onProgress(progress: Long) {}

            override fun onUploaded(attachment: Attachment) {

                val properties = HashMap<String, Any>()
                properties["ACTION"] = "Uploaded Profile Picture"
                EventTracker.logEvent(this@UserProfileActivity, properties, userId)

                this@UserProfileActivity.hideLoading()
                metaData?.let { presenter.updateProfilePicture(attachment.url, it.userId) }
            }

            override fun onError(e: Exception) {
                // The error UI is posted to the handler created in onCreate, so it runs on the
                // main looper.
                handler?.post {
                    this@UserProfileActivity.hideLoading()
                    e.printStackTrace()
                    showToast(getString(R.string.error_uploading_profile_pic))
                }
            }
        })

        attachmentUploadTask.execute()
    }

    /**
     * Clears the stored url and redraws the header with an empty url and the user's name.
     */
    override fun onProfileImageRemoved() {
        EventTracker.logWebEngageEvent("Profile_Delete Picture Done", hashMapOf<String, Any>(), this@UserProfileActivity)
        imageChanged = true
        showToast(getString(R.string.profile_image_removed))

        metaData?.let {
            it.imageUrl = ""
        }

        ImageLoader.setProfileImage(profilePicture, "", metaData?.name)
    }

    /**
     * Shrinks the header as the fraction grows from 0 to 1. The picture size is the aya_72dp
     * dimension minus aya_48dp times the fraction, and the edit icon stays only above 120 px when
     * editing is allowed. The name text goes from 20 at 0 to 16 at 1, and the status is shown
     * while it stays above 16.7, which means up to about 0.825.
     */
    private fun applyScrollOffset(offset: Float) {
        if (scrollOffset != offset) {
            val size = ((resources.getDimension(R.dimen.aya_72dp) - resources.getDimension(R.dimen.aya_48dp) * offset).toInt())
            profilePictureHolder.layoutParams = LinearLayout.LayoutParams(size, size)
            ediProfilePicture.visibility = if (size > 120 && canEditProfile) View.VISIBLE else View.GONE

            var topPadding = ((resources.getDimension(R.dimen.aya_72dp) - resources.getDimension(R.dimen.aya_56dp) * offset).toInt())
            val startPadding = ((resources.getDimension(R.dimen.aya_40dp) * offset).toInt())
            infoHolder.setPadding(startPadding, topPadding, 0, 0)

            topPadding = ((resources.getDimension(R.dimen.aya_24dp) - resources.getDimension(R.dimen.ayp_8dp) * offset).toInt())
            // The second padding value is applied as left padding on the name block, moving from
            // aya_24dp at 0 down by aya_8dp at 1.
            nameHolder.setPadding(topPadding, 0, 0, 0)

            val nameTextSize = 20 - 4 * offset
            userName.textSize = nameTextSize
            userStatus.visibility = if (nameTextSize > 16.7) View.VISIBLE else View.GONE
        }

        scrollOffset = offset
    }

    /**
     * verticalOffset is 0 when the bar is expanded and negative when it collapses, so abs of it
     * divided by the range gives the fraction. For example, -150 with a range of 300 gives 0.5.
     */
    private fun onAppBarOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        val offset = abs(verticalOffset.toFloat() / appBarLayout!!.totalScrollRange)
        applyScrollOffset(offset)
    }

    /**
     * Returns early when the fab view is absent. Otherwise it sets showFab for the new page and
     * rebinds the fab's click to that page's fragment.
     */
    private fun updateFabForFragment(fragment: Fragment?) {
        if (fabUserProfile == null) {
            return
        }

        // Only the batches-style fragment gets a fab, and only for users who can manage batches or
        // have chat allowed.
        if (fragment is LiveSessionViewModel && (presenter.canManageBatches() || isChatAllowed())) {
            showFab = true
            when {
                fabAllowed -> {
                    fabUserProfile.hide()
                }
                else -> {
                    fabUserProfile.show()
                }
            }
            fabUserProfile.setOnClickListener { view -> onFabClick(fragment, view) }
        } else {
            showFab = false
            fabUserProfile.hide()
        }
    }

    /**
     * Registered only from updateFabForFragment after the LiveSessionViewModel check, so the cast
     * matches that fragment.
     */
    private fun onFabClick(fragment: Fragment, view: View) {
        (fragment as LiveSessionViewModel).handleFabClick()
    }

    private fun isChatAllowed(): Boolean {
        // The user must be both a tutor and have chat access.
        return presenter.isTutor() && presenter.hasChatAccess()
    }

    private fun trackEvent(event: String) {
        val properties = HashMap<String, Any>()
        properties["screen_name"] = "user_profile_screen"
        // Adds tutor_id only when the logged-in user is a tutor; screen_name is always sent.
        if (presenter.isTutor())
            properties["tutor_id"] = presenter.getDataManager().getTutorId()

        Analytics2.logEvent(event, properties, this@UserProfileActivity)
    }
}
