/*
 * Lets the user choose how many SMS or live-stream units to buy, shows subtotal, tax and total,
 * then opens a payment screen and passes its result to the presenter to record the recharge. The
 * mode comes from the "live" intent extra, read once in onCreate, and every handler branches on
 * it. The entered unit count lives only in the text of tv_sms_units, and each change goes through
 * updateSmsPrice or updateLivePrice to refresh the totals. The unit and pay handlers need the
 * presenter to have delivered details through showSmsDetails or showLiveStreamData first, because
 * they dereference those with !!. A successful payment leads to rechargeSms or rechargeLive, and
 * the matching success callback finishes with RESULT_OK.
 */
package co.valmera.app.ui.tutor.smsrecharge

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import android.view.View
import androidx.core.content.ContextCompat
import co.valmera.app.R
import co.valmera.app.data.model.liveClasses.LiveStreamResponseModel
import co.valmera.app.data.model.sms.SmsDetailsModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.utils.CommonOnlinePayActivity
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.utils.DeeplinkNavigator
import co.valmera.app.utils.ShareHelper
import kotlinx.android.synthetic.main.activity_sms_recharge.*
import java.util.Locale
import javax.inject.Inject

class SmsRechargeActivity : BaseActivity(), SmsRechargeView {

    companion object {
        /**
         * Ties the payment screen started in startPayment to the branch in onActivityResult that
         * reads its result.
         */
        const val REQUEST_CODE_CHECKOUT_SMS = 6009
    }

    @Inject
    lateinit var presenter: MvpPresenter<SmsRechargeView>

    /**
     * Null until showSmsDetails runs; the SMS-mode handlers assume it is set.
     */
    private var smsDetails: SmsDetailsModel.SmsDetailsData? = null
    /**
     * Null until showLiveStreamData runs; the live-mode handlers assume it is set.
     */
    private var liveStreamData: LiveStreamResponseModel? = null
    /**
     * Set once in onCreate from the "live" extra and used to choose between the SMS and live
     * paths.
     */
    private var isLive = false

    /**
     * Adds to the units already entered rather than replacing them, so repeated taps add up: with
     * 100 entered and a minimum of 100, the field becomes 200.
     */
    fun onMinSmsClick(view: View) {
        if (isLive) {
            tv_sms_units.text = (getEnteredUnits() + liveStreamData?.data?.minimumLive!!).toString()
            updateLivePrice()
        }
        else {
            tv_sms_units.text = (getEnteredUnits() + smsDetails!!.minimumSMS).toString()
            updateSmsPrice()
        }
    }

    fun onMinSms2xClick(view: View) {
        if (isLive) {
            tv_sms_units.text = (getEnteredUnits() + (liveStreamData?.data?.minimumLive!! * 2)).toString()
            updateLivePrice()
        }
        else {
            tv_sms_units.text = (getEnteredUnits() + (smsDetails!!.minimumSMS * 2)).toString()
            updateSmsPrice()
        }
    }

    fun onMinSms5xClick(view: View) {
        if (isLive) {
            tv_sms_units.text = (getEnteredUnits() + (liveStreamData?.data?.minimumLive!! * 4)).toString()
            updateLivePrice()
        }
        else {
            tv_sms_units.text = (getEnteredUnits() + (smsDetails!!.minimumSMS * 5)).toString()
            updateSmsPrice()
        }
    }

    /**
     * Emptying the field makes getEnteredUnits return 0, so the refresh that follows shows zero
     * totals and greys out the clear button.
     */
    fun onClearClick(view: View) {
        tv_sms_units.text = null
        if (isLive)
            updateLivePrice()
        else updateSmsPrice()
    }

    fun onPayClick(view: View) {
        if (getEnteredUnits() == 0L) {
            showError(R.string.select_non_zero_value)
        } else if (isLive) {
            // The live minimum is the negative credits (0 when absent) plus minimumLive; for
            // example 5 negative credits and a minimum of 10 require at least 15 units.
            val negativeLocal = (liveStreamData?.data?.negativeCredits?.toLong() ?: 0) + liveStreamData?.data?.minimumLive!!
            Log.d("mincredits", negativeLocal.toString())
            if (getEnteredUnits() < negativeLocal)
                showErrorMessage(getString(R.string.minimun_recharge_should_be_of, negativeLocal))
            else {
                val totalWithoutTax = roundTo2Decimals(getEnteredUnits() * liveStreamData?.data?.perLiveCost!!)
                val tax = roundTo2Decimals((liveStreamData?.data?.tax!! * totalWithoutTax / 100))
                // The rounded total is multiplied by 100 and truncated to a Long, so the amount is
                // sent in hundredths of the currency unit.
                startPayment(((totalWithoutTax + tax) * 100).toLong(), getEnteredUnits(), "Live Recharge")
            }
        } else {
            val totalWithoutTax = getEnteredUnits() * smsDetails!!.perSmsCost
            val tax = roundTo2Decimals(smsDetails?.tax!! * totalWithoutTax / 100)
            startPayment((totalWithoutTax + tax).toLong(), getEnteredUnits(), "SMS Recharge")
        }
    }

    fun setupClickListeners() {
        // Must run after isLive is assigned, because the toolbar title depends on the mode.
        setupToolbar(isLive)
        tv_min_sms.setOnClickListener(this::onMinSmsClick)
        tv_min_sms_2x.setOnClickListener(this::onMinSms2xClick)
        tv_min_sms_5x.setOnClickListener(this::onMinSms5xClick)
        tv_clear.setOnClickListener(this::onClearClick)
        btn_pay.setOnClickListener(this::onPayClick)
    }

    /**
     * Subtotal is units times perLiveCost and tax is that percentage of the subtotal, both rounded
     * to two decimals; for example 10 units at 1.5 with 18% tax give 15.0 plus 2.7 for a total of
     * 17.7.
     */
    fun updateLivePrice() {
        tv_total_sms.text = "${getEnteredUnits()}"
        val totalWithoutTax = roundTo2Decimals(getEnteredUnits() * liveStreamData?.data?.perLiveCost!!)
        val tax = roundTo2Decimals(liveStreamData?.data?.tax!! * totalWithoutTax / 100)
        tv_subtotal_sms.text = ShareHelper.getInstance().formatAmount(totalWithoutTax.toString())
        tv_gst_sms.text = ShareHelper.getInstance().formatAmount(tax.toString())
        tv_price.text = ShareHelper.getInstance().formatAmount((totalWithoutTax + tax).toString())
        val existingCredit = roundTo2Decimals((totalWithoutTax + tax))
        btn_pay.text = getString(R.string.recharge_for, presenter.getDataManager().getCurrencySymbol(), existingCredit)
        if (getEnteredUnits() == 0L) {
            tv_clear.setTextColor(ContextCompat.getColor(this, R.color.colorSecondaryText))
        } else {
            tv_clear.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
        }
    }

    fun updateSmsPrice() {
        tv_total_sms.text = "${getEnteredUnits()}"
        // the per-SMS cost is in hundredths of the displayed currency unit
        val totalWithoutTax = getEnteredUnits() * smsDetails!!.perSmsCost / 100
        val tax = roundTo2Decimals(smsDetails?.tax!! * totalWithoutTax / 100)
        tv_subtotal_sms.text = ShareHelper.getInstance().formatAmount(totalWithoutTax.toString())
        tv_gst_sms.text = ShareHelper.getInstance().formatAmount(tax.toString())
        tv_price.text = ShareHelper.getInstance().formatAmount((totalWithoutTax + tax).toString())
        val existingCredit = totalWithoutTax + tax
        btn_pay.text = getString(R.string.recharge_for, presenter.getDataManager().getCurrencySymbol(), existingCredit)
        // The clear button takes the secondary text colour when nothing is entered and the primary
        // colour otherwise.
        if (getEnteredUnits() == 0L) {
            tv_clear.setTextColor(ContextCompat.getColor(this, R.color.colorSecondaryText))
        } else {
            tv_clear.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
        }
    }

    /**
     * Resets every amount to zero and clears the entry field, then labels the quick-add buttons
     * from minimumSMS, so a minimum of 100 gives "+ 100", "+ 200" and "+ 500".
     */
    override fun showSmsDetails(smsDetails: SmsDetailsModel.SmsDetailsData?) {
        this.smsDetails = smsDetails
        tv_sms_left_text.text = getString(R.string.sms_left)
        tv_sms_left.text = "${smsDetails!!.smsLeft}"
        tv_min_sms.text = "+ %d".format(smsDetails.minimumSMS)
        tv_min_sms_2x.text = "+ %d".format(smsDetails.minimumSMS * 2)
        tv_min_sms_5x.text = "+ %d".format(smsDetails.minimumSMS * 5)
        tv_note.text = smsDetails.text
        tv_total_sms.text = "0"
        tv_price.text = "0"
        tv_subtotal_sms.text = "0"
        tv_gst_sms.text = "0"
        tv_sms_units.text = null
        btn_pay.text = getString(R.string.recharge)
        totalText.text = getString(R.string.total_sms)

        // The tax row is shown only for a positive rate; the rate is formatted into its label.
        if (smsDetails.tax!! > 0) {
            llGst.visibility = View.VISIBLE
            gstText.text = getString(R.string.gst_percent, smsDetails.tax)
        } else {
            llGst.visibility = View.GONE
        }
        // Recalculates from the emptied field, so the pay button text changes from the plain
        // recharge label to the zero amount.
        updateSmsPrice()
    }

    /**
     * Resets the screen in the same way as showSmsDetails, but uses the live-stream minimum,
     * remaining duration and note.
     */
    override fun showLiveStreamData(liveStreamData: LiveStreamResponseModel) {
        this.liveStreamData = liveStreamData
        tv_sms_left_text.text = getString(R.string.duration_left)
        tv_sms_left.text = liveStreamData.data?.durationLeft
        tv_min_sms.text = "+ %d".format(liveStreamData.data?.minimumLive)
        tv_min_sms_2x.text = "+ %d".format(liveStreamData.data?.minimumLive!! * 2)
        tv_min_sms_5x.text = "+ %d".format(liveStreamData.data?.minimumLive!! * 4)
        tv_note.text = liveStreamData.data?.text
        tv_total_sms.text = "0"
        tv_price.text = "0"
        tv_subtotal_sms.text = "0"
        tv_gst_sms.text = "0"
        tv_sms_units.text = null
        btn_pay.text = getString(R.string.recharge)
        totalText.text = getString(R.string.total_duration_in_hrs)
        liveStreamData.data?.apply {
            // Inside this block the receiver is the tax value itself; when tax is null the tax row
            // keeps its current visibility.
            this.tax?.apply {
                llGst.visibility = ViewUtils.toVisibility(this.toFloat() > 0)
                if ((this.toFloat()) > 0)
                    gstText.text = getString(R.string.gst_percent, this.toFloat())
            }
        }
        updateLivePrice()
    }

    override fun onLiveRechargeSuccess() {
        showToast(getString(R.string.live_stream_recharge_success))
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    override fun onSmsRechargeSuccess() {
        showToast(getString(R.string.sms_recharge_success))
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    /**
     * Only a RESULT_OK for the checkout request is handled; any other result leaves the screen
     * unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CODE_CHECKOUT_SMS -> {
                if (resultCode == Activity.RESULT_OK) {
                    // Without a payment id in the result, an error is shown and the presenter is
                    // not called.
                    val pId = data?.getStringExtra("PARAM_RAZORPAY_ID") ?: run {
                        showError(R.string.error_occured)
                        return
                    }
                    // Falls back to the units still in the field when PARAM_ID is missing or does
                    // not parse as a number; the amount defaults to 0.
                    val labelId = data.getStringExtra("PARAM_ID")?.toLongOrNull()
                            ?: getEnteredUnits()
                    if(isLive)
                    presenter.rechargeLive(pId,
                            data.getLongExtra("PARAM_AMOUNT", 0),
                            labelId)
                    else  presenter.rechargeSms(pId,
                            data.getLongExtra("PARAM_AMOUNT", 0),
                            labelId)
                }
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sms_recharge)
        // The presenter is injected and attached here, so this must run before any presenter call
        // below.
        injectDependencies()
        // Redirection opens the help deeplink when one is configured and then finishes either way,
        // skipping mode setup and the fetch.
        if (presenter.shouldRedirectToHelpAndSupport()) {
            presenter.getOrganizationDetails2()?.helpAndSupport?.deeplink?.let { deeplinkModel ->
                DeeplinkNavigator.openDeeplink(this, deeplinkModel, presenter.getCurrentUserModel().getType())
            }
            finish()
            return
        }
        isLive = intent.getBooleanExtra("live", false)
        setupClickListeners()

        // Details are fetched only with permission; otherwise a toast is shown and the screen
        // closes.
        if (presenter.hasPermission()) {
            if (isLive)
                presenter.fetchLiveStreamDetails()
            else presenter.fetchSmsDetails()
        } else {
            showToast(getString(R.string.no_permission))
            finish()
        }
    }

    override fun onDestroy() {
        // Detaches the presenter before the activity is torn down.
        presenter.onDetach()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar up arrow behaves like the back button.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Empty text counts as 0; any other text has to parse as a Long.
     */
    fun getEnteredUnits(): Long = tv_sms_units.text
            .let { if (TextUtils.isEmpty(it)) 0L else it.toString().toLong() }

    /**
     * Formats to two decimals in the default locale and then swaps a comma for a dot so the parse
     * works in comma-decimal locales, for example "2,70" becomes 2.7.
     */
    fun roundTo2Decimals(number: Float) = String.format(Locale.getDefault(), "%.2f", number)
            .replace(",", ".").toFloat()

    /**
     * The second argument, which onPayClick passes as the unit count, goes out as a string under
     * PARAM_ID, and the third travels as a label under PARAM_ID_LABEL.
     */
    fun startPayment(amount: Long, orgId: Long, pId: String) {
        Log.d("amount", amount.toString())
        startActivityForResult(Intent(this, CommonOnlinePayActivity::class.java)
                .putExtra("PARAM_AMOUNT", amount)
                .putExtra("PARAM_ID", orgId.toString())
                .putExtra("PARAM_ID_LABEL", pId),
                REQUEST_CODE_CHECKOUT_SMS)
    }

    fun injectDependencies() {
        getActivityComponent().inject(this)
        presenter.onAttach(this)
    }

    fun setupToolbar(isLive: Boolean) {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        // setSupportActionBar has just been called, so the action bar is present for the !! calls.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        if (isLive) supportActionBar!!.setTitle(getString(R.string.recharge_live))
        else supportActionBar!!.setTitle(getString(R.string.sms_recharge_header))
    }
}
