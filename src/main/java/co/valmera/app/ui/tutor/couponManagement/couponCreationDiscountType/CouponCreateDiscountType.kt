/*
 * Runs the first step of creating or editing a discount coupon. The user picks a flat or
 * percentage discount and enters an amount, an optional cap, a minimum order value, a start, and
 * either an end or an unlimited validity. One shared TextWatcher shows the currency or percent
 * symbols and calls updateSubmitButton, which stores validationState and greys or colours the
 * submit button. onSubmitClick reads that state: it either shows field errors, or it checks the
 * dates and then opens CreateCoupon directly for flat discounts or after the presenter's
 * onValidationResult for percentages. Date and time pickers run as a chain, date first and then
 * time, writing startTimeMillis, endTimeMillis and selectedCalendar, and in edit mode
 * onCouponFetched fills and partly locks the form.
 */
package co.valmera.app.ui.tutor.couponManagement.couponCreationDiscountType

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CompoundButton
import android.widget.Toast

import androidx.core.content.ContextCompat

import co.valmera.app.R
import co.valmera.app.data.model.coupon.CouponCreateModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.loginV2.LoginLandingActivity
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponListModel
import co.valmera.app.ui.tutor.couponManagement.createCoupon.CreateCoupon

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson

import co.valmera.app.ui.common.utils.pickers.DatePickerFragment
import co.valmera.app.ui.common.utils.pickers.TimePickerFragment
import common.app.core.ui.tutor.coupon.discounttype.CouponCreatePresenter
import co.valmera.app.ui.tutor.couponManagement.createCoupon.CouponView
import co.valmera.app.utils.DateUtils
import co.valmera.app.utils.ImageLoader

import kotlinx.android.synthetic.main.coupon_create0step.*

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import javax.inject.Inject

import kotlin.math.roundToInt

/**
 * Implements CouponView so the presenter attached in injectDependencies can call back
 * onCouponFetched and onValidationResult.
 */
class CouponCreateDiscountType : BaseActivity(), CouponView {

    /**
     * Sent as the active flag by buildCouponModel. It stays true for new coupons and is replaced
     * by the fetched coupon's flag in edit mode, where a null flag also counts as true.
     */
    private var couponActive: Boolean = true

    /**
     * Set to true by both start picker entry points, the field and its icon.
     */
    private var startPickerRequested: Boolean = false

    /** Date/time display format */
    private var dateFormat: SimpleDateFormat? = null

    /**
     * Start instant in epoch milliseconds, sent as the coupon start. It is set to now in
     * initDateFields and on each mode switch, then to the picked or fetched start, and it is also
     * the minimum date of the end date picker.
     */
    private var startTimeMillis: Long = 0

    /**
     * End instant in epoch milliseconds; 0 means unlimited, and buildCouponModel sends that as
     * "-1".
     */
    private var endTimeMillis: Long = 0

    /**
     * Injected picker reused for every start date pick; end date picks build their own
     * DatePickerFragment.
     */
    @Inject
    lateinit var datePickerDialogFragment: DatePickerFragment

    /**
     * Calendar of the accepted start; the end date picker opens on its date and the end time
     * picker opens one minute after it.
     */
    private var selectedCalendar: Calendar = Calendar.getInstance()

    /**
     * Coupon being edited, set by populateFromCoupon and serialized to JSON into the CreateCoupon
     * intent in edit mode.
     */
    private var editingCoupon: CouponListModel? = null

    @Inject
    lateinit var presenter: CouponCreatePresenter<CouponView>

    /**
     * Replaced with a new model on every buildCouponModel call.
     */
    var couponCreateModel: CouponCreateModel? = null

    /**
     * Picked start date formatted with dateFormat, written before the start time is chosen.
     */
    private var startDateString: String? = null

    /**
     * Picked end date formatted with dateFormat, written before the end time is chosen.
     */
    private var endDateString: String? = null

    /**
     * Serializes the built model and the edited coupon into intent extras for CreateCoupon.
     */
    private val couponSerializer = Gson()

    /**
     * Bottom sheet explaining the minimum order value; it is null until setupCouponBottomSheet
     * runs in onCreate.
     */
    private var applyDialog: BottomSheetDialog? = null

    /**
     * Read from the intent; it skips the start-before-now check and makes the start picker open on
     * the stored start.
     */
    private var editMode = false

    /**
     * 0 until updateSubmitButton first runs, 1 when a required field is empty or a value is zero,
     * and 2 when the form may be submitted. onSubmitClick only tests for 1.
     */
    private var validationState = 0

    /// On Clicks

    fun onFlatDiscountClick(view: View) = setFlatDiscountMode()

    fun onPercentDiscountClick(view: View) = setPercentDiscountMode()

    /**
     * The safe call means a tap before onCreate built the sheet does nothing.
     */
    fun onMinimumOrderInfoClick(view: View) {
        applyDialog?.show()
    }

    /**
     * A tap anywhere on the discount row moves focus to the amount field and asks for the soft
     * keyboard with SHOW_IMPLICIT.
     */
    fun onDiscountLayoutClick(view: View) {
        discountAmount.requestFocus()

        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(discountAmount, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * Kept in a field so populateFromCoupon can detach it while ticking the checkbox and then
     * reattach it.
     */
    var checkboxListener: CompoundButton.OnCheckedChangeListener? = null

    /**
     * A ticked box means unlimited validity: the end icon is disabled, the end text becomes the
     * unlimited label, and endTimeMillis becomes 0, which both onSubmitClick and buildCouponModel
     * read as no end. Unticking clears the end text, so an end must be picked again.
     */
    fun onCheckboxChanged(button: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            ivEndDateTimePicker.isEnabled = false
            val unlimitedLabel = getString(R.string.unlimited)
            endDateTime.setText(unlimitedLabel)
            Toast.makeText(this, getString(R.string.validity_set_lifetime), Toast.LENGTH_SHORT).show()
            endTimeMillis = 0
        } else {
            ivEndDateTimePicker.isEnabled = true
            endDateTime.setText("")
        }
        endDateTimeError.visibility = View.GONE
    }

    /**
     * Toggling here fires checkboxListener, so tapping the label works like tapping the box.
     */
    fun onCheckboxLabelClick(view: View) {
        checkbox1.isChecked = !checkbox1.isChecked
    }

    /**
     * Branches on the validationState left by updateSubmitButton. State 1 only recomputes every
     * error view and shows a general toast. Any other state checks that the end is strictly after
     * the start, unless the end reads the unlimited label; for example, a start and end both at
     * 1000 ms fails.
     */
    fun onSubmitClick(view: View) {
        if (validationState == 1) {
            // show field errors
            if (discountAmount.text.toString().trim() == "") {
                discountAmountError.visibility = View.VISIBLE
                discountAmountError.text = getString(R.string.field_required)
            } else if (discountAmount.text.toString().trim().length > 0 && discountAmount.text.toString().toInt() == 0) {
                discountAmountError.visibility = View.VISIBLE
                discountAmountError.text = getString(R.string.discount_should_greater_than_0)
            } else {
                discountAmountError.visibility = View.GONE
            }

            // The maximum discount is optional, so it is only flagged when it has text that parses
            // to zero.
            if (maximumDiscountUpto.text.toString().trim() != "" && maximumDiscountUpto.text.toString().toInt() == 0) {
                maximumDiscountUptoError.visibility = View.VISIBLE
                maximumDiscountUptoError.text = getString(R.string.max_discount_should_greater_than_0)
            } else {
                maximumDiscountUptoError.visibility = View.GONE
            }

            // The date error views get no text here and keep whatever the layout gives them.
            if (startDateTime.text.toString().trim() == "") {
                startDateTimeError.visibility = View.VISIBLE
            } else {
                startDateTimeError.visibility = View.GONE
            }

            if (endDateTime.text.toString().trim() == "") {
                endDateTimeError.visibility = View.VISIBLE
            } else {
                endDateTimeError.visibility = View.GONE
            }

            if (minOrderValue.text.toString().trim() != "" && minOrderValue.text.toString().toInt() == 0) {
                minOrderValueError.visibility = View.VISIBLE
                minOrderValueError.text = getString(R.string.minimum_order_should_be_greater_0)
            } else {
                minOrderValueError.visibility = View.GONE
            }

            // Shown on every state-1 tap, even when each field check above passed.
            toast(getString(R.string.enter_all_compulsory_fields))
        } else {
            // with valid inputs; check dates
            var isValid = true
            val endVal = endDateTime.text.toString()
            // Compared ignoring case against the same label that onCheckboxChanged and
            // populateFromCoupon write for an unlimited end.
            if (!endVal.equals(getString(R.string.unlimited), ignoreCase = true)) {
                if (endTimeMillis <= startTimeMillis) {
                    showError(getString(R.string.end_time_should_be_after_start_time))
                    isValid = false
                }
            } else {
                isValid = true
            }

            if (isValid) {
                discountAmountError.visibility = View.GONE
                maximumDiscountUptoError.visibility = View.GONE
                startDateTimeError.visibility = View.GONE
                endDateTimeError.visibility = View.GONE
                minOrderValueError.visibility = View.GONE

                // A flat discount goes straight to CreateCoupon; a percentage first waits for the
                // presenter to answer through onValidationResult.
                if (flatDiscount.isChecked) {
                    openCreateCoupon()
                } else {
                    // percent -> presenter validation then onValidationResult
                    presenter.validatePercentDiscount(discountAmount.text.toString().toInt())
                }
            }
        }
    }
    fun onStartPickerIconClick(view: View) {
        startPickerRequested = true
        showStartDatePicker()
    }

    fun onEndDateFieldClick(view: View) {
        // End pickers stay closed while the unlimited checkbox is ticked.
        if (!checkbox1.isChecked) {
            showEndDatePicker()
        }
    }

    fun onEndPickerIconClick(view: View) {
        if (!checkbox1.isChecked) {
            showEndDatePicker()
        }
    }

    fun onStartDateFieldClick(view: View) {
        startPickerRequested = true
        showStartDatePicker()
    }

    fun onApplyClick(view: View) {
        applyDialog?.dismiss()
    }
    /**
     * Writes the picked date into the calendar passed in by showEndDatePicker, which keeps its
     * time of day, then opens the end time picker on that same calendar so the final instant
     * combines both picks.
     */
    private fun onEndDateSet(calendar1: Calendar, year: Int, month: Int, dayOfMonth: Int) {
        calendar1[Calendar.YEAR] = year
        calendar1[Calendar.MONTH] = month
        calendar1[Calendar.DATE] = dayOfMonth
        endDateString = dateFormat?.format(calendar1.time)
        showTimePicker(false, calendar1)
    }

    /**
     * Same as onEndDateSet for the start: the date goes into the given calendar and the start time
     * picker follows on it.
     */
    private fun onStartDateSet(calendar1: Calendar, year: Int, month: Int, dayOfMonth: Int) {
        calendar1[Calendar.YEAR] = year
        calendar1[Calendar.MONTH] = month
        calendar1[Calendar.DATE] = dayOfMonth
        startDateString = dateFormat?.format(calendar1.time)
        showTimePicker(true, calendar1)
    }

    /**
     * If accepted, hour and minute go into the calendar, which becomes both selectedCalendar and
     * startTimeMillis. Seconds and milliseconds stay as the calendar already held them.
     */
    private fun onStartTimeSet(calendar1: Calendar, isStartTime: Boolean, hourOfDay: Int, minuteOfHour: Int) {
        if (!editMode) {
            // Skipped in edit mode, so an existing coupon may keep a start that is already in the
            // past.
            if (presenter.isStartBeforeCurrentTime(calendar1, hourOfDay, minuteOfHour)) {
                toast(getString(R.string.start_date_shoule_be_after_current_time))
                // The values below are not written. A time picked in the reopened picker runs
                // this method again and stores it.
                showTimePicker(isStartTime, calendar1)
                return
            }
        }
        calendar1[Calendar.HOUR_OF_DAY] = hourOfDay
        calendar1[Calendar.MINUTE] = minuteOfHour
        startDateTime.setText(DateUtils.formatDateTime(calendar1.time.time))
        selectedCalendar = calendar1
        startDateTimeError.visibility = View.GONE
        startTimeMillis = calendar1.timeInMillis
    }

    /**
     * The presenter compares the pick against selectedCalendar, the last accepted start. When it
     * rejects the pick, no field is written and the picker reopens.
     */
    private fun onEndTimeSet(calendar1: Calendar, isStartTime: Boolean, hourOfDay: Int, minuteOfHour: Int) {
        if (presenter.isEndBeforeStartTime(calendar1, selectedCalendar, hourOfDay, minuteOfHour)) {
            toast(getString(R.string.end_time_should_after_start))
            // isStartTime is false here, so the reopened picker is again preset to one minute
            // after the start.
            showTimePicker(isStartTime, calendar1)
            return
        }
        calendar1[Calendar.HOUR_OF_DAY] = hourOfDay
        calendar1[Calendar.MINUTE] = minuteOfHour
        endDateTime.setText(DateUtils.formatDateTime(calendar1.time.time))
        endTimeMillis = calendar1.timeInMillis
        endDateTimeError.visibility = View.GONE
    }

    /// Lifecycle

    override fun onBackPressed() {
            // When this activity is alone in its task, back opens LoginLandingActivity and
            // finishes, instead of leaving the app.
            if (isTaskRoot) {
                startActivity(Intent(this, LoginLandingActivity::class.java))
                finish()
            } else {
                super.onBackPressed()
            }
        }



    /**
     * Injection must come before any presenter use, because the presenter is lateinit. In edit
     * mode the fetch is started here, and its result is applied through onCouponFetched and
     * populateFromCoupon.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.coupon_create0step)

        injectDependencies()
        setupToolbar()
        editMode = intent.getBooleanExtra("PARAM_EDIT_COUPON", false)
        if (editMode) {
            supportActionBar?.title = getString(R.string.edit_coupon_code)
            // A missing code extra is sent as an empty string.
            presenter.fetchCouponDetails(intent.getStringExtra("PARAM_COUPON_CODE") ?: "")
        }

        setupCouponBottomSheet()
        initDateFormat()
        initDateFields()

        // Attach watchers
        startDateTime.addTextChangedListener(inputWatcher)
        // All five fields share inputWatcher, and onTextChanged works out which field changed.
        endDateTime.addTextChangedListener(inputWatcher)
        minOrderValue.addTextChangedListener(inputWatcher)
        discountAmount.addTextChangedListener(inputWatcher)
        maximumDiscountUpto.addTextChangedListener(inputWatcher)

        // initial button state
        updateSubmitButton()

        // Starts in the flat layout: the max-discount row is hidden and the amount takes up to 9
        // characters.
        percent_layout.visibility = View.GONE
        setAmountLengthFilter(true)
        flatDiscount.setOnClickListener(::onFlatDiscountClick)
        percentageDisc.setOnClickListener(::onPercentDiscountClick)
        ivMinimumOrderInfo.setOnClickListener(::onMinimumOrderInfoClick)
        discountLL.setOnClickListener(::onDiscountLayoutClick)

        checkboxListener  = CompoundButton.OnCheckedChangeListener { button, isChecked ->
            onCheckboxChanged(
                button,
                isChecked
            )
        }

        checkbox1.setOnCheckedChangeListener(checkboxListener)

        tv_checkbox.setOnClickListener(::onCheckboxLabelClick)

        // Submit always goes through onSubmitClick, which decides between showing errors and
        // continuing.
        button.setOnClickListener(::onSubmitClick )
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // The toolbar up arrow behaves like back, including the task-root path.
                onBackPressed()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    /// UI & logic

    /**
     * Watcher which updates the amount symbols and the submit button state.
     */
    private val inputWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        // Finds the edited field by comparing the hash code of each field's current text with that
        // of s. While that field has text, it shows the currency symbol, or the percent sign for a
        // percentage amount, and hides the error. For the amount field, the hint is cleared while
        // text is present and restored to the current mode's hint when the field is blank.
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            if (discountAmount.getText().hashCode() == s.hashCode()) {
                if (!s.isBlank() && flatDiscount.isChecked) {
                    discountAmount.setHint("")
                    discountAmountSymbol.text = presenter.getDataManager().getCurrencySymbol()
                    discountAmountSymbol.visibility = View.VISIBLE
                    percentageiscountAmountSymbol.visibility = View.GONE
                    discountAmountError.visibility = View.GONE
                } else if (!s.isBlank() && percentageDisc.isChecked) {
                    discountAmount.setHint("")
                    percentageiscountAmountSymbol.visibility = View.VISIBLE
                    discountAmountSymbol.visibility = View.GONE
                    discountAmountError.visibility = View.GONE
                } else {
                    if (flatDiscount.isChecked) discountAmount.setHint(getString(R.string.enter_discount_amount))
                    else discountAmount.setHint(getString(R.string.enter_percent_discount_amount))
                    percentageiscountAmountSymbol.visibility = View.GONE
                    discountAmountSymbol.visibility = View.GONE
                    discountAmountError.visibility = View.GONE
                }
            } else if (maximumDiscountUpto.getText().hashCode() == s.hashCode()) {
                if (!s.isBlank()) {
                    maximumDiscountUptoSymbol.text = presenter.getDataManager().getCurrencySymbol()
                    maximumDiscountUptoSymbol.visibility = View.VISIBLE
                    maximumDiscountUptoError.visibility = View.GONE
                } else {
                    maximumDiscountUptoSymbol.visibility = View.GONE
                    maximumDiscountUptoError.visibility = View.GONE
                }
            } else if (minOrderValue.getText().hashCode() == s.hashCode()) {
                if (!s.isBlank()) {
                    minOrderValueSymbol.text = presenter.getDataManager().getCurrencySymbol()
                    minOrderValueSymbol.visibility = View.VISIBLE
                    minOrderValueError.visibility = View.GONE
                } else {
                    minOrderValueSymbol.visibility = View.GONE
                    minOrderValueError.visibility = View.GONE
                }
            }
        }

        override fun afterTextChanged(s: Editable) {
            // Every change re-evaluates the button, including changes made in code by the mode
            // setters and populateFromCoupon.
            updateSubmitButton()
        }
    }

    /**
     * Resets the form for flat mode: the amount, maximum discount and end are cleared, unlimited
     * is unticked, and the minimum order is set to 1 with the cursor after it. Each of these
     * writes fires inputWatcher, and unticking fires onCheckboxChanged.
     */
    fun setFlatDiscountMode() {
        setAmountLengthFilter(true)
        typeOfDiscount.text = getString(R.string.flat_discount_amount)
        percent_layout.visibility = View.GONE
        discountAmount.getText().clear()
        discountAmount.setHint(getString(R.string.enter_discount_amount))
        discountAmountError.visibility = View.GONE
        maximumDiscountUpto.getText().clear()
        maximumDiscountUptoError.visibility = View.GONE
        endDateTime.getText().clear()
        checkbox1.isChecked = false
        endDateTimeError.visibility = View.GONE
        minOrderValue.setText("1")
        minOrderValue.setSelection(1)
        minOrderValue.clearFocus()
        minOrderValueError.visibility = View.GONE
        // Switching mode resets the start text and the stored start to now.
        startDateTime.setText(DateUtils.formatDateTime(Calendar.getInstance().time.time))
        selectedCalendar = Calendar.getInstance()
        startTimeMillis = selectedCalendar.timeInMillis
    }

    /**
     * Same reset as setFlatDiscountMode, but with the 2-character limit, so a percentage can be at
     * most 99, and with the max-discount row shown.
     */
    fun setPercentDiscountMode() {
        setAmountLengthFilter(false)
        percent_layout.visibility = View.VISIBLE
        typeOfDiscount.text = getString(R.string.discount_percent)
        discountAmount.getText().clear()
        discountAmount.setHint(getString(R.string.enter_discount_percent))
        discountAmountError.visibility = View.GONE
        maximumDiscountUpto.getText().clear()
        maximumDiscountUptoError.visibility = View.GONE
        endDateTime.getText().clear()
        checkbox1.isChecked = false
        endDateTimeError.visibility = View.GONE
        minOrderValue.setText("1")
        minOrderValue.setSelection(1)
        minOrderValue.clearFocus()
        minOrderValueError.visibility = View.GONE
        startDateTime.setText(DateUtils.formatDateTime(Calendar.getInstance().time.time))
        selectedCalendar = Calendar.getInstance()
        startTimeMillis = selectedCalendar.timeInMillis
    }

    /**
     * The model is built from the form at the moment of the tap. In edit mode the edit flag and
     * the whole editingCoupon as JSON go along with it.
     */
    fun openCreateCoupon() {
        val intent = Intent(this, CreateCoupon::class.java).apply {
            val couponModel = buildCouponModel()
            val couponJson = couponSerializer.toJson(couponModel)

            putExtra("PARAM_COUPON_BUNDLE", couponJson)
            putExtra("PARAM_EDIT_COUPON", editMode)
            if (editMode) putExtra(
                "PARAM_COUPON_CODE",
                couponSerializer.toJson(editingCoupon)
            )
        }
        startActivity(intent)
    }

    /**
     * Limits the number of typed characters, not the value: 9 gives at most 999999999, which fits
     * in an Int for the toInt checks. The filter does not trim text already present; the mode
     * setters clear the field right after calling this.
     */
    fun setAmountLengthFilter(isFlat: Boolean) {
        if (isFlat) discountAmount.filters = arrayOf(InputFilter.LengthFilter(9))
        else discountAmount.filters = arrayOf(InputFilter.LengthFilter(2))
    }

    /// Date/time setup

    private fun initDateFormat() {
        // Uses the device's default locale.
        dateFormat = SimpleDateFormat(DateUtils.DATE_TIME_FORMAT, Locale.getDefault())
    }

    /**
     * New coupons start at now; the end stays empty until it is picked or unlimited is ticked.
     */
    private fun initDateFields() {
        startDateTime.setText(DateUtils.formatDateTime(Calendar.getInstance().time.time))
        startTimeMillis = System.currentTimeMillis()

        endDateTime.setOnClickListener(::onEndDateFieldClick )
        ivEndDateTimePicker.setOnClickListener(::onEndPickerIconClick)

        // start fields
        startDateTime.setOnClickListener(::onStartDateFieldClick )
        ivStartDateTimePicker.setOnClickListener(::onStartPickerIconClick)
    }

    /// Bottom sheet setup for minimum order info

    private fun setupCouponBottomSheet() {
        // The Apply button only dismisses the sheet; nothing in the sheet is read back.
        applyDialog = BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.coupon_bottom_create0, null)
        val tvApply = view.findViewById<View>(co.valmera.kconcept.R.id.tv_apply)
        (tvApply as Button).setOnClickListener(::onApplyClick)
        applyDialog?.setContentView(view)
    }

    /// DI & toolbar

    private fun injectDependencies() {
        // The presenter must be injected before onAttach hands it this view.
        getActivityComponent().inject(this)
        presenter.onAttach(this)
    }

    private fun setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Default title, replaced in onCreate when editing.
        supportActionBar?.title = getString(R.string.create_coupon_code)
    }

    /// Pickers / fragments usage

    private fun showEndDatePicker() {
        // Builds a new fragment for each end pick. It opens on the start's date and disallows days
        // before startTimeMillis. The picked date goes into end, a calendar holding the current
        // time of day.
        datePickerDialogFragment.setTitle(getString(R.string.end_date))
        val end = Calendar.getInstance()
        val picker = DatePickerFragment().apply {
            setTitle(this@CouponCreateDiscountType.getString(R.string.end_date))
            setDate(
                selectedCalendar[Calendar.YEAR],
                selectedCalendar[Calendar.MONTH],
                selectedCalendar[Calendar.DATE]
            )
            setMinDate(startTimeMillis)
            setDateSetListener { y, m, d -> onEndDateSet(end, y, m, d) }
        }
        picker.show(supportFragmentManager, DatePickerFragment.TAG)
    }

    /**
     * Reuses the injected fragment. A new coupon opens on today with today as the minimum; in edit
     * mode both come from selectedCalendar. The picked date goes into a new calendar, so its time
     * of day is the current one until the time picker sets hour and minute.
     */
    private fun showStartDatePicker() {
        datePickerDialogFragment.setTitle(getString(R.string.start_date))
        val start = Calendar.getInstance()
        val end = Calendar.getInstance()
        if (editMode) {
            start.time = selectedCalendar.time
        }
        datePickerDialogFragment.apply {
            setDate(
                start[Calendar.YEAR],
                start[Calendar.MONTH],
                start[Calendar.DATE]
            )
            setMinDate(start.timeInMillis)
            setDateSetListener { y, m, d -> onStartDateSet(end, y, m, d) }
        }
        datePickerDialogFragment.show(supportFragmentManager, DatePickerFragment.TAG)
    }

    /**
     * Start pickers open on the calendar's own hour and minute. End pickers open one minute after
     * selectedCalendar, so a start at 10:30 presets 10:31.
     */
    private fun showTimePicker(isStartTime: Boolean, calendar: Calendar) {
        val timePickerFragment = TimePickerFragment()
        if (isStartTime) {
            timePickerFragment.setTime(calendar[Calendar.HOUR_OF_DAY], calendar[Calendar.MINUTE], false)
            timePickerFragment.setTimeSetListener { h, min -> onStartTimeSet(calendar, isStartTime, h, min) }
        } else {
            val minDate = Calendar.getInstance()
            // 1000 * 60 = 60000 ms, one minute, computed as an Int and then widened to Long.
            minDate.timeInMillis = selectedCalendar.timeInMillis + (1000 * 60).toLong()
            timePickerFragment.setTime(
                minDate[Calendar.HOUR_OF_DAY],
                minDate[Calendar.MINUTE],
                false
            )
            timePickerFragment.setTimeSetListener { h, min -> onEndTimeSet(calendar, isStartTime, h, min) }
        }
        timePickerFragment.show(supportFragmentManager, TimePickerFragment.TAG)
    }

    /// presenter / interface callbacks

    override fun onCouponFetched(couponBaseModel: CouponBaseModel?) {
        // A missing response, data or coupon at any level shows the generic error instead of
        // filling the form.
        couponBaseModel?.getData()?.getCoupon()?.let { populateFromCoupon(it) } ?: run {
            showErrorToast(R.string.something_went_wrong)
        }
    }

    /**
     * Flat mode goes to state 1 on an empty amount or date, a zero amount, or a zero minimum
     * order. Percent mode goes to state 1 on an empty amount or date, or a zero amount or zero
     * maximum discount. Otherwise an empty or nonzero minimum order gives state 2, while a minimum
     * of "0" gives state 1. toInt throws NumberFormatException on text it cannot parse.
     */
    fun updateSubmitButton() {
        if (flatDiscount.isChecked) {
            if (
                discountAmount.text.toString().trim() == "" ||
                startDateTime.text.toString().trim() == "" || endDateTime.text.toString().trim() == "" ||
                discountAmount.text.toString().trim().toString().isNotEmpty() && discountAmount.text.toString().trim().toString().toInt() == 0
            ) {
                validationState = 1
                button.background = ContextCompat.getDrawable(this, R.drawable.bg_rounded_grey)
                return
            } else if (minOrderValue.text.toString().trim() != "" && minOrderValue.text.toString().trim().toString().toInt() == 0) {
                validationState = 1
                button.background = ContextCompat.getDrawable(this, R.drawable.bg_rounded_grey)
                return
            }
        }
        if (percentageDisc.isChecked) {
            if (discountAmount.text.toString().trim() == "" || discountAmount.text.toString().trim().toString().isNotEmpty() && discountAmount.text.toString()
                    .trim().toString().toInt() == 0
                || maximumDiscountUpto.text.toString().trim() != "" && maximumDiscountUpto.text.toString()
                    .trim().toString().toInt() == 0
                || startDateTime.text.toString().trim() == "" || endDateTime.text.toString().trim() == ""
            ) {
                validationState = 1
                button.background = ContextCompat.getDrawable(this, R.drawable.bg_rounded_grey)
                return
            }
        }
        if (minOrderValue.text.toString().trim() == "" || minOrderValue.text.toString().trim()
                .toString().toInt() != 0) {
            validationState = 2
            // The grey paths change only the background and leave isEnabled as it was.
            button.isEnabled = true
            button.background =
                ContextCompat.getDrawable(this, R.drawable.bg_button_click_color_primary)
        } else {
            validationState = 1
            button.apply {
                background = ContextCompat.getDrawable(this@CouponCreateDiscountType, R.drawable.bg_rounded_grey)
            }

        }
    }

    /**
     * Fills the model only when the amount and both date texts are non-empty; otherwise only the
     * active flag is set. Times go out as epoch-millisecond strings, an unlimited end as "-1", and
     * an empty minimum as 1. For example, flat 50 with no end and no minimum gives FLAT, 50.0, end
     * "-1", minimum 1.0.
     */
    fun buildCouponModel(): CouponCreateModel {
        couponCreateModel = CouponCreateModel()
        if (flatDiscount.isChecked) {
            if (discountAmount.text.toString().trim() != "" && startDateTime.text.toString().trim() != "" &&
                endDateTime.text.toString().trim() != ""
            ) {
                couponCreateModel?.setDiscountType("FLAT")
                couponCreateModel?.setCreditMode("DISCOUNT")
                couponCreateModel?.setAmount(discountAmount.text.toString().toFloat())
                couponCreateModel?.setStartDateTime(startTimeMillis.toString())
                if (endTimeMillis > 0) {
                    couponCreateModel?.setEndDateTime(endTimeMillis.toString())
                } else {
                    couponCreateModel?.setEndDateTime("-1")
                }
                if (minOrderValue.text.toString().trim().isNotBlank()) {
                    couponCreateModel?.setMinimumCartValueAllowed(minOrderValue.text.toString().toFloat())
                } else {
                    couponCreateModel?.setMinimumCartValueAllowed(1f)
                }
            }
        }

        if (percentageDisc.isChecked) {
            if (discountAmount.text.toString().trim() != "" && startDateTime.text.toString().trim() != "" &&
                endDateTime.text.toString().trim() != ""
            ) {
                couponCreateModel?.setDiscountType("PERCENTAGE")
                couponCreateModel?.setCreditMode("DISCOUNT")
                couponCreateModel?.setAmount(discountAmount.text.toString().toFloat())
                if (maximumDiscountUpto.text.toString().trim() != "") {
                    couponCreateModel?.setMaxAmount(maximumDiscountUpto.text.toString().toFloat())
                } else {
                    // In percent mode, an empty maximum discount is sent as -1, and
                    // populateFromCoupon shows -1 as an empty field.
                    couponCreateModel?.setMaxAmount(-1f)
                }
                couponCreateModel?.setStartDateTime(startTimeMillis.toString())
                if (endTimeMillis > 0) {
                    couponCreateModel?.setEndDateTime(endTimeMillis.toString())
                } else {
                    couponCreateModel?.setEndDateTime("-1")
                }
                if (minOrderValue.text.toString().trim() != "") {
                    couponCreateModel?.setMinimumCartValueAllowed(minOrderValue.text.toString().toFloat())
                } else {
                    couponCreateModel?.setMinimumCartValueAllowed(1f)
                }
            }
        }

        couponCreateModel?.setActive(couponActive)
        // The cast holds because the property was assigned at the top of this method.
        return couponCreateModel as CouponCreateModel
    }

    /**
     * The presenter's answer to validatePercentDiscount: true continues to CreateCoupon, false
     * shows the invalid-percent message, and null shows the generic error.
     */
    override fun onValidationResult(valid: Boolean?) {
        if (valid != null) {
            if (valid) {
                openCreateCoupon()
            } else {
                showError(getString(R.string.invalid_percent_amount))
            }
        } else {
            showErrorToast(R.string.something_went_wrong)
        }
    }


    /**
     * Locks a view against focus and taps; in edit mode it is used for the type radios and the
     * amount.
     */
    private fun disableView(view: View) {
        view.isEnabled = false
        view.isFocusable = false
        view.isFocusableInTouchMode = false
        view.isClickable = false
    }

    /**
     * Populate form when editing an existing coupon. Codeflow:
     * - sets discount type, disables type radio buttons
     * - fills amount, dates, minOrder and maxAmount if present
     */
    private fun populateFromCoupon(coupon: CouponListModel) {
        editingCoupon = coupon
        val typeLabel = coupon.getDiscountType()
        if (typeLabel == "PERCENTAGE") {
            percentageDisc.isChecked = true
            // The mode setters clear fields and move the start to now, so they must run before the
            // coupon's values are written below, or those values would be wiped.
            setPercentDiscountMode()
        } else if (typeLabel == "FLAT") {
            flatDiscount.isChecked = true
            setFlatDiscountMode()
        }
        // Both radios are locked even when the type label matches neither branch.
        disableView(percentageDisc)
        disableView(flatDiscount)

        // A null active flag counts as active.
        couponActive = coupon.isActive() ?:true

        coupon.getAmount()?.toFloat()?.let {
            // Shown rounded to a whole number, so 12.5 shows as 13, and then locked with its
            // symbol recoloured.
            discountAmount.setText(it.roundToInt().toString())
            disableView(discountAmount)
            if (flatDiscount.isChecked) {
                ImageLoader.setTextViewColors(
                    discountAmountSymbol,
                    "#9e9e9e",
                    "#9e9e9e"
                )
            } else {
                ImageLoader.setTextViewColors(
                    percentageiscountAmountSymbol,
                    "#9e9e9e",
                    "#9e9e9e"
                )
            }
        }

        // A missing start becomes epoch 0; toLong throws on text that is not a number.
        val startTimeL = coupon.getStartDateTime()?.toLong() ?: 0L
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = startTimeL

        startDateTime.setText(DateUtils.formatDateTime(calendar.time.time))

        val endTimeL = coupon.getEndDateTime()?.toLong() ?: 0L
        Log.d("endTime", "check : $endTimeL")
        // -1 is the unlimited marker that buildCouponModel writes. The listener is removed while
        // ticking so that onCheckboxChanged's toast does not fire, and endTimeMillis is set to 0
        // directly instead.
        if (endTimeL == -1L) {
            checkbox1.setOnCheckedChangeListener(null)
            checkbox1.isChecked = true
            endDateTime.setText(getString(R.string.unlimited))
            checkbox1.setOnCheckedChangeListener(checkboxListener)
            endTimeMillis = 0L
        } else {
            val endCal = Calendar.getInstance()
            endCal.timeInMillis = endTimeL
            endDateTime.setText(DateUtils.formatDateTime(endCal.time.time))
            endTimeMillis = endCal.timeInMillis
        }

        coupon.getMinimumCartValueAllowed()?.toFloat()?.let {
            minOrderValue.setText(it.roundToInt().toString())
            // The cursor moves to the end of the restored minimum order.
            minOrderValue.setSelection(minOrderValue.text.toString().length)
        }

        coupon.getMaxAmount()?.toFloat()?.let { maxAmount ->
            if(maxAmount.roundToInt() == -1) {
                maximumDiscountUpto.setText("")
            } else {
                maximumDiscountUpto.setText(maxAmount.roundToInt().toString())
                maximumDiscountUpto.setSelection(maximumDiscountUpto.text.toString().length)
            }
        }
        // Set last so the end pickers and the submit date check use the coupon's start, not the
        // now written by the mode setter.
        startTimeMillis = calendar.timeInMillis
        selectedCalendar = calendar
    }
    companion object
}
