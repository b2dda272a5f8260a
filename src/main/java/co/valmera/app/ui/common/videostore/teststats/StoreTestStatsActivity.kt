package co.valmera.app.ui.common.videostore.teststats

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import co.valmera.app.R
import co.valmera.app.data.model.videostore.content.ContentBaseModel
import co.valmera.app.ui.base.BaseActivity

/**
 * A store test's stats, as the store page hands the test over: its name and the attempts left.
 */
class StoreTestStatsActivity : BaseActivity() {

    companion object {
        private const val PARAM_CONTENT = "PARAM_CONTENT"

        fun newIntent(context: Context, content: ContentBaseModel): Intent =
            Intent(context, StoreTestStatsActivity::class.java).putExtra(PARAM_CONTENT, content)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_test_stats)
        val content = intent.getSerializableExtra(PARAM_CONTENT) as? ContentBaseModel
        findViewById<TextView>(R.id.tv_test_name).text = content?.name
        findViewById<TextView>(R.id.tv_attempts_left).text =
            getString(R.string.store_test_attempts_left, content?.numberOfAttemptsRemaining ?: 0)
    }
}
