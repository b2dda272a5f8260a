/*
 * Runs a Razorpay payment for another screen and hands the outcome back as an activity result.
 * onCreate injects the presenter first, then reads the intent extras into fields and picks one of
 * three launch modes. Each mode ends in openCheckout, which turns those fields into the checkout
 * options JSON and opens the payment sheet. Razorpay then calls onPaymentSuccess or onPaymentError
 * on this activity. Each callback logs analytics from the same fields, sets the result intent and
 * finishes.
 */
package co.valmera.app.ui.common.utils

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import co.valmera.app.R
import co.valmera.app.ui.base.BaseActivity
import com.razorpay.Checkout
import com.razorpay.PaymentResultListener
import co.valmera.app.data.analytics.AnalyticsTracker
import co.valmera.app.data.DataManager
import co.valmera.app.data.analytics.events.Analytics
import co.valmera.app.ui.base.ActivityView
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.utils.AppLogger
import co.valmera.app.utils.ErrorLogger
import org.json.JSONObject
import javax.inject.Inject

/**
 * Implements PaymentResultListener, so the activity itself receives the checkout callbacks once
 * openCheckout has called co.open with this activity.
 */
class CommonOnlinePayActivity : BaseActivity(), PaymentResultListener {

    companion object

    /**
     * Supplies the user's email, mobile, current user model and organization details for the
     * prefill and notes JSON. It is attached in initDependencies and detached in onDestroy.
     */
    @Inject
    lateinit var presenter: BasePresenter<ActivityView>

    /**
     * In the shown code this is used only by trackCoursePurchased to log "Course Purchased Event".
     */
    @Inject
    lateinit var uxCamSingleton: DataManager

    /**
     * Kept as text and parsed with toInt only when the options are built.
     */
    private var timeout: String? = null
    private var gatewayKey: String? = null
    /**
     * JSON text for the checkout notes. When it is non-empty it wins over both utilNotesData and
     * the notes built in openCheckout.
     */
    private var gatewayNotes: String? = null
    /**
     * JSON text that, when non-empty, replaces the prefill normally built from the presenter's
     * email and mobile.
     */
    private var prefillData: String? = null
    private var gatewayConfig: String? = null
    private var orgImageUrl: String? = null
    private var utilNotesData: String? = null
    /**
     * Holds paise and is sent to checkout unchanged. It stays 0 when no launch mode matches.
     */
    private var amount: Long = 0
    private var id: String? = null
    private var idLabel: String? = null
    private var courseId: String? = null
    private var courseName: String? = null
    private var state: String? = null
    /**
     * Stays null unless INSTALLMENT_ID is supplied. Any non-null value marks the purchase as an
     * installment in analytics.
     */
    private var installmentId: Int? = null
    private var installmentNumbers: ArrayList<Int>? = null
    private var gatewayOrderId: String? = null
    private var couponCode: String? = null
    private var redemptionId: String? = null
    /**
     * Set only for the "orderId" label. A null value is treated as 0 (not applied) when analytics
     * are logged.
     */
    private var isCouponApplied: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_common_online_pay)

        // Injection must run before any extra is handled, because openCheckout reads the lateinit
        // presenter for prefill and notes.
        initDependencies()

        if (intent.hasExtra("PARAM_TIMEOUT")) {
            timeout = intent.getStringExtra("PARAM_TIMEOUT")
        }

        if (intent.hasExtra("PARAM_GATEWAY_KEY")) {
            gatewayKey = intent.getStringExtra("PARAM_GATEWAY_KEY")
        }

        if (intent.hasExtra("PARAM_GATEWAY_NOTES")) {
            gatewayNotes = intent.getStringExtra("PARAM_GATEWAY_NOTES")
        }

        if (intent.hasExtra("PARAM_PREFILL_DATA")) {
            prefillData = intent.getStringExtra("PARAM_PREFILL_DATA")
        }

        if (intent.hasExtra("PARAM_GATEWAY_CONFIG")) {
            gatewayConfig = intent.getStringExtra("PARAM_GATEWAY_CONFIG")
        }

        if (intent.hasExtra("ORG_IMAGE_URL")) {
            orgImageUrl = intent.getStringExtra("ORG_IMAGE_URL")
        }

        // First launch mode reads the amount as a Long extra and needs both an id and an id label.
        // The other two modes read the amount as a String and convert it with toLong.
        if ((intent.hasExtra("PARAM_AMOUNT") && intent.hasExtra("PARAM_ID") && intent.hasExtra("PARAM_ID_LABEL"))) {
            amount = intent.getLongExtra("PARAM_AMOUNT", 0)
            id = intent.getStringExtra("PARAM_ID")
            idLabel = intent.getStringExtra("PARAM_ID_LABEL")
            // The comparison ignores case, so "OrderId" also picks up the coupon and redemption
            // extras.
            if ("orderId".equals(idLabel, true)) {
                isCouponApplied = intent.getIntExtra("PARAM_IS_COUPON_APPLIED", 0)
                couponCode = intent.getStringExtra("PARAM_COUPON_CODE")
                redemptionId = intent.getStringExtra("PARAM_REDEMPTION_ID")
            }
            if (intent.hasExtra("PARAM_COURSE_ID")) {
                courseId = intent.getStringExtra("PARAM_COURSE_ID")
            }
            if (intent.hasExtra("PARAM_COURSE_NAME")) {
                courseName = intent.getStringExtra("PARAM_COURSE_NAME")
            }
            if (intent.hasExtra("PARAM_STATE")) {
                state = intent.getStringExtra("PARAM_STATE")
            }
            if (intent.hasExtra("INSTALLMENT_ID")) {
                // The -1 default applies only if the extra exists but is not an int.
                installmentId = intent.getIntExtra("INSTALLMENT_ID", -1)
            }
            if (intent.hasExtra("INSTALLMENT_NUMBERS")) {
                installmentNumbers = intent.getIntegerArrayListExtra("INSTALLMENT_NUMBERS")
            }
            if (intent.hasExtra("PARAM_GATEWAY_ORDER_ID")) {
                gatewayOrderId = intent.getStringExtra("PARAM_GATEWAY_ORDER_ID")
            }
            openCheckout(amount)
        } else {
            // Second mode, for utility payments. For example, "50000" becomes 50000L, and a null
            // string gives 0. The payment data itself is not stored here; openCheckout reads it
            // straight from the intent as notes metadata.
            if ((intent.hasExtra("PARAM_AMOUNT") && intent.hasExtra("PARAM_UTIL_PAYMENT_DATA"))) {
                amount = intent.getStringExtra("PARAM_AMOUNT")?.toLong() ?: 0
                idLabel = intent.getStringExtra("PARAM_ID_LABEL")
                if (intent.hasExtra("PARAM_GATEWAY_ORDER_ID")) gatewayOrderId = intent.getStringExtra("PARAM_GATEWAY_ORDER_ID")
                openCheckout(amount)
            } else {
                // Third mode, where the caller supplies the complete notes JSON as text.
                if ((intent.hasExtra("PARAM_AMOUNT") && intent.hasExtra("PARAM_UTIL_NOTES_DATA"))) {
                    amount = intent.getStringExtra("PARAM_AMOUNT")?.toLong() ?: 0
                    idLabel = intent.getStringExtra("PARAM_ID_LABEL")
                    if (intent.hasExtra("PARAM_GATEWAY_ORDER_ID")) gatewayOrderId = intent.getStringExtra("PARAM_GATEWAY_ORDER_ID")
                    utilNotesData = intent.getStringExtra("PARAM_UTIL_NOTES_DATA")
                    openCheckout(amount)
                } else {
                    // No mode matched, so the activity finishes without setResult. The caller then
                    // receives Activity.RESULT_CANCELED with no data.
                    showToast(getString(R.string.error_loading_try_again))
                    finish()
                }
            }
        }

    }

    override fun onDestroy() {
        presenter.onDetach()
        super.onDestroy()
    }

    /**
     * Analytics run in their own try block, so a tracking failure still lets the second block set
     * the result and finish.
     */
    override fun onPaymentError(errorCode: Int, response: String?) {
        try {
            AnalyticsTracker.trackPaymentEvent(this, HashMap<String, Any?>().apply {
                put("paymentStatus", "ERROR")
                put("paymentType", idLabel ?: "")
                put("id", id ?: "")
            })
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
        try {
            trackPurchaseResult("Purchase failed")
            trackCoursePurchased(false)
            // The error code is sent as a String, and the raw Razorpay response text is passed
            // along unchanged.
            Intent().apply {
                putExtra("PARAM_ERROR_CODE", errorCode.toString())
                putExtra("PARAM_ERROR_JSON", response as String?)
                setResult(Activity.RESULT_CANCELED, this)
            }
            finish()
        } catch (e: java.lang.Exception) {
            AppLogger.logException("Exception in Razorpay onPaymentError", e)
        }
    }

    /**
     * On success the caller gets back the paise amount, the Razorpay payment id and the original
     * PARAM_ID.
     */
    override fun onPaymentSuccess(razorpayPaymentId: String?) {
        try {
            AnalyticsTracker.trackPaymentEvent(this, HashMap<String, Any?>().apply {
                put("paymentStatus", "SUCCESS")
                put("paymentType", idLabel ?: "")
                put("id", id ?: "")
            })
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
        try {
            trackPurchaseResult("Purchase successful")
            trackCoursePurchased(true)
            Intent().apply {
                putExtra("PARAM_AMOUNT", amount)
                putExtra("PARAM_RAZORPAY_ID", razorpayPaymentId as String?)
                putExtra("PARAM_ID", id)
                setResult(Activity.RESULT_OK, this)
            }
            finish()
        } catch (e: java.lang.Exception) {
            AppLogger.logException("Exception in Razorpay onPaymentSuccess", e)
        }
    }

    /**
     * Tracks course purchase result with all available details
     * @param status The purchase status (success/failed)
     */
    private fun trackPurchaseResult(status: String) {
       // Only course purchases are logged. When courseId is null, nothing is sent.
       if(courseId != null){
           val analyticsMap = HashMap<String, Any>().apply {
               // The course id is sent as an int here, while trackCoursePurchased sends it as the
               // original String.
               put("course_id", courseId?.toInt() ?: (-1))

               if (courseName != null) {
                   put("course_name", courseName!!)
               }

               // Convert amount from paise to rupees (divide by 100)
               put("amount", if (amount > 0) amount / 100 else 0L)
               put("is_coupon_applied", ViewUtils.intToBoolean(isCouponApplied ?: 0))
               // This is true whenever an INSTALLMENT_ID extra was present, including the -1
               // default.
               put("is_installment", installmentId != null)

               if (couponCode != null) {
                   put("coupon_code", couponCode ?: "")
               }
               put("state", state ?: "")
           }

           // Only the exact text "Purchase failed" maps to the failure event. Any other status is
           // logged as successful.
           val eventName = if (status == "Purchase failed") {
               "course_payment_failed"
           } else {
               "course_payment_successful"
           }

           Analytics.logEvent(
               eventName,
               analyticsMap,
               this
           )
       }
    }

    private fun trackCoursePurchased(isSuccess: Boolean) {
        courseId?.let {
            val dataMap = HashMap<String, Any>().apply {
                put("courseId", it)
                put("courseName", courseName ?: "")
                // Integer division truncates. For example, 49999 paise is logged as 499.
                put("amount", if (amount > 0) amount / 100 else 0L)
                put("isCouponApplied", isCouponApplied ?: 0)
                put("couponCode", couponCode ?: "")
                put("state", state ?: "")
                // The outcome is encoded as 1 for success and 0 for failure.
                put("isSuccess", if (isSuccess) 1 else 0)
            }
            uxCamSingleton.logEvent("Course Purchased Event", dataMap)
        }
    }

    private fun initDependencies() {
        getActivityComponent().inject(this)
        presenter.onAttach(this)
    }

    /**
     * Everything from the key to the notes is built inside one try block. A JSON or number parse
     * error shows the error toast, leaves the activity open and sets no result.
     */
    private fun openCheckout(paiseAmount: Long) {
        val activity: Activity = this
        val co = Checkout()
        try {
            // setKeyID runs only when the intent supplied a non-empty key.
            if (ViewUtils.isNotEmpty(gatewayKey)) co.setKeyID(gatewayKey)
            val options = JSONObject()
            options.put("name", getString(R.string.app_name))
            options.put("currency", "INR")
            // The amount goes to checkout in paise, e.g. 50000, not converted to rupees.
            options.put("amount", paiseAmount)
            // Marks the email and contact fields as read-only in the checkout form.
            val readonlyJsonObject = JSONObject()
            readonlyJsonObject.put("email", true)
            readonlyJsonObject.put("contact", true)
            options.put("readonly", readonlyJsonObject)
            val theme = JSONObject()
            // Checkout theme colour
            val color = String.format("#%06X", 0x060061)
            theme.put("color", color)
            options.put("theme", theme)
            // prefillData must be a valid JSON object, or JSONException sends control to the catch
            // block.
            if (ViewUtils.isNotEmpty(prefillData)) {
                options.put("prefill", JSONObject(prefillData ?: ""))
            } else {
                val prefill = JSONObject()
                prefill.put("email", presenter.getUserEmail())
                prefill.put("contact", presenter.getUserMobile())
                options.put("prefill", prefill)
            }

            if (ViewUtils.isNotEmpty(gatewayConfig)) options.put("config", JSONObject(gatewayConfig ?: ""))

            // A non-numeric timeout throws NumberFormatException, which the catch block turns into
            // the error toast.
            if (ViewUtils.isNotEmpty(timeout)) options.put("timeout", timeout?.toInt())

            if (ViewUtils.isNotEmpty(gatewayNotes)) {
                options.put("notes", JSONObject(gatewayNotes ?: ""))
            } else {
                if (ViewUtils.isNotEmpty(utilNotesData)) {
                    utilNotesData?.let { options.put("notes", JSONObject(it)) }
                } else {
                    val notesJson = JSONObject()
                    // The label becomes the key. For example, label "orderId" with id "123" gives
                    // {"orderId":"123"}.
                    idLabel?.let { notesJson.put(it, id) }
                    //Add these json objects if id label is order id
                    if ("orderId".equals(idLabel, true)) {
                        notesJson.put("type", "cart")
                        // With org.json, put with a null value removes the key, so missing coupon
                        // fields are simply left out.
                        notesJson.put("isCouponApplied", isCouponApplied)
                        notesJson.put("redemptionId", redemptionId)
                        notesJson.put("couponCode", couponCode)
                    }
                    presenter.getOrganizationDetails2()?.let {
                        it.orgId?.let {
                            notesJson.put("orgId", it)
                        }
                    }
                    notesJson.put("userId", presenter.getCurrentUserModel().id)
                    presenter.getOrganizationDetails2()?.let {
                        it.orgCode?.let {
                            notesJson.put("orgCode", it)
                        }
                    }
                    // The value is the platform name plus the API level, e.g. "Android - 33".
                    notesJson.put("deviceType", "Android - " + Build.VERSION.SDK_INT)
                    state?.let { notesJson.put("state", it) }
                    // This extra is present only in the second launch mode and is attached as raw
                    // text under "metadata".
                    val utilMetaData = intent.getStringExtra("PARAM_UTIL_PAYMENT_DATA")
                    utilMetaData?.let {
                        notesJson.put("metadata", it)
                    }

                    installmentId?.let {
                        // An installment id is added only if ViewUtils.isValidId accepts it.
                        if (ViewUtils.isValidId(it)) {
                            notesJson.put("installmentId", it)
                        }
                    }

                    installmentNumbers?.let {
                        // The list is sent as its Kotlin text form, e.g. [1, 2] becomes "[1, 2]".
                        notesJson.put("installmentNumbers", it.toString())
                    }

                    options.put("notes", notesJson)
                }
            }

            // The gateway order id is added only when supplied, in any launch mode.
            if (ViewUtils.isNotEmpty(gatewayOrderId)) options.put("order_id", gatewayOrderId)

            // A remote organization logo URL goes into the options. Otherwise the launcher icon is
            // set on the Checkout object.
            if (ViewUtils.isNotEmpty(orgImageUrl)) {
                options.put("image", orgImageUrl)
            } else {
                co.setImage(R.mipmap.ic_launcher)
            }

            co.setImage(R.mipmap.ic_launcher)

            //Disable full screen
            co.setFullScreenDisable(true)

            /*
              Pass your payment options to the Razorpay Checkout as a JSONObject
            */
            co.open(activity, options)
        } catch (e: java.lang.Exception) {
            // The exception message is appended to the localized error text shown to the user.
            showToast(getString(R.string.error_in_payment) + e.message)
            e.printStackTrace()
        }

    }
}
