/*
 * Runs the one-time-code step of login for a phone number or email: it asks the view model to send
 * a code, shows a per-second resend countdown, and submits the typed or SMS-filled code. Results
 * from the generate-code live data come back through the companion's handleGenerateOtpResult,
 * which starts the countdown on success. Each tick is a Runnable on one Handler, and when the
 * count runs out the resend link appears. A local broadcast receiver, registered while resumed,
 * feeds incoming SMS text into the same path as a typed code. A submitted code goes either back to
 * the hosting LoginBottomSheetActivity as a result, or to the OtpSubmitListener host.
 */
package co.valmera.app.ui.common.loginV2

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import co.valmera.app.R
import co.valmera.app.data.model.login_signup_otp.GenerateOtpResponse
import com.truecaller.android.sdk.TrueProfile
import co.valmera.app.databinding.FragmentOtpBinding
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.base.Resource
import co.valmera.app.ui.base.ResourceStatus
import app.core.shared.ui.common.login.OtpFragmentContract
import app.core.shared.ui.common.login.OtpViewModel
import co.valmera.app.ui.common.utils.ViewUtils
import app.core.shared.ui.common.utils.dialog.HelpDialog
import co.valmera.app.utils.AppConstants
import app.core.shared.util.DeviceHashProvider
import kotlin.properties.Delegates

class OtpFragment : BaseFragment(), OtpFragmentContract {

    private var otpEventType: String? = null

    /**
     * Resend-limit notice shows once resendCount reaches this; replaced by the org settings in
     * setupView when those exist.
     */
    private var retryLimit: Int = AppConstants.YesNoFlag.NO.value
    /**
     * Fixed at construction, so the call-retry views and requestOtpByCall only act if this equals
     * the YES flag value.
     */
    private val callOption: Int = AppConstants.YesNoFlag.NO.value
    /**
     * Starts from the factory argument and may be overwritten by the generate response; 0 blocks
     * typed codes in mobile mode.
     */
    private var manualOtpEnabled: Int = AppConstants.YesNoFlag.YES.value
    /**
     * Countdown value; startResendCountdown decrements it before each one-second tick, and zero
     * means resend is offered.
     */
    private var secondsRemaining: Int = 46
    /**
     * Counts finished countdowns since the last setupView, which resets it to 0; it is sent along
     * with resend requests.
     */
    private var resendCount: Int = 0
    private lateinit var viewModel: OtpViewModel
    /**
     * Created lazily by the first countdown and reused, so onStop can cancel the tick it posted.
     */
    private var handler: Handler? = null
    /**
     * The tick currently waiting on handler, or null once it has run; onStop uses this to know
     * whether to resume.
     */
    private var pendingRunnable: Runnable? = null

    // Switches between email and mobile mode whenever new credentials arrive
    var receivedCredentials: String? by Delegates.observable<String?>(null) { _, _, newValue ->
        if (isAdded && isVisible) {
            // Runs only while the fragment is added and visible; setupView then recomputes otpType
            // and sends a fresh code request for the new contact.
            contact = newValue
            isEmailMode = ViewUtils.isEmailValid(contact)
            if (isEmailMode) {
                otpType = 1
            }
            isMobileMode = !isEmailMode
            setupView(null)
        }
    }

    /**
     * Phone number or email the code is sent to; while null, no code is generated, resent or
     * submitted.
     */
    private var contact: String? = null
    private var isEmailMode: Boolean = false
    var isMobileMode: Boolean = false
    private var otpListener: OtpResultListener? = null
    private var smsReceiver: SMSBroadcastReceiver? = null
    private var countryIso: String? = null
    /**
     * Set from outside and forwarded with the submit; it also chooses success or failure in
     * notifyOtpCallback.
     */
    private var manualEntry: Boolean = false
    private var loginToken: String? = null
    lateinit var otpBinding: FragmentOtpBinding
    var mobileOtpDescription: String? = null
    var emailOtpDescription: String? = null
    var otpHeading: String? = null
    /**
     * 0 for mobile, 1 for email; derived from isMobileMode in setupView and passed with every
     * request.
     */
    private var otpType: Int = 0
    private var otpSubmitListener: OtpSubmitListener? = null
    /**
     * True when onStop cancelled a pending tick, telling onStart to restart the countdown.
     */
    private var resendPending: Boolean = false
    /**
     * Session from the generate response, returned with the submitted code; 0 until a response
     * arrives.
     */
    private var sessionId: Long = 0L

    /**
     * Helpers here take the fragment as a parameter and can reach its private members because they
     * sit in the companion.
     */
    companion object Factory {
        /**
         * The two argument keys must match those read in onCreateView.
         */
        fun newInstance(manualOtpEnabled: Int, otpEventType: AppConstants.OtpEventType): OtpFragment {
            val fragment = OtpFragment()
            val bundle = Bundle()
            bundle.putInt("param_manual_otp", manualOtpEnabled)
            bundle.putString("PARAM_OTP_EVENT_TYPE", otpEventType.eventType)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * LOADING with no network only shows the offline message and leaves the resend views
         * untouched. SUCCESS stores the session, resets the count to 46 and starts ticking even
         * when data is null.
         */
        private fun handleGenerateOtpResult(
            fragment: OtpFragment,
            otpResult: Resource<GenerateOtpResponse>
        ) {
            when (otpResult.status) {
                ResourceStatus.LOADING -> {
                    if (fragment.isNetworkAvailable().not()) {
                        fragment.showMessage(R.string.no_internet_error)
                        return
                    }
                    fragment.showResendOptions(false)
                    fragment.showMessage(R.string.lbl_otp_generate_msg)
                }
                ResourceStatus.ERROR -> {
                    fragment.showErrorMessage(otpResult.error?.localizedMessage)
                    fragment.showMessage(R.string.otp_generate_error)
                }
                ResourceStatus.SUCCESS -> {
                    otpResult.data?.let { response ->
                        fragment.handleOtpResponse(response)
                    }
                    fragment.setCountdownSeconds(false)
                    fragment.startResendCountdown(false)
                }
                else -> {
                }
            }
        }

        /**
         * Posted 800 ms after a submit to return the button to its idle verify label and icon.
         */
        private fun resetVerifyButton(fragment: OtpFragment) {
            if (!fragment.isAdded && !fragment.isVisible) {
                return
            }
            fragment.otpBinding.llVerifyOtp.setState(false, fragment.getString(R.string.verify_otp), R.drawable.ic_lock_new)
        }

        /**
         * With secondsRemaining 46, the first tick shows 45 and the last shows 1; the decrement
         * then reaches 0, and the next tick counts a finished round and shows the resend options
         * instead of reposting.
         */
        private fun updateResendTimer(
            fragment: OtpFragment,
            viaCall: Boolean
        ) {
            if (!fragment.isAdded || !fragment.isVisible) return

            if (fragment.secondsRemaining <= 0) {
                fragment.resendCount++
                fragment.showResendOptions(true)
            } else {
                fragment.otpBinding.tvTimer.visibility = View.VISIBLE
                fragment.otpBinding.tvTimer.setTextColor(fragment.resources.getColor(R.color.gray100))
                // viaCall only picks the wording and is passed on, so one countdown keeps one
                // wording.
                if (viaCall) {
                    fragment.otpBinding.tvTimer.text = fragment.getString(R.string.retry_via_call_in_seconds, "" + fragment.secondsRemaining)
                } else {
                    fragment.otpBinding.tvTimer.text = fragment.getString(R.string.resend_code_in, "" + fragment.secondsRemaining)
                }
                fragment.startResendCountdown(viaCall)
            }
        }

        /**
         * Runs 2 s after a validation error; resend and call links come back only if the countdown
         * has already ended.
         */
        private fun hideErrorAndShowActions(fragment: OtpFragment) {
            fragment.otpBinding.tvErrorInfo.visibility = View.GONE
            if (fragment.secondsRemaining <= 0) {
                if (fragment.callOption == AppConstants.YesNoFlag.YES.value) {
                    fragment.otpBinding.tvRetryViaCall.visibility = View.VISIBLE
                    fragment.otpBinding.viewCallSeparator.visibility = View.VISIBLE
                }
                fragment.otpBinding.tvResendOtp.visibility = View.VISIBLE
            }
        }

        /**
         * SMS retriever start results are only logged.
         */
        private fun onSmsRetrieverSuccess(unused: Void?) {
            Log.e("SMS", "success")
        }

        private fun onSmsRetrieverFailure(e: Exception) {
            Log.d("SMS", "failure")
        }

        /**
         * These click handlers ignore the view and forward to the fragment's own actions.
         */
        private fun onCallButtonClick(fragment: OtpFragment, it: View) {
            fragment.requestOtpByCall()
        }

        private fun onHelpClick(fragment: OtpFragment, it: View) {
            fragment.showHelpDialog()
        }

        private fun onResendClick(fragment: OtpFragment, it: View) {
            fragment.requestOtpResend()
        }

        private fun onOtpFieldClick(it: View) {
            it.requestFocus()
        }

        private fun onVerifyClick(fragment: OtpFragment, it: View) {
            fragment.verifyEnteredOtp()
        }
    }

    /**
     * Enables the verify button whenever the field holds any text; the four-digit check happens
     * later on click.
     */
    private val pinTextWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(arg0: Editable) {
            updateVerifyButtonEnabled()
        }
    }

    /**
     * Hosts not implementing these interfaces leave the listeners null, so their callbacks become
     * no-ops.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        otpListener = context as? OtpResultListener
        otpSubmitListener = context as? OtpSubmitListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        otpBinding = FragmentOtpBinding.inflate(inflater, container, false)
        val view: View = otpBinding.root
        // Injection must come before the ViewModelProvider call, which needs viewModelFactory.
        getComponent().inject(this)
        viewModel = ViewModelProvider(this, viewModelFactory).get(OtpViewModel::class.java)
        observeViewModel()
        // Arguments are read before setupView so otpEventType is present when it decides whether
        // to request a code.
        arguments?.let { args ->
            manualOtpEnabled = args.getInt("param_manual_otp")
            otpEventType = args.getString("PARAM_OTP_EVENT_TYPE")
        }
        setupView(view)
        // The receiver is created once per view and registered only between onResume and onPause.
        smsReceiver = SMSBroadcastReceiver()
        return view
    }

    override fun onResume() {
        super.onResume()
        // Restarts the Play services SMS retriever on every resume, then listens for the local
        // broadcast that carries the message.
        smsReceiver?.let { receiver ->
            startSmsRetriever()
            LocalBroadcastManager.getInstance(requireContext()).registerReceiver(receiver, IntentFilter("INTENT_FILTER_SMS"))
        }
    }

    override fun onPause() {
        super.onPause()
        smsReceiver?.let {
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(it)
        }
    }

    private fun observeViewModel() {
        viewModel.getGenerateOtpLiveData().observe(viewLifecycleOwner) { result ->
            handleGenerateOtpResult(this, result)
        }
    }

    /**
     * SMS-filled codes go straight to verifyOtp, skipping the manual-entry flag and the length
     * check in verifyEnteredOtp.
     */
    fun fillOtp(otp: String) {
        otpBinding.etOtp.setText(otp)
        verifyOtp(otp)
    }

    fun updateManualEntry(manualEntry: Boolean) {
        this.manualEntry = manualEntry
    }

    override fun onDestroy() {
        super.onDestroy()
        smsReceiver = null
    }

    /**
     * Called from onCreateView and again each time receivedCredentials changes; each call clears
     * the field, resets resendCount and sends a new code request.
     */
    override fun setupView(view: View?) {
        bindClickListeners()
        viewModel.setAppHash(getDeviceHash())

        otpBinding.etOtp.requestFocus()
        otpBinding.etOtp.setText("")
        otpBinding.llRetryLimit.visibility = View.GONE
        resendCount = 0

        ViewUtils.enableView(otpBinding.llVerifyOtp, false)

        otpBinding.llVerifyOtp.setState(false, getString(R.string.verify_otp), R.drawable.ic_lock_new)
        // Overrides the value set in the receivedCredentials observer, so otpType always follows
        // isMobileMode here.
        otpType = if (isMobileMode) 0 else 1

        // Org settings, when present, replace the retry limit, country code and help texts;
        // otherwise earlier values stay.
        viewModel.getDataManager().getOrgSettings()?.data?.let {
            countryIso = it.getCountryISO()
            retryLimit = it.getRetryOtpCount()
            mobileOtpDescription = it.getOtpDescriptionForMobile()
            emailOtpDescription = it.getOtpDescriptionForEmail()
            otpHeading = it.getOtpHeading()
        }

        if (isMobileMode || isEmailMode) {
            // Mobile numbers get the country prefix, e.g. ISO "91" and contact "9876543210" give
            // "+91-9876543210", wrapped in a black font tag for Html.fromHtml.
            val formattedContact = "<font color='#000000'>" + (if (isMobileMode) {
                StringBuilder()
                    .append("+")
                    .append(countryIso)
                    .append("-")
                    .append(contact)
                    .toString()
            } else {
                contact
            }) + "</font>"

            // The flagged overload of Html.fromHtml exists only from API 24; older versions use
            // the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                otpBinding.tvOtpMessage.text = Html.fromHtml(getString(R.string.please_enter_the_4_digit_verification_code_sent_to_you_at_91, formattedContact), Html.FROM_HTML_MODE_LEGACY)
            } else {
                otpBinding.tvOtpMessage.text = Html.fromHtml(getString(R.string.please_enter_the_4_digit_verification_code_sent_to_you_at_91, formattedContact))
            }

            if (isMobileMode) {
                otpBinding.tvTitle.text = getString(R.string.verify_your_mobile_number)
            } else {
                otpBinding.tvTitle.text = getString(R.string.verify_your_email_address)
            }
        }

        // Without both a contact and an event type, no code is requested on this pass.
        contact?.let { c ->
            otpEventType?.let { t ->
                viewModel.generateOtp(c, getOrganizationId().toInt(), otpType, false, t)
            }
        }

        // Removing first keeps repeated setupView calls from stacking duplicate watchers.
        otpBinding.etOtp.removeTextChangedListener(pinTextWatcher)
        otpBinding.etOtp.addTextChangedListener(pinTextWatcher)
    }

    /**
     * Reports success when manualEntry is true and failure otherwise.
     */
    override fun notifyOtpCallback() {
        if (manualEntry) {
            otpListener?.onOtpSucceeded()
        } else {
            otpListener?.onOtpFailed()
        }
    }

    private fun getDeviceHash(): String {
        val deviceHash = DeviceHashProvider(requireContext()).getHashes()
        // Uses the first hash returned by DeviceHashProvider as the app hash sent to the view
        // model.
        return deviceHash.first()
    }

    private fun verifyOtp(otpValue: String) {
        hideKeyboard()

        val activity = activity as? LoginBottomSheetActivity
        val pendingCredentials = activity?.pendingCredentials
        loginToken = pendingCredentials
        // With pending credentials on the host activity, the code and session go back as an OK
        // result and the activity closes, skipping the submit listener.
        if (pendingCredentials != null) {
            val bundle = Bundle()
            bundle.putString("param_otp_token", otpValue)
            bundle.putLong("param_session_id", sessionId)

            val intent = Intent()
            intent.putExtras(bundle)
            activity?.setResult(Activity.RESULT_OK, intent)
            activity?.finish()
            return
        }

        if (isEmailMode) {
            otpBinding.llVerifyOtp.showLoading(true, getString(R.string.verifying_email))
        } else {
            otpBinding.llVerifyOtp.showLoading(true, getString(R.string.verifying_mobile_no))
        }

        // The active channel is saved and the other is cleared to an empty string before
        // submitting; with a null contact the loading state is never reset.
        contact?.let { contactVal ->
            if (isMobileMode) {
                viewModel.getDataManager().setLoginMobile(contactVal)
                viewModel.getDataManager().setLoginEmail("")
            } else {
                viewModel.getDataManager().setLoginMobile("")
                viewModel.getDataManager().setLoginEmail(contactVal)
            }
            otpSubmitListener?.onOTPSubmit(contactVal, otpValue, otpType, sessionId, manualEntry)

            Handler().postDelayed({
                resetVerifyButton(this)
            }, 800)
        }
    }

    private fun startSmsRetriever() {
        // Success and failure are only logged; the code itself arrives through
        // SMSBroadcastReceiver.
        val task = com.google.android.gms.auth.api.phone.SmsRetriever.getClient(requireActivity()).startSmsRetriever()
        task.addOnSuccessListener {
            onSmsRetrieverSuccess(it)
        }
        task.addOnFailureListener {
            onSmsRetrieverFailure(it)
        }
    }

    override fun onStart() {
        super.onStart()
        // onStop sets this flag when a tick was pending, so returning to the foreground resumes
        // the countdown from the current secondsRemaining.
        if (resendPending) {
            resendPending = false
            // startResendCountdown decrements again, so resuming at 20 shows 19 on the next tick,
            // always with the resend wording.
            startResendCountdown(false)
        }
    }

    override fun onStop() {
        super.onStop()
        // Cancelling the tick stops the timer from touching views while stopped.
        pendingRunnable?.let { handler?.removeCallbacks(it) }
        resendPending = pendingRunnable != null
    }

    private fun updateVerifyButtonEnabled() {
        val enabled = otpBinding.etOtp.text.toString().isNotEmpty()
        ViewUtils.enableView(otpBinding.llVerifyOtp, enabled)
    }

    /**
     * Reaching the retry limit shows the limit notice but still applies the show flag to the
     * resend link.
     */
    fun showResendOptions(show: Boolean) {
        if (resendCount >= retryLimit) {
            otpBinding.llRetryLimit.visibility = View.VISIBLE
        }
        if (show) {
            otpBinding.tvTimer.visibility = View.GONE
        }

        otpBinding.tvResendOtp.visibility = ViewUtils.visibilityOf(show)
        if (callOption == AppConstants.YesNoFlag.YES.value) {
            otpBinding.tvRetryViaCall.visibility = ViewUtils.visibilityOf(show)
            otpBinding.viewCallSeparator.visibility = ViewUtils.visibilityOf(show)
        }
    }

    private fun showHelpDialog() {
        val desc = if (isEmailMode) emailOtpDescription else mobileOtpDescription
        HelpDialog(requireContext(), desc, otpHeading).show()
    }

    private fun setCountdownSeconds(viaCall: Boolean) {
        // Call retries count from 16, SMS resends from 46; each is decremented once before the
        // first tick.
        secondsRemaining = if (viaCall) 16 else 46
    }

    private fun startResendCountdown(viaCall: Boolean) {
        secondsRemaining--
        val runnable = Runnable {
            pendingRunnable = null
            updateResendTimer(this, viaCall)
        }
        pendingRunnable = runnable
        (handler ?: Handler().also { handler = it }).postDelayed(runnable, 1000)
    }

    private fun handleOtpResponse(response: GenerateOtpResponse) {
        sessionId = response.getSessionId()
        // Keeps the factory value unless the response carries a manual flag that
        // ViewUtils.hasValue accepts.
        if (ViewUtils.hasValue(response.isManualOtp())) {
            manualOtpEnabled = response.isManualOtp()
        }
    }

    private fun verifyEnteredOtp() {
        // Typed codes are refused only in mobile mode with manual entry off; email codes are
        // always accepted.
        if (manualOtpEnabled == 0 && otpType == 0) {
            showMessage(R.string.manual_entry_otp_has_been_disabled_by_app_owner)
        } else {
            val otpValue = otpBinding.etOtp.text.toString()

            // Exactly four characters are required; any other length shows the wrong-code text,
            // and an empty field shows the enter-code text.
            if (otpValue.isNotEmpty() && otpValue.length == 4) {
                // Zeroing the count makes the next pending tick end the countdown and offer resend
                // options.
                secondsRemaining = 0
                verifyOtp(otpValue)
            } else {
                otpBinding.tvErrorInfo.visibility = View.VISIBLE
                if (otpValue.isEmpty()) {
                    otpBinding.tvErrorInfo.text = getString(R.string.please_enter_valid_otp)
                } else {
                    otpBinding.tvErrorInfo.text = getString(R.string.wrong_otp)
                }
                ViewUtils.highlightView(otpBinding.tvErrorInfo)

                // Links stay hidden while the error shows and are restored by
                // hideErrorAndShowActions.
                otpBinding.tvResendOtp.visibility = View.GONE
                otpBinding.tvRetryViaCall.visibility = View.GONE
                otpBinding.viewCallSeparator.visibility = View.GONE

                Handler().postDelayed({
                    hideErrorAndShowActions(this)
                }, 2000)
            }
        }
    }

    /**
     * Passes true for the call channel along with the current resendCount; otherwise shows a
     * not-available toast.
     */
    fun requestOtpByCall() {
        if (callOption == AppConstants.YesNoFlag.YES.value) {
            contact?.let { c ->
                viewModel.resendOtp(c, getOrganizationId().toInt(), otpType, true, otpEventType, resendCount)
            }
        } else showToast(R.string.this_feature_not_available)
    }

    private fun requestOtpResend() {
        // Hides the link before sending; it reappears when a later countdown ends.
        otpBinding.tvResendOtp.visibility = View.GONE
        contact?.let { contactVal ->
            viewModel.resendOtp(contactVal, getOrganizationId().toInt(), otpType, false, otpEventType, resendCount)
        }
    }

    private fun bindClickListeners() {
        otpBinding.tvResendOtp.setOnClickListener { onResendClick(this, it) }
        otpBinding.etOtp.setOnClickListener { onOtpFieldClick(it) }
        otpBinding.llVerifyOtp.setOnClickListener { onVerifyClick(this, it) }
        otpBinding.tvRetryViaCall.setOnClickListener { onCallButtonClick(this, it) }
        otpBinding.tvHelp.setOnClickListener { onHelpClick(this, it) }
    }

    interface OtpResultListener {
        fun onOtpSucceeded()
        fun onOtpFailed()
    }

    /**
     * Inner so it can call fillOtp and showToast on this fragment; a missing or null PARAM_SMS
     * extra only shows a prompt to type the code.
     */
    inner class SMSBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.hasExtra("PARAM_SMS")) {
                val sms = intent.getStringExtra("PARAM_SMS")
                if (sms != null) {
                    fillOtp(sms)
                    return
                }
            }
            showToast(R.string.please_enter_otp)
        }
    }

    interface OtpSubmitListener {
        /**
         * Defaults let callers skip contact, code, session (-1), manual flag and profile; only
         * otpType is required.
         */
        fun onOTPSubmit(contact: String = "", otp: String = "", otpType: Int, sessionId: Long = -1, manualEntry: Boolean = false, profile: TrueProfile? = null)
    }
}
