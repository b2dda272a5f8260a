/*
 * Builds and runs the side panel (drawer) for whoever is signed in, and is meant to be extended by
 * the screens that show it. It reads the user type and that user's login details from
 * DrawerViewModel, then fills in the name, picture, bio, premium rows and option list to match. It
 * also sends panel taps on to sharing, payments, child picking, guest signup and deeplinks. A
 * subclass must call setBinding and then setUpDrawer; these store the views, wire the toggle,
 * listeners and observers, and ask the view model to refresh and load the user. userType and the
 * four details fields are written by loadUserDetails and read by the UI methods, and refreshDrawer
 * rebuilds everything on each onResume and each true refresh signal.
 */
package co.valmera.app.ui.common.drawer

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import co.valmera.app.R
import co.valmera.app.data.analytics.AnalyticsTracker
import co.valmera.app.data.analytics.events.AnalyticsLogger
import co.valmera.app.data.model.base.BatchBaseModel
import co.valmera.app.data.model.base.StudentBaseModel
import co.valmera.app.data.model.base.UserBaseModel
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.drawer.DrawerOptionsModel
import co.valmera.app.data.model.login_signup_otp.GuestLoginDetails
import co.valmera.app.data.model.login_signup_otp.OrgDetailsResponse
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import co.valmera.app.data.model.login_signup_otp.ParentLoginDetails
import co.valmera.app.data.model.login_signup_otp.StudentLoginDetails
import co.valmera.app.data.model.login_signup_otp.TutorLoginDetails
import co.valmera.app.data.network.config.AppUrls
import co.valmera.app.databinding.DrawerBinding
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.Resource
import co.valmera.app.ui.base.ResourceStatus
import co.valmera.app.ui.common.loginV2.LoginLandingActivity
import co.valmera.app.ui.common.sidepanel.ChildPickerDialog
import co.valmera.app.ui.common.sidepanel.DrawerAdapter
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.ui.home.viewmodel.DrawerViewModel
import co.valmera.app.ui.parent.linkstudent.SearchStudentActivity
import co.valmera.app.ui.tutor.composemessage.CreateMessageActivity
import co.valmera.app.ui.tutor.feemanagement.PaymentsActivity
import co.valmera.app.ui.tutor.smsrecharge.SmsRechargeActivity
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.AppConstants.UserType
import co.valmera.app.utils.DateFormats
import co.valmera.app.utils.DateUtils
import co.valmera.app.utils.DeeplinkNavigator
import co.valmera.app.utils.ErrorLogger
import co.valmera.app.utils.RevolveTextView
import co.valmera.app.utils.loadImage
import com.webengage.sdk.android.User
import com.webengage.sdk.android.UserProfile
import com.webengage.sdk.android.WebEngage
import io.intercom.android.sdk.Intercom
import java.util.Date

/**
 * Nothing here inflates or finds views: every view comes from the DrawerBinding and DrawerLayout
 * that the subclass hands in.
 */
abstract class DrawerBaseActivity : BaseActivity() {

    /**
     * lateinit, so any method that reads binding before setBinding throws
     * UninitializedPropertyAccessException; this includes onResume through refreshDrawer.
     */
    private lateinit var binding: DrawerBinding

    /**
     * Replaced by a new adapter on every setupDrawerOptions call, so it always reflects the latest
     * option list.
     */
    private var drawerAdapter: DrawerAdapter? = null
    /**
     * While this is null, the closeDrawers calls do nothing and the toggle is attached to no
     * layout.
     */
    private var drawerLayout: DrawerLayout? = null
    private var rootView: View? = null
    private var toolbar: Toolbar? = null

    /**
     * Set only by loadUserDetails. A type id that matches none of the four types leaves the
     * previous value in place, and a details field of another type keeps whatever an earlier load
     * stored.
     */
    private var userType: UserType? = null
    private var tutorDetails: TutorLoginDetails? = null
    private var studentDetails: StudentLoginDetails? = null
    private var parentDetails: ParentLoginDetails? = null
    private var guestDetails: GuestLoginDetails? = null

    /**
     * A Kotlin property named viewModel would get a JVM getter called getViewModel(), which
     * clashes with the open getViewModel() function below; JvmName gives the getter a different
     * JVM name.
     */
    @get:JvmName("drawerViewModel")
    val viewModel: DrawerViewModel
        get() = getViewModel()

    /**
     * Created on first read, through BaseActivity's viewModelFactory and scoped to this activity;
     * it is never built if a subclass overrides getViewModel.
     */
    private val defaultViewModel: DrawerViewModel by lazy {
        androidx.lifecycle.ViewModelProvider(this, viewModelFactory)[DrawerViewModel::class.java]
    }

    /**
     * The side panel's view model; a home screen with one of its own gives it here.
     */
    open fun getViewModel(): DrawerViewModel = defaultViewModel

    /**
     * Every value other than TUTOR counts as student/parent, including GUEST and a null userType
     * before loadUserDetails has run.
     */
    fun trackFacebookShare() {
        if (userType == UserType.TUTOR) {
            AppConstants.logFacebookEvent("Share FB Tutor Click")
        } else {
            AppConstants.logFacebookEvent("Share FB Student/Parent Click")
        }
    }

    fun showChildPicker() {
        // The list comes straight from the view model's parent details, so setting signedUp = 1
        // changes those same model objects before the dialog gets them.
        val studentsList: ArrayList<StudentBaseModel> = viewModel.getCurrentParentDetails().children
        for (studentBaseModel in studentsList) {
            studentBaseModel.signedUp = 1
        }

        val childPickerDialog = ChildPickerDialog()
        val bundle = Bundle().apply { putParcelableArrayList("param_list", studentsList) }
        childPickerDialog.arguments = bundle
        // The first listener gets the picked child. Only a different child id is stored, and then
        // LoginLandingActivity restarts the flow for that child. The second listener opens the
        // link-student search.
        childPickerDialog.setListeners({ selectedChild ->
            if (viewModel.getSelectedChildId() != selectedChild.studentId) {
                viewModel.setSelectedChildId(selectedChild.studentId)
                startActivity(LoginLandingActivity.newIntent(this))
            } else {
                childPickerDialog.dismiss() // same child clicked, just dismiss
            }
        }, {
            childPickerDialog.dismiss()
            openSearchStudent()
        })

        childPickerDialog.show(supportFragmentManager, ChildPickerDialog.tag())

    }

    fun openSearchStudent() {
        // param_can_go_back lets the search screen be left with back, which fits being opened from
        // the panel over an existing screen.
        val intent = Intent(this, SearchStudentActivity::class.java)
        intent.putExtra("param_can_go_back", true)
        startActivity(intent)
    }

    fun shareApp() {
        trackFacebookShare()
        val url = viewModel.getOrganizationDetails()?.appUrl
        // When the organisation has no app URL (null or empty), the fallback is this app's own
        // Play Store listing, built from its package name.
        if (url.isNullOrEmpty()) {
            ErrorLogger.openUrl(this, "https://play.google.com/store/apps/details?id=${applicationContext.packageName}")
        } else {
            ErrorLogger.openUrl(this, url)
        }
    }

    fun openIntercomMessage() {
        // Opens the Intercom composer prefilled with the premium request text, then closes the
        // panel.
        Intercom.client().displayMessageComposer(getString(R.string.str_get_premium_text_new))
        drawerLayout?.closeDrawers()
    }

    fun openPayments() {
        // A parent with no linked student gets a toast and no screen. A tutor logs an event before
        // opening. Every other user type, guests included, opens payments directly.
        if (viewModel.isParent()) {
            if (viewModel.hasLinkedStudent()) {
                startActivity(Intent(this, PaymentsActivity::class.java))
            } else {
                showToast(getString(R.string.please_link_student_first))
            }
        } else {
            if (viewModel.isTutor()) {
                AppConstants.logEvent(this, "Payments click tutor")
            }
            startActivity(Intent(this, PaymentsActivity::class.java))
        }
    }

    fun openSmsRecharge() {
        // For any other user type this does nothing.
        if (viewModel.isTutor()) startActivity(Intent(this, SmsRechargeActivity::class.java))
    }

    fun trackEvent(eventName: String, tabName: String?) {
        // An exception while building the properties or logging is caught and recorded, so a tap
        // on an option still goes ahead if analytics fails.
        try {
            val properties = HashMap<String, Any>()
            if (viewModel.isTutor()) properties["tutor_id"] = viewModel.currentUser.id
            if (tabName != null) properties["tab_name"] = tabName
            AnalyticsLogger.logEvent(eventName, properties, this)
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
    }

    fun bindUserInfo() {
        // Picks the user from the details field that matches userType. A guest or null type, or
        // missing details, returns before any image loads.
        val user = when (userType) {
            UserType.TUTOR -> tutorDetails?.user
            UserType.STUDENT -> studentDetails?.user
            UserType.PARENT -> parentDetails?.user
            else -> null
        } ?: return

        // When the org name is a valid string it becomes the image source in place of the user's
        // picture; user.name is passed in both cases.
        if (ViewUtils.isValidString(viewModel.getOrgName())) {
            binding.ivUserImage.loadImage(viewModel.getOrgName(), user.name)
        } else {
            binding.ivUserImage.loadImage("", user.name)
        }

    }

    fun setDrawerLayout(drawerLayout: DrawerLayout) {
        this.drawerLayout = drawerLayout
    }

    fun setRootView(rootView: View) {
        this.rootView = rootView
    }

    fun setToolbar(toolbar: Toolbar?) {
        this.toolbar = toolbar
    }

    fun updateUiForUserType() {
        // The two share rows are swapped only for guests. No branch below sets llShareGuest or
        // llShareApp, so for other types they keep the visibility the layout gives them.
        if (userType == UserType.GUEST) {
            binding.llShareGuest.visibility = View.VISIBLE
            binding.llShareApp.visibility = View.GONE
        }
        when (userType) {
            UserType.TUTOR -> {
                val user = tutorDetails?.user
                user?.let {
                    binding.tvName.text = it.name
                    binding.ivUserImage.loadImage(it.imageUrl, it.name)
                }

                binding.llSwitchChild.visibility = View.GONE

                // with makes the nullable bio string the receiver. A null user or a null or empty
                // bio hides tvBio.
                with(user?.bio) {
                    if (isNullOrEmpty()) {
                        binding.tvBio.visibility = View.GONE
                    } else {
                        binding.tvBio.visibility = View.VISIBLE
                        binding.tvBio.text = user?.bio
                    }
                }

                // A "faculty" premium type hides both premium rows. Otherwise premiumStatus 1
                // shows the active row with the expiry, and any other status offers Get Premium.
                if (tutorDetails?.premiumType == "faculty") {
                    binding.llGetPremium.visibility = View.GONE
                    binding.llPremiumActive.visibility = View.GONE
                } else {
                    if (tutorDetails?.premiumStatus == 1) {
                        binding.llPremiumActive.visibility = View.VISIBLE
                        // premiumExpiry is turned into a Long and formatted with
                        // DateFormats.dateFormat. A null expiry leaves the text null, and text
                        // that isn't a number throws NumberFormatException.
                        binding.tvPremiumExpiry.text = tutorDetails?.premiumExpiry?.let {
                            DateUtils.formatDate(it.toLong(), DateFormats.dateFormat)
                        }
                        binding.llGetPremium.visibility = View.GONE
                    } else {
                        binding.llPremiumActive.visibility = View.GONE
                        binding.llGetPremium.visibility = View.VISIBLE
                    }
                }
            }

            // Students never see premium rows or the child switcher; the name, picture and bio
            // come from the student user.
            UserType.STUDENT -> {
                val user = studentDetails?.user
                user?.let {
                    binding.tvName.text = it.name
                }
                user?.let { binding.ivUserImage.loadImage(it.imageUrl, it.name) }
                binding.llSwitchChild.visibility = View.GONE

                user?.let {
                    if (it.bio.isNullOrEmpty()) {
                        binding.tvBio.visibility = View.GONE
                    } else {
                        binding.tvBio.visibility = View.VISIBLE
                        binding.tvBio.text = user.bio
                    }
                }

                binding.llPremiumActive.visibility = View.GONE
                binding.llGetPremium.visibility = View.GONE
            }

            UserType.PARENT -> {
                val user = parentDetails?.user
                user?.let {
                    binding.tvName.text = it.name
                }
                user?.let { binding.ivUserImage.loadImage(it.imageUrl, it.name) }
                // Only parents get the child switcher; tapping it opens showChildPicker through
                // setupClickListeners.
                binding.llSwitchChild.visibility = View.VISIBLE
                binding.llPremiumActive.visibility = View.GONE
                binding.llGetPremium.visibility = View.GONE

                // tvBio is reused here to say which child is being viewed. With no child selected,
                // or a stored id missing from the list, its text and visibility stay as they were.
                val children: ArrayList<StudentBaseModel> = viewModel.getCurrentParentDetails().children
                val selectedChild = findSelectedChild(children)

                if (selectedChild != null) {
                    binding.ivChildImage.loadImage(selectedChild.imageUrl, selectedChild.name)
                    binding.tvBio.text = getString(R.string.currently_viewing_student, selectedChild.name)
                }
            }
            UserType.GUEST -> {
                val user = guestDetails?.user
                user?.let {
                    binding.tvName.text = it.name
                    binding.ivUserImage.loadImage(it.imageUrl, it.name)
                }

                binding.llSwitchChild.visibility = View.GONE
                // This branch only ever shows the signup row; no other branch hides it.
                binding.llGuestSignup.visibility = View.VISIBLE
                // A new listener is set on every refresh and replaces the old one.
                binding.btnSignup.setOnClickListener { view -> onGuestSignupClicked(view) }

                with(user?.bio) {
                    if (isNullOrEmpty()) {
                        binding.tvBio.visibility = View.GONE
                    } else {
                        binding.tvBio.visibility = View.VISIBLE
                        binding.tvBio.text = user?.bio
                    }
                }
                binding.llPremiumActive.visibility = View.GONE
                binding.llGetPremium.visibility = View.GONE
            }
            else -> {}
        }
    }

    private fun onGuestSignupClicked(view: View?) {
        // Analytics failures are caught so the panel still closes and the signup deeplink still
        // opens.
        try {
            AnalyticsLogger.logEvent("guest_signup_click", HashMap<String, Any>(), this)
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
        drawerLayout?.closeDrawers()
        // The deeplink sends the guest to the login/registration screen with "level_0" as its
        // first parameter, and the guest type id goes to the navigator.
        val deeplinkModel = DeeplinkModel().apply {
            screen         = "UTIL_LOGIN_REGISTRATION"
            paramOne       = "level_0"
        }
        DeeplinkNavigator.navigate(this, deeplinkModel, UserType.GUEST.value)
    }

    /**
     * Must run before setUpDrawer or refreshDrawer, since both read binding right away.
     */
    fun setBinding(binding: DrawerBinding) {
        this.binding = binding
    }

    /**
     * The order matters. The layout and toolbar are stored before setupDrawerToggle builds the
     * toggle from them, and loadUserDetails sets userType before the UI reads it. Observers are
     * attached before refresh and loadUser, so their results reach this screen. A null
     * drawerLayout keeps any layout stored earlier.
     */
    open fun setUpDrawer(drawerLayout: DrawerLayout?, toolbar: Toolbar?) {
        drawerLayout?.let { setDrawerLayout(it) }
        setToolbar(toolbar)
        setRootView(binding.root)

        loadUserDetails()
        setupDrawerToggle()
        updateUiForUserType()
        setupDrawerOptions()
        setupClickListeners()
        observeViewModel()

        viewModel.refresh()
        viewModel.loadUser()

    }

    /**
     * Re-run on every refreshDrawer, so the options are read again from the view model and get a
     * fresh adapter and click listener each time.
     */
    fun setupDrawerOptions() {
        binding.rvDrawerOptions.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@DrawerBaseActivity)
            drawerAdapter = DrawerAdapter(this@DrawerBaseActivity, viewModel.getDrawerOptions())
            drawerAdapter?.setItemClickListener(object : DrawerAdapter.DrawerItemClickListener {
                // Items without a deeplink are not tracked and open nothing; every tap, including
                // a null item, closes the panel.
                override fun onItemClick(item: DrawerOptionsModel?) {
                    item?.let {
                        if (it.deeplinkModel != null) {
                            trackEvent("sidepanel_particular_tab_click", it.displayName)
                            // the batches picked for an announcement come back to this screen's onActivityResult
                            // (named, as the RecyclerView of apply has a hidden startActivityForResult of its own)
                            if (it.deeplinkModel.paramTwo == "TYPE_MULTI_ANNOUNCEMENT") {
                                this@DrawerBaseActivity.startActivityForResult(DeeplinkNavigator.INSTANCE.buildIntent(this@DrawerBaseActivity,
                                    it.deeplinkModel, viewModel.getUserTypeId()), REQUEST_MULTI_ANNOUNCEMENT)
                            } else {
                                DeeplinkNavigator.navigate(this@DrawerBaseActivity, it.deeplinkModel, viewModel.getUserTypeId())
                            }
                        }
                    }
                    drawerLayout?.closeDrawers()
                }

            })
            adapter = drawerAdapter
        }
    }

    /** Done on the batches picked for an announcement opens the new announcement, sent to each of them. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Another request code, a cancelled picker or a null result intent opens nothing.
        if (requestCode == REQUEST_MULTI_ANNOUNCEMENT && resultCode == RESULT_OK && data != null) {
            // The picked batches, returned under extra_selected_items, are passed on as
            // PARAM_BATCHES.
            startActivity(Intent(this, CreateMessageActivity::class.java).putExtra("param_message_type", CreateMessageActivity.TYPE_ANNOUNCEMENT_NEW)
                .putParcelableArrayListExtra("PARAM_BATCHES", data.getParcelableArrayListExtra<BatchBaseModel>("extra_selected_items")))
        }
    }

    /**
     * State 1 shows the overlay text; any other value hides it. The name is cut to 10 characters,
     * then a colon and the mobile, or the email when the mobile is empty. For example,
     * "Alexandrina" with an empty mobile gives "Alexandrin:" followed by the email.
     */
    fun updateRevolveUser() {
        val revolveState: Int = viewModel.getRevolveUserState()
        if (revolveState == 1) {
            val user: UserBaseModel = viewModel.currentUser
            val displayName = if (user.name.length > 10) user.name.substring(0, 10) else user.name
            val details: String = displayName +
                    (if (viewModel.currentUser.mobile.length > 0) ":" + viewModel.currentUser.mobile
                    else ":" + viewModel.currentUser.email)
            RevolveTextView.setText(details)
            RevolveTextView.setVisible(true)
        } else {
            RevolveTextView.setVisible(false)
        }
    }

    fun loadUserDetails() {
        // Turns the stored numeric type id into userType and loads only that type's details; an id
        // that matches no type changes nothing.
        val userTypeId = viewModel.getUserTypeId()
        if (userTypeId == UserType.TUTOR.value) {
            userType = UserType.TUTOR
            tutorDetails = viewModel.getTutorDetails()
        } else if (userTypeId == UserType.STUDENT.value) {
            userType = UserType.STUDENT
            studentDetails = viewModel.getStudentDetails()
        } else if (userTypeId == UserType.PARENT.value) {
            userType = UserType.PARENT
            parentDetails = viewModel.getCurrentParentDetails()
        } else if (userTypeId == UserType.GUEST.value) {
            userType = UserType.GUEST
            guestDetails = viewModel.getGuestDetails()
        }
    }

    /**
     * Signs in to WebEngage with the user id as a string, then sets profile fields and custom
     * attributes. It is called from onOrgDetailsResult only for signed-in, non-guest users.
     */
    fun identifyWebEngageUser() {
        val user: User = WebEngage.get().user()
        val currentUser = viewModel.currentUser
        val userProfile: UserProfile = UserProfile.Builder()
                .setFirstName(currentUser.getName())
                .setEmail(currentUser.getEmail())
                .setPhoneNumber(currentUser.getMobile())
                .build()
        user.login(currentUser.id.toString())
        user.setUserProfile(userProfile)
        user.setAttribute("name", currentUser.getName())
        user.setAttribute("email", currentUser.getEmail())
        user.setAttribute("phone", currentUser.getMobile())
        user.setAttribute("cp_user_id", currentUser.id)
        // Splits users by id parity: id 42 gives true, 43 gives false.
        user.setAttribute("is_user_id_even", (currentUser.id % 2) == 0)
        user.setAttribute("user_type", currentUser.getType())
        user.setAttribute("org_code", AppUrls.orgCode)
        // toInt throws NumberFormatException if orgId is not a whole number.
        user.setAttribute("org_id", AppUrls.orgId.toInt())

        // Organisation attributes are sent only when the preferences hold organisation details.
        // Null category and cohort are sent as empty strings, and the created date is read as
        // epoch milliseconds for Date.
        val details: OrganizationDetails? = viewModel.getPreferences().organizationDetails
        if (details != null) {
            user.setAttribute("is_international", details.isInternational)
            user.setAttribute("category", details.weCategory ?: "")
            user.setAttribute("cohort", details.weCohort ?: "")
            user.setAttribute("is_blacklisted", details.weIsBlacklisted)
            user.setAttribute("is_store", details.weIsStore)
            user.setAttribute("is_sale", details.weIsSale)

            details.orgCreatedDate?.let {
                user.setAttribute("org_created_date", Date(it.toLong()))
            }
        }

        // Reads tutor details for every user type. premium_status is 1 only for premium type
        // "premium", which is a different test from the premiumStatus check in
        // updateUiForUserType.
        val premium: Int = if (viewModel.getTutorDetails().premiumType == "premium") 1 else 0
        user.setAttribute("premium_status", premium)

        viewModel.getTutorDetails().premiumExpiry ?.let {
            user.setAttribute("premium_expiry", Date(it.toLong()))
        }
    }

    /**
     * Rebuilds the panel from the view model's current data each time the activity comes back to
     * the foreground; binding must already be set by then.
     */
    override fun onResume() {
        super.onResume()
        refreshDrawer()
    }

    /**
     * A stored id of -1 means no child is selected. Otherwise this returns the first child whose
     * studentId matches, and null for no match or an empty list.
     */
    fun findSelectedChild(children: ArrayList<StudentBaseModel>): StudentBaseModel? {
        if (viewModel.getSelectedChildId() == -1) {
            return null
        }
        for (child in children) {
            if (child.studentId == viewModel.getSelectedChildId()) {
                return child
            }
        }
        return null
    }

    fun setupDrawerToggle() {
        // Built from the drawerLayout and toolbar fields as they are at call time. Opening and
        // closing the panel both redraw the options menu and sync the hamburger icon, and opening
        // also tracks an analytics event.
        val drawerToggle = object : ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            override fun onDrawerOpened(view: View) {
                super.onDrawerOpened(view)
                invalidateOptionsMenu()
                syncState()
                AnalyticsTracker.trackDrawerOpen(appContext, HashMap<String, Any>())
            }

            override fun onDrawerClosed(view: View) {
                super.onDrawerClosed(view)
                invalidateOptionsMenu()
                syncState()
            }
        }
        // Each call adds one more listener to the layout; setUpDrawer calls this once.
        drawerLayout?.addDrawerListener(drawerToggle)
        drawerToggle.syncState()
        // Nested scrolling is turned off so the option list scrolls along with its parent instead
        // of on its own.
        ViewCompat.setNestedScrollingEnabled(binding.rvDrawerOptions, false)
    }

    /**
     * loadUserDetails must come first, because the UI and options read the userType and details it
     * sets.
     */
    fun refreshDrawer() {
        loadUserDetails()
        updateUiForUserType()
        setupDrawerOptions()
        updateRevolveUser()
    }

    fun setupClickListeners() {
        // Both share rows end in shareApp; the guest row is the one shown only to guests.
        binding.llShareApp.setOnClickListener { onShareClick() }
        binding.llShareGuest.setOnClickListener { onShareAppClick() }
        binding.llSwitchChild.setOnClickListener { onChildPickerClick() }
        binding.llGetPremium.setOnClickListener { onPremiumClick() }
    }

    private fun onChildPickerClick() {
        showChildPicker()
    }

    private fun onPremiumClick() {
        openIntercomMessage()
    }

    private fun onShareAppClick() {
        shareApp()
    }

    private fun onShareClick() {
        shareApp()
    }

    fun observeViewModel() {
        // Both observers are bound to this activity's lifecycle, so they stop when it is
        // destroyed.
        viewModel.refreshLiveData.observe(this) { this.observeRefresh(it) }
        viewModel.orgDetailsLiveData.observe(this) { this.onOrgDetailsResult(it) }
    }

    private fun observeRefresh(refresh: Boolean?) {
        // Only a true value rebuilds the panel; null and false are ignored.
        refresh?.let {
            if (it == true) {
                refreshDrawer()
            }
        }
    }

    private fun onOrgDetailsResult(resource: Resource<*>) {
        val it = resource
        it.let {
            // Only SUCCESS is handled; every other status is ignored.
            when (it.status) {
                ResourceStatus.SUCCESS -> {
                    // The data is cast to OrgDetailsResponse. Null passes through as no details,
                    // and data of any other type throws ClassCastException.
                    val response = it.data as OrgDetailsResponse?
                    response?.orgDetailsData?.let {
                        val organizationDetails = it.organizationDetails
                        organizationDetails?.let {
                            // The web socket flag is stored before the full details are saved and
                            // WebEngage is identified.
                            viewModel.setWebSocketEnabled(it.isWebSocketEnabled)
                        }
                    }
                    val response2 = it.data as OrgDetailsResponse?
                    response2?.orgDetailsData?.let {
                        val organizationDetails = it.organizationDetails
                        organizationDetails?.let { details ->
                            viewModel.setOrganizationDetails(details)
                            // WebEngage identification is skipped for guests and for a type id of
                            // -1, where no user type is stored.
                            if (viewModel.getUserTypeId() != UserType.GUEST.value && viewModel.getUserTypeId() != -1) {
                                identifyWebEngageUser()
                            }
                        }
                    }
                }
                else -> {}
            }
        }
    }


    companion object {
        /**
         * Matched in onActivityResult to tell the announcement batch picker's result apart from
         * other results.
         */
        private const val REQUEST_MULTI_ANNOUNCEMENT = 741

        /**
         * Runs once, when the class is first loaded, and turns on AppCompat vector drawables from
         * resources for the whole process.
         */
        init {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }
    }
}
