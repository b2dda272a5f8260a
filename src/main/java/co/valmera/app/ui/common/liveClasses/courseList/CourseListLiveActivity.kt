/*
 * Lets the user pick live courses: the caller passes an entity id and a course list as intent
 * extras, and the courses marked selected in that list seed the selection. Pages of courses come
 * from CourseListViewModel through LiveData into CourseListAdapter, with a debounced search and a
 * load-more on scroll. Proceed returns the initial selection merged with the adapter's current
 * state as RESULT_OK. In onCreate, setupViewModel must run before the search, list and observer
 * setup, because they all use viewModel. getSelectedCourses also needs the adapter, which
 * setupRecyclerView creates.
 */
package co.valmera.app.ui.common.liveClasses.courseList

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.liveClasses.courseList.CourseListModel
import co.valmera.app.data.model.liveClasses.courseList.LiveCourseModel
import co.valmera.app.ui.base.BaseActivity
import kotlinx.android.synthetic.main.activity_course_list_live.*
import co.valmera.app.ui.base.Resource
import co.valmera.app.ui.base.ResourceStatus
import co.valmera.app.ui.common.utils.ViewUtils
import java.util.Timer
import java.util.TimerTask

class CourseListLiveActivity : BaseActivity(), CourseListAdapter.OnCourseSelectedListener {

    private lateinit var viewModel: CourseListViewModel
    lateinit var courseListLiveAdapter: CourseListAdapter
    /**
     * Stays -1 when the caller passes no PARAM_ENTITY_ID extra.
     */
    private var entityId: Int = -1

    private val pageSize: Int = 1

    /**
     * Courses from the caller. Their isSelected flags form the initial selection, and after
     * onCreate it is never null.
     */
    private var liveCourses: ArrayList<LiveCourseModel>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_list_live)
        setupViewModel()
        setupToolbar()
        entityId = intent.getIntExtra("PARAM_ENTITY_ID", -1)
        if (intent.hasExtra("PARAM_COURSE_LIST")) {
            liveCourses = intent.getParcelableArrayListExtra("PARAM_COURSE_LIST")
            // Proceed starts enabled only when the incoming list has items; otherwise
            // onCourseSelectionChanged enables it later.
            btn_proceed.isEnabled = !liveCourses.isNullOrEmpty()
        }
        if (liveCourses == null) {
            liveCourses = arrayListOf()
        }
        setupSearch()
        // The first fetch is issued here, before observeViewModel attaches; LiveData still hands
        // the latest value to the observer once it is active.
        setupRecyclerView()
        observeViewModel()
        btn_proceed.setOnClickListener(this::onProceedClicked)
    }

    private fun setupToolbar() {
        toolbar_course_list.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar_course_list)
        supportActionBar?.title = getString(R.string.go_live)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar_course_list.setNavigationOnClickListener(this::onNavigationClicked)
    }

    private fun setupViewModel() {
        val activityComponent = getActivityComponent()
        activityComponent?.inject(this)
        // viewModelFactory comes from the injection on the line above, so injection has to come
        // first.
        viewModel = ViewModelProvider(this, viewModelFactory)[CourseListViewModel::class.java]

    }

    private fun setupSearch() {
        search_view.findViewById<View>(R.id.search_plate).setBackgroundColor(resources.getColor(R.color.white))
        layout_search_container.setOnClickListener(this::onSearchContainerClicked)
        layout_search.setOnClickListener(this::onSearchLayoutClicked)
        search_view.setOnSearchClickListener(this::onSearchOpened)
        search_view.setOnQueryTextFocusChangeListener { view: View?, hasFocus: Boolean ->
            onSearchFocusChanged(view, hasFocus)
        }
        search_view.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // Clearing the text drops any pending debounced search and posted callback, then
                // reloads unfiltered only once the search view has a width.
                if (TextUtils.isEmpty(newText)) {
                    searchTimer.cancel()
                    handler.removeCallbacksAndMessages(null)
                    if (search_view.width > 0) {
                        viewModel.setSearchText(null)
                        fetchCourses(true)
                    }
                } else {
                    // Debounce typing: the search runs 500 ms after the last change
                    searchTimer.cancel()
                    // A cancelled java.util.Timer cannot schedule again, so each keystroke gets a
                    // new Timer.
                    searchTimer = Timer()
                    searchTimer.schedule(object : TimerTask() {
                        override fun run() {
                            // The TimerTask runs on the Timer's own thread; posting to the
                            // handler, created on the main thread, moves the view model and UI
                            // work back there.
                            handler.post {
                                viewModel.setSearchText(newText)
                                fetchCourses(true)
                            }
                        }
                    }, 500)
                }
                return true
            }
        })
    }

    private fun setupRecyclerView() {
        rv_course_list.layoutManager = LinearLayoutManager(this)
        rv_course_list.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        courseListLiveAdapter = CourseListAdapter(arrayListOf(), this, entityId)
        rv_course_list?.adapter = courseListLiveAdapter
        // getSelectedCourseIds builds a new list each call, so removing from it leaves liveCourses
        // untouched.
        var courseList = getSelectedCourseIds()
        val fetchList = arrayListOf<Int>()
        // A valid entity id is requested ahead of the other selected courses
        if (ViewUtils.isValid(entityId)) {
            courseList.remove(entityId)
            fetchList.add(entityId)
        }
        fetchList.addAll(courseList)
        viewModel.fetchCourseList(false, fetchList, pageSize)
        rv_course_list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // State 0 is SCROLL_STATE_IDLE, and canScrollVertically(1) is false at the bottom,
                // so the next page loads only after scrolling stops at the end, with no load
                // running and more pages left.
                if (!recyclerView.canScrollVertically(1) && newState == 0) {
                    if (!viewModel.isLoading()) {
                        if (viewModel.hasMorePages()) {
                            fetchCourses(false)
                        }
                    }
                }
            }
        })
    }

    private fun observeViewModel() {
        viewModel.getCoursesLiveData().observe(this, Observer {
            handleCourseListState(it)
        })
    }

    /**
     * On success, the pair's first value is the clear flag for updateList and its second is the
     * page of courses.
     */
    private fun handleCourseListState(it: Resource<Pair<Boolean, CourseListModel>>) {
        when (it.status) {
            ResourceStatus.LOADING -> showLoading()
            ResourceStatus.ERROR -> {
                hideLoading()
                showError(it.error?.localizedMessage ?: getString(R.string.some_error_occurred))
            }

            ResourceStatus.SUCCESS -> {
                hideLoading()
                // The !! throws if a SUCCESS resource carries no data.
                updateList(it.data?.first!!, it.data!!.second)
            }
        }
    }

    private fun onSearchContainerClicked(view: View?) {
        if (search_view.isIconified) {
            tv_search.visibility = View.GONE
            search_view.isIconified = false
        }
    }

    private fun onSearchLayoutClicked(view: View?) {
        if (search_view.isIconified) {
            tv_search.visibility = View.GONE
            search_view.isIconified = false
        }
    }

    private fun onSearchOpened(view: View?) {
        tv_search.visibility = View.GONE
    }

    private fun onSearchFocusChanged(view: View?, hasFocus: Boolean) {
        if (!hasFocus) {
            if (search_view.query.toString().isEmpty()) {
                // Losing focus with an empty query collapses the search view and shows the
                // tv_search label again.
                search_view.onActionViewCollapsed()
                tv_search.visibility = View.VISIBLE
            }
        }
    }


    private fun onNavigationClicked(v: View?) {
        onBackPressed()
    }

    private fun onProceedClicked(v: View?) {
        if (getSelectedCourses().isEmpty()) {
            Toast.makeText(this, getString(R.string.select_at_least_one_course_msg), Toast.LENGTH_SHORT).show()
            return
        }
        val intent = Intent().apply {
            // getSelectedCourses is rebuilt here, after the empty check, so the result matches
            // what was checked.
            putParcelableArrayListExtra("PARAM_COURSE_LIST", getSelectedCourses())
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun fetchCourses(force: Boolean) {
        // Later fetches send the selected ids in list order, without moving entityId to the front
        // as the first load does.
        viewModel.fetchCourseList(force, getSelectedCourseIds(), pageSize)
    }

    fun updateList(clear: Boolean, courseList: CourseListModel) {
        // Clearing the loading flag here reopens the isLoading gate in the scroll listener once a
        // page arrives.
        viewModel.setLoading(false)
        (courseList.liveCourseListModel?.let { courseListLiveAdapter.updateCourses(clear, it) })
    }

    /**
     * Reads only the caller's list, so choices made in the adapter are not reflected here.
     */
    fun getSelectedCourseIds(): ArrayList<Int> {
        val selectedCourses = arrayListOf<Int>()
        liveCourses?.forEach {
            if (ViewUtils.isTrue(it.isSelected)) {
                it.courseId?.let { it1 -> selectedCourses.add(it1) }
            }
        }
        return selectedCourses
    }

    /**
     * Starts from the caller's selected courses, keyed by courseId in a linked map that keeps
     * first-insertion order and holds one entry per id; courses with a null id are skipped. The
     * adapter's items then override this: newly selected ones are added, deselected ones removed.
     * Example: initial {3, 7}, adapter has 7 deselected and 9 selected, result [3, 9].
     */
    fun getSelectedCourses(): ArrayList<LiveCourseModel> {
        var selectedCoursesMap = linkedMapOf<Int, LiveCourseModel>()
        liveCourses?.forEach {
            if (ViewUtils.isTrue(it.isSelected)) {
                it.courseId?.let { courseId ->
                    selectedCoursesMap[courseId] = it
                }
            }
        }

        // Merge the adapter's current selection state into the initially selected courses
        courseListLiveAdapter.getCourses().forEach {
            // A null id becomes -1, and the item is skipped when ViewUtils.isInvalid flags it.
            var courseId = it.courseId ?: -1
            if (ViewUtils.isInvalid(courseId)) {
                return@forEach
            }
            if (!selectedCoursesMap.containsKey(courseId) && ViewUtils.isTrue(it.isSelected)) {
                selectedCoursesMap[courseId] = it
            } else if (selectedCoursesMap.containsKey(courseId) && ViewUtils.isFalse(it.isSelected)) {
                selectedCoursesMap.remove(courseId)
            }
        }
        return arrayListOf<LiveCourseModel>().apply { addAll(selectedCoursesMap.values) }
    }

    override fun onCourseSelectionChanged(liveCourseModel: LiveCourseModel, position: Int, added: Boolean) {
        // Any change enables Proceed, even a deselection, and nothing here disables it again;
        // onProceedClicked's empty check handles an empty selection.
        if (!btn_proceed.isEnabled)
            btn_proceed.isEnabled = true
    }

    /**
     * Replaced on every non-empty keystroke; it is shared by the query listener and onDestroy.
     */
    private var searchTimer: Timer = Timer()
    private val handler: Handler = Handler()

    override fun onDestroy() {
        // Cancels the pending search and posted callbacks so no fetch or view access runs after
        // the activity is destroyed.
        searchTimer.cancel()
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    companion object
}
