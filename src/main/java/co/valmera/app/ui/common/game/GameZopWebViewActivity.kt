/*
 * Opens a game URL from the intent in a WebView and limits in-view navigation to a fixed set of
 * hosts. onCreate rejects a missing, empty or non-http(s) URL with a toast and finish, then sets
 * up JavaScript, storage, cookies and media before loading the page. ExternalLinkWebViewClient
 * checks each link the page follows: allowed hosts load inside the WebView, and any other link
 * goes to an outside app through openExternalIntent. onDestroy clears the cache and destroys the
 * view.
 */
package co.valmera.app.ui.common.game

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import co.valmera.app.ValmeraApplication
import co.valmera.app.R
import co.valmera.app.ui.base.BaseActivity
import kotlinx.android.synthetic.main.activity_game_zop_webview.*
import java.net.MalformedURLException
import java.net.URL

class GameZopWebViewActivity : BaseActivity() {

    /**
     * Set once in onCreate, after the extra is confirmed non-empty, and read only for the initial
     * load.
     */
    private var gameUrl: String? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game_zop_webview)

        if (!intent.hasExtra("EXT_GAME_URL") || TextUtils.isEmpty(intent.getStringExtra("EXT_GAME_URL"))) {
            showToast(getString(R.string.invalid_link))
            finish()
            return
        }

        gameUrl = intent.getStringExtra("EXT_GAME_URL")

        // A URL with no scheme, such as "example.com/game", parses with a null scheme and fails
        // both comparisons, so it is rejected like any non-web scheme.
        val scheme = Uri.parse(gameUrl).scheme
        if (!"http".equals(scheme, ignoreCase = true) && !"https".equals(scheme, ignoreCase = true)) {
            showToast(getString(R.string.invalid_link))
            finish()
            return
        }

        webViewGameZop.setSoundEffectsEnabled(true)
        webViewGameZop.settings.javaScriptEnabled = true
        webViewGameZop.settings.javaScriptCanOpenWindowsAutomatically = true
        webViewGameZop.settings.setGeolocationEnabled(true)
        webViewGameZop.settings.useWideViewPort = true
        webViewGameZop.settings.loadWithOverviewMode = true
        webViewGameZop.settings.allowContentAccess = true
        webViewGameZop.settings.databaseEnabled = true
        webViewGameZop.settings.loadsImagesAutomatically = true

        CookieManager.getInstance().setAcceptCookie(true)

        // Alpha 1 out of 255 makes the background almost fully transparent black.
        webViewGameZop.setBackgroundColor(Color.argb(1, 0, 0, 0))
        webViewGameZop.settings.domStorageEnabled = true
        webViewGameZop.settings.databaseEnabled = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webViewGameZop, true)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Pages loaded over https may not pull in http subresources.
            webViewGameZop.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webViewGameZop.settings.mediaPlaybackRequiresUserGesture = false
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(false)
        }

        // Uses a hardware layer from KitKat up and a software layer below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webViewGameZop.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        } else {
            webViewGameZop.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }

        webViewGameZop.settings.allowFileAccess = false
        webViewGameZop.webViewClient = ExternalLinkWebViewClient()
        webViewGameZop.loadUrl(gameUrl?:"")
    }

    override fun onDestroy() {
        super.onDestroy()
        webViewGameZop.clearCache(true)
        webViewGameZop.destroy()
    }

    private class ExternalLinkWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // The result of super is ignored. Returning true tells the WebView that this method
            // handled the link, so the allowed branch has to load it itself with loadUrl.
            super.shouldOverrideUrlLoading(view, url)
            // host stays empty when the link is null or malformed, so the host checks below fail
            // and the link is sent outside the app.
            var host = ""
            try {
                host = URL(url).host
            } catch (exception: MalformedURLException) {
                exception.printStackTrace()
            }
            // A link to a trusted host (or one of its subdomains) loads in place; any other opens in an external app
            if (view != null) {
                // A host matches only exactly or on a dot-prefixed suffix: "play.gamezop.com"
                // passes, while "notgamezop.com" fails both tests and is sent out.
                if (listOf("gamezop.com", "securegw.paytm.in", "hdfcbank.com").none { host == it || host.endsWith(".$it") }) {
                    url?.let {
                        openExternalIntent(view, it)
                    }
                } else {
                    view.loadUrl(url?:"")
                }
            }
            return true
        }

        private fun openExternalIntent(webView: WebView, url: String) {
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse(url)
            )
            val packageManager = webView.context.packageManager
            val resolvedActivities =
                packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)

            // Checking for a resolving activity first stops startActivity from throwing
            // ActivityNotFoundException when no app handles the link; the user sees a toast
            // instead.
            if (resolvedActivities.size > 0) {
                webView.context.startActivity(intent)
            } else {
                Toast.makeText(
                    webView.context,
                    ValmeraApplication.appContext.getString(R.string.no_application_found),
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    companion object {

    }
}
