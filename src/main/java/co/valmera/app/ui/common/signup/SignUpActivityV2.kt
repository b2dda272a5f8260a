/*
 * Collects the remaining sign-up details (name plus an email or a mobile number) from a user who
 * already supplied one identifier, then registers them and routes them to the right home screen.
 * onCreate reads the identifier, user model, country list and option flags from the launching
 * Intent, then wires the view model and views. Submitting validates the fields and either starts
 * registration directly or first sends the user to LoginBottomSheetActivity for OTP verification,
 * whose result re-enters through onActivityResult. Registration waits for a device fingerprint,
 * then calls the view model, whose signUpState LiveData drives the progress bar, the button state
 * and the final navigation.
 */
package co.valmera.app.ui.common.signup

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.ValmeraApplication
import co.valmera.app.R
import co.valmera.app.analytics.events.AnalyticsEvent
import co.valmera.app.data.analytics.events.Analytics2
import co.valmera.app.analytics.trackers.logger.EventLogger
import co.valmera.app.data.model.base.UserBaseModel
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.signups.CountryResponse
import co.valmera.app.databinding.ActivitySignupV2Binding
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.Resource
import co.valmera.app.ui.base.ResourceStatus
import co.valmera.app.ui.common.loginV2.LoginBottomSheetActivity
import co.valmera.app.ui.common.loginV2.LoginLandingActivity
import co.valmera.app.ui.common.signup.country.CountryPickerDialog
import co.valmera.app.ui.common.splash.KSplashActivity
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.ui.student.home.StudentHomeActivity
import co.valmera.app.ui.tutor.home.HomeActivity
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.DeeplinkNavigator
import co.valmera.app.utils.FingerprinterProvider
import com.truecaller.android.sdk.TrueProfile
import com.fingerprintjs.android.fingerprint.Fingerprinter
import com.fingerprintjs.android.fingerprint.signal_providers.StabilityLevel
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.ArrayList
import java.util.HashMap

class SignUpActivityV2 : BaseActivity(), CountryPickerDialog.CountryListener {

    /**
     * Created in setupViewModel after injection, so nothing may touch it before onCreate reaches
     * that call.
     */
    private lateinit var viewModel: SignUpViewModel

    /**
     * Required launch extra; its name, mobile, email and type drive prefilling and the user type
     * sent at sign-up.
     */
    private var userModel: UserBaseModel? = null
    private var isEmailRequired: Boolean = false
    private var countryCode: String? = null
    /**
     * The identifier the user started with; submitSignUp sends it as the mobile when loginType is
     * 0 and as the email otherwise.
     */
    private var mobileOrEmail: String? = null
    /**
     * Only 0 and 1 are handled: 0 hides the phone row and collects an email, 1 hides the email row
     * and collects a mobile.
     */
    private var loginType: Int = 0
    /**
     * Starts true only when loginType is 0, and becomes false once a country is picked;
     * onSubmitClicked then takes the verification branch when it is false.
     */
    private var isEmailLogin: Boolean = false
    private var trueProfile: TrueProfile? = null
    private var selectedCountry: CountryResponse? = null
    private var countries: ArrayList<CountryResponse>? = null
    /**
     * Together with otpToken, either read from the launch extras or filled from the OTP screen's
     * result; both are sent with the sign-up request.
     */
    private var sessionId: Long = 0L
    private var otpToken: String = ""
    private var retryViaCallEnabled: Int = AppConstants.YesNoFlag.NO.value
    private var mobileVerificationRequired: Int = AppConstants.YesNoFlag.NO.value
    private var startedByGuest: Int = AppConstants.YesNoFlag.NO.value
    private var isParentLoginAvailable: Boolean = false
    private var isPhoneRequired: Boolean = true
    private var isEmailVisible: Boolean = true
    /**
     * -1 when absent, which matches neither branch in setupViews, so both isEmailVisible and
     * isPhoneRequired keep their true defaults.
     */
    private var signUpInfoType: Int? = null
    /**
     * 1 shows and 0 hides the optional row in setupViews; -1 (absent) leaves the layout's own
     * visibility.
     */
    private var isSecondaryVisible: Int? = null
    /**
     * Makes the locked-name message appear at most once per activity instance.
     */
    private var hasShownNameInfo = false

    private lateinit var binding: ActivitySignupV2Binding
    lateinit var fingerprinter: Fingerprinter
    lateinit var fingerprinterProvider: FingerprinterProvider

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySignupV2Binding.inflate(layoutInflater).also { setContentView(it.root) }

        // The `return` inside this inline apply leaves onCreate itself, so a launch missing the
        // identifier, user model or country code finishes without setting up the view model or
        // views.
        intent?.apply {
            if (getStringExtra("param_mobile_number_or_email") == null ||
                getParcelableExtra<UserBaseModel>("param_details") == null ||
                getStringExtra("param_country_code") == null
            ) {
                finish()
                return
            }

            if (getParcelableExtra<TrueProfile>("param_truecaller_profile") != null) {
                trueProfile = getParcelableExtra("param_truecaller_profile")
            }
            // The token and session id are taken only as a pair and only when the id is non-zero;
            // otherwise the empty and zero defaults are kept.
            if (getStringExtra("param_otp_token") != null &&
                getLongExtra("param_session_id", 0L) != 0L
            ) {
                this@SignUpActivityV2.sessionId =
                    getLongExtra("param_session_id", 0L)
                this@SignUpActivityV2.otpToken = getStringExtra("param_otp_token") ?: ""
            }
            mobileOrEmail = getStringExtra("param_mobile_number_or_email")
            loginType = getIntExtra("param_login_type", 0)
            if (loginType == 0) {
                isEmailLogin = true
            }
            userModel = getParcelableExtra("param_details")
            countryCode = getStringExtra("param_country_code") ?: ""
            mobileVerificationRequired = getIntExtra(
                "param_is_mobile_verification_required",
                AppConstants.YesNoFlag.NO.value
            )
            // Note the extra defaults to YES when absent, unlike the field's own NO initial value.
            retryViaCallEnabled = getIntExtra(
                "param_is_retry_via_call_enabled",
                AppConstants.YesNoFlag.YES.value
            )
            if (getParcelableArrayListExtra<CountryResponse>("param_country") != null) {
                // The raw list is replaced by a copy with letter header rows inserted, which is
                // the form handed to CountryPickerDialog.
                countries = groupCountriesByHeader(getParcelableArrayListExtra("param_country"))
            }
            startedByGuest = getIntExtra(
                "param_startedby_guest",
                AppConstants.YesNoFlag.NO.value
            )
            isEmailRequired = getIntExtra(
                "param_is_email_required",
                AppConstants.YesNoFlag.NO.value
            ) == AppConstants.YesNoFlag.YES.value

            isParentLoginAvailable = getIntExtra(
                "param_parent_login_available",
                AppConstants.YesNoFlag.NO.value
            ) == AppConstants.YesNoFlag.YES.value

            signUpInfoType = getIntExtra("param_sign_up_info_type", -1)
            isSecondaryVisible = getIntExtra("param_is_secondary_visible", -1)
        }

        setupViewModel()
        setupViews()
    }

    private fun setupViewModel() {
        activityComponent?.inject(this)
        viewModel = ViewModelProvider(this, viewModelFactory)[SignUpViewModel::class.java]

        viewModel.signUpState.observe(this) { state ->
            onSignUpStateChanged(state)
        }

        // The fingerprinter must exist before any submit, because submitSignUp calls it without a
        // check.
        fingerprinterProvider = FingerprinterProvider(ValmeraApplication.appContext)
        fingerprinter = fingerprinterProvider.createFingerprinter(3)
    }

    private fun setupViews() {

        // 0 hides the email row for email logins and 1 makes the phone optional for mobile logins;
        // this must run before the loginType branch below, which reads both flags.
        when (signUpInfoType) {
            0 -> {
                isEmailVisible = false
            }

            1 -> {
                isPhoneRequired = false
            }
        }

        // Shows the organisation's dialling prefix, e.g. countryISO "44" is shown as "+44";
        // onSubmitClicked later compares this text against the same setting.
        viewModel.dataManager.orgSettings?.let {
            it.data?.countryISO?.let { countyCode ->
                binding.tvCountry.text = "+$countyCode"
            }
        }
        binding.ivBack.setOnClickListener { onBackClicked(it) }

        // The parent checkbox group is shown only when the launch allowed parent login and the
        // user model's type counts as a parent type.
        binding.parentInfoGroup.visibility = if (isParentLoginAvailable && ViewUtils.isParentUserType(userModel?.type)) View.VISIBLE else View.GONE

        when (loginType) {
            0 -> {
                binding.llPhone.visibility = View.GONE
                if (isEmailVisible) {
                    binding.tvTitle.text = getString(R.string.almost_done)
                    binding.tvSubTitle.text = getString(R.string.enter_name_and_email_address)
                    binding.llEmail.visibility = View.VISIBLE
                } else {
                    binding.tvTitle.text = getString(R.string.may_we_know_your_name)
                    binding.tvSubTitle.text = getString(R.string.please_enter_your_name)
                    when (isSecondaryVisible) {
                        1 -> {
                            binding.llEmail.visibility = View.VISIBLE
                        }

                        0 -> {
                            binding.llEmail.visibility = View.GONE
                        }
                    }
                }
            }

            1 -> {
                binding.tvTitle.text = getString(R.string.almost_done)
                binding.tvSubTitle.text = getString(R.string.enter_name_and_mobile_number)
                binding.llEmail.visibility = View.GONE
                if (isPhoneRequired) {
                    binding.llPhone.visibility = View.VISIBLE
                } else {
                    when (isSecondaryVisible) {
                        1 -> {
                            binding.llPhone.visibility = View.VISIBLE
                        }

                        0 -> {
                            binding.llPhone.visibility = View.GONE
                        }
                    }
                }
            }

        }

        // Null when the organisation has no pattern; the null is passed through to
        // ViewUtils.isValidMobile on submit.
        val mobileRegex: Regex? = viewModel.dataManager.orgSettings?.data?.mobileRegex?.let { Regex(it) }
        val countryISO = viewModel.dataManager.orgSettings?.data?.countryISO
        // With loginType 0 the identifier is a number, so it is shown with the prefix, e.g.
        // "+44-7700900123"; otherwise it is shown as given.
        val mobileNumber = when(loginType) {
            0 -> {
                "+$countryISO-${mobileOrEmail}"
            }
            else -> {
                mobileOrEmail
            }
        }
        // The identifier is wrapped in a font tag so it renders in its own colour inside the
        // localized sentence.
        val newStr = "<font color='#000000'>$mobileNumber</font>"
        binding.tvLoginInfo.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(
                getString(R.string.you_are_logging_in_using, newStr), Html.FROM_HTML_MODE_LEGACY
            )
        } else {
            Html.fromHtml(
                getString(R.string.you_are_logging_in_using, newStr)
            )
        }
        binding.cbParentLogin.setOnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean ->
            onParentToggled(binding, buttonView, isChecked)
        }
        binding.ivInfo.setOnClickListener {
            onParentInfoClicked(it)
        }
        binding.btnContinue.setOnClickListener {
            onSubmitClicked(binding, countryISO, mobileRegex, it)
        }

        // Starts disabled; the text watchers below re-evaluate it through updateSubmitButton on
        // every edit, including the programmatic setText calls in prefillFields.
        binding.btnContinue.isEnabled = false
        binding.tvCountry.setOnClickListener { onCountryPickerClicked(it) }
        binding.etName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                binding.tvErrorName.visibility = View.GONE
                updateSubmitButton()
            }
        })
        binding.etEmail.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                binding.tvErrorEmail.visibility = View.GONE
                updateSubmitButton()
            }
        })
        binding.etMobile.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                binding.tvErrorPhone.visibility = View.GONE
                updateSubmitButton()
            }
        })

        // Must run after the watchers are attached so the prefilled text enables the button, and
        // after countries is filled in onCreate.
        selectedCountry = findDefaultCountry()
        prefillFields()
    }

    private fun onBackClicked(view: View) {
        onBackPressed()
    }

    private fun showParentLoginInfo() {
        val builder = AlertDialog.Builder(this)
        val view = layoutInflater.inflate(R.layout.dialog_parent_login_info, null)
        builder.setView(view)
        builder.setCancelable(true)

        val alertDialog: AlertDialog = builder.create()
        alertDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        view.findViewById<AppCompatButton>(R.id.btnUnderStood).setOnClickListener {
            dismissDialog(alertDialog,it)
        }

        alertDialog.show()
    }

    private fun dismissDialog(alertDialog: AlertDialog, view:View) {
        alertDialog.dismiss()
    }

    /**
     * The explanatory text follows the checkbox; the chosen state itself is read only in
     * submitSignUp.
     */
    private fun onParentToggled(binding: ActivitySignupV2Binding, buttonView: CompoundButton, isChecked: Boolean) {
        binding.tvParentInfo.visibility = if (isChecked) View.VISIBLE else View.GONE
    }

    private fun onParentInfoClicked(v:View) {
        showParentLoginInfo()
    }

    /**
     * Checks run in order and stop at the first failure: name, then the identifier-specific field,
     * then the mobile number. Example: with countryISO "44" and the country label "+44" the
     * prefixes match after stripping "+", so the number is checked against mobileRegex; a valid
     * number goes to OTP verification only when isEmailLogin is false and verification is
     * required, and any other valid case signs up directly.
     */
    private fun onSubmitClicked(binding: ActivitySignupV2Binding, countryISO: String?, mobileRegex: Regex?, view: View) {
        if (TextUtils.isEmpty(binding.etName.text.toString())) {
            binding.tvErrorName.text = getString(R.string.fill_this_too)
            binding.tvErrorName.visibility = View.VISIBLE
            ViewUtils.animateError(binding.tvErrorName)
            return
        }
        // Missing fields are only reported for the row that is required for this login type; an
        // optional, hidden or blank row falls through.
        when (loginType) {
            1 -> {
                if (isPhoneRequired) {
                    if (TextUtils.isEmpty(binding.etMobile.text.toString())) {
                        binding.tvErrorPhone.text = getString(R.string.enter_valid_mobile)
                        binding.tvErrorPhone.visibility = View.VISIBLE
                        ViewUtils.animateError(binding.tvErrorPhone)
                        return
                    }
                }
            }

            0 -> {
                if (isEmailVisible) {
                    if (TextUtils.isEmpty(binding.etEmail.text.toString())) {
                        binding.tvErrorEmail.text = getString(R.string.enter_valid_email)
                        binding.tvErrorEmail.visibility = View.VISIBLE
                        ViewUtils.animateError(binding.tvErrorEmail)
                        return
                    }
                    // Non-emptiness was just established above, so this block always runs and only
                    // the format check can fail here.
                    if (!TextUtils.isEmpty(binding.etEmail.text.toString())) {
                        if (!viewModel.isValidEmail(binding.etEmail.text.toString().trim())) {
                            binding.tvErrorEmail.text = getString(R.string.enter_valid_email)
                            binding.tvErrorEmail.visibility = View.VISIBLE
                            ViewUtils.animateError(binding.tvErrorEmail)
                            return
                        }
                    }
                }
            }
        }

        // A blank mobile field, or a country other than the organisation's, skips the regex check
        // and signs up directly.
        if (!TextUtils.isEmpty(binding.etMobile.text.toString())) {
            val isCountryIsoMatching = countryISO?.replace("+", "") == binding.tvCountry.text.toString()
                .replace("+", "")
            if (isCountryIsoMatching) {
                if (ViewUtils.isValidMobile(
                        if (loginType == 0) mobileOrEmail else binding.etMobile.text.toString(),
                        mobileRegex
                    )
                ) {
                    if (isEmailLogin) {
                        submitSignUp()
                    } else if (mobileVerificationRequired == AppConstants.YesNoFlag.YES.value) {
                        openLoginBottomSheet()
                    } else {
                        submitSignUp()
                    }
                } else {
                    binding.tvErrorPhone.text = getString(R.string.invalid_mobile_info)
                    binding.tvErrorPhone.visibility = View.VISIBLE
                    ViewUtils.animateError(binding.tvErrorPhone)
                }
            } else {
                submitSignUp()
            }
        } else {
            submitSignUp()
        }
    }

    /**
     * Every status toggles the progress bar; the button is disabled while loading and re-enabled
     * on both success and error so the user can retry.
     */
    private fun onSignUpStateChanged(resource: Resource<*>) {
        binding.progressBar.visibility = ViewUtils.toVisibility(resource.status == ResourceStatus.LOADING)
        when (resource.status) {
            ResourceStatus.LOADING -> {
                binding.btnContinue.isEnabled = false
            }
            ResourceStatus.SUCCESS -> {
                // OPEN_OTP means the server asks for verification first; the bottom sheet's result
                // later calls submitSignUp again with the token.
                if (resource.action == SignUpAction.OPEN_OTP) {
                    openLoginBottomSheet()
                } else if (resource.action == SignUpAction.OPEN_HOME) {
                    // The country signed up with is the user's from now on.
                    selectedCountry?.let { viewModel.dataManager.setCountryResponse(it) }
                    val userToken = viewModel.dataManager.userToken
                    // The token is saved for DeeplinkNavigator only when the data manager has one
                    // after sign-up.
                    if (userToken != null) {
                        DeeplinkNavigator.saveToken(userToken)
                    }
                    navigateToHome()
                }
                binding.btnContinue.isEnabled = true
            }
            ResourceStatus.ERROR -> {
                binding.btnContinue.isEnabled = true
            }
        }
    }

    /**
     * Opens the OTP flow in verification-only mode, passing the entered mobile (loginType 1) or
     * email (loginType 0, empty when the email row is hidden) as the value to verify.
     */
    fun openLoginBottomSheet() {
        val deepLinkModel = DeeplinkModel()
        deepLinkModel.screen = "UTIL_LOGIN_REGISTRATION"
        deepLinkModel.paramOne = "verification_only"
        deepLinkModel.paramTwo = when (loginType) {
            1 -> {
                binding.etMobile.text?.toString()
            }

            0 -> {
                if (isEmailVisible) binding.etEmail.text?.toString() else ""
            }

            else -> {
                ""
            }
        }
        val intent = Intent(this, LoginBottomSheetActivity::class.java)
        intent.putExtra("DEEPLINK_MODEL", deepLinkModel)
        // The request code must match the one checked in onActivityResult, or the returned token
        // is ignored.
        startActivityForResult(intent, 1354)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed verification leaves the screen as it was; only RESULT_OK stores
        // the returned token and session and resubmits.
        if (requestCode == 1354 && resultCode == Activity.RESULT_OK) {
            otpToken = data?.getStringExtra("param_otp_token") ?: ""
            sessionId = data?.getLongExtra("param_session_id", 0L) ?: 0L
            submitSignUp()
        }
    }

    private fun onCountryPickerClicked(view: View) {
        // Falls back to an empty list when no country extra was supplied, so the picker still
        // opens.
        val countryPickerDialog = CountryPickerDialog(this, selectedCountry, countries?: arrayListOf(), this,)
        countryPickerDialog.initViews()
        countryPickerDialog.show()
    }

    /**
     * Builds the request from the fields and the launch identifier; the !! calls rely on onCreate
     * having finished early when the identifier extra was missing.
     */
    private fun submitSignUp() {
        val name = binding.etName.text.toString().trim()
        val mobile: String
        val email: String
        if (loginType == 0) {
            email = binding.etEmail.text.toString().trim()
            mobile = mobileOrEmail!!
        } else {
            mobile = binding.etMobile.text.toString().trim()
            email = mobileOrEmail!!
        }

        // A local that shadows the field of the same name. It defaults to "91" and is overridden
        // by the picked country's ISO text with "+", spaces and commas removed, e.g. "+1 ,"
        // becomes "1".
        var countryCode = "91"
        selectedCountry?.let {
            if (!TextUtils.isEmpty(it.countryISO)) {
                countryCode = it.countryISO!!.trim()
                    .replace("+", "")
                    .replace(" ", "")
                    .replace(",", "")
            }
        }

        var type : Int? = null
        // Non-parent types keep the user model's type (null if there is no model); parent types
        // are resolved by the checkbox into PARENT or STUDENT.
        if(!ViewUtils.isParentUserType(userModel?.type)) {
            userModel?.let{
                type = it.type
            }
        }else{
            type = if(binding.cbParentLogin.isChecked){AppConstants.UserType2.PARENT.value}else{AppConstants.UserType2.STUDENT.value}
        }

        // Fingerprinting is asynchronous; the sign-up call is made only from its callback,
        // switched onto the main dispatcher, so nothing is sent until a fingerprint result exists.
        fingerprinter.getFingerprint(StabilityLevel.STABLE) { fingerPrintResult ->
            CoroutineScope(Dispatchers.Main).launch {
                viewModel.signUpWithFingerprint(type, name, countryCode, mobile, email, otpToken, sessionId, trueProfile, fingerPrintResult)
            }
        }
    }

    override fun onBackPressed() {
        // A guest-started flow restarts at the splash screen with a fresh task; otherwise the
        // identifier is handed back to the caller as the result.
        if (ViewUtils.isYesFlag(startedByGuest)) {
            val intent = Intent(this, KSplashActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finish()
        } else {
            val data = Intent()
            data.putExtra("param_email_num", mobileOrEmail)
            setResult(Activity.RESULT_OK, data)
            finish()
        }
        super.onBackPressed()
    }

    /**
     * Inserts a header row, holding the upper-cased first letter, before the first country and
     * wherever the first letter differs from the previous country's (compared case-insensitively).
     * Example: Chad, Chile, Denmark becomes C, Chad, Chile, D, Denmark. Headers follow the input
     * order, so an unsorted list yields repeated letters, and every name must be non-null and
     * non-empty or the indexing throws. A null list gives an empty one.
     */
    private fun groupCountriesByHeader(countryList: ArrayList<CountryResponse>?): ArrayList<CountryResponse> {
        var tempList = ArrayList<CountryResponse>()
        if (countryList != null) {
            var pos = 0
            for (countryResponse in countryList) {
                if (pos == 0) {
                    val countryResponse1 = CountryResponse()
                    val capitalizeName: String = countryResponse.countryname!![0].toString()
                        .uppercase(Locale.getDefault())
                    countryResponse1.countryname = capitalizeName
                    countryResponse1.header = true
                    tempList.add(countryResponse1)
                    tempList.add(countryResponse)
                } else {
                    val comparison = countryList[pos - 1]
                    if (countryResponse.countryname!![0].toString().lowercase(Locale.getDefault())
                        == comparison.countryname!![0].toString().lowercase(Locale.getDefault())) {
                        tempList.add(countryResponse)
                    } else {
                        val countryResponse2 = CountryResponse()
                        val capitalizeName = countryResponse.countryname!![0].toString()
                            .uppercase(Locale.getDefault())
                        countryResponse2.countryname = capitalizeName
                        countryResponse2.header = true
                        tempList.add(countryResponse2)
                        tempList.add(countryResponse)
                    }
                }
                pos++
            }
        }

        return tempList
    }

    /**
     * Locks any identity value already held by the user model so it cannot be changed; otherwise
     * it offers the phone-profile values, if any, as editable suggestions.
     */
    private fun prefillFields() {
        userModel?.let {
            if (!TextUtils.isEmpty(it.name)) {
                binding.etName.setText(it.name)
                binding.etNameHolder.setBackgroundResource(R.drawable.shape_rectangle_filled_gray_outline_gray_r6)
                // Non-focusable with no input type makes the field read-only while keeping it
                // clickable for the one-time explanation.
                binding.etName.isFocusable = false
                binding.etName.inputType = InputType.TYPE_NULL
                binding.etName.setTextColor(ContextCompat.getColor(this, R.color.colorSecondaryText))
                binding.etName.setOnClickListener { onNameClicked(it) }
            } else {
                trueProfile?.let { profile ->
                    val firstName = profile.firstName
                    val lastName = profile.lastName

                    // A missing part becomes the text "null", since the names are interpolated as
                    // they are.
                    binding.etName.setText("$firstName $lastName")
                    binding.etName.setSelection(binding.etName.length())
                }
                binding.etName.isEnabled = true
                binding.etName.setTextColor(ContextCompat.getColor(this, R.color.black))
            }
            if (loginType == 1 && !TextUtils.isEmpty(it.mobile)) {
                var phoneNumber = it.mobile!!
                // Only numbers longer than ten characters are trimmed, removing the first matching
                // prefix in this order. Example: "919876543210" becomes "9876543210";
                // "+919876543210" does not start with "0" or "91", so it loses three characters.
                if (phoneNumber.length > 10 ) {
                    phoneNumber = when {
                        phoneNumber.startsWith("0") -> phoneNumber.substring(1)
                        phoneNumber.startsWith("91") -> phoneNumber.substring(2)
                        phoneNumber.startsWith("+91") -> phoneNumber.substring(3)
                        else -> phoneNumber
                    }
                }
                binding.etMobile.setText(phoneNumber)
                binding.etMobile.setBackgroundResource(R.drawable.shape_rectangle_filled_gray_outline_gray_r6)
                // Making the mobile field non-focusable also tells onCountrySelected not to clear
                // it.
                binding.etMobile.isFocusable = false
                binding.etMobile.inputType = InputType.TYPE_NULL
            }
            if (loginType == 0 && !TextUtils.isEmpty(it.email)) {
                binding.etEmail.setText(it.email)
                binding.etEmail.isFocusable = false
                binding.etEmail.inputType = InputType.TYPE_NULL
                binding.etEmail.setBackgroundResource(R.drawable.shape_rectangle_filled_gray_outline_gray_r6)
            } else {
                // Used whenever the model's email is not prefilled, including for loginType 1
                // where the email row is hidden.
                trueProfile?.let {
                    if (ViewUtils.isValidText(it.email)) binding.etEmail.setText(it.email)
                }
            }
        }
    }

    /**
     * Returns the first country whose code matches the launch country code ignoring case, or null
     * when none match or no list was given, in which case submitSignUp falls back to its default
     * code.
     */
    private fun findDefaultCountry(): CountryResponse? {
        countries?.let {
            if (it.isNotEmpty()) {
                for (country in it) {
                    if (country.courtryCode.equals(countryCode, ignoreCase = true)) {
                        return country
                    }
                }
            }
        }
        return null
    }

    override fun onCountrySelected(country: CountryResponse) {
        isEmailLogin = false
        // Clears only an editable number, since a number typed for another country would no longer
        // fit; a prefilled, locked number is kept.
        if (binding.etMobile.isFocusable) binding.etMobile.setText("")
        selectedCountry = country
        // The label is set without adding "+", which is harmless for onSubmitClicked because it
        // strips "+" from both sides before comparing.
        binding.tvCountry.text = country.countryISO
    }

    /**
     * Mirrors the required-field rules of onSubmitClicked, so an optional or hidden row never
     * blocks the button; format checks happen only on submit.
     */
    private fun updateSubmitButton() {
        val isNameEmpty = binding.etName.text.isNullOrBlank()
        val isEmailEmpty = if (loginType == 0 && isEmailVisible) {
            binding.etEmail.text.isNullOrBlank()
        } else {
            false
        }
        val isMobileEmpty = if (loginType == 1 && isPhoneRequired) {
            binding.etMobile.text.isNullOrBlank()
        } else {
            false
        }
        binding.btnContinue.isEnabled = !(isNameEmpty || isEmailEmpty || isMobileEmpty)
    }

    private fun onNameClicked(view: View) {
        if (!hasShownNameInfo) {
            showMessage(R.string.name_has_been_set_by_your_tutor, true)
            hasShownNameInfo = true
        }
    }

    private fun navigateToHome() {
        // New users go to the student home flagged as coming from sign-up and are logged as
        // registrations; others go to the login landing screen when the view model asks for it,
        // otherwise to HomeActivity. All three clear the existing task.
        val intent = if (viewModel.isNewUser()) {
            viewModel.trackEvent(AnalyticsEvent.APP_LAUNCH.eventId, null, null, null, null)
            EventLogger.logEvent(this, "new_user_registered", null)
            Intent(this, StudentHomeActivity::class.java).putExtra("PARAM_AFTER_SIGNUP", true)
        } else if (viewModel.shouldShowLoginLanding()) {
            Intent(this, LoginLandingActivity::class.java)
        } else {
            Intent(this, HomeActivity::class.java)
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        // The user is identified before the events below are logged, and both events share the
        // same signup_source value, which records whether a phone profile was used.
        Analytics2.identifyUser(
            viewModel.dataManager.userId,
            viewModel.dataManager.userRole,
            viewModel.dataManager.orgId,
            this
        )
        val params: HashMap<String, Any> = HashMap()
        if (trueProfile != null) {
            params["signup_source"] = AppConstants.SignUpSource.TRUECALLER.value
        } else {
            params["signup_source"] = AppConstants.SignUpSource.DEFAULT.value
        }
        Analytics2.logEvent(
            "signed_up", params, this
        )
        Analytics2.logEvent(
            "logged_in", params, this
        )
        finish()
    }

}
