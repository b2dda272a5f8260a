/*
 * Shows the name and remaining attempts of a serialized ContentBaseModel read from the launching
 * intent straight away. It then asks the DataManager for the student's stats on that content's id,
 * on an IO thread, and draws the answer on the main thread. The single request is held in a
 * CompositeDisposable that onDestroy clears, so its callbacks cannot reach the views of a
 * destroyed screen. A failed request becomes a toast instead of a stats line.
 */
package co.valmera.app.ui.common.videostore.teststats

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.tests.student.StudentTestStatsv2
import co.valmera.app.data.model.videostore.content.ContentBaseModel
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BaseActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * A store test's stats: its name and the attempts left as the store page hands the test over,
 * then the student's latest attempt (marks, rank and grade) as the server works it out.
 */
class StoreTestStatsActivity : BaseActivity() {

    companion object {
        private const val PARAM_CONTENT = "PARAM_CONTENT"

        /**
         * The content is passed as a Serializable extra under PARAM_CONTENT, and onCreate reads it
         * back with getSerializableExtra, so ContentBaseModel has to stay serializable for this
         * screen to get its data.
         */
        fun newIntent(context: Context, content: ContentBaseModel): Intent =
            Intent(context, StoreTestStatsActivity::class.java).putExtra(PARAM_CONTENT, content)
    }

    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_test_stats)
        // The safe cast turns a missing or differently typed extra into null rather than a crash.
        // In that case the name is left empty, the attempts line shows 0 and the stats are
        // requested for id 0.
        val content = intent.getSerializableExtra(PARAM_CONTENT) as? ContentBaseModel
        findViewById<TextView>(R.id.tv_test_name).text = content?.name
        findViewById<TextView>(R.id.tv_attempts_left).text =
            getString(R.string.store_test_attempts_left, content?.numberOfAttemptsRemaining ?: 0)
        val dataManager = (application as ValmeraApplication).applicationComponent.getDataManager()
        disposables.add(dataManager.getStudentTestStats(content?.id ?: 0, null)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ showStats(it.data) }, {
                // The server's own message is used when the failure is a RetrofitException that
                // carries one; any other throwable, or a null errorMessage, falls back to the
                // generic loading-error string.
                showToast((it as? RetrofitException)?.errorMessage ?: getString(R.string.error_loading))
            }))
    }

    private fun showStats(stats: StudentTestStatsv2?) {
        // The latest attempt is preferred and the first is the fallback. For example, stats with
        // only a first attempt show that attempt's marks, while null stats or stats with neither
        // attempt show the not-attempted text.
        val attempt = stats?.lastAttempt ?: stats?.firstAttempt
        findViewById<TextView>(R.id.tv_score).text = if (attempt == null) getString(R.string.store_test_not_attempted)
        else getString(R.string.store_test_score, attempt.scoredMarks.toString(), attempt.maxMarks.toString(), attempt.rank,
            attempt.studentObtainedGrade)
    }

    override fun onDestroy() {
        // Clearing disposes the pending stats request, so showStats and the toast are never called
        // after the activity is gone.
        disposables.clear()
        super.onDestroy()
    }
}
