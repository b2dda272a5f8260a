/*
 * Lists downloaded courses in a two-column grid with a debounced search box, pull-to-refresh and a
 * storage-usage bottom sheet. The presenter is injected and attached in onCreate. It fetches
 * courses on every onResume, on refresh, and when a launched activity returns RESULT_OK, and it
 * reports back through showCourses and the refreshing callbacks. Search text flows through a
 * PublishSubject, debounced by 750 ms, into the adapter's filter. The adapter's
 * onFilteredCountChanged callback then toggles between the not-found view and the list. The search
 * subscription is disposed in onDestroy.
 */
package co.valmera.app.ui.common.offline.download

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import co.valmera.app.ValmeraApplication
import co.valmera.app.R
import co.valmera.app.ui.base.BaseActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import lib.app.core.data.model.offline.CourseData2
import lib.app.core.data.model.offline.DownloadItem
import common.app.core.ui.common.offline.courses.CourseListAdapter
import lib.app.core.ui.common.offline.list.OfflinePresenter
import lib.app.core.ui.common.offline.list.OfflineView
import co.valmera.app.ui.common.utils.toVisibility
import common.app.core.utils.formatSize
import common.app.core.utils.getAvailableSpace
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import kotlinx.android.synthetic.main.activity_offline_download.*
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class OfflineDownloadActivity : BaseActivity(), OfflineView {

    @Inject
    lateinit var presenter: OfflinePresenter<OfflineView>

    private var adapter: CourseListAdapter? = null

    lateinit var etSearch: AppCompatEditText

    lateinit var commonSearchNewUiLayout: ConstraintLayout

    private var searchSubject : PublishSubject<String>? = null
    private var searchSubscription : Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_offline_download)
        // Set here, as finish() takes the result: by onDestroy it is too late.
        setResult(RESULT_OK)
        setupToolbar()
        setupInjection()
        // setupSearch initializes the lateinit etSearch and commonSearchNewUiLayout, which the
        // refresh listener and showCourses read.
        setupSearch()

        adapter = CourseListAdapter(this, ArrayList(), ArrayList(), object : CourseListAdapter.CourseListCallback {
            override fun onCourseClicked(course: CourseData2) {
                // Opens the files screen for the tapped course, adding its name as
                // PARAM_COURSE_NAME only when that name is non-null.
                startActivity(Intent(this@OfflineDownloadActivity, OfflineDownloadFilesActivity::class.java).also {
                    course.getCourseName()?.let { title -> it.putExtra("PARAM_COURSE_NAME", title) }
                })
            }

            // A filtered size of 0 shows the not-found view and hides the list; any positive size
            // does the reverse.
            override fun onFilteredCountChanged(size: Int) {
                ll_download_content_not_found.visibility = (size <= 0).toVisibility()
                swipe_refresh_layout.visibility = (size > 0).toVisibility()
            }
        })

        val layoutManager = GridLayoutManager(this, 2)
        with(offline_download_recyclerview) {
            setLayoutManager(layoutManager)
            adapter = this@OfflineDownloadActivity.adapter
        }

        // Clearing the search text also pushes an empty query into the subject, so the filter
        // resets after the debounce. The spinner is switched off at once rather than when the
        // fetch finishes.
        swipe_refresh_layout.setOnRefreshListener {
            hideKeyboard()
            etSearch.text?.clear()
            refreshData()
            swipe_refresh_layout.isRefreshing = false
        }
    }

    /**
     * Fetching on each resume refreshes the list whenever the user returns from another screen.
     */
    override fun onResume() {
        super.onResume()
        presenter.fetchCourses()
    }

    override fun onDestroy() {
        super.onDestroy()
        searchSubscription?.dispose()
    }

    private fun setupInjection() {
        getActivityComponent().inject(this)
        presenter.onAttach(this)
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.title = getString(R.string.offline_downloads)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Any child result of RESULT_OK triggers a refetch, whatever the request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(resultCode == RESULT_OK) refreshData()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_single_option, menu)
        // The menu's single option is retitled with the storage label in upper case.
        menu.findItem(R.id.option_1).title = getString(R.string.storage).uppercase()
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            android.R.id.home -> { onBackPressed(); return true }
            R.id.option_1 -> { showStorageUsage(); return true }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Fills the bottom sheet from the application's download cache size and getAvailableSpace,
     * both formatted with formatSize.
     */
    private fun showStorageUsage() {
        val dialog = BottomSheetDialog(this)
        val sheetView = layoutInflater.inflate(R.layout.layout_storage_usage, null)
        sheetView.apply {
            val tvDone = this.findViewById<TextView>(R.id.btn_done)
            val ivClose = this.findViewById<ImageView>(R.id.iv_close)
            val tvVideoStorage = this.findViewById<TextView>(R.id.tv_video_storage)
            val pbStorage = this.findViewById<ProgressBar>(R.id.pb_storage)
            val tvUnusedStorage = this.findViewById<TextView>(R.id.tv_unused_storage)
            val tvContent = this.findViewById<TextView>(R.id.tv_content)

            tvVideoStorage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_video_storage,0,0,0)
            tvUnusedStorage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_storage_unused,0,0,0)

            try {
                val availableSpace = (application as ValmeraApplication).getDownloadCacheSize()
                // Progress is the cache size as a percentage of available space, truncated by
                // integer division. For example, 200 MB cached with 1000 MB available gives 20.
                pbStorage.progress = (availableSpace*100/getAvailableSpace()).toInt()
            } catch (ex: NumberFormatException) {
                ex.printStackTrace()
                dialog.dismiss()
            }

            (application as ValmeraApplication).getDownloadCacheSize()
                .let { String.format(getString(R.string.storage_used), formatSize(it)) }
                    .also { tvVideoStorage.text = it }

            // Available space feeds two labels: the unused-storage text and the "download content
            // up to" message.
            getAvailableSpace()
                .let { String.format(getString(R.string.available_storage), formatSize(it)) }
                    .also { tvUnusedStorage.text = it }

            getAvailableSpace()
                .let { String.format(getString(R.string.you_can_download_content_upto), formatSize(it)) }
                    .also { tvContent.text = it}

            tvDone.setOnClickListener { dialog.dismiss() }
            ivClose.setOnClickListener { dialog.dismiss() }
        }
        dialog.setContentView(sheetView)
        dialog.show()
    }

    /**
     * An empty list hides the grid, search box, margin view and refresh layout, and shows the
     * empty state. The toolbar title shows the download count summed over all courses; for
     * example, courses with 2 and 3 downloads give 5.
     */
    override fun showCourses(courses: ArrayList<CourseData2>) {
        rv_content.visibility = (courses.size > 0).toVisibility()
        ll_empty_state.visibility = (courses.size <= 0).toVisibility()
        commonSearchNewUiLayout.visibility = (courses.size > 0).toVisibility()
        view_empty_margin.visibility = (courses.size > 0).toVisibility()
        adapter?.updateCourses(courses)
        supportActionBar?.let { actionBar ->
            courses.sumOf { it.getDownloadCount() }
                .let {
                    String.format(getString(R.string.my_downloads_with_size), it)
                    .also { msg -> actionBar.title = msg }
                }
        }
        swipe_refresh_layout.visibility = (courses.size > 0).toVisibility()
    }

    /**
     * Item-level downloads are not shown on this screen, so this callback does nothing.
     */
    override fun showItems(items: ArrayList<DownloadItem>) {}

    override fun showRefreshing() {
        swipe_refresh_layout?.isRefreshing = true
    }

    override fun hideRefreshing() {
        swipe_refresh_layout?.isRefreshing = false
    }

    fun refreshData() {
        presenter.fetchCourses()
    }

    private fun setupSearch() {
        commonSearchNewUiLayout = findViewById(co.valmera.kconcept.R.id.layout_search_container)
        etSearch = findViewById(co.valmera.kconcept.R.id.et_search)
        etSearch.hint = getString(R.string.search_courses)
        commonSearchNewUiLayout.visibility =  View.GONE

        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Any edit to the search field hides the message view.
                tv_msg.visibility = View.GONE
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                // Each change pushes the trimmed text into the subject, which is created after
                // this listener is registered; before that, the safe call drops the text.
                searchSubject?.onNext(text.toString().trim())
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        // Typed queries are debounced before filtering the course list
        searchSubject = PublishSubject.create()
        // Debounce emits only after 750 ms without new text, so quickly typing "alg" filters once,
        // for "alg". Results are observed on the main thread because filtering updates the
        // adapter's views.
        searchSubscription = searchSubject
            ?.debounce(750, TimeUnit.MILLISECONDS)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe ({ inputSearch ->
                if (inputSearch.equals(""))
                    adapter?.filter?.filter("")
                else
                    adapter?.filter?.filter(inputSearch)
            }, { error ->
                (error as java.lang.Throwable).printStackTrace()
            })

    }
}
