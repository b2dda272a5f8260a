/*
 * Hosts one web-view fragment for a URL that comes either from the launch intent or from a view
 * deep link. onCreate first lets handleIntentData rewrite the intent extras from the deep link
 * path. It then reads the secure flag and URL back from those extras and passes the URL through
 * the view model's resolveUrl. The result either attaches StoreCommonWebViewFragment or finishes
 * the activity. Back presses and download status changes are routed through that same fragment
 * reference and the base activity.
 */
package co.valmera.app.ui.common.videostore.webview

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.view.WindowManager
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.R
import co.valmera.app.data.network.config.AppUrls
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.databinding.StoreCommonWebViewBinding
import co.valmera.app.ui.common.utils.isNotNullOrEmpty
import co.valmera.app.ui.common.utils.isSecureFlagEnabled
import co.valmera.app.ui.common.utils.toYesNoFlag
import shared.base.app.ui.common.videostore.webview.WebViewViewModel
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.DownloadHelper2 as DownloadHelper

class StoreCommonWebViewActivity : BaseActivity() {

    private lateinit var viewModel: WebViewViewModel
    lateinit var binding: StoreCommonWebViewBinding

    private var fragment: StoreCommonWebViewFragment? = null

    companion object IntentFactory {

        const val PARAM_URL = "PARAM_URL"
        const val PARAM_ENABLE_SECURE = "PARAM_ENABLE_SECURE"

        /**
         * The secure flag travels as an Int from toYesNoFlag, not as a Boolean, so readers must
         * use getIntExtra with a YesNoFlag default, as onCreate does.
         */
        fun createIntent(context: Context?, url: String?, isSecure: Boolean): Intent {
            val intent = Intent(context, StoreCommonWebViewActivity::class.java)
            intent.putExtra(PARAM_URL, url)
            intent.putExtra(PARAM_ENABLE_SECURE, isSecure.toYesNoFlag())
            return intent
        }
    }

    /**
     * Forwards to the base class first, then reports only success and failure, ignoring every
     * other DownloadManager status. On success, filePath and id are asserted non-null before the
     * file goes to DownloadHelper.
     */
    override fun onDownloadStatusChanged(
        id: Long?,
        status: Int,
        filePath: String?,
        uri: Uri?
    ) {
        super.onDownloadStatusChanged(id, status, filePath, uri)
        when (status) {
            DownloadManager.STATUS_SUCCESSFUL -> {
                showToast("Downloaded Successfully")
                DownloadHelper.onDownloadComplete(filePath!!, this, id!!)
            }
            DownloadManager.STATUS_FAILED -> showToast("Download Failed")
        }
    }

    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        // The base configuration override is applied on every API level except 21 and 22, where it
        // is skipped.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP_MR1) {
            super.applyOverrideConfiguration(overrideConfiguration)
        }
    }

    /**
     * While the fragment has a pending file chooser callback, the press is swallowed entirely.
     * Otherwise the fragment receives it when its web view can go back or when the view model asks
     * to handle back. Failing both, or with no fragment, the default back runs.
     */
    override fun onBackPressed() {
        fragment?.let {

            if (!it.hasFileChooserCallback()) {
                if (it.canGoBackWebView())
                    it.notifyBackPressed()
                else if (viewModel.shouldHandleBack())
                    it.notifyBackPressed()
                else super.onBackPressed()
            }

        } ?: super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )

        // Must run before handleIntentData and the reads below, because it injects the factory and
        // creates viewModel, which resolveUrl needs.
        setupViewBinding()
        // Runs before the extras are read, so a deep link can replace PARAM_URL and
        // PARAM_ENABLE_SECURE.
        handleIntentData()

        // A missing extra falls back to the NO value, so a launch without the flag gets no
        // FLAG_SECURE.
        val isSecure = intent.getIntExtra(
            IntentFactory.PARAM_ENABLE_SECURE,
            AppConstants.YesNoFlag.NO.value
        )

        if (isSecureFlagEnabled(isSecure)) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }

        setContentView(binding.root)

        val url = intent.getStringExtra(IntentFactory.PARAM_URL)
        val urlAfterResolve = viewModel.resolveUrl(url)

        // A null or empty resolved URL finishes the activity and leaves fragment null, so
        // onBackPressed falls through to the default.
        if (urlAfterResolve.isNotNullOrEmpty()) {
            fragment = StoreCommonWebViewFragment.newInstance(
                urlAfterResolve,
                isSecure
            )

            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(R.id.fragment_container, fragment!!)
            transaction.commit()

        } else finish()
    }

    /**
     * Reads ACTION_VIEW deep links by path segment position. When segment index 2 is "webview",
     * the Base64 URL sits at index 3. When it is "wv", the URL sits at index 4 and index 3 may be
     * "sc". For example, the path /a/b/webview/X decodes X. The decoded URL replaces PARAM_URL
     * only when AppUrls.isOwnPage accepts it.
     */
    private fun handleIntentData() {
        // Handle Deeplink

        if (intent.action != null && intent.action == Intent.ACTION_VIEW) {
            try {
                intent.data?.pathSegments?.let {
                    if (it.getOrNull(2) == "webview") {
                        if (it.size > 3) {
                            val url = String(Base64.decode(it[3], Base64.DEFAULT))
                            if (AppUrls.isOwnPage(url)) intent.putExtra(IntentFactory.PARAM_URL, url)
                        }

                    } else if (it.getOrNull(2) == "wv") {
                        if (it.size > 4) {
                            val url = String(Base64.decode(it[4], Base64.DEFAULT))
                            if (AppUrls.isOwnPage(url)) intent.putExtra(IntentFactory.PARAM_URL, url)

                            // When segment 3 is "sc", the secure extra is set to the NO value, so
                            // onCreate adds no FLAG_SECURE for this launch.
                            if (it[3] == "sc") {
                                intent.putExtra(
                                    IntentFactory.PARAM_ENABLE_SECURE,
                                    AppConstants.YesNoFlag.NO.value
                                )
                            }
                        }

                    }
                }

            } catch (e: Exception) {
                // Any decoding error is only logged, and the extras stay as they were before the
                // failing step.
                e.printStackTrace()
            }
        }

        // Whether the launch came from the launcher or a deep link, no URL extra at this point
        // finishes the activity. onCreate still runs on afterwards, and resolveUrl then receives
        // the null URL.
        if (intent == null || intent.getStringExtra(IntentFactory.PARAM_URL) == null) {
            finish()
            showToast(getString(R.string.error_displaying_details))
        }
    }

    private fun setupViewBinding() {
        activityComponent.inject(this)
        viewModel = ViewModelProvider(this, viewModelFactory)[WebViewViewModel::class.java]
        binding = StoreCommonWebViewBinding.inflate(layoutInflater)
    }
}
