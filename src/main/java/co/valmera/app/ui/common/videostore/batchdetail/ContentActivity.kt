/*
 * Shows a course's content as stacked fragments and runs the purchase flow for that course.
 * onCreate reads the intent extras, pushes the first content fragment and asks the presenter for
 * course details. onOverviewLoaded stores the selected state, installment data and delivery
 * address. A payment request then runs onPaymentRequested, the state sheet or startPayment, then
 * an order or gateway load, onOrderCreated, startPaymentFlow, onCartReady and a pay screen or deep
 * link. onActivityResult verifies the payment and clears the coupon fields. Amount, coupon fields,
 * selectedState and overViewModel are shared mutable state that these callbacks read and write in
 * that order.
 */
package co.valmera.app.ui.common.videostore.batchdetail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.bundlerecommendation.DataCart
import co.valmera.app.data.model.bundlerecommendation.GatewaysPayloadResponse
import co.valmera.app.data.model.bundlerecommendation.SignedPayloadData
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.videostore.content.ContentBaseModel
import co.valmera.app.data.model.videostore.overview.CourseCouponsModel
import co.valmera.app.data.model.videostore.overview.GetOverviewModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.recommendcourse.RecommendBundleCourseActivity
import co.valmera.app.ui.common.utils.CommonOnlinePayActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import co.valmera.app.analytics.events.AnalyticsEvent
import co.valmera.app.data.DataManager
import co.valmera.app.ui.common.utils.ViewUtils
import core.app.main.ui.common.videostore.batchdetail.ContentPresenter
import core.app.main.ui.common.videostore.batchdetail.ContentPresenterView
import core.app.main.ui.common.videostore.batchdetail.content.ContentFragmentFactory
import core.app.main.ui.common.videostore.batchdetail.content.ContentView
import core.app.main.ui.common.videostore.batchdetail.installment.InstallmentAlertSheet
import core.app.main.ui.common.videostore.batchdetail.installment.StatePickerAdapter
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.DeeplinkNavigator
import kotlinx.android.synthetic.main.activity_content.*
import javax.inject.Inject

/**
 * Implements the fragment, presenter and installment-sheet callbacks, so each of those parts
 * drives the purchase by calling back into this activity's fields and methods.
 */
class ContentActivity: BaseActivity(), ContentView, ContentPresenterView,
    InstallmentAlertSheet.InstallmentAlertListener {

    /**
     * Filled by initPresenter, which onCreate calls before any presenter call; touching it earlier
     * throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var presenter: ContentPresenter<ContentPresenterView>

    @Inject
    lateinit var dataManager: DataManager

    /**
     * Built only in showStatePicker, which runs when the overview carries a states list; until
     * then showStateDialog does nothing because of the safe calls.
     */
    private var bottomSheetDialog: BottomSheetDialog? = null

    /**
     * Starts as an empty States and is replaced by the presenter's choice in onOverviewLoaded and
     * by each picker tap; its name goes into orders and carts, and its name and key go into
     * verifyPayment.
     */
    private var selectedState: GetOverviewModel.States = GetOverviewModel.States()

    /**
     * Written by the picker checkbox and on confirm, and later passed to verifyPayment as
     * isSameSelectedState.
     */
    private var isDefaultState = false
    private var orderId: String? = null

    /**
     * Set in onOrderCreated and read only by openOnlinePayActivity; the cart path passes the
     * cart's own gateway fields instead.
     */
    private var gatewayOrderId : String? = null
    private var gatewayTimeout : Int? = null

    /**
     * couponCode, redemptionId and couponApplied are set together in onCouponApplied and cleared
     * together after a verified payment.
     */
    private var couponCode: String? = null
    private var redemptionId: String? = null
    private var couponApplied = 0
    /**
     * True only for a preview course with a payable amount above zero and the recommended flag set
     * to 1; while true, both startPaymentFlow and onCartReady open RecommendBundleCourseActivity
     * instead of paying directly.
     */
    private var isRecommendedCourseAvailable = false
    private var overViewModel: GetOverviewModel.OverViewModel? = null
    private var hasInstallmentAlert = false

    /**
     * Seeded from the PURCHASED_VIA_INSTALLMENT extra and overwritten by the overview when it
     * carries the flag.
     */
    private var purchasedViaInstallment: Boolean = false
    /**
     * -1 until onOverviewLoaded copies the user's shipment address, which happens only when
     * addresses are enabled.
     */
    private var deliveryAddressId: Int? = -1
    /**
     * -1 until onInstallmentTimer stores a value; when ViewUtils.isSet accepts it, it replaces
     * amount as the order amount on the installment path.
     */
    private var installmentTime: Long? = -1
    /**
     * Filled in startPaymentFlow from the paid-installment summary; a later null summary leaves
     * the previous list in place.
     */
    private var installmentNumbers: ArrayList<Int>? = null

    /**
     * The state sheet opens only for a non-international organization whose selected state has a
     * name and whose delivery address ViewUtils.isValid rejects; in every other case payment
     * starts at once.
     */
    override fun onPaymentRequested(source: String?, isFullPayment: Boolean) {
        val organizationDetails = presenter.getOrganizationDetails()
        if (!ViewUtils.isOne(organizationDetails?.isInternational) && !ViewUtils.isEmpty(selectedState.name) && !ViewUtils.isValid(deliveryAddressId)) {
            showStateDialog()
        } else {
            startPayment()
        }
    }

    override fun onContentSelected(
        folderId: Int,
        folderContentModel: ContentBaseModel?,
        amount: Long,
        courseName: String
    ) {
        // Title and amount are updated before the fragment is pushed, so a later payment uses this
        // item's amount.
        supportActionBar?.title = courseName
        this.amount = amount
        // The !! throws NullPointerException when no model is given.
        showContentFragmentForModel(folderId, folderContentModel!!)
    }

    /**
     * The ids are stored before the flow continues so that openOnlinePayActivity can later pass
     * them to the pay screen.
     */
    override fun onOrderCreated(orderId: String?, gatewayOrderId: String?, gatewayTimeout: Int?) {
        this.orderId = orderId
        this.gatewayOrderId = gatewayOrderId
        this.gatewayTimeout = gatewayTimeout
        startPaymentFlow()
    }

    /**
     * Runs each time the course details load; it replaces the stored overview and selection and
     * rebuilds the state picker.
     */
    override fun onOverviewLoaded(overViewModel: GetOverviewModel.OverViewModel?, selectedState: GetOverviewModel.States) {
        this.selectedState = selectedState
        this.overViewModel = overViewModel
        courseName = overViewModel?.overViewCourseModel?.details?.name

        if (overViewModel != null)
            // Null entries are dropped, and a new dialog replaces any earlier one.
            overViewModel.overViewCourseModel?.states?.let { showStatePicker(ArrayList(it.filterNotNull())) }

        if (overViewModel != null) {
            overViewModel.overViewCourseModel?.priceDetails?.let {
                // Example: isPreview YES, totalPayableAmount 500, recommended flag 1 gives true; a
                // null flag becomes 0 and gives false. No branch here sets it back to false.
                if (it.isPreview == AppConstants.YesNoFlag.YES.value) {
                    if (it.totalPayableAmount > 0) {
                        isRecommendedCourseAvailable = (overViewModel.overViewCourseModel?.metadata?.isRecommendedCourseAvailable
                            ?: 0) == 1
                    }
                }
            }
        }

        overViewModel?.overViewCourseModel?.installments?.let { installments ->
            if (installments.installmentAlertState == 2 && installments.installmentAlert != null) {
                hasInstallmentAlert = true
            }
            installments.purchasedViaInstallment?.let { purchasedViaInstallment = ViewUtils.isOne(it) }
        }
        // A part that is due is asked for as soon as the overview tells of it
        if (hasInstallmentAlert()) showInstallmentAlert()

        // The address is copied only when the presenter reports addresses as enabled; otherwise
        // deliveryAddressId keeps its earlier value.
        if (overViewModel != null && overViewModel.overViewCourseModel?.userShipmentAddress != null && presenter.isAddressEnabled()) {
            deliveryAddressId = overViewModel.overViewCourseModel?.userShipmentAddress?.deliveryAddressId
        }
    }

    /**
     * Mirrors the order choice in startPayment, but goes through the gateway the response names as
     * default.
     */
    override fun onGatewaysLoaded(gatewaysPayloadResponse: GatewaysPayloadResponse) {
        val defaultGatewayCode = gatewaysPayloadResponse.data?.response?.defaultGatewayCode
        val installmentId = overViewModel?.overViewCourseModel?.installments?.installmentId
        // A null installmentId also passes the first check. Example: id 7, purchasedViaInstallment
        // 1 and an accepted installmentTime of 1200 create an order for 1200, with no delivery
        // address plus the installment id and numbers.
        if (installmentId != -1 && ViewUtils.isOne(overViewModel?.overViewCourseModel?.installments?.purchasedViaInstallment)) {
            val orderAmount =
                if (ViewUtils.isSet(installmentTime)) installmentTime else amount
            presenter.createGatewayOrder(
                defaultGatewayCode,
                courseId,
                redemptionId,
                orderAmount,
                couponCode,
                couponApplied,
                null,
                selectedState.name,
                installmentId,
                installmentNumbers
            )
        } else {
            // Direct purchase: full amount, delivery address and state name, with no installment
            // data.
            presenter.createGatewayOrder(
                defaultGatewayCode,
                courseId,
                redemptionId,
                amount,
                couponCode,
                couponApplied,
                deliveryAddressId,
                selectedState.name
            )
        }
    }

    /**
     * Read back in onActivityResult so verification sends the state chosen at payment time.
     */
    fun getSelectedState(): GetOverviewModel.States {
        return selectedState
    }

    /**
     * folderId and courseId stay -1 until onCreate reads the extras, and courseName is later
     * replaced by the overview's name, which may be null.
     */
    private var folderId = -1
    private var courseId = -1
    private var courseName: String? = ""
    private var amount: Long = 0
    private var freeContentFlag: Int? = null
    private var isDetailView: Boolean? = false
    private var contentModel: ContentBaseModel? = null

    /**
     * Null coupon data leaves the earlier coupon untouched. Data without both a label text and a
     * redeem id clears the fields to "" and 0. A valid coupon also replaces amount when it carries
     * one.
     */
    override fun onCouponApplied(couponData: CourseCouponsModel?) {
        if (couponData != null && couponData.data != null) {
            couponCode = couponData.data!!.label?.text
            redemptionId = couponData.data!!.label?.redeemId
            if (redemptionId != null && couponCode != null) {
                couponApplied = 1
                couponData.data!!.amount?.let { amount = it }
            } else {
                couponApplied = 0
                redemptionId = ""
                couponCode = ""
            }
        }
    }

    /**
     * Uses add rather than replace and records a back-stack entry, so each folder stacks a
     * fragment; onBackPressed counts these entries.
     */
    private fun showContentFragment(folderId: Int, courseId: Int, isFreeContent: Int = -1) {
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                .add(R.id.frame_layout, ContentFragmentFactory.newInstance(folderId, courseId, isFreeContent), "ContentFragment")
                .addToBackStack("ContentFragment")
                .commit()
    }

    /**
     * Same stacking as showContentFragment, but the fragment is built from a ready content model
     * instead of a folder and course id.
     */
    private fun showContentFragmentForModel(folderId: Int, folderContentModel: ContentBaseModel) {
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                .add(R.id.frame_layout, ContentFragmentFactory.newInstanceForModel(folderId, folderContentModel), "ContentFragment")
                .addToBackStack("ContentFragment")
                .commit()
    }

    /**
     * Deliberately empty body; this activity logs nothing for these events.
     */
    override fun onEventLogged(eventName: String, eventType: Boolean) {}

    /**
     * The toolbar must exist before the titles are set below, and the presenter must be attached
     * before the course details load.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_content)
        setupToolbar()
        initPresenter()

        // The detail-view branch is tested first and needs all four extras; otherwise the folder
        // branch needs its three; anything else shows a toast and closes.
        val hasDetailsViewExtra = intent.hasExtra("PARAM_IS_DETAIL_VIEW")

        if (hasDetailsViewExtra && intent.hasExtra("PARAM_COURSE_ID") &&
                    intent.hasExtra("PARAM_AMOUNT") &&
                    intent.hasExtra("PARAM_CONTENT_MODEL")) {
            amount = intent.getLongExtra("PARAM_AMOUNT", 0)
            purchasedViaInstallment = intent.getBooleanExtra("PURCHASED_VIA_INSTALLMENT", false)
            courseId = intent.getIntExtra("PARAM_COURSE_ID", -1)
            isDetailView = intent.getBooleanExtra("PARAM_IS_DETAIL_VIEW", false)
            // The cast accepts null, but the !! in the next call throws if the extra held null.
            contentModel = intent.getSerializableExtra("PARAM_CONTENT_MODEL") as ContentBaseModel?
            presenter.loadCourseDetails(courseId, false)
            if (presenter.isAddressEnabled()) {
                presenter.loadDeliveryAddresses(courseId)
            }
            showContentFragmentForModel(courseId, contentModel!!)
            supportActionBar?.title = intent.getStringExtra("PARAM_TITLE")
        } else if (intent.hasExtra("PARAM_FOLDER_ID") &&
                    intent.hasExtra("PARAM_AMOUNT") &&
                    intent.hasExtra("PARAM_COURSE_ID")) {
            amount = intent.getLongExtra("PARAM_AMOUNT", 0)
            purchasedViaInstallment = intent.getBooleanExtra("PURCHASED_VIA_INSTALLMENT", false)
            folderId = intent.getIntExtra("PARAM_FOLDER_ID", -1)
            courseId = intent.getIntExtra("PARAM_COURSE_ID", -1)
            // -1 is used when the extra is absent.
            freeContentFlag = intent.getIntExtra("PARAM_IS_FREE_CONTENT", -1)
            showContentFragment(folderId, courseId, freeContentFlag ?: -1)
            supportActionBar?.title = intent.getStringExtra("PARAM_TITLE")

            presenter.loadCourseDetails(courseId, false)
            if (presenter.isAddressEnabled()) {
                presenter.loadDeliveryAddresses(courseId)
            }
        } else {
            // Neither branch matched, so there is no content to show and the activity closes.
            showToastRes(R.string.error_loading_try_again)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * The toolbar arrow goes through onBackPressed, so it follows the same fragment-count and
     * task-root rules.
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
     * The cart's orderId replaces any earlier one. The recommend screen gets coupon, state and the
     * overview as JSON under request 3842, and an OK result there finishes this activity.
     */
    override fun onCartReady(cart: DataCart?) {
        orderId = cart?.orderId
        if (isRecommendedCourseAvailable) {
            val json: String = Gson().toJson(overViewModel?.overViewCourseModel)
            startActivityForResult(Intent(this, RecommendBundleCourseActivity::class.java)
                    .putExtra("COURSE_ID", courseId)
                    .putExtra("ORDER_ID", orderId)
                    .putExtra("PARAM_IS_COUPON_APPLIED", couponApplied)
                    .putExtra("PARAM_REDEMPTION_ID", redemptionId)
                    .putExtra("PARAM_COUPON_CODE", couponCode)
                    .putExtra("PARAM_STATE", selectedState.name)
                    .putExtra("COURSE_OVERVIEW_MODEL", json), 3842)
        } else {
            handleCartGateway(cart)
        }
    }

    /**
     * International organizations only see the message. Others log a cart-add event and fall back
     * to the pay screen, using the gateway ids stored by onOrderCreated.
     */
    override fun onPaymentError(message: String?) {
        val organizationDetails = presenter.getOrganizationDetails()
        if (ViewUtils.isOne(organizationDetails?.isInternational)) {
            showToast(message)
        } else {
            presenter.trackEvent(
                AnalyticsEvent.CART_ADD.eventId,
                courseId,
                ViewUtils.toFlag(isPurchased()),
                null,
                null,
                null,
                null,
                null
            )
            openOnlinePayActivity()
        }
    }

    override fun getAmount(): Long {
        return amount
    }

    /**
     * Passes the cart's gateway key, notes, prefill and config. If the cart or its timeout is
     * null, toString sends the text "null".
     */
    private fun startOnlinePayment(cart: DataCart?) {
        val installmentId = overViewModel?.overViewCourseModel?.installments?.installmentId ?: -1
        val installmentNumbers =
            overViewModel?.overViewCourseModel?.installments?.paidInstallmentSummary?.installmentNumbers
        startActivityForResult(Intent(this, CommonOnlinePayActivity::class.java)
            .putExtra("PARAM_AMOUNT", amount)
            .putExtra("PARAM_ID", orderId)
            .putExtra("PARAM_ID_LABEL", "orderId")
            .putExtra("PARAM_IS_COUPON_APPLIED", couponApplied)
            .putExtra("PARAM_COUPON_CODE", couponCode)
            .putExtra("PARAM_REDEMPTION_ID", redemptionId)
            .putExtra("PARAM_COURSE_ID", courseId.toString())
            .putExtra("PARAM_COURSE_NAME", courseName)
            .putExtra("PARAM_STATE", selectedState.name)
            .putExtra("INSTALLMENT_ID", installmentId)
            .putExtra("INSTALLMENT_NUMBERS", installmentNumbers)
            .putExtra("PARAM_GATEWAY_ORDER_ID", cart?.gatewayOrderId)
            .putExtra("PARAM_GATEWAY_KEY", cart?.gatewayKey)
            .putExtra("PARAM_GATEWAY_NOTES", cart?.gatewayNotes)
            .putExtra("PARAM_PREFILL_DATA", cart?.prefillData)
            .putExtra("PARAM_GATEWAY_CONFIG", cart?.gatewayConfig)
            .putExtra("PARAM_TIMEOUT", cart?.gatewayTimeout.toString()), 6009)
    }

    /**
     * Razorpay and any unlisted code both open the pay screen, while Tazapay and Rapidpay follow
     * the cart's deep link only when one is present. The cart-add event is logged in every case.
     */
    private fun handleCartGateway(cart: DataCart?){
        val gatewayType = cart?.gatewayCode
        when(gatewayType){
            AppConstants.PaymentGateway.RAZORPAY.value -> {
                startOnlinePayment(cart)
            }
            AppConstants.PaymentGateway.TAZAPAY.value -> {
                cart?.deepLink?.let {
                    DeeplinkNavigator.navigateTo(this, it, presenter.getPaymentGateway().type) }
            }
            AppConstants.PaymentGateway.RAPIDPAY.value -> {
                cart?.deepLink?.let {
                    DeeplinkNavigator.navigateTo(this, it, presenter.getPaymentGateway().type)
                }
            }
            else -> {
                startOnlinePayment(cart)
            }
        }
        presenter.trackEvent(
            AnalyticsEvent.CART_ADD.eventId,
            courseId,
            ViewUtils.toFlag(isPurchased()),
            null,
            null,
            null,
            null,
            null
        )
    }

    /**
     * Gateway 1 only shows a support message, and gateway 2 opens the redirect URL in the in-app
     * web view deep link. Any other gateway, or a missing payload, falls back to the pay screen.
     * The event is logged every time.
     */
    override fun onJuspayPayload(data: SignedPayloadData?) {
        val payload = data?.payload
        if (payload != null) {
            when (data.gatewayId) {
                1 -> {
                    showToast(getString(R.string.juspay_contact_support))
                }
                2 -> {
                    val deeplinkModel = DeeplinkModel()
                    deeplinkModel.screen = "UTIL_WEBVIEW"
                    deeplinkModel.paramOne = payload.redirect_url
                    deeplinkModel.paramTwo = "0"
                    DeeplinkNavigator.navigateTo(
                        this,
                        deeplinkModel,
                        presenter.getPaymentGateway().type
                    )
                }
                else -> openOnlinePayActivity()
            }
        } else {
            openOnlinePayActivity()
        }
        presenter.trackEvent(
            AnalyticsEvent.CART_ADD.eventId,
            courseId,
            ViewUtils.toFlag(isPurchased()),
            null,
            null,
            null,
            null,
            null
        )
    }

    /**
     * Differs from startOnlinePayment by using the gateway order id and timeout stored in
     * onOrderCreated and sending no gateway key, notes, prefill or config.
     */
    private fun openOnlinePayActivity() {
        val installmentId = overViewModel?.overViewCourseModel?.installments?.installmentId ?: -1
        val installmentNumbers =
            overViewModel?.overViewCourseModel?.installments?.paidInstallmentSummary?.installmentNumbers

        startActivityForResult(Intent(this, CommonOnlinePayActivity::class.java)
            .putExtra("PARAM_AMOUNT", amount)
            .putExtra("PARAM_ID", orderId)
            .putExtra("PARAM_ID_LABEL", "orderId")
            .putExtra("PARAM_IS_COUPON_APPLIED", couponApplied)
            .putExtra("PARAM_COUPON_CODE", couponCode)
            .putExtra("PARAM_REDEMPTION_ID", redemptionId)
            .putExtra("PARAM_COURSE_ID", courseId.toString())
            .putExtra("PARAM_COURSE_NAME", courseName)
            .putExtra("PARAM_STATE", selectedState.name)
            .putExtra("INSTALLMENT_ID", installmentId)
            .putExtra("INSTALLMENT_NUMBERS", installmentNumbers)
            .putExtra("PARAM_GATEWAY_ORDER_ID", gatewayOrderId)
            .putExtra("PARAM_TIMEOUT", gatewayTimeout.toString()), 6009)
    }

    /**
     * Handles three cases: a successful pay screen is verified, a successful recommend screen
     * finishes this activity, and a cancelled pay screen is logged as a failed payment. Other
     * results only reach super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if ((requestCode == 6009) && (resultCode == Activity.RESULT_OK)) {
            // Returning here skips verification and keeps the coupon fields as they are.
            if (ViewUtils.isInvalid(courseId) || data == null) return
            val isSameSelectedState = isDefaultStateSelected()
            val stateData = getSelectedState()
            val installmentNumbers =
                overViewModel?.overViewCourseModel?.installments?.paidInstallmentSummary?.installmentNumbers
            val installmentId = overViewModel?.overViewCourseModel?.installments?.installmentId
            // Missing string extras become "" and a missing amount becomes 0.
            presenter.verifyPayment(
                data.getStringExtra("PARAM_ID") ?: "",
                data.getStringExtra("PARAM_RAZORPAY_ID") ?: "",
                data.getLongExtra("PARAM_AMOUNT", 0),
                isSameSelectedState,
                stateData.name,
                stateData.key,
                couponApplied,
                redemptionId,
                couponCode,
                installmentNumbers,
                installmentId
            )
            // Clearing these fields means a later purchase starts with no coupon, order or
            // recommendation detour; selected state and delivery address are kept.
            orderId = null
            redemptionId = null
            couponCode = null
            couponApplied = 0
            isRecommendedCourseAvailable = false

            presenter.trackEvent(
                AnalyticsEvent.SUBSCRIBE_COURSE.eventId,
                courseId,
                ViewUtils.toFlag(isPurchased()),
                null,
                null,
                null,
                data.getStringExtra("PARAM_RAZORPAY_ID"),
                null
            )
        } else if ((requestCode == 3842) && (resultCode == Activity.RESULT_OK)) {
            finishWithResult()
        } else if ((requestCode == 6009) && (resultCode == Activity.RESULT_CANCELED)) {
            presenter.trackEvent(
                AnalyticsEvent.PAYMENT_FAILED.eventId,
                courseId,
                ViewUtils.toFlag(isPurchased()),
                null,
                null,
                null,
                null,
                null
            )
        }
    }

    /**
     * Reports RESULT_OK to the caller before closing.
     */
    override fun finishWithResult() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * Returns false until an overview with the purchased flag has loaded.
     */
    override fun isPurchased(): Boolean {
        return ViewUtils.isOne(overViewModel?.overViewCourseModel?.metadata?.isPurchased)
    }

    /**
     * A count of 1 means only the first content fragment remains. If no activity lies below this
     * one in the task, a COURSE_DETAILS deep link is opened with the course id and name before
     * finishing, so the user is not left with an empty task. Other counts go to the default back
     * handling.
     */
    override fun onBackPressed() {
        val count = supportFragmentManager.backStackEntryCount
        if (count == 1) {
            if (isTaskRoot) {
                val model = DeeplinkModel()
                model.screen = "COURSE_DETAILS"
                model.paramOne = courseId.toString()
                model.paramTwo = courseName
                startActivity(
                        DeeplinkNavigator.buildIntent(
                                this,
                                model
                        )
                )
                finish()
            } else {
                finish()
            }
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Injection must happen before onAttach, and both must happen before any presenter call.
     */
    private fun initPresenter() {
        swimlaneActivityComponent().inject(this)
        presenter.onAttach(this)
    }

    /**
     * With a recommendation the order goes to the bundle screen. Otherwise a cart is created with
     * the order id from onOrderCreated, installment id -1 when absent, and the latest installment
     * numbers; the presenter answers with onCartReady.
     */
    private fun startPaymentFlow() {
        if (isRecommendedCourseAvailable) {
            val json: String = Gson().toJson(overViewModel?.overViewCourseModel)

            startActivityForResult(
                Intent(this, RecommendBundleCourseActivity::class.java)
                    .putExtra("COURSE_ID", courseId)
                    .putExtra("ORDER_ID", orderId)
                    .putExtra("PARAM_IS_COUPON_APPLIED", couponApplied)
                    .putExtra("PARAM_REDEMPTION_ID", redemptionId)
                    .putExtra("PARAM_COUPON_CODE", couponCode)
                    .putExtra("PARAM_STATE", selectedState.name)
                    .putExtra("COURSE_OVERVIEW_MODEL", json),
                3842
            )
        } else {
            val installmentId = overViewModel?.overViewCourseModel?.installments?.installmentId ?: -1
            overViewModel?.overViewCourseModel?.installments?.paidInstallmentSummary?.installmentNumbers?.let {
                installmentNumbers = it
            }
            presenter.createCart(
                courseId, redemptionId, amount, couponCode, couponApplied, orderId,
                deliveryAddressId, installmentId, installmentNumbers
            )
        }
    }

    // Domestic PMS orgs load the payment gateways first; otherwise an order is created directly,
    // for the installment amount when the course was bought in installments.
    private fun startPayment() {
        val pmsEnabled = overViewModel?.overViewCourseModel?.metadata?.isPmsEnabled
        if (ViewUtils.isOne(pmsEnabled)) {
            val organizationDetails = presenter.getOrganizationDetails()
            if (ViewUtils.isZero(organizationDetails?.isInternational)) {
                presenter.loadGatewaysPayload(presenter.getOrganizationDetails()?.orgId, "online_course_payment")
                return
            }
        }
        // The installment path orders the installment amount without a delivery address; every
        // other case falls through to the full-amount order below.
        val installmentId = overViewModel?.overViewCourseModel?.installments?.installmentId
        if (installmentId != -1 && ViewUtils.isOne(overViewModel?.overViewCourseModel?.installments?.purchasedViaInstallment)) {
            val orderAmount =
                if (ViewUtils.isSet(installmentTime)) installmentTime else amount
            presenter.createOrder(
                courseId,
                redemptionId,
                orderAmount,
                couponCode,
                couponApplied,
                null,
                overViewModel?.overViewCourseModel?.installments?.installmentId
            )
            return
        }
        presenter.createOrder(courseId, redemptionId, amount, couponCode, couponApplied, deliveryAddressId)
    }

    private fun setupToolbar() {
        // The action bar must be set here before onCreate and the selection callbacks change its
        // title.
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Keeps the activity's courseId and pushes a new folder fragment on top of the stack.
     */
    override fun onFolderSelected(folderId: Int, amount: Long, isFreeContent: Int, courseName: String) {
        supportActionBar?.title = courseName
        this.amount = amount
        showContentFragment(folderId, courseId, isFreeContent)
    }

    /**
     * Forces the sheet fully open when shown; it does nothing if showStatePicker has not built the
     * dialog.
     */
    fun showStateDialog() {
        bottomSheetDialog?.setOnShowListener { dialog ->
            val d = dialog as BottomSheetDialog
            val bottomSheet = d.findViewById<FrameLayout>(R.id.design_bottom_sheet)
            var behavior: BottomSheetBehavior<*>? = null
            if (bottomSheet != null) {
                behavior = BottomSheetBehavior.from(bottomSheet)
            }
            if (behavior != null) {
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
        bottomSheetDialog?.show()
    }

    /**
     * Builds the sheet but does not show it. Picker taps change selectedState at once, so the
     * choice stays even if the sheet is closed without confirming. Confirm starts payment when the
     * name is non-empty, otherwise it shows a toast, and the sheet is dismissed either way.
     */
    private fun showStatePicker(countries: ArrayList<GetOverviewModel.States>) {
        val v: View = layoutInflater.inflate(R.layout.layout_bottom_sheet_state_picker, null)

        bottomSheetDialog = BottomSheetDialog(this)
        val rvCountry = v.findViewById<RecyclerView>(R.id.rv_country)
        val ivClose = v.findViewById<ImageView>(R.id.iv_close)
        val btnConfirm = v.findViewById<Button>(R.id.btn_bottom)
        val cbDefState = v.findViewById<CheckBox>(R.id.cb_set_def)

        val countryPickerAdapter = StatePickerAdapter(countries, countries, selectedState, object : StatePickerAdapter.StateSelectListener{
            override fun onStateSelected(countryResponse: GetOverviewModel.States) {
                selectedState = countryResponse
            }
        })

        // The checkbox updates the flag live, and confirm reads it again from the checkbox.
        cbDefState.setOnCheckedChangeListener { _, isChecked -> isDefaultState = isChecked }

        btnConfirm.setOnClickListener {
            if (selectedState.name != "") {
                isDefaultState = cbDefState.isChecked
                startPayment()
                bottomSheetDialog?.dismiss()
            } else {
                showToast(getString(R.string.select_your_state))
                bottomSheetDialog?.dismiss()
            }
        }

        val mLayoutManager1 = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvCountry.layoutManager = mLayoutManager1
        rvCountry.adapter = countryPickerAdapter

        ivClose.setOnClickListener {
            bottomSheetDialog?.dismiss()
        }
        bottomSheetDialog?.setContentView(v)
    }

    fun isDefaultStateSelected(): Boolean {
        return isDefaultState
    }

    /**
     * Puts the value back to its starting -1.
     */
    override fun resetInstallmentTime() {
        installmentTime = -1L
    }

    /**
     * Ignored when the alert state is 3 or the course was not bought in installments. Otherwise
     * the time is stored, and a full-payment request follows the same path as a user-started
     * payment.
     */
    override fun onInstallmentTimer(time: Long) {
        val installmentAlertState =
            overViewModel?.overViewCourseModel?.installments?.installmentAlertState
        if (installmentAlertState != 3) {
            val isPaidViaInstallment = overViewModel?.overViewCourseModel?.installments?.purchasedViaInstallment
            if (ViewUtils.isOne(isPaidViaInstallment)) {
                this.installmentTime = time
                onPaymentRequested("course_content", true)
            }
        }
    }

    /**
     * Reflects only what onOverviewLoaded set; nothing in this class clears it.
     */
    override fun hasInstallmentAlert(): Boolean {
        return hasInstallmentAlert
    }

    override fun showInstallmentAlert() {
        showInstallmentAlertSheet()
    }

    /**
     * States 0 and 3 and a missing alert show nothing. onOverviewLoaded reaches this only for
     * state 2, but other callers may pass through with other states.
     */
    private fun showInstallmentAlertSheet() {
        val installmentAlertState =
            overViewModel?.overViewCourseModel?.installments?.installmentAlertState
        if (installmentAlertState != 0 && installmentAlertState != 3) {
            overViewModel?.overViewCourseModel?.installments?.installmentAlert?.let {
                InstallmentAlertSheet.newInstance(it, this@ContentActivity)
                    .show(supportFragmentManager, "PaymentInstallmentBottomSheet")
            }
        }
    }

    override fun isPurchasedViaInstallment(): Boolean {
        return purchasedViaInstallment
    }

    /**
     * Closes only when the activity was opened in detail-view mode; folder mode stays open.
     */
    override fun closeActivity() {
        if (isDetailView== true) finish()
    }

    companion object
}
