package co.valmera.app.ui.common.videostore.webview

import android.webkit.WebView

/** Stops the page and frees the web view once its screen is gone. */
fun WebView.release() {
    stopLoading()
    removeJavascriptInterface("mobile")
    destroy()
}
