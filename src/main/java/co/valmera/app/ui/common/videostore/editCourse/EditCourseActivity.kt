/*
 * Lets the user edit one course: it loads the course overview through the injected presenter,
 * fills a multi-section form from it, checks the user's changes and sends them back as a JSON
 * body. onCreate reads the course id, injects and attaches the presenter, wires views and
 * listeners, then asks for the overview; the presenter answers through the EditCourseView
 * callbacks, mainly onOverviewLoaded. The price fields feed updatePriceDisplay, which keeps
 * effectiveSellingPrice and, for resold courses, priceValid current for the validators. Pressing
 * Done runs validateForm, then validatePricing, then validateRestrictions, then buildSaveRequest,
 * which uploads a new cover, asks for instalment confirmation or saves directly; onCourseSaved
 * closes the screen with RESULT_OK. The snapshot taken at the end of onOverviewLoaded must exist
 * before the instalment checks run, because those checks compare against it.
 */
package co.valmera.app.ui.common.videostore.editCourse

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.InputFilter
import android.text.InputFilter.LengthFilter
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.base.TaxGstModel
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.data.model.videostore.categories.CategoryResponseModel.CategoryResponse
import co.valmera.app.data.model.videostore.overview.GetOverviewModel
import co.valmera.app.data.model.videostore.overview.GetOverviewModel.OverViewModel
import co.valmera.app.data.model.videostore.overview.ResellPermissionModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.videostore.batchdetail.overview.permissions.CourseResellPermissionsActivity
import co.valmera.app.ui.common.videostore.editCourse.subcategorySelection.MultiItemSelectActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import droidninja.filepicker.FilePickerBuilder
import droidninja.filepicker.models.sort.SortingTypes
import kotlinx.android.synthetic.main.activity_edit_course.*
import co.valmera.app.data.analytics.AnalyticsTracker
import co.valmera.app.ui.common.utils.dialog.ConfirmDialog
import co.valmera.app.ui.common.utils.pickers.DatePickerFragment
import co.valmera.app.ui.common.utils.pickers.TimePickerFragment
import co.valmera.app.ui.common.utils.hide
import co.valmera.app.ui.common.utils.isSet
import co.valmera.app.ui.common.utils.isTrue
import co.valmera.app.ui.common.utils.matches
import co.valmera.app.ui.common.utils.show
import co.valmera.app.ui.common.utils.toFlag
import co.valmera.app.ui.common.utils.toVisibility
import lib.app.core.ui.common.utils.upload.UploadCallback
import impl.app.core.ui.common.videostore.editcourse.EditCoursePresenter
import lib.app.core.ui.common.videostore.editcourse.CategoryAdapter
import lib.app.core.ui.common.videostore.editcourse.EditCourseView
import co.valmera.app.utils.DateUtils
import co.valmera.app.utils.FileUploadTask as FileUploader
import co.valmera.app.utils.FileUtils
import co.valmera.app.utils.ErrorLogger as GeneralUtils
import co.valmera.app.utils.ImageLoader
import co.valmera.app.utils.ShareHelper as PriceFormatter
import co.valmera.app.utils.TimeUtils
import java.io.File
import java.util.Calendar
import java.util.Locale
import javax.inject.Inject

/**
 * Acts as the EditCourseView for EditCoursePresenter; every presenter callback below runs against
 * the views inflated from activity_edit_course.
 */
class EditCourseActivity : BaseActivity(), EditCourseView {

    companion object {
        /**
         * Stores the course id under PARAM_COURSE_ID, the key onCreate reads back with -1 as its
         * default.
         */
        fun createIntent(context: Context, courseId: Int): Intent {
            val intent = Intent(context, EditCourseActivity::class.java)
            intent.putExtra("PARAM_COURSE_ID", courseId)
            return intent
        }
    }

    @Inject
    lateinit var presenter: EditCoursePresenter<EditCourseView>
    /**
     * Set in onCreate; the date and duration pickers only wire their listeners while it is
     * non-null, and the date picker writes the chosen day back into it.
     */
    private var calendar: Calendar? = null
    private var categoryAdapter: CategoryAdapter? = null
    /**
     * Last overview from onOverviewLoaded; most flags read during validation and saving come from
     * it, so it stays null until the presenter answers.
     */
    private var overViewModel: OverViewModel? = null
    private var imageDialog: BottomSheetDialog? = null
    private var categoryDialog: BottomSheetDialog? = null

    /**
     * Filled once by setupDateTypeSpinner with years, months and days in that order; the spinner
     * position and the list index always match.
     */
    private var dateTypes = ArrayList<NameId>()
    private var categories = ArrayList<CategoryResponse>()
    private var selectedCategories = ArrayList<CategoryResponse>()
    private var sharedPermissions = ArrayList<ResellPermissionModel>()
    /**
     * Remote cover URL sent as imageUrl when no new image is picked; the remove option clears it
     * to an empty string.
     */
    private var imageUrl: String = ""
    /**
     * Local path of a newly picked cover; when it is non-empty, buildSaveRequest uploads it first
     * and sends the uploaded URL instead of imageUrl.
     */
    private var imagePath: String = ""

    private var courseId: Int? = null
    /**
     * Maximum video duration in milliseconds; -1 means no limit chosen and makes
     * validateRestrictions reject an enabled duration check.
     */
    private var maxDuration: Long = -1
    /**
     * Placeholder with id -1 until the spinner or the overview picks a real date type.
     */
    private var selectedDateType = NameId("", -1)
    /**
     * These Int? flags start at -1, which matches neither 0 nor 1, so the checks against 1 treat
     * the course as not owned and not resold until the overview arrives.
     */
    private var isOwn: Int? = -1
    /**
     * Price after discount plus any handling fee, recomputed by updatePriceDisplay; zero means the
     * price is missing or invalid, and validateForm rejects it.
     */
    private var effectiveSellingPrice: Float = 0f
    /**
     * Handling fee as a percentage of the discounted price; the overview's handlingFactor replaces
     * the default of 1.
     */
    private var handlingFactor: Float = 1f
    private var enableHandlingFee: Int? = -1

    /**
     * Created at the end of onCreate on the main thread; the upload failure callback posts its UI
     * work through it.
     */
    private var handler: Handler? = null

    // BACKUP VARIABLES HERE -------------------------------------------------------------
    private var expiryValueText: String? = null
    /**
     * The backup fields hold the expiry and shipment state captured by saveFieldSnapshot right
     * after the overview loads; the listeners and buildSaveRequest compare against them to detect
     * changes that affect active instalments.
     */
    private var dateTypeText: String? = null
    private var expiryDateText: String? = null
    private var validityChecked = false
    private var expiryChecked = false
    private var lifetimeChecked = false
    private var offlineShipmentChecked = false

    // STATUS VARIABLES HERE -------------------------------------------------------------
    private var expiryMode = -1
    /**
     * expiryMode is 0 for a validity period, 1 for a fixed expiry date, 2 for lifetime and -1 when
     * none is chosen; the radio listeners set it and both validateForm and buildSaveRequest branch
     * on it.
     */
    private var isReselling: Int? = -1
    private var priceValid = true
    private var enableTax: Int? = -1
    /**
     * Stored as a fraction: onOverviewLoaded multiplies the percentage share by 0.01, so 30
     * becomes 0.3 before updatePriceBreakup uses it.
     */
    private var shareRatio = 0f
    private var tentativeDaysList = ArrayList<NameId>()
    /**
     * Id of the chosen delivery window in days, for example 7; the initial -1 means nothing was
     * picked.
     */
    private var selectedTentativeDays = NameId("", -1)

    // TAX VARIABLES HERE ----------------------------------------------------------------
    private var taxGstList = ArrayList<TaxGstModel>()
    /**
     * Starts with value -1, which buildSaveRequest treats as no slab chosen and so omits
     * taxGSTValue.
     */
    private var selectedTaxGst = TaxGstModel("", -1)
    private var taxGstValue: Int? = -1
    private var taxGstEnabled: Int? = -1

    private fun setupToolbar() {
        setSupportActionBar(toolbar_edit)
        supportActionBar?.setTitle(R.string.label_course_edit)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Injection must come before attachView, and before anything else touches presenter, because
     * presenter is lateinit.
     */
    private fun initPresenter() {
        this.getActivityComponent()?.inject(this)
        presenter.attachView(this)
    }

    /**
     * Builds the cover dialog, the category adapter and the remaining static setup; it runs once
     * from onCreate after the presenter exists.
     */
    private fun setupCategoryList() {
        setupImageDialog()

        tv_select_date_type.setCompoundDrawablesWithIntrinsicBounds(
            0,
            0,
            R.drawable.ic_keyboard_arrow_down_gray,
            0
        )

        // The guard only matters if injection failed; in onCreate, initPresenter runs first, so
        // the course details are requested here.
        if (::presenter.isInitialized) {
            courseId?.let { presenter.fetchCourseDetails(it, false) }
        }

        // The listener links each category row to the other screens: adding sub-categories opens
        // MultiItemSelectActivity under request code 1235, and changing a category opens the
        // single-choice bottom sheet for that row position.
        categoryAdapter = CategoryAdapter(ArrayList(), object : CategoryAdapter.Listener {
            override fun onCategoryAlreadySelected(name: String) {
                categoryDialog?.dismiss()

                showToast(
                    String.format(
                        getString(R.string.name_already_selected_category),
                        name
                    )
                )
            }

            // MultiItemSelectActivity.createIntent takes the selected list first, so subCat
            // travels as param_selected_items and the empty list as param_selectable_list; the
            // category id and row position come back with the result so onActivityResult can
            // update the right row.
            override fun onAddSubCategory(categoryId: Int, pos: Int, subCat: ArrayList<NameId>) {
                startActivityForResult(
                    MultiItemSelectActivity.createIntent(
                        this@EditCourseActivity,
                        subCat,
                        ArrayList<NameId>(),
                        1,
                        categoryId,
                        pos,
                        getString(R.string.select_sub_categories)
                    ),
                    1235
                )
            }

            // Offers the categories last given by onCategoriesUpdated; the chosen one replaces the
            // row at pos.
            override fun onChangeCategory(pos: Int) {
                showCategoryBottomSheet(selectedCategories, pos)
            }
        })
        rv_cat_sub.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rv_cat_sub.adapter = categoryAdapter
        rv_cat_sub.isNestedScrollingEnabled = false
        setupSectionHeaders()
        setupListeners()
        setupDateTypeSpinner()
        setupToolbar()
    }

    /**
     * Numbers the six sections 1 to 6; for courses the user does not own, onOverviewLoaded
     * renumbers restriction, sampling and PDF download to 2, 3 and 4.
     */
    private fun setupSectionHeaders() {
        var vSectionDetails = ll_header_course_details
        vSectionDetails.findViewById<TextView>(R.id.tv_section_no).text = "1"
        vSectionDetails.findViewById<TextView>(R.id.tv_section_name).setText(R.string.label_course_details)

        var vSectionSharing = ll_header_course_sharing
        vSectionSharing.findViewById<TextView>(R.id.tv_section_no).text = "2"
        vSectionSharing.findViewById<TextView>(R.id.tv_section_name).setText(R.string.label_course_sharing)
        vSectionSharing.findViewById<TextView>(R.id.tv_section_edit_permission).setText(R.string.edit_permissions)
        vSectionSharing.findViewById<TextView>(R.id.tv_section_edit_permission).visibility = VISIBLE

        var vSectionOfflineShipment = ll_header_course_offline_shipment
        vSectionOfflineShipment.findViewById<TextView>(R.id.tv_section_no).text = "3"
        vSectionOfflineShipment.findViewById<TextView>(R.id.tv_new_label).visibility = VISIBLE
        vSectionOfflineShipment.findViewById<TextView>(R.id.tv_section_name).text = getString(R.string.course_offline_material)

        var vSectionVideoRestriction = ll_header_course_restriction
        vSectionVideoRestriction.findViewById<TextView>(R.id.tv_section_no).text = "4"
        vSectionVideoRestriction.findViewById<TextView>(R.id.tv_section_name).setText(R.string.label_course_video_restriction)

        var vSectionSampling = ll_header_course_sampling
        vSectionSampling.findViewById<TextView>(R.id.tv_section_no).text = "5"
        vSectionSampling.findViewById<TextView>(R.id.tv_section_name).setText(R.string.preview_course)

        var vSectionPdfDownload = ll_header_course_pdf_download
        vSectionPdfDownload.findViewById<TextView>(R.id.tv_section_no).text = "6"
        vSectionPdfDownload.findViewById<TextView>(R.id.tv_section_name).setText(R.string.offline_access_permission)
    }

    /**
     * Date type ids are 3 for years, 2 for months and 1 for days; onOverviewLoaded and
     * buildSaveRequest match on these ids, not on positions.
     */
    private fun setupDateTypeSpinner() {
        dateTypes.add(NameId("Year(s)", 3))
        dateTypes.add(NameId("Month(s)", 2))
        dateTypes.add(NameId("Day(s)", 1))

        val dateTypeAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, dateTypes)
        spinner_type_date.adapter = dateTypeAdapter
        spinner_type_date.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(p0: AdapterView<*>) {
            }

            override fun onItemSelected(parentView: AdapterView<*>, selectedItemView: View?, position: Int, id: Long) {
                selectedDateType = dateTypes[position]
                tv_select_date_type.text = selectedDateType.itemName

                // The length filter grows with the unit: two digits for years, three for months
                // and five for days, so an entry of 6 months can be up to 999 months while years
                // stop at 99.
                when (position) {
                    0 -> {
                        // When matches(2) holds for the trimmed text length, the value is replaced
                        // by the largest two-digit number, 99; the month branch does the same with
                        // 999.
                        et_value.filters = arrayOf<InputFilter>(LengthFilter(2))
                        if (et_value.text.toString().trim().length.matches(2)) {
                            et_value.setText("99")
                        }
                    }
                    1 -> {
                        et_value.filters = arrayOf<InputFilter>(LengthFilter(3))
                        if (et_value.text.toString().trim().length.matches(3)) {
                            et_value.setText("999")
                        }
                    }
                    2 -> {
                        et_value.filters = arrayOf<InputFilter>(LengthFilter(5))
                    }
                }
            }
        }
        tv_select_date_type.text = selectedDateType.itemName

        // Delivery windows of 3, 5, 7, 10, 12 and 15 days, each with its day count as the id;
        // onOverviewLoaded maps a saved count back to positions 0 to 5 in this order.
        tentativeDaysList.add(NameId("${getString(R.string.within)} 3 ${getString(R.string.days).lowercase(Locale.ROOT)}", 3))
        tentativeDaysList.add(NameId("${getString(R.string.within)} 5 ${getString(R.string.days).lowercase(Locale.ROOT)}", 5))
        tentativeDaysList.add(NameId("${getString(R.string.within)} 7 ${getString(R.string.days).lowercase(Locale.ROOT)}", 7))
        tentativeDaysList.add(NameId("${getString(R.string.within)} 10 ${getString(R.string.days).lowercase(Locale.ROOT)}", 10))
        tentativeDaysList.add(NameId("${getString(R.string.within)} 12 ${getString(R.string.days).lowercase(Locale.ROOT)}", 12))
        tentativeDaysList.add(NameId("${getString(R.string.within)} 15 ${getString(R.string.days).lowercase(Locale.ROOT)}", 15))

        val tentativeDaysAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, tentativeDaysList)
        spinner_offline_shipment.adapter = tentativeDaysAdapter
        // Only records the choice; buildSaveRequest sends its id only when the tentative delivery
        // checkbox is checked.
        spinner_offline_shipment.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(p0: AdapterView<*>) {
            }

            override fun onItemSelected(parentView: AdapterView<*>, selectedItemView: View?, position: Int, id: Long) {
                selectedTentativeDays = tentativeDaysList[position]
            }
        }
    }

    /**
     * Opens at 0 h 1 min; for example, 1 h 30 min gives (60 + 30) × 60000 = 5,400,000 ms.
     */
    private fun showDurationPicker() {
        val picker = TimePickerFragment()
        calendar?.let {
            picker.setTime(0, 1, true)
            // The label is only updated while both restriction switches are on; otherwise
            // setVideoMaxDurationText resets maxDuration to -1.
            picker.setOnTimeSetListener { hourOfDay, minute ->
                maxDuration = ((hourOfDay * 60).plus(minute) * 60000).toLong()
                setVideoMaxDurationText(("$hourOfDay Hr :$minute Min"))
            }
            picker.show(supportFragmentManager, TimePickerFragment.TAG)
        }
    }

    /**
     * Seeds the picker from the shared calendar and blocks past days; a chosen day is written into
     * that calendar and shown in PATTERN_3, which buildSaveRequest later converts to MM-dd-yyyy.
     */
    fun onSelectDateClicked() {
        val dateFragment = DatePickerFragment()
        calendar?.let { cal ->
            dateFragment.setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH))
            dateFragment.setMinDate(Calendar.getInstance().timeInMillis)

            dateFragment.setOnDateSetListener { year, month, day ->
                cal.set(Calendar.YEAR, year)
                cal.set(Calendar.MONTH, month)
                cal.set(Calendar.DAY_OF_MONTH, day)

                tv_date_expiry.text = DateUtils.format(calendar?.time, DateUtils.PATTERN_3)
            }
        }
        dateFragment.show(supportFragmentManager, DatePickerFragment.TAG)
    }

    private fun setupListeners() {
        // The slab views appear only when the switch is on and isSet holds for the organisation's
        // isInternational value; the spinner then moves to the last slab whose value is 18, or to
        // position 0 when none is 18.
        sw_tax_details.setOnClickListener {
            val showTax = sw_tax_details.isChecked && isSet(presenter.getOrganizationDetails()?.isInternational)
            ll_gst_tax_percent.visibility = showTax.toVisibility()
            tv_GST_Slab_info.visibility = showTax.toVisibility()
            spinner_taxPercent.visibility = showTax.toVisibility()

            if (showTax) {
                var position = 0
                taxGstList.forEachIndexed { index, taxGstModel ->
                    if (taxGstModel.value == 18) {
                        position = index
                    }
                }
                spinner_taxPercent.setSelection(position)
            }
        }
        iv_edit_course_cover.setOnClickListener { imageDialog?.show() }

        tv_max_views.setOnClickListener {
            if (sw_video_restriction.isChecked && cb_max_duration.isChecked) {
                showDurationPicker()
            }
        }

        // Opens the permissions screen under request code 12323 only when there are permissions to
        // edit; the edited list comes back in onActivityResult.
        ll_header_course_sharing.findViewById<TextView>(R.id.tv_section_edit_permission).setOnClickListener {
            if(sharedPermissions.isNotEmpty()) {
                startActivityForResult(
                    Intent(this, CourseResellPermissionsActivity::class.java)
                        .putParcelableArrayListExtra("PARAM_PERMISSIONS_LIST", sharedPermissions)
                        .putExtra("PARAM_TYPE", 1)
                        .putExtra("PARAM_COURSE_ID", courseId)
                        .putExtra("PARAM_COURSE_NAME", overViewModel?.overViewCourseModel?.details?.name),
                    12323
                )
            }
        }

        tv_select_date_type.setOnClickListener {
            spinner_type_date.performClick()
        }

        // Turning the handling fee switch decides whether the fee is added to the effective price,
        // so the display is recomputed.
        sw_internet_charges.setOnCheckedChangeListener { _, _ ->
            updatePriceDisplay()
        }

        // Changing the validity type of a course with active instalments shows a warning
        rb_validity.setOnCheckedChangeListener { button, b ->
            if (overViewModel?.overViewCourseModel?.installments?.isInstallmentEnabled.isTrue()
                    && overViewModel?.overViewCourseModel?.installments?.isInstallmentActive.isTrue()
                    && validityChecked != b) {
                installment_error_msg.visibility = VISIBLE
            } else if (validityChecked == b && expiryChecked == rb_expiry.isChecked && lifetimeChecked == rb_lifetime.isChecked) {
                // The warning clears only once all three buttons are back in their snapshot state,
                // for example after switching from validity to lifetime and back again.
                installment_error_msg.visibility = View.GONE
            }

            // The three buttons are kept exclusive by hand: checking one unchecks the other two,
            // which fires their listeners with false and hides their panels.
            if (b) {
                expiryMode = 0
                rb_expiry.isChecked = false
                rb_lifetime.isChecked = false
                ll_validity.visibility = VISIBLE
            } else {
                ll_validity.visibility = View.GONE
            }
        }

        rb_expiry.setOnCheckedChangeListener { button, b ->
            if (overViewModel?.overViewCourseModel?.installments?.isInstallmentEnabled.isTrue()
                    && overViewModel?.overViewCourseModel?.installments?.isInstallmentActive.isTrue()
                    && expiryChecked != b) {
                installment_error_msg.visibility = VISIBLE
            } else if (validityChecked == rb_validity.isChecked && lifetimeChecked == rb_lifetime.isChecked && expiryChecked == b) {
                installment_error_msg.visibility = View.GONE
            }

            if (b) {
                expiryMode = 1
                rb_validity.isChecked = false
                rb_lifetime.isChecked = false
                ll_expiry.visibility = VISIBLE
            } else {
                ll_expiry.visibility = View.GONE
            }
        }

        rb_lifetime.setOnCheckedChangeListener { button, b ->
            if (overViewModel?.overViewCourseModel?.installments?.isInstallmentEnabled.isTrue()
                    && overViewModel?.overViewCourseModel?.installments?.isInstallmentActive.isTrue()
                    && lifetimeChecked != b) {
                installment_error_msg.visibility = VISIBLE
            } else if (validityChecked == rb_validity.isChecked && expiryChecked == rb_expiry.isChecked && lifetimeChecked == b) {
                installment_error_msg.visibility = View.GONE
            }

            // Lifetime has no panel of its own; checking it unchecks the other two, whose
            // listeners hide their panels.
            if (b) {
                expiryMode = 2
                rb_validity.isChecked = false
                rb_expiry.isChecked = false
            }
        }

        // Sharing and offline shipment exclude each other: checking sharing turns shipment off and
        // disables it, and unchecking sharing clears the minimum price and share percent.
        cb_global.setOnCheckedChangeListener { button, b ->
            ll_course_global_value.visibility = b.toVisibility()
            sw_offline_shipment.isEnabled = !b

            if (!b) {
                et_min_course_price.setText("")
                et_share_percent.setText("")
            } else {
                sw_offline_shipment.isChecked = false
            }
        }

        // Turning restrictions off clears the visible values; maxDuration is kept, but
        // buildSaveRequest sends -1 for both limits while the switch is off.
        sw_video_restriction.setOnCheckedChangeListener { button, b ->
            if (b) {
                ll_video_restriction.visibility = VISIBLE
            } else {
                ll_video_restriction.visibility = View.GONE
                tv_max_views.text = ""
                et_no_of_views.setText("")
            }
        }

        // The view count field is editable only while its checkbox is checked, and it is emptied
        // on uncheck so no stale count is validated.
        cb_max_no_view.setOnCheckedChangeListener { button, b ->
            if (b) {
                et_no_of_views.isEnabled = true
            } else {
                et_no_of_views.isEnabled = false
                et_no_of_views.setText("")
            }
        }

        // Only the label is cleared here; maxDuration keeps its value until the picker or
        // setVideoMaxDurationText changes it.
        cb_max_duration.setOnCheckedChangeListener { button, b ->
            if (!b) {
                tv_max_views.text = ""
            }
        }

        // Each edit of the price or the discount recomputes the effective price and the reseller
        // breakup.
        et_price.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                updatePriceDisplay()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })

        et_discount.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                updatePriceDisplay()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })

        tv_date_expiry.setOnClickListener {
            onSelectDateClicked()
        }

        ll_header_course_restriction.findViewById<TextView>(R.id.tv_section_edit_permission).setOnClickListener {
        }

        // The event is tracked before any validation, so every press of Done is counted, including
        // ones that fail validation.
        b_done.setOnClickListener {
            val params = HashMap<String, Any>()

            courseId?.let { params["course_id"] = it }
            params["course_name"] = overViewModel?.overViewCourseModel?.details?.name.toString()
            params["has_coupon"] = overViewModel?.overViewCourseModel?.metadata?.hasCoupon.isTrue()
            params["screen_name"] = "course"
            AnalyticsTracker.track("course_edit_done", params, this@EditCourseActivity)

            // Starts the chain validateForm, validatePricing, validateRestrictions and
            // buildSaveRequest; any failing step shows a message and stops there.
            validateForm()
        }

        // The shipment warning follows the same rule as the expiry buttons: it shows when
        // instalments are enabled and active and the switch differs from the snapshot.
        sw_offline_shipment.setOnCheckedChangeListener { button, b ->
            physical_shipment_installment_error_msg.visibility = (overViewModel?.overViewCourseModel?.installments?.isInstallmentEnabled.isTrue()
                    && overViewModel?.overViewCourseModel?.installments?.isInstallmentActive.isTrue()
                    && offlineShipmentChecked != b).toVisibility()

            // The delivery-window controls appear only while shipment is on; the info text takes
            // their place when it is off.
            cb_tentative_delivery.visibility = (b).toVisibility()
            ll_spinner_offline_shipment.visibility = (b).toVisibility()
            tv_offline_info.visibility = (!b).toVisibility()
        }

        // The day spinner can be changed only while the tentative delivery checkbox is checked.
        cb_tentative_delivery.setOnCheckedChangeListener { button, b ->
            spinner_offline_shipment.isEnabled = b
        }
    }

    /**
     * Opens the multi-select screen for non-empty lists, reusing request code 1235, the code
     * onActivityResult handles for sub-category results.
     */
    override fun onSubCategoriesReceived(subCategories: ArrayList<CategoryResponse>?) {
        subCategories?.let {
            if (it.isNotEmpty())
                startActivityForResult(
                    Intent(this@EditCourseActivity, MultiItemSelectActivity::class.java)
                        .putParcelableArrayListExtra("param_selectable_list", it)
                        .putParcelableArrayListExtra("param_selected_items", ArrayList<NameId>())
                        .putExtra("PARAM_TYPE", 1)
                        .putExtra("PARAM_TITLE", getString(R.string.select_sub_categories)),
                    1235
                )
        }
    }

    /**
     * Replaces the choices offered by showCategoryBottomSheet; a null list leaves them empty.
     */
    override fun onCategoriesUpdated(selectedCategories1: ArrayList<CategoryResponse>?) {
        selectedCategories.clear()
        selectedCategories1?.let { selectedCategories.addAll(it) }
    }

    override fun onError(message: String?) {
        showMessage(message)
    }

    /**
     * Appends rather than replaces, and the spinner shows each slab's key; onOverviewLoaded's
     * preselection searches this list, so it can only match slabs that are already loaded.
     */
    override fun onTaxValuesLoaded(taxValuesArray: ArrayList<TaxGstModel>) {
        taxGstList.addAll(taxValuesArray)
        var taxGstListTemp: ArrayList<String> = ArrayList()

        taxGstList.forEach {
            taxGstListTemp.add(it.key)
        }

        val adapter = ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, taxGstListTemp)
        spinner_taxPercent.adapter = adapter
        spinner_taxPercent.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, l: Long) {
                selectedTaxGst = taxGstList[position]
            }
        }
    }

    /**
     * Copies the overview into every section. Setting switches and radio buttons here fires their
     * listeners, so the snapshot is taken only after all fields are filled.
     */
    override fun onOverviewLoaded(overViewModel1: OverViewModel?) {
        overViewModel = overViewModel1
        isOwn = overViewModel?.overViewCourseModel?.metadata?.isOwn
        taxGstValue = overViewModel?.overViewCourseModel?.metadata?.taxGSTValue
        taxGstEnabled = overViewModel?.overViewCourseModel?.metadata?.taxGSTEnabled

        // Picks the last slab whose value equals the course's saved GST value, or position 0 when
        // there is no match or no saved value.
        var selectionPos = 0
        taxGstList.forEachIndexed { index, taxGstModel ->
            if (taxGstValue != null && taxGstModel.value == taxGstValue) selectionPos = index
        }
        spinner_taxPercent.setSelection(selectionPos)

        isReselling = overViewModel?.overViewCourseModel?.metadata?.isReselling
        // For example, a price share of 30 becomes 30f, then 0.3 after the next line; a missing
        // share gives 0.
        shareRatio = overViewModel?.overViewCourseModel?.priceDetails?.resalePricing?.priceShare?.toFloat() ?: 0f
        shareRatio *= 0.01f

        updateFieldEnablement(overViewModel?.overViewCourseModel?.metadata)
        // The restriction info text is shown for every course that is not being resold.
        if (isReselling != 1) {
            tv_video_restriction_info.visibility = VISIBLE
        } else {
            tv_video_restriction_info.visibility = GONE
        }

        //----- Course Details
        overViewModel?.overViewCourseModel?.details?.let { details ->
            imageUrl = details.thumbnail.toString()
            val options: RequestOptions = RequestOptions().placeholder(ContextCompat.getDrawable(this, R.drawable.course_placeholder)).error(ContextCompat.getDrawable(this, R.drawable.course_placeholder))

            // The thumbnail is loaded as a bitmap, not straight into the view, so its width and
            // height are available for the cover ratio check; a failed load shows the placeholder
            // and skips the check.
            Glide.with(this).asBitmap().apply(options).load(imageUrl).into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    iv_course_cover.setImageBitmap(resource)
                    validateCoverRatio(resource.width.toFloat() / resource.height)
                }
                override fun onLoadCleared(placeholder: Drawable?) {}
            })

            et_course_name.setText(details.name)
            et_course_description.setText(details.description)
        }

        //----- Course Metadata & Pricing
        overViewModel?.overViewCourseModel?.metadata?.let { metadata ->
            et_price.setText(metadata.price.toString())
            // Setting price and discount fires their watchers, so the effective price is already
            // computed before updatePriceDisplay is called again near the end.
            et_discount.setText(metadata.discount.toString())

            // The shipment switch listener compares against offlineShipmentChecked, which is still
            // false here, so any warning it shows reflects the defaults until the snapshot is
            // taken.
            sw_offline_shipment.isChecked = metadata.isPhysicalDeliveryEnabled.isTrue()
            cb_tentative_delivery.isChecked = metadata.tentativeDeliveryDays.matches(1)
            spinner_offline_shipment.isEnabled = metadata.tentativeDeliveryDays.matches(1)

            // Maps the saved day count to the spinner positions built in setupDateTypeSpinner; any
            // other count leaves the spinner unchanged.
            when(metadata.tentativeDeliveryDays) {
                3 -> spinner_offline_shipment.setSelection(0)
                5 -> spinner_offline_shipment.setSelection(1)
                7 -> spinner_offline_shipment.setSelection(2)
                10 -> spinner_offline_shipment.setSelection(3)
                12 -> spinner_offline_shipment.setSelection(4)
                15 -> spinner_offline_shipment.setSelection(5)
            }
        }

        overViewModel?.overViewCourseModel?.priceDetails?.let { priceDetails ->
            priceDetails.handlingFactor?.let { handlingFactor = it.toFloat() }
            // Only turns the switch on; a value other than 1 leaves it as it is.
            priceDetails.ifFeeHandledByTutor?.let { isHandled ->
                if (isHandled == 1) {
                    sw_internet_charges.isChecked = true
                }
            }
        }

        //----- Duration data
        overViewModel?.overViewCourseModel?.duration?.let { duration ->
            if (duration.isLifetime == 1) {
                // Priority is lifetime, then fixed expiry, then validity; each warning is hidden
                // right away because the snapshot is not taken yet, and the listener compares
                // against default false values.
                rb_lifetime.isChecked = true
                installment_error_msg.visibility = View.GONE
            } else if (duration.isExpiryFixed == 1) {
                rb_expiry.isChecked = true
                // The server sends the date as MM-dd-yyyy, and the label shows it in PATTERN_3;
                // buildSaveRequest converts it back.
                tv_date_expiry.text = DateUtils.convert(duration.fixedExpiryDate, "MM-dd-yyyy", DateUtils.PATTERN_3)
                installment_error_msg.visibility = View.GONE
            } else {
                // Validity is the fallback whenever neither lifetime nor fixed expiry is 1.
                rb_validity.isChecked = true
                installment_error_msg.visibility = View.GONE
                val value = duration.expiryDateValue
                et_value.setText(value.toString())

                // Matches the saved expiryDateType against the ids 3, 2 and 1; setSelection lets
                // the spinner listener apply that unit's length filter.
                for ((pos, dateType) in dateTypes.withIndex()) {
                    if (dateType.id == duration.expiryDateType) {
                        selectedDateType = dateType
                        tv_select_date_type.text = dateType.name
                        spinner_type_date.setSelection(pos)
                        break
                    }
                }
            }
        }

        //---- Tax details
        overViewModel?.overViewCourseModel?.taxDetails?.let { taxDetails ->
            if (taxDetails.ifInclude == 1) {
                // Shows the slab views from saved tax details, independent of the isInternational
                // check in the switch's click listener.
                ll_gst_tax_percent.visibility = VISIBLE
                tv_GST_Slab_info.visibility = VISIBLE
                spinner_taxPercent.visibility = VISIBLE
                sw_tax_details.isChecked = true
            }
        }

        //----- Video restriction data
        overViewModel?.overViewCourseModel?.videoRestrictionModel?.let { videoRestriction ->
            if (videoRestriction.isWebVideoAllowed == 1) {
                // Limits use -1 for none, so a count of -1 or a duration of -1 leaves the matching
                // checkbox unchecked.
                sw_enable_web.isChecked = true
            }

            if (videoRestriction.isVideoRestricted == 1) {
                sw_video_restriction.isChecked = true

                // A saved count of 5, for example, checks the view-limit checkbox and fills in 5.
                val maxViews = videoRestriction.videoMaxCount
                if (maxViews != -1) {
                    cb_max_no_view.isChecked = true
                    et_no_of_views.setText(maxViews.toString())
                }

                // The saved limit is in milliseconds, the same unit the duration picker produces.
                val maxDuration = videoRestriction.videoMaxDuration
                if (maxDuration != -1L) {
                    cb_max_duration.isChecked = true
                    this.maxDuration = maxDuration
                    tv_max_views.text = TimeUtils.formatDuration(maxDuration)
                }
            }
        }

        //---- Sampling info
        overViewModel?.overViewCourseModel?.samplingData?.let { samplingData ->
            ll_header_course_sampling.findViewById<TextView>(R.id.tv_section_name).text = samplingData.headerText
            // Header text, new badge, switch state, editability and hint all come from the
            // server's sampling data.
            ll_header_course_sampling.findViewById<TextView>(R.id.tv_new_label).visibility = samplingData.showNewIcon.isTrue().toVisibility()

            ll_sampling_info.findViewById<SwitchCompat>(R.id.sw_enable_sampling).text = samplingData.text
            ll_sampling_info.findViewById<SwitchCompat>(R.id.sw_enable_sampling).isChecked = samplingData.isEnabled.isTrue()
            ll_sampling_info.findViewById<SwitchCompat>(R.id.sw_enable_sampling).isEnabled = samplingData.isEditable.isTrue()
            ll_sampling_info.findViewById<ImageView>(R.id.iv_info).visibility = samplingData.showHint.isTrue().toVisibility()
            ll_sampling_info.findViewById<TextView>(R.id.tv_course_sampling_info).visibility = samplingData.showHint.isTrue().toVisibility()
            ll_sampling_info.findViewById<TextView>(R.id.tv_course_sampling_info).text = samplingData.hintText
        } ?: run {
            // Without sampling data, the whole sampling block is hidden.
            ll_sampling_info.visibility = GONE
        }

        //----- All others data
        if (isOwn != 1) {
            // For resold courses, tax is hidden and the breakup uses the course price when the
            // price is editable, otherwise the reseller minimum price.
            if(isReselling == 1) {
                ll_tax_details.visibility = View.GONE

                // updatePriceBreakup can report an invalid price here before the user has edited
                // anything, because priceValid is set from the loaded values.
                if(overViewModel?.overViewCourseModel?.priceDetails != null) {
                    if(overViewModel?.overViewCourseModel?.metadata?.isPriceEditable == 1) {
                        updatePriceBreakup(overViewModel?.overViewCourseModel?.priceDetails?.coursePrice?.toFloat() ?: 0f, overViewModel?.overViewCourseModel?.priceDetails?.discount?.toFloat() ?: 0f)
                    }
                    else if(overViewModel?.overViewCourseModel?.priceDetails?.resalePricing?.resellerMinimumPrice != null) {
                        try {
                            updatePriceBreakup(overViewModel?.overViewCourseModel?.priceDetails?.resalePricing?.resellerMinimumPrice?.toFloat() ?: 0f, overViewModel?.overViewCourseModel?.priceDetails?.discount?.toFloat() ?: 0f)
                        }
                        catch (e: Exception) {
                            GeneralUtils.logException(e)
                        }
                    }
                }

                ll_pricing_breakup.visibility = VISIBLE
            }

            // Users who do not own the course cannot change sharing, restrictions or PDF access;
            // the metadata block further down can still make the sharing section visible again.
            ll_course_sharing.visibility = View.GONE
            sw_enable_web.isEnabled = false
            sw_video_restriction.isEnabled = false
            sw_enable_pdf_download.isEnabled = false
            cb_max_no_view.isEnabled = false
            et_no_of_views.isEnabled = false
            cb_max_duration.isEnabled = false
            cb_update_existing.visibility = View.GONE

            // Renumbers the later headers for this layout.
            ll_header_course_restriction.findViewById<TextView>(R.id.tv_section_no).text = "2"
            ll_header_course_sampling.findViewById<TextView>(R.id.tv_section_no).text = "3"
            ll_header_course_pdf_download.findViewById<TextView>(R.id.tv_section_no).text = "4"
        } else {
            // Owners see their sharing settings: a shareable course checks cb_global, whose
            // listener reveals the fields, and the saved minimum price and share are filled in.
            if (overViewModel?.overViewCourseModel?.metadata?.isShareable == 1) {
                cb_global.isChecked = true
                overViewModel?.overViewCourseModel?.priceDetails?.resalePricing?.let { pricing ->
                    pricing.minPrice?.let { et_min_course_price.setText(it) }
                    pricing.priceShare?.let { et_share_percent.setText(it) }
                }
            }

            // Shipment is locked while the course is shareable, matching the rule in cb_global's
            // listener.
            sw_offline_shipment.isEnabled = !overViewModel?.overViewCourseModel?.metadata?.isShareable.isTrue()
            ll_pricing_breakup.visibility = View.GONE
        }

        //----- Categories data
        overViewModel?.overViewCourseModel?.categories?.let { categoryList ->
            categories.clear()
            // Categories from the overview replace the local list; setEditable receives true only
            // for resold courses.
            categories.addAll(categoryList)
            categoryAdapter?.updateCategories(categories)
            categoryAdapter?.setEditable(isReselling == 1)
        }

        // With no categories, a placeholder row with id -1 is added; buildSaveRequest rejects a
        // category with itemId -1 and names its position, so the user has to replace it.
        if (categories.isEmpty()) {
            val categoryResponse = CategoryResponse()
            categoryResponse.subCat = ArrayList()
            categoryResponse.name = getString(R.string.new_empty_category)
            categoryResponse.id = -1

            categories.add(categoryResponse)
            categoryAdapter?.updateCategories(categories)
        }

        //----- Permissions List data
        sharedPermissions.clear()
        // Permissions are always cleared first, so a missing list leaves none.
        overViewModel?.overViewCourseModel?.createdBy?.sharedPermissions?.let { sharedPermissions.addAll(it) }

        // The edit-permissions link shows only when editing is allowed and at least one permission
        // exists.
        if(overViewModel?.overViewCourseModel?.metadata?.canEditPermissions == 1 && sharedPermissions.size > 0) {
            ll_header_course_sharing.findViewById<TextView>(R.id.tv_section_edit_permission).visibility = VISIBLE
        } else {
            ll_header_course_sharing.findViewById<TextView>(R.id.tv_section_edit_permission).visibility = GONE
        }

        //---- PDF Privacy
        sw_enable_pdf_download.isChecked = overViewModel?.overViewCourseModel?.metadata?.isDocDownloadable.isTrue()

        //---- Backups & flags
        updatePriceDisplay()
        // The snapshot records the loaded state that the instalment warnings and buildSaveRequest
        // compare against; it has to follow all the field filling above.
        saveFieldSnapshot()

        // Runs after the ownership branch, so these visibilities override it, for example showing
        // sharing for a non-owner when contentMarketAccessStatus is not 0; the tax and handling
        // flags stored here decide how buildSaveRequest fills those fields.
        overViewModel?.overViewCourseModel?.metadata?.let { metadata ->
            ll_tax_details.visibility = (metadata.enableTax != 0).toVisibility()
            sw_internet_charges.visibility = (metadata.enableHandlingFee != 0).toVisibility()
            tv_title_internet_charges_info.visibility = (metadata.enableHandlingFee != 0).toVisibility()
            ll_course_sharing.visibility = (metadata.contentMarketAccessStatus != 0).toVisibility()
            enableTax = metadata.enableTax
            enableHandlingFee = metadata.enableHandlingFee
        }

        // Offline payment and shipment are hidden for international organisations.
        if (presenter.getOrganizationDetails()?.isInternational.isTrue()) {
            ll_offline_payment_shipment.hide()
        } else {
            ll_offline_payment_shipment.show()
        }
    }

    // LOGIC FUNCTION HERE --------------------------------------------------------------------------------------------------

    private fun saveFieldSnapshot() {
        // Captures exactly the fields the instalment checks compare: the validity value and unit,
        // the expiry date text, the three duration buttons and the shipment switch.
        expiryValueText = et_value.text.toString()
        dateTypeText = tv_select_date_type.text.toString()
        expiryDateText = tv_date_expiry.text.toString()
        validityChecked = rb_validity.isChecked
        expiryChecked = rb_expiry.isChecked
        lifetimeChecked = rb_lifetime.isChecked
        offlineShipmentChecked = sw_offline_shipment.isChecked
    }

    /**
     * Builds the JSON body for saving the course.
     */
    private fun buildSaveRequest() {
        // The body has a flat top level plus three nested objects, categoryMap, sharedPermissions
        // and videoRestrictions, which are attached only after the price and category checks pass.
        val jsonObject = JsonObject()
        val shareObject = JsonObject()
        val videoRestrictObject = JsonObject()
        val catMapObject = JsonObject()

        // Switches and checkboxes go out as 1 or 0.
        jsonObject.addProperty("courseId", courseId)
        jsonObject.addProperty("isWebVideoAllowed", if (sw_enable_web.isChecked) 1 else 0)
        jsonObject.addProperty("isShareable", if (cb_global.isChecked) 1 else 0)
        jsonObject.addProperty("isVideoRestricted", if (sw_video_restriction.isChecked) 1 else 0)

        // When isSet holds for enableTax, both tax flags are sent as 0 whatever the switch shows;
        // otherwise they follow the switch.
        if (isSet(enableTax)) {
            jsonObject.addProperty("isTaxEnabled", 0)
            jsonObject.addProperty("taxGSTEnabled", 0)
        } else {
            jsonObject.addProperty("isTaxEnabled", if (sw_tax_details.isChecked) 1 else 0)
            jsonObject.addProperty("taxGSTEnabled", if (sw_tax_details.isChecked) 1 else 0)
        }

        // Likewise, when isSet holds for enableHandlingFee, the fee is reported as handled by the
        // tutor (1).
        if (isSet(enableHandlingFee)) {
            jsonObject.addProperty("ifFeeHandledByTutor", 1)
        } else {
            jsonObject.addProperty("ifFeeHandledByTutor", if (sw_internet_charges.isChecked) 1 else 0)
        }

        // The slab value goes out only when a real slab is selected (value not -1), the switch is
        // on and isSet holds for isInternational.
        if (selectedTaxGst.value != -1 && sw_tax_details.isChecked && isSet(presenter.getOrganizationDetails()?.isInternational))
            jsonObject.addProperty("taxGSTValue", selectedTaxGst.value)

        // The predicate trim removes spaces and control characters from both ends.
        jsonObject.addProperty("name", et_course_name.text.toString().trim { it <= ' ' })
        jsonObject.addProperty("description", et_course_description.text.toString().trim { it <= ' ' })
        jsonObject.addProperty("isSamplingEnabled", if (sw_enable_sampling.isChecked) 1 else 0)
        jsonObject.addProperty("isDocDownloadable", if (sw_enable_pdf_download.isChecked) 1 else 0)
        // toFlag converts the shipment switch; the delivery days become 0 when the tentative
        // checkbox is off, otherwise the chosen window id such as 7.
        jsonObject.addProperty("isPhysicalDeliveryEnabled", toFlag(sw_offline_shipment.isChecked))
        jsonObject.addProperty("tentativeDeliveryDays", if (cb_tentative_delivery.isChecked) selectedTentativeDays.id else 0)

        // Exactly one duration form is filled in and the others are zeroed; for example, 6 months
        // sends dateValue 6, dateType 2, isExpiryFixed 0, an empty fixedExpiryDate and lifetime 0.
        when (expiryMode) {
            0 -> {
                // An empty or non-positive validity value, or an expiry mode of -1, ends the
                // method without a message; validateForm normally catches these first.
                val value = et_value.text.toString()
                if (value.isNotEmpty() && value.toInt() > 0) {
                    jsonObject.addProperty("dateValue", value.toInt())
                    jsonObject.addProperty("dateType", (spinner_type_date.selectedItem as NameId).id)
                    jsonObject.addProperty("isExpiryFixed", 0)
                    jsonObject.addProperty("fixedExpiryDate", "")
                    jsonObject.addProperty("lifetime", 0)
                } else {
                    return
                }
            }
            1 -> {
                jsonObject.addProperty("isExpiryFixed", 1)
                // Converts the displayed PATTERN_3 date back to the MM-dd-yyyy form that
                // onOverviewLoaded reads.
                jsonObject.addProperty("fixedExpiryDate", DateUtils.convert(tv_date_expiry.text.toString(), DateUtils.PATTERN_3, "MM-dd-yyyy"))
                jsonObject.addProperty("dateValue", 0)
                jsonObject.addProperty("dateType", 0)
                jsonObject.addProperty("lifetime", 0)
            }
            // Lifetime zeroes every other duration field.
            2 -> {
                jsonObject.addProperty("lifetime", 1)
                jsonObject.addProperty("dateValue", 0)
                jsonObject.addProperty("dateType", 0)
                jsonObject.addProperty("isExpiryFixed", 0)
                jsonObject.addProperty("fixedExpiryDate", "")
            }
            else -> return
        }

        // The discount defaults to 0 when empty.
        val price = et_price.text.toString().toFloat()
        val discount = if (et_discount.text.toString().isNotEmpty()) et_discount.text.toString().toFloat() else 0f

        if (et_price.text.toString().isNotEmpty()) {
            jsonObject.addProperty("price", price)
            jsonObject.addProperty("discount", discount)

            // Resold courses also send isResellerUpdated = 1 with the price.
            overViewModel?.overViewCourseModel?.metadata?.let {
                if (it.isReselling == 1) {
                    jsonObject.addProperty("isResellerUpdated", 1)
                }
            }

            videoRestrictObject.addProperty("updateExistingVideo", if (cb_update_existing.isChecked) 1 else 0)

            // Both limits are sent as -1 unless their checkbox and the restriction switch are on;
            // for example, 90 minutes is sent as 5,400,000.
            val maxViews = if (cb_max_no_view.isChecked && sw_video_restriction.isChecked && et_no_of_views.text.toString().isNotEmpty()) et_no_of_views.text.toString().toInt() else -1
            videoRestrictObject.addProperty("maxCount", maxViews)

            val maxDuration = if (cb_max_duration.isChecked && sw_video_restriction.isChecked) this.maxDuration else -1L
            videoRestrictObject.addProperty("maxDuration", maxDuration)

            // Sharing values are 0 when sharing is off or the fields are empty.
            val cpContentPrice = if (cb_global.isChecked && et_min_course_price.text.toString().isNotEmpty()) et_min_course_price.text.toString().toInt() else 0
            shareObject.addProperty("minPrice", cpContentPrice)

            val shareRatio = if (cb_global.isChecked && et_share_percent.text.toString().isNotEmpty()) et_share_percent.text.toString().toInt() else 0
            shareObject.addProperty("priceShare", shareRatio)

            // Each permission adds a key and status pair to the same object that holds minPrice
            // and priceShare.
            sharedPermissions.forEach { share ->
                shareObject.addProperty(share.key, share.status)
            }

            // categoryMap maps each category's itemId to an array of its sub-category ids; for
            // example, itemId "12" with sub-categories 4 and 9 becomes "12": [4, 9], and a
            // category whose subCat is null is left out.
            val selectedCategories = categoryAdapter?.getCategories()

            if (!selectedCategories.isNullOrEmpty()) {
                var index = 0

                for (categoryResponse in selectedCategories) {
                    // The counter is 1-based, so the message for an unchosen second row reports 2.
                    index++

                    if (categoryResponse.itemId.toInt() != -1) {
                        val subCat = categoryResponse.subCat
                        if (subCat != null) {
                            val subCatIds = subCat.mapTo(ArrayList()) { it.id }
                            // Gson serialises the id list into a JSON array using the
                            // ArrayList<Int> type.
                            val categoryArray = Gson().toJsonTree(subCatIds, object : TypeToken<ArrayList<Int>>() {}.type).asJsonArray
                            catMapObject.add(categoryResponse.itemId, categoryArray)
                        }
                    } else {
                        showMessage(getString(R.string.please_select_category_count, index))
                        return
                    }
                }
            } else {
                showMessage(getString(R.string.atleast_one_category_required))
                return
            }

            // The nested objects are attached only after the price and category checks passed.
            jsonObject.add("categoryMap", catMapObject)
            jsonObject.add("sharedPermissions", shareObject)
            jsonObject.add("videoRestrictions", videoRestrictObject)
        } else {
            showMessage(getString(R.string.price_cant_empty))
            return
        }
        // Changing validity or shipment on a course with active instalments needs confirmation first
        when {
            // A newly picked image takes precedence: it is uploaded first, and that path saves
            // without the instalment confirmation; otherwise, any change to the expiry or shipment
            // snapshot on a course with enabled, active instalments asks for confirmation first.
            imagePath.isNotEmpty() -> uploadImageIfValid(imagePath, jsonObject)
            overViewModel?.overViewCourseModel?.installments?.isInstallmentEnabled.isTrue() && overViewModel?.overViewCourseModel?.installments?.isInstallmentActive.isTrue()
                    && ((validityChecked != rb_validity.isChecked || expiryChecked != rb_expiry.isChecked || lifetimeChecked != rb_lifetime.isChecked || expiryValueText != et_value.text.toString()
                    || dateTypeText != tv_select_date_type.text.toString() || expiryDateText != tv_date_expiry.text.toString()) || offlineShipmentChecked != sw_offline_shipment.isChecked) -> showInstallmentWarning(jsonObject)
            else -> {
                // Without a new image, the existing or cleared imageUrl is sent as it is.
                jsonObject.addProperty("imageUrl", imageUrl)
                if (::presenter.isInitialized) {
                    presenter.saveCourse(jsonObject, courseId, null)
                }
            }
        }
    }

    /**
     * The save happens only from the confirm callback, so dismissing the dialog sends nothing.
     */
    private fun showInstallmentWarning(jsonObject: JsonObject) {
        ConfirmDialog(this, 3, R.drawable.ic_close_cross_red_circle, getString(R.string.instalments_will_be_removed), getString(R.string.due_to_change_installments_will_be_removed), getString(R.string.yes_save_changes), {
            jsonObject.addProperty("imageUrl", imageUrl)
            presenter.saveCourse(jsonObject, courseId, null)
        }, false).show()
    }

    /**
     * Uploads the picked cover with FileUploader and saves the course with the uploaded
     * attachment's URL as imageUrl.
     */
    private fun uploadCourseImage(image: File, jsonObject: JsonObject) {
        val uploader = FileUploader(image, presenter.getDataManager())
        uploader.setCallback(object : UploadCallback {
            override fun onSuccess(attachment: Attachment) {
                hideLoading()
                jsonObject.addProperty("imageUrl", attachment.url)
                presenter.saveCourse(jsonObject, courseId, null)
            }

            override fun onProgress(progress: Long) {
            }

            // Failure work goes through handler, which onDestroy clears; when handler is null, the
            // failure is dropped without a toast.
            override fun onFailure(e: Exception) {
                if (handler == null) {
                    return
                }

                handler!!.post {
                    hideLoading()

                    showToast(getString(R.string.error_uploading_picture))
                }
            }
        })
        uploader.execute()
    }

    /**
     * showLoading comes first; the size check from FileUtils either hides it again with a toast or
     * hands the file to uploadCourseImage, which hides it on success or failure.
     */
    private fun uploadImageIfValid(imageLocation: String, jsonObject: JsonObject) {
        val pickedFile = File(imageLocation)

        showLoading()
        when {
            !FileUtils.isFileSizeValid(pickedFile) -> {
                hideLoading()
                showToast(getString(R.string.profile_pic_should_be_1_10mb))
            }
            else -> uploadCourseImage(pickedFile, jsonObject)
        }
    }

    /**
     * Checks run in order and stop at the first failure: a name longer than 3 characters ("Math"
     * passes, "Art" fails), a description longer than 1 character, at least one category row, a
     * positive effective price, then the chosen expiry mode.
     */
    private fun validateForm() {
        val name = et_course_name.text.toString()
        val description = et_course_description.text.toString()

        when {
            name.length > 3 -> when {
                description.length > 1 -> when {
                    // The placeholder category row counts here, so an unchosen category is only
                    // caught later by buildSaveRequest.
                    categoryAdapter?.getCategories()?.isNotEmpty() == true -> when {
                        (effectiveSellingPrice <= 0f || et_price.text.toString().length <= 0) -> {
                            // effectiveSellingPrice comes from updatePriceDisplay, so zero covers
                            // an empty price, a price of zero or a discount that is too large.
                            effectiveSellingPrice = 0f
                            tv_effective_selling_price.text = ""
                            showMessage(getString(R.string.please_input_correct_price))
                            return
                        }
                        else -> when (expiryMode) {
                            -1 -> return
                            // Validity needs a positive number, a fixed expiry needs a date, and
                            // lifetime goes straight to validatePricing; mode -1 returns without a
                            // message.
                            0 -> when {
                                et_value.text.toString().isEmpty() -> showMessage(getString(R.string.please_input_date_value))
                                et_value.text.toString().toInt() <= 0 -> showMessage(getString(R.string.please_select_correct_date))
                                else -> validatePricing()
                            }
                            1 -> when {
                                tv_date_expiry.text.toString().isEmpty() -> showMessage(getString(R.string.please_select_expiry_date))
                                else -> validatePricing()
                            }
                            else -> validatePricing()
                        }
                    }
                    else -> showMessage(getString(R.string.please_select_atleast_one_category))
                }
                else -> showMessage(getString(R.string.desc_cant_empty))
            }
            else -> showMessage(getString(R.string.name_cant_less_than_4_char))
        }
    }

    /**
     * Splits the discounted price between the content creator and the reseller. For example, 1000
     * − 200 = 800, and 800 × 0.3 = 240 beats a minimum of 200, so the creator gets 240 and the
     * reseller 560. With a minimum of 900, the creator gets 900 and the reseller's share of −100
     * is shown as 0.
     */
    private fun updatePriceBreakup(sellingPrice: Float, discountVal: Float) {
        val minAmount = overViewModel?.overViewCourseModel?.priceDetails?.resalePricing?.resellerMinimumPrice?.toFloat() ?: 0f

        var minPrice = overViewModel?.overViewCourseModel?.priceDetails?.resalePricing?.minPrice?.toFloat() ?: 0f
        val base = sellingPrice - discountVal

        minPrice = if(base * shareRatio > minPrice) base * shareRatio
            else minPrice

        tv_content_creator_share.text = String.format("%s /-", PriceFormatter.getInstance().formatPrice(minPrice.toString()))
        val ownShare = base - minPrice

        if(ownShare < 0f) tv_your_share.text = String.format("%s /-", PriceFormatter.getInstance().formatPrice(0.toString()))
        else tv_your_share.text = String.format("%s /-", PriceFormatter.getInstance().formatPrice(ownShare.toString()))

        // priceValid requires the discounted price to reach resellerMinimumPrice: 800 against a
        // minimum of 1000 is invalid and shows the message, and since this runs on every price
        // edit, the message repeats while the price stays too low.
        if(base >= minAmount) {
            priceValid = true
        } else {
            showMessage(getString(R.string.reseller_selling_price_should_be_greater_than) + " ${PriceFormatter.getInstance().formatPrice(minAmount.toString())}/-")
            priceValid = false
        }
    }

    /**
     * Computes the effective selling price and the handling-fee label; each early return resets
     * effectiveSellingPrice to 0, which validateForm rejects.
     */
    private fun updatePriceDisplay() {
        if (et_price.text.isEmpty()) {
            effectiveSellingPrice = 0f
            tv_effective_selling_price.text = ""
            tv_title_internet_charges_info.text = (getString(R.string.label_internet_charges_info).toString())
            return
        }

        val price = et_price.text.toString().toFloat()

        if (price <= 0f) {
            et_price.setError(getString(R.string.course_price_cant_be_zero), GeneralUtils.loadDrawable(R.drawable.ic_error_red, this))
            effectiveSellingPrice = 0f
            tv_effective_selling_price.text = ""
            tv_title_internet_charges_info.text = (getString(R.string.label_internet_charges_info).toString())
            return
        }

        // An empty discount counts as 0; a discount equal to or above the price sets an error on
        // the discount field.
        val discountValue = if (et_discount.text.toString().isNotEmpty()) et_discount.text.toString().toFloat() else 0f
        val ifFeeHandledByTutor = sw_internet_charges.isChecked
        val pricePostDiscount = price - discountValue

        if (pricePostDiscount <= 0f) {
            et_discount.setError(getString(R.string.discount_must_less_than_original_price), GeneralUtils.loadDrawable(R.drawable.ic_error_red, this))

            effectiveSellingPrice = 0f
            tv_effective_selling_price.text = ""
            tv_title_internet_charges_info.text = getString(R.string.label_internet_charges_info)
            return
        }

        // If the tutor absorbs the fee, the buyer pays the discounted price; otherwise the fee is
        // added on top. For example, 1000 − 100 = 900, and a factor of 2 adds 18 for 918, while
        // the label shows the fee as 18.00 after the currency symbol.
        effectiveSellingPrice = if (ifFeeHandledByTutor) pricePostDiscount else
            pricePostDiscount + ((handlingFactor * pricePostDiscount) / 100)

        tv_effective_selling_price.text = PriceFormatter.getInstance().formatPrice(effectiveSellingPrice.toString())
        tv_title_internet_charges_info.text = String.format(getString(R.string.label_internet_charges_info) + " (%s%.2f)", presenter.getDataManager().getCurrencySymbol(), (pricePostDiscount * handlingFactor / 100))

        // Only resold courses recompute the breakup, and with it priceValid.
        if (isReselling == 1) {
            updatePriceBreakup(price, discountValue)
        }
    }

    /**
     * Applies the server's edit permissions only for courses the user does not own; because the
     * checks compare with != 0, a null metadata or flag leaves the field enabled.
     */
    private fun updateFieldEnablement(meta: GetOverviewModel.MetaData?) {
        if (isOwn != 1) {
            et_course_name.isEnabled = meta?.isNameEditable != 0
            et_course_description.isEnabled = meta?.isDescriptionEditable != 0
            if (meta?.isImageEditable != 0) {
                iv_edit_course_cover.visibility = VISIBLE
            } else {
                iv_edit_course_cover.visibility = GONE
            }
            et_price.isEnabled = meta?.isPriceEditable != 0
            et_discount.isEnabled = meta?.isPriceEditable != 0
        }
    }

    /**
     * Picks one photo, without the camera, sorted by name; the result comes back through
     * onActivityResult.
     */
    private fun openImagePicker() {
        FilePickerBuilder.getInstance()
                .setMaxCount(1)
                .setActivityTheme(R.style.FilePickerTheme)
                .enableCameraSupport(false)
                .sortDocumentsBy(SortingTypes.NAME)
                .pickPhoto(this)
    }

    private fun validatePricing() {
        // Recomputes first so priceValid reflects the current fields; for courses that are not
        // resold, nothing here sets it to false, so it stays true.
        updatePriceDisplay()
        if(priceValid) {
            if(isOwn == 1 && cb_global.isChecked) {
                if(et_min_course_price.text.toString().isNotEmpty()) {
                    val minCoursePrice = et_min_course_price.text.toString().toInt()

                    if(et_share_percent.text.toString().isNotEmpty()) {
                        var priceValue = 0
                        val sharePercent = et_share_percent.text.toString().toInt()

                        // Finds the permission labelled "price", ignoring case; its status decides
                        // whether the minimum price is capped.
                        for(perm in sharedPermissions) {
                            if(perm.label?.toLowerCase() == "price") {
                                priceValue = perm.status
                                break
                            }
                        }

                        // Sharing needs a share from 1 to 100 and a positive minimum price; when
                        // the price permission's status is 0 (or no such permission exists), the
                        // minimum must also not exceed the effective price, so 1000 against 918 is
                        // rejected.
                        if(sharePercent in 1..100) {
                            if(minCoursePrice > 0) {
                                if(priceValue == 0) {
                                    if(minCoursePrice <= effectiveSellingPrice) {
                                        validateRestrictions()
                                    } else
                                        showMessage(getString(R.string.min_course_price_cant_greater_than_original_effective_price))
                                }
                                else
                                    validateRestrictions()
                            } else
                                showMessage(getString(R.string.min_course_price_cant_zero))
                        } else
                            showMessage(getString(R.string.share_percent_should_be_bw_1_to_100))
                    } else
                        showMessage(getString(R.string.min_course_share_cant_empty))
                } else
                    showMessage(getString(R.string.min_course_price_cant_empty))
            } else
                validateRestrictions()
        } else {
            // When the resale price is too low, focus moves to the price field; no message is
            // added because updatePriceBreakup already showed one.
            if(isReselling == 1) {
                et_price.requestFocus()
            }
        }
    }

    /**
     * With restrictions on, each checked limit must be valid and at least one must be checked;
     * with restrictions off, the request is built straight away.
     */
    private fun validateRestrictions() {
        var validRestrict = 0
        if (sw_video_restriction.isChecked) {
            if (cb_max_no_view.isChecked) {
                when {
                    et_no_of_views.text.isEmpty() -> {
                        showMessage(getString(R.string.max_no_of_view_cant_empty))
                        return
                    }
                    et_no_of_views.text.toString().toInt() <= 0 -> {
                        showMessage(getString(R.string.max_no_of_view_cant_zero))
                        return
                    }
                    else -> ++validRestrict
                }
            }
            if (cb_max_duration.isChecked) {
                when {
                    // -1 means the duration picker was never confirmed, or its value was reset.
                    maxDuration == -1L -> {
                        showMessage(getString(R.string.max_duration_cant_empty))
                        return
                    }
                    else -> ++validRestrict
                }
            }

            if(validRestrict == 0) {
                showMessage(getString(R.string.please_input_atleast_one_restriction))
                return
            }
        }
        buildSaveRequest()
    }

    /**
     * Shows the picked duration only while both restriction controls are on; otherwise it drops
     * maxDuration back to -1.
     */
    private fun setVideoMaxDurationText(durationText: String?) {
        if (sw_video_restriction.isChecked && cb_max_duration.isChecked) {
            tv_max_views.text = durationText
        } else {
            maxDuration = -1L
        }
    }

    /**
     * The order matters: calendar before any picker, presenter before setupCategoryList uses it,
     * and the overview request last so the views and adapters exist when onOverviewLoaded fills
     * them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_course)

        calendar = Calendar.getInstance()

        // A missing id reads as -1 and triggers onBackPressed.
        courseId = intent.getIntExtra("PARAM_COURSE_ID", -1)
        if(courseId == -1) {
            onBackPressed()
        }

        initPresenter()
        setupCategoryList()
        loadInitialData()

        // Reads taxGstEnabled as it stands at this point; onOverviewLoaded is what assigns it from
        // the metadata.
        ll_gst_tax_percent.visibility = taxGstEnabled.isTrue().toVisibility()
        tv_GST_Slab_info.visibility = taxGstEnabled.isTrue().toVisibility()
        spinner_taxPercent.visibility = taxGstEnabled.isTrue().toVisibility()

        // The handler is created only here, so upload failures are shown only once onCreate has
        // finished.
        handler = Handler()
    }

    private fun loadInitialData() {
        presenter.fetchOverview()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
        // Removes pending posts so no upload failure callback touches views after destruction.
        handler?.removeCallbacksAndMessages(null)
    }

    /**
     * The toolbar's up arrow behaves like the back button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Handles three request codes: 233 for picked photos, 1235 for sub-category selections and
     * 12323 for edited permissions.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if(requestCode == 233) {
            if(resultCode == Activity.RESULT_OK && data != null && data.getStringArrayListExtra("SELECTED_PHOTOS") != null) {
                val selectedImageList = data.getParcelableArrayListExtra<Uri>("SELECTED_PHOTOS")

                if (selectedImageList != null && selectedImageList.isNotEmpty()) {
                    // With a maximum of one photo, the loop leaves the single picked file's path
                    // in imagePath.
                    for (uri in selectedImageList) {
                        this.imagePath = FileUtils.getFilePathFromUri(this@EditCourseActivity, uri.toString())
                    }

                    ImageLoader.load(iv_course_cover, imagePath)

                    // inJustDecodeBounds reads only the image's width and height without
                    // allocating the bitmap; the ratio check needs nothing more.
                    val options = BitmapFactory.Options()
                    options.inJustDecodeBounds = true
                    BitmapFactory.decodeFile(File(imagePath).absolutePath, options)

                    validateCoverRatio(options.outWidth.toFloat() / options.outHeight)
                }
            }
        } else if(requestCode == 1235) {
            // Sub-categories are written back only when both the category id and the row position
            // came back.
            if(resultCode == Activity.RESULT_OK && data != null && data.getParcelableArrayListExtra<NameId>("param_selected_items") != null) {
                val selectedItems = data.getParcelableArrayListExtra<NameId>("param_selected_items")
                val selectedCategId = data.getIntExtra("PARAM_CAT_ID", -1)
                val selectedCategPos = data.getIntExtra("PARAM_POS", -1)

                if(selectedCategId != -1 && selectedCategPos != -1) {
                    categoryAdapter?.updateSubCategories(selectedCategPos, selectedItems as ArrayList<NameId>)
                }
            }
        } else if(requestCode == 12323) {
            if(resultCode == Activity.RESULT_OK && data != null) {
                val permissions = data.getParcelableArrayListExtra<ResellPermissionModel>("PARAM_PERMISSIONS_LIST")
                // An empty or missing returned list keeps the current permissions.
                if(!permissions.isNullOrEmpty()) {
                    sharedPermissions.clear()
                    sharedPermissions.addAll(data.getParcelableArrayListExtra<ResellPermissionModel>("PARAM_PERMISSIONS_LIST") ?: emptyList())
                }
            }
        }
    }

    /**
     * Compares the aspect ratio rounded to two decimals against 4:3. For example, 1200×900 gives
     * "1.33" and the success message, while 1920×1080 gives "1.78" and the warning.
     */
    private fun validateCoverRatio(ratio: Float) {
        // Locale.US keeps the decimal point a dot, so the comparison with "1.33" does not depend
        // on the device language.
        val ratioStr = String.format(Locale.US, "%.2f", ratio)

        when (ratioStr) {
            "1.33" -> showInfoMessage(
                getString(R.string.image_fits_perfectly_course_msg),
                R.color.green_text, R.drawable.ic_check_circle, R.color.green_approved
            )
            else ->
                showInfoMessage(
                    getString(R.string.image_not_good_course_msg),
                    R.color.yellow_warning_text, R.drawable.ic_alert_dialog, R.color.yellow_warning
                )
        }
    }

    private fun showInfoMessage(msg: String, textColor: Int, iconRes: Int, iconColor: Int) {
        tv_course_info.text = msg
        tv_course_info.setTextColor(ContextCompat.getColor(this, textColor))
        iv_course_info.setImageResource(iconRes)
        // The icon is tinted with a MULTIPLY colour filter in the given colour.
        iv_course_info.setColorFilter(ContextCompat.getColor(this, iconColor), PorterDuff.Mode.MULTIPLY)
    }

    /**
     * The caller receives RESULT_OK with an empty intent.
     */
    override fun onCourseSaved(message: String?) {
        showMessage(message)

        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    /**
     * Builds the cover sheet once; its options are upload, remove and cancel.
     */
    private fun setupImageDialog() {
        imageDialog = BottomSheetDialog(this)
        val dialogView = layoutInflater.inflate(R.layout.layout_bottomsheet_chats_new, null)

        val uploadImageTV: TextView = dialogView.findViewById(R.id.tv_option_1)
        val removeImageTV: TextView = dialogView.findViewById(R.id.tv_option_2)
        val cancelTV: TextView = dialogView.findViewById(R.id.tv_cancel)

        uploadImageTV.text = getText(R.string.label_upload_image)
        uploadImageTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_upload_gray, 0, 0, 0)
        uploadImageTV.visibility = VISIBLE
        uploadImageTV.setOnClickListener {
            imageDialog?.dismiss()

            // The picker opens only when both storage and camera permissions are granted;
            // otherwise the presenter's list is requested under code 346.
            if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) && hasPermission(Manifest.permission.CAMERA)) {
                this@EditCourseActivity.openImagePicker()
            } else {
                val permissions = presenter.getAccessControlPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                askPermissions(346, *permissions)
            }
        }

        removeImageTV.text = getText(R.string.label_delete_image)
        removeImageTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_delete_new, 0, 0, 0)
        removeImageTV.visibility = VISIBLE
        // Clearing both the path and the URL means the next save sends an empty imageUrl and
        // uploads nothing.
        removeImageTV.setOnClickListener {
            imageDialog?.dismiss()

            imagePath = ""
            imageUrl = ""
            iv_course_cover.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.course_placeholder))
            showToast(removeImageTV.context.getString(R.string.image_removed_successfully))
            showInfoMessage(
                getString(R.string.recommended_image_edit_course_msg),
                R.color.color_666666, R.drawable.ic_info, R.color.color_666666
            )
        }

        cancelTV.setOnClickListener {
            imageDialog?.dismiss()
        }
        // The remove option hides whenever there is no remote URL to remove.
        imageDialog?.setOnShowListener {
            if (imageUrl.isEmpty())
                removeImageTV.visibility = View.GONE
            else
                removeImageTV.visibility = VISIBLE
        }
        imageDialog?.setContentView(dialogView)
    }

    /**
     * Builds a new sheet on each call, listing the given categories; a selection replaces the
     * adapter row at pos.
     */
    private fun showCategoryBottomSheet(items: ArrayList<CategoryResponse>, pos: Int) {
        categoryDialog = BottomSheetDialog(this)
        val dialogView = layoutInflater.inflate(R.layout.layout_categories_bottom_sheet_list, null)
        val recyclerView: RecyclerView = dialogView.findViewById(R.id.rv_categories)
        val cancelIv: ImageView = dialogView.findViewById(R.id.close)
        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        val adapter = SelectSingleItemAdapterNew(this, items, false, object : SelectSingleItemAdapterNew.SelectionListener {
            override fun onItemSelected(id: String?) {
                categoryDialog?.dismiss()
                // The selected id arrives as a string; a non-empty id is compared with each
                // category's id, and a match replaces the row.
                selectedCategories.forEach { item ->
                    if (!id.isNullOrEmpty()) {
                        if (item.id == id.toInt()) {
                            categoryAdapter?.replaceCategory(pos, item)
                        }
                    }
                }
            }
        })

        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter

        cancelIv.setOnClickListener { categoryDialog?.dismiss() }

        categoryDialog?.setContentView(dialogView)
        categoryDialog?.show()
    }

    /**
     * Confirm-dialog listener that saves the captured body with the current imageUrl, passing the
     * active instalment id; choosing no image does nothing.
     */
    inner class ImageUploadListener(private val jsonObject: JsonObject) : ConfirmDialog.ConfirmDialogListener {
        override fun onImageSelectionNone(requestId: Int) {
            // Don't do anything.
        }

        /**
         * Unlike the other save paths, this one sends activeInstallmentId as the third argument of
         * saveCourse.
         */
        override fun onImageUploaded(requestId: Int) {
            jsonObject.addProperty("imageUrl", imageUrl)
            if (this@EditCourseActivity::presenter.isInitialized) {
                presenter.saveCourse(jsonObject, courseId, overViewModel?.overViewCourseModel?.installments?.activeInstallmentId)
            }
        }
    }

    class IntegerListTypeToken : TypeToken<ArrayList<Int>>()
}
