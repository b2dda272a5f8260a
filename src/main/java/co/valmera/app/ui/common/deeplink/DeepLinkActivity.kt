/*
 * Routes an incoming link to a batch details screen that depends on the signed-in role, then
 * closes itself. onCreate attaches the presenter through injectDependencies and reads the path
 * segments of the intent data. Tutors go to BatchDetailsActivity, students and parents to
 * StudentBatchDetailsActivity, and anyone else to LoginLandingActivity. Every branch, including
 * the error path, ends in finish().
 */
package co.valmera.app.ui.common.deeplink

import android.content.Intent
import android.os.Bundle
import co.valmera.app.R
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.loginV2.LoginLandingActivity
import co.valmera.app.ui.student.batchdetails.StudentBatchDetailsActivity
import co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivity
import co.valmera.app.ui.base.ActivityView
import co.valmera.app.ui.base.BasePresenter2
import co.valmera.app.utils.ErrorLogger
import java.util.Locale
import javax.inject.Inject

class DeepLinkActivity : BaseActivity(), ActivityView {

    @Inject
    lateinit var presenter: DeepLinkPresenter<*>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_deep_link)
        // Injection has to run before the role checks below, because presenter is a lateinit field
        // and reading it earlier throws.
        injectDependencies()
        // Only ACTION_VIEW intents are handled; an intent with no action or any other action
        // closes the activity at once.
        if (intent.action != null && intent.action == Intent.ACTION_VIEW) {
            try {
                val deepLinkUrl = intent.data
                // The third path segment is the batch code, the optional fourth the tab to open
                val pathSegments = deepLinkUrl?.pathSegments
                if(presenter.isTutor()) {
                    // For example, segments [a, b, K7Q2, notes] give batch code K7Q2 and tab
                    // NOTES. With fewer than three segments, or no data, nothing is started.
                    if (pathSegments != null && pathSegments.size > 2) {
                        val intent = Intent(this, BatchDetailsActivity::class.java)
                        intent.putExtra("PARAM_BATCH_CODE", pathSegments[2])
                        if (pathSegments.size > 3) {
                            // The tab segment is upper-cased independently of the device locale, so
                            // "notes" is passed on as "NOTES".
                            intent.putExtra("param_open_tab", pathSegments[3].toUpperCase(Locale.ROOT))
                        }
                        startActivity(intent)
                        finish()
                    } else {
                        finish()
                    }
                } else{
                    // A user who is none of tutor, student or parent is sent to login, and the
                    // link is dropped.
                    if(!presenter.isStudent() && !presenter.isParent()) {
                        startActivity(Intent(this,LoginLandingActivity::class.java))
                        finish()
                    } else {
                        if(pathSegments != null && pathSegments.size > 2) {
                            val intent = Intent(this, StudentBatchDetailsActivity::class.java)
                            intent.putExtra("PARAM_BATCH_CODE", pathSegments[2])
                            if (pathSegments.size > 3) {
                                intent.putExtra("param_open_tab", pathSegments[3].toUpperCase(Locale.ROOT))
                            }
                            startActivity(intent)
                            finish()
                        } else {
                            finish()
                        }
                    }
                }
            } catch (e: Exception) {
                // Any failure while reading the link or starting the target is logged, shown as a
                // loading-error toast, and ends the activity.
                ErrorLogger.logException(e)
                showToast(R.string.error_loading)
                finish()
            }
        } else {
            finish()
        }
    }

    /**
     * Injects this instance and attaches the presenter with this activity as its view; this must
     * happen before any presenter call.
     */
    fun injectDependencies() {
        getActivityComponent()
            .injectDeepLink(this)
        (presenter as BasePresenter2<ActivityView>).onAttach(this)
    }
}
