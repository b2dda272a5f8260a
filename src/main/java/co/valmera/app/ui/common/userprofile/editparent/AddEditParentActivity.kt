/*
 * An Android screen that adds a parent for a student, or edits an existing parent's name, mobile
 * number and email. onCreate reads the IDs and contact details from the launching Intent. It picks
 * add or edit mode by whether a number or email was passed, and uses the presenter's organization
 * details to decide which fields are required and how mobile numbers are checked. Save validates
 * the fields in a fixed order, then calls the presenter's addParent or updateParent. The presenter
 * answers through onParentSaved, which returns RESULT_OK and closes the screen.
 */
package co.valmera.app.ui.common.userprofile.editparent

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View

import co.valmera.app.R
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.studentDetails.addparent.AddParentFromContactsActivity

import co.valmera.app.data.analytics.EventTracker
import co.valmera.app.ui.common.profile.parent.ParentPresenter
import co.valmera.app.ui.common.profile.parent.ParentView
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.utils.AppConstants

import kotlinx.android.synthetic.main.activity_add_edit_parent.*

import javax.inject.Inject

class AddEditParentActivity : BaseActivity(), ParentView {

    @Inject
    lateinit var presenter: ParentPresenter<ParentView>
    /**
     * Stays null when the organization has no mobileRegex, and is then passed to
     * ViewUtils.isValidMobile as null.
     */
    private var mobilePattern: Regex? = null

    var mobileMandatory = false
    var emailMandatory = false
    /**
     * Set in onCreate to true when the Intent carried a number or an email; on save it selects
     * updateParent instead of addParent.
     */
    var isEditMode = false
    /**
     * Filled from the organization data only when a number was passed in, and used there to strip
     * that prefix from the number.
     */
    var countryIso = ""

    private fun onAddFromContactsClicked(view: View) {
        // Request code 101 is the one onActivityResult matches to read the picked contact.
        startActivityForResult(AddParentFromContactsActivity.createIntent(this@AddEditParentActivity, true), 101)
    }

    private fun onSaveClicked(view: View) {
        this@AddEditParentActivity.hideKeyboard()

        val userName = etName.text
        val userMobileNumber = etNumber.text
        val userEmail = etEmail.text

        // Branches are tried in order and only the first failure shows a toast. For example, an
        // empty name plus an empty required mobile reports only the name, and a two-letter name is
        // flagged only after the required-field checks pass.
        when {
            userName == null || userName.isEmpty() -> showToast(getString(R.string.name_cant_be_empty))
            TextUtils.isEmpty(userMobileNumber) && mobileMandatory -> showToast(getString(R.string.mobile_no_cant_be_empty))
            TextUtils.isEmpty(userEmail) && emailMandatory -> showToast(getString(R.string.email_id_cant_be_empty))
            // userName is known to be non-null here because the first branch already caught null.
            userName.length < 3 -> showToast(getString(R.string.name_should_be_at_least_3_char))
            ((saveUserInfoType == AppConstants.UserInfoType.MOBILE.value || saveUserInfoType == AppConstants.UserInfoType.BOTH.value)
                    && !ViewUtils.isValidMobile(userMobileNumber.toString(), mobilePattern)) -> showToast(getString(R.string.invalid_mobile_info))
            ((saveUserInfoType == AppConstants.UserInfoType.EMAIL.value || saveUserInfoType == AppConstants.UserInfoType.BOTH.value)
                    && !ViewUtils.isValidEmail(userEmail.toString())) -> showToast(getString(R.string.invalid_error_info))
            else -> {
                val name = userName.toString()
                val number = userMobileNumber.toString()
                val email = userEmail.toString()
                // A missing parentId or studentId falls back to -1 before it reaches the
                // presenter.
                if (isEditMode) {
                    EventTracker.logEvent("Profile_Parent Edit Save", HashMap(), this)
                    presenter.updateParent(name, number, email, parentId
                            ?: -1, AppConstants.UserType2.PARENT.value)
                } else {
                    EventTracker.logEvent("Profile_Parent Add Save", HashMap(), this)
                    presenter.addParent(name, number, email, studentId ?: -1)
                }
            }
        }
    }

    companion object {

        private const val EXTRA_STUDENT_ID = "EXTRA_STUDENT_ID"
        private const val EXTRA_PARENT_ID = "EXTRA_PARENT_ID"
        private const val EXTRA_USER_NAME = "EXTRA_USER_NAME"
        private const val EXTRA_USER_NUMBER = "EXTRA_USER_NUMBER"
        private const val EXTRA_USER_EMAIL = "EXTRA_USER_EMAIL"
        private const val SIGNED_UP_KEY = "SIGNED_UP_KEY"
    }

    private fun onCancelClicked(view: View) {
        onBackPressed()
    }

    /**
     * -1 is also the getIntExtra default used in onCreate, so it marks an ID that was not
     * supplied.
     */
    private var studentId: Int? = -1
    private var parentId: Int? = -1

    private var userName: String? = ""
    private var userNumber: String? = ""
    private var userEmail: String? = ""
    /**
     * Decides in onCreate whether the email and number fields stay editable.
     */
    private var signedUpKey: Int = AppConstants.YesNoFlag.NO.value

    /**
     * Starts as MOBILE and is replaced in onCreate when organization details exist; it drives the
     * mandatory flags and the format checks on save.
     */
    private var saveUserInfoType = AppConstants.UserInfoType.MOBILE.value

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_edit_parent)
        // Injection and attaching the view must happen before the presenter is used below.
        initDependencies()

        studentId = intent.getIntExtra(EXTRA_STUDENT_ID, -1)
        parentId = intent.getIntExtra(EXTRA_PARENT_ID, -1)
        userName = intent.getStringExtra(EXTRA_USER_NAME)
        userNumber = intent.getStringExtra(EXTRA_USER_NUMBER)
        userEmail = intent.getStringExtra(EXTRA_USER_EMAIL)
        signedUpKey = intent.getIntExtra(SIGNED_UP_KEY, AppConstants.YesNoFlag.NO.value)

        presenter.getOrganizationDetails()?.mobileRegex?.let {
            mobilePattern = Regex(it)
        }

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)


        userName?.apply {
            etName?.setText(this)
        }

        userEmail?.apply {
            etEmail?.setText(this)
            etEmail?.isEnabled = ViewUtils.isNotSignedUp(signedUpKey)
            if (!ViewUtils.isNotSignedUp(signedUpKey)) etEmail?.setBackgroundResource(R.drawable.shape_rectangle_disabled)
        }

        // With neither a number nor an email, the screen is in add mode and shows the contacts
        // shortcut and banner; otherwise it edits the supplied parent.
        if (!ViewUtils.isNotEmpty(userNumber) && !ViewUtils.isNotEmpty(userEmail)) {
            isEditMode = false
            supportActionBar?.title = getString(R.string.add_parent)
            etNumber?.setBackgroundResource(R.drawable.shape_rectangle_gray_outline_r2)
            llAddFromContacts.visibility = View.VISIBLE
            tvBanner.visibility = View.VISIBLE
        } else {
            isEditMode = true
            supportActionBar?.title = getString(R.string.edit_parent)
        }

        if (ViewUtils.isNotEmpty(userNumber)) {
            // Example: "+91 98765 43210" becomes "919876543210", and with countryIso "91" the next
            // step leaves "9876543210". An empty countryIso matches every number and removes
            // nothing.
            userNumber = userNumber?.replace("[^0-9]".toRegex(), "")?.trim()
            presenter.dataManager.orgData?.countryISO?.let { countryIso = it }
            // Strip the organization's country code prefix from the stored number
            userNumber?.let {
                if (it.startsWith(countryIso)) {
                    userNumber = it.substring(countryIso.length)
                }
            }
            etNumber?.setText(userNumber)
            etNumber?.isEnabled = ViewUtils.isNotSignedUp(signedUpKey)
            if (ViewUtils.isSignedUp(signedUpKey)) etNumber?.setBackgroundResource(R.drawable.shape_rectangle_disabled)
        }

        presenter.getOrganizationDetails()?.let { saveUserInfoType = it.saveUserInfoType }
        // BOTH makes both fields mandatory; any other value leaves both optional.
        mobileMandatory = saveUserInfoType == AppConstants.UserInfoType.MOBILE.value || saveUserInfoType == AppConstants.UserInfoType.BOTH.value
        emailMandatory = saveUserInfoType == AppConstants.UserInfoType.EMAIL.value || saveUserInfoType == AppConstants.UserInfoType.BOTH.value
        mandatory_number.visibility = ViewUtils.toVisibility(mobileMandatory)
        mandatory_email.visibility = ViewUtils.toVisibility(emailMandatory)

        llAddFromContacts.setOnClickListener { onAddFromContactsClicked(it) }
        btnSave.setOnClickListener { onSaveClicked(it) }
        btnCancel.setOnClickListener { onCancelClicked(it) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results from the contacts picker are handled, and only when both the name and
        // number extras are present.
        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("name")
                    && data.hasExtra("number")) {
                val name = data.getStringExtra("name")
                var number = data.getStringExtra("number")
                number = number?.let {
                    Regex("[^0-9]").replace(it, "").trim()
                }
                // Drop a leading "91" country code from 12-digit numbers
                if (number != null && number.length > 10 && number.startsWith("91")) {
                    // Example: "+91 98765-43210" strips to "919876543210", which has 12 digits, so
                    // it becomes "9876543210"; an 11-digit number starting with "91" is kept
                    // unchanged.
                    if (number.length == 12) number = number.substring(2)
                }
                if (name != null && number != null)
                    fillContactFields(name, number)
            }
        }
    }


    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(menuItem)
    }

    /**
     * Called by the presenter after a successful add or update, so the caller can refresh on
     * RESULT_OK.
     */
    override fun onParentSaved() {
        this.setResult(Activity.RESULT_OK)
        this.finish()
    }

    fun fillContactFields(name: String, mobile: String) {
        etName.setText(name)
        etNumber.setText(mobile)
    }

    private fun initDependencies() {
        getActivityComponent().inject(this)
        presenter.onAttach(this)
    }

    /**
     * Returns an empty string when there are no organization details or no country ISO.
     */
    override fun getDefaultCountryIso(): String = presenter.getOrganizationDetails()?.countryISO.orEmpty()

}
