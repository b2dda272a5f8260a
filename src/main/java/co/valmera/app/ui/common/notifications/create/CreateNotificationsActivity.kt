/*
 * Screen for composing a notification with title, body, recipients, landing screen, optional
 * image, optional SMS and optional schedule, used for new notifications, for editing one passed in
 * the launching intent, and for forms prefilled by a view-action deep link. Sub-screens for
 * recipients, landing screen and image library return through onActivityResult, which copies the
 * chosen values into fields and views. While SMS is on, typing in the body feeds a debounced
 * subject that asks the presenter for an SMS count, and the answer arrives in onSmsCountLoaded. On
 * send, validateAndSend and sendNotification check the input, then buildRequestJson turns fields
 * and views into one JSON string. That string goes straight to the presenter for a remote image,
 * or to AttachmentUploadService otherwise. onCreate must run injectDependencies and setupViews
 * before filling in data, because later steps use the presenter, adapter and calendar they create.
 */
package co.valmera.app.ui.common.notifications.create

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.ScrollingMovementMethod
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.valmera.app.ValmeraApplication
import co.valmera.app.R
import co.valmera.app.data.analytics.AnalyticsTracker
import co.valmera.app.data.analytics.events.Analytics2
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.notifications.NotificationData
import co.valmera.app.data.model.notifications.RecipientModel
import co.valmera.app.data.model.sms.SmsCountDetailModel
import co.valmera.app.events.NotificationSentEvent
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.attachment.AttachmentUploadService
import co.valmera.app.ui.common.bottomSheet.MyBottomSheetDTO
import co.valmera.app.ui.common.loginV2.LoginLandingActivity
import co.valmera.app.ui.common.notifications.create.notificationRecipients.NotificationRecipientsActivity
import co.valmera.app.ui.common.notifications.landing.LandingActivity
import co.valmera.app.ui.common.notifications.landing.LandingModel
import co.valmera.app.ui.common.recipients.RecipientsAdapter
import co.valmera.app.ui.common.sheets.AttachmentListener
import co.valmera.app.ui.common.sheets.BottomSheetFragment
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.ui.common.utils.pickers.DatePickerFragment
import co.valmera.app.ui.common.utils.pickers.TimePickerFragment
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.DateUtils2
import co.valmera.app.utils.DateUtils3
import co.valmera.app.utils.DeeplinkNavigator
import co.valmera.app.utils.ErrorLogger
import co.valmera.app.utils.FileUtils2
import co.valmera.app.utils.ImageLoader

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject

import droidninja.filepicker.FilePickerBuilder
import droidninja.filepicker.models.sort.SortingTypes

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import javax.inject.Inject

import java.io.File
import java.util.Calendar
import java.util.concurrent.TimeUnit

import kotlin.math.roundToInt

import kotlinx.android.synthetic.main.activity_create_notifications.*

class CreateNotificationsActivity : BaseActivity(), NotificationView, RecipientsAdapter.Listener, AttachmentListener {
    private val logTag = "CreateNotificationsActi"

    // True once an existing notification was loaded from the intent. It blocks recipient changes,
    // keeps the loaded schedule time, selects the edit API tag and sends the stored id.
    private var isEditMode = false
    // Records which control opened the attachment sheet, "icon" or "text". Only those two clicks
    // set it, and onUploadTypeSelected reads it afterwards for analytics.
    lateinit var clickFrom: String
    // Chooses the send path. True means a https image from the library, a deep link or an intent
    // extra, and the request goes straight to the presenter. False means the request goes through
    // AttachmentUploadService.
    private var isRemoteImage = false
    // Set after a logged-in view-action launch, so that back opens LoginLandingActivity instead of
    // returning to the caller.
    private var isDeepLink = false

    private var totalNotificationCount = 0
    private var messageCount = 0
    // hasBatches, hasCourses and hasAppDownloads tell whether each recipient group is part of the
    // request. buildRequestJson adds a group's data only when its flag is set, and validateAndSend
    // needs at least one flag outside edit mode.
    private var hasBatches = false
    private var hasCourses = false
    private var hasAppDownloads = false
    // -1 means the recipient picker sent back no value. buildRequestJson sends allBatches or
    // allCourses only for other values, and the current value is passed back into the picker when
    // it is reopened.
    private var allBatchesSelected: Int? = -1
    private var allCoursesSelected: Int? = -1

    // Holds a local file path for a device pick, but only a display name for a library, deep-link
    // or loaded image. It is sent as imageName and, when non-empty, as the upload service's photo
    // list.
    private var imagePath: String? = ""
    // Remote image address. An empty string means there is none and keeps imageUrl out of the
    // request.
    private var imageUrl: String? = ""
    private var notificationId: String? = null
    private var landingModel: LandingModel? = null
    private var appDownloadsRecipient: RecipientModel? = null
    // Selections returned by the recipient picker. They are kept so the picker can be reopened
    // with them, and their value fields fill the id arrays of the request.
    private var selectedBatches: ArrayList<RecipientModel>? = null
    private var selectedCourses: ArrayList<RecipientModel>? = null
    private var unselectedBatches: ArrayList<RecipientModel>? = null
    private var unselectedCourses: ArrayList<RecipientModel>? = null
    // Chip texts shown by recipientsAdapter, such as "3 Batch(s)". removeRecipientAt finds a
    // chip's group by these suffixes, and sending in create mode needs the list to be non-empty.
    // Every assignment in this class sets a non-null list.
    private var recipientLabels: ArrayList<String>? = ArrayList()
    private var recipientsAdapter: RecipientsAdapter? = null
    // Created in setupViews and changed by the date and time pickers. sendNotification stops early
    // when it is null.
    private var scheduleCalendar: Calendar? = null
    // Feeds body text into a 500 ms debounce, so the SMS count is requested once typing pauses.
    // debounceDisposable holds that subscription until onDestroy.
    private var smsTextSubject: PublishSubject<String>? = null
    private var debounceDisposable: Disposable? = null
    private var smsTextWatcher: TextWatcher? = null
    // Built once, from the first SMS count response that carries info messages. Until then,
    // tapping the info text does nothing.
    private var smsInfoDialog: SmsInfoDialog? = null

    @Inject
    lateinit var presenter: NotificationPresenter<NotificationView>

    companion object {}

    override fun onDestroy() {
        // Ends the debounce subscription so that a pending emission can't call the presenter after
        // the activity is gone.
        debounceDisposable?.run {
            if (!isDisposed) {
                dispose()
            }
        }
        super.onDestroy()
    }

    // Starts a date-then-time chain. The date listener writes year, month and day into
    // scheduleCalendar and opens the time picker; the time listener writes hour and minute and
    // refreshes tv_data_time_schedule. If the time picker is dismissed, the calendar keeps the new
    // date but the label does not, and the label is what buildRequestJson reads.
    fun onSelectDateTimeClicked() {
        clearInputFocus()
        val datePickerFragment = DatePickerFragment()
        scheduleCalendar?.run {
            datePickerFragment.setInitialDate(
                    get(Calendar.YEAR),
                    get(Calendar.MONTH),
                    get(Calendar.DAY_OF_MONTH)
            )
        }
        // Days before today can't be picked. An earlier hour on today's date is still caught by
        // the past-time check in sendNotification.
        datePickerFragment.setMinDate(Calendar.getInstance().timeInMillis)
        datePickerFragment.setOnDateSetListener { year, month, dayOfMonth ->
            scheduleCalendar?.set(Calendar.YEAR, year)
            scheduleCalendar?.set(Calendar.MONTH, month)
            scheduleCalendar?.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            showTimePicker()
        }
        datePickerFragment.show(supportFragmentManager, DatePickerFragment.TAG)
    }

    // Clears focus and hides the keyboard before a picker dialog covers the form.
    private fun clearInputFocus() {
        et_notification_text.clearFocus()
        et_notification_title.clearFocus()
        hideKeyboard()
    }

    private fun showTimePicker() {
        val timePickerFragment = TimePickerFragment()
        scheduleCalendar?.run {
            timePickerFragment.setInitialTime(get(Calendar.HOUR_OF_DAY), get(Calendar.MINUTE), false)
        }
        timePickerFragment.setOnTimeSetListener { hourOfDay, minute ->
            scheduleCalendar?.set(Calendar.HOUR_OF_DAY, hourOfDay)
            scheduleCalendar?.set(Calendar.MINUTE, minute)
            // The label holds the scheduled time that buildRequestJson actually parses, so it must
            // change along with the calendar.
            scheduleCalendar?.time?.time?.let {
                tv_data_time_schedule.text = DateUtils3.formatDateTime(it)
            }
        }
        timePickerFragment.show(supportFragmentManager, TimePickerFragment.TAG)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Each branch matches the request code its launcher used: 101 for the landing screen, 112
        // for the recipient picker and 236 for the image library. 233 handles a result that
        // carries a SELECTED_PHOTOS list of URIs.
        when(requestCode){
            101 -> {
                if (data == null || resultCode != Activity.RESULT_OK) return
                totalNotificationCount = data.getIntExtra("TOTAL_NOTIFICATION_COUNT", 0)
                data.getParcelableExtra<LandingModel>("param_landing_model")?.let { landingModel ->
                    this.landingModel = landingModel
                    // A named target is shown by its name, otherwise the model's title is shown.
                    // Example: nameId.name "Algebra" shows "Algebra" even when a title is set.
                    // With nameId null and title "Store", it shows "Store". A nameId with an empty
                    // name leaves the label unchanged.
                    if (landingModel.nameId != null) {
                        if (!TextUtils.isEmpty(landingModel.nameId?.name)) {
                            tvLanding.text = landingModel.nameId?.name ?: null
                            tvChangeLanding.visibility = View.VISIBLE
                        }
                    } else if (!TextUtils.isEmpty(landingModel.title)) {
                        tvLanding.text = landingModel.title
                        tvChangeLanding.visibility = View.VISIBLE
                    }
                    trackLandingScreen(landingModel.screen)
                }
            }
            112 -> {
                // Cancel path. startRecipientPicker cleared the three flags before launching, so
                // they are rebuilt from the unchanged selections to restore the earlier state.
                if (data == null || resultCode != Activity.RESULT_OK) {
                    hasBatches = selectedBatches?.isNotEmpty() == true
                    hasCourses = selectedCourses?.isNotEmpty() == true
                    hasAppDownloads = appDownloadsRecipient?.name != null
                    return
                }
                // On success every selection is replaced and the chips are rebuilt. With 3
                // batches, 2 courses and an app-downloads recipient named X, the labels become "3
                // Batch(s)", "2 Course(s)" and X, in that order.
                recipientLabels = ArrayList()
                appDownloadsRecipient = data.getParcelableExtra<RecipientModel>("PARAM_APP_DOWNLOADS_OBJECT")
                selectedBatches = data.getParcelableArrayListExtra<RecipientModel>("PARAM_SELECTED_BATCHES_ARRAY")
                selectedCourses = data.getParcelableArrayListExtra<RecipientModel>("PARAM_SELECTED_COURSES_ARRAY")
                unselectedBatches = data.getParcelableArrayListExtra<RecipientModel>("PARAM_UNSELECTED_BATCHES_ARRAY")
                unselectedCourses = data.getParcelableArrayListExtra<RecipientModel>("PARAM_UNSELECTED_COURSES_ARRAY")
                allCoursesSelected = data.getIntExtra("PARAM_ALL_COURSES_SELECTED", -1)
                allBatchesSelected = data.getIntExtra("PARAM_ALL_BATCHES_SELECTED", -1)
                if (selectedBatches?.isNotEmpty() == true) {
                    hasBatches = true
                    recipientLabels?.add("${selectedBatches?.size} Batch(s)")
                }
                if (selectedCourses?.isNotEmpty() == true) {
                    hasCourses = true
                    recipientLabels?.add("${selectedCourses?.size} Course(s)")
                }
                // A recipient without a name is not counted or shown as a chip, although it is
                // still stored and passed to the picker again.
                if (appDownloadsRecipient != null) {
                    if (appDownloadsRecipient!!.name != null) {
                        hasAppDownloads = true
                        recipientLabels?.add(appDownloadsRecipient!!.name!!)
                    }
                }
                // An empty result clears the chips and shows a warning. The flags stay false, so
                // sending stays blocked.
                if (hasAppDownloads || hasBatches || hasCourses)
                    recipientLabels?.let { recipientsAdapter?.setItems(it) }
                else {
                    if (recipientLabels != null) {
                        recipientsAdapter?.clear()
                    }
                    showError(this.getString(R.string.select_atleast_one_recipient))
                }
            }
            233 -> {
                if (resultCode == Activity.RESULT_OK && data != null && data.getStringArrayListExtra("SELECTED_PHOTOS") != null) {
                    val fileUris: ArrayList<Uri>? = data.getParcelableArrayListExtra<Uri>("SELECTED_PHOTOS")
                    // Only the last URI is kept; launchFilePicker limits the picker to one photo.
                    if (fileUris != null && fileUris.size > 0) {
                        for (i in fileUris) {
                            imagePath = FileUtils2.getPathFromUri(this, i.toString())
                            // A device file replaces any remote image, so the upload-service path
                            // is used when sending.
                            imageUrl = ""
                            isRemoteImage = false
                        }
                        layout_image_atttach.visibility = View.VISIBLE
                        layout_image_atttach.findViewById<ImageView>(R.id.iv_download_attachment).visibility = View.GONE
                        ImageLoader.loadImage(layout_image_atttach.findViewById<ImageView>(R.id.iv_attachment), imagePath)
                        layout_image_atttach.findViewById<ProgressBar>(R.id.pb_downloading).visibility = View.GONE
                        val imageObject = File(imagePath!!)
                        val bmOptions = BitmapFactory.Options()
                        // Decodes only the bounds to read its width and height for the
                        // resolution check.
                        bmOptions.inJustDecodeBounds = true
                        BitmapFactory.decodeFile(imageObject.absolutePath, bmOptions)
                        val imageWidth = bmOptions.outWidth
                        val imageHeight = bmOptions.outHeight
                        // Ratios that round to 2 count as correct. 900x600 gives 1.5 and rounds to
                        // 2, so it is accepted. 800x600 gives 1.33 and rounds to 1, and 1500x600
                        // gives 2.5 and rounds to 3, so both are marked incorrect.
                        if (checkImageResolution(imageWidth, imageHeight) == 2) {
                            ll_image_resolution_correct.visibility = View.VISIBLE
                            ll_image_resolution_incorrect.visibility = View.GONE
                        } else {
                            ll_image_resolution_incorrect.visibility = View.VISIBLE
                            ll_image_resolution_correct.visibility = View.GONE
                        }
                        if (imagePath != null) {
                            val imageName = extractFileName(imagePath!!)
                            layout_image_atttach.findViewById<TextView>(R.id.tv_attachment).text = imageName
                        }
                        layout_image_atttach.findViewById<ImageView>(R.id.iv_attachment_type).setImageResource(R.drawable.ic_image_black)
                        // Removing clears only imagePath. imageUrl was already emptied above, so
                        // no image data is sent afterwards.
                        layout_image_atttach.findViewById<ImageView>(R.id.iv_remove_attachment).setOnClickListener {
                            layout_image_atttach.visibility = View.GONE
                            ll_image_resolution_incorrect.visibility = View.GONE
                            ll_image_resolution_correct.visibility = View.GONE
                            imagePath = ""
                        }
                        // Posted so the scroll happens after the newly shown attachment has been
                        // laid out.
                        scroll_layout.post {
                            scroll_layout.fullScroll(ScrollView.FOCUS_DOWN)
                        }
                    }
                }
            }
            236 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val bundle = data.getBundleExtra("data")
                    val imgUrl = bundle?.getString("imgUrl")
                    val imgtitle = bundle?.getString("imgTitle")
                    imgUrl?.let { imgUrl ->
                        if (imgUrl.startsWith("https")) {
                            layout_image_atttach.visibility = View.VISIBLE
                            layout_image_atttach.findViewById<ImageView>(R.id.iv_download_attachment).visibility = View.GONE
                            ll_image_resolution_incorrect.visibility = View.GONE
                            // Library images skip the size check and are always marked as correct.
                            ll_image_resolution_correct.visibility = View.VISIBLE
                            val trimmedUrl = imgUrl.trim()
                            val trimmedTitle = imgtitle?.trim()
                            imageUrl = trimmedUrl
                            // Here imagePath holds the library title, not a file path. With
                            // isRemoteImage true, it is only sent as imageName.
                            imagePath = trimmedTitle

                            isRemoteImage = true
                            Glide.with(baseContext).load(trimmedUrl).into(layout_image_atttach.findViewById<ImageView>(R.id.iv_attachment))
                            layout_image_atttach.findViewById<ProgressBar>(R.id.pb_downloading).visibility = View.GONE
                            layout_image_atttach.findViewById<TextView>(R.id.tv_attachment).text = trimmedTitle
                            layout_image_atttach.findViewById<ImageView>(R.id.iv_attachment_type).setImageResource(R.drawable.ic_image_black)
                            layout_image_atttach.findViewById<ImageView>(R.id.iv_remove_attachment).setOnClickListener {
                                layout_image_atttach.visibility = View.GONE
                                ll_image_resolution_correct.visibility = View.GONE
                                imagePath = ""
                                imageUrl = ""
                                isRemoteImage = false
                            }
                            scroll_layout.post {
                                scroll_layout.fullScroll(ScrollView.FOCUS_DOWN)
                            }
                        }
                    }
                }
            }
        }
    }

    fun checkImageResolution(width: Int, height: Int): Int {
        // The width over the height, rounded. Example: 1200x600 and 1199x600 give 2 (accepted).
        // Height must be non-zero.
        val imageRatio = width.toFloat() / height
        return imageRatio.roundToInt()
    }


    // Returns the text after the last slash, or the whole string when there is no slash:
    // "dir/sub/pic.jpg" gives "pic.jpg", and "pic.jpg" stays "pic.jpg".
    fun extractFileName(attachment: String): String {
        return attachment.substring(attachment.lastIndexOf("/") + 1)
    }

    // sendNotification and onSuccess also close the screen through this method, so after a
    // deep-link launch they too end on LoginLandingActivity.
    override fun onBackPressed() {
        if (isDeepLink) {
            startActivity(Intent(this, LoginLandingActivity::class.java))
            finish()
            isDeepLink = false
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_notifications)

        // Injection must come first, because the deep-link branch below and bindListeners both
        // call the presenter.
        injectDependencies()
        // Creates the adapter, calendar and SMS watcher that populateFromNotification and
        // bindListeners rely on.
        setupViews()

        val action = intent.action
        if (action!=null && action == Intent.ACTION_VIEW) {
            try {
                if (presenter.isLoggedIn()) {
                    val uri = intent?.data
                    val segments = uri?.pathSegments
                    val size = segments?.size
                    // Path segments from index 2 onward fill the title, body and image URL in
                    // turn. For example, /a/b/Hello/World has 4 segments and gives title "Hello"
                    // and body "World". Any other count leaves the form empty but still marks the
                    // launch as a deep link.
                    when (size) {
                        3 -> {
                            et_notification_title.setText(segments!![2])
                        }
                        4 -> {
                            et_notification_title.setText(segments!![2])
                            et_notification_text.setText(segments[3])
                        }
                        5 -> {
                            et_notification_title.setText(segments!![2])
                            et_notification_text.setText(segments[3])
                            val imageUrl = segments[4]
                            imageUrl?.let {
                                if (imageUrl.isNotEmpty())
                                    showImageAttachment(imageUrl.trim())
                            }
                        }
                    }
                    isDeepLink = true
                } else {
                    // A logged-out launch goes to login. bindListeners still runs afterwards,
                    // since only the exception branch returns.
                    startActivity(Intent(this, LoginLandingActivity::class.java))
                    finish()
                }

            } catch (e: Exception) {
                // Any failure while reading the link closes the screen, and returning here skips
                // bindListeners.
                ErrorLogger.logException(e)
                showMessage(R.string.error_loading)
                finish()
                return
            }
        } else {
            // A plain launch can prefill title, body and banner image from extras. An edit payload
            // is applied after them, so its values replace theirs wherever both are set.
            if (intent.hasExtra("PARAM_NOTIFICATION_TITLE_TEXT")) {
                val title = intent.getStringExtra("PARAM_NOTIFICATION_TITLE_TEXT")
                et_notification_title.setText(title)
            }

            if (intent.hasExtra("PARAM_NOTIFICATION_DETAIL_TEXT")) {
                val title = intent.getStringExtra("PARAM_NOTIFICATION_DETAIL_TEXT")
                et_notification_text.setText(title)
            }

            if (intent.hasExtra("PARAM_NOTIFICATION_BANNER_IMAGE_URL")) {
                val imageUrl = intent.getStringExtra("PARAM_NOTIFICATION_BANNER_IMAGE_URL")
                imageUrl?.let {
                    if (imageUrl.isNotEmpty())
                        showImageAttachment(imageUrl.trim())
                }
            }

            val isEditing = (intent.hasExtra("PARAM_NOTIFICATION_DATA")
                    && intent.getParcelableExtra<NotificationData>("PARAM_NOTIFICATION_DATA") != null)
            if (isEditing) {
                // isEditMode is still false while populating and becomes true right after, before
                // bindListeners reads it.
                populateFromNotification(intent)
                isEditMode = true
            }
        }
        bindListeners()
    }

    @SuppressLint("SetTextI18n")
    private fun populateFromNotification(data: Intent) {
        val notificationData = data.getParcelableExtra<NotificationData>("PARAM_NOTIFICATION_DATA")
        notificationId = notificationData?._id
        recipientsAdapter?.setRemovable(false)

        // populate notification title
        if (!TextUtils.isEmpty(notificationData!!.type)) {
            et_notification_title.setText(DateUtils2.formatTitle(notificationData.type))
        }

        // populate send sms
        val sendSms = notificationData.sendSMS
        // The watcher is added directly here because the checkbox listener isn't registered until
        // bindListeners runs.
        if (sendSms != null && sendSms.toInt() == 1) {
            cb_send_sms_homework_old.isChecked = true
            sms_unit_info_tv.visibility = View.VISIBLE
            donut_progress.visibility = View.VISIBLE
            et_notification_text.addTextChangedListener(smsTextWatcher)
        }

        // populate notification text
        if (!TextUtils.isEmpty(notificationData.message)) {
            et_notification_text.setText(notificationData.message)
            // messageCount only feeds the SMS click analytics.
            messageCount = notificationData.message!!.length
        }

        // populate landing screen
        if (!TextUtils.isEmpty(notificationData.deeplinkForEdit)) {
            // deeplinkForEdit holds the JSON that buildRequestJson writes from landingModel, so it
            // reads back into the same type.
            val returnObject: LandingModel? = Gson().fromJson(notificationData.deeplinkForEdit, LandingModel::class.java)
            returnObject?.let { landingModel ->
                this.landingModel = landingModel
                landingModel.nameId?.run {
                    if (!TextUtils.isEmpty(landingModel.nameId?.name)) {
                        tvLanding.text = landingModel.nameId?.name ?: null
                        tvChangeLanding.visibility = View.VISIBLE
                    }
                } ?: run {
                    if (!TextUtils.isEmpty(landingModel.title)) {
                        tvLanding.text = landingModel.title
                        tvChangeLanding.visibility = View.VISIBLE
                    }
                }
            }
        }

        // populate schedule
        if (!TextUtils.isEmpty(notificationData.scheduledAt)) {
            sw_later_schedule.isChecked = true
            b_done.text = getString(R.string.schedule)
            ll_schedule_later.visibility = View.VISIBLE
            println("Scheduled at time received from server: ${notificationData.scheduledAt}")
            // scheduleCalendar already exists because setupViews ran first. The server string is
            // parsed with a literal Z in the pattern, and only the label set below is read back
            // when sending.
            scheduleCalendar?.setTime(DateUtils2.parseDate(notificationData.scheduledAt, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"))
            println("Scheduled at time received from server to IST: ${scheduleCalendar?.getTime()}")
            scheduleCalendar?.time?.time?.let {
                tv_data_time_schedule.text = DateUtils3.formatDateTime(it)
            }
        }

        // populate image url
        if (ViewUtils.isNotNull(notificationData.imageUrl)) {
            // isRemoteImage is not set here. Sending after an edit therefore goes through
            // AttachmentUploadService, which gets imageName in PARAM_PHOTOS when that name is
            // non-empty.
            imageUrl = notificationData.imageUrl.toString()
            layout_image_atttach.visibility = View.VISIBLE
            ImageLoader.loadImageWithPlaceholder(layout_image_atttach.findViewById<ImageView>(R.id.iv_attachment), notificationData.imageUrl, R.drawable.course_placeholder)
            imagePath = notificationData.imageName
            layout_image_atttach.findViewById<ImageView>(R.id.iv_download_attachment).visibility = View.GONE
            layout_image_atttach.findViewById<ProgressBar>(R.id.pb_downloading).visibility = View.GONE
            if (!TextUtils.isEmpty(notificationData.imageName)) {
                layout_image_atttach.findViewById<TextView>(R.id.tv_attachment).visibility = View.VISIBLE
                layout_image_atttach.findViewById<TextView>(R.id.tv_attachment).text = notificationData.imageName
            } else
                layout_image_atttach.findViewById<TextView>(R.id.tv_attachment).visibility = View.INVISIBLE

            layout_image_atttach.findViewById<ImageView>(R.id.iv_attachment_type).setImageResource(R.drawable.ic_image_black)
            layout_image_atttach.findViewById<ImageView>(R.id.iv_remove_attachment).setOnClickListener {
                layout_image_atttach.visibility = View.GONE
                imagePath = ""
                imageUrl = ""
            }
        }

        // populate recipients
        if (!TextUtils.isEmpty(notificationData.recipients)) {
            // Stored recipients arrive as one comma-separated string and are only displayed.
            val labels = notificationData.recipients!!.split(",")
            recipientsAdapter?.setItems(ArrayList<String>(labels))
        }
    }

    private fun setupViews() {
        setupToolbar()
        // The third argument makes chips removable; populateFromNotification turns that off for
        // edits.
        recipientsAdapter = RecipientsAdapter(this, ArrayList(), true, this)
        rv_recipients.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rv_recipients.adapter = recipientsAdapter
        scheduleCalendar = Calendar.getInstance()
        et_notification_text.movementMethod = ScrollingMovementMethod()

        smsTextSubject = PublishSubject.create()
        // debounce waits until 500 ms pass without new text, then the count request runs on the
        // main thread. Errors are only printed, and after an error the subscription ends, so later
        // typing asks for no count.
        debounceDisposable = smsTextSubject!!
                .debounce(500, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({ s ->
                    presenter.requestSmsCount(s, "TYPE_CUSTOM_NOTIFICATION")
                }, { (it as java.lang.Throwable).printStackTrace() })

        sms_unit_info_tv?.setOnClickListener {
            smsInfoDialog?.show(supportFragmentManager, null)
        }

        smsTextWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Blank text resets the gauge to 0 without a request.
                if (s?.toString().isNullOrBlank()) {
                    donut_progress.progress = 0f
                    donut_progress.text = "0"
                } else {
                    smsTextSubject?.onNext(s.toString())
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        }
    }

    private fun bindListeners() {

        // Both attachment controls open the same two-item sheet. Item ids 0 and 1 are matched in
        // onUploadTypeSelected.
        iv_add_attachment.setOnClickListener {
            clickFrom = "icon"
            val list = arrayListOf(
                    MyBottomSheetDTO(this.getString(R.string.label_select_from_library), R.drawable.ic_image_gray, 0),
                    MyBottomSheetDTO(this.getString(R.string.label_upload_image), R.drawable.ic_upload_gray, 1)
            )
            val fragment = BottomSheetFragment(supportFragmentManager, this, true)
            fragment.show(supportFragmentManager, "Select Upload Type")
            fragment.setItems(list)
        }

        tv_add_attachment.setOnClickListener {
            clickFrom = "text"
            val list = arrayListOf(
                    MyBottomSheetDTO(this.getString(R.string.label_select_from_library), R.drawable.ic_image_gray, 0),
                    MyBottomSheetDTO(this.getString(R.string.label_upload_image), R.drawable.ic_upload_gray, 1)
            )
            val fragment = BottomSheetFragment(supportFragmentManager, this, true)
            fragment.show(supportFragmentManager, "Select Upload Type")
            fragment.setItems(list)
        }

        ll_btn_schedule_later.setOnClickListener { onSelectDateTimeClicked() }

        // A new notification starts with the current time as its schedule label; an edit keeps the
        // loaded time.
        if (!isEditMode) {
            tv_data_time_schedule.text = DateUtils3.formatDateTime(Calendar.getInstance().time.time)
        }
        sw_later_schedule.setOnCheckedChangeListener { _, isChecked ->
            val properties = hashMapOf<String, Any>(
                    "isEdit" to isEditMode,
                    "isChecked" to isChecked
            )
            if (isChecked) {
                trackNotificationEvent("Notif schedule click")
                b_done.text = getString(R.string.schedule)
                ll_schedule_later.visibility = View.VISIBLE
                // In create mode, turning the switch on resets the schedule to now. In edit mode
                // the loaded time is kept.
                if (!isEditMode) {
                    scheduleCalendar = Calendar.getInstance()
                    scheduleCalendar?.time?.time?.let {
                        tv_data_time_schedule.text = DateUtils3.formatDateTime(it)
                    }
                }
            } else {
                b_done.text = getString(R.string.send)
                ll_schedule_later.visibility = View.GONE
            }
            AnalyticsTracker.logScheduleToggle(this, properties)
        }

        llLandingContainer.setOnClickListener {
            val properties = hashMapOf<String, Any>(
                    "isEdit" to isEditMode
            )
            val intent = Intent(this, LandingActivity::class.java)

            // The current selection is passed in so the landing screen can open with it. Analytics
            // records its title, or None when nothing is selected.
            landingModel?.let {
                properties["selectedScreen"] = it.title.toString()
                intent.putExtra("param_landing_model", landingModel)
            } ?: run {
                properties["selectedScreen"] = "None"
            }

            AnalyticsTracker.logLandingClick(this, properties)
            startActivityForResult(intent, 101)
        }

        ll_select_recipients.setOnClickListener { startRecipientPicker() }

        iv_add_recipient.setOnClickListener {
            val properties = hashMapOf<String, Any>(
                    "isEdit" to true
            )
            recipientsAdapter?.let {
                properties["selectedCount"] = it.itemCount
            }
            AnalyticsTracker.logRecipientsAdd(this, properties)
            startRecipientPicker()
        }

        // Create mode needs at least one recipient chip before validation. Edit mode goes straight
        // to validation.
        b_done.setOnClickListener {
            trackNotificationEvent("Notification send click")

            if (!isEditMode) {
                val labelCt = recipientLabels?.size!!
                if (labelCt > 0) {
                    validateAndSend()
                } else {
                    showError(this.getString(R.string.select_atleast_one_recipient))
                }
            } else
                validateAndSend()
        }

        cb_send_sms_homework_old.setOnClickListener {
            val properties = hashMapOf<String, Any>(
                    "msgLength" to et_notification_text.text.toString().length,
                    "msgCount" to messageCount,
                    "isNotificationEdit" to isEditMode
            )
            AnalyticsTracker.logSmsInfoClick(this, properties)
        }

        // Turning SMS on requests a count for the current text at once, then follows typing
        // through the watcher. Turning it off stops count requests.
        cb_send_sms_homework_old.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                sms_unit_info_tv.visibility = View.VISIBLE
                donut_progress.visibility = View.VISIBLE
                presenter.requestSmsCount(et_notification_text.text.toString(), "TYPE_CUSTOM_NOTIFICATION")
                et_notification_text.addTextChangedListener(smsTextWatcher)

            } else {
                sms_unit_info_tv.visibility = View.GONE
                donut_progress.visibility = View.GONE
                et_notification_text.removeTextChangedListener(smsTextWatcher)
            }
        }
        // The listener above is already registered, so when this value differs from the current
        // state the listener runs. The session flag therefore decides the final SMS state, in edit
        // mode too.
        cb_send_sms_homework_old.isChecked = ViewUtils.isTrue(presenter.getSession().isSmsEnabled)
    }

    private fun trackLandingScreen(screenName: String?) {
        // Only these three screen values are tracked; any other value logs nothing.
        when (screenName) {
            "SCREEN_HOME" -> {
                trackEvent("Notifications_Landing Screen Home Screen Click", hashMapOf())
            }
            "SCREEN_STORE" -> {
                trackEvent("Notifications_Landing Screen Store Tab Click", hashMapOf())
            }
            "COURSE_DETAILS" -> {
                trackEvent("Notifications_Landing Screen Specific Course Click", hashMapOf())
            }
        }
    }

    private fun trackEvent(eventName: String, properties: HashMap<String, Any>) {
        AnalyticsTracker.logEvent(eventName, properties, this)
    }

    // clickFrom was set by the control that opened the sheet. Id 0 opens the library and id 1
    // opens the device picker.
    override fun onUploadTypeSelected(item: MyBottomSheetDTO, tag: String?) {
        when (item.id) {
            0 -> {
                openImageLibrary(clickFrom)
            }
            1 -> {
                pickImageWithPermission(clickFrom)
            }
        }
    }

    // Shows a remote image given by URL from a deep link or intent extra. The display name is the
    // last path part, and sending goes through the presenter.
    private fun showImageAttachment(url: String) {
        layout_image_atttach.visibility = View.VISIBLE
        layout_image_atttach.findViewById<ImageView>(R.id.iv_download_attachment).visibility = View.GONE
        ll_image_resolution_incorrect.visibility = View.GONE
        ll_image_resolution_correct.visibility = View.VISIBLE

        val imageUrl = url
        val imageName = extractFileName(url)
        this.imageUrl = imageUrl
        imagePath = imageName

        isRemoteImage = true
        Glide.with(baseContext).load(url).into(layout_image_atttach.findViewById<ImageView>(R.id.iv_attachment))
        layout_image_atttach.findViewById<ProgressBar>(R.id.pb_downloading).visibility = View.GONE
        layout_image_atttach.findViewById<TextView>(R.id.tv_attachment).text = imageName
        layout_image_atttach.findViewById<ImageView>(R.id.iv_attachment_type).setImageResource(R.drawable.ic_image_black)
        layout_image_atttach.findViewById<ImageView>(R.id.iv_remove_attachment).setOnClickListener {
            layout_image_atttach.visibility = View.GONE
            ll_image_resolution_correct.visibility = View.GONE
            imagePath = ""
            this.imageUrl = ""
            isRemoteImage = false
        }
        scroll_layout.post {
            scroll_layout.fullScroll(ScrollView.FOCUS_DOWN)
        }
    }

    // The analytics event name is fixed; the passed name reaches only AppConstants.logAction.
    private fun trackNotificationEvent(event: String) {
        AnalyticsTracker.logEvent(
                "Notifications_Add Image click",
                hashMapOf(),
                this
        )

        AppConstants.logAction(event)
    }

    private fun openImageLibrary(clickFrom: String) {
        val properties = hashMapOf<String, Any>(
                "isEdit" to isEditMode,
                "clickFrom" to clickFrom
        )
        trackNotificationEvent("Notification add image")
        AnalyticsTracker.logEvent(
                "Notifications_Add Image Select from Library click",
                hashMapOf(),
                this
        )

        // The library opens as a web view through DeeplinkNavigator, using the configured library
        // type. Its result returns under request code 236.
        val deeplinkModel = DeeplinkModel()
        deeplinkModel.screen = "UTIL_WEBVIEW"
        deeplinkModel.paramOne = "http://library.example/?token={hash}"
        val intent = DeeplinkNavigator.getLibraryIntent(this, deeplinkModel, presenter.getLibraryConfig().type)
        startActivityForResult(intent, 236)

        AnalyticsTracker.logProperties(this, properties)
    }

    private fun pickImageWithPermission(clickFrom: String) {

        val properties = hashMapOf<String, Any>(
                "isEdit" to isEditMode,
                "clickFrom" to clickFrom
        )
        trackNotificationEvent("Notification add image")
        AnalyticsTracker.logEvent(
                "Notifications_Add Image Upload Image click",
                hashMapOf(),
                this
        )

        // Both storage-write and camera permissions must be held to open the picker. Otherwise
        // they are requested with code 346, and the picker isn't opened in this call.
        if (hasPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) && hasPermission(android.Manifest.permission.CAMERA)) {
            properties["cameraPermission"] = true
            launchFilePicker()
        } else {
            properties["cameraPermission"] = false
            val permissions = presenter.getPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
            requestAppPermissions(346, *permissions)
        }

        AnalyticsTracker.logProperties(this, properties)
    }

    private fun launchFilePicker() {
        // At most one photo, with camera support turned off.
        FilePickerBuilder.getInstance().setMaxCount(1).setActivityTheme(R.style.FilePickerTheme).enableCameraSupport(false).sortDocumentsBy(SortingTypes.NAME).pickPhoto(this)
    }

    // Edit mode forbids changing recipients. Each flag is cleared for every group that is passed
    // in, and the cancel branch of onActivityResult rebuilds the flags.
    private fun startRecipientPicker() {
        if (!isEditMode) {
            val intent = Intent(this, NotificationRecipientsActivity::class.java)
            intent.putExtra("PARAM_ALL_COURSES_SELECTED", allCoursesSelected)
            intent.putExtra("PARAM_ALL_BATCHES_SELECTED", allBatchesSelected)

            if (selectedBatches != null) {
                hasBatches = false
                intent.putParcelableArrayListExtra("PARAM_SELECTED_BATCHES_ARRAY", selectedBatches)
            }

            if (selectedCourses != null) {
                hasCourses = false
                intent.putParcelableArrayListExtra("PARAM_SELECTED_COURSES_ARRAY", selectedCourses)
            }

            if (appDownloadsRecipient != null) {
                hasAppDownloads = false
                intent.putExtra("PARAM_APP_DOWNLOADS_OBJECT", appDownloadsRecipient)
            }

            if (unselectedBatches != null) {
                intent.putParcelableArrayListExtra("PARAM_UNSELECTED_BATCHES_ARRAY", unselectedBatches)
            }

            if (unselectedCourses != null) {
                intent.putParcelableArrayListExtra("PARAM_UNSELECTED_COURSES_ARRAY", unselectedCourses)
            }

            startActivityForResult(intent, 112)
        } else {
            Toast.makeText(this, this.getString(R.string.you_cant_edit_this), Toast.LENGTH_SHORT).show()
        }
    }

    // Chips are matched by label, ignoring case. Text containing "Course(s)" or "Batch(s)" clears
    // that selection list, and any other chip is taken as the app-downloads recipient. Nothing is
    // removed in edit mode or when the list is empty. The unselected lists and the all-selected
    // values stay as they were.
    override fun removeRecipientAt(position: Int) {
        recipientLabels?.run {
            if (size < 1) {
                return@run
            }
            if (!isEditMode) {
                when {
                    get(position).contains("Course(s)", true) -> {
                        hasCourses = false
                        selectedCourses?.clear()
                        removeAt(position)
                        recipientsAdapter?.setItems(this)
                    }
                    get(position).contains("Batch(s)", true) -> {
                        hasBatches = false
                        selectedBatches?.clear()
                        removeAt(position)
                        recipientsAdapter?.setItems(this)
                    }
                    else -> {
                        hasAppDownloads = false
                        appDownloadsRecipient = null
                        removeAt(position)
                        recipientsAdapter?.setItems(this)
                    }
                }
            }
        }
    }

    override fun onSuccess() {
        onBackPressed()
    }

    // Builds the request body from the views and fields. The title field is sent as
    // notificationType, and recipient data is added only in create mode.
    private fun buildRequestJson(): String? {
        val notificationJson = JsonObject()
        notificationJson.addProperty("notificationText", et_notification_text.text.toString())
        notificationJson.addProperty("notificationType", et_notification_title.text.toString())

        if (!isEditMode) {
            recipientLabels?.run {
                // joinToString separates with ", ", so chips "3 Batch(s)" and "2 Course(s)" become
                // "3 Batch(s), 2 Course(s)".
                val recipientsString = this.joinToString()
                notificationJson.addProperty("recipients", recipientsString)
            }

            if (hasCourses) {
                val coursesArray = JsonArray()
                // hasCourses is set true only when selectedCourses was non-empty, and
                // removeRecipientAt clears it along with the list, so the list is present here.
                selectedCourses!!.forEach { course ->
                    coursesArray.add(course.value)
                }

                notificationJson.add("courseIdArr", coursesArray)
            }

            if (allCoursesSelected != -1) {
                notificationJson.addProperty("allCourses", allCoursesSelected)
            }

            if (hasBatches) {
                val batchesArray = JsonArray()
                selectedBatches!!.forEach { batch ->
                    batchesArray.add(batch.value)
                }

                notificationJson.add("batchIdArr", batchesArray)
            }

            if (allBatchesSelected != -1) {
                notificationJson.addProperty("allBatches", allBatchesSelected)
            }

            if (hasAppDownloads) {
                notificationJson.addProperty("appDownloads", appDownloadsRecipient?.value)
            }

            unselectedBatches?.let {
                val unselectedBatchIdArr = JsonArray()
                it.forEach { recipientModel ->
                    unselectedBatchIdArr.add(recipientModel.value)
                }
                notificationJson.add("unselectedBatchIdArr", unselectedBatchIdArr)
            }

            unselectedCourses?.let {
                val unselectedCourseIdArr = JsonArray()
                it.forEach { recipientModel ->
                    unselectedCourseIdArr.add(recipientModel.value)
                }
                notificationJson.add("unselectCourseIdArr", unselectedCourseIdArr)
            }
        }
        // landingModel is serialised even when null; populateFromNotification reads this field
        // back on edit.
        notificationJson.addProperty("deeplinkForEdit", Gson().toJson(landingModel))
        if (sw_later_schedule.isChecked) {
            scheduleCalendar?.run {
                // The time is read back from the label using the display pattern and rewritten in
                // the server pattern. The label, not the calendar, decides the sent time; the
                // calendar only has to be non-null.
                val scheduledAt = DateUtils3.convertDateFormat(
                        tv_data_time_schedule.text.toString(),
                        String.format(getString(R.string.comma_separated_full_date_time), DateUtils3.DATE_PATTERN, DateUtils3.TIME_PATTERN),
                        "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
                )
                notificationJson.addProperty("scheduledAt", scheduledAt)
            }
        } else {
            // An empty scheduledAt is sent when the switch is off.
            notificationJson.addProperty("scheduledAt", "")
        }

        // SMS is sent as 1 when the checkbox is checked and 0 otherwise.
        val sendSms = if (cb_send_sms_homework_old.isChecked) 1 else 0
        notificationJson.addProperty("sendSMS", sendSms)
        if (!TextUtils.isEmpty(imageUrl)) {
            notificationJson.addProperty("imageUrl", imageUrl)
        }
        if (!TextUtils.isEmpty(imagePath)) {
            notificationJson.addProperty("imageName", imagePath)
        }
        return Gson().toJson(notificationJson, JsonObject::class.java)
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setTitle(R.string.notification_text)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar up arrow uses the same back handling, including the deep-link redirect.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    // Ignores null responses. The gauge is updated only while the body has text, so a response for
    // text that was cleared since doesn't overwrite the reset to 0.
    override fun onSmsCountLoaded(smsCountDetail: SmsCountDetailModel?) {
        if (smsCountDetail == null) {
            return
        }

        val smsText = et_notification_text.text
        if (!smsText.isNullOrBlank()) {
            donut_progress.text = smsCountDetail.smsLength.toString()
            donut_progress.progress = smsCountDetail.smsPercentage
        }

        if (smsInfoDialog == null) {
            if (!smsCountDetail.infoMessageList.isNullOrEmpty()) {
                smsInfoDialog = SmsInfoDialog.newInstance(smsCountDetail.infoMessageList)
            }
        }
    }

    // The title needs at least 3 characters, so "Hi" fails. Outside edit mode, at least one
    // recipient flag must then be set, or the method returns without a message. Whenever it sends,
    // a landing screen label is required.
    private fun validateAndSend() {
        if (TextUtils.isEmpty(et_notification_title.text) || et_notification_title.text.toString().length < 3) {
            showError(this.getString(R.string.enter_title_min_3_char))
            return
        }
        if (hasAppDownloads || hasBatches || hasCourses || isEditMode) {
            if (TextUtils.isEmpty(tvLanding.text)) {
                showError(this.getString(R.string.select_landing_screen))
                return
            }

            if (isEditMode) {
                sendNotification("API_CREATE_EDIT_NEW_NOTIFICATION")
            } else {
                sendNotification("API_CREATE_NEW_NOTIFICATION")
            }
        }
    }

    // Checks the schedule, then sends. With a remote image, the JSON goes to the presenter and the
    // screen stays open. Otherwise AttachmentUploadService gets the photo path, edit id, API tag
    // and JSON in one bundle, and the screen closes at once with RESULT_OK. Both paths then post
    // NotificationSentEvent on the application's bus.
    private fun sendNotification(networkApiTag: String) {
        if (scheduleCalendar == null)
            return
        // The past-time check runs only when scheduling is on, and presenter.isScheduledInPast
        // decides it.
        if (sw_later_schedule.isChecked && presenter.isScheduledInPast(scheduleCalendar!!)) {
            showToast(this.getString(R.string.notification_time_should_after_current_time))
            return
        }

        if (isRemoteImage)
            sendViaPresenter()
        else {
            val intent = Intent(this, AttachmentUploadService::class.java)
            val bundle = Bundle()

            // For a device pick this is the file path the service uploads. With no image, the
            // bundle carries no PARAM_PHOTOS.
            if (!TextUtils.isEmpty(imagePath)) {
                val list = ArrayList<String>()
                list.add(imagePath!!)
                bundle.putStringArrayList("PARAM_PHOTOS", list)
            }

            if (isEditMode) {
                bundle.putString("PARAM_ID", notificationId)
            }
            bundle.putString("PARAM_NOTIF_TITLE", this.getString(R.string.sending_notification))
            bundle.putString("PARAM_API_TAG", networkApiTag)

            // The JSON is built from the views now, before onBackPressed closes the screen.
            bundle.putString("PARAM_JSON_OBJECT", buildRequestJson())
            intent.putExtra("PARAM_BUNDLE", bundle)
            startService(intent)

            showMessage(R.string.sending_notification_check_notification_for_details)
            val properties = hashMapOf<String, Any>(
                    "tutor_id" to presenter.getSession().tutorId
            )
            properties["screen_name"] = "notification"
            Analytics2.logEvent("send_notification_click", properties, this)

            setResult(Activity.RESULT_OK)
            onBackPressed()
        }

        (applicationContext as ValmeraApplication)
                .notificationBus
                .post(NotificationSentEvent())

    }

    // An update sends the stored notificationId and sets RESULT_OK before any response arrives. A
    // create sends only the JSON.
    private fun sendViaPresenter() {
        if (isEditMode) {
            presenter.updateNotification(buildRequestJson(), notificationId)
            setResult(Activity.RESULT_OK)
        } else
            presenter.createNotification(buildRequestJson())
    }

    // Links the presenter to this view; the presenter field is only usable after this runs.
    private fun injectDependencies() {
        getActivityComponent()?.inject(this)

        presenter.attachView(this)
    }
}
