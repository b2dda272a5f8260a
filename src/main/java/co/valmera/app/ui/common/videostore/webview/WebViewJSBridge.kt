/*
 * Exposes JavaScript interface methods to a web page and turns each string message into a call on
 * WebViewJSBridgeCallbacks. Deeplink messages are parsed by WebViewParser in the V1 or V2 format
 * and dispatched by screen code. performAction switches on an action name and usually parses its
 * data into a ContentBaseModel first. Storage-dependent branches pass if the callbacks report
 * WRITE_EXTERNAL_STORAGE, or unconditionally from Android Q on, and otherwise ask for permission.
 * Every callback call is null-safe, so with null callbacks the bridge parses input but triggers
 * nothing.
 */
package co.valmera.app.ui.common.videostore.webview

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.webkit.JavascriptInterface
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.data.model.videostore.content.ContentBaseModel
import co.valmera.app.ui.common.utils.isNotNullOrEmpty
import co.valmera.app.ui.common.utils.isTrue
import shared.base.app.ui.common.videostore.webview.WebViewParser
import shared.base.app.ui.common.videostore.webview.WebViewViewModel
import co.valmera.app.utils.permissionsOf

class WebViewJSBridge(private val callbacks: WebViewJSBridgeCallbacks?, private val viewModel: WebViewViewModel?) {

    /**
     * Names are matched exactly against the strings the page sends. The UTIL_ names are screen
     * codes inside a parsed deeplink, while the ACTION_, OPEN_ and state names are performAction
     * actions.
     */
    companion object {

        const val ACTION_GET_REFRESH_TOKEN = "ACTION_GET_REFRESH_TOKEN"
        const val ACTION_CLOSE = "ACTION_CLOSE"
        const val ACTION_WEB_BACK_EVENT_ADDED = "ACTION_WEB_BACK_EVENT_ADDED"
        const val ACTION_PLAY_VIDEO = "ACTION_PLAY_VIDEO"
        const val ACTION_DOWNLOAD_FILE = "ACTION_DOWNLOAD_FILE"
        const val ACTION_DOWNLOAD_PDF_OFFLINE = "ACTION_DOWNLOAD_PDF_OFFLINE"
        const val ACTION_SHOW_TEST_STATS = "ACTION_SHOW_TEST_STATS"
        const val ACTION_TEST_ATTEMPT = "ACTION_TEST_ATTEMPT"
        const val ACTION_TEST_REATTEMPT = "ACTION_TEST_REATTEMPT"
        const val ACTION_CHECK_STORAGE_PERMISSION = "ACTION_CHECK_STORAGE_PERMISSION"
        const val ACTION_REQUEST_STORAGE_PERMISSION = "ACTION_REQUEST_STORAGE_PERMISSION"

        // Download Meta
        const val ACTION_DOWNLOAD_VIDEO_OFFLINE = "ACTION_DOWNLOAD_VIDEO_OFFLINE"
        const val ACTION_REMOVE_VIDEO_OFFLINE = "ACTION_REMOVE_VIDEO_OFFLINE"
        const val ACTION_GET_OFFLINE_DOWNLOAD_LIST = "ACTION_GET_OFFLINE_DOWNLOAD_LIST"

        const val BUY_NOW_CLICKED = "BUY_NOW_CLICKED"
        const val FETCH_DEFAULT_STATE = "FETCH_DEFAULT_STATE"
        const val SELECT_DEFAULT_STATE = "SELECT_DEFAULT_STATE"

        private const val UTIL_SHARE_IMAGE = "UTIL_SHARE_IMAGE"
        private const val UTIL_DOWNLOAD_IMAGE = "UTIL_DOWNLOAD_IMAGE"
        private const val UTIL_BASE64_TO_IMAGE = "UTIL_BASE64_TO_IMAGE"
        private const val UTIL_PAYMENTS = "UTIL_PAYMENTS"
        private const val UTIL_PAYMENTS_V2 = "UTIL_PAYMENTS_V2"
        private const val UTIL_SHARE_IMAGE_BASE64 = "UTIL_SHARE_IMAGE_BASE64"
        private const val UTIL_CONTACTS = "UTIL_CONTACTS"
        private const val UTIL_IMAGE_PICK = "UTIL_IMAGE_PICK"

        private const val OPEN_GO_LIVE = "OPEN_GO_LIVE"
        private const val OPEN_WEBVIEW = "OPEN_WEBVIEW"
    }

    // Javascript Interfaces (V1)
    @JavascriptInterface
    fun onDeeplinkExecuted(deeplinkModel: String) {
        // A deeplink that fails to parse is dropped silently, and one with no screen code goes to
        // onGenericDeeplink.
        WebViewParser.parseDeeplink(deeplinkModel)?.let {
            it.screen?.let { sCode ->
                when (sCode) {
                    UTIL_SHARE_IMAGE_BASE64, UTIL_DOWNLOAD_IMAGE, UTIL_BASE64_TO_IMAGE, UTIL_SHARE_IMAGE -> {
                        // Image utilities need write access only below Android Q. Without it, the
                        // callbacks get onPermissionsResult with request code 2585 and that single
                        // permission. The parsed deeplink is not retained by the bridge.
                        if (isTrue(callbacks?.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                            || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                        ) {
                            callbacks?.onGenericDeeplink(it)
                        } else {
                            callbacks?.onPermissionsResult(2585, permissionsOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        }
                    }
                    UTIL_PAYMENTS, UTIL_PAYMENTS_V2 -> callbacks?.onPaymentDeeplink(it)
                    UTIL_CONTACTS -> callbacks?.onContactsDeeplink(it)
                    UTIL_IMAGE_PICK -> {
                        val bundle = Bundle()
                        // The bundle maps paramOne to imgTitle and paramTwo to imgUrl.
                        bundle.putString("imgTitle", it.paramOne)
                        bundle.putString("imgUrl", it.paramTwo)
                        callbacks?.onImagePick(bundle)
                    }
                    else -> callbacks?.onGenericDeeplink(it)
                }
            } ?: kotlin.run {
                callbacks?.onGenericDeeplink(it)
            }
        }
    }

    // JavaScript Interfaces (V2)
    @JavascriptInterface
    fun onDeeplinkExecutedV2(deeplink: String?) {
        // Only the two payment codes are special here, and both go to the same callback. Image,
        // contacts and image-pick codes, which V1 routes separately, reach onGenericDeeplink in
        // this path.
        deeplink?.let { WebViewParser.parseDeeplinkV2(deeplink) }?.let { deeplinkModel ->
            when {
                deeplinkModel.screen == UTIL_PAYMENTS -> callbacks?.onPaymentDeeplink(deeplinkModel)
                deeplinkModel.screen == UTIL_PAYMENTS_V2 -> callbacks?.onPaymentDeeplink(deeplinkModel)
                else -> callbacks?.onGenericDeeplink(deeplinkModel)
            }
        }
    }

    /**
     * JvmOverloads adds an overload without data, where data defaults to null. An action name
     * matching no branch does nothing.
     */
    @JvmOverloads
    @JavascriptInterface
    fun performAction(
        action: String,
        data: String? = null
    ) {
        when (action) {
            ACTION_GET_REFRESH_TOKEN -> callbacks?.onRefreshTokenRequested()
            ACTION_WEB_BACK_EVENT_ADDED -> callbacks?.onWebBackEvent()
            ACTION_CLOSE -> callbacks?.close()
            ACTION_PLAY_VIDEO -> {
                data?.let {
                    WebViewParser.parseContent(data)?.let {
                        val lastSeek = it.lastSeek
                        val duration = it.durationInMiliSecond
                        // A video whose saved position equals its duration restarts from zero. For
                        // example, lastSeek 120000 with durationInMiliSecond 120000 becomes 0,
                        // while a lastSeek of 60000 is kept.
                        if (lastSeek != null && lastSeek == duration) it.lastSeek = 0
                        callbacks?.onPlayVideo(it)
                    }
                }
            }

            ACTION_DOWNLOAD_FILE, ACTION_DOWNLOAD_PDF_OFFLINE -> {
                // Null data is handed to parseContent as is, and the permission check runs only
                // after a successful parse.
                WebViewParser.parseContent(data)?.also {

                    if (isTrue(callbacks?.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // Format picks the route: "pdf" goes to onDownloadAttachment with isPdf
                        // true, and "zip" goes to onZipDownload. Any other non-empty format goes
                        // to onDownloadAttachment with isPdf false, and a null or empty format
                        // does nothing.
                        if (it.format == "pdf") {
                            // The attachment copies only name, url and id from the parsed item.
                            val attachment = Attachment().apply {
                                fileName = it.name
                                url = it.url
                                id = it.id
                            }

                            callbacks?.onDownloadAttachment(it, attachment, true)

                        } else if (it.format == "zip") {
                            callbacks?.onZipDownload(it)

                        } else if (it.format.isNotNullOrEmpty()) {
                            val attachment = Attachment().apply {
                                fileName = it.name
                                url = it.url
                                id = it.id
                            }

                            callbacks?.onDownloadAttachment(it, attachment, false)
                        }

                    } else callbacks?.requestStoragePermission(false)

                }
            }
            ACTION_SHOW_TEST_STATS -> {
                data?.let {
                    WebViewParser.parseContent(data)?.let {
                        callbacks?.onShowTestStats(it)
                    }
                }
            }
            ACTION_TEST_ATTEMPT, ACTION_TEST_REATTEMPT -> {
                // Here permission is checked before parsing, so a missing permission triggers a
                // request even when data is null or unparsable.
                if (isTrue(callbacks?.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    data?.let {
                        WebViewParser.parseContent(data)?.let { item ->
                            callbacks?.onTestReattempt(item, action == ACTION_TEST_REATTEMPT)
                        }
                    }
                } else callbacks?.requestStoragePermission(false)
            }
            // Both storage actions only request permission: CHECK passes refresh false and REQUEST
            // passes true.
            ACTION_CHECK_STORAGE_PERMISSION -> callbacks?.requestStoragePermission(false)
            ACTION_REQUEST_STORAGE_PERMISSION -> callbacks?.requestStoragePermission(true)

            ACTION_DOWNLOAD_VIDEO_OFFLINE, ACTION_REMOVE_VIDEO_OFFLINE -> {
                data?.let {
                    WebViewParser.parseContent(data)?.let { item ->
                        callbacks?.onVideoOfflineAction(item, action == ACTION_REMOVE_VIDEO_OFFLINE)
                    }
                }
            }

            ACTION_GET_OFFLINE_DOWNLOAD_LIST -> {
                // The course list string is forwarded raw, without parsing.
                if (data != null && data.isNotNullOrEmpty()) {
                    callbacks?.requestOfflineDownloadList(data)
                }
            }
            OPEN_GO_LIVE -> {
                data?.let {
                    // This branch and the two state and webview branches below parse data as a V2
                    // deeplink rather than as content.
                    WebViewParser.parseDeeplinkV2(data)?.let {
                        callbacks?.onOpenGoLive(it)
                    }
                }
            }
            BUY_NOW_CLICKED -> callbacks?.onBuyNowClicked()
            FETCH_DEFAULT_STATE -> callbacks?.onFetchDefaultState()
            SELECT_DEFAULT_STATE -> {
                data?.let {
                    WebViewParser.parseDeeplinkV2(data)?.let {
                        // A missing paramOne is sent as an empty state name.
                        callbacks?.onSelectDefaultState(it.paramOne ?: "")
                    }
                }
            }
            OPEN_WEBVIEW -> {
                data?.let {
                    WebViewParser.parseDeeplinkV2(data)?.let {
                        callbacks?.onOpenWebView(it)
                    }
                }
            }
        }
    }

    /**
     * Implemented by the host screen. Methods annotated JavascriptInterface are invoked off the UI
     * thread, so implementations that touch views must switch threads.
     */
    interface WebViewJSBridgeCallbacks {
        fun onPermissionsResult(requestCode: Int, permissions: Array<String>)
        fun onContactsDeeplink(deeplinkModel: DeeplinkModel)
        fun onVideoOfflineAction(itemModel: ContentBaseModel, isRemove: Boolean)
        fun onZipDownload(itemModel: ContentBaseModel)

        fun onRefreshTokenRequested()
        fun onWebBackEvent()
        fun onGenericDeeplink(deeplinkModel: DeeplinkModel)
        fun onPlayVideo(itemModel: ContentBaseModel)
        fun onDownloadAttachment(itemModel: ContentBaseModel, attachment: Attachment, isPdf: Boolean)
        fun onShowTestStats(itemModel: ContentBaseModel)
        fun onTestReattempt(itemModel: ContentBaseModel, isReattempt: Boolean)
        fun onImagePick(bundle: Bundle)
        fun hasPermission(perm: String): Boolean
        fun requestStoragePermission(refresh: Boolean)
        fun close()
        fun onOpenGoLive(deeplinkModel: DeeplinkModel)
        fun requestOfflineDownloadList(courseList: String)
        fun onFetchDefaultState()
        fun onSelectDefaultState(stateName: String)
        fun onPaymentDeeplink(model: DeeplinkModel)
        fun onOpenWebView(deeplinkModel: DeeplinkModel)
        fun onBuyNowClicked()
    }
}
