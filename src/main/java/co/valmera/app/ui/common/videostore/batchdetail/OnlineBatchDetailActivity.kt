package co.valmera.app.ui.common.videostore.batchdetail

import android.os.Bundle
import android.widget.TextView
import co.valmera.app.ui.base.BaseActivity

/**
 * A store course, by PARAM_COURSE_ID, titled PARAM_COURSE_NAME.
 */
class OnlineBatchDetailActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val name = intent.getStringExtra("PARAM_COURSE_NAME")
        title = name
        setContentView(TextView(this).apply { text = name })
    }
}
