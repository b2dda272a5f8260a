package lib.core.app.ui.common.store.webview

import android.content.Intent
import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * The store page's client: shows the loading bar while a page loads, keeps web links in the page
 * and hands any other link (tel:, mailto:, an app's scheme) to the screen to open outside.
 */
class StoreWebViewClient(private val listener: Listener) : WebViewClient() {

    interface Listener {
        fun setLoadingVisible(isVisible: Boolean)
        fun openWebIntent(webIntent: Intent)
        fun setFullScreen(isFullScreen: Boolean)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        listener.setLoadingVisible(true)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        listener.setLoadingVisible(false)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val uri = request?.url ?: return false
        if (uri.scheme == "http" || uri.scheme == "https") return false
        listener.openWebIntent(Intent(Intent.ACTION_VIEW, uri))
        return true
    }
}
