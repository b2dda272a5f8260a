/*
 * Takes one person's name plus a mobile number, an email address or both, checks the input, and
 * sends it through AddContactViewModel. By default it adds the person to a batch as a student, or
 * for other add types as a parent of an existing student. onCreate needs the batch code and add
 * type extras, then runs setupViewModel before setupUi and observeViewModel, because both of those
 * read the view model. Two observed streams drive the rest: a successful add returns the entered
 * contacts to the caller, while an error report opens StudentErrorDialog. That dialog's callbacks
 * either resubmit corrections or open StudentErrorListInfoActivity, whose OK result also returns
 * the contacts.
 */
package co.valmera.app.ui.tutor.batchdetails.students.addstudent.addmanually

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.R
import co.valmera.app.data.model.base.StudentBaseModel
import co.valmera.app.data.model.contact.ContactModel
import co.valmera.app.data.model.student.ContactErrorModel
import co.valmera.app.data.model.student.StudentErrorModel
import co.valmera.app.databinding.ActivityAddContactManuallyBinding
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.Resource
import co.valmera.app.ui.base.ResourceStatus
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.ui.tutor.batchdetails.students.addstudent.contacts.AddContactViewModel
import co.valmera.app.ui.tutor.batchdetails.students.bau.StudentErrorListInfoActivity
import co.valmera.app.ui.tutor.batchdetails.students.errors.StudentErrorDialog
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.DeeplinkNavigator

/**
 * Implements StudentErrorDialog.Listener so the dialog shown from onErrorResult can call back into
 * this activity.
 */
class AddContactManuallyActivity : BaseActivity(), StudentErrorDialog.Listener {
    var batchCode: String? = null
    /**
     * Replaced by a fresh one-element list on each submission that passes validation;
     * collectAddedStudents reads it to build the result.
     */
    var contacts: ArrayList<ContactModel>? = null
    var addType = 0
    private var _binding: ActivityAddContactManuallyBinding? = null
    /**
     * Built in setupUi from the organization's mobile regex and left null when there is none; it
     * is passed unchanged to ViewUtils.isValidMobile.
     */
    var phoneValidator: Regex? = null
    /**
     * Defaults to MOBILE; setupUi overwrites it from organization details and uses it to choose
     * which fields are shown and required.
     */
    var saveUserInfoType = AppConstants.UserInfoType.MOBILE.value
    var isInternational = false
    /**
     * Set only in setupUi; together with emailEnabled it gates both the mandatory checks and the
     * format checks in onDoneClicked.
     */
    var mobileEnabled = false
    var emailEnabled = false
    /**
     * Kept from the last error response so onViewErrorListClicked can forward its list, header and
     * footer.
     */
    var studentErrorModel: StudentErrorModel? = null

    /**
     * Throws if read before onCreate inflates the layout.
     */
    val binding: ActivityAddContactManuallyBinding
        get() = _binding!!

    lateinit var viewModel: AddContactViewModel

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _binding = ActivityAddContactManuallyBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The batch code must be a non-null string and the add type key must be present; otherwise
        // the screen shows an error and closes before the view model exists.
        if (intent == null || intent.getStringExtra("PARAM_BATCH_CODE") == null || !intent.hasExtra("param_add_type")) {
            showError(getString(R.string.error))
            finish()
            return
        }
        batchCode = intent.getStringExtra("PARAM_BATCH_CODE")
        // The default 4 applies only if the extra holds a non-int value, since its presence was
        // checked above.
        addType = intent.getIntExtra("param_add_type", 4)
        setupViewModel()
        setupUi()
        observeViewModel()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_single_option, menu)
        // Reuses a generic one-item menu and retitles its item as Done.
        menu?.findItem(R.id.option_1)?.setTitle(R.string.done)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.option_1 -> {
                onDoneClicked()
                true
            }
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Wraps each stored contact in a StudentBaseModel and returns an empty list when nothing has
     * been submitted.
     */
    fun collectAddedStudents(): ArrayList<StudentBaseModel> {
        val list = ArrayList<StudentBaseModel>()
        if (contacts != null) {
            for (contactModel in contacts!!) {
                list.add(StudentBaseModel(contactModel))
            }
        }
        return list
    }

    fun observeViewModel() {
        viewModel.getAddContactsResult().observe(this, Observer { onAddResult(it) })
        viewModel.getStudentErrorResult().observe(this, Observer { onErrorResult(it) })
    }

    /**
     * ERROR only hides the loader, so the user stays on screen to edit and retry; SUCCESS returns
     * the contacts under "param_added_students" with RESULT_OK and closes.
     */
    private fun onAddResult(resource: Resource<*>) {
        when (resource.status) {
            ResourceStatus.SUCCESS -> {
                hideLoading()
                val intent = Intent()
                intent.putParcelableArrayListExtra("param_added_students", collectAddedStudents())
                setResult(RESULT_OK, intent)
                finish()
            }
            ResourceStatus.ERROR -> hideLoading()
            ResourceStatus.LOADING -> showLoading()
            else -> {}
        }
    }

    /**
     * Only a SUCCESS carrying non-null error data opens the dialog; other statuses are ignored
     * here.
     */
    private fun onErrorResult(resource: Resource<*>) {
        when(resource.status) {
            ResourceStatus.SUCCESS -> {
                hideLoading()
                val studentsErrorResponse = resource.data as StudentErrorModel?
                if (studentsErrorResponse != null) {
                    studentErrorModel = studentsErrorResponse
                    val bottomSheetDialog =
                        StudentErrorDialog.newInstance(studentsErrorResponse, batchCode)
                    bottomSheetDialog.setListener(this)
                    bottomSheetDialog.show(
                        supportFragmentManager,
                        StudentErrorDialog::class.java.name
                    )
                }
            }
            else -> {}
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure: empty name, empty required
     * mobile, empty required email, a name under 3 characters, then the mobile and email formats.
     * For example, name "Al" with a blank required mobile reports the missing number rather than
     * the short name.
     */
    fun onDoneClicked() {
        hideKeyboard()
        if (binding.llEnterDetails.etName.text.length == 0) {
            showToast(getString(R.string.name_cannot_empty))
        } else if (mobileEnabled && binding.llEnterDetails.etMobile.text.length == 0) {
            showToast(getString(R.string.mandatory_number))
        } else if (emailEnabled && binding.llEnterDetails.etEmail.text.length == 0) {
            showToastRes(R.string.mandatory_email)
        } else if (binding.llEnterDetails.etName.text.length < 3) {
            showToastRes(R.string.name_should_be_at_least_3_char)
        } else if (mobileEnabled && !ViewUtils.isValidMobile(
                binding.llEnterDetails.etMobile.text.toString(),
                phoneValidator
            )
        ) {
            showToast(getString(R.string.enter_valid_mobile_numer))
        } else if (emailEnabled && !ViewUtils.isValidEmail(binding.llEnterDetails.etEmail.text.toString())) {
            showToast(getString(R.string.enter_valid_email_id))
        } else {
            contacts = ArrayList()
            var contactModel = ContactModel()
            contactModel.name = binding.llEnterDetails.etName.text.toString()
            // Hidden fields are still read, so whatever text they hold is copied too.
            contactModel.mobile = binding.llEnterDetails.etMobile.text.toString()
            contactModel.email = binding.llEnterDetails.etEmail.text.toString()
            contacts?.add(contactModel)
            // Add type 4 adds students to the batch; otherwise a parent is added to an existing student
            if (addType == 4) {
                if (contacts != null) {
                    viewModel.addContacts(contacts!!)
                }
                return
            }
            // For add types other than 4, a parent is added only when a non-zero student id extra
            // was supplied; without one, a valid press sends nothing.
            if (intent.getIntExtra("param_student_id", 0) != 0) {
                viewModel.addParent(contactModel, intent.getIntExtra("param_student_id", 0))
            }
        }
    }

    fun setupViewModel() {
        getActivityComponent().inject(this)
        viewModel = ViewModelProvider(this, viewModelFactory).get(AddContactViewModel::class.java)
        val countryISO = viewModel.getOrganizationDetails()?.countryISO ?: ""
        // The country ISO and batch code are pushed into the view model here, before any add call
        // can run.
        viewModel.setCountryISO(countryISO)
        viewModel.setBatchCode(batchCode)
    }

    fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(co.valmera.kconcept.R.id.toolbar)!!
        toolbar.setNavigationIcon(R.drawable.ic_close_cross)
        setSupportActionBar(toolbar)
        // Add type 5 titles the screen for adding a parent; every other type, including 4, gets
        // the student title.
        if (addType == 5) {
            supportActionBar?.setTitle(R.string.add_parent)
        } else {
            supportActionBar?.setTitle(R.string.add_student)
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    fun setupUi() {
        // Each value has its own fallback when organization details are missing: MOBILE for the
        // info type, no regex, and whatever ViewUtils.toBoolean returns for null.
        saveUserInfoType = viewModel.getOrganizationDetails()?.saveUserInfoType ?: AppConstants.UserInfoType.MOBILE.value
        phoneValidator = viewModel.getOrganizationDetails()?.mobileRegex?.let { Regex(it) }
        isInternational = ViewUtils.toBoolean(viewModel.getOrganizationDetails()?.isInternational)
        setupToolbar()
        // BOTH shows and requires both fields, EMAIL shows and requires only email, and any other
        // value, including MOBILE, shows and requires only mobile.
        if (saveUserInfoType == AppConstants.UserInfoType.BOTH.value) {
            emailEnabled = true
            mobileEnabled = true
            binding.llEnterDetails.llMobile.visibility = View.VISIBLE
            binding.llEnterDetails.llEmail.visibility = View.VISIBLE
        } else if (saveUserInfoType == AppConstants.UserInfoType.EMAIL.value) {
            emailEnabled = true
            mobileEnabled = false
            binding.llEnterDetails.llEmail.visibility = View.VISIBLE
            binding.llEnterDetails.llMobile.visibility = View.GONE
        } else {
            emailEnabled = false
            mobileEnabled = true
            binding.llEnterDetails.llMobile.visibility = View.VISIBLE
            binding.llEnterDetails.llEmail.visibility = View.GONE
        }
    }

    override fun onHelpAndSupportClicked() {
        val helpAndSupport = viewModel.getOrganizationDetails()?.helpAndSupport
        // Help opens only when the organization has help settings with a deeplink, but the
        // navigator receives the support contact info and the current user's type, not that
        // deeplink.
        if (helpAndSupport != null && helpAndSupport.deeplink != null) {
            DeeplinkNavigator.openHelpAndSupport(
                this,
                viewModel.getDataManager().getSupportContactInfo(),
                viewModel.getCurrentUser().type
            )
        }
    }

    companion object {
        /**
         * Links the error-list screen's result back to onActivityResult.
         */
        const val REQ_CODE_EDIT_ERROR: Int = 3250
    }

    override fun onErrorListSubmitted(errorList: ArrayList<ContactErrorModel>) {
        // Corrections chosen in the dialog are handed back to the view model unchanged.
        viewModel.submitErrorList(errorList)
    }

    override fun onViewErrorListClicked() {
        val intent = Intent(this, StudentErrorListInfoActivity::class.java)
        // The null-safe reads put null extras in the intent if no error response has been received
        // yet.
        intent.putParcelableArrayListExtra("extra_param_error_list", studentErrorModel?.errorList)
        intent.putExtra("extra_param_header", studentErrorModel?.header)
        intent.putExtra("extra_param_footer", studentErrorModel?.footer)
        intent.putExtra("extra_param_batch_code", batchCode)
        startActivityForResult(intent, REQ_CODE_EDIT_ERROR)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // An OK from the error-list screen is treated like a successful add: the contacts entered
        // here are returned and this screen closes, while any other result leaves it open.
        if (requestCode == REQ_CODE_EDIT_ERROR && resultCode == RESULT_OK) {
            val resultIntent = Intent()
            resultIntent.putParcelableArrayListExtra("param_added_students", collectAddedStudents())
            setResult(RESULT_OK, resultIntent)
            finish()
        }
    }
}
