/*
 * Lets a user start a live class now, schedule one, or reschedule, update or delete an existing
 * one, then hands off to the live screen. onCreate reads the intent extras, first rewritten from a
 * deeplink if there is one, and picks one of three modes: a new session for an entity and type, an
 * update of a multi-course session, or another existing session. setupViews then injects the
 * presenter and wires the form. The presenter answers through the LiveClassView callbacks, which
 * fill the form, update credit data, or finish after a create or delete. Form state lives in
 * fields such as selectedCalendar, scheduleMode, scheduleTime, isFormValid, courseType and
 * selectedCourses, and the Go Live button reads them when tapped.
 */
package co.valmera.app.ui.common.liveClasses

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast

import androidx.core.content.ContextCompat

import co.valmera.app.ValmeraApplication
import co.valmera.app.R
import co.valmera.app.data.model.antmedia.createSessionRM.CreateData
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.antmedia.getExistingSession.ExistingData
import co.valmera.app.data.model.liveClasses.CreateLiveSessionResponseModel
import co.valmera.app.data.model.liveClasses.CreditsExhaustedMessage
import co.valmera.app.data.model.liveClasses.LiveDataResponseModel
import co.valmera.app.data.model.liveClasses.LiveSessionResponse
import co.valmera.app.data.model.liveClasses.courseList.LiveCourseModel
import co.valmera.app.ui.antmedia.ui.session.activities.LiveSessionActivity
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.liveClasses.courseList.CourseListLiveActivity
import co.valmera.app.ui.live.GoLiveActivity
import co.valmera.app.ui.tutor.smsrecharge.SmsRechargeActivity

import com.google.android.material.snackbar.Snackbar

import co.valmera.app.data.analytics.AnalyticsHelper
import co.valmera.app.data.analytics.events.Analytics2
import co.valmera.app.ui.common.utils.dialog.ConfirmDialog
import co.valmera.app.ui.common.utils.dialogs.ConfirmDialogFragment
import co.valmera.app.ui.common.utils.pickers.DatePickerFragment
import co.valmera.app.ui.common.utils.pickers.TimePickerFragment
import co.valmera.app.ui.common.utils.ViewUtils.checkValue as isGreaterThan
import co.valmera.app.ui.common.utils.ViewUtils.isTrue
import co.valmera.app.ui.common.utils.listeners.ConfirmDialogListener
import co.valmera.app.ui.common.utils.ViewUtils.visibilityOf as visibleIf
import co.valmera.app.ui.common.live.LiveClassPresenter
import co.valmera.app.ui.common.live.LiveClassView
import co.valmera.app.ui.credits.CreditsWarningHelper
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.DateUtils3
import co.valmera.app.utils.DeeplinkNavigator
import co.valmera.app.utils.ErrorLogger
import co.valmera.app.utils.ImageLoader
import co.valmera.app.utils.events.LiveClassEvent

import kotlinx.android.synthetic.main.activity_agora_live_classes.*

import java.util.Calendar
import java.util.Date

import javax.inject.Inject

/**
 * Implements LiveClassView, so the presenter attached in setupViews calls back into the on...
 * methods below. The presenter is injected only inside setupViews, so nothing may use it before
 * that call.
 */
class AgoraLiveClassesActivity : BaseActivity(), LiveClassView {

    /**
     * Caller tag read from PARAM_WHO_CALLED_ME in setupViews, empty if absent, and passed on to
     * LiveSessionActivity. As a lateinit it is unset until setupViews runs.
     */
    private lateinit var whoCalledMe: String

    companion object {

        /**
         * Builds the intent for a new session. onCreate takes its first branch only when entityId
         * and type are both non-empty, and both must parse as Int or toInt throws. isScheduled and
         * whoCalledMe are read later in setupViews.
         */
        fun createScheduledIntent(
            context: Context,
            type: String?,
            entityId: String?,
            isAgora: Int?,
            name: String?,
            isScheduled: Int?,
            whoCalledMe: String
        ): Intent {
            return Intent(
                context,
                AgoraLiveClassesActivity::class.java
            )
                .putExtra("PARAM_ENTITY_ID", entityId)
                .putExtra("PARAM_TYPE", type)
                .putExtra("PARAM_IS_AGORA", isAgora)
                .putExtra("PARAM_COURSE_NAME", name)
                .putExtra("PARAM_IS_SCHEDULED", isScheduled)
                .putExtra("PARAM_WHO_CALLED_ME", whoCalledMe)
        }

        /**
         * For MULTIPLE_COURSE the id travels as PARAM_SESSION_ID, which sends onCreate into its
         * update branch; any other type goes as PARAM_ENTITY_ID for a new session. onCreate's
         * first branch needs a non-empty PARAM_TYPE, so the default empty type does not open a
         * new-session form.
         */
        fun createBatchIntent(context: Context, type: String? = "", entityId: String? = "", isAgora: Int?, message: CreditsExhaustedMessage? = null): Intent {
            if (type == AppConstants.BatchType.MULTIPLE_COURSE.value.toString()) {
                // For multiple courses the id passed in is the session id
                return Intent(context, AgoraLiveClassesActivity::class.java)
                    .putExtra("PARAM_SESSION_ID", entityId)
                    .putExtra("PARAM_TYPE", type)
                    .putExtra("PARAM_IS_AGORA", isAgora)
                    .putExtra("PARAM_CREDIT_EXHAUST_MESSAGE", message)
            } else {
                return Intent(context, AgoraLiveClassesActivity::class.java)
                    .putExtra("PARAM_ENTITY_ID", entityId)
                    .putExtra("PARAM_TYPE", type)
                    .putExtra("PARAM_IS_AGORA", isAgora)
                    .putExtra("PARAM_CREDIT_EXHAUST_MESSAGE", message)
            }
        }

        /**
         * Carries no PARAM_TYPE, so onCreate takes its last session branch: the session is loaded
         * for rescheduling, with deletion from the toolbar menu, not in update mode.
         */
        fun createSessionIntent(context: Context, sessionId: String?, isAgora: Int?, message: CreditsExhaustedMessage?): Intent {
            return Intent(context, AgoraLiveClassesActivity::class.java)
                .putExtra("PARAM_SESSION_ID", sessionId)
                .putExtra("PARAM_IS_AGORA", isAgora)
                .putExtra("PARAM_CREDIT_EXHAUST_MESSAGE", message)
        }
    }

    /**
     * Working date and time for scheduling. It is null until setupViews sets it to now, and the
     * pickers dereference it with !!, so they may only open after setupViews.
     */
    private var selectedCalendar: Calendar? = null
    /** Date chosen in the date picker, held until a time is picked. */
    private var pickedDate: Calendar? = null
    /**
     * Index of the chosen time slot; the same index picks a value from durationOptions.
     */
    private var spinnerPosition: Int = 0
    // Live class durations in seconds, matching the time slot spinner entries
    private val durationOptions = arrayListOf<Long>(900L, 1800L, 2700L, 3600L, 4500L, 5400L, 6300L, 7200L, 8100L, 9000L, 9900L, 10800L, 11700L, 12600L, 13500L, 14400L)
    /**
     * Stays -1 until set from the intent or from a loaded session; sent to fetchLiveData and
     * createLiveSession as the batch or course id.
     */
    private var entityId: Int = -1
    /**
     * 1 when the class is scheduled for later, 0 when going live now. It decides whether a
     * successful create finishes with a toast or opens the live screen.
     */
    private var scheduleMode: Int = 0
    /**
     * Scheduled start in epoch milliseconds; null when not scheduling, though the Go Live handler
     * overwrites it from selectedCalendar before each create.
     */
    private var scheduleTime: Long? = null
    /**
     * True when the screen opened on a session id. Live data is then fetched only after the
     * session loads, because entityId and courseType come from that response.
     */
    private var isExistingSession: Boolean = false
    /**
     * Set only for multi-course sessions opened by id; this mode shows the update and delete rows
     * and hides the schedule toggle.
     */
    private var isUpdateMode: Boolean = false
    /**
     * Gate for the Go Live button: set by the title watcher when the title has text, and forced
     * true once a session loads in update mode.
     */
    private var isFormValid: Boolean = false
    /**
     * Shown in the student count text. It comes from the summed subscribers of selected courses,
     * the loaded session or the live data's maxStudents, whichever was applied last.
     */
    private var expectedStudents: Int = 0
    /**
     * BatchType value parsed from PARAM_TYPE or taken from a loaded session; -1 means not yet
     * known.
     */
    private var courseType: Int = -1
    /**
     * Courses for a multi-course session, passed to and replaced from CourseListLiveActivity. Only
     * items with isSelected == 1 and a non-null courseId reach createLiveSession.
     */
    val selectedCourses = ArrayList<LiveCourseModel>()

    @Inject
    lateinit var presenter: LiveClassPresenter<LiveClassView>

    private fun setSpinnerPosition(position: Int) {
        spinnerPosition = position
    }

    /**
     * Called from the time picker. A pending date from onDatePicked is copied in first, then hour
     * and minute are set, so a date change and a time change land together. Example: a pickedDate
     * of the 12th with 14:30 picked gives the 12th at 14:30. A time in the past only raises a
     * message here; the Go Live handler is what blocks it.
     */
    private fun onTimePicked(hourOfDay: Int, minutes: Int) {
        pickedDate?.let { selectedCalendar?.timeInMillis = it.timeInMillis }
        pickedDate = null
        selectedCalendar?.set(Calendar.HOUR_OF_DAY, hourOfDay)
        selectedCalendar?.set(Calendar.MINUTE, minutes)

        selectedCalendar?.time?.time?.let { time ->
            val formattedTime = DateUtils3.getFormattedDateTime(time)
            // Update mode shows the time in its own row, because the schedule-later row is hidden
            // there.
            if (isUpdateMode) tv_update_schedule_time?.text = formattedTime
            else tvTimeDisplay?.text = formattedTime
        }

        if (selectedCalendar?.time?.before(Calendar.getInstance().time) == true) showMessage(getString(R.string.class_time_should_be_after_current_time), true)
    }

    /**
     * Presets the picker to selectedCalendar's hour and minute, so it must not run before
     * setupViews sets that calendar.
     */
    private fun showTimePicker() {
        val timePicker = TimePickerFragment()
        timePicker.setTime(
            selectedCalendar!!.get(Calendar.HOUR_OF_DAY),
            selectedCalendar!!.get(Calendar.MINUTE),
            false
        )
        timePicker.setOnTimeSetListener { hour, minute ->
            onTimePicked(hour, minute)
        }
        timePicker.show(supportFragmentManager, TimePickerFragment.TAG)
    }

    /**
     * The month uses the same numbering as Calendar.MONTH, since it is passed straight through
     * from setDate. Picking a date always chains into the time picker, and the date is kept only
     * once a time is picked.
     */
    private fun onDatePicked(year: Int, month: Int, day: Int) {
        // Works on a clone so selectedCalendar stays unchanged if the time picker is dismissed.
        // The clone keeps the old hour and minute until onTimePicked overwrites them.
        pickedDate = (selectedCalendar?.clone() as? Calendar)?.apply {
            set(Calendar.YEAR, year)
            set(Calendar.MONTH, month)
            set(Calendar.DAY_OF_MONTH, day)
        }
        showTimePicker()
    }

    /**
     * Entry point for both the schedule-later row and the update-schedule row. Title focus is
     * cleared first so the keyboard closes before the dialog appears.
     */
    fun onSelectDateTimeClicked() {
        clearTitleFocus()
        val datePicker = DatePickerFragment()
        datePicker.setDate(
            selectedCalendar!!.get(Calendar.YEAR),
            selectedCalendar!!.get(Calendar.MONTH),
            selectedCalendar!!.get(Calendar.DAY_OF_MONTH)
        )
        // Blocks earlier days, but a past time on today is still possible, which is why
        // onTimePicked and the Go Live handler check the time again.
        datePicker.setMinDate(Calendar.getInstance().timeInMillis)
        datePicker.setOnDateSetListener { year, month, day ->
            onDatePicked(year, month, day)
        }
        datePicker.show(supportFragmentManager, DatePickerFragment.TAG)
    }

    /**
     * Shows or hides the advanced section and swaps the arrow: down while hidden, up while shown.
     */
    private fun toggleAdvancedOptions() {
        ll_advance_inner_layout.visibility = if (ll_advance_inner_layout.visibility == View.GONE) {
            View.VISIBLE
        } else View.GONE

        if (ll_advance_inner_layout.visibility == View.GONE) {
            iv_drop_down.setImageResource(R.drawable.ic_keyboard_arrow_down_24dp)
        } else iv_drop_down.setImageResource(R.drawable.ic_arrow_up)
    }

    /**
     * Sets the content view, then picks one mode from the intent extras. The branches are tried in
     * order, so an intent with both an entity id and a type is a new session even if it also has a
     * session id.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_agora_live_classes)
        // A link to go live (SCREEN_START_BROADCAST) names the batch in paramOne and its type in
        // paramTwo; it goes live as a broadcast.
        intent.getParcelableExtra<DeeplinkModel>("DEEPLINK_MODEL")?.let { link ->
            intent.putExtra("PARAM_ENTITY_ID", link.paramOne).putExtra("PARAM_IS_AGORA", 1)
                .putExtra("PARAM_TYPE", link.paramTwo ?: AppConstants.BatchType.BATCH.value.toString())
        }

        when {
            // New-session mode. Both strings must parse as Int or toInt throws. setupViews must
            // run before the presenter is used below, since it performs the injection.
            !TextUtils.isEmpty(intent.getStringExtra("PARAM_ENTITY_ID")) &&
                    !TextUtils.isEmpty(intent.getStringExtra("PARAM_TYPE")) -> {
                entityId = intent.getStringExtra("PARAM_ENTITY_ID")!!.toInt()
                courseType = intent.getStringExtra("PARAM_TYPE")!!.toInt()
                isExistingSession = false
                setupViews()

                // A multi-course session starts with the entity itself as its one selected course,
                // so getSelectedCourseIds returns at least that id. The isEmpty check keeps a
                // second copy from being added.
                if (courseType == AppConstants.BatchType.MULTIPLE_COURSE.value) {
                    tv_selected_course.text = intent.getStringExtra("PARAM_COURSE_NAME")
                    if (selectedCourses.isEmpty()) {
                        selectedCourses.add(LiveCourseModel().apply {
                            courseId = entityId.toInt()
                            name = intent.getStringExtra("PARAM_COURSE_NAME")
                            isSelected = 1
                            subscribers = expectedStudents
                        })
                    }
                    showMultiCourseLayout()
                }

                // Tutor clicks are logged; any analytics failure is caught and logged so the form
                // still opens.
                if (presenter.isTutor()) {
                    try {
                        val map = HashMap<String, Any?>()
                        map["ACTION"] = "Batch tab go live click"
                        map["batchId"] = entityId
                        AnalyticsHelper.trackEvent(map, this)
                    } catch (e: Exception) {
                        ErrorLogger.logException(e)
                    }
                }
            }

            // Update mode for a multi-course session opened by its id. The delete and reschedule
            // rows replace the schedule toggle, and the form is filled once fetchLiveSession
            // answers in onLiveSessionLoaded.
            !TextUtils.isEmpty(intent.getStringExtra("PARAM_SESSION_ID")) && intent.hasExtra("PARAM_TYPE") &&
                    intent.getStringExtra("PARAM_TYPE") == AppConstants.BatchType.MULTIPLE_COURSE.value.toString() -> {
                sessionId = intent.getStringExtra("PARAM_SESSION_ID")!!.toInt()
                entityId = intent.getIntExtra("PARAM_ENTITY_ID", -1)
                isExistingSession = true
                isUpdateMode = true
                setupViews()
                showMultiCourseLayout()
                ll_delete_course_live.visibility = View.VISIBLE
                ll_update_schedule.visibility = View.VISIBLE
                tv_update_schedule.visibility = View.VISIBLE
                llToggleScheduleLater.visibility = View.GONE
                ll_delete_course_live.setOnClickListener { showCancelDialog() }
                ll_update_schedule.setOnClickListener { onSelectDateTimeClicked() }

            }

            // Any other session id: the session is loaded for rescheduling, and deletion goes
            // through the toolbar menu instead of the delete row.
            !TextUtils.isEmpty(intent.getStringExtra("PARAM_SESSION_ID")) -> {
                sessionId = intent.getStringExtra("PARAM_SESSION_ID")!!.toInt()
                isExistingSession = true
                setupViews()
            }

            else -> showToast(getString(R.string.error_loading))
        }

        // Opens course selection with the current list; the result arrives in onActivityResult
        // under request code 101.
        ll_add_more_course.setOnClickListener {
            val intent = Intent(this, CourseListLiveActivity::class.java)
            intent.putExtra("PARAM_ENTITY_ID", entityId)
            intent.putParcelableArrayListExtra("PARAM_COURSE_LIST", selectedCourses)
            startActivityForResult(intent, 101)
        }

        ll_drop_down.setOnClickListener {
            toggleAdvancedOptions()
        }
    }

    private fun clearTitleFocus() {
        et_title.clearFocus()
        hideKeyboard()
    }

    /**
     * Handles two request codes. 9098 is the recharge screen opened from the snackbar, after which
     * credits are fetched again. 101 is the course list, whose returned list replaces
     * selectedCourses. Other results are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            requestCode == 9098 && resultCode == Activity.RESULT_OK -> {
                presenter.fetchLiveData(entityId, courseType)
            }
            requestCode == 101 && resultCode == Activity.RESULT_OK && data != null -> {
                val courseList = data.getParcelableArrayListExtra<LiveCourseModel>("PARAM_COURSE_LIST")
                courseList?.let {
                    // Clear then addAll keeps the same list object, which the add-more listener
                    // passes on the next time it opens.
                    selectedCourses.clear()
                    selectedCourses.addAll(courseList)
                    updateCourseSummary(courseList, true)

                }
            }
        }
    }

    /**
     * Builds the course summary: the first three names are joined by commas, while subscribers are
     * summed over every course. Example: five courses with 10, 20, 30, 5 and 5 subscribers give
     * expectedStudents 70, the first three names, the add-more label with +2 and the add icon
     * hidden. The toast reports size minus one added courses and is shown only when toastNeed is
     * true.
     */
    private fun updateCourseSummary(courseList: java.util.ArrayList<LiveCourseModel>, toastNeed: Boolean) {
        val courseNames = StringBuilder()
        var count = 0
        for (index in 0 until courseList.size) {
            if (index == 0) courseNames.append(courseList[index].name)
            else if (index < 3) courseNames.append(", ").append(courseList[index].name)
            // A null subscriber count adds 0.
            count += courseList[index].subscribers?.toInt() ?: 0
        }
        expectedStudents = count
        updateStudentCountText()

        tv_selected_course.text = courseNames.toString().trim()

        if (courseList.size > 3) tv_add_more_course.text = "+" + (courseList.size - 3) + getString(R.string.space_more)
        else tv_add_more_course.text = getString(R.string.add_more_courses)

        iv_add_more_course.visibility = visibleIf(courseList.size <= 3)

        if (courseList.size > 1 && toastNeed) Toast.makeText(this, getString(R.string.more_course_added, courseList.size - 1), Toast.LENGTH_SHORT).show()
    }

    /**
     * Always asks before leaving; the toolbar navigation and the home item route here too.
     */
    override fun onBackPressed() {
        val dialog = ConfirmDialogFragment.newInstance(
            getString(R.string.cancel), getString(R.string.exit),
            getString(R.string.are_you_sure_want_to_exit_msg), null
        )
        val mBackPressListener: ConfirmDialogListener = BackPressListener(dialog, this)
        dialog.setListener(mBackPressListener)
        dialog.show(supportFragmentManager, getString(R.string.exit))
    }

    /**
     * Holds the dialog and the activity so confirm can log the exit, finish the activity and
     * dismiss the dialog; cancel only dismisses.
     */
    private class BackPressListener : ConfirmDialogListener {
        private val dialog: ConfirmDialogFragment
        private val activity: AgoraLiveClassesActivity

        override fun onConfirm() {
            try {
                val map = HashMap<String, Any?>()
                map["ACTION"] = "Live class back button click"
                AnalyticsHelper.trackEvent(map, activity)
            } catch (e: java.lang.Exception) {
                ErrorLogger.logException(e)
            }
            activity.finish()
            dialog.dismiss()
        }

        override fun onCancel() {
            dialog.dismiss()
        }

        constructor(dialog: ConfirmDialogFragment, activity: AgoraLiveClassesActivity) {
            this.dialog = dialog
            this.activity = activity
        }
    }

    /**
     * The delete option appears only for an existing session outside update mode; update mode uses
     * its own delete row instead.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        if (isExistingSession && !isUpdateMode) {
            menuInflater.inflate(R.menu.menu_single_option, menu)
            menu.findItem(R.id.option_1).setIcon(R.drawable.ic_chat_delete_new_white)
        }
        return true
    }

    /**
     * Home goes through onBackPressed, so it gets the same exit dialog.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when {
            item.itemId == android.R.id.home -> {
                onBackPressed()
            }
            item.itemId == R.id.option_1 -> showCancelDialog()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * After confirmation the presenter deletes the session by sessionId, and onSessionDeleted
     * finishes the screen.
     */
    private fun showCancelDialog() {
        ConfirmDialog(this, 3, R.drawable.ic_delete_dialog, getString(R.string.remove_confirmation), getString(R.string.cancel_this_live_session_msg), getString(R.string.yes_remove), object : ConfirmDialog.ActionListener {
            override fun onConfirm(action: Int) {
                presenter.deleteLiveSession(sessionId)
            }

            override fun onCancel(action: Int) {}
        }).show()
    }

    /**
     * Injects the presenter first, since every later step may call it. Live data is fetched now
     * only for new sessions; existing ones fetch it after their session loads. Then the toolbar,
     * duration spinner, title watcher, schedule toggle and Go Live handler are wired. For existing
     * sessions the session fetch comes last, after every view it fills is set up.
     */
    private fun setupViews() {
        attachPresenter()
        cb_send_sms.isChecked = isTrue(presenter.getDataManager().getSendSmsState())
        if (!isExistingSession) {
            presenter.fetchLiveData(entityId, courseType)
        }

        presenter.setIsAgora(intent.getIntExtra("PARAM_IS_AGORA", -1))
        whoCalledMe = intent.getStringExtra("PARAM_WHO_CALLED_ME") ?: ""
        // Starts at the current moment; the pickers and the Go Live handler all work on this one
        // calendar.
        selectedCalendar = Calendar.getInstance()
        setupToolbar()

        val adapter1 = ArrayAdapter(
            this,
            R.layout.support_simple_spinner_dropdown_item,
            resources.getStringArray(R.array.live_class_time_slots)
        )
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerLiveStreaming.adapter = adapter1
        spinnerLiveStreaming.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View,
                position: Int,
                id: Long
            ) {
                setSpinnerPosition(position)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        // The button starts grey and invalid until the title has text.
        isFormValid = false
        goLive.setBackgroundColor(ContextCompat.getColor(this, R.color.grayE5))
        val mTextWatcher = object : TextWatcher {
            // Each edit first resets the button to grey and invalid, then restores it when the
            // title is non-empty, so clearing the title disables Go Live again.
            override fun afterTextChanged(editable: Editable?) {
                goLive.setBackgroundColor(ContextCompat.getColor(this@AgoraLiveClassesActivity, R.color.grayE5))
                isFormValid = false
                // The identity check ties this watcher to the title field's own Editable.
                if (editable === et_title.editableText) {
                    when {
                        editable.toString().isNotEmpty() -> {
                            goLive.background = ContextCompat.getDrawable(this@AgoraLiveClassesActivity, R.drawable.bg_button_click_color_primary)
                            isFormValid = true
                        }

                        courseType == AppConstants.BatchType.MULTIPLE_COURSE.value -> {
                            if (editable.toString().isNotEmpty()) {
                                goLive.background = ContextCompat.getDrawable(this@AgoraLiveClassesActivity, R.drawable.bg_button_click_color_primary)
                                isFormValid = true
                            }
                        }
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The clear button's visibility follows isGreaterThan on the title length against
                // 0.
                tvClearTitle.visibility = visibleIf(isGreaterThan(s?.length, 0))
            }
        }
        et_title.addTextChangedListener(mTextWatcher)

        tvClearTitle.setOnClickListener { et_title.setText("") }

        llTimeSelector.setOnClickListener { onSelectDateTimeClicked() }
        // Shows the current time as the default schedule.
        tvTimeDisplay.text = DateUtils3.getFormattedDateTime(Calendar.getInstance().time.time)

        // Turning scheduling on stamps scheduleTime with now and relabels the button. Turning it
        // off clears scheduleTime and returns to go live now. Code that sets this switch from
        // loaded data must set scheduleTime after it, or the listener's value wins.
        switchToggleSchedule.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                scheduleMode = 1
                scheduleTime = Calendar.getInstance().timeInMillis
                llScheduleLater.visibility = View.VISIBLE
                goLive.text = getString(R.string.schedule)
            } else {
                scheduleMode = 0
                scheduleTime = null
                llScheduleLater.visibility = View.GONE
                goLive.text = getString(R.string.go_live_now)
            }
        }

        // Does nothing until isFormValid is true. The time is copied from selectedCalendar on each
        // tap. A past time stops the tap only when scheduling, so going live now passes
        // regardless.
        goLive.setOnClickListener {
            if (isFormValid) {
                // 1 when switchToggleView is checked, sent as the isWeb argument.
                val isWeb = if (switchToggleView.isChecked) 1 else 0
                selectedCalendar?.let {
                    scheduleTime = it.timeInMillis
                    if (it.time.before(Calendar.getInstance().time) && scheduleMode == 1) {
                        showMessage(
                            getString(R.string.class_time_should_be_after_current_time),
                            true
                        )
                        return@setOnClickListener
                    }
                }

                // Logged only for tutors; a failure is caught so it cannot stop the session from
                // being created.
                if (presenter.isTutor()) {
                    try {
                        val map: HashMap<String, Any> = HashMap()
                        map["batch_id"] = entityId
                        map["isscheduled"] = scheduleMode
                        map["tutor_id"] = presenter.getDataManager().getTutorId()
                        Analytics2.logEvent(
                            "batch_details_go_live_now",
                            map, this
                        )
                    } catch (e: Exception) {
                        ErrorLogger.logException(e)
                    }
                }
                // Course ids are sent only for multi-course sessions; other types pass null.
                var courseIds: IntArray? = null
                if (courseType == AppConstants.BatchType.MULTIPLE_COURSE.value) {
                    courseIds = getSelectedCourseIds()
                }
                // New sessions pass -1 as the session id. Existing ones ask for confirmation first
                // and pass sessionId, with the rest of the arguments the same.
                if (!isExistingSession)
                    presenter.createLiveSession(
                        courseIds,
                        entityId,
                        courseType,
                        et_title.text.toString(),
                        scheduleTime,
                        scheduleMode,
                        isWeb,
                        isExistingSession,
                        -1,
                        cb_send_sms.isChecked,
                        switchToggleView_web.isChecked
                    )
                else {
                    ConfirmDialog(
                        this,
                        3,
                        R.drawable.ic_publish_dialog,
                        getString(R.string.reschedule_confirmation),
                        getString(R.string.reschedule_confirmation_msg),
                        getString(R.string.yes_reschedule),
                        object :
                            ConfirmDialog.ActionListener {
                            override fun onConfirm(action: Int) {
                                presenter.createLiveSession(
                                    courseIds,
                                    entityId,
                                    courseType,
                                    et_title.text.toString(),
                                    scheduleTime,
                                    scheduleMode,
                                    isWeb,
                                    isExistingSession,
                                    sessionId,
                                    cb_send_sms.isChecked,
                                    switchToggleView_web.isChecked
                                )
                            }

                            override fun onCancel(action: Int) {}
                        }).show()
                }
            }
        }

        // Runs after all listeners are set, so the loaded data fills a fully wired form.
        if (isExistingSession) {
            presenter.fetchLiveSession(sessionId)
        }

        if (intent.hasExtra("PARAM_IS_SCHEDULED") && intent.getIntExtra("PARAM_IS_SCHEDULED", 1) == 0) switchToggleSchedule.isChecked =
            true

    }

    /**
     * Collects the ids of courses with isSelected == 1 and skips those whose courseId is null.
     * Example: course 4 selected, course 7 not selected and a selected course with a null id give
     * [4].
     */
    fun getSelectedCourseIds(): IntArray {
        val selectedCourseIds = ArrayList<Int>()
        for (course in selectedCourses) {
            if (course.isSelected == 1) {
                selectedCourseIds.add(course.courseId?.toInt().takeIf { it != null } ?: continue)
            }
        }
        return selectedCourseIds.toIntArray()
    }

    /**
     * Swaps the single-batch fields (total students, streaming duration, live classes) for the
     * course picker and the student count.
     */
    private fun showMultiCourseLayout() {
        ll_select_course.visibility = View.VISIBLE
        select_courses_text.visibility = View.VISIBLE
        totalStudentsText.visibility = View.GONE
        iv_student_asterik.visibility = View.GONE
        liveStreamingText.visibility = View.GONE
        llLiveStreaming.visibility = View.GONE
        llLiveClasses.visibility = View.GONE
        ll_no_of_student.visibility = View.VISIBLE
        tv_no_of_student.text = String.format(getString(R.string.go_live_with_n_students), expectedStudents.toString())
    }

    /**
     * Result of createLiveSession. When the session is not eligible, a recharge snackbar appears
     * if showRechargeButton is 1, otherwise a plain error, and the screen stays open. An eligible
     * scheduled class shows a toast, posts LiveClassEvent on the app's event bus and finishes. An
     * immediate one starts GoLiveActivity with the returned connection and display fields, then
     * finishes.
     */
    override fun onLiveSessionCreated(itemInfo: CreateLiveSessionResponseModel) {
        if (itemInfo.data?.isLiveClassEliglible == 0) {
            if (itemInfo.data?.showRechargeButton == 1)
                showSnackbarMessage(itemInfo.message)

            else{
                showError(itemInfo.message)
            }
        }

        else {
            if (scheduleMode == 1) {
                showToast(getString(R.string.live_class_is_scheduled))
                (this.application as ValmeraApplication).liveEventBus.send(LiveClassEvent())
                finish()
            } else {
                val intent_ = Intent(this@AgoraLiveClassesActivity, GoLiveActivity::class.java)
                intent_.putExtra("EXTRA_USER_ID", itemInfo.data?.uid)
                intent_.putExtra("EXTRA_CHANNEL_NAME", itemInfo.data?.channelName)
                intent_.putExtra("EXTRA_APP_ID", itemInfo.data?.appId)
                intent_.putExtra("EXTRA_RTC_TOKEN", itemInfo.data?.agoraId)
                intent_.putExtra("EXTRA_RTM_TOKEN", itemInfo.data?.chatId)
                intent_.putExtra(
                    "EXTRA_LIVE_SESSION_ID",
                    itemInfo.data?.liveSessionId
                )
                intent_.putExtra("EXTRA_TITLE", itemInfo.data?.title)
                intent_.putExtra("EXTRA_NAME", itemInfo.data?.tutorName)
                intent_.putExtra("EXTRA_DURATION", itemInfo.data?.expectedDuration)
                intent_.putExtra("EXTRA_IS_TUTOR", presenter.isTutor())
                intent_.putExtra("EXTRA_ENTITY_TYPE", itemInfo.data?.entityType)
                intent_.putExtra("EXTRA_ENTITY_ID", itemInfo.data?.entityId)
                intent_.putExtra("EXTRA_BATCH_CODE", itemInfo.data?.batchCode)
                intent_.putExtra("EXTRA_IS_LIVE_PRO", itemInfo.data?.showVideo)
                intent_.putExtra("EXTRA_SHOW_ASPECT_RATIO", itemInfo.data?.showAspectRatio)
                intent_.putExtra("EXTRA_SHOW_FACE_DETECTION", itemInfo.data?.showFaceDetection)
                intent_.putExtra("EXTRA_ORIENTATION_MODE", itemInfo.data?.orientationMode)
                intent_.putExtra("EXTRA_LOW_QUALITY", itemInfo.data?.lowQuality)
                intent_.putExtra("EXTRA_CAMERA_PROFILE_MOBILE", itemInfo.data?.cameraProfileMobile)
                startActivity(intent_)
                finish()
            }
        }
    }

    /**
     * Same outcomes as onLiveSessionCreated for the CreateData response, but going live starts
     * LiveSessionActivity with the new session id, whoCalledMe and the presenter's isAgora value.
     */
    override fun onSessionCreated(itemInfo: CreateData) {
        if (itemInfo.session.isLiveClassEliglible == 0) {
            if (itemInfo.session.showRechargeButton == 1)
                showSnackbarMessage(itemInfo.message)

            else showError(itemInfo.message)
        }

        else if (scheduleMode == 1) {
            showToast(getString(R.string.live_class_is_scheduled))
            (this.application as ValmeraApplication).liveEventBus.send(LiveClassEvent())
            finish()
        } else {
            startActivity(LiveSessionActivity.createIntent(
                this@AgoraLiveClassesActivity,
                presenter.getCurrentUser().type == 3,
                itemInfo.session.liveSessionId.toString(),
                false,
                "0",
                whoCalledMe,
                null,
                presenter.getIsAgora()
            ))
            finish()
        }
    }

    /**
     * Indefinite snackbar on the root layout. Its action opens the recharge screen with request
     * code 9098, so a successful recharge refetches credits in onActivityResult. A null message
     * shows as empty text.
     */
    private fun showSnackbarMessage(itemInfo: String?) {
        val snackbar_msg = Snackbar.make(this.findViewById(R.id.llLayout), itemInfo.orEmpty(), Snackbar.LENGTH_INDEFINITE)
            .setTextColor(ContextCompat.getColor(this, R.color.black))
            .setBackgroundTint(
                ContextCompat.getColor(
                this,
                R.color.color_CEE7F5
            ))
            .setActionTextColor(ContextCompat.getColor(
                this,
                R.color.colorPrimary
            )).setAction(getString(R.string.recharge_now)) {
                startActivityForResult(
                    Intent(
                        this@AgoraLiveClassesActivity,
                        SmsRechargeActivity::class.java
                    ).putExtra("live", true),
                    9098
                )
            }
        snackbar_msg.show()
    }

    /**
     * Fills the form from a loaded session. In update mode the session's students, schedule time,
     * type and courses are applied, scheduleMode is forced to 1 and the form becomes valid at
     * once. Otherwise the schedule switch, time, toggles, entityId, courseType and duration are
     * restored, and then live data is fetched, which setupViews skipped for existing sessions.
     */
    override fun onExistingSessionLoaded(itemInfo: ExistingData) {
        // Setting the title also runs the text watcher, which marks the form valid when the title
        // is non-empty.
        et_title.setText(itemInfo.title)

        if (isExistingSession && isUpdateMode) {
            itemInfo.let {
                expectedStudents = it.expectedStudents
                updateStudentCountText()
                scheduleMode = 1

                scheduleTime = itemInfo.scheduleTime

                // A Date is used as a holder: its time becomes scheduleTime in milliseconds, or 0
                // when null, and selectedCalendar takes that instant.
                val calendar = Calendar.getInstance().time
                calendar.time = scheduleTime ?: 0
                selectedCalendar?.time = calendar

                tv_update_schedule_time.text = DateUtils3.getFormattedDateTime(calendar.time)

                courseType = it.type

                // Loaded courses are appended to selectedCourses, each marked selected.
                itemInfo.courses?.forEach { course ->
                    selectedCourses.add(LiveCourseModel().apply {
                        name = course.name
                        courseId = course.id
                        subscribers = course.subscribers
                        isSelected = 1
                    })
                }

                updateCourseSummary(selectedCourses, false)

                goLive.text = getString(R.string.update_schedule)
                goLive.background = ContextCompat.getDrawable(this, R.drawable.bg_button_click_color_primary)

                switchToggleView.isChecked = it.isWeb == 1
                switchToggleView_web.isChecked = it.showVideoOnWeb == 1

                isFormValid = true
            }

        } else {
            // The switch listener runs on this assignment and sets scheduleTime to now, so the
            // loaded time is assigned below, after it.
            switchToggleSchedule.isChecked = itemInfo.isSchedule == 1

            if (switchToggleSchedule.isChecked) {
                itemInfo.let {
                    scheduleTime = it.scheduleTime
                    val calendar = Calendar.getInstance().time
                    calendar.time = scheduleTime ?: 0
                    selectedCalendar?.time = calendar
                    tvTimeDisplay.text = DateUtils3.getFormattedDateTime(calendar.time)
                }
            }

            switchToggleView.isChecked = itemInfo.isWeb == 1
            switchToggleView_web.isChecked = itemInfo.showVideoOnWeb == 1
            itemInfo.let {
                entityId = it.entityId
                courseType = it.type
                var index = 0
                // Selects the spinner entry whose seconds equal expectedDuration. Example: 2700 is
                // the third option, so index 2 is selected; a value not in the list leaves the
                // spinner unchanged.
                for (option in durationOptions) {
                    if (option == it.expectedDuration) {
                        spinnerLiveStreaming.setSelection(index)
                    }
                    index++
                }
            }
            // Needed here because live data for existing sessions waits until entityId and
            // courseType are known.
            presenter.fetchLiveData(entityId, courseType)
        }
    }

    /**
     * Id of the session being rescheduled, updated or deleted. It stays -1 for new sessions, which
     * pass -1 to createLiveSession.
     */
    private var sessionId: Int = -1

    /**
     * Same filling as onExistingSessionLoaded for the LiveSessionResponse shape. Null fields fall
     * back to 0 for students and to -1 for type and entity id.
     */
    override fun onLiveSessionLoaded(liveSessionResponse: LiveSessionResponse) {
        et_title.setText(liveSessionResponse.title)

        if (isExistingSession && isUpdateMode) {
            liveSessionResponse.let {
                expectedStudents = it.expectedStudents ?: 0
                updateStudentCountText()
                scheduleMode = 1

                scheduleTime = liveSessionResponse.scheduleTime

                val calendar = Calendar.getInstance().time
                calendar.time = scheduleTime ?: 0
                selectedCalendar?.time = calendar

                tv_update_schedule_time.text = DateUtils3.getFormattedDateTime(calendar.time)

                courseType = it.type ?: -1

                it.courses?.forEach { course ->
                    selectedCourses.add(LiveCourseModel().apply {
                        name = course.name
                        courseId = course.id
                        subscribers = course.subscribers
                        isSelected = 1
                    })
                }

                updateCourseSummary(selectedCourses, false)

                goLive.text = getString(R.string.update_schedule)
                goLive.background = ContextCompat.getDrawable(this, R.drawable.bg_button_click_color_primary)

                switchToggleView.isChecked = it.isWeb == 1
                switchToggleView_web.isChecked = it.showVideoOnWeb == 1

                isFormValid = true
            }

        } else {
            switchToggleSchedule.isChecked = liveSessionResponse.isSchedule == 1

            if (switchToggleSchedule.isChecked) {
                liveSessionResponse.let {
                    scheduleTime = it.scheduleTime
                    val calendar = Calendar.getInstance().time
                    calendar.time = scheduleTime ?: 0
                    selectedCalendar?.time = calendar
                    tvTimeDisplay.text = DateUtils3.getFormattedDateTime(calendar.time)
                }
            }

            switchToggleView.isChecked = liveSessionResponse.isWeb == 1
            switchToggleView_web.isChecked = liveSessionResponse.showVideoOnWeb == 1
            liveSessionResponse.let {
                entityId = it.entityId ?: -1
                courseType = it.type ?: -1
                var index = 0
                for (option in durationOptions) {
                    if (option == it.expectedDuration) {
                        spinnerLiveStreaming.setSelection(index)
                    }
                    index++
                }
            }
            presenter.fetchLiveData(entityId, courseType)
        }
    }

    /**
     * Shows allotted and remaining credits, prefills the title and sets the progress bar. The
     * percentage is parsed as text to a double, then truncated, and any value outside 0 to 100
     * shows as 0: 42.7 gives 42, 150 gives 0. When maxStudents is present, it replaces
     * expectedStudents. A promo card appears when liveCardPromo exists, and any credits-exhausted
     * message from the intent is shown on each fetch.
     */
    override fun onLiveDataFetched(liveDataResponseModel: LiveDataResponseModel) {
        totalCredits.text = liveDataResponseModel.data?.durationAlloted
        timeLeft.text = liveDataResponseModel.data?.durationLeft

        prefillTitle(liveDataResponseModel.data?.prefilledTitle)
        val percentage: Int = liveDataResponseModel.data.let {
            if (it == null) 0
            else {
                if (courseType == AppConstants.BatchType.MULTIPLE_COURSE.value) {
                    // The recharge message appears as a snackbar only for multi-course sessions.
                    if (it.rechargeMessage.isNotEmpty())
                        showSnackbarMessage(it.rechargeMessage)
                }
                it.percentage?.toString()?.toDoubleOrNull()?.toInt() ?: 0
            }
        }
        liveProgress.setProgress((percentage.takeIf { it in 0..100 } ?: 0).toFloat(), true)

        liveDataResponseModel.data?.maxStudents?.let {
            expectedStudents = it.toInt()
            updateStudentCountText()
        }

        liveDataResponseModel.data?.liveCardPromo?.let {
            card_trial_banner.visibility = View.VISIBLE
            ImageLoader.applyBgColor(ll_trial_banner, it.bgColor, "#FFF9ED")
            tv_trial_text.text = it.text
            ImageLoader.loadImage(
                iv_trial_icon,
                it.icon,
                ContextCompat.getDrawable(this, R.drawable.ic_no_connection)
            )
            it.deeplink?.let { deeplink ->
                DeeplinkNavigator.openDeeplink(
                    this,
                    deeplink, presenter.getCurrentUser().type
                )
            }
        }

        intent.getParcelableExtra<CreditsExhaustedMessage?>("PARAM_CREDIT_EXHAUST_MESSAGE")?.let {
            CreditsWarningHelper.showCreditsWarning(tvCreditsWarning, it, this)
        }
    }

    /**
     * A title from live data wins and returns early. Otherwise a batch name extra gives the name
     * followed by today's date and time; with neither, the clear button is made invisible. Setting
     * the text runs the watcher, so a prefilled title makes Go Live valid.
     */
    private fun prefillTitle(prefill: String?) {
        prefill?.let {
            tvClearTitle.visibility = View.VISIBLE
            et_title.setText(it)
            return
        }

        if (this.intent.hasExtra("PARAM_BATCH_NAME")) {
            tvClearTitle.visibility = View.VISIBLE
            et_title.setText(
                String.format(
                    "%s %s", this.intent.getStringExtra(
                        "PARAM_BATCH_NAME"
                    ), String.format(
                        getString(R.string.comma_separated_full_date_time),
                        DateUtils3.getFormattedDate(Date().time, DateUtils3.DATE_PATTERN),
                        DateUtils3.getFormattedDate(Date().time, DateUtils3.TIME_PATTERN)
                    )
                )
            )
        } else tvClearTitle.visibility = View.INVISIBLE
    }

    /**
     * Update mode reports RESULT_OK to the caller. Every mode then shows a toast, posts
     * LiveClassEvent on the app's event bus and finishes.
     */
    override fun onSessionDeleted() {
        if (isUpdateMode) setResult(Activity.RESULT_OK)
        showToast(getString(R.string.live_class_is_deleted))
        (this.application as ValmeraApplication).liveEventBus.send(LiveClassEvent())
        finish()
    }

    /**
     * Injection must come before onAttach, and both must come before any presenter call.
     */
    private fun attachPresenter() {
        getActivityComponent().inject(this)
        presenter.onAttach(this)
    }

    private fun setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = getString(R.string.go_live)
        toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    /**
     * Called after each change to expectedStudents so the count text stays in step.
     */
    private fun updateStudentCountText() {
        tv_no_of_student.text = String.format(getString(R.string.go_live_with_n_students), expectedStudents.toString())
    }
}
