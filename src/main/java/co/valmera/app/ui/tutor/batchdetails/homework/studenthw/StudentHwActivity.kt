/*
 * Shows one student's submission for a homework assignment to a tutor and lets the tutor set its
 * status, write remarks, attach photos, documents and voice notes, and save the result. onCreate
 * reads three ids from the intent and injects and attaches the presenter; initViews then builds
 * the adapters and bottom sheets and asks the presenter for data, which comes back through
 * showDetails. The three attachment lists, the status and remarks strings and the canSave flag are
 * shared state: status clicks, remark edits, picker results, recordings and removals change them
 * and then call updateSaveButton or enableSaveButton. Saving first uploads, through
 * AttachmentUploadDialog, any attachment that has no url yet. Only when no upload fails does it
 * send buildSubmitPayload to presenter.submitStatus, whose success ends in showSavedDialog and a
 * RESULT_OK finish.
 */
package co.valmera.app.ui.tutor.batchdetails.homework.studenthw

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.util.Log
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.core.view.ViewCompat
import co.valmera.app.R
import co.valmera.app.data.DataManager
import co.valmera.app.data.analytics.AnalyticsHelper
import co.valmera.app.data.model.homework.AssignmentStudentDetail
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.attachments.AttachmentUploadDialog
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.ui.common.utils.dialog.ConfirmDialog
import co.valmera.app.ui.tutor.composemessage.AttachmentsAdapter as HomeworkAttachmentAdapter
import co.valmera.app.ui.tutor.batchdetails.homework.detail.AttachmentsAdapter
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.DateUtils3
import co.valmera.app.utils.ErrorLogger
import co.valmera.app.utils.FileUtils
import co.valmera.app.utils.FileUtils2
import co.valmera.app.utils.ImageLoader
import co.valmera.app.utils.PermissionEvent
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.xprep.library.doodling.DoodleActivity
import com.xprep.library.doodling.models.SelectedFile
import droidninja.filepicker.FilePickerBuilder
import droidninja.filepicker.models.sort.SortingTypes
import kotlinx.android.synthetic.main.activity_student_hw.*
import java.io.File
import java.util.HashMap
import java.util.HashSet
import java.util.Locale
import javax.inject.Inject

/**
 * Receives presenter callbacks through HomeworkView and answer-list selections through
 * AttachmentSelectedListener; onAttachmentSelected has an empty body here.
 */
class StudentHwActivity : BaseActivity(), HomeworkView, AttachmentsAdapter.AttachmentSelectedListener {

    @Inject
    lateinit var presenter: MvpPresenter<HomeworkView>

    @Inject
    lateinit var dataManager: DataManager

    /**
     * Each adapter below is built over the matching attachment list; code that changes a list
     * calls notifyDataSetChanged on that adapter afterwards.
     */
    private var photoAdapter: HomeworkAttachmentAdapter? = null
    private var docAdapter: HomeworkAttachmentAdapter? = null
    private var audioAdapter: HomeworkAttachmentAdapter? = null
    /**
     * Both sheets are built once in initViews and are only shown or dismissed after that.
     */
    private var attachSheet: BottomSheetDialog? = null
    private var statusSheet: BottomSheetDialog? = null
    /**
     * Gates the save button's click handler; updateSaveButton and enableSaveButton set it, so the
     * button can look enabled while taps are ignored.
     */
    private var canSave = false
    /**
     * Once set to true it is never cleared in this class, so any attachment change keeps
     * updateSaveButton from reporting "nothing changed" afterwards.
     */
    private var attachmentsChanged = false
    private var batchId = -1
    /**
     * Set when recording starts and compared in stopRecording to drop clips of one second or less.
     */
    private var recordStartMillis: Long = 0L
    private var recorder: MediaRecorder? = null
    private var isRecording: Boolean = false
    private var voiceAnimation: LottieAnimationView? = null
    /**
     * Holds the clip being recorded; stopRecording sets it to null when the clip is too short, and
     * otherwise appends it to audioAttachments.
     */
    private var recordedAttachment: Attachment? = null
    /**
     * Seeded from the adapters' item counts in showDetails, raised when a voice note is kept and
     * lowered by the remove listeners; the pickers use maxAttachments minus this value as their
     * selection limit.
     */
    private var attachmentCount: Int = 0
    private var answersAdapter: AttachmentsAdapter? = null
    private var studentHwId = 0
    private var homeworkId = 0
    /**
     * The attach button, the voice note option and both pickers all compare the summed size of the
     * three lists against this limit.
     */
    private var maxAttachments = 20
    /**
     * The lower-cased status from the server; updateSaveButton compares selectedStatus against it,
     * ignoring case.
     */
    private var serverStatus = ""
    private var savedRemarks = ""
    /**
     * One of "submitted", "approved", "rejected" or whatever status the server sent; it goes into
     * the payload as "status".
     */
    private var selectedStatus = ""
    private var remarksText = ""
    private var photoAttachments: ArrayList<Attachment> = arrayListOf()
    private var docAttachments: ArrayList<Attachment> = arrayListOf()
    private var audioAttachments: ArrayList<Attachment> = arrayListOf()

    companion object {
        // Request codes carried by the PermissionEvent objects passed to requestPermission;
        // onPermissionResult picks a branch by event type, not by these numbers.
        const val RC_PERMISSION_WRITE_IMAGE_FILES = 1017
        const val RC_PERMISSION_WRITE_DOC_FILES = 1018
        const val RC_PERMISSION_RECORD_AUDIO = 1019
        // onActivityResult matches this code for results coming back from DoodleActivity, which
        // openDoodle starts.
        const val DOODLE_PHOTO_REQUEST = 12345
        // onActivityResult treats these two codes as the photo picker and document picker results.
        private const val intentFilePicker = 233
        private const val intentFilePickerDocument = 234
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_hw)
        // All three extras must be present; otherwise the activity finishes before the presenter
        // is injected, which is why onDestroy checks isInitialized.
        if (intent.hasExtra("PARAM_STUDENT_HW_ID") && intent.hasExtra("PARAM_HW_ID")
            && intent.hasExtra("PARAM_BATCH_ID")) {
            // getIntExtra falls back to 0, but that only applies if an extra exists with a non-int
            // type, since presence was checked above.
            studentHwId = intent.getIntExtra("PARAM_STUDENT_HW_ID", 0)
            homeworkId = intent.getIntExtra("PARAM_HW_ID", 0)
            batchId = intent.getIntExtra("PARAM_BATCH_ID", 0)
            // Injection and onAttach must come first, because initViews calls the presenter
            // straight away.
            attachPresenters()
            initViews()
        }else {
            finish()
            showMessage(R.string.error_loading_homework_try_again)
        }
    }

    override fun onDestroy() {
        // When the intent lacked an extra, presenter was never injected, and reading a lateinit
        // property before it is set would throw.
        if (::presenter.isInitialized) presenter.onDetach()
        super.onDestroy()
    }

    private fun attachPresenters() {
        activityComponent().inject(this)
        presenter.onAttach(this)
    }

    /**
     * The attachment adapters have to exist before any detail arrives, because showDetails
     * dereferences them with !!; setupAttachmentLists therefore runs before fetchSubmissionDetail.
     */
    private fun initViews(){
        setupToolbar()
        presenter.getStudentHwDetail(batchId.toString())
        // Starts with an empty list; showDetails later fills it through setAnswers.
        answersAdapter = AttachmentsAdapter(this, arrayListOf(), batchId.toString(), this)
        answersAdapter?.setIds(homeworkId.toString(), studentHwId.toString())
        rv_answers.layoutManager = LinearLayoutManager(this)
        rv_answers.adapter = answersAdapter
        // Turning off nested scrolling on the remarks box and every list lets the outer layout do
        // all the scrolling.
        ViewCompat.setNestedScrollingEnabled(et_remarks, false)
        ViewCompat.setNestedScrollingEnabled(rv_answers, false)
        ViewCompat.setNestedScrollingEnabled(rv_attachments_photos, false)
        ViewCompat.setNestedScrollingEnabled(rv_attachments_docs, false)
        ViewCompat.setNestedScrollingEnabled(rv_attachments_audio, false)
        setupAttachSheet()
        setupStatusSheet()
        setupAttachmentLists()
        presenter.fetchSubmissionDetail(homeworkId, studentHwId)
        // View more and view less swap visibility and switch the answers adapter between showing
        // all answers and its shortened list.
        tv_answers_view_more.setOnClickListener {
            tv_answers_view_more.visibility = View.GONE
            tv_answers_view_less.visibility = View.VISIBLE
            answersAdapter?.setShowAll(true)
        }
        tv_answers_view_less.setOnClickListener {
            tv_answers_view_more.visibility = View.VISIBLE
            tv_answers_view_less.visibility = View.GONE
            answersAdapter?.setShowAll(false)
        }
        // Each of the three status chips sets selectedStatus, highlights itself, resets the other
        // two to the outlined style, and then rechecks whether anything differs from the server.
        tv_submitted.setOnClickListener {
            selectedStatus = "submitted"
            ImageLoader.setTextColors(tv_submitted, "#FFFFFF", "#FFFFFF")
            ImageLoader.setTextColors(tv_approved, "#000000", "#000000")
            ImageLoader.setTextColors(tv_rejected, "#000000", "#000000")
            tv_submitted.setBackgroundResource(R.drawable.shape_rectangle_filled_blue_r6)
            tv_approved.setBackgroundResource(R.drawable.shape_rectangle_filled_white_outline_gray_r6)
            tv_rejected.setBackgroundResource(R.drawable.shape_rectangle_filled_white_outline_gray_r6)
            updateSaveButton()
        }

        tv_approved.setOnClickListener {
            selectedStatus = "approved"
            ImageLoader.setTextColors(tv_approved, "#FFFFFF", "#FFFFFF")
            ImageLoader.setTextColors(tv_submitted, "#000000", "#000000")
            ImageLoader.setTextColors(tv_rejected, "#000000", "#000000")
            tv_approved.setBackgroundResource(R.drawable.shape_rectangle_filled_green_r6)
            tv_submitted.setBackgroundResource(R.drawable.shape_rectangle_filled_white_outline_gray_r6)
            tv_rejected.setBackgroundResource(R.drawable.shape_rectangle_filled_white_outline_gray_r6)
            updateSaveButton()
        }

        tv_rejected.setOnClickListener {
            selectedStatus = "rejected"
            ImageLoader.setTextColors(tv_rejected, "#FFFFFF", "#FFFFFF")
            ImageLoader.setTextColors(tv_approved, "#000000", "#000000")
            ImageLoader.setTextColors(tv_submitted, "#000000", "#000000")
            tv_rejected.setBackgroundResource(R.drawable.shape_rectangle_filled_red_r6)
            tv_approved.setBackgroundResource(R.drawable.shape_rectangle_filled_white_outline_gray_r6)
            tv_submitted.setBackgroundResource(R.drawable.shape_rectangle_filled_white_outline_gray_r6)
            updateSaveButton()
        }

        // Only afterTextChanged is used; it also fires when showDetails calls setText, so
        // remarksText matches savedRemarks right after loading.
        et_remarks.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(text: Editable?) {
                remarksText = text.toString()
                updateSaveButton()
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // The label toggles the checkbox only while it is enabled; updateSaveButton locks it as
        // checked when nothing has changed.
        tv_notify_students.setOnClickListener {
            if (cb_notify.isEnabled) cb_notify.isChecked = !cb_notify.isChecked
        }

        btn_save_status.setOnClickListener {
            // Taps are ignored while canSave is false even though the button stays enabled; a
            // rejection goes through a confirmation dialog before submitting.
            if (canSave) {
                if (selectedStatus.equals("rejected", true)) {
                    showRejectConfirmation()
                } else {
                    submitAssignment()
                }
            }
        }

        ll_attach.setOnClickListener {
            clearRemarksFocus()
            // For example, with 12 photos, 5 documents and 3 voice notes the total is 20, which
            // reaches the limit, so the sheet is not opened.
            if (photoAttachments.size + docAttachments.size + audioAttachments.size >= maxAttachments) {
                showMessage(R.string.cant_add_more_than_20_file)
            } else {
                attachSheet?.show()
            }
        }

        ll_remind_submit.setOnClickListener {
            // The analytics event is logged before the reminder request, and its outcome comes
            // back through the presenter.
            trackEvent("Assignment remind to submit", batchId, homeworkId, studentHwId)
            presenter.sendReminder(homeworkId, studentHwId)
        }

        iv_info.setOnClickListener {
            statusSheet?.show()
        }
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar?.title = getString(R.string.assignment)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * A rejection is tracked only after the server confirms the save; every successful save ends
     * in the saved dialog.
     */
    override fun onSubmitSuccess() {
        if (selectedStatus.equals("rejected", true)) {
            trackEvent("Student assignment rejected", batchId, homeworkId, studentHwId)
        }
        showSavedDialog()
    }

    /**
     * The details container is made visible even when detail is null; in that case nothing else is
     * filled in.
     */
    override fun showDetails(detail: AssignmentStudentDetail?) {
        ll_details_view.visibility = View.VISIBLE
        detail?.let { student ->
            ImageLoader.loadProfileImage(iv_dp, student.imageUrl, student.studentName)
            tv_student_name.text = student.studentName
            student.answers?.let { answers ->
                if (answers.size > 0) {
                    tv_answer_heading.text = getString(R.string.answers_counts, answers.size)
                    answersAdapter?.setAnswers(answers)
                    if (answers.size < 3) {
                        tv_answers_view_more.visibility = View.GONE
                        tv_answers_view_less.visibility = View.GONE
                    }
                } else {
                    tv_answers_view_more.visibility = View.GONE
                    tv_answers_view_less.visibility = View.GONE
                }
            }
            // The date is shown only when both submittedOn and submissionDate are present. A
            // submittedOn later than submissionDate gets the late-submission text and colour.
            student.submittedOn?.let {
                student.submissionDate?.let { submissionDate ->
                    // A submission after the due date is marked as late
                    if (submissionDate < it) {
                        tv_submitted_on.text =
                            getString(R.string.date_late_submission, DateUtils3.Formatter.format(it))
                        ImageLoader.setTextColors(tv_submitted_on, "#FF4058", "#FF4058")
                    } else {
                        tv_submitted_on.text = DateUtils3.Formatter.format(it)
                        ImageLoader.setTextColors(tv_submitted_on, "#DE000000", "#DE000000")
                    }
                }
            }
            // A null remark becomes an empty string, so updateSaveButton's comparison with
            // remarksText works without null checks.
            savedRemarks = student.tutorRemarks ?: ""
            et_remarks.setText(savedRemarks)
            // Moves the cursor to the end of the loaded remark.
            et_remarks.setSelection(et_remarks.text.toString().length)
            serverStatus = student.status?.toLowerCase(Locale.getDefault()) ?: ""
            val statusDrawable = tv_hw_status.background
            // The background drawable of the status label is tinted with the server's colour
            // string, parsed by Color.parseColor.
            ImageLoader.tintDrawable(statusDrawable, Color.parseColor(student.statusColor))
            tv_hw_status.text = student.statusValueToShow
            // Starting the selection at the server status means updateSaveButton sees no change
            // until the tutor picks a different chip, edits remarks or touches attachments.
            selectedStatus = serverStatus
            // Any status outside these five cases leaves every view with the visibility it already
            // had.
            when (selectedStatus) {
                "submitted" -> {
                    ll_save_status.visibility = View.VISIBLE
                    ll_submitted_on.visibility = View.VISIBLE
                    ll_answers.visibility = View.VISIBLE
                    llShowPending.visibility = View.VISIBLE
                    tv_no_attachments.visibility = View.GONE
                    ll_remind_submit.visibility = View.GONE
                    tv_submitted.setBackgroundResource(R.drawable.shape_rectangle_filled_blue_r6)
                    ImageLoader.setTextColors(tv_submitted, "#FFFFFF", "#FFFFFF")
                    tv_submitted.text = student.statusValueToShow
                }
                "approved" -> {
                    ll_save_status.visibility = View.VISIBLE
                    ll_submitted_on.visibility = View.VISIBLE
                    ll_answers.visibility = View.VISIBLE
                    llShowPending.visibility = View.VISIBLE
                    tv_no_attachments.visibility = View.GONE
                    ll_remind_submit.visibility = View.GONE
                    tv_approved.setBackgroundResource(R.drawable.shape_rectangle_filled_green_r6)
                    ImageLoader.setTextColors(tv_approved, "#FFFFFF", "#FFFFFF")
                    tv_approved.text = student.statusValueToShow
                }
                "rejected" -> {
                    ll_save_status.visibility = View.VISIBLE
                    ll_submitted_on.visibility = View.VISIBLE
                    ll_answers.visibility = View.VISIBLE
                    llShowPending.visibility = View.VISIBLE
                    tv_no_attachments.visibility = View.GONE
                    ll_remind_submit.visibility = View.GONE
                    tv_rejected.setBackgroundResource(R.drawable.shape_rectangle_filled_red_r6)
                    ImageLoader.setTextColors(tv_rejected, "#FFFFFF", "#FFFFFF")
                    tv_rejected.text = student.statusValueToShow
                }
                "pending" -> {
                    ll_submitted_on.visibility = View.GONE
                    ll_answers.visibility = View.GONE
                    tv_no_attachments.visibility = View.VISIBLE
                    ll_remind_submit.visibility = View.VISIBLE
                    ll_save_status.visibility = View.GONE
                    llShowPending.visibility = View.GONE
                    if (student.showOnPendingState == 1) {
                        // Status controls are also shown for pending submissions when requested
                        llShowPending.visibility = View.VISIBLE
                        ll_save_status.visibility = View.VISIBLE
                        tv_answer_heading.visibility = View.GONE
                        tv_no_attachments.visibility = View.GONE
                    }
                }
                "not submitted" -> {
                    ll_save_status.visibility = View.GONE
                    ll_submitted_on.visibility = View.GONE
                    ll_answers.visibility = View.GONE
                    llShowPending.visibility = View.GONE
                    tv_no_attachments.visibility = View.VISIBLE
                    ll_remind_submit.visibility = View.GONE
                }
            }
            // Remark attachments are sorted by the presenter's MIME type for their url: images and
            // documents go to their own lists, and every other type goes to the audio list. Items
            // are appended to what the lists already hold.
            student.remarksAttachments?.let {
                for (remarkAttachment in it) {
                    val mimeType = presenter.getMimeType(remarkAttachment.url)
                    when {
                        FileUtils2.isImage(mimeType) -> {
                            photoAttachments.add(remarkAttachment)
                        }
                        FileUtils2.isDocument(mimeType) -> {
                            docAttachments.add(remarkAttachment)
                        }
                        else -> {
                            audioAttachments.add(remarkAttachment)
                        }
                    }
                }
                photoAdapter?.notifyDataSetChanged()
                docAdapter?.notifyDataSetChanged()
                audioAdapter?.notifyDataSetChanged()
                // For example 2 photos, 1 document and 0 voice notes give attachmentCount 3. This
                // line runs only when remarksAttachments is non-null.
                attachmentCount =
                    photoAdapter!!.itemCount + docAdapter!!.itemCount + audioAdapter!!.itemCount
            }
        }
    }

    /**
     * The three lists are set up the same way: vertical LinearLayoutManager, fixed size, and a
     * remove listener that updates the count, marks a change, removes the item and refreshes the
     * list.
     */
    private fun setupAttachmentLists() {
        rv_attachments_photos.setHasFixedSize(true)
        rv_attachments_photos.layoutManager = LinearLayoutManager(this)
        photoAdapter = HomeworkAttachmentAdapter(this, photoAttachments, presenter, false, true)
        rv_attachments_photos.adapter = photoAdapter
        photoAdapter?.setOnRemoveListener { attachment ->
            if (attachment != null && attachment.id != -1) {
                attachmentCount--
            }
            // Removing an attachment counts as a change even if the list ends up as it was on the
            // server.
            enableSaveButton()
            photoAttachments.remove(attachment)
            photoAdapter?.notifyDataSetChanged()
        }

        rv_attachments_docs.setHasFixedSize(true)
        rv_attachments_docs.layoutManager = LinearLayoutManager(this)
        docAdapter = HomeworkAttachmentAdapter(this, docAttachments, presenter, false, true)
        rv_attachments_docs.adapter = docAdapter
        docAdapter?.setOnRemoveListener { attachment ->
            if (attachment != null && attachment.id != -1) {
                attachmentCount--
            }
            enableSaveButton()
            docAttachments.remove(attachment)
            docAdapter?.notifyDataSetChanged()
        }
        rv_attachments_audio.setHasFixedSize(true)
        rv_attachments_audio.layoutManager = LinearLayoutManager(this)
        audioAdapter = HomeworkAttachmentAdapter(this, audioAttachments, presenter, false, true)
        rv_attachments_audio.adapter = audioAdapter
        audioAdapter?.setOnRemoveListener { attachment ->
            attachmentCount--
            enableSaveButton()
            audioAttachments.remove(attachment)
            audioAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * This records an attachment change, and only updates the button on the first call after
     * saving was locked.
     */
    private fun enableSaveButton(){
        // This flag keeps updateSaveButton from greying the button again later, even when status
        // and remarks are back to their server values.
        attachmentsChanged = true
        if (!canSave) {
            btn_save_status.isEnabled = true
            cb_notify.isEnabled = true
            canSave = true
            btn_save_status.background =
                ContextCompat.getDrawable(this, R.drawable.bg_button_click_color_primary)
        }
    }

    /**
     * When the chosen status and the remarks both match what the server returned and no attachment
     * changed, nothing has changed. The save button stays isEnabled but turns grey and canSave
     * becomes false, so its
     * click handler ignores taps. The notify box is forced checked and locked.
     */
    private fun updateSaveButton() {
        // For example, with server status "approved", chip "approved", remarks unchanged and no
        // attachment edits, the first branch runs: the button turns grey, the notify box is
        // checked and locked, and taps are ignored.
        if (selectedStatus.equals(serverStatus, true) && savedRemarks == remarksText && !attachmentsChanged) {
            btn_save_status.isEnabled = true
            btn_save_status.background = ContextCompat.getDrawable(this, R.drawable.bg_rounded_grey)
            cb_notify.isChecked = true
            cb_notify.isEnabled = false
            canSave = false
        } else if (!selectedStatus.equals("pending", true)) {
            btn_save_status.isEnabled = true
            cb_notify.isEnabled = true
            canSave = true
            btn_save_status.background =
                ContextCompat.getDrawable(this, R.drawable.bg_button_click_color_primary)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow acts like the back button.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCloseRequested() {
        closeWithResult()
    }

    /**
     * RESULT_OK is returned both when the presenter asks to close and after the saved dialog is
     * dismissed.
     */
    private fun closeWithResult() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    private fun setupAttachSheet() {
        attachSheet = BottomSheetDialog(this@StudentHwActivity)
        val view = layoutInflater.inflate(R.layout.layout_bottom_sheet_attach_new, null)
        val llVoice: LinearLayout = view.findViewById(R.id.ll_voice_memo)
        val llDoc: LinearLayout = view.findViewById(R.id.ll_doc)
        val llImage: LinearLayout = view.findViewById(R.id.ll_image)
        val tvCancel: Button = view.findViewById(R.id.tv_cancel)
        // The sheet's close icon and the status sheet's views are looked up through the
        // co.valmera.kconcept R class.
        val ivClose: ImageView = view.findViewById(co.valmera.kconcept.R.id.iv_close)
        // The voice memo option is made visible and wired up only when the presenter's notify flag
        // equals YesNoFlag.YES; otherwise it keeps the visibility set in the layout.
        if (presenter.getNotifyFlag() == AppConstants.YesNoFlag.YES.value) {
            llVoice.visibility = View.VISIBLE
            llVoice.setOnClickListener {
                attachSheet?.dismiss()
                startVoiceNote()
            }
        }
        // Every option dismisses the sheet first; the permission check then either opens the
        // picker or requests the missing permissions.
        llDoc.setOnClickListener {
            attachSheet?.dismiss()
            requestDocPermissions()
        }
        llImage.setOnClickListener {
            attachSheet?.dismiss()
            requestImagePermissions()
        }
        ivClose.setOnClickListener { attachSheet?.dismiss() }
        tvCancel.setOnClickListener { attachSheet?.dismiss() }
        attachSheet?.setContentView(view)
    }

    private fun setupStatusSheet() {
        statusSheet = BottomSheetDialog(this@StudentHwActivity)
        val view = layoutInflater.inflate(R.layout.layout_bottom_sheet_student_hw, null)
        val tvCancel: Button = view.findViewById(R.id.tv_cancel)
        val ivClose: ImageView = view.findViewById(co.valmera.kconcept.R.id.iv_close)
        val tvSubmitted: TextView = view.findViewById(co.valmera.kconcept.R.id.tv_submitted)
        val tvApproved: TextView = view.findViewById(co.valmera.kconcept.R.id.tv_approved)
        val tvRejected: TextView = view.findViewById(co.valmera.kconcept.R.id.tv_rejected)
        // The three legend samples on the info sheet are tinted with fixed colours.
        val submittedDrawable = tvSubmitted.background
        ImageLoader.tintDrawable(submittedDrawable, Color.parseColor("#B6F0FF"))
        val approvedDrawable = tvApproved.background
        ImageLoader.tintDrawable(approvedDrawable, Color.parseColor("#B4F0BD"))
        val rejectedDrawable = tvRejected.background
        ImageLoader.tintDrawable(rejectedDrawable, Color.parseColor("#FFC2C2"))
        tvCancel.setOnClickListener { statusSheet?.dismiss() }
        ivClose.setOnClickListener { statusSheet?.dismiss() }
        statusSheet?.setContentView(view)
        // Setting the peek height to the full display height lets the sheet open at full height
        // instead of a partial peek.
        statusSheet?.behavior?.let { behavior ->
            val displayMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            behavior.setPeekHeight(displayMetrics.heightPixels, false)
        }
    }

    private fun startVoiceNote() {
        AppConstants.logAction("Voice Note Assignment")
        // The limit is checked again here because this path starts from the sheet, not from the
        // attach button.
        if (photoAttachments.size + docAttachments.size + audioAttachments.size >= maxAttachments) {
            showMessage(R.string.cant_add_more_than_20_file)
        } else {
            // Recording needs both the microphone and storage permissions; only the missing ones
            // are requested, and a grant reopens this flow through onPermissionResult.
            if (hasPermission(Manifest.permission.RECORD_AUDIO) && hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showRecordingDialog()
            } else {
                requestPermission(
                    PermissionEvent.AudioStorage(
                        RC_PERMISSION_RECORD_AUDIO,
                        presenter.getMissingPermissions(
                            Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    )
                )
            }
        }
    }

    /**
     * A new Dialog is built on every call, and voiceAnimation is pointed at that dialog's
     * animation view.
     */
    private fun showRecordingDialog() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.layout_dialog_audio_record)
        voiceAnimation = dialog.findViewById(R.id.lavVoice)
        // Recording runs while the button is held down
        dialog.findViewById<Button>(R.id.btnStartStopRecording).setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_UP -> {
                    // Lifting the finger acts only if recording actually started, so a failed
                    // start leaves the dialog open. The touch listener returns false, so the
                    // button also receives the events.
                    if (isRecording) {
                        if (dialog.isShowing) {
                            dialog.dismiss()
                        }
                        stopRecording()
                    }
                }
                MotionEvent.ACTION_DOWN -> {
                    startRecording()
                }
            }
            false
        }
        dialog.show()
    }

    private fun startRecording() {
        // If no audio file can be created, nothing happens and isRecording stays false.
        val filePath = FileUtils.createAudioFile(this)
        filePath?.let {
            recorder = MediaRecorder()
            recorder?.apply {
                // MediaRecorder needs the audio source before the output format, and the format
                // before the encoder and prepare(). The cap is 5 * 60 * 1000 = 300000 ms, which is
                // five minutes, with mono AAC at 16000 bit/s and a 48000 Hz sampling rate.
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setOutputFile(filePath.path)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setAudioChannels(1)
                setMaxDuration(5 * 60 * 1000)
                setAudioEncodingBitRate(16000)
                setAudioSamplingRate(48000)
                try {
                    // The start time, isRecording and the pending attachment are set only after
                    // start() succeeds, so a failure leaves nothing to add when the finger lifts.
                    prepare()
                    start()
                    recordStartMillis = System.currentTimeMillis()
                    isRecording = true
                    recordedAttachment = Attachment()
                    recordedAttachment?.localPath = filePath.path

                    voiceAnimation?.playAnimation()
                    val v = getSystemService(VIBRATOR_SERVICE) as Vibrator
                    // VibrationEffect exists only from API 26 (O); older devices fall back to the
                    // deprecated millisecond overload.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE))
                    } else {
                        @Suppress("DEPRECATION")
                        v.vibrate(100)
                    }
                    showMessage(R.string.recording_started)
                } catch (e: Exception) {
                    showMessage(R.string.recording_failed)
                    Log.e("AUDIO", "prepare() failed ${e.message}")
                    // release() here is the recorder's own method inside apply; the field is then
                    // cleared so stopRecording sees no recorder.
                    release()
                    recorder = null
                }
            }
        }
    }

    private fun stopRecording() {
        // isRecording is cleared first, so a second ACTION_UP does not stop twice.
        isRecording = false
        voiceAnimation?.cancelAnimation()
        val v = getSystemService(VIBRATOR_SERVICE) as Vibrator
        @Suppress("DEPRECATION")
        v.vibrate(100)
        // MediaRecorder.stop() throws if no valid audio was captured, so the catch still releases
        // the recorder.
        try {
            recorder?.stop()
            recorder?.release()
            recorder = null
        } catch (e: Exception) {
            e.printStackTrace()
            recorder?.release()
            recorder = null
        }
        // For example, starting at 10000 ms and stopping at 10800 ms gives 800, which is at most
        // 1000, so the clip is discarded and not added.
        if (System.currentTimeMillis() - recordStartMillis <= 1000) {
            showMessage(R.string.recording_too_short)
            recordedAttachment = null
        }
        recordedAttachment?.let {
            audioAttachments.add(it)
            enableSaveButton()
            // Unlike photos and documents, which are added without changing attachmentCount, a
            // kept voice note raises the count, which lowers the picker limit.
            attachmentCount++
            audioAdapter?.notifyDataSetChanged()
            Toast.makeText(this@StudentHwActivity, R.string.recording_completed, Toast.LENGTH_SHORT).show()
        }
    }

    private fun clearRemarksFocus() {
        et_remarks.clearFocus()
        hideKeyboard()
    }

    private fun requestImagePermissions() {
        hideKeyboard()
        // Photos need storage and camera permissions, because the picker is opened with camera
        // support.
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) && hasPermission(Manifest.permission.CAMERA)) {
            openImagePicker()
        } else {
            requestPermission(PermissionEvent.CameraStorage(RC_PERMISSION_WRITE_IMAGE_FILES, presenter.getMissingPermissions(
                    Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE)))
        }
    }

    private fun requestDocPermissions() {
        hideKeyboard()
        // Documents need only the storage permission.
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            openDocPicker()
        } else {
            requestPermission(PermissionEvent.DocumentStorage(RC_PERMISSION_WRITE_DOC_FILES, presenter.getMissingPermissions(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)))
        }
    }

    /**
     * A grant continues the flow that requested it, and a denial shows a message naming the needed
     * permissions. The base class is called last for its own handling.
     */
    override fun onPermissionResult(event: PermissionEvent) {
        when (event) {
            is PermissionEvent.CameraStorage -> if (event.isGranted()) openImagePicker()
            else showMessage(getString(R.string.camera_storage_permission_required))

            is PermissionEvent.DocumentStorage -> if (event.isGranted()) openDocPicker()
            else showMessage(getString(R.string.storage_permission_required))

            is PermissionEvent.AudioStorage -> if (event.isGranted()) showRecordingDialog()
            else showMessage(getString(R.string.microphone_storage_permission_required))
        }
        super.onPermissionResult(event)
    }

    private fun openImagePicker() {
        // This check repeats the one on the attach button because this method is also reached from
        // a permission grant.
        if (photoAttachments.size + docAttachments.size + audioAttachments.size >= maxAttachments) {
            showMessage(R.string.cant_add_more_than_20_file)
        } else {
            // Photos and documents already in the lists are passed as preselected files; voice
            // notes are not.
            val uris = ArrayList<Uri>()
            uris.addAll(FileUtils2.getUris(photoAttachments))
            uris.addAll(FileUtils2.getUris(docAttachments))
            // The selection limit is maxAttachments minus attachmentCount, for example 20 - 3 =
            // 17.
            FilePickerBuilder.getInstance().setMaxCount(maxAttachments - attachmentCount).setSelectedFiles(uris).setActivityTheme(R.style.FilePickerTheme).enableCameraSupport(true)
                .sortDocumentsBy(SortingTypes.NAME).pickPhoto(this)
        }
    }

    private fun openDocPicker() {
        if (photoAttachments.size + docAttachments.size + audioAttachments.size >= maxAttachments) {
            showMessage(R.string.cant_add_more_than_20_file)
        } else {
            val uris = ArrayList<Uri>()
            uris.addAll(FileUtils2.getUris(photoAttachments))
            uris.addAll(FileUtils2.getUris(docAttachments))
            FilePickerBuilder.getInstance().setMaxCount(maxAttachments - attachmentCount).setSelectedFiles(uris).setActivityTheme(R.style.FilePickerTheme).enableCameraSupport(true)
                .sortDocumentsBy(SortingTypes.NAME).pickFile(this)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            intentFilePicker -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The selection is read first as a string list to test for emptiness, then as
                    // a Uri list under the same key.
                    val paths = data.getStringArrayListExtra("SELECTED_PHOTOS")
                    if (!paths.isNullOrEmpty()) {
                        val newList = data.getParcelableArrayListExtra<Uri>("SELECTED_PHOTOS")
                        // Only URIs whose resolved path has an image MIME type are kept; a set
                        // drops duplicates.
                        val selectedSet: HashSet<Uri> = hashSetOf()
                        newList?.let {
                            for (uri: Uri in it) {
                                val filePath =
                                    FileUtils2.resolveFilePath(this@StudentHwActivity, uri.toString())
                                val mimeType: String? = presenter.getMimeType(filePath)
                                if (FileUtils2.isImage(mimeType)) {
                                    selectedSet.add(uri)
                                }
                            }
                        }
                        // URIs of photo attachments whose localPath is not empty
                        // are taken out of the set and are not sent to the editor again.
                        for (attachment: Attachment in photoAttachments) {
                            if (!ViewUtils.isEmptyPath(attachment.localPath)) {
                                if (selectedSet.contains(attachment.pathUri)) {
                                    selectedSet.remove(attachment.pathUri)
                                }
                            }
                        }
                        // The save button is marked changed once for each new URI. If every URI
                        // was filtered out, openDoodle still runs, with an empty list.
                        val selectedFilesList: ArrayList<SelectedFile> = arrayListOf()
                        for (uri: Uri in selectedSet) {
                            val selectedFile =
                                File(FileUtils2.resolveFilePath(this@StudentHwActivity, uri.toString()))
                            selectedFilesList.add(SelectedFile(selectedFile.absolutePath, uri))
                            enableSaveButton()
                        }
                        // Nothing is added to photoAttachments here; photos join the list only
                        // when the editor returns without asking for more images.
                        openDoodle(selectedFilesList)
                    }
                }
            }
            intentFilePickerDocument -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val paths = data.getStringArrayListExtra("SELECTED_DOCS")
                    if (!paths.isNullOrEmpty()) {
                        val newList = data.getParcelableArrayListExtra<Uri>("SELECTED_DOCS")
                        val selectedSet: HashSet<Uri> = hashSetOf()
                        // newList is dereferenced with !!, so the URI list must be present
                        // whenever the string list was non-empty.
                        for (uri: Uri in newList!!) {
                            val filePath =
                                FileUtils2.resolveFilePath(this@StudentHwActivity, uri.toString())
                            val mimeType: String? = presenter.getMimeType(filePath)
                            if (FileUtils2.isDocument(mimeType)) {
                                selectedSet.add(uri)
                            }
                        }
                        // Local documents no longer in the picker selection are dropped
                        val removedList: MutableList<Attachment> = arrayListOf()
                        for (attachment: Attachment in docAttachments) {
                            if (!TextUtils.isEmpty(attachment.localPath)) {
                                if (selectedSet.contains(attachment.pathUri)) {
                                    selectedSet.remove(attachment.pathUri)
                                } else {
                                    removedList.add(attachment)
                                }
                            }
                        }
                        // Removing documents does not call enableSaveButton; only the additions
                        // below do.
                        docAttachments.removeAll(removedList)
                        for (uri: Uri in selectedSet) {
                            docAttachments.add(FileUtils2.createAttachment(uri.toString(), this))
                            enableSaveButton()
                        }
                        docAdapter?.notifyDataSetChanged()
                    }
                }
            }
            DOODLE_PHOTO_REQUEST -> {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // The edited files list is read with !!, so a result without
                        // "EDITED_IMAGE_PATHS" throws.
                        val paths =
                            data.getParcelableArrayListExtra<SelectedFile>("EDITED_IMAGE_PATHS")!!
                        if (!paths.isNullOrEmpty()) {
                            val moreImagesRequest =
                                data.getBooleanExtra("IS_MORE_IMAGES_REQUEST", false)
                            // When the editor asks for more images, the edited images are not
                            // stored. They go back to the photo picker as preselected files, and
                            // its result returns through the intentFilePicker branch and the
                            // editor again.
                            if (moreImagesRequest) {
                                if (hasPermission(Manifest.permission.CAMERA) && hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    val currentImages: ArrayList<Uri> = arrayListOf()
                                    for (path: SelectedFile in paths) {
                                        val uri = path.uri
                                        uri?.let { currentImages.add(it) }
                                    }
                                    // The limit is clamped at zero, for example 20 - 22 = -2
                                    // becomes 0.
                                    val maxCount =
                                        maxAttachments - (audioAttachments.size + photoAttachments.size + docAttachments.size)
                                    FilePickerBuilder.getInstance().setMaxCount(if (maxCount >= 0) maxCount else 0)
                                        .setActivityTheme(R.style.FilePickerTheme).enableCameraSupport(true).setSelectedFiles(currentImages)
                                        .sortDocumentsBy(SortingTypes.NONE).pickPhoto(this)
                                } else {
                                    // Without permissions the request is sent, and a grant opens
                                    // the normal photo picker through onPermissionResult.
                                    requestPermission(PermissionEvent.CameraStorage(
                                            RC_PERMISSION_WRITE_IMAGE_FILES, presenter.getMissingPermissions(
                                                Manifest.permission.CAMERA,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                                            )))
                                }
                            } else {
                                // Otherwise each edited file becomes a photo attachment built from
                                // its uri, and the list is refreshed.
                                for (file: SelectedFile in paths) {
                                    photoAttachments.add(FileUtils2.createAttachment(file.uri.toString(), this))
                                }
                                photoAdapter?.notifyDataSetChanged()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The files go out under "FILE_PATHS_LIST", and the editor's result is handled by the
     * DOODLE_PHOTO_REQUEST branch of onActivityResult.
     */
    private fun openDoodle(files: ArrayList<SelectedFile>) {
        val doodleIntent = Intent(this, DoodleActivity::class.java)
        doodleIntent.putParcelableArrayListExtra("FILE_PATHS_LIST", files)
        startActivityForResult(doodleIntent, DOODLE_PHOTO_REQUEST)
    }

    private fun submitAssignment() {
        // Pending means an attachment whose url is blank; when none are pending, the payload is
        // sent straight away.
        val attachments: ArrayList<String> = collectPendingPaths()
        if (attachments.size > 0) {
            // Sizes are checked with ErrorLogger.isFileSizeValid before any upload, and one bad
            // file blocks the whole save.
            if (areFilesValid(attachments)) {
                val totalCount = attachments.size
                val attachmentUploadDialog =
                    AttachmentUploadDialog(this, attachments, dataManager, object : AttachmentUploadDialog.AttachmentUploadListener {
                            override fun onUploadCompleted(attachmentsArray: ArrayList<Attachment>) {
                                // Besides counting failures, countUploaded passes every returned
                                // item to routeAttachmentUpdate.
                                val failedCount: Int = countUploaded(attachmentsArray)
                                if (failedCount > 0) {
                                    // For example, with 3 pending files and 3 failures the "all
                                    // failed" text is shown; with 1 failure it shows "1" followed
                                    // by the partial-failure text. Both offer a retry.
                                    if (failedCount == totalCount) {
                                        showUploadFailedDialog(failedCount, true)
                                    } else {
                                        showUploadFailedDialog(failedCount, false)
                                    }
                                } else {
                                    // The payload is built only after uploads finish, so it reads
                                    // each attachment's url at that moment.
                                    presenter.submitStatus(homeworkId, studentHwId, buildSubmitPayload())
                                }
                            }

                            override fun onUploadCancelled() {
                                showMessage(R.string.attachment_upload_cancelled)
                            }
                        })
                attachmentUploadDialog.show()
            } else {
                showMessage(R.string.file_should_be_1kb_40mb)
            }
        } else {
            presenter.submitStatus(homeworkId, studentHwId, buildSubmitPayload())
        }
    }

    /**
     * Sends the checkbox state as sendSMS, the current remark text and the chosen status. Each
     * attachment from the three lists goes in photo, audio, document order, and carries its id
     * only when the id is not -1.
     */
    private fun buildSubmitPayload(): JsonObject {
        val attachmentsList = collectAllAttachments()
        return JsonObject().apply {
            addProperty("sendSMS", cb_notify.isChecked)
            addProperty("remarks", et_remarks.text.toString())
            addProperty("status", selectedStatus)
            val remarkAttachments = JsonArray()
            for (attachment in attachmentsList) {
                val attachmentObj = JsonObject()
                if (attachment.id != -1) {
                    attachmentObj.addProperty("id", attachment.id)
                }
                attachmentObj.addProperty("attachment", attachment.url)
                attachmentObj.addProperty("filename", attachment.fileName)
                remarkAttachments.add(attachmentObj)
            }
            add("remarkAttachments", remarkAttachments)
        }
    }

    /**
     * The order here is photos, voice notes, then documents.
     */
    private fun collectPendingPaths(): ArrayList<String> {
        val allAttachmentsPaths = arrayListOf<String>()
        allAttachmentsPaths.addAll(collectLocalPaths(photoAttachments))
        allAttachmentsPaths.addAll(collectLocalPaths(audioAttachments))
        allAttachmentsPaths.addAll(collectLocalPaths(docAttachments))
        return allAttachmentsPaths
    }

    private fun collectAllAttachments(): ArrayList<Attachment> {
        val allAttachments = arrayListOf<Attachment>()
        allAttachments.addAll(photoAttachments)
        allAttachments.addAll(audioAttachments)
        allAttachments.addAll(docAttachments)
        return allAttachments
    }

    // Attachments without an uploaded url still need to be uploaded from their local path
    private fun collectLocalPaths(attachments: ArrayList<Attachment>): ArrayList<String> {
        val localPaths = ArrayList<String>()
        for (attachment: Attachment in attachments) {
            val url = attachment.url
            if (TextUtils.isEmpty(url.trim())) {
                localPaths.add(attachment.localPath)
            }
        }
        return localPaths
    }

    /**
     * An empty list, or paths whose file does not exist, count as valid; the loop stops at the
     * first existing file that fails the size check.
     */
    private fun areFilesValid(pathsArray: ArrayList<String>): Boolean {
        var status = true
        if (pathsArray.size > 0) {
            for (path in pathsArray) {
                val file = File(path)
                if (file.exists()) {
                    if (!ErrorLogger.isFileSizeValid(file)) {
                        status = false
                        break
                    }
                }
            }
        }
        return status
    }

    override fun onAttachmentSelected(attachment: Attachment) {
    }

    /**
     * Only the message differs between all-failed and partial failure; the positive button retries
     * and the dismiss button does nothing.
     */
    private fun showUploadFailedDialog(failedCount: Int, isAllFailed: Boolean) {
        val msgHeader =
            if (isAllFailed) getString(R.string.selected_files_failed_to_upload)
            else "$failedCount ${getString(R.string.x_files_failed_to_upload)}"
        ConfirmDialog(
            this, 3,
            R.drawable.ic_error,
            getString(R.string.failed_to_upload),
            msgHeader,
            getString(R.string.try_again_caps),
            object : ConfirmDialog.ConfirmDialogListener {
                override fun onPositiveClick(dialogType: Int) {
                    retryUploadAndSubmit()
                }
                override fun onNegativeClick(dialogType: Int) {}
            },
            true,
            getString(R.string.dismiss),
            true
        ).show()
    }

    /**
     * Collects again the attachments whose url is still blank. Unlike submitAssignment, it skips
     * the size check and always reports failures as partial.
     */
    private fun retryUploadAndSubmit() {
        val localAttachments: ArrayList<String> = collectPendingPaths()
        if (localAttachments.size > 0) {
            val attachmentUploadDialog =
                AttachmentUploadDialog(this, localAttachments, dataManager,
                    object : AttachmentUploadDialog.AttachmentUploadListener {
                        override fun onUploadCompleted(attachmentsArray: ArrayList<Attachment>) {
                            val failedCount: Int = countUploaded(attachmentsArray)
                            if (failedCount > 0) {
                                showUploadFailedDialog(failedCount, false)
                            } else {
                                presenter.submitStatus(homeworkId, studentHwId, buildSubmitPayload())
                            }
                        }
                        override fun onUploadCancelled() {
                            showMessage(R.string.attachment_upload_cancelled)
                        }
                    })
            attachmentUploadDialog.show()
        } else {
            presenter.submitStatus(homeworkId, studentHwId, buildSubmitPayload())
        }
    }

    // Returns the number of failed uploads and refreshes each uploaded item in its list
    private fun countUploaded(list: ArrayList<Attachment>): Int {
        var failedCount = 0
        for (attachment: Attachment in list) {
            // An isUploaded value of 2 is counted as a failed upload.
            if (attachment.isUploaded == 2) {
                failedCount++
            }
            routeAttachmentUpdate(attachment)
        }
        return failedCount
    }

    /**
     * The list is chosen from the MIME type of the returned item's localPath. Only the first entry
     * with the same localPath is replaced through its adapter, and a type that is not image,
     * document or audio updates nothing.
     */
    private fun routeAttachmentUpdate(attachment: Attachment) {
        val mimeType = presenter.getMimeType(attachment.localPath)
        if (FileUtils2.isImage(mimeType)) {
            for (i: Int in photoAttachments.indices) {
                if (photoAttachments[i].getLocalPath() == attachment.getLocalPath()) {
                    photoAdapter!!.updateItem(i, attachment)
                    break
                }
            }
        } else if (FileUtils2.isDocument(mimeType)) {
            for (i: Int in docAttachments.indices) {
                if (docAttachments[i].getLocalPath() == attachment.getLocalPath()) {
                    docAdapter!!.updateItem(i, attachment)
                    break
                }
            }
        } else if (FileUtils2.isAudio(mimeType)) {
            for (i: Int in audioAttachments.indices) {
                if (audioAttachments[i].getLocalPath() == attachment.getLocalPath()) {
                    audioAdapter!!.updateItem(i, attachment)
                    break
                }
            }
        }
    }

    /**
     * Confirming runs the normal submit flow; cancelling leaves every state as it was.
     */
    private fun showRejectConfirmation() {
        ConfirmDialog(
            this,
            1,
            R.drawable.ic_close_cross_red_circle,
            getString(R.string.reject_submission),
            getString(R.string.rejected_assignment_cant_be_resubmitted),
            getString(R.string.yes_reject),
            object : ConfirmDialog.ConfirmDialogListener {
                override fun onPositiveClick(dialogType: Int) {
                    submitAssignment()
                }

                override fun onNegativeClick(dialogType: Int) {

                }
            },
            true,
            getString(R.string.cancel_caps)
        ).show()
    }

    /**
     * The only button closes the screen with RESULT_OK.
     */
    private fun showSavedDialog() {
        ConfirmDialog(
            this,
            1,
            R.drawable.ic_blue_circle_tick,
            getString(R.string.assignment_status_saved),
            getString(R.string.status_of_student_assignment_saved),
            getString(R.string.dismiss),
            object :
                ConfirmDialog.ConfirmDialogListener {
                override fun onPositiveClick(dialogType: Int) {
                    closeWithResult()
                }
                override fun onNegativeClick(dialogType: Int) {}
            },
            false,
            "",
            false
        ).show()
    }

    /**
     * Any failure while building or sending the analytics event is logged, so tracking never
     * interrupts the reminder or the save flow.
     */
    private fun trackEvent(eventName: String, batchId: Int, assignmentId: Int, studentId: Int) {
        try {
            val params: HashMap<String, Any?> = HashMap()
            params["ACTION"] = eventName
            params["batchId"] = batchId
            params["assignmentId"] = assignmentId
            // The value stored under "Student Id" is whatever the caller passes, and both call
            // sites pass studentHwId.
            params["Student Id"] = studentId
            AnalyticsHelper.track(params, this)
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
    }
}
