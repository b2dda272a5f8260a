/*
 * Lets a parent search students and link one: the query goes to SearchStudentPresenter, the
 * results become tappable rows, and a tapped row is linked and the app restarts at
 * LoginLandingActivity, closing this screen.
 */
package co.valmera.app.ui.parent.linkstudent

import android.os.Bundle
import android.widget.TextView
import co.valmera.app.R
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.loginV2.LoginLandingActivity
import kotlinx.android.synthetic.main.activity_search_student.*
import javax.inject.Inject

/**
 * A parent finds a student by name or mobile number and links the student as a child; the app
 * then starts again for that child.
 */
class SearchStudentActivity : BaseActivity() {

    @Inject
    lateinit var presenter: SearchStudentPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_student)
        // Injection must come before attachView, since presenter is lateinit and reading it
        // earlier throws.
        activityComponent.inject(this)
        presenter.attachView(this)
        btn_search_student.setOnClickListener {
            val query = et_search_student.text.toString().trim()
            // The length is checked after trimming, so " ab " shows the error and makes no
            // request, while "abc" is searched.
            if (query.length < 3) {
                showError(getString(R.string.link_student_query_short))
            } else {
                presenter.search(query) { students -> showStudents(students) }
            }
        }
    }

    private fun showStudents(students: com.google.gson.JsonArray) {
        // Rows from an earlier search are removed first, so each search shows only its own
        // results.
        ll_students.removeAllViews()
        tv_students_empty.visibility = if (students.size() == 0) android.view.View.VISIBLE else android.view.View.GONE
        for (element in students) {
            val student = element.asJsonObject
            val row = layoutInflater.inflate(R.layout.item_link_student, ll_students, false) as TextView
            row.text = student.get("name").asString
            row.setOnClickListener {
                // The id comes from this row's student, captured when the row is built.
                presenter.link(student.get("studentId").asInt) {
                    startActivity(LoginLandingActivity.newIntent(this))
                    finish()
                }
            }
            ll_students.addView(row)
        }
    }

    override fun onDestroy() {
        presenter.detachView()
        super.onDestroy()
    }
}
