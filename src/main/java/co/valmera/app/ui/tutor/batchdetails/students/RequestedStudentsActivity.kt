/*
 * Shows pending join requests for a batch or a course in a hosted StudentsFragment, with a delayed
 * search box and an accept-all action. onCreate reads the intent extras, forces the list type to
 * requested and builds the fragment. The search view feeds queries to the fragment's presenter:
 * directly when the text is cleared, or after 500 ms through SearchQueryTask, which posts back on
 * handler. The fragment reports through the listener methods, which update the header count and
 * the accept-all button.
 */
package co.valmera.app.ui.tutor.batchdetails.students

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.SearchView
import co.valmera.app.R
import co.valmera.app.data.model.batch.list.BatchCoownerSettings
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.utils.toVisibility
import co.valmera.app.ui.common.utils.dialog.ConfirmDialog
import co.valmera.app.utils.AppConstants
import kotlinx.android.synthetic.main.activity_requested_student.*
import java.util.Timer

class RequestedStudentsActivity : BaseActivity(), StudentsFragment.StudentsFragmentListener {

    private var batchCode: String? = null
    private var batchName: String? = null
    private var batchId: Int = 0
    private var batchOwnerId: Int = 0
    private var isOnlineBatch: Boolean = false
    private var shareMessage: String? = null
    /**
     * Starts as the current list type, but onCreate overwrites it with the requested type before
     * the fragment is created; it is internal so SearchQueryTask can pass it on.
     */
    internal var statusType: String = AppConstants.StudentListType.CURRENT.value
    /**
     * Internal, like handler, so SearchQueryTask can reach it. It is set in setupFragment, so
     * search callbacks must not fire before onCreate finishes.
     */
    internal lateinit var studentsFragment: StudentsFragment
    private var courseId: Int = 0
    private var isOnlineCourse: Boolean = false
    private var coownerSettings: BatchCoownerSettings? = null

    /**
     * Replaced on each keystroke, since a cancelled java.util.Timer cannot schedule again.
     */
    private var searchTimer = Timer()
    /**
     * The no-argument Handler binds to the thread that builds the activity, the main thread, so
     * tasks posted by SearchQueryTask touch views and the fragment there.
     */
    internal val handler = Handler()

    private var isBatchPremium: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_requested_student)
        setSupportActionBar(toolbar)
        batchCode = intent.getStringExtra("PARAM_BATCH_CODE")
        batchName = intent.getStringExtra("PARAM_BATCH_NAME")
        shareMessage = intent.getStringExtra("PARAM_BATCH_SHARE_MESSAGE")
        // -1 marks a missing batch id, and setupFragment then treats the screen as a course screen
        // instead.
        batchId = intent.getIntExtra("PARAM_BATCH_ID", -1)
        batchOwnerId = intent.getIntExtra("PARAM_BATCH_OWNER_ID", -1)
        isOnlineBatch = intent.getBooleanExtra("PARAM_IS_ONLINE_BATCH", false)
        coownerSettings = intent.getParcelableExtra("param_coowner_settings")
        // Overrides the default so this screen always lists requested students.
        statusType = AppConstants.StudentListType.REQUESTED.value
        courseId = intent.getIntExtra("PARAM_COURSE_ID", -1)
        isOnlineCourse = intent.getBooleanExtra("PARAM_IS_ONLINE_COURSE", false)
        isBatchPremium = intent.getBooleanExtra("PARAM_IS_BATCH_PREMIUM", false)

        attachPresenter()
        setupFragment()

        tv_accept_all.setOnClickListener {
            showAcceptAllDialog()
        }
    }

    private fun setupSearchView() {
        // search_plate is the AppCompat SearchView's inner edit frame; painting it white replaces
        // its default background.
        val searchEditFrame = search_view.findViewById<View>(androidx.appcompat.R.id.search_plate)
        searchEditFrame.setBackgroundColor(resources.getColor(R.color.white))

        search_view.setOnSearchClickListener { tv_search.visibility = View.GONE }
        // Returning false lets SearchView carry out its normal close after the label is shown
        // again.
        search_view.setOnCloseListener {
            tv_search.visibility = View.VISIBLE
            false
        }

        search_view.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(s: String): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // Clearing the text cancels any pending delayed search and reloads the unfiltered
                // list at once. The width check skips that reload while the search view has zero
                // width.
                if (TextUtils.isEmpty(newText)) {
                    searchTimer.cancel()
                    if (search_view.width > 0) {
                        studentsFragment.presenter?.setQuery(null)
                        studentsFragment.fetchStudents(true, statusType)
                    }
                } else {
                    // Each keystroke cancels the previous countdown, so only text left unchanged
                    // for 500 ms reaches the fragment: typing a, ab, abc quickly runs a single
                    // search for abc.
                    searchTimer.cancel()
                    searchTimer = Timer()
                    searchTimer.schedule(SearchQueryTask(this@RequestedStudentsActivity, newText), 500L)
                }
                return true
            }
        })
    }

    private fun attachPresenter() {
        this.daggerComponent.inject(this)
    }

    private fun setupFragment() {
        // Tapping anywhere on the search row expands a collapsed search view and hides the
        // placeholder label, the same as tapping the icon.
        layout_search.setOnClickListener {
            if (search_view.isIconified) {
                tv_search.visibility = View.GONE
                search_view.isIconified = false
            }
        }

        setupSearchView()
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        // A batch id other than -1 builds the batch variant; otherwise the course id and online
        // flag are used. Both receive statusType, which now holds the requested type.
        studentsFragment =
            if (batchId != -1) StudentsFragment.createBatchInstance(shareMessage, batchCode, batchName, batchId, batchOwnerId, isOnlineBatch, statusType, coownerSettings, true, false, true)
            else StudentsFragment.createCourseInstance(isOnlineCourse, courseId, statusType, coownerSettings, true, false)
        // showAcceptAllDialog uses this tag to find the fragment again.
        fragmentTransaction.replace(R.id.frame_layout, studentsFragment, "STUDENTS_FRAGMENT_TAG")
                .addToBackStack("STUDENTS_FRAGMENT_TAG")
        fragmentTransaction.commit()
    }

    override fun canAddContent(): Boolean {
        return isBatchPremium
    }

    /**
     * Closes the screen outright; the default would first pop the back-stack entry added in
     * setupFragment and leave an empty frame.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun updateStudentCount(pendingRequestCount: Int) {
        // Any positive count is shown in the label; zero or less falls back to the plain text.
        if (pendingRequestCount > 0) tv_join_request.text = getString(R.string.join_requests_count, pendingRequestCount)
        else tv_join_request.text = getString(R.string.join_requests)
    }

    override fun setHasStudents(hasStudents: Boolean) {
        tv_accept_all?.visibility = hasStudents.toVisibility()
    }

    private fun showAcceptAllDialog() {
        val title = getString(R.string.accept_all_requests)
        val message = getString(R.string.all_students_will_be_added)
        val positiveBtnText = getString(R.string.accept_all)

        // Confirming hands the work to the fragment found by its tag; the negative choice does
        // nothing.
        val dialog: Dialog = ConfirmDialog(this, 1, R.drawable.ic_alert_dialog, title,
                message, positiveBtnText,
                object : ConfirmDialog.ConfirmDialogListener {
                    override fun onPositiveClick(from: Int) {
                        (supportFragmentManager.findFragmentByTag("STUDENTS_FRAGMENT_TAG") as StudentsFragment).fetchJoinRequests()
                    }

                    override fun onNegativeClick(from: Int) {
                    }
                }, false, "", true)
        // Back presses and outside taps cannot dismiss it.
        dialog.setCancelable(false)
        if (!dialog.isShowing) dialog.show()
    }

    override fun onRefreshRequested() {

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Stops any pending search and drops tasks already posted to handler, so no query runs against
     * the fragment after the activity is gone.
     */
    override fun onDestroy() {
        searchTimer.cancel()
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

}
