/*
 * Lets the user pick phone contacts and, depending on the launching intent's extras, sends them to
 * AddContactViewModel as payment caretakers, enquiry caretakers, faculty, course students or batch
 * students. onCreate turns the extras into mode flags, then runs setupViewModel, setupFragment and
 * observeViewModel in that order. The picked list is stored in selectedContacts, which later
 * builds the result list once studentsResult succeeds. An errorResult opens StudentErrorDialog,
 * whose callbacks submit corrected contacts, open help, or open StudentErrorListInfoActivity; an
 * OK result from that activity also closes this one with OK.
 */
package co.valmera.app.ui.tutor.batchdetails.students.addstudent.addfromcontacts

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.R
import co.valmera.app.data.model.base.StudentBaseModel
import co.valmera.app.data.model.contact.ContactModel
import co.valmera.app.data.model.student.ContactErrorModel
import co.valmera.app.data.model.student.StudentErrorModel
import co.valmera.app.databinding.ActivityAddStudentFromContactsBinding
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.Resource
import co.valmera.app.ui.base.ResourceStatus
import co.valmera.app.ui.tutor.batchdetails.students.addstudent.contacts.AddContactViewModel
import co.valmera.app.ui.common.selectcontacts.SelectContactsFragment
import co.valmera.app.ui.tutor.batchdetails.students.bau.StudentErrorDialog
import co.valmera.app.ui.tutor.batchdetails.students.bau.StudentErrorListInfoActivity
import co.valmera.app.utils.DeeplinkNavigator
import co.valmera.app.utils.Utils

class AddStudentFromContactsActivity : BaseActivity(), SelectContactsFragment.ContactsSelectListener, StudentErrorDialog.StudentErrorDialogListener {

    lateinit var viewModel: AddContactViewModel
    /**
     * Throws if read before onCreate inflates the layout or after onDestroy clears it.
     */
    private val binding get() = _binding!!
    private var _binding: ActivityAddStudentFromContactsBinding? = null
    private var batchCode: String? = null
    /**
     * Set in onContactsSelected before any view model call; removeExistingContacts asserts it is
     * non-null.
     */
    private var selectedContacts: ArrayList<ContactModel>? = null
    private var addFaculty: Boolean = false
    private var errorModel : StudentErrorModel? = null
    private var addEnquiryCaretaker = false
    private var addPaymentCaretaker = false
    /**
     * Stays -1 unless the batch branch of onCreate reads PARAM_BATCH_ID.
     */
    private var batchId = -1

    private var courseId = -1


    companion object {
        /**
         * Matched in onActivityResult to recognise the return from the error list screen.
         */
        const val STUDENT_ERROR_REQUEST_CODE = 3250
    }

    /**
     * Only SUCCESS with non-null data acts; the model is kept in errorModel so
     * openStudentErrorList can forward its list, header and footer.
     */
    private fun handleStudentErrorResult(activity: AddStudentFromContactsActivity, result: Resource<StudentErrorModel>) {
        when (result.status) {
            ResourceStatus.SUCCESS -> {
                activity.hideProgress()
                val data = result.data
                if (data != null){
                    this.errorModel = data
                    val dialog = StudentErrorDialog.newInstance(data,batchCode)
                    dialog.setListener(this)
                    dialog.show(supportFragmentManager, StudentErrorDialog::class.java.name)
                }

            }
            else -> {
            }
        }
    }

    /**
     * Progress stays visible from LOADING until ERROR or SUCCESS; SUCCESS ends the activity with
     * the returned students.
     */
    private fun handleStudentsResult(activity: AddStudentFromContactsActivity, result: Resource<ArrayList<StudentBaseModel>>) {
        when (result.status) {
            ResourceStatus.LOADING -> {
                activity.showProgress()
            }
            ResourceStatus.ERROR -> {
                activity.hideProgress()
            }
            ResourceStatus.SUCCESS -> {
                activity.hideProgress()
                val data = result.data
                activity.finishWithStudents(data)
            }
            else -> {
            }
        }
    }

    override fun onContactErrorsSubmitted(errorList: ArrayList<ContactErrorModel>) {
        viewModel.submitContactErrors(errorList)
    }

    override fun openHelpAndSupport() {
        // Navigation happens only when the organisation details carry a help deeplink; the CTA
        // type comes from the view model.
        if (viewModel.organizationDetails?.helpAndSupport?.deeplink != null) {
            DeeplinkNavigator.DeeplinkHelperInstance.navigate(this,viewModel.dataManager.selfId,viewModel.getHelpCta().type)
        }
    }

    override fun openStudentErrorList() {
        val intent = Intent(this,StudentErrorListInfoActivity::class.java)
        // If no error model has arrived yet, these extras are put as null.
        intent.putParcelableArrayListExtra("extra_param_error_list",errorModel?.errorList)
        intent.putExtra("extra_param_header",errorModel?.header)
        intent.putExtra("extra_param_footer",errorModel?.footer)
        intent.putExtra("extra_param_batch_code",batchCode)
        startActivityForResult(intent, STUDENT_ERROR_REQUEST_CODE)
    }

    /**
     * A non-empty server list means the result is the selected contacts filtered against it; a
     * null or empty list returns every selected contact. For example, with 3 selected and 1 of
     * them matching a returned mobile, 2 students are passed back.
     */
    fun finishWithStudents(students: ArrayList<StudentBaseModel>?) {
        val intent = Intent()
        if(students!=null && students.size >0){
            intent.putParcelableArrayListExtra("param_added_students",removeExistingContacts(students))
        }else{
            intent.putParcelableArrayListExtra("param_added_students",buildSelectedStudents())
        }
        intent.putParcelableArrayListExtra("PARAM_ADDED_NAME_ID",viewModel.addedNameIds)
        setResult(RESULT_OK,intent)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request code, or a non-OK result, leaves this screen open.
        when(requestCode){
            STUDENT_ERROR_REQUEST_CODE -> {
                if(resultCode == RESULT_OK){
                    setResult(RESULT_OK, intent)
                    finish()
                }
            }
        }
    }
    
    /**
     * Finishing directly skips super, so the fragment's back-stack entry is not popped first,
     * which would otherwise leave an empty frame.
     */
    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _binding = ActivityAddStudentFromContactsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        viewModel = ViewModelProvider(this, viewModelFactory).get(AddContactViewModel::class.java)

        // Only the first matching branch runs, so enquiry caretaker wins over payment caretaker
        // and a course id wins over a batch code. Only the batch branch requires an extra.
        when {
            intent.hasExtra("PARAM_ADD_ENQUIRY_CARETAKER_FROM_CONTACTS") -> addEnquiryCaretaker = true
            intent.hasExtra("PARAM_ADD_PAYMENT_CARETAKER_FROM_CONTACTS") -> addPaymentCaretaker = true
            intent.hasExtra("param_course_id") -> {
                courseId = intent.getIntExtra("param_course_id", -1)
                when {
                    intent.hasExtra("PARAM_ADD_FACULTY") -> addFaculty = true
                }
            }
            else -> if (intent.getStringExtra("PARAM_BATCH_CODE") == null) {
                showMessage(R.string.error)
                finish()
                // Returning here skips view model, fragment and observer setup for a screen that
                // is already finishing.
                return
            } else {
                batchCode = intent.getStringExtra("PARAM_BATCH_CODE")
                batchId = intent.getIntExtra("PARAM_BATCH_ID", -1)
                when {
                    intent.hasExtra("PARAM_ADD_FACULTY") -> addFaculty = true
                }
            }
        }
        // batchCode is still null here in caretaker and course modes, and setBatchCode receives
        // that null.
        setupViewModel()
        setupFragment()
        observeViewModel()
    }

    override fun onDestroy() {
        super.onDestroy()
        _binding = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }

        return super.onOptionsItemSelected(item)
    }


    override fun onContactsSelected(selectedContacts: ArrayList<ContactModel>) {
        this.selectedContacts = selectedContacts
        // At most one of the caretaker flags can be true, since onCreate sets only one of them.
        // Faculty with a course id still goes to addStudentsToCourse, reading the id again from
        // the intent.
        when {
            addPaymentCaretaker -> viewModel.addPaymentCaretakers(selectedContacts)
            addEnquiryCaretaker -> viewModel.addEnquiryCaretakers(selectedContacts)
            addFaculty -> when {
                intent.hasExtra("param_course_id") -> {
                    viewModel.addStudentsToCourse(selectedContacts,intent.getIntExtra(
                        "param_course_id",-1), 1)
                }
                else -> viewModel.addFacultyContacts(selectedContacts, 1)
            }
            intent.hasExtra("param_course_id") -> {
                viewModel.addStudentsToCourse(selectedContacts, courseId, 1)
            }
            else -> {
                viewModel!!.addStudents(selectedContacts, 1)
            }
        }
    }

    /**
     * Returns an empty list when nothing has been selected.
     */
    private fun buildSelectedStudents(): ArrayList<StudentBaseModel> {
        val students = ArrayList<StudentBaseModel>()
        selectedContacts?.forEach {
            students.add(StudentBaseModel(it))
        }
        return students
    }

    // Drops selected contacts whose cleaned number, with country code, matches an added student's mobile
    private fun removeExistingContacts(students: ArrayList<StudentBaseModel>): ArrayList<StudentBaseModel> {
        val existingContacts = arrayListOf<ContactModel>()
        selectedContacts!!.forEach { selectedContact->
            students.forEach { addedStudent->
                if (selectedContact.mobile.replace(" ","").replace("-","").trim().length < 10)
                    // The label points at the inner loop, so this skips only the current student.
                    return@forEach
                val formattedMobileWithCountryCode =
                    Utils.formatNumber(selectedContact.mobile.replace(" ","").replace("-","").trim(),Utils.getCountryCode(this))
                if (formattedMobileWithCountryCode == addedStudent.mobile) {
                    existingContacts.add(selectedContact)
                }
            }
        }
        // This changes the stored selection itself, so the list built next, like any later one,
        // leaves out the matched contacts.
        selectedContacts?.removeAll(existingContacts)
        return buildSelectedStudents()
    }

    private fun setupViewModel() {
        activityComponent.inject(this)
        // With no organisation details, an empty ISO is passed instead of null.
        val iso = viewModel.organizationDetails?.countryISO ?: ""
        viewModel.setCountryIso(iso)
        viewModel.setBatchCode(batchCode)
    }

    private fun observeViewModel() {
        // Both observers follow this activity's lifecycle, so their callbacks stop once it is
        // destroyed.
        viewModel.studentsResult.observe(this) { result -> handleStudentsResult(this, result) }
        viewModel.errorResult.observe(this) { result -> handleStudentErrorResult(this, result) }
    }

    private fun setupToolbar() {
        binding.toolbar.setNavigationIcon(R.drawable.ic_close_cross)
        binding.toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white))
        setSupportActionBar(binding.toolbar)
        // A caretaker mode takes the title before faculty, matching the branch priority used in
        // onCreate.
        when {
            addEnquiryCaretaker || addPaymentCaretaker -> supportActionBar?.setTitle(R.string.add_caretaker)
            addFaculty -> supportActionBar?.setTitle(R.string.add_faculty)
            else -> supportActionBar?.setTitle(R.string.add_student)
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun setupFragment() {
        setupToolbar()
        val transaction = supportFragmentManager.beginTransaction()
        // The picker goes into frame_layout under its TAG, and that same TAG names its back-stack
        // entry.
        transaction.add(R.id.frame_layout,
                SelectContactsFragment.newInstance(false),
                SelectContactsFragment.TAG)
                .addToBackStack(SelectContactsFragment.TAG)
        transaction.commit()
    }
}
