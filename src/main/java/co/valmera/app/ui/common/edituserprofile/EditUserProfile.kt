/*
 * Lets the user edit one profile section passed in through the intent, validates its editable
 * sub-sections when Save is tapped, and hands them to a SectionSubmitTask that submits through the
 * presenter. onCreate reads the section and sets the mode: a Basic Information section records the
 * current email, and a Bank Details section snapshots the original values and switches on the
 * bank-update path. Save either submits straight away or, for bank updates, goes through an email
 * check or a confirm dialog. Presenter callbacks such as onEmailVerifyResponse, onUpdateSuccess
 * and onProfileUpdated move the flow on, ending with the edited section returned as the activity
 * result. The adapter reports edits through InfoItemListener, and each change is written back into
 * sectionInfo.subSections, which is the list that gets validated and submitted.
 */
package co.valmera.app.ui.common.edituserprofile

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Patterns
import android.view.Menu
import android.view.MenuItem
import android.webkit.URLUtil
import android.widget.Toast
import co.valmera.app.R
import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.editProfile.VerifyEmailResponseModel
import co.valmera.app.data.model.studentprofile.info.InfoAdapterModel
import co.valmera.app.data.model.studentprofile.info.InfoItemModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.data.analytics.events.Analytics2
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.ui.common.utils.decoration.SpacingItemDecoration
import co.valmera.app.ui.common.utils.dialog.ConfirmDialog
import co.valmera.app.ui.common.utils.dialog.ConfirmDialog2
import co.valmera.app.ui.common.edituserprofile.bottomsheet.OtpVerifyBottomSheet
import co.valmera.app.ui.common.edituserprofile.bottomsheet.TermsConditionBottomSheet
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.DateUtils2
import app.main.core.utils.DrawableUtils
import co.valmera.app.utils.FileUtils
import co.valmera.app.utils.FileUtils2
import co.valmera.app.utils.ImageLoader
import com.downloader.Error
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import kotlinx.android.synthetic.main.activity_edit_user_profile.*
import java.io.File
import java.util.regex.Pattern
import javax.inject.Inject

/**
 * Serves as the presenter's view and as the item adapter's listener, so presenter results and
 * per-field edits both arrive here as callbacks.
 */
class EditUserProfile : BaseActivity(), EditProfileView, InfoItemListener {
    companion object {
        /**
         * Used twice: as the intent extra that holds a Bundle, and as the key of the parcelable
         * section inside that Bundle. onProfileUpdated writes the result back under the same pair.
         */
        val paramsDataKey = "PARAMS_DATA"
        val paramsPositionKey = "PARAMS_POSITION"
        val activityRequestCode = 2346
        /**
         * Intent extra for the user id given to SectionSubmitTask; -1 is passed when it is absent.
         */
        val userIdKey = "USER_ID"
        /**
         * Request code for the storage permission request made in onUploadClick.
         */
        val permissionRequestCode = 2345
    }

    @Inject
    internal lateinit var presenter: EditProfilePresenter<EditProfileView>
    private lateinit var infoItemAdapter: InfoItemAdapter
    /**
     * Section being edited. It is null when the intent carries no bundle, and then every
     * sub-section step is skipped.
     */
    private var sectionInfo: InfoAdapterModel? = null
    /**
     * Five uppercase letters, four digits, then one uppercase letter. matches() needs the whole
     * value to fit, so ABCDE1234F passes and abcde1234f fails.
     */
    private val panPattern = Regex("[A-Z]{5}[0-9]{4}[A-Z]")
    /**
     * Email recorded at start for a Basic Information section. The email check during Save runs
     * only when this is non-empty and differs from the typed value.
     */
    private var userEmail: String? = ""
    /**
     * Last key chosen in the payment gateway picker; onItemChanged copies it onto a bank_name item
     * only.
     */
    private var paymentGatewayKey: String? = ""
    /**
     * Set only for the Bank Details section. It selects the verify-and-confirm save path and the
     * bank_update type.
     */
    private var isBankUpdate: Boolean = false

    /**
     * Bank field values taken in onCreate before any edit; checkBankDetailsMatch compares them
     * with editedFields.
     */
    private val originalBankDetails = hashMapOf<String, String>()
    /**
     * Editable values keyed by sub-section key, filled by collectEditableFields on each Save of a
     * bank update. The regex checks and onSaveClicked read from here rather than from the items.
     */
    private val editedFields = hashMapOf<String, String>()

    /**
     * Holds the typed email value last passed to verifyMobileNumber; onResendRequested sends it
     * again.
     */
    private var mobileNumber: String? = ""

    /**
     * Saved mobile in the form shown by the OTP sheet, set at the end of onCreate.
     */
    private var maskedMobile: String? = ""

    /**
     * Order matters here: attachPresenter must run before any presenter call, and setupSubSections
     * needs sectionInfo to be read first.
     */
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_user_profile)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        // Both lookups are null-safe, so a missing extra leaves sectionInfo null instead of
        // failing.
        sectionInfo = intent.getBundleExtra(paramsDataKey)?.getParcelable(paramsDataKey)
        toolbar_title.text = String.format(getString(R.string.edit_section_name), sectionInfo?.sectionNameToShow)
        attachPresenter()
        recyclerView.addItemDecoration(SpacingItemDecoration(this.resources.getDimension(R.dimen.ayp_16dp).toInt(), 1))
        setupSubSections()
        // For an international organization the method returns here. No email or bank snapshot is
        // taken, isBankUpdate stays false and maskedMobile keeps its empty start value.
        if (ViewUtils.isTrue(presenter.organizationDetails()?.isInternational)) {
            return
        } else if (sectionInfo?.sectionName.equals("Basic Information", true)) {
            sectionInfo?.subSections?.forEach { subSection ->
                if (subSection.key.equals(AppConstants.FieldKey.EMAIL.value, true) && ViewUtils.isNotEmpty(subSection.value)) {
                    userEmail = subSection.value
                }
            }
        } else if (sectionInfo?.sectionName.equals("Bank Details", true)) {
            isBankUpdate = true
            sectionInfo?.subSections?.forEach { subSection ->
                if (ViewUtils.isNotEmpty(subSection.key)) {
                    // Blank keys are skipped, and a null value is stored as an empty string.
                    originalBankDetails[subSection.key ?: ""] = subSection.value ?: ""
                }
            }

        }
        // Any exception while reading the saved mobile is printed and ignored, and maskedMobile
        // keeps its previous value.
        try {
            // A 12-character number loses its first three characters
            maskedMobile = if (ViewUtils.hasLength(presenter.savedMobile()?.length, 12))
                presenter.savedMobile()?.removeRange(0, 3) else presenter.savedMobile()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Injection has to happen before presenter is used, because a lateinit property throws when it
     * is read before it is assigned.
     */
    private fun attachPresenter() {
        activityComponent().inject(this)
        presenter.attachView(this)
    }

    /**
     * Shows the description banner only when the section has an emblem, applies its text and
     * background colors, and binds the adapter to the sub-section list.
     */
    private fun setupSubSections() {
        tv_description.visibility = ViewUtils.toVisibility(sectionInfo?.descriptionEmblem != null)
        sectionInfo?.let { info ->
            info.descriptionEmblem?.let { descEmblem ->
                tv_description.text = descEmblem.text
                ImageLoader.setTextColor(tv_description, descEmblem.textColor, ImageLoader.getColor(this, R.color.gray66))
                ImageLoader.setBackgroundTint(DrawableUtils.getDrawable(R.drawable.rounded_corner_warning_bg, this), tv_description, descEmblem.backgroundColor,
                        ImageLoader.getColor(this, R.color.color_warning_message_bg))
            }
            info.subSections?.let { subSections ->
                infoItemAdapter = InfoItemAdapter(subSections, this, this)
                recyclerView.adapter = infoItemAdapter
                // Setting the cache size to the item count lets every row stay cached when it
                // scrolls off-screen instead of being recycled.
                recyclerView.setItemViewCacheSize(subSections.size)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_single_option, menu)
        menu.findItem(R.id.option_1).title = getString(R.string.save)
        return true
    }

    /**
     * Home closes the screen without saving. Save checks each editable sub-section in order and
     * stops at the first failure with a toast. submitOrSave runs only when every check passes.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        } else if (item.itemId == R.id.option_1) {
            if (isBankUpdate) {
                // For bank updates editedFields is refreshed from the current values first,
                // because the regex checks below and onSaveClicked read from it.
                collectEditableFields()
            }
            sectionInfo?.subSections?.filter {
                ViewUtils.isTrue(it.isValueEditable)
            }?.let { list ->
                list.forEach { subSection ->
                    if (subSection.key.equals("reason_of_change", true) && subSection.value.isNullOrEmpty()) {
                        // An empty reason_of_change takes the adapter's reason before the empty
                        // check, so a reason entered there counts as filled.
                        subSection.value = infoItemAdapter.reason()
                    }
                    // Empty or whitespace-only values are skipped unless mandatory. The type
                    // checks below run only on non-empty values.
                    if (TextUtils.isEmpty(subSection.value?.trim())) {
                        if (ViewUtils.isTrue(subSection.isMandatory)) {
                            showToast(String.format(getString(R.string.sub_section_name_mandatory), subSection.subSectionName))
                            return true
                        }
                    } else {
                        if (subSection.type == AppConstants.FieldType.TEXT.value) {
                            // AADHAR_NUMBER text must be digits only and exactly 12 characters
                            // long; each of the two checks has its own message.
                            if (subSection.key.equals(AppConstants.FieldKey.AADHAR_NUMBER.value, true) && !TextUtils.isDigitsOnly(subSection.value)) {
                                showToast(String.format(getString(R.string.sub_section_name_should_contain_digit), subSection.subSectionName))
                                return true
                            }
                            if (subSection.key.equals(AppConstants.FieldKey.AADHAR_NUMBER.value, true) && subSection.value?.length != 12) {
                                showToast(String.format(getString(R.string.sub_section_name_should_valid_length), subSection.subSectionName))
                                return true
                            }
                            // PAN_NUMBER text must be 10 characters and match panPattern, so
                            // lowercase letters or a digit in the last place fail.
                            if (subSection.key.equals(AppConstants.FieldKey.PAN_NUMBER.value, true) && (subSection.value?.length != 10 || !panPattern.matches(subSection.value.toString()))) {
                                showToast(String.format(getString(R.string.sub_section_name_should_valid), subSection.subSectionName))
                                return true
                            }
                            // When the typed email differs (ignoring case) from the one recorded
                            // at start, validation stops here either way. An invalid address shows
                            // a toast, a valid one opens OTP verification, and submitOrSave is not
                            // reached in this pass.
                            if (ViewUtils.isInternational(presenter.organizationDetails()?.isInternational) && subSection.key.equals("email", true) && ViewUtils.isNotEmpty(userEmail) && !userEmail.equals(subSection.value, true)) {
                                if (!DateUtils2.isValidEmail(subSection.value)) {
                                    showToast(String.format(getString(R.string.sub_section_name_should_valid_email), subSection.value))
                                } else {
                                    this.verifyMobileNumber(subSection.value)
                                }
                                return true
                            }
                            // beneficiary_name, ifsc_Code and account_number are checked against
                            // the sub-section's regularExpression using the value in editedFields,
                            // not subSection.value. matches() needs the whole string to fit.
                            if (ViewUtils.isInternational(presenter.organizationDetails()?.isInternational) && subSection.key.equals("beneficiary_name", true)&& ViewUtils.isNotEmpty(subSection.regularExpression)) {
                                if (!Pattern.compile(subSection.regularExpression?: "").matcher(editedFields["beneficiary_name"].toString()).matches()) {
                                    showToast(getString(R.string.invalid_text, subSection.subSectionName))
                                    return true
                                }
                            }

                            if (ViewUtils.isInternational(presenter.organizationDetails()?.isInternational) && subSection.key.equals("ifsc_Code", true)&& ViewUtils.isNotEmpty(subSection.regularExpression)) {
                                if (!Pattern.compile(subSection.regularExpression?:"").matcher(editedFields["ifsc_Code"].toString()).matches()) {
                                    showToast(getString(R.string.invalid_text, subSection.subSectionName))
                                    return true
                                }
                            }

                        } else if (subSection.type == AppConstants.FieldType.EMAIL.value) {
                            if (!DateUtils2.isValidEmail(subSection.value)) {
                                showToast(String.format(getString(R.string.sub_section_name_should_valid_email), subSection.subSectionName))
                                return true
                            }
                        } else if (subSection.type == AppConstants.FieldType.NUMBER.value) {
                            if (ViewUtils.isInternational(presenter.organizationDetails()?.isInternational) && subSection.key.equals("account_number", true)&& ViewUtils.isNotEmpty(subSection.regularExpression)) {
                                if (!Pattern.compile(subSection.regularExpression?:"").matcher(editedFields["account_number"].toString()).matches()) {
                                    showToast(getString(R.string.invalid_text, subSection.subSectionName))
                                    return true
                                }
                            }
                        } else if (subSection.type == AppConstants.FieldType.PERCENT.value) {
                            if (!DateUtils2.isValidPercent(subSection.value)) {
                                showToast(String.format(getString(R.string.sub_section_name_should_percentage), subSection.subSectionName))
                                return true
                            }
                        } else if (subSection.type == AppConstants.FieldType.MOBILE.value) {
                            // Patterns.PHONE is Android's general phone-number matcher, applied to
                            // the trimmed value.
                            if (!Patterns.PHONE.matcher(subSection.value.toString().trim()).matches()) {
                                showToast(String.format(getString(R.string.sub_section_name_should_valid_mobile), subSection.subSectionName))
                                return true
                            }
                        } else if (subSection.type == AppConstants.FieldType.URL_LINK.value) {
                            if (!URLUtil.isValidUrl(subSection.value.toString().trim())) {
                                showToast(getString(R.string.please_check_your_links_are_correct, subSection.subSectionName))
                                return true
                            }
                        }
                    }
                }
            }
            // Reached only when no check above returned early.
            submitOrSave()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Handles the file picker result. The request code doubles as the sub-section index, so a
     * result other than RESULT_OK, or one without data, changes nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null && resultCode == Activity.RESULT_OK) {
            // Photos are looked for first, then documents, and only the first URI is used.
            val selectedPhotos = data.getParcelableArrayListExtra<Uri>("SELECTED_PHOTOS")
                    ?: data.getParcelableArrayListExtra<Uri>("SELECTED_DOCS")
            // The request code is the position of the sub-section that picked the file
            val subSection = sectionInfo?.subSections?.get(requestCode)
            if (selectedPhotos != null && selectedPhotos.size > 0 && subSection != null) {
                // The URI is turned into a file path and uploadFile is set to true; onFileCleared
                // sets it back to false.
                subSection.value = FileUtils2.getPathFromUri(this,
                        selectedPhotos.first().toString())
                subSection.uploadFile = true
                sectionInfo?.subSections!!.set(requestCode, subSection)
                infoItemAdapter.notifyItemChanged(requestCode)
                showSuccessMessage(getString(R.string.file_selected_successfully))
            }
        }
    }

    /**
     * Bank updates go through onSaveClicked. Other sections show the loader and submit at once.
     */
    private fun submitOrSave() {
        if (isBankUpdate) {
            this.onSaveClicked()
        } else {
            showLoader()
            this.submitSections()
        }
    }

    /**
     * For an international organization with a new_email_id entry, the new address is validated,
     * compared with the current one, and sent through presenter.updateEmail, and the presenter's
     * later callbacks carry the flow on. In every other case a confirm dialog gates the
     * submission.
     */
    fun onSaveClicked() {
        if (ViewUtils.isInternational(presenter.organizationDetails()?.isInternational) && editedFields.containsKey("new_email_id")) {
            if (!DateUtils2.isValidEmail(editedFields["new_email_id"])) {
                showToast(getString(R.string.sub_section_name_should_valid_email, editedFields["new_email_id"]))
                return
            }
            // The current address is refused when entered again, ignoring case and any spaces
            // around the new value.
            if (presenter.currentEmail().equals(editedFields["new_email_id"]?.trim(), true)) {
                showToast(getString(R.string.email_id_already_registered))
                return
            }
            presenter.updateEmail(editedFields["new_email_id"])
        } else {
            // Submission happens only through the dialog's confirm action. Cancel does nothing and
            // leaves the screen as it is.
            ConfirmDialog(this, 3, R.drawable.ic_error_new, getString(R.string.confirm_bank_account_details), getString(R.string.please_cross_check_bank_account_details_added), getString(R.string.confirm_caps), object : ConfirmDialog.ConfirmDialogListener {
                override fun onSelect(position: Int) {
                    showLoader()
                    Analytics2.logEvent("bank_details_save_click", hashMapOf(), this@EditUserProfile)
                    submitSections()
                }

                override fun onCancel(position: Int) {
                }

            }, true, getString(R.string.cancel_caps), true).show()

        }

    }

    /**
     * After the email update succeeds, bank updates submit directly without the confirm dialog.
     * Other sections go through submitOrSave, which for them shows the loader and submits.
     */
    override fun onUpdateSuccess() {
        Toast.makeText(this, if (isBankUpdate) getString(R.string.bank_and_email_success) else getString(R.string.email_address_updated_successfully), Toast.LENGTH_SHORT).show()
        if (isBankUpdate) {
            showLoader()
            Analytics2.logEvent("bank_details_save_click", hashMapOf(), this)
            this.submitSections()
        } else {
            submitOrSave()
        }
    }

    /**
     * Opens OTP verification for the new_email_id value and passes editedFields along with the
     * update type.
     */
    override fun onShowOtp() {
        OtpVerifyBottomSheet(vmFactory, editedFields["new_email_id"], this, getUpdateType(), null, editedFields).show(supportFragmentManager, "OtpVerifyBottomSheet")
    }


    /**
     * Puts the edited section back into the launching intent under the same two keys it was read
     * from, and returns it with RESULT_OK.
     */
    override fun onProfileUpdated(baseResponseModel: BaseResponseModel) {
        val bundle = Bundle()
        bundle.putParcelable(paramsDataKey, sectionInfo)
        intent.putExtra(paramsDataKey, bundle)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Opens or downloads the item's file when write permission is held. Otherwise it only requests
     * the permission with permissionRequestCode and does not open anything in this call.
     */
    override fun onUploadClick(model: InfoItemModel) {
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            openOrDownloadFile(model)
        } else {
            val permissionsArray = presenter.permissionsFor(
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            requestPermissions(permissionRequestCode, *permissionsArray)
        }
    }

    /**
     * Kept until the next onItemChanged, which copies it onto a bank_name item.
     */
    override fun onPaymentGatewaySelected(selectedPaymentGatewayKey: String) {
        paymentGatewayKey = selectedPaymentGatewayKey
    }

    /**
     * Copies each editable sub-section's value into editedFields under its key, using an empty
     * string for a null value. Null keys are skipped, and entries from earlier Saves stay until
     * they are overwritten.
     */
    private fun collectEditableFields() {
        sectionInfo?.subSections?.filter {
            ViewUtils.isTrue(it.isValueEditable)
        }?.let { list ->
            list.forEach { subSection ->
                subSection.key?.let { key ->
                    editedFields[key] = subSection.value ?: ""
                }
            }
        }
    }

    /**
     * isMatched becomes false only when all three comparisons, beneficiary_name, ifsc_Code and
     * account_number in that order, fail ViewUtils.isMatch. If isMatch accepts the ifsc_Code
     * comparison, for example, the result is true whatever the other two fields hold.
     */
    private fun checkBankDetailsMatch(): Boolean {
        var isMatched = true
        if (!ViewUtils.isMatch(originalBankDetails["beneficiary_name"]?.equals(editedFields["beneficiary_name"], true))) {
            if (!ViewUtils.isMatch(originalBankDetails["ifsc_Code"]?.equals(editedFields["ifsc_Code"], true))) {
                if (!ViewUtils.isMatch(originalBankDetails["account_number"]?.equals(editedFields["account_number"], true))) {
                    isMatched = false
                }
            }
        }
        return isMatched
    }

    /**
     * Builds a non-cancelable confirm dialog; confirming opens TermsConditionBottomSheet with this
     * activity as its host.
     */
    private fun showBankDetailsDialog() {
        val dialog: Dialog = ConfirmDialog(this, 1, R.drawable.icon_verified_user, "", getString(R.string.update_bank_details_msg), getString(R.string.yes_update), object : ConfirmDialog.ConfirmDialogListener {
            override fun onSelect(position: Int) {
                TermsConditionBottomSheet(vmFactory, this@EditUserProfile).show(supportFragmentManager, "TermsConditionBottomSheet")
            }

            override fun onCancel(position: Int) {
            }
        }, true, getString(R.string.no_cancel))
        dialog.setCancelable(false)
        if (!dialog.isShowing) dialog.show()
    }


    /**
     * Builds a SectionSubmitTask over the current sub-sections and the USER_ID extra (-1 when
     * absent) and executes it. With no sub-sections the let yields null and execute is never
     * called.
     */
    private fun submitSections() {
        sectionInfo?.subSections?.let {
            SectionSubmitTask(it, this.presenter, intent.getIntExtra(userIdKey, -1))
        }?.execute()
    }

    override fun onResendRequested() {
        presenter.updateEmail(mobileNumber)
    }

    /**
     * If the response says the address already exists, only its message is shown. Otherwise bank
     * updates must pass checkBankDetailsMatch before the confirm dialog, and other sections get
     * the change-email dialog for the checked address.
     */
    override fun onEmailVerifyResponse(email: String?, verifyEmailResponseModel: VerifyEmailResponseModel) {
        if (ViewUtils.isTrue(verifyEmailResponseModel.data?.exists))
            showToast(verifyEmailResponseModel.message)
        else {
            if (isBankUpdate) {
                if (checkBankDetailsMatch()) {
                    showBankDetailsDialog()
                } else {
                    showToast(getString(R.string.invalid_account_details))
                }
            } else {
                showChangeEmailDialog(email)
            }
        }

    }

    /**
     * Each change clears paymentMethodKey unless the item is bank_name and a gateway was chosen,
     * then stores the item at its position. This bank_name comparison is case-sensitive, unlike
     * the other key checks. The row is redrawn only when the caller asks for it.
     */
    override fun onItemChanged(position: Int, item: InfoItemModel, isAdapterItemNeedUpdate: Boolean) {
        if (ViewUtils.isNotEmpty(paymentGatewayKey) && item.key.equals("bank_name")) {
            item.paymentMethodKey = paymentGatewayKey
        } else {
            item.paymentMethodKey = ""
        }
        sectionInfo?.subSections?.set(position, item)
        if (isAdapterItemNeedUpdate) infoItemAdapter.notifyItemChanged(position)
    }

    /**
     * Empties the value, clears uploadFile for the item at that position, then redraws that row.
     */
    override fun onFileCleared(position: Int) {
        sectionInfo?.subSections?.get(position)?.let {
            it.value = ""
            it.uploadFile = false
            sectionInfo?.subSections?.set(position, it)
            infoItemAdapter.notifyItemChanged(position)
        }
    }

    /**
     * Stores the value for resends, and opens the OTP sheet with the masked mobile only when a
     * saved mobile exists; otherwise it asks the user to enter one.
     */
    private fun verifyMobileNumber(mobile: String?) {
        mobileNumber = mobile
        if (ViewUtils.isNotEmpty(presenter.savedMobile())) {
            OtpVerifyBottomSheet(vmFactory, null, this, getUpdateType(), maskedMobile).show(supportFragmentManager, "OtpVerifyBottomSheet")
        } else {
            showToast(getString(R.string.enter_your_mobile_number))
        }
    }

    /**
     * The item's value is first treated as a local path, and an existing file opens directly.
     * Otherwise it is treated as a URL: a file of the same name in the download directory opens if
     * present, or is downloaded there and then opened.
     */
    private fun openOrDownloadFile(model: InfoItemModel){
        model.value?.let {  url ->
            if (url.isNotEmpty()) {
                val fileOnStorage = File(url)
                when {
                    fileOnStorage.exists() -> FileUtils2.openFile(this, fileOnStorage )
                    else -> {
                        val fileDownloadDir = FileUtils.getDownloadDir(this)
                        // Everything after the last "/" becomes the name. "docs/a.pdf" gives
                        // "a.pdf", and a value with no "/" is used whole, since -1 + 1 is 0.
                        var fileName = url.substring(url.lastIndexOf("/") + 1)
                        var outputFile: File? = FileUtils.getFile(this, fileName)
                        // A null outputFile makes this comparison false, so control reaches the
                        // else branch and returns there without opening anything.
                        if (outputFile?.exists() == false) { //File does not exist in directory
                            showLoader()
                            if (fileDownloadDir != null) {
                                PRDownloader.download(url, fileDownloadDir, fileName!!).build().start(object : OnDownloadListener {
                                    override fun onDownloadComplete() {
                                        hideLoader()
                                        // The file is looked up again by name after the download
                                        // finishes; a null result ends the callback without
                                        // opening it.
                                        outputFile = FileUtils.getFile(this@EditUserProfile, fileName)
                                        FileUtils2.openFile(this@EditUserProfile, outputFile ?: return )
                                    }

                                    override fun onError(error: Error) {
                                        hideLoader()
                                        Toast.makeText(this@EditUserProfile, getString(R.string.error_while_downloading_file), Toast.LENGTH_SHORT).show()
                                    }

                                })
                            }
                        } else {
                            FileUtils2.openFile(this, outputFile ?: return )
                        }
                    }
                }
            }
        }
    }

    /**
     * Confirming opens the OTP sheet for the given email with the update type. Because
     * setCancelable is false, the dialog closes only through its buttons.
     */
    private fun showChangeEmailDialog(email: String?) {
        val dialog: Dialog = ConfirmDialog2(
            this, 1, R.drawable.icon_verified_user, getString(R.string.update_email_address),
            getString(R.string.change_email_address, email), getString(R.string.yes_update),
            object : ConfirmDialog2.ConfirmDialogListener {
                override fun onSelect(position: Int) {
                    OtpVerifyBottomSheet(vmFactory, email, this@EditUserProfile, getUpdateType()).show(supportFragmentManager, "OtpVerifyBottomSheet")
                }

                override fun onCancel(position: Int) {}
            }, true, getString(R.string.no_cancel), true,
                getString(R.string.email_will_be_used_across_all_account_info_msg)
        )
        dialog.setCancelable(false)
        if (!dialog.isShowing) dialog.show()
    }

    /**
     * Tells the OTP sheet which flow started it: bank_update for the Bank Details section,
     * basic_update for every other section.
     */
    private fun getUpdateType(): String = if (isBankUpdate) "bank_update" else "basic_update"
}
