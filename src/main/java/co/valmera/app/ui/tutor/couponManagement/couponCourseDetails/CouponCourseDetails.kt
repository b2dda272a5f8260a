/*
 * Lets the user pick the courses a coupon applies to, or view the courses a coupon covers, with
 * paging, debounced search and filters. The PARAM_COUPON_TYPE extra sets the mode. configureScreen
 * chooses the visible controls, whether courses can be ticked and the price range.
 * setupCoursesList then builds the adapter and asks the presenter for the first page, which comes
 * back through onCoursesLoaded. Selection, search, filter and submit actions are appended as
 * {event, data} objects to eventArray, which buildCouponModel attaches to the coupon before it
 * goes to CouponStudentSelection or the presenter. Presenter replies arrive through the
 * CouponCourseView callbacks, which toast, post CouponCreatedEvent and open CouponDetails.
 */
package co.valmera.app.ui.tutor.couponManagement.couponCourseDetails

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.ValmeraApplication
import co.valmera.app.R
import co.valmera.app.data.model.coupon.CouponCreateModel
import co.valmera.app.data.model.videostore.course.CourseBaseModel
import co.valmera.app.data.model.videostore.course.CourseListModel
import co.valmera.app.events.coupon.CouponCreatedEvent
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.filters.generic.FilterBottomSheet
import co.valmera.app.ui.common.filters.generic.FilterItem
import co.valmera.app.ui.common.filters.generic.GenericFiltersModel
import co.valmera.app.ui.common.videostore.batchdetail.OnlineBatchDetailActivity
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel
import co.valmera.app.ui.tutor.couponManagement.couponStudentSelection.CouponStudentSelection
import co.valmera.app.ui.tutor.couponManagement.coupondetails.CouponDetails
import co.valmera.app.utils.analytics.AnalyticsTracker3
import co.valmera.app.data.analytics.events.Analytics2
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * Serves as both the adapter's selection listener and the presenter's view, so checkbox changes
 * and presenter results both land in this activity's methods.
 */
class CouponCourseDetails : BaseActivity(), CourseSelectionAdapter.CourseSelectionListener, CouponCourseView {

    private var adapter: CourseSelectionAdapter? = null
    /**
     * Receives trimmed search text from the text watcher and debounces it into
     * onSearchTermChanged.
     */
    private var searchSubject: PublishSubject<String>? = null
    /**
     * Held so onDestroy can cancel the debounced search stream.
     */
    private var searchDisposable: Disposable? = null
    private var filterBottomSheet: FilterBottomSheet? = null
    /**
     * Set by configureScreen and read once by setupCoursesList when the adapter is built, so
     * changing it afterwards does not reach the adapter.
     */
    private var isSelectable: Boolean = false
    private var isEditCoupon: Boolean = false
    /**
     * Set only when PARAM_COUPON_COURSE_EDIT is true; in that case it, not the coupon model's
     * minimum, is given to the adapter.
     */
    private var minCartValue: Float? = null
    /**
     * Also set only in course-edit mode; the SPECIFIC_COURSE_EDIT submit does nothing while it is
     * null.
     */
    private var couponCode: String? = null
    private var isCourseEdit: Boolean = false
    private var skipMenuItem: MenuItem? = null
    /**
     * Last debounced search text: null until the first search, then possibly an empty string once
     * the field is cleared.
     */
    private var searchTerm: String? = null

    /**
     * Must be injected before anything calls it, which is why injectDependencies runs early in
     * onCreate.
     */
    @Inject
    lateinit var presenter: CouponCoursePresenter<CouponCourseView>

    private var updatedCoupon: CouponCreateModel? = null
    /**
     * Parsed from PARAM_COUPON_BUNDLE; buildCouponModel changes and returns this same instance.
     */
    private var couponModel: CouponCreateModel? = null
    private var tabCategoryName: String? = null
    /**
     * Fixed query parameters sent with every course fetch: tab category "1" and an empty filter
     * id.
     */
    private var filterParams: HashMap<String, String> = hashMapOf()
    private val gson = Gson()
    private var tabCategoryId: Int? = -1
    private var tabQueryParam: String? = ""
    /**
     * Maps a filter key to a bracketed value, e.g. priceRange -> "[500,2000000]". Every value
     * written here starts with [ and ends with ], and applyFilters relies on that when it strips
     * the first and last character.
     */
    private var filterMap = HashMap<String, String>()
    /**
     * Filter definitions with their current selections, loaded by onGenericFiltersLoaded and
     * replaced by the bottom sheet's result.
     */
    private var filters = ArrayList<FilterItem>()
    /**
     * Append-only log of selection, search, filter and submit events. No method of this class
     * removes entries, so repeated submits add repeated SUBMIT objects.
     */
    private var eventArray: JsonArray = JsonArray()
    /**
     * Screen mode. configureScreen matches it by substring, while onSubmitClicked and
     * onPrepareOptionsMenu need an exact match.
     */
    private var couponType: String = ""
    /**
     * Whole-number minimum cart value, used as the lower bound of the priceRange filter.
     */
    private var minCartValueString = "0"
    /**
     * Upper bound for priceRange in configureScreen; onGenericFiltersLoaded may replace it using
     * the price filter's options.
     */
    private var maxPriceRange = "2000000"

    companion object {

        /**
         * Intent extra keys, used both to read this activity's own extras and to start other
         * screens.
         */
        private const val PARAM_COURSE_ID = "PARAM_COURSE_ID"
        private const val PARAM_COURSE_NAME = "PARAM_COURSE_NAME"
        private const val PARAM_COUPON_BUNDLE = "PARAM_COUPON_BUNDLE"
        private const val PARAM_EDIT_COUPON = "PARAM_EDIT_COUPON"
        /**
         * Field names of every logged event object, giving {"event": ..., "data": ...}.
         */
        private const val DATA = "data"
        private const val EVENT = "event"
        /**
         * Event names written into eventArray.
         */
        private const val FILTER = "FILTER"
        private const val TAB_CATEGORY_ID = "tabCategoryId"
        private const val UNCHECK = "UNCHECK"
        private const val CHECK = "CHECK"
        private const val SEARCH = "SEARCH"

        private const val PARAM_COUPON_COURSE_EDIT = "PARAM_COUPON_COURSE_EDIT"
        private const val PARAM_COUPON_CODE = "PARAM_COUPON_CODE"
        private const val PARAM_MINIMUM_CART_VALUE = "PARAM_MINIMUM_CART_VALUE"
        private const val PARAM_IS_EDITABLE = "PARAM_IS_EDITABLE"
        private const val SELECT_ALL = "SELECT_ALL"
        private const val SUBMIT = "SUBMIT"
        /**
         * Data value logged with SELECT_ALL, DESELECT_ALL and SUBMIT events.
         */
        private const val CHECKED = "true"
        private const val DESELECT_ALL = "DESELECT_ALL"

        /**
         * Coupon type values. The PRIVATE types continue to student selection, the PUBLIC types
         * create the coupon directly, and SPECIFIC_COURSE_EDIT updates an existing coupon's
         * courses.
         */
        private const val PARAM_COUPON_TYPE = "PARAM_COUPON_TYPE"
        private const val PRIVATE_STUDENT_ALL_COURSES = "PRIVATE_STUDENT_ALL_COURSES"
        private const val PRIVATE_STUDENT_SPECIFIC_COURSES = "PRIVATE_STUDENT_SPECIFIC_COURSES"
        private const val PUBLIC_STUDENT_ALL_COURSES = "PUBLIC_STUDENT_ALL_COURSES"
        private const val PUBLIC_STUDENT_SPECIFIC_COURSES = "PUBLIC_STUDENT_SPECIFIC_COURSES"
        private const val SPECIFIC_COURSE_EDIT = "SPECIFIC_COURSE_EDIT"
    }

    /**
     * Order matters here. The coupon type and price range must be set before configureScreen, and
     * configureScreen must set isSelectable and filterMap before setupCoursesList makes the first
     * fetch. The edit-mode pre-checks need the adapter that setupCoursesList creates.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.coupon_course_details)
        // Injection comes before every presenter call, because the presenter is lateinit and would
        // throw if touched first.
        injectDependencies()
        setupToolbar()

        // A missing extra makes Gson return null here, and every later use of couponModel is
        // null-safe.
        couponModel = gson.fromJson(intent.getStringExtra(PARAM_COUPON_BUNDLE), CouponCreateModel::class.java)

        couponType = intent.getStringExtra(PARAM_COUPON_TYPE) ?: ""
        couponModel?.let { couponModel ->
            minCartValueString = couponModel.minimumCartValueAllowed.toInt().toString()
            // Starting price range: a minimum of 500 gives "[500,2000000]". configureScreen may
            // clear and replace it.
            filterMap["priceRange"] = "[${minCartValueString},${2000000}]"
            // Also records the same range as a FILTER event in eventArray.
            applyPriceFilter(minCartValueString)
        }
        isEditCoupon = intent.getBooleanExtra(PARAM_EDIT_COUPON, false)
        if (isEditCoupon) {
            // Titles set below and in configureScreen overwrite this one, so the last matching
            // mode wins.
            supportActionBar?.title = (getString(R.string.edit_coupon_code))
        }

        isCourseEdit = intent.getBooleanExtra(PARAM_COUPON_COURSE_EDIT, false)
        if (isCourseEdit) {
            supportActionBar?.title = (getString(R.string.edit_course_list))
            // Defaults to 0f when the extra is absent.
            minCartValue = intent.getFloatExtra(PARAM_MINIMUM_CART_VALUE, 0f)
            couponCode = intent.getStringExtra(PARAM_COUPON_CODE)
        }

        configureScreen(couponType)
        // Category "1" matches the tabCategoryId logged in every FILTER event and the id passed to
        // fetchFilters(1).
        filterParams["tabCategoryId"] = "1"
        filterParams["filterId"] = ""
        setupCoursesList()
        // When editing, the coupon's stored events are replayed into the log and their ids
        // pre-checked in the adapter. Every stored entry's data must read as an int, e.g.
        // {"event":"CHECK","data":"42"} checks id 42.
        if (isEditCoupon) couponModel?.appliedFiltersCourses?.let { ticked ->
            eventArray.addAll(ticked)
            adapter?.check(ticked.map { it.asJsonObject["data"].asInt })
        }
        setupFilterClick()
        setupSearch()
        // Filters are requested only here, after configureScreen, so configureScreen always sees
        // the initial maxPriceRange.
        setupFilterSheet()

        (getCachedView(R.id.button) as Button).setOnClickListener(::onSubmitClicked)
    }

    /**
     * Creates the adapter with an empty list, applies selectability and the minimum cart value,
     * requests the first page and wires paging on scroll.
     */
    private fun setupCoursesList() {
        adapter = CourseSelectionAdapter(this, arrayListOf(), this)
        adapter?.setSelectable(isSelectable)
        if (isCourseEdit) {
            // Course-edit mode takes the minimum from the float extra instead of the coupon model.
            minCartValue?.let { adapter?.setMinimumCartValue(it.toFloat()) }
        } else {
            adapter?.setMinimumCartValue(couponModel?.minimumCartValueAllowed)
        }
        // The first argument is false here and when paging, but true for search and filter
        // changes. The reply arrives in onCoursesLoaded.
        presenter.fetchCourses(false, searchTerm, filterParams, filterMap, null)

        (getCachedView(R.id.rvCourses) as RecyclerView?)?.let { rvCourses ->
            rvCourses.layoutManager = LinearLayoutManager(rvCourses.context, LinearLayoutManager.VERTICAL, false)
            rvCourses.adapter = adapter
            rvCourses.addOnScrollListener(object : RecyclerView.OnScrollListener() {

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Despite its name, this holds the index of the last visible row.
                    val visibleItemCount = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                    // Loads the next page once the last row is on screen. With 20 rows, index 19 +
                    // 1 == 20 triggers a fetch; the loading and next-page checks stop repeated or
                    // pointless requests while scrolling continues.
                    if (visibleItemCount + 1 == recyclerView.adapter?.itemCount &&
                        !presenter.isLoading() && presenter.hasNextPage()
                    ) {
                        presenter.fetchCourses(false, searchTerm, filterParams, filterMap, null)
                    }
                }
            })
        }
    }

    private fun setupFilterClick() {
        (getCachedView(R.id.tvFilter) as TextView).setOnClickListener(::onFilterClicked)
    }

    /**
     * Routes text changes through a debounced stream, so a fetch happens only after typing pauses.
     */
    private fun setupSearch() {
        val textWatcher = object : TextWatcher {

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Text is trimmed, so "  java " and "java" run the same search.
                searchSubject?.onNext(s.toString().trim())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun afterTextChanged(s: Editable?) = Unit
        }


        (getCachedView(R.id.et_search) as AppCompatEditText).addTextChangedListener(textWatcher)
        // The subject is created after the listener is attached; the safe call above drops any
        // change made before this line.
        searchSubject = PublishSubject.create()
        // Only the last value after 750 ms without further typing is delivered, on the main
        // thread. Typing "ja" then "jav" within that window emits just "jav".
        searchDisposable = searchSubject?.debounce(750, TimeUnit.MILLISECONDS)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(::onSearchTermChanged, ::onSearchError)
    }

    /**
     * On the bottom sheet's result, copies the chosen filters, rebuilds filterMap and the icon,
     * logs a FILTER event, then refetches from the first page.
     */
    private fun setupFilterSheet() {
        filterBottomSheet = FilterBottomSheet()
        filterBottomSheet?.setListener(object : FilterBottomSheet.FilterSheetListener {
            override fun onFiltersSelected(filterItem: ArrayList<FilterItem>) {
                filters.clear()
                filters.addAll(filterItem)
                updateFilterIcon(filters)
                // Runs after updateFilterIcon so the logged event reflects the rebuilt filterMap.
                applyFilters(filterMap)
                presenter.fetchCourses(true, currentSearchTerm(), filterParams, filterMap, null)
            }
        })
        // The reply arrives in onGenericFiltersLoaded.
        presenter.fetchFilters(1)
    }

    /**
     * Rebuilds the filterMap entry for each item in this.filters and tints the icon when any
     * selection is active. Map keys with no matching filter item are left as they are.
     */
    private fun updateFilterIcon(filterList: ArrayList<FilterItem>) {
        var filterApplied = false

        this.filters.forEach { filterItem ->
            when {
                filterItem.selectedValues.isNotEmpty() -> {
                    // For multi-select filters, stores the selected keys as a set with spaces
                    // removed, e.g. {a, b} -> "[a,b]"; set order is not fixed.
                    filterMap[filterItem.key] = HashSet(filterItem.selectedValues.keys).toString().replace(
                        " ",
                        ""
                    )
                    filterApplied = true
                }
                // The "range" type is compared case-insensitively.
                filterItem.type.equals("range", true) -> {
                    // A selectedMax of 0 counts as no selection and removes the key.
                    if (filterItem.selectedMax != 0) {
                        // Selecting the full limits counts as no filter. With limits 0..5000, a
                        // selection of 0..5000 removes the key, while 500..3000 stores
                        // "[500,3000]".
                        if (filterItem.selectedMin == filterItem.minLimit
                            && filterItem.selectedMax == filterItem.maxLimit
                        ) {
                            filterMap.remove(filterItem.key)
                        } else {
                            filterMap[filterItem.key] = "[" + filterItem.selectedMin + "," +
                                    filterItem.selectedMax + "]"
                            filterApplied = true
                        }
                    } else {
                        filterMap.remove(filterItem.key)
                    }
                }
                else -> filterMap.remove(filterItem.key)
            }

        }

        if (filterApplied) {
            (getCachedView(R.id.iv_filter) as ImageView).setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary))
            getCachedView(R.id.dot_view)!!.visibility = View.VISIBLE
        } else {
            (getCachedView(R.id.iv_filter) as ImageView).setColorFilter(ContextCompat.getColor(this, R.color.colorSecondaryText))
            // INVISIBLE rather than GONE keeps the dot's layout space.
            getCachedView(R.id.dot_view)!!.visibility = View.INVISIBLE
        }
    }

    /**
     * Branches are tested in order with contains, so the first matching substring decides the
     * mode. An unmatched type keeps the layout defaults and leaves isSelectable false.
     */
    private fun configureScreen(couponType: String) {
        when {
            // Read-only list of the courses a coupon covers, with no action button and no
            // selection controls.
            couponType.contains("COUPON_DETAILS_SCREEN") -> {
                (getCachedView(R.id.button_container) as CardView).visibility = View.GONE
                (getCachedView(R.id.ll_courseSelection) as LinearLayout).visibility = View.GONE
                (getCachedView(R.id.tag) as LinearLayout).visibility = View.GONE
                isSelectable = false
                this.supportActionBar?.title = (getString(R.string.eligible_courses))
                // Here the minimum comes from a String extra, unlike the float read in onCreate's
                // course-edit path.
                minCartValueString = intent.getStringExtra(PARAM_MINIMUM_CART_VALUE) ?: "0"
                // Clearing discards the range set from the coupon model in onCreate. During
                // onCreate maxPriceRange is still "2000000" at this point, because filters are
                // fetched later.
                filterMap.clear()
                filterMap["priceRange"] = "[${minCartValueString},${maxPriceRange}]"
                // applyPriceFilter always logs 2000000 as the upper bound, even when maxPriceRange
                // differs.
                applyPriceFilter(minCartValueString)
            }
            couponType.contains(PUBLIC_STUDENT_ALL_COURSES) -> {
                (getCachedView(R.id.button) as Button).text = getString(R.string.finish)
                (getCachedView(R.id.ll_courseSelection) as LinearLayout).visibility = View.GONE
                isSelectable = false
            }
            couponType.contains(SPECIFIC_COURSE_EDIT) -> {
                (getCachedView(R.id.button) as Button).text = getString(R.string.finish)
                (getCachedView(R.id.selectedCourses) as TextView).text = getString(R.string.all_courses)
                (getCachedView(R.id.ll_course_details) as LinearLayout).visibility = View.GONE
                minCartValueString = intent.getStringExtra(PARAM_MINIMUM_CART_VALUE) ?: "0"
                (getCachedView(R.id.selectDeselectCourses) as TextView).setOnClickListener(::toggleSelectAllForEdit)
                // Only the specific-course modes let the user tick courses.
                isSelectable = true
                filterMap.clear()
                filterMap["priceRange"] = "[${minCartValueString},${maxPriceRange}]"
                applyPriceFilter(minCartValueString)
            }
            couponType.contains(PRIVATE_STUDENT_ALL_COURSES) -> {
                (getCachedView(R.id.button) as Button).text = getString(R.string.label_next)
                (getCachedView(R.id.ll_courseSelection) as LinearLayout).visibility = View.GONE
                isSelectable = false
            }
            couponType.contains(PUBLIC_STUDENT_SPECIFIC_COURSES) -> {
                (getCachedView(R.id.button) as Button).text = getString(R.string.finish)
                (getCachedView(R.id.selectedCourses) as TextView).text = getString(R.string.all_courses)
                (getCachedView(R.id.ll_course_details) as LinearLayout).visibility = View.GONE
                (getCachedView(R.id.selectDeselectCourses) as TextView).setOnClickListener(::toggleSelectAllForPublic)
                isSelectable = true
            }
            couponType.contains(PRIVATE_STUDENT_SPECIFIC_COURSES) -> {
                (getCachedView(R.id.button) as Button).text = getString(R.string.label_next)
                (getCachedView(R.id.selectedCourses) as TextView).text = getString(R.string.all_courses)
                (getCachedView(R.id.ll_course_details) as LinearLayout).visibility = View.GONE
                (getCachedView(R.id.selectDeselectCourses) as TextView).setOnClickListener(::toggleSelectAllForPrivate)
                isSelectable = true
            }
        }
    }

    /**
     * The label text doubles as the toggle state: if it reads select_all, the next tap selects
     * everything. onCoursesLoaded resets the label on each first page.
     */
    private fun toggleSelectAllForPublic(v: View) {
        if ((getCachedView(R.id.selectDeselectCourses) as TextView).text.toString().contentEquals(getString(R.string.select_all))) {
            addEvent(SELECT_ALL, CHECKED)
            (getCachedView(R.id.selectDeselectCourses) as TextView).text = getString(R.string.deselect_all)
            adapter?.selectAll()
        } else {
            addEvent(DESELECT_ALL, CHECKED)
            (getCachedView(R.id.selectDeselectCourses) as TextView).text = getString(R.string.select_all)
            // Resets the adapter's selected count to 0 before clearing the ticks.
            adapter?.setSelectedCount(0)
            adapter?.deselectAll()
        }
    }

    /**
     * Same steps as toggleSelectAllForPublic; attached only in SPECIFIC_COURSE_EDIT mode.
     */
    private fun toggleSelectAllForEdit(v: View) {
        if ((getCachedView(R.id.selectDeselectCourses) as TextView).text.toString().contentEquals(getString(R.string.select_all))) {
            addEvent(SELECT_ALL, CHECKED)
            (getCachedView(R.id.selectDeselectCourses) as TextView).text = getString(R.string.deselect_all)
            adapter?.selectAll()
        } else {
            addEvent(DESELECT_ALL, CHECKED)
            (getCachedView(R.id.selectDeselectCourses) as TextView).text = getString(R.string.select_all)
            adapter?.setSelectedCount(0)
            adapter?.deselectAll()
        }
    }

    /**
     * Same steps again; attached only in PRIVATE_STUDENT_SPECIFIC_COURSES mode.
     */
    private fun toggleSelectAllForPrivate(v: View) {
        if ((getCachedView(R.id.selectDeselectCourses) as TextView).text.toString().contentEquals(getString(R.string.select_all))) {
            addEvent(SELECT_ALL, CHECKED)
            (getCachedView(R.id.selectDeselectCourses) as TextView).text = getString(R.string.deselect_all)
            adapter?.selectAll()
        } else {
            addEvent(DESELECT_ALL, CHECKED)
            (getCachedView(R.id.selectDeselectCourses) as TextView).text = getString(R.string.select_all)
            adapter?.setSelectedCount(0)
            adapter?.deselectAll()
        }
    }

    /**
     * Asks the user to confirm skipping course selection. The dialog cannot be cancelled, so one
     * of the two buttons must be chosen.
     */
    private fun showSkipDialog(couponType: String) {
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.coupon_skip_courses))
            .setCancelable(false)
            .setPositiveButton(getString(R.string.assign_courses), ::dismissDialog)
            .setNegativeButton(getString(R.string.skip_anyway)) { dialog, _ ->
                if (couponType.contentEquals(PRIVATE_STUDENT_SPECIFIC_COURSES)) {
                    // The private flow still needs student selection, so it navigates with no
                    // courses instead of creating the coupon. Analytics failures are swallowed so
                    // they never block the skip.
                    try {
                        val map = HashMap<String, Any>()
                        map["ACTION"] = "Coupon code private course skip click"
                        AnalyticsTracker3.AnalyticsHolder.trackEvent(this, map)
                    } catch (e: Exception) {
                    }
                    // Passing true clears applied courses on the shared couponModel, and no SUBMIT
                    // event is logged.
                    val couponModel = buildCouponModel(true)
                    updatedCoupon = couponModel
                    startActivity(
                        Intent(
                            this,
                            CouponStudentSelection::class.java
                        ).putExtra(
                            PARAM_COUPON_BUNDLE,
                            gson.toJson(couponModel)
                        ).putExtra(PARAM_EDIT_COUPON, isEditCoupon)
                    )
                } else {
                    // Skip is visible only for the two specific-course types, so in practice this
                    // branch serves PUBLIC_STUDENT_SPECIFIC_COURSES.
                    try {
                        val map = HashMap<String, Any>()
                        map["ACTION"] = "Coupon code public course skip click"
                        AnalyticsTracker3.AnalyticsHolder.trackEvent(this, map)
                    } catch (e: Exception) {
                    }
                    // Creates the coupon without courses; the outcome returns through
                    // onCouponCreated.
                    presenter.createCoupon(buildCouponModel(true), isEditCoupon)
                }
                dialog?.dismiss()
            }.create().apply {
                if (!isShowing) show()
            }
    }

    /**
     * Matches couponType exactly; types not listed, such as the coupon-details screen, do nothing.
     */
    private fun onSubmitClicked(view: View?) {
        when (couponType) {
            // Private coupons continue to student selection, carrying the coupon JSON with the
            // logged course events.
            PRIVATE_STUDENT_ALL_COURSES, PRIVATE_STUDENT_SPECIFIC_COURSES -> {
                val couponModel = buildCouponModel(false)
                updatedCoupon = couponModel
                startActivity(
                    Intent(
                        this,
                        CouponStudentSelection::class.java
                    ).putExtra(PARAM_COUPON_BUNDLE, gson.toJson(couponModel)).putExtra(PARAM_EDIT_COUPON, isEditCoupon)
                )
            }
            PUBLIC_STUDENT_SPECIFIC_COURSES, PUBLIC_STUDENT_ALL_COURSES ->
                presenter.createCoupon(buildCouponModel(false), isEditCoupon)

            // Course edits send the raw event log plus a SUBMIT marker. Nothing happens if no
            // coupon code arrived in the intent.
            SPECIFIC_COURSE_EDIT -> couponCode
                ?.let {
                    addEvent(SUBMIT, CHECKED)
                    presenter.updateCourse(eventArray, it)
                }
        }
    }

    /**
     * Changes and returns the shared couponModel. Passing true removes applied courses; false
     * appends a SUBMIT event and then attaches the whole eventArray. Returns null when no coupon
     * was passed in.
     */
    private fun buildCouponModel(clearCourses: Boolean): CouponCreateModel? {
        if (clearCourses) {
            couponModel?.setAppliedFiltersCourses(null)
        } else {
            addEvent(SUBMIT, CHECKED)
            couponModel?.setAppliedFiltersCourses(eventArray)
        }
        return couponModel
    }

    private fun onFilterClicked(view: View?) {
        filterBottomSheet?.setFilters(this.filters)
        filterBottomSheet?.show(supportFragmentManager, "GENERIC_FILTER_BOTTOM_SHEET")
    }

    /**
     * Appends {"event": event, "data": data}; for example, addEvent(CHECK, "42") adds
     * {"event":"CHECK","data":"42"}.
     */
    private fun addEvent(event: String, data: String) {
        val eventObject = JsonObject()
        eventObject.addProperty(EVENT, event)
        eventObject.addProperty(DATA, data)
        eventArray.add(eventObject)
    }

    /**
     * Logs the current filters as one FILTER event whose data is a JSON string, with each value's
     * outer brackets stripped.
     */
    private fun applyFilters(map: HashMap<String, String>?) {
        val eventObject = JsonObject()
        eventObject.addProperty(EVENT, FILTER)
        val dataObj = JsonObject()
        dataObj.addProperty(TAB_CATEGORY_ID, "1")
        map?.let {
            for ((key, value) in it) {
                // substring(1, length - 1) drops the first and last character, so "[500,3000]"
                // becomes "500,3000". A value shorter than 2 characters would throw, which is why
                // filterMap values are always bracketed.
                dataObj.addProperty(key, value.substring(1, value.length - 1))
            }
        }
        // data holds JSON text, not a nested object:
        // {"event":"FILTER","data":"{\"tabCategoryId\":\"1\",...}"}.
        eventObject.addProperty(DATA, dataObj.toString())
        eventArray.add(eventObject)
    }


    /**
     * Logs a price-only FILTER event that keeps the brackets and a fixed 2000000 upper bound; for
     * example, "500" gives priceRange "[500,2000000]".
     */
    private fun applyPriceFilter(minCartValueAllowed: String) {
        val eventObject = JsonObject()
        eventObject.addProperty(EVENT, FILTER)
        val dataObj = JsonObject()
        dataObj.addProperty(TAB_CATEGORY_ID, "1")
        dataObj.addProperty("priceRange", "[" + minCartValueAllowed + "," + "2000000" + "]")
        eventObject.addProperty(DATA, dataObj.toString())
        eventArray.add(eventObject)
    }

    /**
     * Runs on the main thread after the debounce. It stores the term, logs a SEARCH event and
     * refetches from the first page with the current filters.
     */
    private fun onSearchTermChanged(search: String) {
        val properties = HashMap<String, String>()
        properties["ACTION"] = "Courses Search"
        properties["searchTerm"] = search
        // Stored before the fetch because currentSearchTerm() reads this field, and later paging
        // requests reuse it.
        searchTerm = search
        this.addEvent(SEARCH, search)
        tabCategoryId?.let { properties["tabCategoryId"] = it.toString() }
        tabCategoryName?.let { properties["tabCategoryName"] = it }
        tabQueryParam?.let { properties["tabQueryParam"] = it }
        presenter.fetchCourses(true, currentSearchTerm(), filterParams, filterMap, null)
    }

    /**
     * The single menu item becomes the Skip action; onPrepareOptionsMenu decides whether it shows.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_single_option, menu)
        skipMenuItem = menu.findItem(R.id.option_1)
        skipMenuItem?.title = getString(R.string.skip)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            R.id.option_1 -> {
                showSkipDialog(couponType)
                true
            }
            else ->
                super.onOptionsItemSelected(item)

        }
    }

    /**
     * Skip shows only for the two specific-course types (exact match), where choosing courses can
     * be skipped.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        val item: MenuItem? = menu?.findItem(R.id.option_1)
        when (couponType) {
            PRIVATE_STUDENT_SPECIFIC_COURSES, PUBLIC_STUDENT_SPECIFIC_COURSES -> item?.isVisible = true
            else -> item?.isVisible = false
        }

        return true
    }

    /**
     * Sets the default title; onCreate and configureScreen may replace it depending on the mode.
     */
    private fun setupToolbar() {
        (getCachedView(R.id.toolbar) as Toolbar).setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(getCachedView(R.id.toolbar) as Toolbar)
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            title = getString(R.string.create_coupon_code)
        }
    }

    /**
     * Disposing stops a pending debounced term from reaching onSearchTermChanged after the
     * activity is gone.
     */
    override fun onDestroy() {
        searchDisposable?.let { searchDisposable ->
            if (!searchDisposable.isDisposed) {
                searchDisposable.dispose()
            }
        }
        super.onDestroy()
    }

    /**
     * Replaces the filter definitions and takes maxPriceRange from the PRICE RANGE filter. If
     * filterData or filterItems is null, filters stays empty and maxPriceRange is untouched.
     */
    override fun onGenericFiltersLoaded(genericFilters: GenericFiltersModel) {
        filters.clear()
        genericFilters.filterData?.filterItems?.let { filterItems ->
            if (filterItems.size > 0) {
                filters.addAll(filterItems)
            }
            try {
                filterItems.firstOrNull { filterItem: FilterItem ->
                    filterItem.name.equals("PRICE RANGE", true)
                }?.let { filterItem ->
                    filterItem.options?.let {
                        // The last option's name is a comma-separated range, and its last piece
                        // becomes the maximum; for example, "50000,100000" gives "100000".
                        val unParsedRanges = it.last().name
                        val rangeList = unParsedRanges.split(",")
                        maxPriceRange = rangeList.last()
                    }
                }
            } catch (e: Exception) {
                // Any failure here, such as last() throwing on an empty options list, falls back
                // to the default maximum.
                maxPriceRange = "2000000"
            }
        }

    }

    /**
     * First pages replace the list or show the empty state; later pages are appended.
     */
    override fun onCoursesLoaded(isFirstPage: Boolean, courseList: CourseListModel) {
        // Each new first page resets the select-all label, so the next tap selects all.
        if (isFirstPage) {
            (getCachedView(R.id.selectDeselectCourses) as TextView).text = getString(R.string.select_all)
            // A null course list on a first page leaves both the list and the empty state
            // unchanged.
            courseList.courseList.courses?.let {
                if (it.size > 0) {
                    (getCachedView(R.id.rvCourses) as RecyclerView).visibility = View.VISIBLE
                    (getCachedView(R.id.ll_no_content) as LinearLayout).visibility = View.GONE
                    adapter?.setCourses(it)
                } else {
                    (getCachedView(R.id.rvCourses) as RecyclerView).visibility = View.GONE
                    (getCachedView(R.id.ll_no_content) as LinearLayout).visibility = View.VISIBLE
                }
            }
        } else {
            // Later pages are passed to the adapter even when the course list is null.
            adapter?.appendCourses(courseList.courseList.courses)
        }
    }

    /**
     * Returns the last debounced search term, or null before any search.
     */
    fun currentSearchTerm(): String? {
        return searchTerm
    }

    /**
     * Tapping a row opens that course's detail screen, separately from its checkbox.
     */
    override fun onCourseClicked(course: CourseBaseModel) {
        startActivity(
            Intent(this, OnlineBatchDetailActivity::class.java)
                .putExtra(PARAM_COURSE_NAME, course.name)
                .putExtra(PARAM_COURSE_ID, course.id)
        )
    }

    /**
     * Each tick and untick is logged with the course id, so a tick followed by an untick leaves
     * both events in the log.
     */
    override fun onCourseChecked(id: String) {
        this.addEvent(CHECK, id)
    }

    override fun onCourseUnchecked(id: String) {
        this.addEvent(UNCHECK, id)
    }

    /**
     * Handles create and edit replies from createCoupon. A null coupon means failure and only
     * shows an error toast.
     */
    override fun onCouponCreated(coupon: CouponBaseModel?) {
        if (coupon != null) {
            val props = HashMap<String, Any>()
            props["coupon_code"] = couponModel?.code.toString()
            props["screen_name"] = "course"
            // The tutor id is added only for tutor users.
            if (presenter.isTutor()) {
                props["tutor_id"] = presenter.getUser().id
            }
            // Edits show an update toast and skip the coupon_created analytics event.
            if (isEditCoupon) {
                showToast(getString(R.string.coupon_updated_successfully))
            } else {
                Analytics2.trackEvent("coupon_created", props, this)
                showToast(getString(R.string.coupon_created_successfully))
            }

            (applicationContext as ValmeraApplication).notificationBus.post(CouponCreatedEvent())
            // Reached for both create and edit, after CouponCreatedEvent is posted. The code extra
            // uses toString(), so a null model or code is sent as the text "null".
            startActivity(Intent(this, CouponDetails::class.java)
                    .putExtra(PARAM_COUPON_CODE, couponModel?.code.toString())
                    .putExtra(PARAM_IS_EDITABLE, true))
        } else {
            showToast(getString(R.string.something_went_wrong))
        }
    }

    /**
     * Reply to updateCourse; on success, reopens CouponDetails for the same couponCode.
     */
    override fun onCouponCourseUpdated(coupon: CouponBaseModel?) {
        if (coupon != null) {
            showToast(getString(R.string.coupon_course_updated))
            startActivity(
                Intent(
                    this,
                    CouponDetails::class.java
                ).putExtra(PARAM_COUPON_CODE, couponCode).putExtra(PARAM_IS_EDITABLE, true)
            )
        } else {
            showToastFromRes(R.string.something_went_wrong)
        }
    }

    /**
     * Injection must come before attachView, and both must come before any presenter call in
     * onCreate.
     */
    private fun injectDependencies() {
        getActivityComponent().inject(this)
        presenter.attachView(this)
    }

    /**
     * Matches the dialog button listener signature, so it can be passed as a function reference.
     */
    private fun dismissDialog(dialog: DialogInterface?, i: Int) {
        dialog?.dismiss()
    }

    /**
     * Error handler for the search stream; it only prints the stack trace.
     */
    private fun onSearchError(e: Throwable) {
        (e as java.lang.Throwable).printStackTrace()
    }

    // Looked-up views by id, so findViewById runs once per view.
    private val viewCache = mutableMapOf<Int, View?>()
    /**
     * getOrPut stores findViewById's result, but Kotlin treats a stored null as absent, so an id
     * with no view is looked up again on every call.
     */
    fun getCachedView(viewId: Int): View? {
        return viewCache.getOrPut(viewId) { findViewById(viewId) }
    }
}
