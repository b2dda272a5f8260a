/*
 * Hosts a web page in a WebView with screenshots blocked, and turns calls the page makes through a
 * JavaScript bridge into native actions: tracking events, marking tests attempted, sharing,
 * refreshing a token and going back. onCreate takes the URL and title from a VIEW deep link, whose
 * third path segment is a Base64 URL, or from intent extras, then sets up the toolbar and WebView.
 * Test links arrive through the view model's testLinkData, and openTest picks the instructions
 * screen, a web test or a CMS page. testLinkReceived and hasResumed make the screen go back once
 * the user returns from that test.
 */
package co.valmera.app.ui.student.peerchallenge

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.R
import co.valmera.app.data.network.config.AppUrls
import co.valmera.app.data.DataManager
import co.valmera.app.data.analytics.EventTracker
import co.valmera.app.data.model.base.TestBaseModel
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.peerchallenge.BatchDetailModel
import co.valmera.app.data.model.student.TestLinkModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.student.cms.instructions.InstructionsActivity
import co.valmera.app.ui.student.cms.web.CMSWebviewActivity
import co.valmera.app.ui.student.testdetails.givetest.WebTestActivity
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.NetworkUtils
import co.valmera.app.utils.ShareHelper
import co.valmera.app.utils.rx.SchedulerProvider
import com.google.gson.Gson
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.activity_peer_challenge_web_view.*
import javax.inject.Inject

class PeerChallengeWebViewActivity : BaseActivity() {

    //---- Variables ------------------------------------------------------------------------
    private var progressBar: ProgressBar? = null
    /**
     * Set from the PARAM_URL extra, or empty if it is absent, before setupWebView loads it.
     */
    private var url: String? = null
    private var viewModel: PeerChallengeViewModel? = null
    private var testName = ""
    /**
     * Set once openTest runs; stops hasTestLink from opening the same link again and, together
     * with hasResumed, makes onResume leave when the user comes back from the test.
     */
    private var testLinkReceived = false
    /**
     * Becomes true on the first onResume, so the resume that follows creation is never taken as a
     * return from a test.
     */
    private var hasResumed = false

    @Inject
    lateinit var compositeDisposable: CompositeDisposable
    @Inject
    lateinit var schedulerProvider: SchedulerProvider
    @Inject
    lateinit var analytics: DataManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //To prevent from taking screenshots
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        setContentView(R.layout.activity_peer_challenge_web_view)
        progressBar = findViewById(R.id.pbPeerChallenge)

        // Must run before hasTestLink, which reads the view model created here; until then
        // viewModel is null.
        injectDependencies()

        // If the view model already holds a link not yet opened, such as one kept across
        // recreation, the test opens at once and no WebView is set up.
        if (hasTestLink()) {
            openTestLink()
        } else {
            // Deep link path segments are indexed from zero, so for /a/b/<base64>/<title> param[2]
            // is the encoded page URL and param[3] the title.
            if (intent.action != null && intent.action == Intent.ACTION_VIEW) {
                // When the view model is not ready the link is not parsed, and the URL falls back
                // to any PARAM_URL extra already on the intent, else empty.
                if (viewModel?.isReady() == true) {
                    try {
                        val data = intent.data!!
                        val param = data.pathSegments

                        if (param.size > 2) {
                            val encodedUrlString = param[2]
                            var decodedUrlString = String(Base64.decode(encodedUrlString, Base64.DEFAULT))
                            // The placeholder is replaced by the view model's hash, or removed if
                            // it has none.
                            if (decodedUrlString.contains("{hash}")) {
                                decodedUrlString = decodedUrlString.replace("{hash}", viewModel?.getHash() ?: "")
                            }

                            // Only URLs that AppUrls.isOwnPage accepts become PARAM_URL; any other
                            // leaves the earlier extra or an empty URL.
                            if (AppUrls.isOwnPage(decodedUrlString)) intent.putExtra("PARAM_URL", decodedUrlString)

                            if (param.size > 3) {
                                intent.putExtra("PARAM_TITLE", param[3])
                            }
                        }
                    } catch (e: Exception) {
                        // A missing URI or malformed Base64 ends up here, and the screen closes
                        // after showing the error.
                        e.printStackTrace()
                        showErrorMessage(R.string.error_loading_data)
                        finish()
                        return
                    }
                }
            } else {
                // Without a deep link the caller must pass PARAM_URL, or the screen closes at
                // once.
                if (!intent.hasExtra("PARAM_URL")) {
                    showErrorMessage(R.string.error_loading_data)
                    finish()
                    return
                }
            }

            // The title falls back to the app name; testName is later copied into the
            // TestBaseModel sent to WebTestActivity.
            val webViewTitle: String = intent.getStringExtra("PARAM_TITLE") ?: getString(R.string.app_name)
            url = intent.getStringExtra("PARAM_URL") ?: ""
            testName = intent.getStringExtra("PARAM_TEST_NAME") ?: ""

            setupToolbar(webViewTitle)
            setupWebView()
        }
    }

    override fun onResume() {
        super.onResume()
        // Read before hasResumed is set, so it is true only when a test was opened and this is not
        // the first resume, meaning the user has come back from the test.
        val testAlreadyOpened = testLinkReceived && hasResumed
        hasResumed = true
        // A link that arrived while the screen was away opens now; otherwise errors from the view
        // model are observed.
        if (hasTestLink()) {
            openTestLink()
        } else {
            checkTestLinkState()
        }
        // Coming back from an opened test leaves through onBackPressed, which also sets the
        // result.
        if (testAlreadyOpened) {
            onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result, whatever its request or result code, ends this screen with the same result
        // code onBackPressed sets.
        setResult(2333)
        finish()
    }

    //---- Functions -------------------------------------------------------------------------------
    private fun injectDependencies() {
        appComponent.inject(this)
        // ViewModelProvider scopes the view model to this activity, so it survives recreation
        // along with any test link it holds.
        viewModel = ViewModelProvider(this, viewModelFactory).get(PeerChallengeViewModel::class.java)
    }

    override fun onBackPressed() {
        setResult(2333)
        super.onBackPressed()
        // Runs after super.onBackPressed has started finishing; clearCache(true) drops disk files
        // too.
        wvPeerChallenge.clearCache(true)
        finish()
    }

    //---- Setup ------------------------------------------------------------------------
    private fun setupToolbar(title: String) {
        // The toolbar id comes from the co.valmera.kconcept R class, not this app's R.
        setSupportActionBar(findViewById<Toolbar>(co.valmera.kconcept.R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = title
        supportActionBar?.setHomeButtonEnabled(true)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        // Each value posted to testLinkData opens a test, delivered only while this activity is at
        // least started.
        viewModel?.testLinkData?.observe(this, Observer { openTest(it) })

        // A back event from the view model leaves through the same path as the Back key, setting
        // the result.
        viewModel?.backEvent?.observe(this, Observer {
            onBackPressed()
        })

        setupWebSettings()
    }

    /**
     * Opens a test the page asked to attempt, where its link says it is taken.
     */
    private fun openTest(it: TestLinkModel) {
            //trigger Test Page.
            val testLink = it.testLink
            // Marked before any launch so onResume and hasTestLink treat this link as handled.
            testLinkReceived = true

            // Three cases: PRO_PROFS opens WebTestActivity for a result; isNative null or YES
            // opens the instructions screen and closes this one; any other value opens the CMS
            // page for a result.
            if (testLink.onlineTestType == AppConstants.OnlineTestType.PRO_PROFS.value) {
                val testBaseModel = TestBaseModel()
                testBaseModel.testName = testName

                startActivityForResult(Intent(this, WebTestActivity::class.java).putExtra("PARAM_TEST", testBaseModel)
                                .putExtra("PARAM_URL", testLink.url),
                        1324)
            } else if (testLink.isNative == null || testLink.isNative == AppConstants.YesNoFlag.YES.value) {
                startActivity(Intent(this, InstructionsActivity::class.java)
                        .putExtra("PARAM_TEST_ID", testLink.testId)
                        .putExtra("PARAM_CMS_ACT", testLink.cmsAccessToken))
                // Nothing comes back from the instructions screen, so this one closes right after
                // starting it.
                finish()
            } else {
                startActivityForResult(Intent(this, CMSWebviewActivity::class.java)
                        .putExtra("PARAM_CMS_URL", testLink.url), 101)
            }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebSettings() {
        // The page and the bridge added below both need JavaScript enabled.
        wvPeerChallenge.settings.javaScriptEnabled = true
        CookieManager.getInstance().setAcceptCookie(true)
        CookieManager.allowFileSchemeCookies()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(wvPeerChallenge, true)
        }
        wvPeerChallenge.webViewClient = ProgressWebViewClient(progressBar)
        wvPeerChallenge.webChromeClient = ConsoleLogChromeClient()
        // Methods of the bridge run on a WebView background thread, not the UI thread, so the back
        // request is posted with runOnUiThread before touching the activity.
        wvPeerChallenge.addJavascriptInterface(WebAppInterface(viewModel, this, getOrganizationId().toInt(), object : BackPressListener {
            override fun onBackRequested() {
                runOnUiThread(object : Runnable {
                    override fun run() {
                        this@PeerChallengeWebViewActivity.onBackPressed()
                    }
                })
            }

        }), "mobile")

        wvPeerChallenge.setLayerType(View.LAYER_TYPE_SOFTWARE, null)

        wvPeerChallenge.settings.setJavaScriptCanOpenWindowsAutomatically(true)


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and up, HTTP resources inside an HTTPS page are blocked.
            wvPeerChallenge.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From API 19 the hardware layer replaces the software one set above; below that the
            // software layer stays.
            wvPeerChallenge.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        } else if (Build.VERSION.SDK_INT in 11..18) {
            wvPeerChallenge.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }

        wvPeerChallenge.loadUrl(url ?: "")
    }

    class ProgressWebViewClient(private val progressBar: ProgressBar?) : WebViewClient() {

        /**
         * This overload fires for any failed resource, not only the main page; the WebView is
         * hidden only when there is no connection.
         */
        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            super.onReceivedError(view, request, error)
            if (!NetworkUtils.isConnected(view.context)) {
                view.visibility = View.INVISIBLE
                Toast.makeText(view.context, R.string.no_internet_connection, Toast.LENGTH_SHORT).show()
            } else {
                // network is available, so report the error of this request
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    // WebResourceError.description needs API 23, so older devices get a fixed
                    // message.
                    Toast.makeText(view.context, error.description.toString(), Toast.LENGTH_SHORT).show()
                else
                    Toast.makeText(view.context, R.string.label_error_load_single_exclamation, Toast.LENGTH_SHORT).show()
            }
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            progressBar?.visibility = View.VISIBLE
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            progressBar?.visibility = View.GONE
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // Every navigation loads inside this WebView; returning true cancels the original load
            // so it is not loaded twice.
            view.loadUrl(url)
            return true
        }
    }

    internal class ConsoleLogChromeClient : WebChromeClient() {
        override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
            // Page console output goes to logcat under the tag MSG.
            Log.d("MSG", consoleMessage.message())
            return super.onConsoleMessage(consoleMessage)
        }
    }

    class WebAppInterface internal constructor(private val viewModel: PeerChallengeViewModel?, private val context: Context, private val organizationId: Int, private val listener: BackPressListener) {

        @JavascriptInterface
        fun backButtonPressed() {
            listener.onBackRequested()
        }

        @JavascriptInterface
        fun clevertapEventsFire(message: String) {
            try {
                // Gson parses into a raw HashMap, where JSON numbers become Double; a parse
                // failure is only logged and no event is sent.
                val fromJson = Gson().fromJson(message, HashMap::class.java)
                EventTracker.trackEvent(fromJson as HashMap<String, Any>, context)
            } catch (e1: Exception) {
                e1.printStackTrace()
            }

        }

        @JavascriptInterface
        fun attemptTestCallback(message: String) {
            // Only batchTestId from the parsed BatchDetailModel is passed to the view model.
            val fromJson = Gson().fromJson(message, BatchDetailModel::class.java)
            viewModel?.markTestAttempted(fromJson.batchTestId)
        }

        @JavascriptInterface
        fun onShareWhatsapp(message: String) {
            val fromJson = Gson().fromJson(message, DeeplinkModel::class.java)
            // Only paramOne from the parsed DeeplinkModel is passed to the WhatsApp share.
            ShareHelper.getInstance().shareOnWhatsapp(fromJson.paramOne, context)
        }

        @JavascriptInterface
        fun getRefreshAccessToken() {
            // Uses the organization id read when setupWebSettings built this bridge.
            viewModel?.refreshAccessToken(organizationId)
        }

    }

    //---- Test link -------------------------------------------------------
    private val errorObserver = Observer<String?> { message ->
        if (message != null) {
            showError(message)
            // Clearing errorData after showing it stops LiveData from delivering the same message
            // again when the observer is re-attached.
            viewModel?.errorData?.value = null
        }
    }

    /**
     * A test link that came while the screen was away and is not opened yet.
     */
    private fun hasTestLink(): Boolean = !testLinkReceived && viewModel?.testLinkData?.value != null

    private fun openTestLink() {
        // Opens the link still held in testLinkData; does nothing when it is null.
        viewModel?.testLinkData?.value?.let { openTest(it) }
    }

    /**
     * Shows why an attempt the page asked for was refused.
     */
    private fun checkTestLinkState() {
        // Called on every resume; LiveData ignores a second add of the same observer for the same
        // owner, so one observer stays attached.
        viewModel?.errorData?.observe(this, errorObserver)
    }

    private fun getOrganizationId(): Int = analytics.getOrgId()

    //---- Listeners -------------------------------------------------------
    interface BackPressListener {
        // Lets the bridge request Back without a reference to the activity type.
        fun onBackRequested()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up arrow closes the screen without setting the result that onBackPressed sets.
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    companion object
}
