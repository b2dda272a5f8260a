/*
 * Shows a searchable, filterable, paged list of users for choosing recommendation recipients, and
 * returns the chosen users to the caller as a result. onCreate reads the intent extras, then
 * builds the toolbar, attaches the presenter, and wires the debounced search, the list and the
 * filter sheet, in that order. Later setup steps read the fields that readIntentExtras fills and
 * call the attached presenter. The presenter answers through onRecommendUsersFetched,
 * onFiltersFetched and onLoadError. filterItems, filterQuery and isOngoing are shared by every
 * fetch path: search, paging, pull-to-refresh and applied filters.
 */
package co.valmera.app.ui.common.videostore.recommendCourse.selectReceipt

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.valmera.app.R
import co.valmera.app.data.model.videostore.recommendCourse.RecommendUser
import co.valmera.app.data.model.videostore.recommendCourse.RecommendUserResponseModel
import co.valmera.app.ui.base.BaseActivity

import co.valmera.app.ui.common.filters.generic.FilterBottomSheet
import co.valmera.app.ui.common.filters.generic.FilterItem
import co.valmera.app.ui.common.filters.generic.GenericFiltersModel
import core.app.shared.ui.common.videostore.recommend.recipients.LiveSessionBinding
import core.app.shared.ui.common.videostore.recommend.recipients.RecommendPresenter
import core.app.shared.ui.common.videostore.recommend.recipients.RecommendUserAdapter

import io.reactivex.subjects.PublishSubject as a
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_recommend_receipt.*

import java.util.Locale
import java.util.concurrent.TimeUnit

import javax.inject.Inject

class RecommendReceiptActivity : BaseActivity(), LiveSessionBinding, FilterBottomSheet.FilterSheetListener {

    private var filterBottomSheet: FilterBottomSheet? = null
    private var fragmentTransaction: Disposable? = null
    /**
     * Subject that receives the trimmed search text on every edit; the debounced subscription held
     * in fragmentTransaction reads from it.
     */
    private var test: a<String>? = null
    private var batch: RecommendUserAdapter? = null
    /**
     * Users already selected by the caller, passed to the adapter so they start out selected.
     */
    private var coownerSettings = ArrayList<RecommendUser>()
    /**
     * Stays 1 unless extra_type says otherwise; search, paging and result handling all run only
     * while it equals 1.
     */
    private var isOngoing = 1
    private var batchStats: String? = null
    private var deleteDialog: Int? = -1
    private var courseId: Int? = -1
    /**
     * Maps each filter key to its selected option keys, rebuilt from filterItems by
     * updateFilterState and sent with every fetch.
     */
    private var filterQuery : HashMap<String,String> = HashMap()
    private var filterItems = ArrayList<FilterItem>()

    @Inject
    lateinit var presenter: RecommendPresenter<LiveSessionBinding>

    companion object {
        // These extra keys must match the ones read in readIntentExtras; extra_selected_items is
        // also the key used for the returned result.
        fun newIntent(context: Context, id: Int, title : String, type:Int, selectedItem : ArrayList<RecommendUser>): Intent {
            return Intent(context, RecommendReceiptActivity::class.java)
                .putExtra("extra_type", type)
                .putExtra("EXTRA_COURSE_ID", id)
                .putExtra("extra_title", title)
                .putExtra("extra_selected_items", selectedItem)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recommend_receipt)
        // Must run first, because setupToolbar uses batchStats and setupRecyclerView uses courseId
        // and coownerSettings.
        readIntentExtras()
        setupToolbar()
        // Attaches the presenter before setupSearch and setupRecyclerView, both of which call it.
        injectDependencies()
        setupSearch()
        setupRecyclerView()
        setupFilterSheet()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Completes the search subject, and the subscription is then disposed so the debounce
        // cannot deliver to a destroyed activity.
        test?.onComplete()
        if (fragmentTransaction != null && fragmentTransaction?.isDisposed == false) {
            fragmentTransaction?.dispose()
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    fun injectDependencies() {
        activityComponent?.inject(this)
        presenter.onAttach(this)
    }

    fun setupFilterSheet() {
        filterBottomSheet = FilterBottomSheet()
        filterBottomSheet?.setListener(this)
        // The filter definitions arrive later through onFiltersFetched, which fills filterItems.
        presenter.getFilters()
    }

    override fun hideLoading() {
        if (swipe_refresh_layout != null) if (swipe_refresh_layout.isRefreshing) swipe_refresh_layout.isRefreshing =
            false
    }

    fun setupSearch() {
        test = a.create()
        et_search?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Emits on every change, so typing "abc" sends "a", "ab" and "abc", and the
                // debounce below forwards only the last value.
                test?.onNext(s.toString().trim())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        })
        // Search only after typing has paused
        fragmentTransaction = test?.debounce(750L, TimeUnit.MILLISECONDS)
            ?.subscribeOn(io.reactivex.schedulers.Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())?.subscribe({
                // Each debounced value triggers a refresh fetch with the current filters; courseId
                // falls back to -1 if it is null.
                if (isOngoing == 1) {
                    presenter.fetchRecommendUsers(true, courseId ?: -1, it, filterQuery)
                }
            }, {
                (it as java.lang.Throwable).printStackTrace()
            })
    }

    fun setupToolbar() {
        val itemToolbar : Toolbar = findViewById<Toolbar>(R.id.toolbar)
        // Uses the caller's extra_title when one was given; otherwise it shows the default "select
        // recipients" string.
        itemToolbar.title = if (TextUtils.isEmpty(batchStats)) getString(R.string.select_recipients)
                                else batchStats
        setSupportActionBar(itemToolbar)
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
        }
    }

    fun setupRecyclerView() {
        this.batch = RecommendUserAdapter(this,true)
        rv_data.layoutManager = LinearLayoutManager(this)
        rv_data.adapter = this.batch
        rv_data.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val lm = recyclerView.layoutManager as LinearLayoutManager
                // Despite its name, this holds the index of the last visible row. With 20 items
                // and index 19 visible, 19 + 1 == 20, so the next page is requested.
                val visibleItemCount = lm.findLastVisibleItemPosition()
                // Scroll events can fire before the lateinit presenter is set, and reading it then
                // would throw.
                if (::presenter.isInitialized) {
                    val adapter = recyclerView.adapter
                    // Load the next page once the last item is visible
                    if (adapter != null && visibleItemCount + 1 == adapter.itemCount &&
                        !presenter.isLoading() &&  presenter.hasMoreItems() && isOngoing == 1) {
                        courseId?.let {
                            presenter.fetchRecommendUsers(
                                false,
                                it,
                                et_search.text.toString().trim(),
                                filterQuery
                            )
                        }
                    }
                }
            }
        })

        // Initial load uses an empty query and no filters, and passes false as the refresh flag,
        // like paging does.
        courseId?.let { presenter.fetchRecommendUsers(false, it, "", HashMap())}
        batch?.setSelectedUsers(coownerSettings)

        tvFilter.setOnClickListener {
            filterBottomSheet?.setFilterItems(filterItems)
            filterBottomSheet?.show(supportFragmentManager,"GENERIC_FILTER_BOTTOM_SHEET")
        }

        ivFilter.setOnClickListener {
            filterBottomSheet?.setFilterItems(filterItems)
            filterBottomSheet?.show(supportFragmentManager,"GENERIC_FILTER_BOTTOM_SHEET")
        }

        swipe_refresh_layout.setOnRefreshListener {
            // Clearing the text also fires the TextWatcher, so the debounced search sends an empty
            // query again about 750 ms later.
            et_search.setText("")
            // With every selection cleared, updateFilterState removes all keys, so filterQuery is
            // empty for the fetch below.
            filterItems.forEach {it.selectedOptions.clear()}
            updateFilterState(filterItems)
            courseId?.let { presenter.fetchRecommendUsers(true, it, et_search.text.toString(), filterQuery) }
            swipe_refresh_layout.isRefreshing = false
            batch?.reset()
        }

        btn_done.setOnClickListener {
            submitSelection()
        }
    }

    fun updateFilterState(it: ArrayList<FilterItem>?) {
        filterItems.forEach { filtItem ->
            if(filtItem.selectedOptions.isNotEmpty()) {
                // The option keys are joined in collection string form with the spaces stripped:
                // keys "a" and "b" give "[a, b]", which becomes "[a,b]".
                filterQuery[filtItem.key] = filtItem.selectedOptions.keys.toString().replace(" ", "")
            } else {
                filterQuery.remove(filtItem.key)
            }
        }
        // A non-empty query tints the filter icon with the primary colour and shows the dot as an
        // active-filter marker.
        if (filterQuery.size > 0) {
            ivFilter.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary))
            dotView.visibility = View.VISIBLE
        } else {
            ivFilter.setColorFilter(ContextCompat.getColor(this, R.color.colorSecondaryText))
            dotView.visibility = View.INVISIBLE
        }
    }

    override fun onFiltersApplied(it: ArrayList<FilterItem>) {
        // The sheet's list replaces the current filters entirely before the query is rebuilt and a
        // refresh is fetched with the current search text.
        filterItems.clear()
        filterItems.addAll(it)
        updateFilterState(filterItems)
        presenter.fetchRecommendUsers(
            true,
            courseId ?:-1,
            et_search.text.toString(),
            filterQuery
        )
    }

    fun submitSelection() {
        val selectedRecipients = batch?.getSelectedUsers()
        // A null or empty selection keeps the screen open with a toast; otherwise the selection is
        // returned with RESULT_OK.
        if(selectedRecipients.isNullOrEmpty()) {
            showToast(getString(R.string.please_select_atleast_one_recipient))
        } else {
            val result = Intent()
            result.putParcelableArrayListExtra("extra_selected_items", selectedRecipients)
            setResult(Activity.RESULT_OK, result)
            finish()
        }
    }

    fun readIntentExtras() {
        if (intent.hasExtra("extra_type")) {
            // Each field is read only when its extra is present, so a missing extra keeps the
            // field's initial value.
            isOngoing = intent.getIntExtra("extra_type", -1)
        }
        if (intent.hasExtra("extra_selected_items")) {
            // Copies the incoming list into a new ArrayList owned by this activity.
            coownerSettings = ArrayList(intent.getParcelableArrayListExtra<RecommendUser>("extra_selected_items"))
        }
        if (intent.hasExtra("extra_title")) {
            batchStats = intent.getStringExtra("extra_title")
        }
        if (intent.hasExtra("EXTRA_COURSE_ID")) {
            courseId = intent.getIntExtra("EXTRA_COURSE_ID", -1)
        }
    }

    override fun onRecommendUsersFetched(isRefresh: Boolean, recommendUser: RecommendUserResponseModel.RecommendUserResponse?) {
        if (isOngoing == 1) {
            presenter.setLoading(false)
            // The adapter's first argument is the inverse of isRefresh: a refresh passes false,
            // and paging or the initial load passes true.
            if (isRefresh) {
                recommendUser?.list?.let {
                    batch?.addData(false, it)
                }
            } else {
                recommendUser?.list?.let {
                    batch?.addData(true, it)
                }
            }

            deleteDialog = recommendUser?.count
            tv_count.let {
                // The count row is hidden only when the count is exactly -1; a count of 42 shows
                // "Students (42)" using the device locale.
                if (deleteDialog == null || deleteDialog != -1) {
                    tv_count.visibility = View.VISIBLE
                    val string = String.format(Locale.getDefault(), "Students (%d)", deleteDialog)
                    it.text = string
                } else {
                    tv_count.visibility = View.GONE
                }
            }
        }
    }

    override fun onLoadError(it: String) {
        // Any load error shows its message and then leaves the screen.
        showToast(it)
        onBackPressed()
    }

    override fun showLoading() {
        if (swipe_refresh_layout != null)
            // Loading is shown by the swipe-refresh spinner, which hideLoading turns off again.
            if (!swipe_refresh_layout.isRefreshing) swipe_refresh_layout.isRefreshing = true
    }

    override fun onFiltersFetched(genericFiltersModel: GenericFiltersModel) {
        genericFiltersModel.data?.filters?.let {
            // Appends the fetched definitions to filterItems, which the filter sheet receives each
            // time it is opened.
            filterItems.addAll(it)
        }
    }

}
