/*
 * Shows a searchable, filterable, paged list of store courses, opened either by a deep link's
 * query string or by extras from inside the app. onCreate turns the incoming parameters into
 * single-value entries in queryParams and list-valued sets in multiSelectParams. The setup methods
 * then wire the toolbar, debounced search, category row, course list and filter sheet, and each of
 * these triggers presenter fetches. The presenter answers through onCategoriesFetched,
 * onFiltersFetched and onCoursesFetched, which fill the adapters. Every refetch sends the current
 * search text with the shared queryParams and filterParams maps, so search, category selection and
 * filters combine into one request.
 */
package co.valmera.app.ui.common.videostore.courseListing

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.EditText

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import co.valmera.app.R
import co.valmera.app.utils.analytics.AnalyticsTracker3
import co.valmera.app.data.analytics.events.Analytics2
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.videostore.categories.CategoryResponseModel
import co.valmera.app.data.model.videostore.course.CourseBaseModel
import co.valmera.app.data.model.videostore.course.CourseListModel
import co.valmera.app.data.network.config.AppUrls
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.loginV2.LoginLandingActivity
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.ui.common.videostore.courses.CourseAdapter
import co.valmera.app.ui.common.videostore.courses.CourseClickListener
import co.valmera.app.ui.common.videostore.courses.CourseGridAdapter
import co.valmera.app.ui.common.filters.generic.FilterBottomSheet
import co.valmera.app.ui.common.filters.generic.FilterItem
import co.valmera.app.ui.common.filters.generic.GenericFiltersModel
import co.valmera.app.ui.common.videostore.listing.CategoryAdapter
import co.valmera.app.ui.common.videostore.listing.ListingPresenter
import co.valmera.app.ui.common.videostore.listing.ListingView
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.DeeplinkNavigator
import co.valmera.app.utils.ErrorLogger

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import kotlinx.android.synthetic.main.activity_course_listing.*

import java.util.concurrent.TimeUnit

import javax.inject.Inject

/**
 * Acts as the presenter's ListingView for fetch results and as the CourseClickListener that the
 * course adapters call on item taps.
 */
class CourseListingActivity : BaseActivity(), ListingView, CourseClickListener {

    @Inject
    lateinit var presenter: ListingPresenter<ListingView>

    @Inject
    lateinit var uxCamSingleton: DataManager

    private var tabCategoryName: String? = null
    /**
     * Stays -1 unless an all-digit extra or a numeric tabCategoryId query value replaces it;
     * setupFilters passes it to fetchFilters.
     */
    private var tabCategoryId: Int? = -1
    /**
     * Raw query string from an in-app launch; onCourseClicked also checks it for the text
     * "categoryId".
     */
    private var tabQueryParam: String? = ""
    private var couponName: String? = ""
    private var couponDiscount: String? = ""

    /**
     * The same key is used in queryParams and multiSelectParams, so the launch-time category list
     * can be restored into the request.
     */
    private val categoryFilterKey = "categoryId"
    /**
     * Category ids toggled by taps in the category row; when this set is empty the request falls
     * back to the categories from the launch query.
     */
    private val selectedCategoryIds = hashSetOf<String>()
    /**
     * Parameters sent with every fetch; list-valued parameters are also copied in as compact
     * strings such as "[1,2]".
     */
    private val queryParams = hashMapOf<String, String>()
    /**
     * Keeps the list-valued launch parameters apart so that a pull-to-refresh or an emptied
     * category selection can restore them.
     */
    private val multiSelectParams = hashMapOf<String, HashSet<String>>()
    /**
     * Rebuilt by updateFilterParams from the filter sheet's selections and sent with every fetch.
     */
    private val filterParams = hashMapOf<String, String>()
    val filterItems = arrayListOf<FilterItem>()
    /**
     * Read once in onCreate; it decides which of the two adapters is built and then used by every
     * list operation.
     */
    private var useGridAdapter: Boolean = false

    /**
     * Set only when a deep link supplied a query; while set, back press leads to the login screen
     * instead of the normal back action.
     */
    private var deeplinkPending: Boolean = false

    private var categoryAdapter: CategoryAdapter? = null
    private var courseAdapter: CourseAdapter? = null
    private var courseGridAdapter: CourseGridAdapter? = null

    private var searchSubject: PublishSubject<String>? = null
    private var searchDisposable: Disposable? = null
    private var searchEditText: EditText? = null
    /**
     * Set when a course is opened, so the list reloads from the first page on return.
     */
    private var refreshOnResume = false
    private var clickedSource: String? = null

    private var filterSheet: FilterBottomSheet? = null

    /*
    * OVERRIDE METHODS
    * */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_listing)

        // Must run before anything else touches the presenter, including the grid flag read on the
        // next line.
        injectDependencies()

        useGridAdapter = ViewUtils.isTrue(presenter.getDataSource().getCourseGridLayoutFlag())

        //Intent Deeplink
        if (intent.action != null && intent.action == Intent.ACTION_VIEW) {
            try {

                // A deep link needs a student or tutor session; anyone else is sent to login and
                // this screen finishes.
                if (!(presenter.isStudent() || presenter.isTutor())) {
                    goToLogin()
                } else {
                    val data: Uri? = intent.data
                    var url: String? = null
                    if (data != null) url = data.toString()

                    // For a link ending in ?tabCategoryId=5&categoryId=[1,2] this yields
                    // tabCategoryId=5&categoryId=[1,2]; a link without a query sends the user to
                    // login.
                    val query = extractQueryFromUrl(url)

                    if (!TextUtils.isEmpty(query)) {
                        parseQueryParams(query!!)
                        deeplinkPending = true
                    } else {
                        goToLogin()
                    }
                }

            } catch (e: Exception) {
                // Any failure while reading the link closes the screen, and the return keeps the
                // setup below from running.
                ErrorLogger.logException(e)
                showToast(R.string.error_loading)
                finish()
                return
            }

            //Intent from App
        } else {
            // In-app launches must carry both extras, even empty ones; without them the screen
            // closes at once.
            if (!intent.hasExtra("PARAM_TAB_CATEGORY_ID") || !intent.hasExtra("PARAM_QUERY_PARAM")) {
                finish()
                return
            }

            tabQueryParam = intent.getStringExtra("PARAM_QUERY_PARAM")

            // The emptiness check comes first because TextUtils.isDigitsOnly accepts an empty
            // string; "12" becomes 12, while "abc" keeps -1.
            if (!TextUtils.isEmpty(intent.getStringExtra("PARAM_TAB_CATEGORY_ID")) && TextUtils.isDigitsOnly(intent.getStringExtra("PARAM_TAB_CATEGORY_ID"))) {
                intent.getStringExtra("PARAM_TAB_CATEGORY_ID")?.let { tabCategoryId = it.toInt() }
            }

            tabCategoryName = intent.getStringExtra("PARAM_TAB_CATEGORY_NAME")

            // A query string is parsed as-is; without one, only the tab id is sent, for example
            // "-1" when no valid id came in.
            when {
                !TextUtils.isEmpty(tabQueryParam) -> parseQueryParams(tabQueryParam!!)
                else -> queryParams["tabCategoryId"] = tabCategoryId.toString()
            }
        }

        // Order matters: setupCategories reads multiSelectParams, setupCoursesList issues the
        // first fetch with queryParams, and setupFilters uses tabCategoryId, so all parsing above
        // must be finished first.
        setupToolbar()
        setupSearch()
        setupCategories()
        setupCoursesList()
        setupFilters()
        setupPlaceholder()

        // INVISIBLE rather than GONE keeps the icon's space in the toolbar layout.
        if (presenter.isTutor() && !presenter.isFilterAllowed()) {
            iv_filter.visibility = View.INVISIBLE
        }

        // The coupon values are used only for the back-press analytics event.
        if (intent.hasExtra("PARAM_COUPON_NAME")) {
            couponName = intent.getStringExtra("PARAM_COUPON_NAME")
            couponDiscount = intent.getStringExtra("PARAM_COUPON_DISCOUNT")
        }

        // A launch from search opens the keyboard on the search field and does not store the
        // source; any other non-empty source is kept as screen_name for click analytics.
        if (intent.hasExtra("PARAM_CLICKED_SOURCE") && intent.getStringExtra("PARAM_CLICKED_SOURCE").equals("PARAM_SEARCH", ignoreCase = true)) {
            showKeyboard()
            searchEditText?.requestFocus()
        } else if (intent.hasExtra("PARAM_CLICKED_SOURCE") && ViewUtils.isNotNullOrEmpty(intent.getStringExtra("PARAM_CLICKED_SOURCE"))) {
            clickedSource = intent.getStringExtra("PARAM_CLICKED_SOURCE")
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()

        // Reloads the first page with the current search, category and filter state after
        // returning from a course.
        if (refreshOnResume) {
            presenter.fetchCourses(true, searchEditText?.text.toString(), queryParams, filterParams, null)
            refreshOnResume = false
        }
    }

    override fun onDestroy() {
        searchDisposable?.dispose()
        presenter.onDetach()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // The flag is cleared after starting login, so a second back press takes the normal path.
        if (deeplinkPending) {
            goToLogin()
            deeplinkPending = false
        } else {
            super.onBackPressed()
            // The analytics event is sent only when the screen was opened with a coupon.
            if (ViewUtils.isNotNullOrEmpty(couponName)) {
                val eventMap = hashMapOf<String, Any>()
                eventMap["ACTION"] = "Store course listing Back Press"
                eventMap["couponName"] = couponName.toString()
                eventMap["couponDiscount"] = couponDiscount.toString()
                AnalyticsTracker3.logStoreEvent(this, eventMap)
            }
        }
    }

    override fun onFiltersFetched(genericFiltersModel: GenericFiltersModel) {
        // Clearing first makes each callback replace the list; null data leaves it empty without
        // changing the row's visibility.
        filterItems.clear()

        genericFiltersModel.data?.filters?.apply {
            if (this.size > 0) {
                rlFilters.visibility = View.VISIBLE
                filterItems.addAll(this)
            } else {
                rlFilters.visibility = View.GONE
            }
        }
    }

    override fun onCategoriesFetched(list: ArrayList<CategoryResponseModel.CategoryResponse>?) {
        // A null list changes nothing, and an empty list hides the category row.
        list?.apply {
            if (this.size > 0) {
                llSubCategories.visibility = View.VISIBLE
                categoryAdapter?.addItems(list)
                rvCategories?.apply {
                    if (this@apply.layoutManager is StaggeredGridLayoutManager) {
                        // More than ten categories are laid out in two horizontal rows, otherwise
                        // in one; 11 categories give 2 rows, 10 give 1.
                        if (list.size > 10) {
                            (this@apply.layoutManager as StaggeredGridLayoutManager).spanCount = 2
                        } else {
                            (this@apply.layoutManager as StaggeredGridLayoutManager).spanCount = 1
                        }
                    }
                }
            } else {
                llSubCategories.visibility = View.GONE
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCoursesFetched(isToClearList: Boolean, courseListModel: CourseListModel) {
        // The flag is true for a new query (search, category, filter, resume) and false when the
        // scroll listener asks for the next page to append.
        if (isToClearList) {
            if (useGridAdapter) courseGridAdapter?.clearItems() else courseAdapter?.clearItems()
        }

        if (useGridAdapter) {
            courseGridAdapter?.addItems(courseListModel.courseList.courses)
        } else {
            courseAdapter?.addItems(courseListModel.courseList.courses)
        }

        // Shows the server's total count, not the number of items loaded so far.
        tv_course_count.text = String.format(getString(R.string.courses_total_count), courseListModel.courseList.totalCount)

        // The server header becomes the title only when no tab name came with the launch.
        if (tabCategoryName.isNullOrEmpty() && !TextUtils.isEmpty(courseListModel.courseList.categoryIdHeader)) {
            supportActionBar?.title = courseListModel.courseList.categoryIdHeader
        }

        // Emptiness is judged by the adapter's accumulated items, so an empty later page does not
        // hide courses already shown.
        val isCoursesAvailable = if (useGridAdapter) ViewUtils.isGreaterThan(courseGridAdapter?.getItems()?.size,0) else ViewUtils.isGreaterThan(courseAdapter?.getItems()?.size,0)
        if (isCoursesAvailable) {
            rvCourses.visibility = View.VISIBLE
            ll_no_content.visibility = View.GONE
        } else {
            rvCourses.visibility = View.GONE
            ll_no_content.visibility = View.VISIBLE
        }
    }

    override fun onCourseClicked(courseBaseModel: CourseBaseModel) {
        try {
            val eventValueMap = hashMapOf<String, Any>()
            eventValueMap["course_id"] = courseBaseModel.id
            courseBaseModel.name?.let { eventValueMap["course_name"] = it }
            // The payable amount is scaled by 1/100, so 49900 is logged as 499.0.
            eventValueMap["final_amount"] = (courseBaseModel.totalPayableAmount / 100.0f)
            eventValueMap["course_price"] = courseBaseModel.price

            // Students get PURCHASED or NEW; non-students get IMPORTED or NON-IMPORTED only when
            // isOwn is 0; any other case logs no status.
            if (presenter.isStudent()) {
                // An extra tracking event is sent only for tabs whose query filtered by
                // categoryId.
                if (tabQueryParam != null && tabQueryParam!!.contains("categoryId")) {
                    trackCourseEvent("Filtered Course Click", courseBaseModel.id, courseBaseModel.name)
                }
                eventValueMap["course_status"] =
                    if (courseBaseModel.isPurchased == AppConstants.YesNoFlag.YES.value) "PURCHASED" else
                        "NEW"
            } else if (courseBaseModel.isOwn != null && courseBaseModel.isOwn?.toInt() == 0) {
                eventValueMap["course_status"] =
                    if (courseBaseModel.isReselling != null && courseBaseModel.isReselling?.toInt() == AppConstants.YesNoFlag.YES.value) "IMPORTED" else
                        "NON-IMPORTED"
            }

            tabCategoryId?.let {
                eventValueMap["tab_category_id"] = it.toString()
            }

            tabCategoryName?.let {
                eventValueMap["tab_category_name"] = it.toString()
            }

            tabQueryParam?.let {
                eventValueMap["tab_query_param"] = it.toString()
            }

            clickedSource?.let {
                eventValueMap["screen_name"] = it
            }

            val eventName = "course_overview_from_listing"
            Analytics2.logEvent(eventName, eventValueMap, this)
        } catch (e: Exception) {
            // Analytics errors are only logged, so navigation to the course still happens.
            ErrorLogger.logException(e)
        }

        refreshOnResume = true

        // Opens course details through the deep link navigator, passing the course id and name as
        // its two parameters.
        val deeplinkModel = DeeplinkModel()
        deeplinkModel.setScreen("COURSE_DETAILS")
        deeplinkModel.setParamOne(courseBaseModel.id.toString())
        deeplinkModel.setParamTwo(courseBaseModel.name)
        deeplinkModel.setParamSource("courseListing")

        DeeplinkNavigator.navigate(this, deeplinkModel)

    }

    override fun showRefreshing() {
        // The checks avoid setting the refresh state again when it is already in that state.
        if (!swipeRefreshLayoutCourses.isRefreshing) swipeRefreshLayoutCourses.isRefreshing = true
    }

    override fun hideRefreshDelayed() {
        if (swipeRefreshLayoutCourses.isRefreshing) {
            // The spinner is hidden 500 ms later; the Handler is bound to the looper of the thread
            // making the call.
            Handler().postDelayed({ swipeRefreshLayoutCourses.isRefreshing = false }, 500)
        }
    }

    /*
    * CLASS METHODS
    * */

    private fun trackCourseEvent(
        eventName: String,
        courseId: Int,
        courseName: String?
    ) {
        // The course name is added only when present; the id is always sent.
        val map = hashMapOf<String, Any>()
        map["courseId"] = courseId
        courseName?.let { map["courseName"] = it }
        uxCamSingleton.trackEvent(eventName, map)
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        // A tab name from the launch wins; otherwise a generic title is shown until
        // onCoursesFetched may replace it.
        if (!TextUtils.isEmpty(tabCategoryName)) {
            supportActionBar?.title = tabCategoryName
        } else supportActionBar?.title = getString(R.string.courses)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Pull-to-refresh resets categories and filters to their launch state and makes no fetch
        // itself; clearing the search text passes through the TextWatcher into the debounced
        // search stream, which issues the fetch.
        swipeRefreshLayoutCourses.setOnRefreshListener {
            selectedCategoryIds.clear()
            categoryAdapter?.let {
                it.getSelectedIds()?.clear()
                it.notifyDataSetChanged()
            }
            if (multiSelectParams.containsKey(categoryFilterKey)) {
                val categoryIds = multiSelectParams[categoryFilterKey]
                // A launch set such as {3, 7} is sent as "[3,7]" after removing spaces; the id
                // order follows the set's iteration.
                if (categoryIds != null) queryParams[categoryFilterKey] = categoryIds.toString()
                    .replace(" ", "")
            } else {
                queryParams.remove(categoryFilterKey)
            }
            filterParams.clear()
            // A selectedMax of 0 is what updateFilterParams treats as "no range chosen", so this
            // reset clears range filters too.
            filterItems.forEach {
                it.selectedOptions.clear()
                it.selectedMax = 0
                it.selectedMin = 0
            }
            updateFilterParams(filterItems)

            searchEditText?.setText("")
        }

        iv_filter.setOnClickListener {
            // The sheet gets the current list each time it opens, so it shows the latest
            // selections.
            filterSheet?.setFilters(filterItems)
            filterSheet?.show(supportFragmentManager, "GENERIC_FILTER_BOTTOM_SHEET")
        }
    }

    private fun setupSearch() {
        view_empty_margin.visibility = View.VISIBLE
        searchEditText = findViewById<EditText>(R.id.et_search)
        searchEditText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {}

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(sequence: CharSequence, start: Int, before: Int, count: Int) {
                // Every keystroke pushes the trimmed text, and the debounce below thins these into
                // fetches.
                searchSubject?.onNext(sequence.toString().trim())
            }
        })

        searchSubject = PublishSubject.create()
        // Only text that stays unchanged for 750 ms is searched, so typing "java" quickly gives
        // one fetch; results are handled on the main thread because the handler touches views.
        // After an error the Rx stream ends and later typing no longer searches.
        searchDisposable = searchSubject!!.debounce(750, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ term ->

                try {
                    val map = HashMap<String, Any>()
                    map["search_query"] = term
                    Analytics2.logEvent("content_market_search_course", map, this)
                } catch (e: Exception) {
                    ErrorLogger.logException(e)
                }

                // A search always reloads from the first page with the current categories and
                // filters.
                presenter.fetchCourses(true, term, queryParams, filterParams, null)
            }, { obj: Throwable -> (obj as java.lang.Throwable).printStackTrace() })
    }

    private fun setupCategories() {
        // Categories are requested only when the launch query carried a category list; those ids
        // decide which entries the row shows.
        if (multiSelectParams.containsKey(categoryFilterKey)) {
            val categoryIds = multiSelectParams[categoryFilterKey]
            categoryIds?.apply {
                presenter.fetchCategories(ArrayList(this))
            }
        }

        categoryAdapter = CategoryAdapter(arrayListOf())
        categoryAdapter?.setListener(object : CategoryAdapter.CategoryClickListener {
            override fun onCategoryClicked(subCategory: CategoryResponseModel.CategoryResponse) {
                categoryAdapter?.notifyDataSetChanged()
                // A tap toggles the id: the first tap selects it and a second tap clears it.
                if (selectedCategoryIds.contains(subCategory.id.toString())) selectedCategoryIds.remove(
                    subCategory.id.toString()
                )
                else selectedCategoryIds.add(subCategory.id.toString())
                // With nothing selected the launch categories are restored, or the key is dropped;
                // otherwise a selection of {"4"} is sent as "[4]".
                if (selectedCategoryIds.size == 0) {
                    if (multiSelectParams.containsKey(categoryFilterKey)) {
                        var categoryIds = multiSelectParams[categoryFilterKey]
                        if (categoryIds != null) queryParams[categoryFilterKey] =
                            categoryIds.toString().replace(" ", "")
                    } else {
                        queryParams.remove(categoryFilterKey)
                    }
                } else queryParams[categoryFilterKey] =
                    selectedCategoryIds.toString().replace(" ", "")
                val eventName = "Courses Category Clicked"
                val eventValueMap = hashMapOf<String, Any>()
                eventValueMap["ACTION"] = eventName
                tabCategoryId?.let {
                    eventValueMap["tabCategoryId"] = it.toString()
                }
                tabCategoryName?.let {
                    eventValueMap["tabCategoryName"] = it.toString()
                }
                tabQueryParam?.let {
                    eventValueMap["tabQueryParam"] = it.toString()
                }
                eventValueMap["categoryName"] = subCategory.name.toString()
                AnalyticsTracker3.logCategoryEvent(this@CourseListingActivity, eventValueMap)
                presenter.fetchCourses(true, searchEditText?.text.toString(), queryParams, filterParams, null)
            }
        })
        rvCategories?.apply {
            adapter = categoryAdapter
            // Starts with two horizontal rows; onCategoriesFetched changes the span count to match
            // the number of categories.
            layoutManager = StaggeredGridLayoutManager(2, RecyclerView.HORIZONTAL)
        }
    }

    private fun setupCoursesList() {
        // Loads the first page with no search term from the launch parameters and an empty filter
        // map.
        presenter.fetchCourses(true, null, queryParams, filterParams, null)

        if (useGridAdapter) {
            courseGridAdapter = CourseGridAdapter(this, arrayListOf(), this)
        } else {
            courseAdapter = CourseAdapter(this, arrayListOf(), this)
        }

        if (useGridAdapter) courseGridAdapter?.setIsTutor(presenter.isTutor()) else courseAdapter?.setIsTutor(
            presenter.isTutor()
        )

        rvCourses?.apply {
            adapter = if (useGridAdapter) courseGridAdapter else courseAdapter
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)

                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                    // This is the position of the last visible item, not a count.
                    val totalItemCount = layoutManager.findLastVisibleItemPosition()
                    // The end is reached when that position is the adapter's last, for example
                    // position 19 with 20 items.
                    val isLastItemReached = recyclerView.adapter?.let {
                        totalItemCount + 1 == it.itemCount
                    } ?: false

                    // The checks on isLoading and hasMoreItems keep a fetch from repeating while
                    // one is running or once all pages are loaded; false means the page is
                    // appended.
                    if (isLastItemReached && !presenter.isLoading() && presenter.hasMoreItems()) {
                        presenter.fetchCourses(
                            false,
                            searchEditText?.text.toString(),
                            queryParams,
                            filterParams,
                            null
                        )
                    }
                }
            })
        }
    }

    private fun injectDependencies() {
        getActivityComponent().inject(this)
        // Attaching the view here lets presenter callbacks reach this activity.
        presenter.onAttach(this)
    }

    private fun setupFilters() {

        filterSheet = FilterBottomSheet()
        filterSheet?.setListener(object : FilterBottomSheet.FilterSheetListener {
            // The sheet hands back the whole list, so it replaces the current one before the
            // request parameters are rebuilt.
            override fun onFiltersApplied(filters: ArrayList<FilterItem>) {
                filterItems.clear()
                filterItems.addAll(filters)
                updateFilterParams(filterItems)
                presenter.fetchCourses(true, searchEditText?.text.toString(), queryParams, filterParams, null)
            }
        })

        // -1 is sent when no tab id is known.
        presenter.fetchFilters(tabCategoryId ?: -1)
    }

    private fun setupPlaceholder() {
    }

    private fun extractQueryFromUrl(url: String?): String? {
        if (TextUtils.isEmpty(url)) return null
        // Returns null for a null or empty url or one without "?"; otherwise it returns the text
        // right after the first "?".
        return if (url!!.contains("?")) {
            val urlData = url.split("?")
            urlData[1]
        } else null
    }

    private fun parseQueryParams(query: String) {
        // The base URL is added only so that Uri can parse the query; the host part is never used.
        val uri = Uri.parse(AppUrls.getBaseUrl() + "?" + query)
        if (uri.queryParameterNames.size > 0) {
            for (queryKey in uri.queryParameterNames) {
                var queryData = uri.getQueryParameter(queryKey)
                if (queryData != null) {
                    // A list value such as "[1, 2]" or "1,2" becomes the set {"1","2"} in
                    // multiSelectParams; a plain "5" goes straight into queryParams.
                    if (queryData.contains("[") || queryData.contains(",")) {
                        var data = queryData.trim().replace("[", "").replace("]", "")
                            .replace(" ", "")
                        var ids = data.split(",")
                        multiSelectParams[queryKey] = HashSet(ids)
                    } else queryParams[queryKey] = queryData
                }
            }
        }
        if (queryParams.containsKey("tabCategoryId")) {
            // A non-numeric tabCategoryId is ignored and tabCategoryId keeps its value.
            queryParams["tabCategoryId"]?.toIntOrNull()?.let { tabCategoryId = it }
        }

        // Each set is also sent as a compact string, so {"1","2"} becomes "[1,2]", in the set's
        // iteration order.
        for (item in multiSelectParams.entries) {
            val key = item.key
            val stringSet = item.value
            queryParams[key] = stringSet.toString().replace(" ", "")
        }
    }

    private fun updateFilterParams(filters: ArrayList<FilterItem>) {
        // Chosen options are sent as the set of their keys, such as "[a,b]". A range is sent only
        // when selectedMax is non-zero and differs from the full bounds: for bounds 0–100, [0,100]
        // is dropped and [10,50] is sent as "[10,50]". Other filters with nothing chosen are
        // removed.
        filterItems.forEach {
            if (it.selectedOptions.isNotEmpty()) {
                val filterParamData = it.selectedOptions.keys.toHashSet()
                filterParams[it.key] = filterParamData.toString().replace(" ", "")

            } else if (it.type.equals("range", true)) {
                if (it.selectedMax != 0 && (it.selectedMin != it.minValue || it.selectedMax != it.maxValue)) {
                    val rangeString = "[${it.selectedMin},${it.selectedMax}]"
                    filterParams[it.key] = rangeString
                } else {

                    filterParams.remove(it.key)
                }
            } else {
                filterParams.remove(it.key)
            }
        }

        // The icon tint and the dot show whether any filter is active.
        if (filterParams.size > 0){
            iv_filter.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary))
            dot_view.visibility=View.VISIBLE
        } else {
            iv_filter.setColorFilter(ContextCompat.getColor(this, R.color.colorSecondaryText))
            dot_view.visibility=View.INVISIBLE
        }
    }


    private fun goToLogin() {
        val intent = Intent(this@CourseListingActivity, LoginLandingActivity::class.java)
        startActivity(intent)
        // Finishing means back from the login screen does not return here.
        finish()
    }
}
