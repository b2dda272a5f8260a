/*
 * Collects answer-sheet images for a subjective test, lets the student add them from a gallery
 * picker or the camera, and uploads and submits them. Every picked or captured image becomes an
 * Attachment in the attachments list. That list drives the adapter, the count label, the add and
 * limit buttons and the submit background. Submitting first sends any attachment that has no url
 * through AttachmentUploadDialog. It then passes the whole list to the view model with the ids
 * from the TEST_DETAILS extra; a successful result shows the server message, follows its deeplink
 * and closes the screen. The camera target (cameraImageFile and cameraImageUri) has to survive the
 * trip to the camera app, so it is kept in the instance state.
 */
package co.valmera.app.ui.common.videostore.subjectiveTest

import android.Manifest.permission.CAMERA
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.data.model.tests.subjectiveTest.SubjectiveTestMetaData
import co.valmera.app.ui.base.BaseActivity
import com.google.gson.Gson
import co.valmera.app.databinding.ActivityUploadAnswerSheetBinding
import co.valmera.app.ui.base.ResourceStatus
import co.valmera.app.ui.common.attachments.AttachmentUploadDialog
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.ui.common.utils.dialog.ConfirmDialog
import core.app.common.ui.common.videostore.subjective.AttachmentsAdapter2
import core.app.common.ui.common.videostore.subjective.UploadAnswerSheetViewModel
import core.app.common.ui.common.videostore.subjective.UploadImageBottomSheet
import co.valmera.app.utils.DateUtils3
import co.valmera.app.utils.DeeplinkNavigator
import co.valmera.app.utils.ErrorLogger
import co.valmera.app.utils.FileUtils2
import co.valmera.app.utils.PermissionEvent
import java.io.File
import java.util.Calendar

@Suppress("MemberVisibilityCanBePrivate")
class UploadAnswerSheetActivity : BaseActivity(), UploadImageBottomSheet.Listener {

    companion object

    /**
     * Set in onCreate and cleared in onDestroy, so the binding getter throws if it is used before
     * inflation or after destruction.
     */
    private var _binding: ActivityUploadAnswerSheetBinding? = null

    private val binding get() = _binding!!

    lateinit var viewModel: UploadAnswerSheetViewModel


    /**
     * The activity's own record of the chosen pages. Size limits, the count label, upload and
     * submit all read this list, and the adapter only receives it through setAttachments.
     */
    private val attachments = ArrayList<Attachment>()
    private var attachmentsAdapter: AttachmentsAdapter2? = null
    /**
     * Only used on SDK Q and below, where the photo goes to a plain file; above Q it stays null.
     */
    private var cameraImageFile: File? = null
    /**
     * Above Q this is a MediaStore row; at or below Q it is a FileProvider URI for
     * cameraImageFile. Either way it is the EXTRA_OUTPUT handed to the camera.
     */
    private var cameraImageUri: Uri? = null
    private var testMetaData: SubjectiveTestMetaData? = null
    /**
     * Starts at 30 and is replaced by the FILES_COUNT extra in readIntentExtras.
     */
    private var maxFiles = 30


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the camera target saved in onSaveInstanceState, so a recreated activity can
        // still find the capture when the 1020 result arrives.
        savedInstanceState?.let { state ->
            cameraImageUri = state.getParcelable("cameraImageUri")
            cameraImageFile = state.getString("cameraImageFile")?.let { File(it) }
        }
        _binding = ActivityUploadAnswerSheetBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Created before initView, because observeUploadStatus and the permission helpers read it.
        viewModel = ViewModelProvider(this, vmFactory)[UploadAnswerSheetViewModel::class.java]
        initView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("cameraImageUri", cameraImageUri)
        outState.putString("cameraImageFile", cameraImageFile?.path)
    }

    override fun onDestroy() {
        super.onDestroy()
        _binding = null
    }


    override fun onPermissionResult(event: PermissionEvent?) {
        super.onPermissionResult(event)
        // CameraPermission leads to the picker, CameraIntentPermission leads to the camera, and
        // any other event, null included, only shows the permission toast.
        when (event) {
            is PermissionEvent.CameraPermission -> openFilePicker()
            is PermissionEvent.CameraIntentPermission -> launchCamera()
            else -> showToast(getString(R.string.camera_storage_permission_required))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            233 -> {
                if (resultCode == RESULT_OK && data != null) {
                    // The list is checked as a string list for emptiness, but it is then read as
                    // Uri parcelables to be merged.
                    val docs = data.getStringArrayListExtra("SELECTED_PHOTOS")
                    if (docs.isNullOrEmpty().not()){
                        addSelectedPhotos(
                            data.getParcelableArrayListExtra("SELECTED_PHOTOS"),
                            attachments
                        )
                    }
                }
            }

            1020 -> {
                if (resultCode == RESULT_OK) {
                    // Above Q the camera wrote into the MediaStore row inserted in launchCamera;
                    // at or below Q the file path is wrapped as a file URI.
                    val cameraUri = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) cameraImageUri
                    else cameraImageFile?.let { Uri.fromFile(it) }

                    // Visibility here uses the size before the new page is added; the block after
                    // the when sets it again from the final size.
                    binding.addFilesButton.visibility =
                        ViewUtils.toVisibility(!ViewUtils.isLimitReached(attachments.size, maxFiles))
                    updateSubmitBackground()
                    cameraUri?.let { attachments.add(FileUtils2.createAttachment(it.toString(), this)) }
                    binding.emptyStateView.visibility = View.GONE
                    attachmentsAdapter?.setAttachments(attachments)

                } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    cameraImageUri?.let { contentResolver.delete(it, null, null) }
                }
            }
        }
        // Runs for every request code and recomputes the label, both buttons and the submit look
        // from the final size. For example, with maxFiles 30 and 30 attachments the limit button
        // shows and the add button hides.
        binding.answerSheetCountText.text =
            resources.getQuantityString(R.plurals.x_answer_sheet, attachments.size, attachments.size)
        binding.maxFilesReachedButton.visibility = ViewUtils.toVisibility(attachments.size >= maxFiles)
        binding.addFilesButton.visibility = ViewUtils.toVisibility(attachments.size < maxFiles)
        updateSubmitBackground()
    }

    /**
     * Existing attachment URIs are passed as preselected files, and the picker's maximum is the
     * full maxFiles, not the space that is left.
     */
    private fun openFilePicker() {
        binding.addFilesButton.visibility = ViewUtils.toVisibility(attachments.size < maxFiles)
        binding.maxFilesReachedButton.visibility = ViewUtils.toVisibility(attachments.size >= maxFiles)
        if (attachments.size < maxFiles){
            val mutablePhotos = ArrayList<Uri>()
            mutablePhotos.addAll(FileUtils2.getAttachmentUris(attachments))
            droidninja.filepicker.FilePickerBuilder.getInstance()
                .setMaxCount(maxFiles)
                .setSelectedFiles(mutablePhotos)
                .setActivityTheme(R.style.FilePickerTheme)
                .enableCameraSupport(true)
                .sortDocumentsBy(droidninja.filepicker.models.sort.SortingTypes.NAME)
                .pickPhoto(this)
        }
    }

    private fun addSelectedPhotos(
        list: ArrayList<Uri>?,
        attachments: ArrayList<Attachment>?
    ) {
        // A HashSet drops duplicate URIs within one pick; its iteration order, not the picking
        // order, sets the order in which they are appended.
        val correctedList = HashSet<Uri>()
        list?.forEach { uri ->
            val firstPathSegment =
                FileUtils2.getFilePath(this, uri.toString())
            // The extension is taken from the last "." in the path, dot included.
            val extension =
                firstPathSegment.substring(firstPathSegment.lastIndexOf(".").coerceAtLeast(0))
            // With no dot, lastIndexOf gives -1, which is coerced to 0, so the whole path is
            // tested as the extension and is most likely rejected.
            if (FileUtils2.isImageExtension(extension))
                correctedList.add(uri)
        }

        // Drops any picked URI that already matches an attachment with a local path, so the same
        // page is not added twice.
        attachments?.forEach { attachment ->
            if (attachment.localPath.isNotEmpty() && correctedList.contains(attachment.pathUri))
                correctedList.remove(attachment.pathUri)
        }

        correctedList.forEach { uri ->
            attachments?.add(FileUtils2.createAttachment(uri.toString(), this))
        }

        // The list is nullable, so the view is only refreshed when a list was given; the count
        // label is left to the caller in onActivityResult.
        if (attachments != null){
            binding.emptyStateView.visibility = View.GONE
            attachmentsAdapter?.setAttachments(attachments)
        }

    }


    private fun setupClickListeners() {
        // The recycler and its adapter are built first, so the adapter exists before any click can
        // reach it.
        setupRecyclerView()

        binding.addFilesButton.setOnClickListener {
            showUploadImageSheet()
        }

        // Starts the label at zero, since no attachments exist yet when this runs from initView.
        binding.answerSheetCountText.text = resources.getQuantityString(R.plurals.x_answer_sheet, 0, 0)

        // Collapse and expand are a pair: each hides itself, shows the other, and toggles
        // collapsibleContent.
        binding.collapseButton.setOnClickListener {
            with(binding) {
                expandButton.visibility = View.VISIBLE
                collapseButton.visibility = View.GONE
                collapsibleContent.visibility = View.GONE
            }
        }

        binding.expandButton.setOnClickListener {
            with(binding) {
                expandButton.visibility = View.GONE
                collapseButton.visibility = View.VISIBLE
                collapsibleContent.visibility = View.VISIBLE
            }
        }

        binding.submitButton.setOnClickListener {
            uploadFiles()
        }

        binding.maxFilesReachedButton.setOnClickListener {
            showMessage(getString(R.string.max_x_files_can_be_added, maxFiles))
        }
    }

    private fun setupRecyclerView() {
        val recyclerView = findViewById<RecyclerView>(R.id.rvAttachmentList)
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // The adapter starts empty and only gets the activity's list through setAttachments.
        attachmentsAdapter = AttachmentsAdapter2(ArrayList())
        recyclerView.adapter = attachmentsAdapter

        attachmentsAdapter?.setListener(object : AttachmentsAdapter2.Listener {
            // After any removal, the add button is shown and the limit button hidden without
            // checking the size.
            override fun onAttachmentRemoved(attachment: Attachment) {
                binding.addFilesButton.visibility = View.VISIBLE
                binding.maxFilesReachedButton.visibility = View.GONE
                // Removing is skipped on an empty list, so a late callback does not touch the
                // adapter.
                if (attachments.isNotEmpty()) {
                    attachments.remove(attachment)
                    attachmentsAdapter?.notifyDataSetChanged()
                }
                // This check runs after the removal above, so it sees the list size after
                // removing.
                if (attachments.size == 0) {
                    findViewById<AppCompatTextView>(R.id.tvUserHintMessage).visibility =
                        View.VISIBLE
                    binding.emptyStateView.visibility = View.VISIBLE
                }
                binding.answerSheetCountText.text = resources.getQuantityString(
                    R.plurals.x_answer_sheet,
                    attachments.size,
                    attachments.size
                )

                updateSubmitBackground()
            }

            override fun onCheckStoragePermission() {
                requestStoragePermission()
            }
        })
    }

    /**
     * Tells the adapter whether storage access is held. When it is not, it asks for storage and
     * camera through a CameraPermission event, and a grant then opens the picker in
     * onPermissionResult.
     */
    private fun requestStoragePermission() {
        if (hasPermission(WRITE_EXTERNAL_STORAGE)) {
            attachmentsAdapter?.setStoragePermissionGranted(true)
        } else {
            attachmentsAdapter?.setStoragePermissionGranted(false)
            val mPermissions = viewModel.getPermissionItems(WRITE_EXTERNAL_STORAGE, CAMERA)
            val event = PermissionEvent.CameraPermission(
                1017,
                mPermissions
            )
            askPermissions(event)
        }
    }

    private fun injectDependencies() {
        getActivityComponent().inject(this)
    }

    private fun readIntentExtras() {
        // FILES_COUNT arrives as a string and is parsed with toInt, so a non-numeric value throws
        // NumberFormatException; a missing extra keeps 30.
        maxFiles = intent.getStringExtra("FILES_COUNT")?.toInt() ?: 30
        // When TEST_DETAILS is missing, testMetaData stays null and submitAttachments returns
        // without submitting.
        intent.getStringExtra("TEST_DETAILS")?.let {
            testMetaData = Gson().fromJson(it, SubjectiveTestMetaData::class.java)
        }
    }

    private fun setupToolbar() {
        binding.toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(getString(R.string.back_to_question_paper))
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
    }

    private fun initView() {
        // Extras are read first so maxFiles is set before the bottom sheet is built with it; the
        // sheet opens straight away when the screen opens.
        readIntentExtras()
        injectDependencies()
        setupToolbar()
        observeUploadStatus()
        showUploadImageSheet()
        setupClickListeners()
    }

    private fun observeUploadStatus() {
        // LOADING shows the spinner and ERROR only hides it. SUCCESS shows the server message,
        // navigates with the current user's type and finishes the activity.
        viewModel.getSubmitResult().observe(this, { result ->
            when (result.status) {
                ResourceStatus.LOADING -> showLoading()
                ResourceStatus.ERROR -> hideLoading()
                ResourceStatus.SUCCESS -> {
                    hideLoading()
                    // The server's message confirms the hand-in; the screen it names, if any, opens
                    // next and this one closes.
                    result.data?.message?.let { showMessage(it) }
                    result.data?.data?.let { DeeplinkNavigator.navigate(this, it, viewModel.getCurrentUser().type) }
                    finish()
                }
                else -> {}
            }
        })
    }

    private fun showUploadImageSheet() {
        // The sheet reports the chosen source back through onCameraOptionSelected or
        // onGalleryOptionSelected.
        UploadImageBottomSheet.newInstance(maxFiles).run {
            setListener(this@UploadAnswerSheetActivity)
            show(supportFragmentManager, "UploadImageBottomSheet")
        }
    }

    private fun showUploadFailure(uploaded: Int, isAllUploadFail: Boolean) {
        // With all files failing the message is fixed; otherwise the count is put before the text,
        // for example 2 gives "2 " followed by x_files_failed_to_upload.
        val message =
            if (isAllUploadFail) getString(R.string.selected_files_failed_to_upload) else "$uploaded ${getString(
                R.string.x_files_failed_to_upload
            )}"
        ConfirmDialog(
            this,
            3,
            R.drawable.ic_error,
            getString(R.string.failed_to_upload),
            message,
            getString(R.string.try_again_caps),
            object : ConfirmDialog.ConfirmDialogListener {
                // Try again retries through uploadAndSubmit; dismiss does nothing and leaves the
                // list as it is.
                override fun onPositiveButtonClicked(code: Int) {
                    uploadAndSubmit()
                }

                override fun onNegativeButtonClicked(code: Int) {

                }

            }, true, getString(R.string.dismiss), true
        ).show()
    }

    private fun uploadFiles() {
        // Pending means an attachment with a blank url, meaning it has not been uploaded yet.
        val files = getPendingPaths()

        if (files.size > 0) {
            // Sizes are checked before any upload; one file out of range blocks the whole batch
            // with a toast.
            if (validateFileSizes(files)) {
                val attachmentsToUpload = files.size
                val listener = object : AttachmentUploadDialog.AttachmentUploadListener {
                    override fun onUploadCancelled() {
                        showToastRes(R.string.attachment_upload_cancelled)
                    }

                    override fun onUploadCompleted(attachmentsArray: ArrayList<Attachment>) {
                        // countUploaded counts the attachments whose isUploaded is 2. A nonzero
                        // count opens the failure dialog and zero submits the whole list. For
                        // example, with 5 sent, a count of 5 gives the all-failed message and a
                        // count of 2 gives the partial one.
                        val attachmentsUploaded = countUploaded(attachmentsArray)
                        if (attachmentsUploaded > 0) { //something failed
                            if (attachmentsUploaded == attachmentsToUpload) { //failed to upload anything
                                showUploadFailure(attachmentsUploaded, isAllUploadFail = true)
                            } else { //only few failed to upload
                                showUploadFailure(attachmentsUploaded, isAllUploadFail = false)
                            }
                        } else { //all attachments uploaded successfully
                            submitAttachments(attachments)
                        }

                    }

                }
                AttachmentUploadDialog(this@UploadAnswerSheetActivity, files, viewModel.getDataManager(), listener, false).show()
            } else {
                showToastRes(R.string.file_should_be_1kb_40mb)
            }
        } else if (attachments.isNotEmpty()) { //all files are already uploaded
            submitAttachments(attachments)
        }

    }

    private fun validateFileSizes(files: ArrayList<String>): Boolean {
        for (path in files) {
            val file = File(path)
            // Paths that do not exist are skipped, so only files that exist and have an invalid
            // size fail the check; an empty list passes.
            if (file.exists() && !ErrorLogger.isFileSizeValid(file))
                return false
        }
        return true
    }

    private fun countUploaded(attachmentsArray: ArrayList<Attachment>): Int {
        var count = 0
        // Besides counting, every returned attachment is pushed into the matching adapter row, so
        // each row shows its upload status.
        attachmentsArray.forEach { attachment ->
            if (attachment.isUploaded == 2) count++
            removeAttachmentFromAdapter(attachment)
        }
        return count
    }

    private fun submitAttachments(attachments: ArrayList<Attachment>) {
        // Submits only when the metadata and all three ids are present; otherwise it returns
        // without submitting, shows no loading and leaves the screen open.
        val metaData = testMetaData ?: return
        val testId = metaData.testId
        val studentTestId = metaData.studentTestId
        val contentId = metaData.contentId

        if (testId == null || studentTestId == null || contentId == null){
            timber.log.Timber.d("Call aborted", testId, studentTestId, contentId)
            return
        }

        viewModel.submitAnswerSheet(attachments, testId, studentTestId, contentId)
    }

    private fun removeAttachmentFromAdapter(uploadedAttachment: Attachment) {
        // Matches rows by localPath and updates every index that matches; the activity's list
        // itself is not changed here.
        attachments.forEachIndexed { index, attachment ->
            if (attachment.localPath == uploadedAttachment.localPath)
                attachmentsAdapter?.updateAttachment(index, uploadedAttachment)
        }
    }

    override fun onCameraOptionSelected() {
        // The camera needs both storage and camera permission. When either is missing it asks
        // through a CameraIntentPermission event with 1020, and a grant then launches the camera.
        if (hasPermission(WRITE_EXTERNAL_STORAGE) && hasPermission(CAMERA)) {
            launchCamera()
        } else {
            val permissions = viewModel.getPermissionItems(WRITE_EXTERNAL_STORAGE, CAMERA)
            askPermissions(
                PermissionEvent.CameraIntentPermission(
                    1020,
                    permissions
                )
            )
        }
    }

    override fun onGalleryOptionSelected() {
        hideKeyboard()
        // Only storage is checked here, though a request asks for both storage and camera.
        if (hasPermission(WRITE_EXTERNAL_STORAGE)) {
            openFilePicker()
        } else {
            val permissions = viewModel.getPermissionItems(WRITE_EXTERNAL_STORAGE, CAMERA)
            askPermissions(PermissionEvent.CameraPermission(1017, permissions))
        }
    }

    private fun launchCamera() {
        // The current date and time are formatted and joined through the string resource. The
        // result names the file at or below Q and is the display name above Q.
        val timeStamp = with(Calendar.getInstance().time) {
            String.format(
                getString(R.string.comma_separated_full_date_time),
                DateUtils3.formatDate(this, DateUtils3.DATE_FORMAT),
                DateUtils3.formatDate(this, DateUtils3.TIME_FORMAT)
            )
        }

        // At or below Q the photo goes to the root of external storage as "SubTest
        // <timestamp>.png".
        cameraImageFile = if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            File(
                Environment.getExternalStorageDirectory(),
                "SubTest $timeStamp.png"
            )
        } else null

        cameraImageUri = when {
            Build.VERSION.SDK_INT > Build.VERSION_CODES.Q -> {
                // Inserts an empty image row with the timestamp as its name and a JPEG MIME type;
                // insert can return null, which leaves cameraImageUri null.
                contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues()
                    .apply {
                        put(MediaStore.MediaColumns.DISPLAY_NAME, timeStamp)
                        put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
                    }
                )
            }
            else -> {
                cameraImageFile?.let { file ->
                    val provider: String = resources.getString(R.string.valmera_provider_authority)
                    // The file is exposed through a FileProvider whose authority comes from
                    // resources, so the camera app can write to it.
                    FileProvider.getUriForFile(
                        this@UploadAnswerSheetActivity,
                        provider,
                        file
                    )
                }
            }
        }

        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Grants the camera app read and write access to the output URI; the result comes back in
        // onActivityResult under 1020.
        cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri)
        startActivityForResult(cameraIntent, 1020)
    }


    /**
     * The retry path for the failure dialog: the same upload without the size check. Any nonzero
     * failure count is reported as partial, and with nothing pending the list is submitted as it
     * is.
     */
    private fun uploadAndSubmit() {
        val files = getPendingPaths()

        if (files.size > 0) {
            val listener = object : AttachmentUploadDialog.AttachmentUploadListener {
                override fun onUploadCancelled() {
                    showToastRes(R.string.attachment_upload_cancelled)
                }

                // This parameter hides the activity field, so the submit below names the
                // activity's list explicitly.
                override fun onUploadCompleted(attachments: ArrayList<Attachment>) {
                    val attachmentsUploaded = countUploaded(attachments)
                    if (attachmentsUploaded > 0) { //something failed
                        showUploadFailure(attachmentsUploaded, isAllUploadFail = false)
                    }else {
                        submitAttachments(this@UploadAnswerSheetActivity.attachments)
                    }
                }

            }
            AttachmentUploadDialog(
                this@UploadAnswerSheetActivity,
                files,
                viewModel.getDataManager(),
                listener,
                false
            ).show()
        } else {
            submitAttachments(attachments)
        }
    }

    private fun getPendingPaths(): ArrayList<String> {
        val allPendingPaths = ArrayList<String>()

        // An empty attachments list gives an empty result, which makes both upload paths skip the
        // dialog.
        if (attachments.isNotEmpty()) {
            allPendingPaths.addAll(collectLocalPaths(attachments))
        }

        return allPendingPaths
    }

    private fun collectLocalPaths(attachments: ArrayList<Attachment>): ArrayList<String> {
        val paths = ArrayList<String>()
        attachments.forEach {
            // A url that is blank after trimming marks an attachment as not yet uploaded, and its
            // localPath is what gets uploaded.
            if (it.url.trim().isEmpty()) {
                paths.add(it.localPath)
            }
        }
        return paths
    }

    private fun updateSubmitBackground() {
        // Submit looks active, with the blue background, whenever at least one attachment exists.
        if (attachments.isNotEmpty()) {
            binding.submitButton.background = ResourcesCompat.getDrawable(resources, R.drawable.rounded_blue_corner_bg, null)
        } else {
            binding.submitButton.background = ResourcesCompat.getDrawable(resources, R.drawable.rounded_corner_bg, null)
        }
    }

    override fun onEmptyCallback() {}

}
