/*
 * Lets a tutor edit one existing class timing of a batch: its subject, faculty, start time and end
 * time. onCreate reads the batch and a Timing from intent extras and closes with an error toast if
 * a required one is missing. It then hands the batch to the presenter and copies the timing into
 * the presenter's selected subject, faculty and times. That presenter state is what the screen
 * reads back for display, validation and the update. Subject and faculty are picked in
 * SelectActivity, times come from TimePickerFragment, and Done validates before asking the
 * presenter to update, whose onClassUpdated callback closes the screen.
 */
package co.valmera.app.ui.tutor.createclass

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.MenuItem

import co.valmera.app.R
import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.batch.overview.Timing
import co.valmera.app.data.model.days.Day
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.createbatch.selectitem.SelectActivity

import co.valmera.app.tracking.events.analytics.AnalyticsEventSender
import co.valmera.app.ui.common.utils.pickers.TimePickerFragment
import co.valmera.app.ui.tutor.timetable.ClassPresenter
import co.valmera.app.ui.tutor.timetable.ClassTimingView
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.DateUtils2

import kotlinx.android.synthetic.main.activity_update_class.*

import javax.inject.Inject

import java.util.ArrayList
import java.util.HashMap

/**
 * Acts as the presenter's ClassTimingView; of the callbacks overridden here, only onClassUpdated
 * does anything.
 */
class UpdateClassActivity : BaseActivity(), ClassTimingView {

    /**
     * Injected in attachPresenter, which onCreate calls before the extras check, so onDestroy's
     * onDetach finds a presenter even when the screen finishes early.
     */
    @Inject
    lateinit var presenter: ClassPresenter<ClassTimingView>
    private var adapter: DaysAdapter? = null
    private val days = ArrayList<Day>()
    /**
     * Set only after onCreate's extras check passes; getAnalyticsParams reads it whenever batchId
     * is not -1, which that check guarantees.
     */
    private lateinit var batchCode: String
    /**
     * -1 marks "not supplied"; onCreate rejects -1 for both this and batchId.
     */
    private var courseId = -1
    private var batchId = -1
    /**
     * Source of the prefilled values and of the ids passed to updateClass.
     */
    lateinit var timing: Timing
    /**
     * The owner extras are optional and keep -1 or "" when absent; only the uid and name go on to
     * loadBatchData.
     */
    private var batchOwnerId = -1
    private var batchOwnerUid = -1
    private var batchOwnerName: String = ""
    
    companion object {
        const val PARAM_BATCH_CODE = "PARAM_BATCH_CODE"
        const val PARAM_BATCH_ID = "PARAM_BATCH_ID"
        const val PARAM_COURSE_ID = "PARAM_COURSE_ID"
        const val PARAM_TIMING = "PARAM_TIMING"
        const val PARAM_BATCH_OWNER_ID = "PARAM_BATCH_OWNER_ID"
        const val PARAM_BATCH_OWNER_UID = "PARAM_BATCH_OWNER_UID"
        const val PARAM_BATCH_OWNER_NAME = "PARAM_BATCH_OWNER_NAME"
        /**
         * Both the subject and faculty pickers share this code; onActivityResult tells them apart
         * by the returned param_add_option_type.
         */
        private const val REQ_CODE_SELECT_ACTIVITY = 1234
    }

    override fun onSubjectsFetched() {

    }

    override fun onFacultiesFetched() {

    }

    override fun onClassDeleted() {
    }

    override fun onClassCreated() {
    }

    /**
     * Runs after a successful update: logs the save event, then returns RESULT_OK with an empty
     * Intent so the caller can refresh.
     */
    override fun onClassUpdated() {
        AnalyticsEventSender.INSTANCE.sendEvent("Timetable_edit class save click",getAnalyticsParams(),this@UpdateClassActivity)
        showToast(R.string.class_uploaded_successfully)
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_class)
        setSupportActionBar(toolbar)
        attachPresenter()
        // Batch code, timing, batch id and course id are required; the owner extras are not
        // checked.
        if (intent == null || intent.getStringExtra(PARAM_BATCH_CODE) == null ||
            intent.getParcelableExtra<Parcelable>(PARAM_TIMING) == null || intent.getIntExtra(PARAM_BATCH_ID,-1)==-1
            || intent.getIntExtra(PARAM_COURSE_ID,-1)==-1) {
            showToast(R.string.error_while_updating_batch)
            finish()
            return
        }

        // The non-null assertions hold because the check above returned early otherwise.
        batchCode = intent.getStringExtra(PARAM_BATCH_CODE)!!
        batchId = intent.getIntExtra(PARAM_BATCH_ID, -1)
        courseId = intent.getIntExtra(PARAM_COURSE_ID, -1)
        timing = intent.getParcelableExtra(PARAM_TIMING)!!
        batchOwnerId = intent.getIntExtra(PARAM_BATCH_OWNER_ID,-1)
        batchOwnerUid = intent.getIntExtra(PARAM_BATCH_OWNER_UID, -1)
        batchOwnerName = intent.getStringExtra(PARAM_BATCH_OWNER_NAME) ?: ""

        presenter.setBatchId(batchId)
        presenter.loadBatchData(batchCode,batchOwnerUid,batchOwnerName)
        setupClickListeners()
        populateFields()
    }

    private fun setupClickListeners() {
        // The subject picker gets the presenter's current list and selection plus the batch id
        // under the key "batchId" and the course id; the faculty picker below passes the batch
        // code instead.
        ll_select_subject.setOnClickListener {
            var intent = Intent(this@UpdateClassActivity, SelectActivity::class.java).apply {
                putParcelableArrayListExtra(
                    "param_selectable_list",
                    presenter.getSubjects()
                )
                putExtra("param_selected_item", presenter.getSelectedSubject())
                putExtra("param_add_option_type", AppConstants.ADD_OPTION_TYPE.Subject)
                putExtra("param_add_option_id",batchId)
                putExtra("PARAM_ADD_SUBJECT_KEY","batchId")
                putExtra("PARAM_COURSE_KEY",courseId)
            }
            startActivityForResult(intent, REQ_CODE_SELECT_ACTIVITY)
        }
        ll_select_faculty.setOnClickListener {
            var intent = Intent(this@UpdateClassActivity, SelectActivity::class.java).apply {
                putParcelableArrayListExtra(
                    "param_selectable_list",
                    presenter.getFaculties()
                )
                putExtra("param_selected_item", presenter.getSelectedFaculty())
                putExtra("param_add_option_type", AppConstants.ADD_OPTION_TYPE.Faculty)
                putExtra("param_add_option_id",batchCode)
            }
            startActivityForResult(intent, REQ_CODE_SELECT_ACTIVITY)
        }
        b_done.setOnClickListener {
            onDoneClicked()
        }
        ll_start_date.setOnClickListener {
            showStartTimePicker()
        }
        ll_end_date.setOnClickListener {
            showEndTimePicker()
        }
    }

    /**
     * Null subject or faculty names fall back to the temp_in_caps string while the ids are copied
     * as they are, so a timing with no real subject id still shows a label but fails
     * validateInputs.
     */
    private fun populateFields() {
        presenter.setSelectedSubject(NameId().apply {
            name = timing.subjectName ?: getString(R.string.temp_in_caps)

            id = timing.subjectId
        })
        presenter.setSelectedFaculty(NameId().apply {
            name = timing.facultyName ?: getString(R.string.temp_in_caps)

            id = timing.facultyId
        })
        presenter.setStartTime(timing.start)
        presenter.setEndTime(timing.end)
        tv_select_subject.text = presenter.getSelectedSubject()?.name
        tv_select_subject.setTextColor(resources.getColor(R.color.color_DE000000))
        tv_select_faculty.text = presenter.getSelectedFaculty()?.name
        tv_select_faculty.setTextColor(resources.getColor(R.color.color_DE000000))
        // Empty times leave the date labels at their layout text; the presenter still holds the
        // empty value.
        if (!TextUtils.isEmpty(timing.start)) {
            tv_start_date.text = DateUtils2.formatTime(presenter.getStartTime())
        }
        if (!TextUtils.isEmpty(timing.end)) {
            tv_end_date.text = DateUtils2.formatTime(presenter.getEndTime())
        }

    }

    private fun attachPresenter() {
        getActivityComponent().inject(this)
        presenter.onAttach(this)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * On both OK and cancel the returned list replaces the presenter's list, so items added inside
     * SelectActivity survive a cancel; only OK replaces the selection and its label.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQ_CODE_SELECT_ACTIVITY) {
            val addOptionType =
                data?.getSerializableExtra("param_add_option_type") as AppConstants.ADD_OPTION_TYPE
            if (resultCode == Activity.RESULT_OK) {
                if (addOptionType == AppConstants.ADD_OPTION_TYPE.Subject) {
                    presenter.setSubjects(data?.getParcelableArrayListExtra("param_selectable_list")
                        ?: arrayListOf())
                    presenter.setSelectedSubject(data?.getParcelableExtra("param_selected_item"))

                    tv_select_subject.text = presenter.getSelectedSubject()?.name
                    tv_select_subject.setTextColor(resources.getColor(R.color.color_DE000000))
                } else if (addOptionType == AppConstants.ADD_OPTION_TYPE.Faculty) {
                    presenter.setFaculties(data?.getParcelableArrayListExtra("param_selectable_list")
                        ?: arrayListOf())
                    presenter.setSelectedFaculty(data?.getParcelableExtra("param_selected_item"))

                    tv_select_faculty.text = presenter.getSelectedFaculty()?.name
                    tv_select_faculty.setTextColor(resources.getColor(R.color.color_DE000000))
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                if (addOptionType == AppConstants.ADD_OPTION_TYPE.Subject) {
                    presenter.setSubjects(data?.getParcelableArrayListExtra("param_selectable_list")
                        ?: arrayListOf())
                } else if (addOptionType == AppConstants.ADD_OPTION_TYPE.Faculty) {
                    presenter.setFaculties(data?.getParcelableArrayListExtra("param_selectable_list")
                        ?: arrayListOf())
                }
            }
        }
    }


    /**
     * Detaches before super so the presenter stops calling back into a dying view.
     */
    override fun onDestroy() {
        presenter.onDetach()
        super.onDestroy()
    }

    /**
     * Checks run in order time, subject, faculty, and only the first failure is reported. A
     * missing selection or id counts as -1, so any id of -1 or below fails while 0 passes.
     */
    private fun validateInputs(): Boolean {
        if (!isValidTime(adapter?.getDays())) {
            showError(getString(R.string.batch_time_invalid))
            return false
        }
        if (presenter.getSelectedSubject() == null || (presenter.getSelectedSubject()?.id ?: -1) <= -1) {
            showToast(R.string.select_subject)
            return false
        }
        if (presenter.getSelectedFaculty() == null || (presenter.getSelectedFaculty()?.id ?: -1) <= -1) {
            showToast(R.string.select_faculty)
            return false
        }
        return true
    }

    // The end time must differ from and not come before the start time; the day list is not checked.
    private fun isValidTime(list: ArrayList<Day>?): Boolean {
        // Identical strings fail before any parsing. For example, start "09:00:00" with end
        // "09:00:00" fails, end "08:30:00" fails because it is before the start, and end
        // "10:00:00" passes.
        return presenter.getStartTime() != presenter.getEndTime() && !DateUtils2.parseTime(presenter.getEndTime()).before(
            DateUtils2.parseTime(
                presenter.getStartTime()
            )
        )
    }

    /**
     * The update uses the ids carried in the original Timing, not the batchId field; the edited
     * subject, faculty and times are read from the presenter.
     */
    fun onDoneClicked() {
        if (validateInputs()) {
            presenter.updateClass(timing.id,timing.batchId)
        }
    }

    private fun showEndTimePicker() {
        hideKeyboard()
        val timePickerFragment = TimePickerFragment()
        // The picker opens on the hour and minute of the presenter's current end time.
        timePickerFragment.setTime(
            Day.getHour(presenter.getEndTime()),
            Day.getMinute(presenter.getEndTime()),
            false
        )
        // Builds hour, minute and a fixed ":00" seconds field joined by colons, the same shape
        // isValidTime compares, then shows it through formatTime.
        timePickerFragment.setOnTimeSetListener { hour, minute ->
            val time = DateUtils2.padWithZero(hour.toString()) + ":" + DateUtils2.padWithZero(minute.toString()) + ":00"
            presenter.setEndTime(time)
            var date = DateUtils2.formatTime(time)
            tv_end_date.text = date
        }
        timePickerFragment.show(supportFragmentManager, TimePickerFragment.TAG)
    }

    /**
     * Mirrors showEndTimePicker for the start time.
     */
    private fun showStartTimePicker() {
        hideKeyboard()
        val timePickerFragment = TimePickerFragment()
        timePickerFragment.setTime(
            Day.getHour(presenter.getStartTime()),
            Day.getMinute(presenter.getStartTime()),
            false
        )
        timePickerFragment.setOnTimeSetListener { hour, minute ->
            val time = DateUtils2.padWithZero(hour.toString()) + ":" + DateUtils2.padWithZero(minute.toString()) + ":00"
            presenter.setStartTime(time)
            var date = DateUtils2.formatTime(time)
            tv_start_date.text = date
        }
        timePickerFragment.show(supportFragmentManager, TimePickerFragment.TAG)
    }

    /**
     * Sends batch id and code when a batch id is known, otherwise the course id. The tutor id is
     * added only when a tutor is logged in.
     */
    private fun getAnalyticsParams() : HashMap<String, Any>{
        var params: HashMap<String, Any> = HashMap()
        if(batchId!=-1) {
            params.put("BatchId", batchId)
            params.put("BatchCode", batchCode)
        }else{
            params.put("CourseId",courseId)
        }
        if (presenter.isTutorLoggedIn()){
            params.put("tutorId",presenter.getDataManager().getTutorId())
        }
        return params
    }
}
