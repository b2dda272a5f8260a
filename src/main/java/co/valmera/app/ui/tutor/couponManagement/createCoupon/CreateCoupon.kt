/*
 * Runs the screen where a tutor creates a coupon or edits an existing one, before handing the
 * coupon on to the course-details step. onCreate reads a coupon model from the intent as JSON. In
 * edit mode it fills the form from a second JSON extra and locks the type and code fields. In
 * create mode it checks each typed code with the presenter through a PublishSubject. Text watchers
 * and checkbox listeners keep formState and the submit button in step with the fields. On a valid
 * submit, collectCouponModel writes the fields into the shared couponCreateModel and
 * navigateToCourseDetails sends it on.
 */
package co.valmera.app.ui.tutor.couponManagement.createCoupon

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import co.valmera.app.R
import co.valmera.app.data.model.coupon.CouponCreateModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.couponManagement.couponCourseDetails.CouponCourseDetails
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponListModel
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.coupon_creation.*
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * Acts as the CouponView for the injected presenter, which calls back onCodeAvailable or
 * onCodeUnavailable after validateCouponCode.
 */
class CreateCoupon : BaseActivity(), CouponView {

    @Inject
    lateinit var presenter: BasePresenter<CouponView>
    private var bottomSheetDialog: BottomSheetDialog? = null
    private var bottomSheetView: View? = null
    /**
     * 0 before any check has run, 1 while a required field is missing or invalid, 2 once
     * updateSubmitButtonState finds every field acceptable; onSubmitClick branches on it.
     */
    private var formState = 0

    /**
     * Holds the snapshot last sent to CouponCourseDetails. It is the same object as
     * couponCreateModel, because collectCouponModel returns that instance.
     */
    private var savedCouponModel: CouponCreateModel? = null
    /**
     * Parsed from the PARAM_COUPON_BUNDLE extra and filled in place by collectCouponModel, so the
     * extra must hold a coupon model for submit to work.
     */
    private var couponCreateModel: CouponCreateModel? = null
    private var editCouponModel: CouponListModel? = null
    private var isEditCoupon = false
    /**
     * Created in setupCodeInput, so in edit mode it stays null and the code watcher's onNext calls
     * do nothing.
     */
    private var codeSubject: PublishSubject<String>? = null
    private var codeDisposable: Disposable? = null
    /**
     * Lookup keys that getBottomSheetTexts matches to choose which help text the bottom sheet
     * shows.
     */
    private var couponTypeKey = "COUPON_TYPE_INFO"
    private var couponMinimumKey = "COUPON_MINIMUM_INFO"
    private val gson = Gson()
    /**
     * Kept in fields so populateEditForm can detach and reattach them around its programmatic
     * checkbox changes.
     */
    private var perStudentCheckListener: CompoundButton.OnCheckedChangeListener? = null
    private var unlimitedCheckListener: CompoundButton.OnCheckedChangeListener? = null

    companion object {
        const val PARAM_COUPON_BUNDLE = "PARAM_COUPON_BUNDLE"
        const val PARAM_EDIT_COUPON = "PARAM_EDIT_COUPON"
        const val PARAM_COUPON_CODE = "PARAM_COUPON_CODE"
        const val PARAM_COUPON_TYPE = "PARAM_COUPON_TYPE"
    }

    /**
     * Every toggle unticks the per-student checkbox, which fires onPerStudentCheckedChanged.
     * Ticking locks the total field at the unlimited text and shows the per-student row. Unticking
     * restores the defaults "1000" and "1" and hides that row.
     */
    private fun onUnlimitedCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        editStudentMaximum.isFocusable = true
        editStudentMaximum.isFocusableInTouchMode = true
        editStudentMaximum.isClickable = true
        chk_per_student.isChecked = false
        couponName.clearFocus()
        couponCode.clearFocus()
        editCodeMaximum.clearFocus()
        editStudentMaximum.clearFocus()
        if (isChecked) {
            editCodeMaximum.setText(getString(R.string.unlimited))
            Toast.makeText(this, getString(R.string.usage_set_to_unlimited), Toast.LENGTH_SHORT).show()
            rl_usage_per_student_checkbox.visibility = View.VISIBLE
            chk_per_student.isChecked = false
            editCodeMaximum.isFocusable = false
            editCodeMaximum.isFocusableInTouchMode = false
            editCodeMaximum.isClickable = false
        } else {
            editCodeMaximum.setText("1000")
            editCodeMaximum.setSelection(editCodeMaximum.text.toString().length)
            rl_usage_per_student_checkbox.visibility = View.GONE
            editStudentMaximumError.visibility = View.GONE
            editStudentMaximum.setText("1")
            editStudentMaximum.setSelection(1)
            editCodeMaximum.isFocusable = true
            editCodeMaximum.isFocusableInTouchMode = true
            editCodeMaximum.isClickable = true
        }
    }

    /**
     * Ticking shows the unlimited text in the per-student field and locks it. Unticking resets the
     * field to "1" with the cursor after it and makes it editable again.
     */
    private fun onPerStudentCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        couponName.clearFocus()
        couponCode.clearFocus()
        editCodeMaximum.clearFocus()
        editStudentMaximum.clearFocus()
        if (isChecked) {
            editStudentMaximum.setText(getString(R.string.unlimited))
            editStudentMaximum.isFocusable = false
            editStudentMaximum.isFocusableInTouchMode = false
            editStudentMaximum.isClickable = false
        } else {
            editStudentMaximum.setText("1")
            editStudentMaximum.setSelection(1)
            editStudentMaximum.isFocusable = true
            editStudentMaximum.isFocusableInTouchMode = true
            editStudentMaximum.isClickable = true
        }
    }

    private fun onPerStudentLabelClick(view: View) {
        chk_per_student.isChecked = !chk_per_student.isChecked
    }

    /**
     * The code is upper-cased first. Because setText fires the code watchers again, the
     * upper-cased code is the one that gets checked. Unless formState is 2, every field shows its
     * own error and a general message appears. Otherwise the per-student limit must not exceed the
     * total limit: for example, a total of 10 with 20 per student shows an error, while 100 and 1
     * moves on to course details.
     */
    private fun onSubmitClick(view: View) {
        couponCode.setText(couponCode.text.toString().uppercase(Locale.ROOT))
        couponCode.setSelection(couponCode.text.toString().length)

        if (formState != 2) {
            if (couponName.text.toString().trim().isEmpty()) {
                couponNameError.visibility = View.VISIBLE
                couponNameError.text = getString(R.string.field_required)
            } else if (couponName.text.toString().trim().length < 3) {
                couponNameError.visibility = View.VISIBLE
                couponNameError.text = getString(R.string.offer_name_atleast_3_char)
            } else {
                couponNameError.visibility = View.GONE
            }

            if (couponCode.text.toString().trim().isEmpty()) {
                couponCodeError.visibility = View.VISIBLE
                couponCodeError.text = getString(R.string.field_required)
            } else if (couponCode.text.toString().trim().length < 5) {
                couponCodeError.visibility = View.VISIBLE
                couponCodeError.text = getString(R.string.coupon_code_atleast_5_char)
            } else {
                couponCodeError.visibility = View.GONE
            }

            // The per-student field is rejected when it is empty or reads 0. The unlimited text is
            // accepted, case-insensitively.
            if (editStudentMaximum.text.toString().trim().isEmpty()) {
                editStudentMaximumError.visibility = View.VISIBLE
                editStudentMaximumError.text = getString(R.string.field_required)
            } else if (editStudentMaximum.text.toString().trim().isNotBlank() && !editStudentMaximum.text.toString().trim().equals(getString(R.string.unlimited), true) && editStudentMaximum.text.toString().trim().toInt() == 0) {
                editStudentMaximumError.visibility = View.VISIBLE
                editStudentMaximumError.text = getString(R.string.usqage_should_not_0)
            } else {
                editStudentMaximumError.visibility = View.GONE
            }

            // The total field passes on the unlimited text and is rejected when it is empty or
            // reads 0.
            if (editCodeMaximum.text.toString().trim().isEmpty()) {
                editCodeMaximumError.visibility = View.VISIBLE
                editCodeMaximumError.text = getString(R.string.field_required)
            } else if (editCodeMaximum.text.toString().trim().equals(getString(R.string.unlimited), true)) {
                // allowed
            } else if (editCodeMaximum.text.toString().trim().isNotBlank() && editCodeMaximum.text.toString().trim().toInt() == 0) {
                editCodeMaximumError.visibility = View.VISIBLE
                editCodeMaximumError.text = getString(R.string.number_of_times_code_can_be_used_cant_0)
            } else {
                editCodeMaximumError.visibility = View.GONE
            }

            showMessage(getString(R.string.enter_all_compulsory_fields))
        } else if (formState == 2) {
            // The comparison runs only when the total is not unlimited. With the unlimited box
            // ticked, it goes straight to course details.
            if (!chk_coupon_unlimited.isChecked && editCodeMaximum.text.isNotBlank() && editStudentMaximum.text.isNotBlank()) {
                if (editCodeMaximum.text.toString().toInt() < editStudentMaximum.text.toString().toInt()) {
                    showError(getString(R.string.number_of_times_code_not_greater_than_usage))
                } else {
                    navigateToCourseDetails()
                }
            } else {
                navigateToCourseDetails()
            }
        }

    }

    // Shared by the form fields: validates the coupon name, clears field errors and refreshes the submit button
    private val textWatcher: TextWatcher = object : TextWatcher {
        // Matches the hash of the changed text against each field's text to tell which field
        // fired. The coupon code has no branch here, so for that field only afterTextChanged runs.
        // For the name, fewer than 3 characters shows the length error, and each keystroke on the
        // limit fields hides that field's error.
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            when (s.hashCode()) {
                couponName.text.hashCode() -> {
                    if (s.length < 3) {
                        couponNameError.visibility = View.VISIBLE
                        couponNameError.text = getString(R.string.offer_name_atleast_3_char)
                    } else {
                        couponNameError.visibility = View.GONE
                        couponNameError.text = getString(R.string.field_required)
                    }
                }
                editCodeMaximum.text.hashCode() -> {
                    editCodeMaximumError.visibility = View.GONE
                }
                editStudentMaximum.text.hashCode() -> {
                    editStudentMaximumError.visibility = View.GONE
                }
            }
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        // Recomputes formState after any change to any of the four fields.
        override fun afterTextChanged(s: Editable) {
            updateSubmitButtonState()
        }

    }

    private fun onCouponTypeInfoClick(view: View) {
        setBottomSheetContent(getBottomSheetTexts(couponTypeKey))
        bottomSheetDialog?.show()
    }

    private fun onCourseSelectionInfoClick(view: View) {
        setBottomSheetContent(getBottomSheetTexts(couponMinimumKey))
        bottomSheetDialog?.show()
    }

    private fun onBottomSheetDoneClick(view: View) {
        bottomSheetDialog?.dismiss()
    }

    /**
     * Blank codes skip the presenter and reset the code's tick and error. A non-blank code waits
     * for the presenter's onCodeAvailable or onCodeUnavailable callback.
     */
    private fun onCouponCodeChecked(couponCode: String) {
        if (couponCode.isNotBlank()) {
            presenter.validateCouponCode(couponCode)
        } else {
            greenTick.visibility = View.GONE
            couponCodeError.text = getString(R.string.field_required)
            couponCodeError.visibility = View.GONE
        }

    }

    private fun onCodeCheckError(t: Throwable) {
        (t as java.lang.Throwable).printStackTrace()
    }


    private fun onUnlimitedLabelClick(view: View) {
        chk_coupon_unlimited.isChecked = !chk_coupon_unlimited.isChecked
    }

    /**
     * Clears the code error so that, when formState is 2, updateSubmitButtonState keeps the button
     * enabled. The unavailable callback below does the reverse.
     */
    override fun onCodeAvailable(couponCode: String) {
        greenTick.visibility = View.VISIBLE
        couponCodeError.text = getString(R.string.field_required)
        couponCodeError.visibility = View.GONE
        button.isEnabled = true
    }

    override fun onCodeUnavailable(couponModel: CouponBaseModel) {
        greenTick.visibility = View.GONE
        couponCodeError.text = getString(R.string.coupon_code_not_available)
        couponCodeError.visibility = View.VISIBLE
        button.isEnabled = false
    }

    /**
     * Sends the model as JSON together with the edit flag. Each checked pair of the public or
     * private and all or specific options adds a coupon type extra and starts CouponCourseDetails.
     */
    fun navigateToCourseDetails() {
        clearErrors()
        val intent = Intent(this, CouponCourseDetails::class.java)
        savedCouponModel = collectCouponModel()
        intent.putExtra(PARAM_COUPON_BUNDLE, gson.toJson(savedCouponModel))
        intent.putExtra(PARAM_EDIT_COUPON, isEditCoupon)

        if (publicCoupon.isChecked && assignAll.isChecked) {
            intent.putExtra(PARAM_COUPON_TYPE, "PUBLIC_STUDENT_ALL_COURSES")
            startActivity(intent)
        }

        if (privateCoupon.isChecked && assignAll.isChecked) {
            intent.putExtra(PARAM_COUPON_TYPE, "PRIVATE_STUDENT_ALL_COURSES")
            startActivity(intent)
        }

        if (publicCoupon.isChecked && assignSpecific.isChecked) {
            intent.putExtra(PARAM_COUPON_TYPE, "PUBLIC_STUDENT_SPECIFIC_COURSES")
            startActivity(intent)
        }

        if (privateCoupon.isChecked && assignSpecific.isChecked) {
            intent.putExtra(PARAM_COUPON_TYPE, "PRIVATE_STUDENT_SPECIFIC_COURSES")
            startActivity(intent)
        }
    }

    fun setInfoClickListeners() {
        ivCouponType.setOnClickListener { onCouponTypeInfoClick(it) }
        ivCourseSelectionInfo.setOnClickListener { onCourseSelectionInfoClick(it) }

    }

    /**
     * Expects three strings in the order title, heading and subheading, as getBottomSheetTexts
     * returns them. The views are looked up from the parent of the inflated view.
     */
    fun setBottomSheetContent(content: Array<String>) {
        bottomSheetView?.let {
            (it.parent as View).run {
                findViewById<TextView>(R.id.tvTitle).text = content[0]
                findViewById<TextView>(R.id.tvHeading).text = content[1]
                findViewById<TextView>(R.id.tvSubHeading).text = content[2]
            }
        }
    }

    /**
     * Builds the dialog once per activity. The info icons only swap its texts and show it.
     */
    fun setupBottomSheet() {
        bottomSheetDialog = BottomSheetDialog(this)
        bottomSheetView = layoutInflater.inflate(R.layout.bottom_sheet_coupon_type, null)
        bottomSheetDialog?.setContentView(bottomSheetView!!)
        bottomSheetView?.run {
            findViewById<Button>(R.id.tvDone)?.setOnClickListener { onBottomSheetDoneClick(it) }
        }
    }

    /**
     * Injection has to come first, because presenter is lateinit and the code input and submit
     * paths call it.
     */
    fun attachPresenter() {
        getActivityComponent().inject(this)
        presenter.onAttach(this)
    }

    fun setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
        supportActionBar?.title = getString(R.string.create_coupon_code)
    }

    /**
     * Codes of 5 or more trimmed characters go to the subject and hide the length error. Shorter
     * codes show that error and hide the tick. The subscription passes each code to
     * onCouponCodeChecked on the main thread, and any stream error goes to onCodeCheckError.
     */
    fun setupCodeInput() {
        couponCode.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.toString().trim().length > 4) {
                    codeSubject?.onNext(s.toString().trim())
                    couponCodeError.text = getString(R.string.field_required)
                    couponCodeError.visibility = View.GONE
                } else {
                    couponCodeError.text = getString(R.string.coupon_code_atleast_5_char)
                    couponCodeError.visibility = View.VISIBLE
                    greenTick.visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        codeSubject = PublishSubject.create()
        // Disposed in onDestroy.
        codeDisposable = codeSubject?.debounce(0, TimeUnit.MILLISECONDS)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({
                    onCouponCodeChecked(it)
                }, {
                    onCodeCheckError(it)
                })
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.coupon_creation)
        attachPresenter()
        setupToolbar()
        setupBottomSheet()
        setInfoClickListeners()
        // Must run before populateEditForm and collectCouponModel, which both use
        // couponCreateModel.
        couponCreateModel = gson.fromJson(intent.getStringExtra(PARAM_COUPON_BUNDLE), CouponCreateModel::class.java)
        isEditCoupon = intent.getBooleanExtra(PARAM_EDIT_COUPON, false)

        // Edit mode fills the form from the CouponListModel JSON in PARAM_COUPON_CODE and preloads
        // the course and student filters.
        if (isEditCoupon) {
            supportActionBar?.title = getString(R.string.edit_coupon_code)
            editCouponModel =  gson.fromJson(intent.getStringExtra(PARAM_COUPON_CODE), CouponListModel::class.java)
            populateEditForm(editCouponModel)
            // The course and student steps start with the coupon's own ones ticked.
            couponCreateModel?.setAppliedFiltersCourses(checks(editCouponModel?.courseIds))
            couponCreateModel?.setAppliedFiltersUsers(checks(editCouponModel?.studentIds))
        }

        // Only new coupons get live code checking, because in edit mode populateEditForm locks the
        // code field.
        if (!isEditCoupon) setupCodeInput()

        // These watchers are added after populateEditForm, so filling the form does not fire them.
        // populateEditForm calls updateSubmitButtonState itself instead.
        couponName.addTextChangedListener(textWatcher)
        couponCode.addTextChangedListener(textWatcher)
        editStudentMaximum.addTextChangedListener(textWatcher)
        editCodeMaximum.addTextChangedListener(textWatcher)
        unlimitedCheckListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            onUnlimitedCheckedChanged(buttonView, isChecked)
        }
        chk_coupon_unlimited.setOnCheckedChangeListener(unlimitedCheckListener)
        tv_chk_coupon_unlimited.setOnClickListener { onUnlimitedLabelClick(it) }
        perStudentCheckListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            onPerStudentCheckedChanged(buttonView, isChecked)
        }
        chk_per_student.setOnCheckedChangeListener(perStudentCheckListener)
        tv_chk_per_student.setOnClickListener { onPerStudentLabelClick(it) }
        button.setOnClickListener { onSubmitClick(it) }

    }

    /**
     * Ends the code-check subscription so no presenter callback arrives after the activity is
     * gone.
     */
    override fun onDestroy() {
        if (codeDisposable != null && codeDisposable?.isDisposed == false)
            codeDisposable?.dispose()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * formState becomes 2 when the name has at least 3 characters, the code has at least 5, and
     * both limits are non-empty and either unlimited or non-zero. For example, "Spring", "SAVE20",
     * "1" and "Unlimited" gives 2. In state 2 the button stays disabled while a code error is
     * shown. In state 1 it stays clickable but grey, so a tap lists the errors.
     */
    fun updateSubmitButtonState() {
        formState = if (couponName.text.toString().trim().length >= 3 && couponCode.text.toString().trim().length >= 5 &&
                editStudentMaximum.text.toString().trim().isNotEmpty()
                && (editStudentMaximum.text.toString().trim().isBlank() || editStudentMaximum.text.toString().trim().equals(getString(R.string.unlimited), true) || editStudentMaximum.text.toString().trim().toInt() != 0) &&
                editCodeMaximum.text.toString().trim().isNotEmpty() &&
                (editCodeMaximum.text.toString().trim().isBlank() || editCodeMaximum.text.toString().trim().equals(getString(R.string.unlimited), true) || editCodeMaximum.text.toString().trim().toInt() != 0)) {
            2
        } else {
            1
        }

        if (formState == 2) {
            button.isEnabled = couponCodeError.visibility != View.VISIBLE
            button.background = ContextCompat.getDrawable(this, R.drawable.bg_button_click_color_primary)
        } else {
            button.isEnabled = true

            button.background = ContextCompat.getDrawable(this, R.drawable.bg_rounded_grey)
        }
    }

    /**
     * Turns each id into a CHECK event with the id as a string. For example, [4, 7] becomes
     * [{"event":"CHECK","data":"4"},{"event":"CHECK","data":"7"}]. A null list gives an empty
     * array.
     */
    private fun checks(ids: List<Int>?) = com.google.gson.JsonArray().apply {
        ids?.forEach { id -> add(com.google.gson.JsonObject().apply { addProperty("event", "CHECK"); addProperty("data", id.toString()) }) }
    }

    /**
     * Writes the form into couponCreateModel and returns that same instance. A public coupon
     * applies to all students and a private one does not. A ticked unlimited box is stored as -1,
     * and otherwise the field is parsed as an Int.
     */
    fun collectCouponModel(): CouponCreateModel {
        couponCreateModel?.name = couponName.text.toString()
        couponCreateModel?.code = couponCode.text.toString()
        if (publicCoupon.isChecked) {
            couponCreateModel?.couponType = "PUBLIC"
            couponCreateModel?.applicableToAllStudents = true
        } else {
            couponCreateModel?.couponType = "PRIVATE"
            couponCreateModel?.applicableToAllStudents = false
        }
        couponCreateModel?.applicableToAllCourses = !assignSpecific.isChecked
        if (chk_coupon_unlimited.isChecked) {
            couponCreateModel?.totalLimit = -1
        } else {
            couponCreateModel?.totalLimit = editCodeMaximum.text.toString().toInt()
        }

        if (chk_per_student.isChecked) {
            couponCreateModel?.userLimit = -1
        } else {
            couponCreateModel?.userLimit = editStudentMaximum.text.toString().toInt()
        }
        couponCreateModel?.visible = toggle.isChecked
        return couponCreateModel!!
    }

    /**
     * Applied in edit mode to the coupon type radios and the code field, so those values cannot be
     * changed.
     */
    fun disableView(view: View) {
        view.isEnabled = false
        view.isFocusable = false
        view.isFocusableInTouchMode = false
        view.isClickable = false
    }

    /**
     * Reads -1 limits back as ticked unlimited boxes, and a null limit as 0. Each listener is
     * detached while its box is ticked so that the unlimited handler does not untick per-student
     * or reset the fields. When this is called from onCreate, the listener fields are still null
     * and the real listeners are attached afterwards.
     */
    fun populateEditForm(editCouponModel: CouponListModel?) {
        if (editCouponModel != null) {
            if (editCouponModel.couponType == "PRIVATE") {
                privateCoupon.isChecked = true
            } else if (editCouponModel.couponType == "PUBLIC") {
                publicCoupon.isChecked = true
            }
            disableView(publicCoupon)
            disableView(privateCoupon)

            couponName.setText(editCouponModel.name.toString())
            couponName.setSelection(couponName.text.toString().length)
            couponCode.setText(editCouponModel.code.toString())
            couponCode.setSelection(couponCode.text.toString().length)
            // The existing code is shown as already accepted, because edit mode never sends it for
            // checking.
            greenTick.visibility = View.VISIBLE
            disableView(couponCode)

            if (editCouponModel.applicableToAllCourses == true) {
                assignAll.isChecked = true
            } else
                assignSpecific.isChecked = true

            val totalLimit = editCouponModel.totalLimit ?: 0
            if (totalLimit == -1) {
                chk_coupon_unlimited.setOnCheckedChangeListener(null)
                chk_coupon_unlimited.isChecked = true
                editCodeMaximum.setText(getString(R.string.unlimited))
                editCodeMaximum.isFocusable = false
                editCodeMaximum.isFocusableInTouchMode = false
                editCodeMaximum.isClickable = false
                rl_usage_per_student_checkbox.visibility = View.VISIBLE
                chk_coupon_unlimited.setOnCheckedChangeListener(unlimitedCheckListener)
            } else {
                editCodeMaximum.setText(totalLimit.toString())
                editCodeMaximum.setSelection(editCodeMaximum.text.toString().length)
                rl_usage_per_student_checkbox.visibility = View.GONE
            }

            val userLimit = editCouponModel.userLimit ?: 0
            if (userLimit == -1) {
                chk_per_student.setOnCheckedChangeListener(null)
                chk_per_student.isChecked = true
                editStudentMaximum.setText(getString(R.string.unlimited))
                editStudentMaximum.isFocusable = false
                editStudentMaximum.isFocusableInTouchMode = false
                editStudentMaximum.isClickable = false
                chk_per_student.setOnCheckedChangeListener(perStudentCheckListener)
            } else {
                editStudentMaximum.setText(userLimit.toString())
                editStudentMaximum.setSelection(editStudentMaximum.text.toString().length)
            }
            toggle.isChecked = editCouponModel.visible ?: false

            updateSubmitButtonState()
        }
    }

    /**
     * Returns a title, heading and subheading for the given key. A key matching neither case gives
     * three empty strings.
     */
    fun getBottomSheetTexts(TitleText: String): Array<String> {

        var coupon_minimum_string: String = ""
        var option1 = ""
        var option2 = ""


        when (TitleText) {
            couponTypeKey -> {
                coupon_minimum_string = getString(R.string.coupon_code)
                option1 = getString(R.string.public_coupon_available_for_all_students)
                option2 = getString(R.string.private_coupon_available_to_specific)
            }

            couponMinimumKey -> {
                coupon_minimum_string = getString(R.string.coupon_selection_type)
                option1 = getString(R.string.when_all_courses_selected_available_to_all)
                option2 = getString(R.string.any_course_created_in_future)
            }

        }
        return arrayOf(coupon_minimum_string, option1, option2)
    }

    /**
     * Called before navigating, so the errors are hidden when the user comes back to this screen.
     */
    fun clearErrors() {
        couponNameError.visibility = View.GONE
        couponCodeError.visibility = View.GONE
        editCodeMaximumError.visibility = View.GONE
        editStudentMaximumError.visibility = View.GONE
    }


}
