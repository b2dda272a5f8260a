/*
 * Lets a tutor pick students of one batch and hands the choice back to the caller as an activity
 * result. onCreate reads the batch code and any earlier selection from the intent, and initViews
 * then wires the presenter, search box, adapter and paging, and asks for the first page. The
 * presenter answers through showStudents and setTotalStudents. A selection is held either as
 * explicit selected ids or as an all-selected flag with a set of excluded ids. The adapter owns
 * the live sets, and submitSelection copies them back before building the result.
 */
package co.valmera.app.ui.tutor.createtest.assignTest

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.ButterKnife
import co.valmera.app.R
import co.valmera.app.data.model.base.StudentBaseModel
import co.valmera.app.ui.base.BaseActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import kotlinx.android.synthetic.main.activity_assign_test_to_students.*
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.utils.AppConstants
import timber.log.Timber
import java.util.Locale
import java.util.Timer
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class AssignTestToStudentsActivity : BaseActivity(), AssignTestView {

    @Inject
    lateinit var presenter: MvpPresenter<AssignTestView>

    companion object

    private var batchCode: String? = null
    private lateinit var studentListAdapter: StudentListAdapter
    private var totalStudents: Int = 0
    /**
     * Ids carried in from the caller; submitSelection refills it from the adapter, and it is read
     * when allSelectedState is not yes.
     */
    private var selectedIds = mutableSetOf<Int>()
    /**
     * Excluded ids that apply while allSelectedState is yes; it is refilled from the adapter on
     * submit, like selectedIds.
     */
    private var unselectedIds = mutableSetOf<Int>()
    /**
     * Flag read only through ViewUtils.isYes and isNo; it starts at 1 and is overwritten by
     * PARAM_IS_ALL_SELECTED when that extra is present.
     */
    private var allSelectedState = 1
    private var searchSubject: PublishSubject<String>? = null
    private var searchDisposable: Disposable? = null
    private var searchTimer: Timer? = null
    /**
     * Last select-all state reported by the adapter's listener; toggleSelectAll inverts it to
     * decide the next action.
     */
    private var selectAllFlag = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_assign_test_to_students)
        // The batch code is required; without it the activity shows an error and finishes before
        // initViews, so the adapter and presenter are never set up.
        if (intent != null && intent.getStringExtra("PARAM_BATCH_CODE") != null) {
            batchCode = intent.getStringExtra("PARAM_BATCH_CODE")
            if (intent.hasExtra("PARAM_SELECTED_IDS")) {

                val selectedArray = intent.getIntegerArrayListExtra("PARAM_SELECTED_IDS")
                if (selectedArray != null) {
                    selectedIds.addAll(selectedArray)
                }

            }
            if (intent.hasExtra("PARAM_UNSELECTED_IDS")) {
                val unselectedArray = intent.getIntegerArrayListExtra("PARAM_UNSELECTED_IDS")
                if (unselectedArray != null) {
                    unselectedIds.addAll(unselectedArray)
                }
            }
            if (intent.hasExtra("PARAM_IS_ALL_SELECTED")) {
                allSelectedState = intent.getIntExtra("PARAM_IS_ALL_SELECTED", AppConstants.YesNoFlag.YES.value)
            }
            initViews()
        } else {
            toast(getString(R.string.error_in_fetching_students))
            finish()
        }
    }

    private fun initViews() {
        // Injection must come first because the scroll listener, the search callback and
        // requestStudents all use the presenter.
        injectDependencies()
        setupToolbar()
        setupSearch()
        studentListAdapter = StudentListAdapter(arrayListOf(), object : StudentListAdapter.SelectAllListener {
            override fun onSelectAllChanged(selectedAll: Boolean) {
                selectAllFlag = selectedAll
                updateSelectAllText(selectedAll)
            }
        })
        // Seeds the adapter's own sets with the incoming selection so that rows arriving later
        // already show the earlier choice.
        for (id in selectedIds) {
            studentListAdapter.getSelectedIds().add(id)
        }
        for (id in unselectedIds) {
            studentListAdapter.getUnselectedIds().add(id)
        }
        studentListAdapter.setAllSelected(ViewUtils.isYes(allSelectedState))
        rv_list.layoutManager = LinearLayoutManager(this)
        rv_list.adapter = studentListAdapter
        rv_list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val lastVisibleItemPosition = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                val adapter = recyclerView.adapter
                // Load the next page once the last item is visible
                if (adapter != null && lastVisibleItemPosition + 1 == adapter.itemCount) {
                    // With 20 rows and the last visible position at 19, 19 + 1 == 20 passes the
                    // check above. This guard then stops repeated requests while a page is loading
                    // or after the last page, and reset=false makes the new page append to the
                    // list.
                    if (!presenter.isLoading() && presenter.hasMore()) {
                        requestStudents(search_view.query?.toString(), false)
                    }
                }
            }
        })


        b_done.setOnClickListener {
            submitSelection()
        }

        tv_selectAll_students.setOnClickListener {
            toggleSelectAll()
        }

        requestStudents()
    }

    /**
     * Outside search mode this changes the screen-wide flag itself; during a search only the
     * adapter's select-all for the filtered rows flips, and allSelectedState stays unchanged.
     */
    private fun toggleSelectAll() {
        if (!studentListAdapter.isSearchMode()) {
            allSelectedState = ViewUtils.toYesNo(!selectAllFlag)
            studentListAdapter.selectAll(ViewUtils.isYes(allSelectedState))
        } else {
            studentListAdapter.selectAll(!selectAllFlag)
        }
    }

    private fun updateSelectAllText(selectedAll: Boolean) {
        tv_selectAll_students.text = if (selectedAll){
            getString(R.string.unselect_all).toUpperCase(Locale.getDefault())
        }else{
            getString(R.string.select_all).toUpperCase(Locale.getDefault())
        }
    }

    override fun showStudents(reset: Boolean, studentList: List<StudentBaseModel>) {
        // Search mode follows whether the query is empty at the moment results arrive, not when
        // they were requested.
        studentListAdapter.setSearchMode(!TextUtils.isEmpty(search_view.query))
        // reset replaces the list for a first page or a new query; otherwise the page is appended
        // for paging.
        if (reset) {
            studentListAdapter.setStudents(studentList)
            studentListAdapter.refresh()
        } else {
            studentListAdapter.addStudents(studentList)
        }
    }

    private fun injectDependencies() {
        setUnBinder(ButterKnife.bind(this))
        getActivityComponent().inject(this)
        presenter.onAttach(this)
    }

    private fun setupSearch() {
        searchTimer = Timer()
        val handler = Handler()
        val searchPlateId = search_view.findViewById<View>(R.id.search_plate)
        searchPlateId?.setBackgroundColor(resources.getColor(R.color.white))
        search_view.setOnSearchClickListener(this::onSearchOpened)
        search_view.setOnCloseListener(this::onSearchClosed)
        search_view.setOnQueryTextListener(object : SearchView.OnQueryTextListener{
            // Each change is pushed trimmed into the subject, and only a value followed by 750 ms
            // without typing reaches onSearchQueryDebounced. Returning false on submit leaves the
            // SearchView's own handling in place.
            override fun onQueryTextChange(newText: String): Boolean {
                searchSubject?.onNext(newText.trim())
                return true
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

        })
        searchSubject = PublishSubject.create()
        // Results are moved to the main thread because onSearchQueryDebounced goes on to the
        // presenter and the views; errors end the stream and are only logged.
        searchDisposable = searchSubject?.
                debounce(750, TimeUnit.MILLISECONDS)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(
                        this::onSearchQueryDebounced,
                        this::logError
                )
    }

    override fun setTotalStudents(totalStudents: Int) {
        this.totalStudents = totalStudents
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(co.valmera.kconcept.R.id.toolbar)
        toolbar?.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar!!.setTitle(getString(R.string.text_select_student))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    private fun onSearchOpened(view: View?) {
        tv_search.visibility = View.GONE
    }

    private fun onSearchClosed(): Boolean {
        tv_search.visibility = View.VISIBLE
        return false
    }

    /**
     * A new query always asks for a fresh first page, since requestStudents defaults reset to
     * true.
     */
    private fun onSearchQueryDebounced(query: String?) {
        requestStudents(query)
    }

    private fun logError(throwable: Throwable?) {
        Timber.e(throwable)
    }

    override fun onDestroy() {
        super.onDestroy()
        searchTimer?.cancel()
        // Disposing stops debounced queries from reaching a presenter and views that no longer
        // exist.
        searchDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Returns true without inflating anything, so the toolbar shows no menu items.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        return true
    }

    private fun submitSelection() {

        // Only when not everyone is selected must the adapter hold at least one explicitly
        // selected id.
        val noStudentSelected = ViewUtils.isNo(allSelectedState)
        if (noStudentSelected) {
            if (studentListAdapter.getSelectedIds().isEmpty()) {
                showMessage(getString(R.string.please_select_student))
                return
            }
        }

        val intent = Intent()
        // The adapter's sets are copied into these fields because getFirstSelectedStudentName,
        // getSelectedCount and the result extras all read the fields.
        selectedIds.clear()
        for (id in studentListAdapter.getSelectedIds()) {
            selectedIds.add(id)
        }
        unselectedIds.clear()
        for (id in studentListAdapter.getUnselectedIds()) {
            unselectedIds.add(id)
        }
        val selectedStudentName = getFirstSelectedStudentName()
        Timber.d( "Sending data\n Selected Ids: $selectedIds \nUnSelectedIds: $unselectedIds\nfirstStudent: $selectedStudentName\nallSelected: $allSelectedState\ntotalStudent: $totalStudents")
        // In all-selected mode with 30 students and 2 excluded the count is 28, so the result is
        // sent; if all 30 are excluded the count is 0 and the message is shown instead.
        if (getSelectedCount() > 0) {
            intent.putIntegerArrayListExtra("PARAM_SELECTED_IDS", ArrayList(selectedIds))
            intent.putIntegerArrayListExtra("PARAM_UNSELECTED_IDS", ArrayList(unselectedIds))
            intent.putExtra("FIRST_SELECTED_STUDENT", selectedStudentName)
            intent.putExtra("PARAM_IS_ALL_SELECTED", allSelectedState)
            intent.putExtra("PARAM_STUDENT_COUNT", totalStudents)
            setResult(Activity.RESULT_OK, intent)
            finish()
        } else {
            showMessage(getString(R.string.please_select_student))
        }
    }

    private fun getFirstSelectedStudentName(): String? {
        val name: String? = if (ViewUtils.isYes(allSelectedState)) {
            // Only students already loaded into the adapter are checked, so the name is null when
            // the first selected student is on a page not yet fetched.
            studentListAdapter.getStudents().firstOrNull { studentBaseModel -> !unselectedIds.contains(studentBaseModel.studentId) }?.name
        } else {
            studentListAdapter.getStudents().firstOrNull { studentBaseModel -> selectedIds.contains(studentBaseModel.studentId) }?.name
        }
        return name
    }

    // With "all selected" the count is derived from the excluded ids
    private fun getSelectedCount(): Int {
        if (ViewUtils.isYes(allSelectedState)) {
            if (unselectedIds.size > 0) {
                return totalStudents - unselectedIds.size
            }
            return totalStudents
        } else {
            // Both branches return the same number, because equality means selectedIds.size
            // already equals totalStudents.
            return if (selectedIds.size == totalStudents) {
                totalStudents
            } else {
                selectedIds.size
            }
        }
    }

    /**
     * With the defaults it fetches an unfiltered first page that replaces the list; paging passes
     * the current query with reset false.
     */
    fun requestStudents(query: String? = null, reset: Boolean = true) {
        presenter.fetchStudents(batchCode, reset, query)
    }
}
