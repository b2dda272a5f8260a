/*
 * Hosts a web page in a WebView and connects it to native features: camera and microphone grants,
 * file picking, offline video downloads, zip and attachment downloads, and the payment, deeplink,
 * test, player and live-class screens. The page calls in through WebViewJSBridge, exposed as
 * "mobile", and through the StoreWebViewClient and VideoWebChromeClient listener callbacks.
 * Replies go back as "javascript:" URLs, mostly through loadOnWebView. Calls must come in this
 * order: onCreate reads the arguments and gets the activity-scoped view model, onCreateView
 * inflates the binding, and onViewReady registers launchers, observes the view model and builds
 * the WebView. pendingPermissionRequest, downloadInProgress and isDestroyed carry state between an
 * asynchronous request and its later answer.
 */
package co.valmera.app.ui.common.videostore.webview

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.work.WorkInfo

import co.valmera.app.ValmeraApplication
import co.valmera.app.R
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.data.model.videostore.content.ContentBaseModel
import co.valmera.app.ui.common.offline.player.OnlineExoPlayerActivity
import co.valmera.app.ui.common.pdfview.PdfViewerActivity
import co.valmera.app.ui.common.videostore.batchdetail.FileDownloadWorker
import co.valmera.app.ui.common.videostore.teststats.StoreTestStatsActivity
import co.valmera.app.ui.student.cms.instructions.InstructionsActivity
import co.valmera.app.ui.student.cms.web.CMSWebviewActivity

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import shared.base.app.ui.common.videostore.webview.WebViewParser

import io.reactivex.disposables.CompositeDisposable

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import co.valmera.app.databinding.StoreWebViewBinding
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.common.web.VideoWebChromeClient
import lib.app.core.ui.common.offline.tracker.DownloadTracker
import lib.core.app.ui.common.ext.callbacks.AttachmentDownloadCallback
import co.valmera.app.ui.common.utils.hide
import co.valmera.app.ui.common.utils.isEnabled
import co.valmera.app.ui.common.utils.isTrue
import co.valmera.app.ui.common.utils.isValidUrl
import co.valmera.app.ui.common.utils.show
import lib.core.app.ui.common.store.webview.StoreWebViewClient
import shared.base.app.ui.common.videostore.webview.WebViewViewModel
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.DeeplinkNavigator
import co.valmera.app.utils.ErrorLogger
import co.valmera.app.utils.FileUtils
import co.valmera.app.utils.FileUtils2
import co.valmera.app.utils.PermissionEvent
import lib.core.app.utils.contracts.DeeplinkContract
import lib.core.app.utils.contracts.PaymentContract
import lib.core.app.utils.contracts.PlayerContract
import lib.core.app.utils.events.BuyNowEvent
import lib.core.app.utils.events.SessionEvent

import java.io.File

class StoreCommonWebViewFragment : BaseFragment(), WebViewJSBridge.WebViewJSBridgeCallbacks, StoreWebViewClient.Listener,
    VideoWebChromeClient.FileChooserListener, VideoWebChromeClient.PermissionListener,
    VideoWebChromeClient.CloseListener {

    /**
     * Makes sure BuyNowEvent is posted at most once per fragment instance, however often the page
     * reports the click.
     */
    private var eventLogged = false
    /**
     * Set true in onDestroy and reset in onCreateView. Attachment download callbacks check it
     * before starting activities, because a download can finish after the fragment is gone.
     */
    private var isDestroyed = false
    /**
     * All launchers stay null until registerLaunchers runs, and every launch goes through ?., so a
     * call made before registration does nothing.
     */
    private var fileChooserLauncher: ActivityResultLauncher<Intent>? = null
    private var deeplinkLauncher: ActivityResultLauncher<Intent>? = null
    private var paymentLauncher: ActivityResultLauncher<Intent>? = null
    private var paymentV2Launcher: ActivityResultLauncher<Intent>? = null
    private var playerLauncher: ActivityResultLauncher<Intent>? = null
    private var testLauncher: ActivityResultLauncher<Intent>? = null
    private var callbackLauncher: ActivityResultLauncher<Intent>? = null
    private var liveClassLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Created in setupWebView. It holds the pending file-chooser callbacks (filePathCallback and
     * uploadMessage), which the result handlers below complete and clear.
     */
    private var chromeClient: VideoWebChromeClient? = null
    /**
     * Comes from the PARAM_ARG_URL argument in onCreate and is loaded once, in setupWebView.
     */
    private var url: String? = null
    /**
     * Holds the most recent WebView media request so that onPermissionEvent can grant or deny it
     * after the runtime dialog. It is stored even when granted at once, and a new request replaces
     * an older unanswered one.
     */
    private var pendingPermissionRequest: PermissionRequest? = null

    private var binding: StoreWebViewBinding? = null
    private var viewModel: WebViewViewModel? = null

    /**
     * The application's download tracker, fetched in onCreate and used by onVideoOfflineAction.
     */
    private var playerManager: DownloadTracker? = null

    /**
     * Allows only one zip download at a time. It is set when work is enqueued and cleared when the
     * work reaches a finished state.
     */
    private var downloadInProgress = false

    /**
     * Defaults to YES, so FLAG_SECURE is applied unless the argument turns it off.
     */
    private var secureFlag: Int? = AppConstants.YesNoFlag.YES.value

    /**
     * Holds the event-bus subscription made in onViewReady; it is disposed in onDestroy.
     */
    private val disposables = CompositeDisposable()

    // --------------------------------------------------------------------------------
    // WebView Client Callbacks
    // --------------------------------------------------------------------------------

    override fun setLoadingVisible(isVisible: Boolean) {
        // Returns early while there is no view binding, for example before onCreateView or after
        // the view is gone.
        val progressBar = binding?.progressBar ?: return

        if (isVisible) {
            progressBar.show()
        } else {
            progressBar.hide()
        }
    }

    override fun onWebBackEvent() {
        // Only sets a flag on the view model. Because the view model is scoped to the activity,
        // the host can react to it.
        viewModel?.setBackEvent(true)
    }

    override fun openWebIntent(webIntent: Intent) {
        // The intent is started only if some installed activity can handle it; otherwise it is
        // dropped silently instead of throwing ActivityNotFoundException.
        if (webIntent.resolveActivity(requireActivity().packageManager) != null) {
            startActivity(webIntent)
        }
    }

    override fun onPermissionEvent(permissionUseCase: PermissionEvent) {
        // The base class handles the event first. Here only CustomRequest codes matter: 1021
        // camera plus mic, 1022 mic, 1023 camera and 1024 storage, matching the request methods
        // further down.
        super.onPermissionEvent(permissionUseCase)

        if (permissionUseCase is PermissionEvent.CustomRequest) {
            when (permissionUseCase.requestCode) {
                1021 -> {
                    // With 1021 a partial grant still helps the page: if the user allows only
                    // CAMERA, the page gets just RESOURCE_VIDEO_CAPTURE, so video works without
                    // audio.
                    val permissionRequest = pendingPermissionRequest

                    if (permissionRequest != null) {
                        when {
                            // Both permissions are granted
                            hasPermission(Manifest.permission.CAMERA) && hasPermission(Manifest.permission.RECORD_AUDIO) ->
                                permissionRequest.grant(permissionRequest.resources)

                            // Only camera access is granted
                            hasPermission(Manifest.permission.CAMERA) ->
                                permissionRequest.grant(arrayOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE))

                            // Only mic access is granted
                            hasPermission(Manifest.permission.RECORD_AUDIO) ->
                                permissionRequest.grant(arrayOf(PermissionRequest.RESOURCE_AUDIO_CAPTURE))

                            // Deny request
                            else -> permissionRequest.deny()
                        }
                    }
                }

                // Camera-only request: when CAMERA is held, every resource the page asked for is
                // granted.
                1023 -> {
                    val permissionRequest = pendingPermissionRequest

                    if (permissionRequest != null) {
                        when {
                            // Camera permission is granted
                            hasPermission(Manifest.permission.CAMERA) ->
                                permissionRequest.grant(permissionRequest.resources)

                            // Deny request
                            else -> permissionRequest.deny()
                        }
                    }
                }

                // Mic-only request: when RECORD_AUDIO is held, every resource the page asked for
                // is granted.
                1022 -> {
                    val permissionRequest = pendingPermissionRequest

                    if (permissionRequest != null) {
                        when {
                            // Mic permission is Granted
                            hasPermission(Manifest.permission.RECORD_AUDIO) ->
                                permissionRequest.grant(permissionRequest.resources)

                            // Deny request
                            else -> permissionRequest.deny()
                        }
                    }
                }

                1024 -> {
                    // The storage result is not tied to pendingPermissionRequest; it is reported
                    // to the page through onRequestPermissionUpdate.
                    notifyFileDownloadPermissionGranted(permissionUseCase.isGranted)
                }
            }
        }
    }

    /**
     * Entering full screen ORs in FLAG_FULLSCREEN and FLAG_KEEP_SCREEN_ON, forces landscape and
     * hides the system bars in sticky immersive mode. Leaving full screen masks out only those two
     * flags, so other window flags such as FLAG_SECURE stay set, then shows the bars again and
     * returns orientation to the user.
     */
    override fun setFullScreen(isFullScreen: Boolean) {
        val window = activity?.window
        val lp: WindowManager.LayoutParams? = window?.attributes

        if (lp != null) {
            if (isFullScreen) {
                lp.flags = lp.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN or
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                // The changed attributes must be assigned back to the window before they take
                // effect.
                activity?.window?.attributes = lp
                activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

                activity?.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            } else {
                lp.flags = lp.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv() and WindowManager
                    .LayoutParams.FLAG_KEEP_SCREEN_ON.inv()
                activity?.window?.attributes = lp
                activity?.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
                activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
            }
        }
    }

    override fun close() {
        // Ends the host activity with RESULT_OK, so the caller sees the page closed normally.
        activity?.apply {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    // --------------------------------------------------------------------------------
    // Video Player Controls Callbacks of WebView Client
    // --------------------------------------------------------------------------------

    override fun onVideoOfflineAction(contentBaseModel: ContentBaseModel, isRemove: Boolean) {
        // The tracker callback is set before any download starts, so dismissing the player dialog
        // runs onPlayerDismissed.
        releasePlayer()
        playerManager?.setCallback { onPlayerDismissed() }
        val factory = (app as ValmeraApplication).createRenderersFactory(true)
        (app as ValmeraApplication).pendingIndex = contentBaseModel.securedDownloads ?: -1
        (app as ValmeraApplication).encryptionMode = 2

        // The branch depends on two facts: whether the tracker already has this URL, and the view
        // model's status for the id, where -1 counts as not downloading.
        val id = contentBaseModel.id
        val isDownloaded = playerManager?.isDownloaded(Uri.parse(contentBaseModel.url)) ?: false
        val isNotDownloading = viewModel?.getDownloadStatus(id.toString()) == -1
        // Removal wins over every other branch: the dialog is dismissed and the tracker removes
        // the download by URL and id.
        if (isRemove) {
            dismissDialog()
            playerManager?.removeDownload(Uri.parse(contentBaseModel.url), id.toString())
        } else if (!isDownloaded && isNotDownloading) {
            viewModel?.markDownloading(id.toString())
            viewModel?.addToDownloads(contentBaseModel)

            playerManager?.apply {
                startDownload(
                    childFragmentManager,
                    contentBaseModel.name,
                    Uri.parse(contentBaseModel.url),
                    ".m3u8",
                    factory,
                    false,
                    contentBaseModel.host,
                    id.toString()
                )
            }
        } else if (isDownloaded && isNotDownloading) {
            contentBaseModel.status = 3
            viewModel?.addToDownloads(contentBaseModel)
        } else if (isDownloaded && viewModel?.getDownloadStatus(id.toString()) == 3) {
            viewModel?.markDownloading(id.toString())
            viewModel?.addToDownloads(contentBaseModel)

            playerManager?.apply {
                startDownload(
                    childFragmentManager,
                    contentBaseModel.name,
                    Uri.parse(contentBaseModel.url),
                    ".m3u8",
                    factory,
                    false,
                    contentBaseModel.host,
                    id.toString()
                )
            }
        } else if (viewModel?.getDownloadStatus(id.toString()) == 0) {
            viewModel?.addToDownloads(contentBaseModel)

            playerManager?.apply {
                startDownload(
                    childFragmentManager,
                    contentBaseModel.name,
                    Uri.parse(contentBaseModel.url),
                    ".m3u8",
                    factory,
                    false,
                    contentBaseModel.host,
                    id.toString()
                )
            }
        } else {
            // Any other combination, such as a download already running, just closes the dialog.
            dismissDialog()
        }
    }

    override fun onPlayVideo(contentBaseModel: ContentBaseModel) {
        // The result comes back through playerLauncher to handlePlayerClose, which passes it to
        // the page's onPlayerClose.
        playerLauncher?.launch(
            OnlineExoPlayerActivity.createSamplingIntent(
                requireContext(),
                contentBaseModel,
                1,
                contentBaseModel.isSamplingEnabled.isEnabled(),
                contentBaseModel.samplingDuration
            )
        )
    }

    private fun onPlayerDismissed() {
        // The tracker callback is cleared after it fires, so a later dismissal does not run it
        // again.
        dismissDialog()
        playerManager?.setCallback(null)
    }

    // --------------------------------------------------------------------------------
    // Video WebChromeClient
    // Methods used for binding Activity with WebView Controls
    // --------------------------------------------------------------------------------

    @SuppressLint("SetJavaScriptEnabled")
    fun setupWebView() {
        // The chrome client gets both layouts, the progress bar and the WebView. Its full-screen
        // handler routes to setFullScreen, and its file, permission and close events come back to
        // this fragment through the listeners set below.
        chromeClient =
            VideoWebChromeClient(
                binding?.nonVideoLayout,
                binding?.videoLayout,
                binding?.progressBar,
                binding?.webView
            )
        chromeClient?.apply {
            setFileChooserListener(this@StoreCommonWebViewFragment)
            setPermissionListener(this@StoreCommonWebViewFragment)
            setCloseListener(this@StoreCommonWebViewFragment)
            setFullScreenHandler { setFullScreen(it) }
        }
        binding?.webView?.webChromeClient = chromeClient

        // This is a static switch, so remote debugging is turned off for every WebView in the
        // process, not just this one.
        WebView.setWebContentsDebuggingEnabled(false)
        // JavaScript and DOM storage are needed for the page and the bridge. Mixed content is
        // never allowed, and the fixed user agent "Mobile-Android" is what the page receives.
        binding?.webView?.settings?.apply {
            useWideViewPort = true
            javaScriptEnabled = true
            allowFileAccess = true
            allowContentAccess = true
            domStorageEnabled = true
            loadsImagesAutomatically = true
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            userAgentString = "Mobile-Android"
            setRenderPriority(WebSettings.RenderPriority.HIGH)
        }

        binding?.webView?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        // The client is set before loadUrl, so the first navigation already reports to this
        // fragment.
        binding?.webView?.webViewClient = StoreWebViewClient(this)
        binding?.webView?.loadUrl(url)
        binding?.webView?.isLongClickable = false
        // The bridge is exposed to page scripts under the name "mobile" and shares the view model
        // with this fragment.
        binding?.webView?.addJavascriptInterface(WebViewJSBridge(this, viewModel), "mobile")
    }

    // --------------------------------------------------------------------------------
    // Back event from Activity on pressing back button
    // To provide a callback on Fragment and determine whether webview can go back
    // Notify web page about the back button onPressed event
    // --------------------------------------------------------------------------------

    fun canGoBackWebView(): Boolean {
        // The activity asks this before deciding whether back navigates inside the page or leaves
        // the screen.
        return binding?.webView?.canGoBack().isTrue()
    }

    fun notifyBackPressed() {
        // The page's onMobileBackPressed handler decides what back does inside the page.
        binding?.webView?.loadUrl("javascript:onMobileBackPressed()")
    }

    override fun onFetchDefaultState() {
        // Builds a JSON object with the single key stateSelected and passes it as a quoted string.
        // For a stored state X the script is
        // javascript:fetchDefaultState('{"stateSelected":"X"}').
        val code = "javascript:fetchDefaultState('${JsonObject().apply {
            addProperty("stateSelected", viewModel?.dataManager?.getDefaultState())
        }}')"
        loadOnWebView(code)
    }

    override fun onOpenGoLive(deeplinkModel: DeeplinkModel) {
        // The live-class screen's result, whatever it is, triggers onLiveClassEnd on the page.
        liveClassLauncher?.launch(
            DeeplinkNavigator.buildIntent(requireContext(), deeplinkModel)
        )
    }

    override fun onSelectDefaultState(state: String) {
        viewModel?.dataManager?.setDefaultState(state)
    }

    override fun onShowFileChooser(params: WebChromeClient.FileChooserParams?) {
        // The intent comes from the WebView's own parameters, and multiple selection is allowed
        // only in MODE_OPEN_MULTIPLE. The pick returns through fileChooserLauncher to
        // handleFileChooserResult.
        val intent = params?.createIntent()
        intent?.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, params?.mode == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE)
        fileChooserLauncher?.launch(Intent.createChooser(intent, getString(R.string.select_file)))
    }

    override fun onZipDownload(contentBaseModel: ContentBaseModel) {
        // A model without a URL is ignored and the page gets no message.
        if (contentBaseModel.url.isNullOrEmpty()) return

        val fileId = contentBaseModel.id
        val fileUrl = contentBaseModel.url
        // A second request while one is running gets DOWNLOAD_ALREADY_IN_PROGRESS with progress -1
        // and is not enqueued.
        if (downloadInProgress) {
            notifyFileDownloadProgress(fileId, fileUrl, AppConstants.DownloadStatus.DOWNLOAD_ALREADY_IN_PROGRESS.state, -1)
            return
        }

        notifyFileDownloadProgress(fileId, fileUrl, AppConstants.DownloadStatus.DOWNLOAD_START.state, 0)
        downloadInProgress = true
        // The worker does the download. Its WorkInfo LiveData is observed with the view lifecycle,
        // so updates stop once the view is destroyed, and each change goes to
        // onDownloadStateChanged.
        val (workManager, workRequest) = FileDownloadWorker.enqueueDownload(requireContext(), contentBaseModel.url, contentBaseModel.name)
        lifecycleScope.launch {
            workManager.getWorkInfoByIdLiveData(workRequest.id)
                .observe(viewLifecycleOwner) {
                    onDownloadStateChanged(fileId, fileUrl, it)
                }
        }
    }

    // --------------------------------------------------------------------------------
    // Camera And Audio Permissions
    // Request permissions on WebView Client Callback and notify WebView Page
    // --------------------------------------------------------------------------------

    override fun onCameraMicPermissionRequest(request: PermissionRequest) {
        // If both permissions are already held, both capture resources are granted at once.
        // Otherwise the runtime request with code 1021 is answered later in onPermissionEvent,
        // which reads the request stored on the last line.
        if (hasPermission(Manifest.permission.RECORD_AUDIO) && hasPermission(Manifest.permission.CAMERA)) {
            request.grant(arrayOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE))
        } else {
            requestPermissionEvent(
                PermissionEvent.CustomRequest(
                    1021,
                    ErrorLogger.getPermissionEnumsList(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
                )
            )
        }
        pendingPermissionRequest = request
    }

    override fun onCameraPermissionRequest(request: PermissionRequest) {
        // Code 1023 ties the runtime answer to the camera branch of onPermissionEvent.
        if (hasPermission(Manifest.permission.CAMERA)) {
            request.grant(arrayOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE))
        } else {
            requestPermissionEvent(
                PermissionEvent.CustomRequest(
                    1023,
                    ErrorLogger.getPermissionEnumsList(Manifest.permission.CAMERA)
                )
            )
        }
        pendingPermissionRequest = request
    }

    override fun onAudioPermissionRequest(request: PermissionRequest) {
        // Code 1022 ties the runtime answer to the mic branch of onPermissionEvent.
        if (hasPermission(Manifest.permission.RECORD_AUDIO)) {
            request.grant(arrayOf(PermissionRequest.RESOURCE_AUDIO_CAPTURE))
        } else {
            requestPermissionEvent(
                PermissionEvent.CustomRequest(
                    1022,
                    ErrorLogger.getPermissionEnumsList(Manifest.permission.RECORD_AUDIO)
                )
            )
        }
        pendingPermissionRequest = request
    }

    // --------------------------------------------------------------------------------
    // Storage Permissions
    // Request permissions on WebView Client Callback and notify WebView Page
    // --------------------------------------------------------------------------------

    override fun requestStoragePermission(fromRequest: Boolean) {
        // Two modes. With fromRequest the page is answered through onRequestPermissionUpdate,
        // after a runtime prompt with code 1024 if the permission is missing. Without it, the
        // current state is reported through onPermissionUpdate and the user is never prompted. The
        // payload looks like {"type":"STORAGE","hasPermission":true}.
        val hasStoragePermission = hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val jsonObject = JsonObject().apply {
            addProperty("type", "STORAGE")
            addProperty("hasPermission", hasStoragePermission)
        }

        if (fromRequest) {
            if (hasStoragePermission)
                loadOnWebView("javascript:onRequestPermissionUpdate('$jsonObject')")
            else
                requestPermissionEvent(
                    PermissionEvent.CustomRequest(
                        1024,
                        ErrorLogger.getPermissionEnumsList(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    )
                )
        } else {
            loadOnWebView("javascript:onPermissionUpdate('$jsonObject')")
        }
    }

    private fun notifyFileDownloadPermissionGranted(isGranted: Boolean) {
        // Uses the same payload and JS function as the granted case of requestStoragePermission,
        // so the page handles both paths the same way.
        val messageObject = JsonObject().apply {
            addProperty("type", "STORAGE")
            addProperty("hasPermission", isGranted)
        }

        messageObject.let { obj ->
            val code = "javascript:onRequestPermissionUpdate('$obj')"
            loadOnWebView(code)
        }
    }

    private fun onDownloadStateChanged(fileId: Int, fileUrl: String?, it: WorkInfo?) {
        // A null WorkInfo is ignored. ENQUEUED and BLOCKED states send nothing either.
        it ?: return

        when {
            it.state == WorkInfo.State.RUNNING -> {
                notifyFileDownloadProgress(fileId, fileUrl, AppConstants.DownloadStatus.DOWNLOAD_IN_PROGRESS.state, 0)
            }
            // isFinished covers SUCCEEDED, FAILED and CANCELLED. All three free the zip slot, but
            // only SUCCEEDED reports 100; the others report failure with -1.
            it.state.isFinished -> {
                downloadInProgress = false
                if (it.state == WorkInfo.State.SUCCEEDED) {
                    notifyFileDownloadProgress(fileId, fileUrl, AppConstants.DownloadStatus.DOWNLOAD_SUCCESS.state, 100)
                } else {
                    notifyFileDownloadProgress(fileId, fileUrl, AppConstants.DownloadStatus.DOWNLOAD_FAILED.state, -1)
                }
            }
        }
    }

    // --------------------------------------------------------------------------------
    // Callbacks from WebViewJSBridge
    // --------------------------------------------------------------------------------

    override fun onShowTestStats(contentBaseModel: ContentBaseModel) {
        // Started without a result launcher, so the page is not told when the stats screen closes.
        startActivity(StoreTestStatsActivity.newIntent(requireContext(), contentBaseModel))
    }

    override fun onTestReattempt(contentBaseModel: ContentBaseModel, isTestNative: Boolean) {
        // The choice uses the model's isTestNative field. A native test opens InstructionsActivity
        // with the test id and CMS token; otherwise CMSWebviewActivity loads a URL. Any result
        // leads to onTestAttempted on the page.
        testLauncher?.launch(
            if (contentBaseModel.isTestNative == AppConstants.YesNoFlag.YES.value) {
                Intent(context, InstructionsActivity::class.java)
                    .putExtra("PARAM_TEST_ID", contentBaseModel.testId)
                    .putExtra("PARAM_CMS_ACT", contentBaseModel.cmsAccessToken)
            } else {
                val url = when {
                    // The solution URL is used only for a TESTBOOK test with no attempts left (the
                    // NO value) and a valid solutionUrl; in every other case testUrl is used.
                    contentBaseModel.typeOfTest == AppConstants.TestType.TESTBOOK.value &&
                            contentBaseModel.numberOfAttemptsRemaining == AppConstants.YesNoFlag.NO.value &&
                            contentBaseModel.solutionUrl.isValidUrl() -> contentBaseModel.solutionUrl

                    else -> contentBaseModel.testUrl
                }
                Intent(context, CMSWebviewActivity::class.java).putExtra("PARAM_CMS_URL", url)
            }
        )
    }

    override fun onPaymentDeeplink(deeplinkModel: DeeplinkModel) {
        val intent = DeeplinkNavigator.buildIntent(requireContext(), deeplinkModel)
        // Only the UTIL_PAYMENTS_V2 screen uses the second launcher, whose result goes to
        // onPaymentUpdated instead of onMobileUpdate.
        if (deeplinkModel.screen == "UTIL_PAYMENTS_V2") {
            paymentV2Launcher?.launch(intent)
        } else {
            paymentLauncher?.launch(intent)
        }
    }

    override fun onGenericDeeplink(deeplinkModel: DeeplinkModel) {
        // Navigates without a result launcher, so nothing is reported back to the page.
        DeeplinkNavigator.navigate(requireContext(), deeplinkModel)
    }

    override fun onDownloadAttachment(contentBaseModel: ContentBaseModel, doc: Attachment, isFallbackRequired: Boolean) {
        // A file already on the device is reported as FILE_ALREADY_DOWNLOADED with progress -1 and
        // opened from its local path, with no download.
        if (FileUtils.isDownloaded(requireContext(), doc)) {
            notifyFileDownloadProgress(doc.id, doc.url, AppConstants.DownloadStatus.FILE_ALREADY_DOWNLOADED.state, -1)
            FileUtils2.openFile(requireContext(), FileUtils.getFilePath(requireContext(), doc))
        } else {
            notifyFileDownloadProgress(doc.id, doc.url, AppConstants.DownloadStatus.DOWNLOAD_START.state, 0)
            Toast.makeText(
                requireContext(), getString(R.string.downloading_file) + " ${contentBaseModel.name}" + "!",
                Toast.LENGTH_SHORT
            ).show()
            // Each callback reports progress to the page under doc.id and doc.url, so the page can
            // match updates to the attachment it asked for.
            FileUtils.downloadFile(requireContext(), doc, contentBaseModel.isAllowOutSideAppPdfDownload, object : AttachmentDownloadCallback {
                override fun onProgress(index: Int, url: String, total: Long, down: Long, progress: Int) {
                    notifyFileDownloadProgress(doc.id, doc.url, AppConstants.DownloadStatus.DOWNLOAD_IN_PROGRESS.state, progress)
                }

                override fun onSuccess(index: Int, url: String, filepath: String?) {
                    notifyFileDownloadProgress(doc.id, doc.url, AppConstants.DownloadStatus.DOWNLOAD_SUCCESS.state, 100)
                    // The file is opened only when filepath passes isValidUrl. Progress 100 is
                    // reported either way.
                    if (filepath.isValidUrl()) {
                        if (isFallbackRequired) {
                            // With fallback, the model is saved as status 3 before the destroyed
                            // check, so the record is kept even if the screen has closed. Only
                            // opening the file is skipped then.
                            contentBaseModel.status = 3
                            viewModel?.saveDownloadedFile(contentBaseModel, filepath)
                            if (isDestroyed) return
                            // Files allowed outside the app open in an external viewer; all others
                            // open in PdfViewerActivity by local path.
                            if (contentBaseModel.isAllowOutSideAppPdfDownload.isEnabled()) {
                                FileUtils2.openFile(requireContext(), File(filepath))
                            } else {
                                startActivity(
                                    Intent(requireActivity(), PdfViewerActivity::class.java)
                                        .putExtra("PARAM_DOC_FILE", filepath)
                                )
                            }
                        } else {
                            FileUtils2.openFile(requireContext(), File(filepath))
                        }
                    }
                }

                override fun onFailed(index: Int, url: String, error: String?) {
                    notifyFileDownloadProgress(doc.id, doc.url, AppConstants.DownloadStatus.DOWNLOAD_FAILED.state, -1)
                    // With fallback and a live fragment, the user sees a toast and
                    // PdfViewerActivity opens the remote URL instead of a local file.
                    if (isFallbackRequired && !isDestroyed) {
                        Toast.makeText(
                            requireContext(),
                            getString(R.string.download_failed),
                            Toast.LENGTH_SHORT
                        ).show()
                        val intent = Intent(context, PdfViewerActivity::class.java)
                        intent.putExtra("PARAM_DOC_URL", doc.url)
                        requireActivity().startActivity(intent)
                    }
                }

                override fun onError(i: Int, url: String, error: String?) {
                    // Errors are handled exactly like failures.
                    onFailed(i, url, error)
                }
            })
        }
    }

    fun notifyFileDownloadProgress(fileId: Int, fileUrl: String?, downloadState: Int, progress: Int) {
        // The view model builds the payload from the id, URL, state and progress. Progress uses -1
        // for states with no percentage and 100 for success.
        val messageObject = viewModel?.buildDownloadProgress(fileId, fileUrl, downloadState, progress)

        messageObject.let { obj ->
            val code = "javascript:onFileDownloadProgress('$obj')"
            loadOnWebView(code)
        }
    }

    // --------------------------------------------------------------------------------
    // WebView File Chooser Callbacks from WebView Chrome Client
    // --------------------------------------------------------------------------------

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    fun setFileChooserResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 101 is handled, the code handleFileChooserResult always passes.
        if (chromeClient != null && requestCode == 101) {
            chromeClient?.apply {
                if (filePathCallback != null) {
                    var results: Array<Uri>? = null

                    // Check that the response is a good one
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        val dataString = data.dataString
                        val clipData = data.clipData
                        when {
                            // Multiple picks arrive in clipData and a single pick in dataString.
                            // For example, two chosen files give itemCount 2 and an array of two
                            // URIs.
                            clipData != null -> {
                                results = Array(clipData.itemCount) { Uri.EMPTY }
                                for (i in 0 until clipData.itemCount) {
                                    val item = clipData.getItemAt(i)
                                    results[i] = item.uri
                                }
                            }

                            dataString != null -> {
                                results = arrayOf(Uri.parse(dataString))
                            }
                        }
                    }
                    filePathCallback?.onReceiveValue(results)
                    // Cleared after use, so a later result cannot call the same callback a second
                    // time.
                    filePathCallback = null
                }
            }
        }
    }

    /**
     * Each launcher is bound to the handler that turns its result into a page call. This runs in
     * onViewReady before setupWebView, so every launcher exists before the page can trigger one.
     */
    fun registerLaunchers() {
        fileChooserLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            handleFileChooserResult(it)
        }

        deeplinkLauncher = registerForActivityResult(
            DeeplinkContract()
        ) {
            handleMobileUpdate(it)
        }

        paymentLauncher = registerForActivityResult(
            PaymentContract()
        ) {
            handleMobileUpdate(it)
        }

        paymentV2Launcher = registerForActivityResult(
            PaymentContract()
        ) {
            handlePaymentUpdated(it)
        }

        playerLauncher = registerForActivityResult(
            PlayerContract()
        ) {
            handlePlayerClose(it)
        }

        testLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            handleTestAttempted(it)
        }

        callbackLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            handleWebviewCallback(it)
        }

        liveClassLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            handleLiveClassEnd(it)
        }
    }

    private fun handleFileChooserResult(result: ActivityResult) {
        // Used only by the legacy branch: the single returned URI, or null if the pick was
        // cancelled or returned no URI.
        val resultData = if (result.data?.data != null && result.resultCode == Activity.RESULT_OK) {
            result.data?.data
        } else {
            null
        }

        when {
            // LOLLIPOP
            chromeClient?.filePathCallback != null -> {
                setFileChooserResult(
                    101,
                    result.resultCode,
                    result.data
                )
            }

            // LEGACY
            chromeClient?.uploadMessage != null -> {
                chromeClient?.uploadMessage?.onReceiveValue(resultData)
                chromeClient?.uploadMessage = null
            }
        }
    }

    override fun onImagePick(resultData: Bundle) {
        // Returns the page's bundle to the caller under the key "data" and closes the screen.
        activity?.setResult(Activity.RESULT_OK, Intent().putExtra("data", resultData))
        activity?.finish()
    }

    fun hasFileChooserCallback(): Boolean {
        // False when the chrome client has not been created yet.
        return chromeClient?.hasCallback() == true
    }

    override fun onContactsDeeplink(deeplinkModel: DeeplinkModel) {
        val intent = DeeplinkNavigator.buildIntent(requireContext(), deeplinkModel)
        // Launched only when DeeplinkNavigator builds an intent. The result reaches the page
        // through onMobileUpdate.
        if (intent != null) {
            deeplinkLauncher?.launch(intent)
        }
    }

    override fun onOpenWebView(deeplinkModel: DeeplinkModel) {
        // The result is handled in handleWebviewCallback.
        callbackLauncher?.launch(
            DeeplinkNavigator.buildIntent(requireContext(), deeplinkModel)
        )
    }

    override fun onRefreshTokenRequested() {
        // The new token reaches the page through the getAccessTokenData observer and
        // onRefreshAccessToken.
        viewModel?.refreshAccessToken()
    }

    override fun onBuyNowClicked() {
        if (!eventLogged) {
            eventLogged = true
            (requireContext().applicationContext as ValmeraApplication).liveEventBus.post(BuyNowEvent())
        }
    }

    override fun requestOfflineDownloadList(courseId: String) {
        viewModel?.selectCourse(courseId)
    }

    // --------------------------------------------------------------------------------
    // Base Fragment Methods
    // --------------------------------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without arguments, url stays null and secureFlag keeps its YES default.
        arguments?.let {
            url = it.getString("PARAM_ARG_URL")
            secureFlag = it.getInt("PARAM_ARG_ENABLE_SECURE", AppConstants.YesNoFlag.YES.value)
        }

        setupViewModel()

        // The tracker is looked up after the view model is set up and is used only for offline
        // video actions.
        playerManager = (app as ValmeraApplication).downloadTracker
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = StoreWebViewBinding.inflate(inflater, container, false)

        if (secureFlag.isEnabled()) {
            // FLAG_SECURE goes on the whole activity window, which blocks screenshots and screen
            // recording. Nothing in this class clears it, so it lasts as long as that window.
            requireActivity().window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }

        // Reset here so that a re-created view lets attachment callbacks start activities again.
        isDestroyed = false
        return binding?.root
    }

    override fun onViewReady(view: View) {
        registerLaunchers()
        observeViewModel()
        setupWebView()
        (requireActivity().application as ValmeraApplication).liveEventBus.observe()
            .subscribe(
                { handleSessionEvent(it) },
                { onError(it) }
            )
            .let { disposables.add(it) }
    }

    // Script calls are posted to the main thread
    fun loadOnWebView(code: String) {
        // Cancelled with the lifecycle scope, so a script queued after the fragment is destroyed
        // never runs.
        lifecycleScope.launch(Dispatchers.Main) {
            binding?.webView?.loadUrl(code)
        }
    }

    /**
     * Each stream is observed with the view lifecycle and forwarded to a page function.
     */
    fun observeViewModel() {
        viewModel?.apply {
            getDownloadProgressData().observe(viewLifecycleOwner) { onDownloadProgress(it) }
            getOfflineListData().observe(viewLifecycleOwner) { onOfflineListUpdate(it) }
            getAccessTokenData().observe(viewLifecycleOwner) { onRefreshAccessToken(it) }
        }
    }

    private fun onDownloadProgress(data: JsonObject?) {
        if (data != null) {
            println(data)
            // The view model's JSON is passed as a single-quoted string to the same page function
            // used by notifyFileDownloadProgress.
            val code = "javascript:onFileDownloadProgress('$data')"
            loadOnWebView(code)
        }
    }

    private fun onOfflineListUpdate(data: JsonArray?) {
        data?.let {
            // Wraps the array under one key, giving {"offlineDownloadedItemList":[...]}.
            val listObject = JsonObject().apply { add("offlineDownloadedItemList", data) }

            listObject.let { obj ->
                val code = "javascript:onOfflineDownloadListUpdate('$obj')"
                loadOnWebView(code)
            }
        }
    }

    private fun onRefreshAccessToken(data: String?) {
        data?.let {
            // The emitted value only acts as a trigger; the token sent to the page is read again
            // from the view model.
            val code = "javascript:onRefreshAccessToken('${viewModel?.getAccessToken()}')"
            loadOnWebView(code)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        // The subscription is disposed only once. Then the WebView is released and isDestroyed is
        // set, so late download callbacks skip opening activities.
        if (disposables.isDisposed.not()) {
            disposables.dispose()
        }
        binding?.webView?.release()
        isDestroyed = true
        super.onDestroy()
    }

    fun setupViewModel() {
        // Injection must run first because it supplies viewModelFactory. The view model is scoped
        // to the activity, so it is shared with the host.
        getFragmentComponent().inject(this)
        viewModel = ViewModelProvider(requireActivity(), viewModelFactory).get(WebViewViewModel::class.java)
    }

    private fun handleMobileUpdate(data: JsonObject?) {
        // This payload goes through WebViewParser.quoted rather than the hand-written single
        // quotes used elsewhere.
        if (data != null) loadOnWebView("javascript:onMobileUpdate(${WebViewParser.quoted(data)})")
    }

    private fun handlePaymentUpdated(data: JsonObject?) {
        if (data != null) loadOnWebView("javascript:onPaymentUpdated(${WebViewParser.quoted(data)})")
    }

    private fun handleTestAttempted(data: ActivityResult?) {
        // Any result, including a cancelled one, tells the page an attempt happened.
        if (data != null) loadOnWebView("javascript:onTestAttempted()")
    }

    private fun handleWebviewCallback(data: ActivityResult?) {
        // Only RESULT_OK results are forwarded. For example, INSTALLMENT_PAYMENT_SUCCESS sends
        // onWebviewQuit('{"WEB_VIEW_CALLBACK":"INSTALLMENT_PAYMENT_SUCCESS","paymentStatus":"INSTALLMENT_PAYMENT_SUCCESS"}').
        // Any other OK result calls onWebviewQuit() with no argument.
        if (data?.resultCode == Activity.RESULT_OK) {
            val callbackType = data.data?.getStringExtra("WEB_VIEW_CALLBACK")
            when (callbackType) {
                "INTERNATIONAL_RELOAD_SCREEN" -> loadOnWebView("javascript:onInternationalReloadScreen('${data.data?.getStringExtra("PARAM_WEB_VIEW_CALLBACK_DATA")}')")
                "INSTALLMENT_PAYMENT_SUCCESS",
                "INSTALLMENT_PAYMENT_FAILURE" -> {
                    val jsonObject = JsonObject()
                    jsonObject.addProperty("WEB_VIEW_CALLBACK", callbackType)
                    jsonObject.addProperty("paymentStatus", callbackType)

                    loadOnWebView("javascript:onWebviewQuit('$jsonObject')")
                }
                else -> loadOnWebView("javascript:onWebviewQuit()")
            }

        }
    }

    private fun handlePlayerClose(data: JsonObject?) {
        if (data != null) loadOnWebView("javascript:onPlayerClose('$data')")
    }

    private fun handleSessionEvent(data: Any?) {
        // Every other event type on the bus is ignored.
        if (data is SessionEvent) {
            dismissDialog()
        }
    }

    private fun handleLiveClassEnd(data: ActivityResult?) {
        // Fires for any result from the live-class screen.
        loadOnWebView("javascript:onLiveClassEnd()")
    }

    private fun onError(e: Throwable) {
        // Only the message is carried into the new Exception; the original stack trace is not
        // kept.
        ErrorLogger.logException(Exception(e.message))
    }

    companion object {
        /**
         * The argument keys here must match the ones read in onCreate.
         */
        fun newInstance(url: String, enableSecure: Int): StoreCommonWebViewFragment {
            val fragment = StoreCommonWebViewFragment()
            val args = Bundle()
            args.putString("PARAM_ARG_URL", url)
            args.putInt("PARAM_ARG_ENABLE_SECURE", enableSecure)
            fragment.arguments = args
            return fragment
        }
    }
}
