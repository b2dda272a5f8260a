/*
 * Shows one coupon's details to a tutor and lets them change its status, limits and minimum order
 * value, share it or delete it. onCreate reads the coupon code and an editable flag from the
 * intent, wires the click handlers and asks the presenter to fetch the details. The presenter
 * answers through showCouponDetails, which fills the views and sets the status flags, scope and
 * visibility fields that the click handlers read later. Edits go from bottom sheets and confirm
 * dialogs to presenter calls, and the presenter's callbacks onCouponStatusUpdated and
 * onCouponUsageUpdated show a toast and fetch the details again so the screen redraws. The limit
 * TextViews also hold the current values: the edit sheets pre-fill from them and the validators
 * compare against them, so each save is checked against the last loaded data.
 */
package co.valmera.app.ui.tutor.couponManagement.coupondetails

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import co.valmera.app.R
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.couponManagement.couponCourseDetails.CouponCourseDetails
import co.valmera.app.ui.tutor.couponManagement.couponCreationDiscountType.CouponCreateDiscountType
import co.valmera.app.ui.tutor.couponManagement.couponHistory.CouponHistory
import co.valmera.app.ui.tutor.couponManagement.couponListing.CouponListing
import co.valmera.app.ui.tutor.couponManagement.couponSelectedCourses.CouponSelectedCourses
import co.valmera.app.ui.tutor.couponManagement.couponStudentDetails.CouponStudentDetails
import co.valmera.app.ui.tutor.couponManagement.couponStudentSelection.CouponStudentSelection
import co.valmera.app.ui.tutor.couponManagement.couponUsageDetails.CouponUsageDetails

import kotlinx.android.synthetic.main.coupon_details.*

import co.valmera.app.utils.analytics.AnalyticsTracker3
import co.valmera.app.data.network.config.AppUrls
import shared.app.core.ui.base.common.isFlagSet
import co.valmera.app.ui.common.utils.dialog.ConfirmDialog
import shared.app.core.ui.tutor.coupon.details.CouponDetailsPresenter
import shared.app.core.ui.tutor.coupon.details.CouponDetailsView
import shared.app.core.ui.tutor.coupon.model.ActionResponse
import shared.app.core.ui.tutor.coupon.model.CouponDetailsResponse
import co.valmera.app.utils.DateUtils3
import co.valmera.app.utils.ErrorLogger
import co.valmera.app.utils.ImageLoader
import co.valmera.app.utils.ShareHelper

import javax.inject.Inject

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Activity side of the coupon-details view contract: it renders what the presenter loads and turns
 * taps into presenter calls, with isEditable deciding which edits are offered.
 */
class CouponDetails : BaseActivity(), CouponDetailsView {

    /**
     * Code of the coupon on screen, taken from PARAM_COUPON_CODE in the starting or a new intent;
     * it is passed to every presenter call and to each screen opened from here, and it is null if
     * the extra is absent.
     */
    var couponCode: String? = null
    /**
     * Status flags set in showCouponDetails from the response's status string; all four stay null
     * until the first load, so handlers that test them with == true treat an unloaded screen as
     * not matching.
     */
    var isActive: Boolean? = null
    var isExpired: Boolean? = null
    var isComingSoon: Boolean? = null
    var isInactive: Boolean? = null
    /**
     * Each edit sheet is built again every time it is opened and kept here so onCouponUsageUpdated
     * can dismiss the open one after a successful save.
     */
    var overallUsageSheet: com.google.android.material.bottomsheet.BottomSheetDialog? = null
    var usagePerStudentSheet: com.google.android.material.bottomsheet.BottomSheetDialog? = null
    var minOrderValueSheet: com.google.android.material.bottomsheet.BottomSheetDialog? = null
    /**
     * Amount text from the last response, shown in the edit sheets and passed to the share call.
     */
    var amount: String? = null
    var createdByName: String = ""
    /**
     * Either "All" or "Few", derived from the assigned-courses count; it picks which course screen
     * the assigned-courses row opens.
     */
    var courseScope: String? = null
    /**
     * Either "Private" or "Public", derived from the coupon type; it picks which student screen
     * the total-students row opens.
     */
    var couponVisibility: String? = null
    var discountValue: kotlin.Float = 0f
    /**
     * Raw value of the minimum-order count, forwarded to the course details screen when the coupon
     * covers all courses.
     */
    var minOrderValue: String? = null
    /**
     * Read from PARAM_IS_EDITABLE with a default of false; it gates the edit menu item, the three
     * edit sheets, and the status and delete controls.
     */
    var isEditable = false

    @Inject
    lateinit var presenter: CouponDetailsPresenter<CouponDetailsView>

    /**
     * Extra keys shared with the other coupon screens; COUPON_DETAILS_SCREEN is used as an extra
     * key for student selection and as an extra value for course details.
     */
    companion object {
        const val PARAM_COUPON_CODE = "PARAM_COUPON_CODE"
        const val PARAM_COUPON_TYPE = "PARAM_COUPON_TYPE"
        const val PARAM_MINIMUM_CART_VALUE = "PARAM_MINIMUM_CART_VALUE"
        const val COUPON_DETAILS_SCREEN = "COUPON_DETAILS_SCREEN"
        const val PARAM_IS_EDITABLE = "PARAM_IS_EDITABLE"
    }

    public override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)
        setContentView(R.layout.coupon_details)
        // Injection must come before anything that touches presenter: reading a lateinit property
        // earlier throws UninitializedPropertyAccessException, and attachView is what lets this
        // activity receive the fetch results.
        injectDependencies()
        setupToolbar()
        couponCode = intent.getStringExtra(PARAM_COUPON_CODE)
        isEditable = intent.getBooleanExtra(PARAM_IS_EDITABLE, false)

        tv_viewHistory.setOnClickListener {
            startActivity(Intent(this, CouponHistory::class.java).putExtra(PARAM_COUPON_CODE, couponCode))
        }
        // The fetch runs only after couponCode has been read; its result arrives later through
        // showCouponDetails.
        presenter.fetchCouponDetails(couponCode)

        // Styles the share button from organization details the presenter already holds, so this
        // does not wait for the fetch.
        updateShareButton()

        // When isActive is true, the dialog offers to deactivate; when it is false, or still null
        // before the first load, it offers to activate.
        ll_makeInactive.setOnClickListener {
            if (isActive == true) {
                showToggleStatusDialog(false)
            } else {
                showToggleStatusDialog(true)
            }
        }
        ll_shareCoupon.setOnClickListener {
            showToast(getString(R.string.coming_soon))
        }
        // Builds a store link from the organization code and hands it to ShareHelper with the
        // amount and the coupon code; a missing isGenericShare is passed as 0.
        ll_shareWhatsapp.setOnClickListener {
            val deeplink = getString(R.string.app_name) + " App : http://shop.example/store?orgCode=" + AppUrls.Instance.getOrgCode()

            ShareHelper.getInstance().shareCoupon(this, deeplink, amount, couponCode,
                    presenter.getOrganizationDetails()?.isGenericShare ?: 0)
        }
        tv_usageTillDate.setOnClickListener {
            startActivity(Intent(this, CouponUsageDetails::class.java).putExtra(PARAM_COUPON_CODE, couponCode))
        }
        // Public coupons open student selection marked as coming from this screen, without a
        // coupon code; private ones open the student details for this code with the editable flag.
        tv_total_students.setOnClickListener {
            if (couponVisibility == "Public") {
                var intent = Intent(this, CouponStudentSelection::class.java)
                intent.putExtra(COUPON_DETAILS_SCREEN, true)
                startActivity(intent)
            } else {
                var intent = Intent(this, CouponStudentDetails::class.java)
                intent.putExtra(PARAM_COUPON_CODE, couponCode)
                intent.putExtra(PARAM_IS_EDITABLE, isEditable)
                startActivity(intent)
            }
        }
        // All-course coupons open the course details screen with the cached minimum order value;
        // others open the selected courses for this code.
        ll_assignedcourses.setOnClickListener {
            if (courseScope == "All") {
                var intent = Intent(this, CouponCourseDetails::class.java)
                intent.putExtra(PARAM_COUPON_TYPE, COUPON_DETAILS_SCREEN)
                intent.putExtra(PARAM_MINIMUM_CART_VALUE, minOrderValue)
                startActivity(intent)
            } else {
                var intent = Intent(this, CouponSelectedCourses::class.java)
                intent.putExtra(PARAM_COUPON_CODE, couponCode)
                intent.putExtra(PARAM_IS_EDITABLE, isEditable)
                startActivity(intent)
            }
        }
        // The three limit rows share one pattern: editable coupons build and show a fresh sheet,
        // and others get a toast saying another tutor created the coupon.
        ll_minimumOrderValue.setOnClickListener {
            if (isEditable) {
                showMinOrderValueSheet(amount)
                minOrderValueSheet?.show()
            } else
                showToast(getString(R.string.coupon_created_by_other_tutor))
        }
        usagePerStudent.setOnClickListener {
            if (isEditable) {
                showUsagePerStudentSheet(amount)
                usagePerStudentSheet?.show()
            } else
                showToast(getString(R.string.coupon_created_by_other_tutor))
        }
        couponUsageLimit.setOnClickListener {
            if (isEditable) {
                showOverallUsageSheet(amount)
                overallUsageSheet?.show()
            } else
                showToast(getString(R.string.coupon_created_by_other_tutor))
        }
        // Nothing happens until the first load sets isActive; an active coupon gets an explanation
        // dialog instead of the delete prompt.
        deleteLayout.setOnClickListener {
            isActive?.let { active ->
                if (active) {
                    showCannotDeleteDialog()
                } else {
                    showDeleteConfirmDialog()
                }
            }
        }

    }

    /**
     * Switches the share button's background, label and icon between a generic share style and the
     * default style, depending on whether the organization's isGenericShare passes isFlagSet; the
     * ?. calls skip any of these views that are null.
     */
    fun updateShareButton() {
        if (presenter.getOrganizationDetails()?.isGenericShare.isFlagSet()) {
            ll_shareWhatsapp?.background = ContextCompat.getDrawable(this, R.drawable.bg_btn_primary)
            tv_share_whatsapp?.text = getString(R.string.share_this_coupon)
            ivShareIcon?.setImageResource(R.drawable.ic_generic_share)
        } else {
            ll_shareWhatsapp?.background = ContextCompat.getDrawable(this, R.drawable.bg_btn_share_whatsapp)
            tv_share_whatsapp?.text = getString(R.string.share_on_whatsapp)
            ivShareIcon?.setImageResource(R.drawable.ic_whatsapp_outline)
        }
    }

    /**
     * Back always starts the coupon list and finishes this screen, whatever screen came before;
     * the toolbar's up arrow is routed here too.
     */
    override fun onBackPressed() {
        startActivity(Intent(this, CouponListing::class.java))
        finish()
    }

    /**
     * Inflates a one-item menu and relabels that item as edit; onPrepareOptionsMenu decides
     * whether it is visible.
     */
    public override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_single_option, menu)
        menu.findItem(R.id.option_1).title = "${getString(R.string.edit)}"

        return true
    }

    /**
     * A new intent for this running activity swaps in the new coupon code and editable flag, then
     * reloads; a null intent clears the code and sets isEditable to false.
     */
    public override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        couponCode = intent?.getStringExtra(PARAM_COUPON_CODE)
        isEditable = intent?.getBooleanExtra(PARAM_IS_EDITABLE, false) ?: false
        presenter.fetchCouponDetails(couponCode)
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Opens the coupon creation flow in edit mode for this coupon code.
            R.id.option_1 -> {
                val intent = Intent(this, CouponCreateDiscountType::class.java)
                intent.putExtra("PARAM_EDIT_COUPON", true)
                intent.putExtra(PARAM_COUPON_CODE, couponCode)
                startActivity(intent)
                return true
            }
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * Hides the edit item unless the coupon is editable.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {

        menu?.findItem(R.id.option_1)?.isVisible = isEditable
        return true
    }

    /**
     * Uses the layout toolbar as the action bar with a back arrow; a tap on the arrow reaches
     * onOptionsItemSelected as android.R.id.home.
     */
    fun setupToolbar() {

        toolbar?.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.coupon_details)
    }

    /**
     * Treats timestamp as milliseconds since the epoch. It formats the date and the time
     * separately with the DateUtils3 patterns in the device locale, then joins them with a string
     * resource that takes two arguments.
     */
    fun formatDateTime(timestamp: Long): String {
        val date = Date(timestamp)
        val dateFormat = SimpleDateFormat(DateUtils3.DATE_FORMAT, Locale.getDefault())
        val timeFormat = SimpleDateFormat(DateUtils3.TIME_FORMAT, Locale.getDefault())
        return String.format(getString(R.string.comma_separated_full_date_time), dateFormat.format(date), timeFormat.format(date))
    }

    /**
     * attachView registers this activity as the presenter's view; every presenter callback below
     * depends on it.
     */
    fun injectDependencies() {
        val activityComponent = getActivityComponent()
        activityComponent.inject(this)
        presenter.attachView(this)
    }

    /**
     * The positive button logs an analytics event, asks the presenter to delete, and opens the
     * coupon list without finishing this screen or waiting for onCouponStatusUpdated.
     */
    fun showDeleteConfirmDialog() {
        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setMessage(getString(R.string.sure_to_delete_coupon, couponCode))
                .setCancelable(false)
                .setNegativeButton(R.string.cancel) { dialog, _ ->
                    dialog?.dismiss()
                }
                .setPositiveButton(R.string.delete) { dialog, _ ->
                    try {
                        // An analytics failure is caught and ignored here, so it cannot stop the
                        // delete request that follows.
                        val map = HashMap<String, Any?>()
                        map["ACTION"] = "Coupon code delete"
                        map["couponCode"] = couponCode.toString()
                        AnalyticsTracker3.AnalyticsHolder.logEvent(this, map)
                    } catch (e1: Exception) {
                    }
                    presenter.deleteCoupon(couponCode)
                    var intent = Intent(this, CouponListing::class.java)
                    startActivity(intent)
                    dialog?.dismiss()
                }
        val alert = alertDialogBuilder.create()
        if (!alert!!.isShowing)
            alert!!.show()
    }

    /**
     * status true means make the coupon active and false means make it inactive; the same value
     * goes to updateCouponStatus and comes back in onCouponStatusUpdated, where it picks the
     * toast.
     */
    fun showToggleStatusDialog(status: Boolean) {
        val statusString = if (status) {
            getString(R.string.active_small)
        } else getString(R.string.inactive_small)

        val alertDialogBuilder = AlertDialog.Builder(this)
        // The message is the resource prompt followed by the code, the lower-case status word and
        // a question mark; the positive label uses the same word upper-cased with Locale.ROOT, so
        // the case change does not depend on the device language.
        alertDialogBuilder.setMessage(getString(R.string.sure_to_make_coupon_active_inactive) + " $couponCode $statusString?")
                .setCancelable(false)
                .setNegativeButton(getString(R.string.cancel)) { dialog, _ ->
                    dialog?.dismiss()
                }
                .setPositiveButton(getString(R.string.make_active_inactive, statusString.toUpperCase(Locale.ROOT))) { dialog, _ ->
                    presenter.updateCouponStatus(couponCode, status)
                    dialog?.dismiss()
                }
        val alert = alertDialogBuilder.create()
        if (!alert!!.isShowing)
            alert!!.show()
    }

    /**
     * A null response returns early and leaves the screen as it was last drawn.
     */
    override fun showCouponDetails(response: CouponDetailsResponse?) {
        if (response == null) return
        amount = response?.data?.amount
        var usageInfo = response?.data?.usageExhausted
        // The exhausted banner shows only when the response carries usageExhausted, using its text
        // and its color, with black as the fallback color.
        usageInfo?.let {

            usageExhaustedLayout.visibility = View.VISIBLE
            usageExhaustedLayout.text = it.text
            ImageLoader.setTextColor(usageExhaustedLayout, it.color, "#000000")
        } ?: kotlin.run {
            usageExhaustedLayout.visibility = View.GONE
        }

        response?.data?.let {
            discountValue = it.discount
        }
        response?.data?.createdByName?.let {
            createdByName = it
        }
        couponCreatedBy.text = response?.data?.createdBy
        amountLabel.text = response?.data?.amount
        studentType.text = response?.data?.couponType?.text
        ImageLoader.setTextColor(studentType, response?.data?.couponType?.color, "#99000000")
        couponStatus.text = response?.data?.couponStatus?.text
        // The status pill color comes from the response, with a fixed fallback color when the
        // response has none.
        ImageLoader.setDrawableColor(llLabel_couponStatus.background, Color.parseColor(response?.data?.couponStatus?.color
                ?: "#52B062"))
        couponName.text = response?.data?.name
        titleCouponCode.text = response?.data?.couponCode?.label + " : "
        findViewById<TextView>(R.id.couponCode).text = response?.data?.couponCode?.code
        // The status text is compared with upper-case resource strings; both expired and exhausted
        // count as expired.
        isActive = response?.data?.couponStatus?.status == getString(R.string.active_caps)
        isExpired = response?.data?.couponStatus?.status == getString(R.string.expired_caps) || response?.data?.couponStatus?.status == getString(R.string.exhausted_caps)
        isComingSoon = response?.data?.couponStatus?.status == getString(R.string.coming_soon_caps)
        isInactive = response?.data?.couponStatus?.status == getString(R.string.inactive_caps)
        // Scope comes from the value of the third count: "All" or "ALL" gives All, and anything
        // else, including a null value, gives Few.
        courseScope = if (response?.data?.counts?.get(2)?.value == "All" || response?.data?.counts?.get(2)?.value == "ALL") "All" else "Few"
        // A null type becomes the string "null" through toString and so maps to Public; only a
        // case-insensitive "Private" gives Private.
        couponVisibility = if (response?.data?.couponType?.type.toString().equals("Private", ignoreCase = true)) "Private" else "Public"

        // Expired and coming-soon coupons hide the status toggle and all sharing; only editable
        // ones keep the delete row.
        if (isExpired == true) {
            if (isEditable) {
                deleteLayout.visibility = View.VISIBLE

            } else {
                deleteLayout.visibility = View.GONE
            }
            ll_makeInactive.visibility = View.GONE
            ll_shareWhatsapp.visibility = View.GONE
            bottom_shareWhatsapp.visibility = View.GONE
            ll_shareCoupon.visibility = View.GONE
        }
        if (isComingSoon == true) {
            if (isEditable) {
                deleteLayout.visibility = View.VISIBLE
            } else {
                deleteLayout.visibility = View.GONE
            }
            ll_makeInactive.visibility = View.GONE
            ll_shareWhatsapp.visibility = View.GONE
            bottom_shareWhatsapp.visibility = View.GONE
            ll_shareCoupon.visibility = View.GONE

        }
        // Active coupons show sharing. When the coupon is editable, the toggle is labelled make
        // inactive and the delete row is shown; tapping delete then opens the cannot-delete
        // dialog.
        if (isActive == true) {
            if (isEditable) {

                var makeInactiveIcon = ErrorLogger.getDrawable(R.drawable.make_inactive, this)
                ll_makeInactive.visibility = View.VISIBLE
                iv_makeinactive.background = makeInactiveIcon
                makeinactive_button.text = getString(R.string.make_inactive)
                deleteLayout.visibility = View.VISIBLE
            } else {
                deleteLayout.visibility = View.GONE
                ll_makeInactive.visibility = View.GONE
            }
            ll_shareWhatsapp.visibility = View.VISIBLE
            bottom_shareWhatsapp.visibility = View.VISIBLE
        }
        // Inactive coupons hide sharing; when the coupon is editable, the same toggle row is
        // relabelled make active.
        if (isInactive == true) {
            if (isEditable) {

                var makeInactiveIcon = ErrorLogger.getDrawable(R.drawable.make_active, this)
                ll_makeInactive.visibility = View.VISIBLE
                iv_makeinactive.background = makeInactiveIcon
                makeinactive_button.text = getString(R.string.make_active)
                deleteLayout.visibility = View.VISIBLE
            } else {
                ll_makeInactive.visibility = View.GONE
                deleteLayout.visibility = View.GONE
            }
            ll_shareWhatsapp.visibility = View.GONE
            bottom_shareWhatsapp.visibility = View.GONE
            ll_shareCoupon.visibility = View.GONE
        }

        // Dates arrive as epoch-millisecond strings; an end date of "-1" is shown as unlimited
        // instead of being formatted.
        startDateTime.text = formatDateString(response?.data?.startDate)
        if (response?.data?.endDate == "-1") {
            endDateTime.text = getString(R.string.unlimited_in_coupon)
        } else {
            endDateTime.text = formatDateString(response?.data?.endDate)
        }
        // Counts are read by position: 0 is usage till date, 1 total students, 2 assigned courses,
        // 3 minimum order value, 4 overall usage limit and 5 usage per student. The edit sheets
        // and validators read the limit numbers back from these TextViews.
        usageTillDateText.text = response?.data?.counts?.get(0)?.label
        numberUsageTillDate.text = response?.data?.counts?.get(0)?.value
        totalStudentsText.text = response?.data?.counts?.get(1)?.label
        number_totalStudents.text = response?.data?.counts?.get(1)?.value
        assignedCoursesText.text = response?.data?.counts?.get(2)?.label
        number_assignedcourses.text = response?.data?.counts?.get(2)?.value
        minOrderValue = response?.data?.counts?.get(3)?.value
        minOrderValueText.text = response?.data?.counts?.get(3)?.label
        number_minimumOrderValue.text = response?.data?.counts?.get(3)?.value
        couponUsageLimitText.text = response?.data?.counts?.get(4)?.label
        number_couponUsageLimit.text = response?.data?.counts?.get(4)?.value
        usagePerStudentText.text = response?.data?.counts?.get(5)?.label
        number_usagePerStudent.text = response?.data?.counts?.get(5)?.value
    }

    /**
     * Null stays null; a string that is not a whole number makes toLong throw
     * NumberFormatException.
     */
    fun formatDateString(dateString: String?): String? {
        return dateString?.toLong()?.let { formatDateTime(it) }
    }


    /**
     * When checkForDelete is true, this is a delete reply judged by data.deleted; otherwise it is
     * a status change judged by a non-null data.result. Both kinds of success reload the details,
     * and any failure shows a generic error.
     */
    override fun onCouponStatusUpdated(response: ActionResponse?, checkForDelete: Boolean?, status: Boolean) {
        if (checkForDelete == true) {
            if (response?.data?.deleted == true) {
                showToast(getString(R.string.coupon_code_deleted))
                presenter.fetchCouponDetails(couponCode)
            } else {
                showError(R.string.something_went_wrong)
            }
        } else {
            response?.data?.result?.let {
                if (status) {
                    showToast(getString(R.string.coupon_activated))
                } else {
                    showToast(getString(R.string.coupon_inactivated))
                }
                presenter.fetchCouponDetails(couponCode)
            } ?: run {
                showError(R.string.something_went_wrong)
            }
        }
    }

    /**
     * flag names the limit that was saved (0 minimum order value, 1 overall usage limit, 2 usage
     * per student) and picks the sheet to dismiss and the toast; any other flag value still
     * reloads on success.
     */
    override fun onCouponUsageUpdated(response: ActionResponse?, flag: Int) {

        // On a null result no sheet is dismissed, so the open sheet stays up for another try.
        response?.data?.result?.let {
            when (flag) {
                1 -> {
                    overallUsageSheet?.dismiss()
                    showToast(getString(R.string.coupon_usage_limit_updated))
                }
                0 -> {
                    minOrderValueSheet?.dismiss()
                    showToast(getString(R.string.min_order_value_updated))
                }
                2 -> {
                    usagePerStudentSheet?.dismiss()
                    showToast(getString(R.string.usage_per_student_updated))
                }
            }

            presenter.fetchCouponDetails(couponCode)
        } ?: run {
            showError(R.string.something_went_wrong)
        }


    }


    /**
     * Builds the overall usage limit sheet; its peek height is set to the full display height so
     * it opens fully without dragging.
     */
    fun showOverallUsageSheet(amt: String?) {

        overallUsageSheet = com.google.android.material.bottomsheet.BottomSheetDialog(this)
        val sheetView = layoutInflater.inflate(R.layout.coupon_bottomsheet_editoverallusage, null)
        overallUsageSheet?.setContentView(sheetView)
        overallUsageSheet?.let { theDialog ->
            theDialog.behavior.let { behav ->
                val displayMetrics = DisplayMetrics()
                windowManager.defaultDisplay.getMetrics(displayMetrics)
                behav.setPeekHeight(displayMetrics.heightPixels, false)
            }
        }

        val tvSave = sheetView.findViewById<Button>(R.id.tvSave)
        val value = sheetView.findViewById<EditText>(R.id.value)
        // These locals shadow the amount and couponCode fields; the field is reached as
        // this.couponCode.
        val amount = sheetView.findViewById<TextView>(R.id.amount)
        val couponCode = sheetView.findViewById<TextView>(R.id.couponCode)
        val chkbox = sheetView.findViewById<CheckBox>(R.id.unlimitedCheckbox)
        val tvUnlimited = sheetView.findViewById<TextView>(R.id.tvUnlimited)



        // Pre-fills from the shown limit, where a no-limit value checks the box and locks the
        // field. isChecked is set before the listener is attached, so the text and the lock are
        // applied here by hand.
        if (number_couponUsageLimit?.text.toString().equals(getString(R.string.no_limit), ignoreCase = true)) {
            chkbox.isChecked = true
            value?.setText(getString(R.string.unlimited_in_coupon))
            disableView(value)
        } else {
            value?.setText(number_couponUsageLimit?.text.toString())
            enableView(value)
        }

        // Tapping the label toggles the box, which runs the listener below.
        tvUnlimited?.setOnClickListener {
            chkbox.isChecked = !chkbox.isChecked
        }

        value?.setSelection(value.text.length)


        // Checking the box locks the field with the unlimited text; unchecking clears the field
        // for a fresh number.
        chkbox?.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                value?.setText(getString(R.string.unlimited_in_coupon))
                disableView(value)
            } else {
                value?.setText("")
                enableView(value)
            }
        }

        amount?.text = amt
        couponCode?.text = this.couponCode

        // When the box is unchecked, a non-blank number is validated and sent; when it is checked,
        // -1 is sent for no limit.
        tvSave?.setOnClickListener {
            if (!chkbox.isChecked) {
                if (!value.text.toString().trim().equals("")) {
                    if (validateCouponUsage(value.text.toString().toInt())) {
                        presenter.updateCouponUsageLimit(this.couponCode, value.text.toString().toInt())
                    }
                } else {
                    showToast(getString(R.string.coupon_usage_minit_should_not_empty))
                }
            } else {
                presenter.updateCouponUsageLimit(this.couponCode, -1)
            }
        }

        val tvCross = sheetView.findViewById<ImageView>(R.id.tvCross)
        tvCross?.setOnClickListener {
            overallUsageSheet?.dismiss()
        }
    }

    /**
     * The overall limit must be non-zero and at least the per-student limit, and any number is
     * rejected while the per-student limit shows no limit. For example, with a per-student limit
     * of 3, 2 is rejected and 3 or 5 is accepted.
     */
    fun validateCouponUsage(textValue: Int): Boolean {
        if (number_usagePerStudent.text.toString().trim().equals(getString(R.string.no_limit), ignoreCase = true)) {
            showToast(getString(R.string.coupon_usage_limit_not_be_lesser_than_usage_per_student))
            return false
        }
        if (textValue == 0) {
            showToast(getString(R.string.coupon_usage_not_be_0))
            return false

        } else if (Integer.parseInt(number_usagePerStudent?.text.toString()) > textValue) {
            showError(R.string.coupon_usage_limit_not_be_lesser_than_usage_per_student)
            return false

        } else {
            return true
        }
    }

    /**
     * The same full-height sheet, but with no unlimited option; it pre-fills from the shown
     * minimum order value.
     */
    fun showMinOrderValueSheet(amt: String?) {


        minOrderValueSheet = com.google.android.material.bottomsheet.BottomSheetDialog(this)
        val sheetView = layoutInflater.inflate(R.layout.coupon_botomsheet_edit_minimumordervalue, null)
        minOrderValueSheet?.setContentView(sheetView)
        minOrderValueSheet?.let { theDialog ->
            theDialog.behavior.let { behav ->
                val displayMetrics = DisplayMetrics()
                windowManager.defaultDisplay.getMetrics(displayMetrics)
                behav.setPeekHeight(displayMetrics.heightPixels, false)
            }
        }

        val value = sheetView.findViewById<EditText>(R.id.value)
        val amount = sheetView.findViewById<TextView>(R.id.amount)
        val couponCode = sheetView.findViewById<TextView>(R.id.couponCode)
        val btnSave = sheetView.findViewById<Button>(R.id.tvSave)


        amount?.text = amt
        couponCode?.text = this.couponCode
        value?.setText(number_minimumOrderValue?.text.toString())
        value?.setSelection(value.text.length)

        btnSave?.setOnClickListener {
            // Validation parses the text as Int while the update sends it as Float; for example,
            // "250" is checked as 250 and sent as 250.0.
            if (!value.text.toString().trim().isBlank()) {
                if (validateMinOrderValue(value.text.toString().toInt())) {
                    presenter.updateMinOrderValue(this.couponCode, value.text.toString().toFloat())
                }
            } else {
                showToast(getString(R.string.min_order_value_not_be_empty))
            }
        }

        val tvCross = sheetView.findViewById<ImageView>(R.id.tvCross)
        tvCross?.setOnClickListener {
            minOrderValueSheet?.dismiss()
        }
    }

    /**
     * Per-student limit sheet, built like the overall one, with its own cross-check against the
     * overall limit.
     */
    fun showUsagePerStudentSheet(amt: String?) {

        usagePerStudentSheet = com.google.android.material.bottomsheet.BottomSheetDialog(this)
        val sheetView = layoutInflater.inflate(R.layout.coupon_botomsheet_edit_usageperstudent, null)
        usagePerStudentSheet?.setContentView(sheetView)
        usagePerStudentSheet?.let { theDialog ->
            theDialog.behavior.let { behav ->
                val displayMetrics = DisplayMetrics()
                windowManager.defaultDisplay.getMetrics(displayMetrics)
                behav.setPeekHeight(displayMetrics.heightPixels, false)
            }
        }

        val tvSave = sheetView.findViewById<Button>(R.id.tvSave)
        var value = sheetView.findViewById<EditText>(R.id.value)
        var amount = sheetView.findViewById<TextView>(R.id.amount)
        var couponCode = sheetView.findViewById<TextView>(R.id.couponCode)
        val chkbox = sheetView.findViewById<CheckBox>(R.id.unlimitedCheckbox)
        val tvUnlimited = sheetView.findViewById<TextView>(R.id.tvUnlimited)


        amount?.text = amt
        couponCode?.text = this.couponCode

        if (number_usagePerStudent?.text.toString().equals(getString(R.string.no_limit), ignoreCase = true)) {
            chkbox.isChecked = true
            value?.setText(getString(R.string.unlimited_in_coupon))
            disableView(value)
        } else {
            value?.setText(number_usagePerStudent?.text.toString())
            enableView(value)
        }

        tvUnlimited.setOnClickListener {
            chkbox.isChecked = !chkbox.isChecked
        }

        value?.setSelection(value.text.length)
        chkbox?.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                value?.setText(getString(R.string.unlimited_in_coupon))
                disableView(value)
            } else {
                value?.setText("")
                enableView(value)
            }
        }
        tvSave?.setOnClickListener {
            if (!chkbox.isChecked) {
                if (!value.text.toString().trim().equals("")) {
                    if (validateUsagePerStudent(value.text.toString().toInt())) {
                        presenter.updateUsagePerStudent(this.couponCode, value.text.toString().toInt())
                    }

                } else {
                    showToast(getString(R.string.usage_per_student_should_not_empty))
                }
            } else {
                // Unlimited per student is sent as -1 only when the overall limit also shows no
                // limit; otherwise a toast refuses it.
                if (number_couponUsageLimit.text.toString().trim().equals(getString(R.string.no_limit), ignoreCase = true)) {
                    presenter.updateUsagePerStudent(this.couponCode, -1)
                } else {
                    showToast(getString(R.string.usage_per_student_should_not_be_greater_than_coupon_usage))
                }
            }
        }

        val tvCross = sheetView.findViewById<ImageView>(R.id.tvCross)
        tvCross?.setOnClickListener {
            usagePerStudentSheet?.dismiss()
        }
    }

    /**
     * Turns off enabled, focus and click so the field cannot be edited while unlimited is checked;
     * enableView restores all four.
     */
    fun disableView(value: View) {
        value.isEnabled = false
        value.isFocusable = false
        value.isFocusableInTouchMode = false
        value.isClickable = false
    }

    fun enableView(value: View) {
        value.isEnabled = true
        value.isFocusable = true
        value.isFocusableInTouchMode = true
        value.isClickable = true
    }

    /**
     * Rejects zero. When there is no overall limit, any other value passes; otherwise the value
     * may not exceed that limit. For example, with an overall limit of 10, 12 is rejected and 10
     * is accepted.
     */
    fun validateUsagePerStudent(intValue: Int): Boolean {
        if (intValue == 0) {
            showToast(getString(R.string.usqage_should_not_0))
            return false

        } else {
            if (number_couponUsageLimit.text.toString().trim().equals(getString(R.string.no_limit), ignoreCase = true)) {
                return true
            } else {
                if (Integer.parseInt(number_couponUsageLimit?.text.toString()) < intValue) {
                    showError(R.string.usage_per_student_should_not_be_greater_than_coupon_usage)
                    return false
                } else {
                    return true
                }
            }
        }
    }

    /**
     * Only zero is rejected here.
     */
    fun validateMinOrderValue(intValue: Int): Boolean {
        if (intValue == 0) {
            showToast(getString(R.string.min_order_value_not_0))
            return false
        } else {
            return true
        }
    }

    /**
     * Listener with empty handlers for ConfirmDialog; neither button of the cannot-delete dialog
     * triggers anything here.
     */
    class DialogListener : ConfirmDialog.ConfirmDialogListener {
        override fun onPrimaryClick(index: Int) {
        }

        override fun onSecondaryClick(index: Int) {
        }
    }

    /**
     * Shown instead of the delete prompt when the coupon is active; setCancelable(false) keeps
     * back presses and outside taps from closing it.
     */
    fun showCannotDeleteDialog() {
        val dialog = ConfirmDialog(this, 1, R.drawable.ic_close_cross_red_circle, getString(R.string.cannot_delete_coupon),
                getString(R.string.your_coupon_code_is_active_visible), getString(R.string.okay), DialogListener(), false, "")
        dialog.setCancelable(false)
        if (!dialog.isShowing) {
            dialog.show()
        }
    }


}
