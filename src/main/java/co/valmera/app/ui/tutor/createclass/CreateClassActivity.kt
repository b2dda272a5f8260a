/*
 * Lets a tutor add classes to a batch by choosing weekdays, timings for each day, a subject and a
 * faculty, then passes the selected days to the presenter to create. onCreate reads the batch
 * details from the launch intent, injects and attaches the presenter, then builds an empty day
 * list in the adapter and wires the listeners. Taps on a weekday circle and removals made in the
 * adapter both go through toggleDay, which rebuilds the adapter's list keyed by day number.
 * Subject and faculty are chosen in SelectActivity and kept in the presenter, where validateInput
 * reads them back before createClasses runs. When the presenter reports success through
 * onClassCreated, the chosen days go back to the caller with RESULT_OK.
 */
package co.valmera.app.ui.tutor.createclass

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import co.valmera.app.R
import co.valmera.app.data.analytics.EventTracker
import co.valmera.app.data.model.days.Day
import co.valmera.app.data.model.days.DayV2
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.utils.pickers.TimePickerFragment
import co.valmera.app.ui.tutor.createbatch.selectitem.SelectActivity
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.ErrorLogger
import co.valmera.app.utils.TimeUtils

import kotlinx.android.synthetic.main.activity_create_class.*

import javax.inject.Inject

import java.util.ArrayList
import java.util.HashMap

/**
 * Acts as the presenter's view, which receives showSubject, showFaculty and onClassCreated, and as
 * the adapter's DayListener, which receives onDayRemoved.
 */
class CreateClassActivity : BaseActivity(), CreateClassView, CreateClassAdapter.DayListener {
    @Inject
    internal lateinit var presenter: CreateClassPresenter<CreateClassView>

    /**
     * Null until setupDays runs, so every adapter?. call made before that point does nothing.
     */
    private var adapter: CreateClassAdapter? = null
    private lateinit var batchCode: String
    private lateinit var batchName: String
    /**
     * A value of -1 in these ids means the launch intent did not carry that extra.
     */
    private var courseId: Int = -1
    private var batchId: Int = -1
    private var batchOwnerId = -1
    private var batchOwnerUid = -1
    private var batchOwnerName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_class)
        setSupportActionBar(toolbar)
        initPresenter()
        // The batch code, batch id and course id are required. The batch name and owner fields are
        // optional and fall back to "" or -1. If a required extra is missing, a toast is shown and
        // the screen finishes, so setupDays never runs.
        if (intent != null && intent.getStringExtra("PARAM_BATCH_CODE") != null &&
                intent.getIntExtra("PARAM_BATCH_ID", -1) != -1 &&
                intent.getIntExtra("PARAM_COURSE_ID", -1) != -1) {
            // The null check on this extra in the condition above is what lets this !! pass.
            batchCode = intent.getStringExtra("PARAM_BATCH_CODE")!!
            batchName = intent.getStringExtra("PARAM_BATCH_NAME") ?: ""
            batchId = intent.getIntExtra("PARAM_BATCH_ID", -1)
            courseId = intent.getIntExtra("PARAM_COURSE_ID", -1)
            batchOwnerId = intent.getIntExtra("PARAM_BATCH_OWNER_ID", -1)
            batchOwnerName = intent.getStringExtra("PARAM_BATCH_OWNER_NAME") ?: ""
            batchOwnerUid = intent.getIntExtra("PARAM_BATCH_OWNER_UID", -1)

            // The presenter receives the batch before any listener exists that could use it.
            presenter.setBatchId(batchId)
            presenter.setBatchDetails(batchCode, batchOwnerUid, batchOwnerName)

            setupDays()
        } else {
            showToast(getString(R.string.error_in_displaying_batch))
            finish()
        }
    }

    /**
     * Starts with no days; entries are only added through toggleDay.
     */
    fun setupDays() {
        val days = ArrayList<DayV2>()

        adapter = CreateClassAdapter(days, this)
        rv_days.adapter = adapter

        // The listeners are wired after the adapter exists because a preselected day is toggled at
        // the end of setupClickListeners.
        setupClickListeners()
    }

    fun initPresenter() {
        getActivityComponent().inject(this)
        presenter.onAttach(this)
    }

    fun setupClickListeners() {
        // Indices run from 0 for Sunday to 6 for Saturday and must match the mapping in toggleDay.
        sunText.setOnClickListener {
            val day = AppConstants.WEEK_DAY.SUNDAY
            toggleDay(0, day.dayString)
        }
        monText.setOnClickListener {
            val day = AppConstants.WEEK_DAY.MONDAY
            toggleDay(1, day.dayString)
        }
        tueText.setOnClickListener {
            val day = AppConstants.WEEK_DAY.TUESDAY
            toggleDay(2, day.dayString)
        }
        wedText.setOnClickListener {
            val day = AppConstants.WEEK_DAY.WEDNESDAY
            toggleDay(3, day.dayString)
        }
        thusText.setOnClickListener {
            val day = AppConstants.WEEK_DAY.THURSDAY
            toggleDay(4, day.dayString)
        }
        friText.setOnClickListener {
            val day = AppConstants.WEEK_DAY.FRIDAY
            toggleDay(5, day.dayString)
        }
        satText.setOnClickListener {
            val day = AppConstants.WEEK_DAY.SATURDAY
            toggleDay(6, day.dayString)
        }

        // Opens the picker with the presenter's current subject list and selection. The choice
        // returns in onActivityResult under request code 1234.
        ll_select_subject.setOnClickListener {
            val intent = Intent(this, SelectActivity::class.java).apply {
                putParcelableArrayListExtra("param_selectable_list", presenter.getSubjects())
                putExtra("param_selected_item", presenter.getSelectedSubject())
                putExtra("param_add_option_type", AppConstants.ADD_OPTION_TYPE.Subject)
                putExtra("param_add_option_id", batchId)
                putExtra("PARAM_ADD_SUBJECT_KEY", "batchId")
                putExtra("PARAM_COURSE_KEY", courseId)
            }
            startActivityForResult(intent, 1234)
        }

        // Uses the same request code as the subject picker, so the result is told apart by its
        // add-option type. The batch code is passed as the add-option id here, while the subject
        // picker passes the batch id.
        ll_select_faculty.setOnClickListener {
            val intent = Intent(this, SelectActivity::class.java).apply {
                putParcelableArrayListExtra("param_selectable_list", presenter.getFaculties())
                putExtra("param_selected_item", presenter.getSelectedFaculty())
                putExtra("param_add_option_type", AppConstants.ADD_OPTION_TYPE.Faculty)
                putExtra("param_add_option_id", batchCode)
            }
            startActivityForResult(intent, 1234)
        }
        // The analytics event is logged before validation, so it fires even when the input is
        // rejected.
        b_done.setOnClickListener { sendAnalyticsEvent("batch_timetable_add_class_done");onDoneClicked() }

        // A day may be preselected by the caller
        if (intent.hasExtra("PARAM_DAY_SELECTED") && intent.hasExtra("PARAM_DAY_SELECTED_STR")) {
            // Falls back to -1 or "" so that a malformed extra is skipped by the check below.
            val dayNumber = intent.getIntExtra("PARAM_DAY_SELECTED", -1)
            val dayString = intent.getStringExtra("PARAM_DAY_SELECTED_STR") ?: ""

            if (dayNumber != -1 && !TextUtils.isEmpty(dayString)) {
                toggleDay(dayNumber, dayString)
            }
        }
    }

    /**
     * Rebuilds the selection as a map keyed by day number, so a day already present is removed and
     * a new one is added. For example, with Monday (1) and Wednesday (3) selected, toggling 3
     * removes Wednesday and resets its circle to white, while toggling 5 adds Friday as
     * DayV2(dayString, 5, true). A number outside 0 to 6 leaves the map unchanged, but updateDays
     * is still called.
     */
    fun toggleDay(dayNumber: Int, dayString: String) {
        val days = adapter?.getDays()

        val dayView: TextView? = when (dayNumber) {
            0 -> sunText
            1 -> monText
            2 -> tueText
            3 -> wedText
            4 -> thusText
            5 -> friText
            6 -> satText
            else -> null
        }
        val daysMap = HashMap<Int, DayV2>()
        days?.forEach {
            daysMap.put(it.dayNumber, it)
        }

        // Only a known day is added or removed; its circle is highlighted when selected
        if (dayView != null) {
            ErrorLogger.getDrawable(R.drawable.shape_circle_filled_white, this)

            if (daysMap.containsKey(dayNumber)) {
                daysMap.remove(dayNumber)
                dayView.setTextColor(ContextCompat.getColor(this, R.color.color_DE000000))
                dayView.background = ErrorLogger.getDrawable(R.drawable.shape_circle_filled_white, this)
            } else {
                daysMap.put(dayNumber, DayV2(dayString, dayNumber, true))
                dayView.setTextColor(ContextCompat.getColor(this, R.color.white))
                dayView.background = ErrorLogger.getDrawable(R.drawable.shape_circle_filled_white_blue, this)
            }
        }

        // The adapter receives the map's values, so the order follows HashMap iteration rather
        // than the order of the taps.
        adapter?.updateDays(daysMap.values)
    }

    /**
     * Checks run in a fixed order: at least one day, valid timings, then subject, then faculty.
     * The first failure shows a message and returns false. An id of -1 or lower counts as no
     * selection. When both subject and faculty are missing, one combined toast is shown instead of
     * the subject-only error.
     */
    fun validateInput(): Boolean {
        val selectedDays = adapter?.getDays() ?: ArrayList()

        if (selectedDays.size < 1) {
            showToast(getString(R.string.select_atleast_one_day_for_class))
            return false
        }

        if (!areTimingsValid(selectedDays)) {
            showToast(getString(R.string.batch_time_invalid))
            return false
        }

        if (presenter.getSelectedSubject() == null || presenter.getSelectedSubject()!!.id <= -1) {
            if (presenter.getSelectedFaculty() == null || presenter.getSelectedFaculty()!!.id <= -1)
                showToast(getString(R.string.please_select_subject_faculty))
            else
                showError(R.string.select_subject)

            return false
        }

        if (presenter.getSelectedFaculty() == null || presenter.getSelectedFaculty()!!.id <= -1) {
            showError(R.string.select_faculty)
            return false
        }

        return true
    }

    // Every selected day needs an end time later than its start time
    fun areTimingsValid(days: ArrayList<DayV2>): Boolean {
        // An empty list fails. Days that are not selected are skipped. For example, a start of
        // 10:00:00 with an end of 09:30:00 fails the before check, and equal times fail the
        // equality check.
        if (days.size > 0) {
            days.forEach { day ->
                day.timingList.forEach {
                    if (day.isSelected && (it.dayStartTime == it.dayEndTime || TimeUtils.parseTime(it.dayEndTime).before(TimeUtils.parseTime(it.dayStartTime)))) {
                        return false
                    }
                }
            }

        } else
            return false

        return true
    }

    /**
     * createClasses is called only after validation passes. If the adapter is null, nothing
     * happens.
     */
    fun onDoneClicked() {
        if(validateInput())
            adapter?.getDays()?.let { presenter.createClasses(it, batchId) }
    }

    override fun onFetchStarted() {
    }

    override fun onFetchComplete() {
    }

    /**
     * A failure while logging analytics is recorded and does not block the result. The caller
     * receives the adapter's days under PARAM_DAYS.
     */
    override fun onClassCreated() {
        try {
            val bundle = HashMap<String, Any?>()
            bundle["batch_id"] = batchId
            bundle["batch_name"] = batchName
            bundle["tutor_id"] = presenter.getDataManager().getTutorId()

            EventTracker.logEvent("batch_details_timing_saved", bundle, this)
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }

        Toast.makeText(this, getString(R.string.class_created_successfully), Toast.LENGTH_SHORT).show()

        val intent = Intent().apply {
            putExtra("PARAM_DAYS", adapter?.getDays())
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * The label only changes when a faculty is selected, so the placeholder text stays otherwise.
     */
    override fun showFaculty() {
        if (presenter.getSelectedFaculty() != null) {
            tv_select_faculty.text = presenter.getSelectedFaculty()?.name
            tv_select_faculty.setTextColor(resources.getColor(R.color.color_DE000000))
        }
    }

    override fun showSubject() {
        if (presenter.getSelectedSubject() != null) {
            tv_select_subject.text = presenter.getSelectedSubject()?.name
            tv_select_subject.setTextColor(resources.getColor(R.color.color_DE000000))
        }
    }

    /**
     * Removing a day from inside the adapter goes through toggleDay. Because the day is present,
     * it is removed and its circle goes back to the unselected style. A null dayString is ignored.
     */
    override fun onDayRemoved(dayNumber: Int, dayString: String?) {
        if (dayString != null) {
            toggleDay(dayNumber, dayString)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both pickers use request code 1234, and the returned add-option type decides which
        // presenter list is updated.
        if (requestCode == 1234) {
            val addOptionType = data?.getSerializableExtra("param_add_option_type") as AppConstants.ADD_OPTION_TYPE
            when (resultCode) {
                Activity.RESULT_OK -> {
                    if (addOptionType == AppConstants.ADD_OPTION_TYPE.Subject) {
                        presenter.setSubjects(data.getParcelableArrayListExtra("param_selectable_list") ?: ArrayList())
                        presenter.setSelectedSubject(data.getParcelableExtra("param_selected_item"))
                        tv_select_subject.text = presenter.getSelectedSubject()?.name
                        tv_select_subject.setTextColor(resources.getColor(R.color.color_DE000000))
                    } else if (addOptionType == AppConstants.ADD_OPTION_TYPE.Faculty) {
                        presenter.setFaculties(data.getParcelableArrayListExtra("param_selectable_list")
                                ?: ArrayList())
                        presenter.setSelectedFaculty(data.getParcelableExtra("param_selected_item"))
                        tv_select_faculty.text = presenter.getSelectedFaculty()?.name
                        tv_select_faculty.setTextColor(resources.getColor(R.color.color_DE000000))
                    }
                }
                // A cancelled picker still returns its list, so items added there are kept while
                // the current selection stays unchanged.
                Activity.RESULT_CANCELED -> {
                    if (addOptionType == AppConstants.ADD_OPTION_TYPE.Subject) {
                        presenter.setSubjects(data?.getParcelableArrayListExtra("param_selectable_list") ?: ArrayList())
                    } else if (addOptionType == AppConstants.ADD_OPTION_TYPE.Faculty) {
                        presenter.setFaculties(data?.getParcelableArrayListExtra("param_selectable_list") ?: ArrayList())
                    }
                }
            }
        }
    }

    /**
     * tutor_id is added only when the presenter reports a tutor, and batch_id only when it is
     * known. Any exception is logged instead of being thrown.
     */
    fun sendAnalyticsEvent(eventName: String) {
        try {
            val params: HashMap<String, Any?> = HashMap()

            if (presenter.isTutor()) {
                params["tutor_id"] = presenter.getTutor().id
            }
            if(batchId != -1) {
                params["batch_id"] = batchId
            }
            params["batch_name"] = batchName
            params["screen_name"] = "create_classes_screen"

            EventTracker.logEvent(eventName,params,this)
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
    }

    override fun onDestroy() {
        // Detaches the presenter before the activity is torn down, so that later presenter
        // callbacks do not target a destroyed view.
        presenter.onDetach()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up button finishes without setting a result.
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Reads the start or end time of the timing at itemPosition to seed the picker. The picked
     * value is written back in onTimeSet.
     */
    override fun showTimePicker(day: DayV2, itemPosition: Int, dayNumber: Int, isStartTime: Boolean) {
        val time: String
        if (isStartTime) {
            time = day.timingList[itemPosition].dayStartTime
        } else {
            time = day.timingList[itemPosition].dayEndTime
        }

        val timePicker = TimePickerFragment()

        timePicker.setTime(Day.getHour(time), Day.getMinute(time), false)
        timePicker.setOnTimeSetListener { selectedTime, minute ->
            onTimeSet(isStartTime, day, itemPosition, this, dayNumber, selectedTime, minute)
        }

        timePicker.show(supportFragmentManager, TimePickerFragment.TAG)
    }

    private fun onTimeSet(isStartTime: Boolean, day: DayV2, position: Int, createClassActivity: CreateClassActivity, dayNumber: Int, selectedTime: Int, minute: Int) {
        // Builds the time as hour:minute:00, with each part passed through addLeadingZero, which
        // is the same form that areTimingsValid parses.
        val selectedTimestr = TimeUtils.addLeadingZero("$selectedTime") + ":" + TimeUtils.addLeadingZero("$minute") + ":00"

        if (isStartTime) {
            day.timingList[position].dayStartTime = selectedTimestr
        } else {
            day.timingList[position].dayEndTime = selectedTimestr
        }

        // The DayV2 was changed in place above, and this call tells the adapter to refresh that
        // day.
        createClassActivity.adapter?.updateDay(day, dayNumber)
    }
}
