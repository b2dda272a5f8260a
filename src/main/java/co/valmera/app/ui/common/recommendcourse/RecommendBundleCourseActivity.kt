package co.valmera.app.ui.common.recommendcourse

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import co.valmera.app.R
import co.valmera.app.data.model.videostore.overview.GetOverviewModel
import co.valmera.app.ui.base.BaseActivity
import com.google.gson.Gson

/**
 * The bundle recommended with a course being bought (COURSE_OVERVIEW_MODEL, the course's overview
 * as JSON). Leaving it goes back to the course's purchase, which goes on without the bundle.
 */
class RecommendBundleCourseActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recommend_bundle_course)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val overview = Gson().fromJson(intent.getStringExtra("COURSE_OVERVIEW_MODEL"), GetOverviewModel.OverViewCourseModel::class.java)
        findViewById<TextView>(R.id.tv_bundle_course_name).text = overview?.details?.name
        findViewById<Button>(R.id.btn_skip_bundle).setOnClickListener { finish() }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
