/*
 * Plays one growth video in ExoPlayer and offers actions for it, in one of two modes picked by the
 * PARAM_SOURCE_SCREEN extra: a template preview or one of the user's own videos. onCreate copies
 * the intent extras into VideoPlayViewModel, wires the buttons for that mode, then streams the
 * template's previewURL or the video's videoUrl. In template mode the button opens a recipient
 * picker or fetches a template form whose LiveData result opens the edit form. In my-videos mode,
 * delete goes through a confirm dialog and a lazily observed LiveData, while download and share
 * find a local copy through FileProvider and download it first when absent. The lifecycle
 * callbacks pause, resume and finally release the single player.
 */
package co.valmera.app.ui.tutor.grow.videos

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider

import co.valmera.app.R
import co.valmera.app.data.model.grow.videos.GrowVideoTemplateFormModel
import co.valmera.app.data.model.grow.videos.MyVideoTemplateModel
import co.valmera.app.data.model.grow.videos.VideoTemplateModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.notifications.create.notificationRecipients.notificationRecipientsDetails.RecipientDetailsActivity

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory

import co.valmera.app.data.analytics.events.Analytics2
import co.valmera.app.databinding.GrowVideoPlayBinding
import co.valmera.app.ui.base.Resource
import co.valmera.app.ui.base.ResourceStatus
import co.valmera.app.ui.common.utils.dialog.ConfirmDialog
import co.valmera.app.ui.common.utils.dialog.VideoDownloader
import co.valmera.app.ui.tutor.grow.videos.helper.VideoPathHelper
import co.valmera.app.ui.tutor.grow.videos.player.VideoPlayViewModel
import co.valmera.app.utils.FileUtils

import java.io.File

/**
 * The view model holds the chosen template or video, the per-title file index and the LiveData
 * results; the activity reads it and does not copy it into fields.
 */
class GrowVideoPlayActivity : BaseActivity() {

    /**
     * Stays null when the chosen model has no URL, so every later player call uses a safe call and
     * does nothing in that case.
     */
    private var player: ExoPlayer? = null
    private lateinit var binding: GrowVideoPlayBinding
    private lateinit var viewModel: VideoPlayViewModel

    companion object {
        /**
         * The source screen is passed through as given; only the value SOURCE_SCREEN_MY_VIDEOS
         * makes loadSourceData read PARAM_MY_VIDEO_DATA and setupActions show the video options.
         */
        fun createIntent(
            context: Context,
            myVideoData: MyVideoTemplateModel,
            sourceScreen: String,
        ): Intent {
            return Intent(context, GrowVideoPlayActivity::class.java).apply {
                putExtra("PARAM_MY_VIDEO_DATA", myVideoData)
                putExtra("PARAM_SOURCE_SCREEN", sourceScreen)
            }
        }

        /**
         * A template's preview, from which the tutor makes a video of that category.
         */
        fun createTemplateIntent(context: Context, template: VideoTemplateModel, categoryType: String?): Intent =
            Intent(context, GrowVideoPlayActivity::class.java)
                .putExtra("PARAM_VIDEO_TEMPLATE_DATA", template)
                .putExtra("PARAM_SOURCE_SCREEN", "SOURCE_SCREEN_TEMPLATE")
                .putExtra("PARAM_CATEGORY_TYPE", categoryType)
    }

    /**
     * loadSourceData must run before the view model is read below, or both getters return whatever
     * the view model held before.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = GrowVideoPlayBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupViewModel()
        setupToolbar()
        setupViews()
        loadSourceData()

        val videoTemplateData = viewModel.getVideoTemplate()
        val myVideoData = viewModel.getMyVideoData()

        // The template is checked first, so a template with a previewURL is played even if a video
        // is also set; a null URL creates no player.
        when {
            videoTemplateData != null -> videoTemplateData.previewURL?.let { playVideo(it) }
            myVideoData != null -> myVideoData.videoUrl?.let { playVideo(it) }
        }

        // Registered once for the activity's lifecycle; only fetchTemplateForm, called from
        // onEditClick, makes it act.
        observeTemplateForm()
    }

    /**
     * Injection runs before the provider is built so that viewModelFactory is set when it is read.
     */
    private fun setupViewModel() {
        getActivityComponent().inject(this)
        viewModel = ViewModelProvider(this, viewModelFactory).get(VideoPlayViewModel::class.java)
    }

    private fun setupToolbar() {
        binding.toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The blank title leaves only the back arrow, which onOptionsItemSelected handles as
        // android.R.id.home.
        binding.toolbar.title = ""
    }

    private fun setupViews() {
        setupActions()
    }

    /**
     * A missing or unrecognised source screen sets neither model, so onCreate plays nothing and
     * trackEvent sends no video or template id.
     */
    private fun loadSourceData() {
        if (intent.hasExtra("PARAM_SOURCE_SCREEN") && intent.getStringExtra("PARAM_SOURCE_SCREEN") == "SOURCE_SCREEN_TEMPLATE") {
            viewModel.setVideoTemplate(intent.getParcelableExtra("PARAM_VIDEO_TEMPLATE_DATA"))
        } else if (intent.hasExtra("PARAM_SOURCE_SCREEN") && intent.getStringExtra("PARAM_SOURCE_SCREEN") == "SOURCE_SCREEN_MY_VIDEOS") {
            viewModel.setMyVideoData(intent.getParcelableExtra("PARAM_MY_VIDEO_DATA"))
        }
    }

    /**
     * Reads the same extra as loadSourceData; any other value matches no branch, so no listeners
     * are set and both layouts keep their inflated visibility.
     */
    private fun setupActions() {
        val sourceScreen = if (intent.hasExtra("PARAM_SOURCE_SCREEN"))
            intent.getStringExtra("PARAM_SOURCE_SCREEN") else null

        when (sourceScreen) {
            "SOURCE_SCREEN_TEMPLATE" -> {
                binding.btnUseThisTemplate.apply {
                    setOnClickListener { onEditClick(it) }
                }
                showTemplateLayout()
            }

            "SOURCE_SCREEN_MY_VIDEOS" -> {
                showMyVideoOptions()
                binding.delete.root.setOnClickListener { onDeleteClick(it) }
                binding.download.root.setOnClickListener { onDownloadClick(it) }
                binding.whatsappShare.root.setOnClickListener { onWhatsappShareClick(it) }
                binding.share.root.setOnClickListener { onShareClick(it) }
            }
        }
    }

    private fun showTemplateLayout() {
        binding.llMyVideoOptions.visibility = View.GONE
        binding.btnUseThisTemplate.visibility = View.VISIBLE
    }

    /**
     * Each option row is an included layout with item_text and icon children, so one helper fills
     * all four with their string and drawable.
     */
    private fun showMyVideoOptions() {
        binding.llMyVideoOptions.visibility = View.VISIBLE
        binding.btnUseThisTemplate.visibility = View.GONE

        val whatsappText = resources.getString(R.string.whatsapp_option)
        setupOptionItem(whatsappText, binding.whatsappShare.root, R.drawable.ic_whatsapp_green)

        val shareText = resources.getString(R.string.share)
        setupOptionItem(shareText, findViewById<View>(R.id.share), R.drawable.ic_white_share_icon)

        val downloadText = resources.getString(R.string.download_option)
        setupOptionItem(downloadText, binding.download.root, R.drawable.ic_download_white)

        val deleteText = resources.getString(R.string.delete)
        setupOptionItem(deleteText, binding.delete.root, R.drawable.ic_chat_delete_new_white)
    }

    /**
     * Looks the children up inside the given row, so the view passed in must contain both ids or
     * findViewById returns null and the assignment throws.
     */
    private fun setupOptionItem(text: String, view: View, drawableRes: Int) {
        view.findViewById<TextView>(R.id.item_text).text = text
        view.findViewById<ImageView>(R.id.icon).setImageDrawable(
            ResourcesCompat.getDrawable(resources, drawableRes, null)
        )
    }

    /**
     * Builds a new player each time it is called; onCreate calls it at most once.
     */
    private fun playVideo(videoUrl: String) {
        player = SimpleExoPlayer.Builder(binding.exoPlayerView.context).build().apply {
            repeatMode = Player.REPEAT_MODE_OFF
        }

        binding.exoPlayerView.player = player
        val uri = Uri.parse(videoUrl)
        val mediaSource = buildMediaSource(uri)
        // Prepares with the position reset and the state kept, and playWhenReady starts playback
        // as soon as enough is buffered.
        player?.prepare(mediaSource, true, false)
        player?.repeatMode = Player.REPEAT_MODE_OFF
        player?.playWhenReady = true
        // The spinner shows whenever the player buffers, even while paused.
        binding.exoPlayerView.setShowBuffering(PlayerView.SHOW_BUFFERING_ALWAYS)
        // The listener has no overrides, so adding it changes no behaviour.
        player?.addListener(PlayerListener())
    }

    /**
     * Chooses the source type by substring of the last path segment: ".../clip.mp4" gives
     * "clip.mp4" and a progressive source, ".../index.m3u8" gives HLS, and anything else,
     * including a null segment for a URL with no path, falls through to DASH.
     */
    private fun buildMediaSource(uri: Uri): MediaSource {
        // The user agent comes from a fresh WebView's settings, so manifest and progressive
        // requests send the device's browser user-agent string.
        val userAgent = WebView(this).settings.userAgentString
        val type = uri.lastPathSegment

        return when {
            type?.contains("mp3") == true || type?.contains("mp4") == true -> {
                ProgressiveMediaSource.Factory(DefaultHttpDataSourceFactory(userAgent)).createMediaSource(uri)
            }
            type?.contains("m3u8") == true -> {
                HlsMediaSource.Factory(DefaultHttpDataSourceFactory(userAgent)).createMediaSource(uri)
            }
            else -> {
                // DASH uses separate factories: chunks are fetched with the fixed user-agent
                // string given here, the manifest with the WebView one.
                val dashChunkSourceFactory = DefaultDashChunkSource.Factory(
                    DefaultHttpDataSourceFactory("ua", null)
                )
                val manifestDataSourceFactory = DefaultHttpDataSourceFactory(userAgent)
                DashMediaSource.Factory(dashChunkSourceFactory, manifestDataSourceFactory)
                    .createMediaSource(uri)
            }
        }
    }

    /**
     * Passes null as the WhatsApp flag, so a finished download only shows a toast and opens no
     * share sheet.
     */
    private fun onDownloadClick(view: View) {
        val myVideoData = viewModel.getMyVideoData()
        shareWithPermission(null, shareText = myVideoData?.shareText)
        trackEvent("grow_video_download_click", null)
    }

    /**
     * The event is logged before the share; downloadAndShare reuses a local file or downloads
     * first and shares on completion.
     */
    private fun onWhatsappShareClick(view: View) {
        val myVideoData = viewModel.getMyVideoData()
        trackEvent(eventNameParam = "grow_video_share_click", shouldOpenWhatsapp = true)
        downloadAndShare(true, shareText = myVideoData?.shareText)
    }

    private fun onShareClick(view: View) {
        val myVideoData = viewModel.getMyVideoData()
        trackEvent(eventNameParam = "grow_video_share_click", shouldOpenWhatsapp = false)
        downloadAndShare(false, shareText = myVideoData?.shareText)
    }

    /**
     * Taps are ignored while the button is disabled; onEditFormState also toggles isClickable
     * around the form request.
     */
    private fun onEditClick(view: View) {
        if (!view.isEnabled) return

        // Course and batch templates pick recipients first; other templates load the edit form
        val sourceScreen = viewModel.getVideoTemplate()?.templateFormScreen
        // Course and batch templates start RecipientDetailsActivity with "course" or "batch" and
        // the category type from this activity's intent.
        if (sourceScreen == "courseScreen" || sourceScreen == "batchScreen") {
            val sourceType =
                if (sourceScreen == "courseScreen") "course"
                else "batch"

            val intent = viewModel.getVideoTemplate()?.let { videoTemplate ->
                videoTemplate.templateId?.let { templateId ->
                    RecipientDetailsActivity.createIntent(this, templateId, sourceType,
                        getIntent().getStringExtra("PARAM_CATEGORY_TYPE"))
                }
            }
            startActivity(intent)
        } else {
            viewModel.getVideoTemplate()?.templateId?.let {
                // The form request's result comes back through the template form LiveData observed
                // in onCreate, which opens the edit screen.
                viewModel.fetchTemplateForm(it, null, null)
            }
        }

        // Logged for both branches, even when no template id was found.
        trackEvent("grow_video_edit_click", null)
    }

    private fun onDeleteClick(view: View) {
        showDeleteDialog()
        trackEvent("grow_video_delete_click", null)
    }

    /**
     * Confirming deletes by the video's videoId; cancelling does nothing, and a null video or id
     * sends no request.
     */
    private fun showDeleteDialog() {
        val title = resources.getString(R.string.delete_video)
        val text = resources.getString(R.string.delete_video_msg)
        val positiveText = resources.getString(R.string.delete_caps)

        ConfirmDialog(
            this,
            5,
            R.drawable.ic_delete_dialog,
            title,
            text,
            positiveText,
            object : ConfirmDialog.ConfirmDialogListener {
                override fun onPositiveClick(fromWhichDialog: Int) {
                    viewModel.getMyVideoData()?.let { myVideoData ->
                        myVideoData.videoId?.let { videoId ->
                            viewModel.deleteVideo(videoId)
                        }
                    }
                    // The delete observer is added on the first confirm only; the hasObservers
                    // check stops a later confirm from adding a second observer that would handle
                    // each result twice.
                    if (!viewModel.getDeleteVideoLiveData().hasObservers()) observeDeleteResult()
                }

                override fun onNegativeClick(fromWhichDialog: Int) {
                    // do nothing
                }
            },
            false,
            "",
            true
        ).show()
    }

    private fun observeTemplateForm() {
        viewModel.getTemplateFormLiveData().observe(this) {
            onEditFormState(it)
        }
    }

    /**
     * LOADING shows the loader and makes the button unclickable until SUCCESS or ERROR restores
     * it; other statuses are ignored.
     */
    private fun onEditFormState(it: Resource<*>) {
        when (it.getStatus()) {
            ResourceStatus.LOADING -> {
                viewModel.getLoader().setLoading(true)
                binding.btnUseThisTemplate.isClickable = false
            }

            ResourceStatus.SUCCESS -> {
                viewModel.getLoader().setLoading(false)
                (it.getData() as GrowVideoTemplateFormModel?)?.let { templateForm ->
                    templateForm.videoTemplateFormModel?.let {
                        // Starts the edit form only when the response carries a
                        // videoTemplateFormModel; SINGLE_TOP reuses an edit form already at the
                        // top of the task instead of stacking another.
                        val intent = VideoEditFormActivity.createIntent(this, it, false,
                            getIntent().getStringExtra("PARAM_CATEGORY_TYPE"))
                            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        startActivity(intent)
                    }
                }
                binding.btnUseThisTemplate.isClickable = true
            }

            ResourceStatus.ERROR -> {
                viewModel.getLoader().setLoading(false)
                showError(it.getError()?.localizedMessage)
                binding.btnUseThisTemplate.isClickable = true
            }
            else -> {

            }
        }
    }

    private fun observeDeleteResult() {
        viewModel.getDeleteVideoLiveData().observe(this) {
            onDeleteState(it)
        }
    }

    /**
     * On success the flags return to MyVideosActivity; CLEAR_TOP closes activities above an
     * existing MyVideosActivity in the task, this one included.
     */
    private fun onDeleteState(it: Resource<*>) {
        when (it.getStatus()) {
            ResourceStatus.LOADING -> {
                viewModel.getLoader().setLoading(true)
            }

            ResourceStatus.SUCCESS -> {
                viewModel.getLoader().setLoading(false)
                showMessage(R.string.video_deleted)
                val intent = Intent(this, MyVideosActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }
                startActivity(intent)
            }

            ResourceStatus.ERROR -> {
                viewModel.getLoader().setLoading(false)
                showError(it.getError()?.localizedMessage)
            }
            else -> {}
        }
    }

    /**
     * With the storage permission the download starts at once; without it the permission is
     * requested with code 345 and this call starts no download.
     */
    private fun shareWithPermission(shouldOpenWhatsapp: Boolean?, shareText: String?) {
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            downloadVideo(shouldOpenWhatsapp, shareText, null)
        } else {
            val permission = viewModel.buildPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            requestAppPermissions(345, *permission)
        }
    }

    /**
     * The local file name depends on the per-title index: index 0 uses the title itself, and after
     * one retry on error 1001 the index is 1 and the name comes from
     * VideoPathHelper.getFileName(title, 1).
     */
    private fun downloadAndShare(shouldOpenWhatsapp: Boolean, shareText: String?) {
        val videoTitle = viewModel.getMyVideoData()?.videoTitle
        val downloadUrl = viewModel.getMyVideoData()?.videoUrl

        if (videoTitle != null && downloadUrl != null) {
            val filePath = if (viewModel.getFileIndex(videoTitle) == 0) FileUtils.getVideoFile(this, videoTitle)
            else FileUtils.getVideoFile(this, VideoPathHelper.getFileName(videoTitle, viewModel.getFileIndex(videoTitle)))

            // An existing file is shared through a FileProvider content URI; a missing one goes to
            // shareWithPermission, whose completed download calls back here with the same flag.
            if (filePath != null && filePath.exists()) {
                val videoUri = FileProvider.getUriForFile(
                    this, resources.getString(R.string.valmera_provider_authority), filePath
                )

                videoUri?.let { uri ->
                    val shareIntent = Intent().apply {
                        action = Intent.ACTION_SEND
                        // The read grant lets the receiving app open the content URI without file
                        // access of its own.
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        setDataAndType(uri, contentResolver.getType(uri))
                        putExtra(Intent.EXTRA_STREAM, uri)
                        putExtra(Intent.EXTRA_TEXT, shareText)
                        // Limits the share to WhatsApp; if it is not installed, startActivity
                        // throws ActivityNotFoundException, which is caught below, so nothing
                        // happens.
                        if (shouldOpenWhatsapp) setPackage("com.whatsapp")
                    }

                    try {
                        startActivity(shareIntent)
                    } catch (exc: ActivityNotFoundException) {
                        // No app can handle the share intent
                    }
                }
            } else
                shareWithPermission(shouldOpenWhatsapp, shareText)
        } else
            Log.d("GrowVideoPlayActivity", "downloadAndShare: Either Video title or download url was null for video")
    }

    /**
     * The first call passes a null title and a retry count of 0; retries pass the next file name
     * and a count one higher.
     */
    private fun downloadVideo(
        shouldOpenWhatsapp: Boolean?,
        shareText: String?,
        currentVideoTitle: String?,
        retryCount: Int = 0,
    ) {
        val videoTitle = currentVideoTitle ?: viewModel.getMyVideoData()?.videoTitle
        val downloadUrl = viewModel.getMyVideoData()?.videoUrl

        if (videoTitle != null && downloadUrl != null) {
            val filePath = if (viewModel.getFileIndex(videoTitle) == 0) FileUtils.getVideoFile(this, videoTitle)
            else FileUtils.getVideoFile(this, VideoPathHelper.getFileName(videoTitle, viewModel.getFileIndex(videoTitle)))
            // An existing file stops the download with a toast, so for the download button a
            // second tap only reports the earlier file.
            if (filePath != null && filePath.exists()) {
                showToast(getString(R.string.video_already_downloaded))
                return
            }
            VideoDownloader.newInstance(this, videoTitle, downloadUrl,
                object : VideoDownloader.VideoDownloadCallback {
                    override fun onDownloadCancelled() {

                    }

                    override fun onDownloadComplete(videoFile: File) {
                        showToast(getString(R.string.video_downloaded))
                        // Only the share paths pass a non-null flag, so only they go on to share
                        // the finished file.
                        shouldOpenWhatsapp?.let {
                            downloadAndShare(it, shareText)
                        }
                    }

                    // On error code 1001 with retryCount 0, 1 or 2, the title's file index is
                    // incremented and the download runs again under the next name; at count 3 the
                    // error message is shown instead, so there are at most four attempts.
                    override fun onDownloadError(errorMessage: String?, errorCode: Int) {
                        // On error 1001, retry under the next file name, at most 3 times
                        if (errorCode == 1001) {
                            if (retryCount < 3) {
                                viewModel.incrementFileIndex(videoTitle)
                                val nextFileName = VideoPathHelper
                                    .getFileName(videoTitle, viewModel.getFileIndex(videoTitle))
                                downloadVideo(shouldOpenWhatsapp, shareText, nextFileName, retryCount + 1)
                            } else
                                errorMessage?.let { showToast(errorMessage) }
                        } else
                            errorMessage?.let { showToast(errorMessage) }
                    }
                }).show()
        }
    }

    /**
     * video_id comes from the user's video; template_id and the intent's category (empty if
     * absent) are added only when there is no such video; the video's own categoryType then
     * overrides category.
     */
    private fun trackEvent(eventNameParam: String, shouldOpenWhatsapp: Boolean?) {
        val eventParamsMap = HashMap<String, Any>()
        viewModel.getMyVideoData()?.videoId?.let {
            eventParamsMap["video_id"] = it
        }

        if (viewModel.getMyVideoData() == null) {
            viewModel.getVideoTemplate()?.templateId?.let {
                eventParamsMap["template_id"] = it
            }
            eventParamsMap["category"] = intent.getStringExtra("PARAM_CATEGORY_TYPE") ?: ""
        }

        viewModel.getMyVideoData()?.categoryType?.let {
            eventParamsMap["category"] = it
        }

        // share_medium is set only by the share clicks, as "whatsapp" or "others".
        shouldOpenWhatsapp?.let {
            eventParamsMap["share_medium"] = if (it) "whatsapp" else "others"
        }

        if (viewModel.isTutor())
            eventParamsMap["tutor_id"] = viewModel.getDataManager().getUserId()

        // Every event carries the same screen name, logged through Analytics2 with this activity
        // as context.
        eventParamsMap["screen_name"] = "growth_videos_player"
        Analytics2.logEvent(eventNameParam, eventParamsMap, this)
    }

    /**
     * Pausing before release stops playback; nulling the field makes later safe calls on the
     * player do nothing.
     */
    override fun onDestroy() {
        super.onDestroy()
        pausePlayer()
        player?.release()
        player = null
    }

    /**
     * The toolbar's up arrow acts as back and the event is reported as consumed; other items go to
     * the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * Playback stops while the activity is not in the foreground and restarts in onResume.
     */
    override fun onPause() {
        super.onPause()
        pausePlayer()
    }

    /**
     * On first start onResume runs after onCreate, so setting playWhenReady again keeps playback
     * going.
     */
    override fun onResume() {
        super.onResume()
        resumePlayer()
    }

    private fun resumePlayer() {
        player?.playWhenReady = true
    }

    private fun pausePlayer() {
        player?.playWhenReady = false
    }

    // Relies on the default no-op player callbacks
    private class PlayerListener : Player.EventListener
}
