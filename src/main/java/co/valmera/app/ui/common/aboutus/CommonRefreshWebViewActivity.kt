/*
 * Shows a web page in a WebView and links it to native screens, loading the URL from the intent's
 * PARAM_URL extra or, for ACTION_VIEW intents, from a Base64 path segment of the link.
 * RefreshWebViewClient handles navigation, the progress bar and offline errors.
 * VideoWebChromeClient handles full-screen video, file choosing and camera or microphone requests.
 * The page calls JsBridge (exposed as "mobile") to start deeplinks, contact picking, image
 * downloads and closing with a result. Results from other screens and app event-bus events return
 * through request codes and subscriptions and reach the page through its onMobileUpdate JavaScript
 * function.
 */
package co.valmera.app.ui.common.aboutus

import android.Manifest
import android.annotation.TargetApi
import android.app.DownloadManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.PermissionRequest
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import co.valmera.app.ValmeraApplication
import co.valmera.app.R
import co.valmera.app.data.network.config.AppUrls
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.contact.ContactModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.loginV2.LoginLandingActivity

import co.valmera.app.events.NotificationSentEvent
import co.valmera.app.rx.events.ChatBroadcastSentEvent
import co.valmera.app.events.coupon.CouponCreatedEvent
import co.valmera.app.rx.events.CreatePosterEvent
import co.valmera.app.ui.base.BasePresenter2
import co.valmera.app.ui.base.ActivityView
import co.valmera.app.ui.common.web.Presenter
import co.valmera.app.ui.common.web.VideoWebChromeClient
import co.valmera.app.ui.common.utils.asBoolean
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.utils.NetworkUtils
import co.valmera.app.utils.PermissionEvent
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.DeeplinkNavigator
import co.valmera.app.utils.DownloadHelper2

import com.google.gson.Gson
import com.google.gson.JsonObject

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

import javax.inject.Inject

/**
 * Implements ActivityView so that initPresenter can attach the injected presenter to this
 * activity.
 */
class CommonRefreshWebViewActivity : BaseActivity(), ActivityView {

    /**
     * Nullable because releaseWebView sets it to null in onDestroy, so every use goes through a
     * safe call.
     */
    var webView: VideoEnabledWebView? = null

    /**
     * Assigned in onCreate only after the URL check passes, so the members that read it assume
     * onCreate got that far.
     */
    lateinit var webChromeClient: VideoWebChromeClient
    /**
     * Both views are passed to the VideoWebChromeClient constructor together with progressBar and
     * webView.
     */
    lateinit var non_video_view: View
    lateinit var video_view: ViewGroup
    /**
     * Shown when each page starts loading and hidden when it finishes.
     */
    var progressBar: ProgressBar? = null

    /**
     * Filled by initPresenter. The star projection is why initPresenter needs an unchecked cast
     * before it can attach.
     */
    @Inject
    lateinit var presenter: Presenter<*>

    /**
     * Holds the event-bus subscription until onDestroy. onDestroy checks isInitialized because
     * onCreate can return before this is created.
     */
    lateinit var disposable: CompositeDisposable

    /**
     * The latest camera or microphone request from the page, kept so onPermissionResult can grant
     * or deny it after the user answers. Each new request overwrites it, including requests that
     * were granted at once.
     */
    private var pendingPermissionRequest: PermissionRequest? = null

    /**
     * Set to 1 by onPause and reset to 0 by onActivityResult. onResume reloads only on 1, so a
     * result just pushed into the page is not thrown away by a reload.
     */
    private var wasPaused = 0

    inner class RefreshWebViewClient : WebViewClient() {


        /**
         * http and https URLs load inside this WebView. Any other scheme is handed to an app
         * through ACTION_VIEW and is dropped silently if no app resolves it. Returning true in
         * every case means the WebView never handles a navigation by itself.
         */
        override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
            if (URLUtil.isNetworkUrl(url)) {
                webView.loadUrl(url)
            } else {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                // Checking for a handler first avoids ActivityNotFoundException for schemes that
                // no installed app handles.
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(intent)
                }
            }

            return true
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            progressBar?.visibility = View.VISIBLE
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            progressBar?.visibility = View.GONE
            // Uses the activity's field rather than the view parameter, so nothing runs after
            // releaseWebView has cleared it.
            webView?.apply {
                ViewUtils.afterPageLoad(this)
            }
        }

        override fun onReceivedError(
            view: WebView, request: WebResourceRequest,
            error: WebResourceError
        ) {
            super.onReceivedError(view, request, error)
            // Only a lost connection hides the page and shows the toast. Other load errors leave
            // the page visible.
            if (!NetworkUtils.isConnected(view.context)) {
                view.visibility = View.INVISIBLE
                Toast.makeText(
                    view.context,
                    getString(R.string.no_internet_connection),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Turns the chooser result into the Uri array that filePathCallback expects. A multi-select
     * result arrives as clipData: for example, three picked files give itemCount 3 and an array of
     * three Uris. A single pick arrives as dataString, which is used only when clipData is null. A
     * cancelled result or an empty one passes null, which the WebView treats as a cancelled
     * chooser.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    fun handleFileChooserResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // 101: file chooser request
        if (requestCode == 101 &&
            webChromeClient.filePathCallback != null
        ) {
            val result: Array<Uri>? = if (resultCode == RESULT_OK && intent != null) {
                val dataString = intent.dataString
                val clipData = intent.clipData
                if (clipData != null) {
                    Array(clipData.itemCount) { i ->
                        clipData.getItemAt(i).uri
                    }
                } else if (dataString != null) {
                    arrayOf(Uri.parse(dataString))
                } else null
            } else null

            webChromeClient.filePathCallback?.onReceiveValue(result)
            // Clearing the callback after it is used lets the next file input on the page open a
            // new chooser.
            webChromeClient.filePathCallback = null
        }
    }

    /**
     * On API 21 and 22 the override configuration is not applied. Every other version passes it to
     * the superclass.
     */
    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP
            && Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP_MR1
        ) {
            super.applyOverrideConfiguration(overrideConfiguration)
        }
    }


    /**
     * The page calls these methods on a WebView background thread, not the main thread. That is
     * why the UI work below is wrapped in runOnUiThread.
     */
    inner class JsBridge {
        @JavascriptInterface
        fun onDeeplinkExecuted(deeplinkModel: String) {
            try {
                val dModel = DeeplinkModel()
                val splitString = Regex(",").split(deeplinkModel, 0).toTypedArray()
                if (splitString.isEmpty()) {
                    return
                }

                when (splitString.size) {
                    1 -> {
                        dModel.screen = splitString[0]
                    }
                    2 -> {
                        dModel.apply {
                            screen = splitString[0]
                            paramOne = Uri.decode(splitString[1])
                        }
                    }
                    3 -> {
                        dModel.apply {
                            screen = splitString[0]
                            paramOne = splitString[1]
                            paramTwo = splitString[2]
                        }
                    }
                    else -> return
                }

                // The UTIL_ screens are handled here. Every other screen name goes to
                // DeeplinkNavigator with the current user's type.
                when (dModel.screen) {
                    "UTIL_CONTACTS" -> this@CommonRefreshWebViewActivity.runOnUiThread {
                        startContactPicker(this@CommonRefreshWebViewActivity, dModel)
                    }

                    "UTIL_SHARE_IMAGE_BASE64",
                    "UTIL_DOWNLOAD_IMAGE",
                    "UTIL_BASE64_TO_IMAGE",
                    "UTIL_SHARE_IMAGE" -> this@CommonRefreshWebViewActivity.runOnUiThread {
                        startDownloadOrPermission(this@CommonRefreshWebViewActivity, dModel)
                    }

                    "UTIL_IMAGE_PICK" -> {
                        // Sends the picked image's title and URL back to the caller as a Bundle
                        // under "data", then closes this screen.
                        val bundle = Bundle().apply {
                            putString("imgTitle", dModel.paramOne)
                            putString("imgUrl", dModel.paramTwo)
                        }
                        setResult(RESULT_OK, Intent().putExtra("data", bundle))
                        finish()
                    }

                    else -> DeeplinkNavigator.navigate(this@CommonRefreshWebViewActivity, dModel, presenter.getUser().type)
                }

            } catch (e: Exception) {
                // Any parse or navigation exception is only logged, so a malformed call from the
                // page does nothing.
                Log.e(TAG, "onDeeplinkExecuted: ${e.message}")
            }
        }

        @JavascriptInterface
        fun onDeeplinkExecutedV2(deeplinkModel: String?) {
            try {
                val dModel = Gson().fromJson(deeplinkModel, DeeplinkModel::class.java)

                DeeplinkNavigator.navigate(this@CommonRefreshWebViewActivity, dModel, presenter.getUser().type)

            } catch (ex: Exception) {
                Log.e(TAG, "onDeeplinkExecutedV2: ${ex.message}")
            }
        }

        @JavascriptInterface
        fun setTestState(message: String) {
            Log.d("TAG21", "setTestState: $message")
            if (message == AppConstants.ScreenAction.QUIT.value) {
                if (isTaskRoot) {
                    val intent = Intent(this@CommonRefreshWebViewActivity, LoginLandingActivity::class.java)
                    this@CommonRefreshWebViewActivity.startActivity(intent)
                }
                closeWithResult()
            } else if (message == "INSTALLMENT_PAYMENT_SUCCESS") {
                val intent = Intent()
                intent.putExtra("WEB_VIEW_CALLBACK", "INSTALLMENT_PAYMENT_SUCCESS")
                setResult(RESULT_OK, intent)
                finish()
            }else if (message == "INSTALLMENT_PAYMENT_FAILURE"){
                val intent = Intent()
                intent.putExtra("WEB_VIEW_CALLBACK", "INSTALLMENT_PAYMENT_FAILURE")
                setResult(RESULT_OK, intent)
                finish()
            }
        }

        /**
         * The picked contacts come back to onActivityResult under request code 671.
         */
        private fun startContactPicker(
            activity: BaseActivity,
            model: DeeplinkModel
        ) {
            // 671: contact picker request
            activity.startActivityForResult(
                DeeplinkNavigator.INSTANCE.buildIntent(
                    activity,
                    model, presenter.getUser().type
                ), 671
            )
        }

        private fun startDownloadOrPermission(
            activity: BaseActivity,
            model: DeeplinkModel
        ) {
            // From API 29 on, the storage permission is not checked, so the download or share
            // starts at once. Below that, it starts at once only if the permission is already
            // granted.
            if (activity.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                DeeplinkNavigator.navigate(activity, model, presenter.getUser().type)
                return
            }

            // Asks for the permission under request code 2585, using the rationale text from the
            // presenter.
            val permissions = presenter.getPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)

            activity.askPermissions(
                2585,
                *permissions
            )
        }
    }

    /**
     * Finishes the stored WebView permission request after the user answers the runtime prompt,
     * granting only what was allowed. For 1021, if the user allows the camera but denies the
     * microphone, only RESOURCE_VIDEO_CAPTURE is granted. If both are denied, the request is
     * denied.
     */
    override fun onPermissionResult(permissionUseCase: PermissionEvent) {
        super.onPermissionResult(permissionUseCase)
        when (permissionUseCase) {
            is PermissionEvent.Request -> when (permissionUseCase.requestCode) {
                // camera and microphone
                1021 -> {
                    // PermissionRequest exists only from API 21, so older versions skip this.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        pendingPermissionRequest?.apply {
                            if (hasPermission(Manifest.permission.CAMERA) && hasPermission(Manifest.permission.RECORD_AUDIO)) {
                                grant(resources)
                            } else if (hasPermission(Manifest.permission.CAMERA)) {
                                grant(arrayOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE))
                            } else if (hasPermission(Manifest.permission.RECORD_AUDIO)) {
                                grant(arrayOf(PermissionRequest.RESOURCE_AUDIO_CAPTURE))
                            } else {
                                deny()
                            }

                        }
                    }
                }

                // microphone
                1022 -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        pendingPermissionRequest?.apply {
                            if (hasPermission(Manifest.permission.RECORD_AUDIO)) {
                                grant(resources)
                            } else {
                                deny()
                            }

                        }
                    }
                }

                // camera
                1023 -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        pendingPermissionRequest?.apply {
                            if (hasPermission(Manifest.permission.CAMERA)) {
                                grant(resources)
                            } else {
                                deny()
                            }

                        }
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Reset so the onResume that follows does not reload and wipe out what this method pushes
        // into the page.
        wasPaused = 0

        // The newer filePathCallback path is preferred. The older uploadMessage path receives the
        // single data Uri, or null when the user cancels.
        if (requestCode == 101) {
            var uri: Uri? = null
            if (intent != null && resultCode == RESULT_OK) {
                uri = intent.data
            }
            if (webChromeClient.filePathCallback != null) {
                handleFileChooserResult(requestCode, resultCode, intent)
            } else if (webChromeClient.uploadMessage != null) {
                webChromeClient.uploadMessage?.onReceiveValue(uri)
                webChromeClient.uploadMessage = null
            }

        } else if (requestCode == 671 && intent != null &&
            resultCode == RESULT_OK
        ) {
            // Only the first selected contact is used. An empty or missing list throws here and is
            // caught below, so nothing is sent to the page.
            try {
                val selectedContacts = intent
                    .getParcelableArrayListExtra<ContactModel>("param_selected_contacts")
                val cModel = selectedContacts?.get(0) as ContactModel
                val jsonObject = JsonObject()
                cModel.apply {
                    jsonObject.addProperty("name", name)
                    // Removes spaces, hyphens and parentheses, then keeps the last ten characters.
                    // "+1 (555) 123-4567" becomes "+15551234567" (12 characters), then
                    // "5551234567". A number shorter than ten characters sends only the name. This
                    // also changes the contact's own mobile field.
                    val trimmedString: String = mobile.replace(Regex(" "), "")
                        .replace(Regex("-"), "").replace(Regex("\\("), "").replace(Regex("\\)"), "")
                    mobile = trimmedString.trim { it <= ' ' }
                    if (mobile.length > 10) {
                        val lastTenDigits: String =
                            mobile.substring(mobile.length - 10)
                        jsonObject.addProperty("mobileNumber", lastTenDigits)
                    } else if (mobile.length == 10) {
                        jsonObject.addProperty("mobileNumber", mobile)
                    }
                }

                // JSONObject.quote turns the JSON text into an escaped JavaScript string literal,
                // so onMobileUpdate receives a string that it must parse.
                webView?.loadUrl("javascript:onMobileUpdate(${JSONObject.quote(jsonObject.toString())})")

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * VideoWebChromeClient gets the press first. Only when it reports nothing playing does the
     * press go back through page history, and when there is no history it closes with RESULT_OK.
     */
    override fun onBackPressed() {
        val isPlaying = webChromeClient.onBackPressed()
        if (!isPlaying) {
            if (webView?.canGoBack() == true) {
                webView?.goBack()
            } else {
                closeWithResult()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The presenter must be injected before anything below calls it.
        initPresenter()
        // FLAG_SECURE is on by default and is set before setContentView. Only the
        // PARAM_ENABLE_SECURE extra can turn it off.
        if (intent.getIntExtra("PARAM_ENABLE_SECURE", AppConstants.YesNo.YES.value).asBoolean()) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }
        setContentView(R.layout.activity_common_web_view)

        non_video_view = findViewById(R.id.non_video_view)
        video_view = findViewById(R.id.video_view)
        webView = findViewById(R.id.webView)
        progressBar = findViewById(com.facebook.R.id.progress_bar)


        // For a link whose path is /a/b/<segment>, the third segment is Base64-decoded with
        // default flags to get the URL. The URL is stored as PARAM_URL only if AppUrls.isOwnPage
        // accepts it. If it is rejected, the activity continues and replaceHashPlaceholder loads
        // an empty URL.
        if (intent.action != null && intent.action ==
            Intent.ACTION_VIEW
        ) {
            try {
                if (intent != null && intent.data != null) {
                    val data = intent.data
                    if (data?.pathSegments != null) {
                        val data1 = intent.data
                        val pathSegments: List<String>? = data1?.pathSegments
                        if (pathSegments != null && pathSegments.size > 2) {
                            val url = String(Base64.decode(pathSegments[2], 0), Charsets.UTF_8)
                            if (AppUrls.isOwnPage(url)) intent.putExtra("PARAM_URL", url)
                        }
                    }
                }
            } catch (e: Exception) {
               e.printStackTrace()
            }
        } else if (intent == null || intent.getStringExtra("PARAM_URL") == null) {
            // A normal launch without a URL closes at once. The return skips all setup, so the
            // lateinit fields stay unset.
            finish()
            showToast(getString(R.string.error_displaying_details))
            return
        }

        setupToolbar()

        webChromeClient = VideoWebChromeClient(non_video_view, video_view, progressBar, webView)
        webChromeClient.setFullScreenHandler { isFullscreen -> applyFullscreen(this@CommonRefreshWebViewActivity, isFullscreen) }
        // Setting EXTRA_ALLOW_MULTIPLE for MODE_OPEN_MULTIPLE is what lets the result come back as
        // clipData in handleFileChooserResult. The chooser uses request code 101.
        webChromeClient.setFileChooserCallback(object : VideoWebChromeClient.FileChooserCallback {
            override fun onShowFileChooser(fileChooserParams: WebChromeClient.FileChooserParams) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val intent = fileChooserParams.createIntent()
                    intent.putExtra(
                        Intent.EXTRA_ALLOW_MULTIPLE,
                        fileChooserParams.mode == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE
                    )
                    startActivityForResult(Intent.createChooser(intent, getString(R.string.select_file)),
                        101
                    )
                }
            }
        })

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Each callback grants the request at once if the runtime permissions are already
            // held. Otherwise it asks for them under 1021, 1022 or 1023, and onPermissionResult
            // completes the stored request.
            webChromeClient.setPermissionCallback(object : VideoWebChromeClient.PermissionCallback {

                override fun onPermissionRequestAudio(request: PermissionRequest) {
                    if (hasPermission(Manifest.permission.RECORD_AUDIO)) {
                        request.grant(request.resources)
                    } else {
                        requestPermission(
                            PermissionEvent.Request(
                                1022,
                                presenter.getPermissionMessage(Manifest.permission.RECORD_AUDIO)
                            )
                        )
                    }
                    pendingPermissionRequest = request
                }

                override fun onPermissionRequestVideoAudio(request: PermissionRequest) {
                    if (hasPermission(Manifest.permission.RECORD_AUDIO) && hasPermission(Manifest.permission.CAMERA)) {
                        request.grant(request.resources)
                    } else {
                        requestPermission(
                            PermissionEvent.Request(
                                1021,
                                presenter.getPermissionMessage(
                                    Manifest.permission.RECORD_AUDIO,
                                    Manifest.permission.CAMERA
                                )
                            )
                        )
                    }
                    pendingPermissionRequest = request
                }


                override fun onPermissionRequestVideo(request: PermissionRequest) {
                    if (hasPermission(Manifest.permission.CAMERA)) {
                        request.grant(request.resources)
                    } else {
                        requestPermission(
                            PermissionEvent.Request(
                                1023,
                                presenter.getPermissionMessage(Manifest.permission.CAMERA)
                            )
                        )
                    }
                    pendingPermissionRequest = request
                }
            })
        }
        webView?.webChromeClient = webChromeClient

        val webSettings: WebSettings? = webView?.settings
        webSettings?.useWideViewPort = true
        // JavaScript must be on for JsBridge and onMobileUpdate to work.
        webSettings?.javaScriptEnabled = true
        webSettings?.domStorageEnabled = true
        webSettings?.loadsImagesAutomatically = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Blocks http resources on https pages.
            webSettings?.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        webSettings?.pluginState = WebSettings.PluginState.ON
        webView?.webViewClient = RefreshWebViewClient()

        val url = intent.getStringExtra("PARAM_URL")
        // A null URL becomes an empty string here, and any {hash} placeholder is filled in.
        webView?.loadUrl(replaceHashPlaceholder(url))

        webView?.isLongClickable = false

        // The page reaches the bridge as window.mobile, for example
        // mobile.onDeeplinkExecuted("SCREEN,param").
        webView?.addJavascriptInterface(JsBridge(), "mobile")

        disposable = CompositeDisposable()
        // The subscription starts last, so events can only be sent to the page after it has begun
        // loading.
        subscribeToEvents()
    }

    override fun onDestroy() {
        // The subscription is disposed before the WebView is released, so no further event is sent
        // to the page.
        if (::disposable.isInitialized && !disposable.isDisposed) disposable.dispose()
        releaseWebView()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar home button closes with RESULT_OK, the same as pressing back on the first
        // page.
        if (item.itemId == android.R.id.home) closeWithResult()
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        wasPaused = 1
    }

    override fun onResume() {
        super.onResume()
        if (wasPaused == 1) {
            // Reloads after any pause that was not followed by an activity result, for example
            // after the user leaves and returns to the app.
            webView?.reload() //Reload current URL as paused
        }
    }

    /**
     * Replaces {hash} in the url with the presenter's hash; a null url gives an empty string
     */
    private fun replaceHashPlaceholder(url: String?): String {
        return when {
            url == null -> ""
            url.contains("{hash}") && presenter.getHash() != null ->
                url.replace("{hash}", presenter.getHash()!!)
            else -> url
        }

    }

    /**
     * subscribe to local events from the application's event bus
     */
    private fun subscribeToEvents() {
        // Events are observed on the main thread because notifyWebOfEvent ends in webView.loadUrl.
        // An error is only logged, and under Rx rules it ends the subscription, so no later events
        // reach the page.
        disposable.add((applicationContext as ValmeraApplication).notificationBus.toObservable()
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ event ->
                notifyWebOfEvent(event)
            }, { throwable ->
                throwable?.message?.apply {
                    Log.d(TAG, this)
                }
            })
        )
    }

    /**
     * dispatch local event to the web page
     * @param event
     */
    private fun notifyWebOfEvent(event: Any?) {
        // Each matching event type sends its own fixed name to the page. Other events are ignored.
        if (event is NotificationSentEvent) {
            sendWebEvent("NOTIFICATION_SENT")
        }
        if (event is CreatePosterEvent) {
            sendWebEvent("CREATE_POSTER")
        }
        if (event is ChatBroadcastSentEvent) {
            sendWebEvent("CHAT_BROADCAST_SENT")
        }
        if (event is CouponCreatedEvent) {
            sendWebEvent("COUPON_CREATED")
        }
    }

    private fun setupToolbar() {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The title is always the app name, whatever page is loaded.
        supportActionBar?.title = getString(R.string.app_name)
        supportActionBar?.setHomeButtonEnabled(true)
    }

    private fun sendWebEvent(eventName: String) {
        // The name goes inside single quotes without escaping, which works for the fixed event
        // names passed by notifyWebOfEvent.
        webView?.loadUrl("javascript:onMobileUpdate('$eventName')")
    }

    /**
     * A successful download shows a toast, then passes the id and file name to
     * DownloadHelper2.startDownload when both are present. A failed download shows a toast. Other
     * statuses, such as pending or running, are ignored.
     */
    override fun onDownloadStatus(downloadId: Long?, status: Int, fileName: String?, uri: Uri?) {
        super.onDownloadStatus(downloadId, status, fileName, uri)
        when (status) {
            DownloadManager.STATUS_SUCCESSFUL -> {
                showToast(getString(R.string.downloaded_successfully))
                if (fileName != null && downloadId != null) {
                    DownloadHelper2.startDownload(fileName, this, downloadId)
                }
            }

            DownloadManager.STATUS_FAILED -> {
                showToast(getString(R.string.download_failed))
            }
        }
    }

    /**
     * Stops the page by clearing history and cache and loading about:blank before the WebView is
     * paused and destroyed. Setting the field to null turns later safe calls into no-ops.
     */
    private fun releaseWebView() {
        webView?.clearHistory() //Clears backward and forward history
        webView?.clearCache(true)
        webView?.loadUrl("about:blank")
        webView?.onPause()
        webView?.removeAllViews()
        webView?.destroyDrawingCache()
        webView?.destroy()
        webView = null
    }

    private fun closeWithResult() {
        // Sets RESULT_OK with no data. Callers can tell this from the payment callbacks only
        // because the WEB_VIEW_CALLBACK extra is missing.
        setResult(RESULT_OK)
        finish()
    }

    @Suppress("UNCHECKED_CAST")
    private fun initPresenter() {
        // Inject first, then attach. The presenter is star-projected, so it is cast to the
        // ActivityView type before onAttach.
        getActivityComponent().inject(this)
        (presenter as BasePresenter2<ActivityView>).onAttach(this)
    }

    companion object {
        private val TAG: String = CommonRefreshWebViewActivity::class.java.simpleName

        /**
         * Entering full screen adds FLAG_FULLSCREEN and FLAG_KEEP_SCREEN_ON, forces landscape, and
         * from KitKat on hides the system bars in immersive sticky mode. Leaving clears each flag
         * with "and inv()", which removes that one bit and keeps the others, then restores the
         * system bars and the user's chosen orientation.
         */
        private fun applyFullscreen(activity: CommonRefreshWebViewActivity, fullscreen: Boolean) {
            if (fullscreen) {
                val attrs = activity.window.attributes
                attrs.flags = attrs.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
                attrs.flags = attrs.flags or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                activity.window.attributes = attrs
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    activity.window.decorView.systemUiVisibility =
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                                View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                } else {
                    activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE
                }
            } else {
                val attrs = activity.window.attributes
                attrs.flags = attrs.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
                attrs.flags = attrs.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON.inv()
                activity.window.attributes = attrs
                activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
            }
        }
    }
}
