/*
 * Lets a tutor choose which students a coupon applies to, from a paged, searchable and filterable
 * student list, and records each choice in a JSON event log. onCreate attaches the presenter,
 * requests the first page and the filter options, then reads intent extras to pick a mode: create,
 * edit, course edit or read-only details. The presenter answers through the CouponView callbacks,
 * which fill the adapter, the filter list, or open the coupon details screen. eventLog is shared
 * by every handler: addEvent, logDefaultFilter and applyFilters append to it in the order the user
 * acts. On submit the whole log is attached to the coupon or sent with the coupon code.
 */
package co.valmera.app.ui.tutor.couponManagement.couponStudentSelection

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.valmera.app.R
import co.valmera.app.data.model.coupon.CouponCreateModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel
import co.valmera.app.ui.tutor.couponManagement.coupondetails.CouponDetails

import co.valmera.app.utils.analytics.AnalyticsTracker3.AnalyticsHolder
import co.valmera.app.data.analytics.events.Analytics
import co.valmera.app.ui.common.filters.generic.FilterBottomSheet
import co.valmera.app.ui.common.filters.generic.FilterItem
import co.valmera.app.ui.common.filters.generic.GenericFiltersModel
import appkit.core.main.ui.tutor.coupons.studentselection.CouponPresenter
import appkit.core.main.ui.tutor.coupons.studentselection.CouponSelectionModel
import co.valmera.app.ui.tutor.couponManagement.createCoupon.CouponView
import appkit.core.main.ui.tutor.coupons.studentselection.StudentListAdapter

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.coupon_student_selection.*

import java.util.concurrent.TimeUnit

import javax.inject.Inject

/**
 * Serves as the presenter's view and as the adapter's listener, so the adapter's check and uncheck
 * callbacks land here and become log entries.
 */
class CouponStudentSelection : BaseActivity(), CouponView, StudentListAdapter.StudentAdapterListener {
    private var aboutStudentDialog: BottomSheetDialog? = null

    @Inject
    lateinit var presenter: CouponPresenter<CouponView>

    /**
     * Total student count from the first refresh only, used as the upper bound in selectAllCount.
     */
    private var maxCount = 0
    /**
     * Zero until the first refresh arrives; it lets onStudentsLoaded set maxCount only once.
     */
    private var loadCount = 0
    /**
     * Total count of the latest refresh, which can shrink under search or filters while maxCount
     * stays fixed.
     */
    private var studentCount: Int = 0
    private var couponModel: CouponCreateModel? = null
    private var searchText: String? = null
    private var isEditing = false
    private var isCourseEdit = false
    private var couponCode: String? = null
    /**
     * When true the screen is read-only: no checkboxes, no submit button and no skip option.
     */
    private var isDetailsScreen = false

    private var studentAdapter: StudentListAdapter? = null
    private var filterSheet: FilterBottomSheet? = null

    /**
     * Filter definitions shown in the sheet, replaced by onFiltersLoaded and again when the user
     * applies filters.
     */
    private var filters: ArrayList<FilterItem> = ArrayList()
    /**
     * Filter key to serialized value, such as "[1,2]", passed with every student fetch.
     */
    private var selectedFilters: HashMap<String, String> = HashMap()
    /**
     * Carries trimmed search text into a debounced stream; it is null until setupSearch assigns
     * it.
     */
    private var searchSubject: PublishSubject<String>? = null
    private var searchDisposable: Disposable? = null
    private val jsonParser = Gson()
    /**
     * Ordered list of {event, data} objects; it is sent as the coupon's applied users or with the
     * student update.
     */
    private val eventLog = JsonArray()
    /**
     * Must be settled before setupRecycler runs, because the adapter reads it only once at
     * creation.
     */
    private var showCheckboxes = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.coupon_student_selection)

        // Must run first: presenter is lateinit and the calls below use it.
        injectPresenter()
        setupToolbar()
        loadStudents()
        // Puts a FILTER entry with the default APP_DOWNLOADS value at the head of the log.
        logDefaultFilter()

        setupFilterClick()
        setupSearch()
        setupFilterSheet()

        //extract extras from intent
        couponModel = jsonParser.fromJson(intent.getStringExtra("PARAM_COUPON_BUNDLE"), CouponCreateModel::class.java)
        isEditing = intent.getBooleanExtra("PARAM_EDIT_COUPON", false)
        isDetailsScreen = intent.getBooleanExtra("COUPON_DETAILS_SCREEN", false)
        if (isEditing) supportActionBar?.title = getString(R.string.edit_coupon_code)
        isCourseEdit = intent.getBooleanExtra("PARAM_COUPON_COURSE_EDIT", false)
        if (isCourseEdit) {
            supportActionBar?.title = getString(R.string.edit_student_list)
            selectedStudents.text = getString(R.string.select_student)
            couponCode = intent.getStringExtra("PARAM_COUPON_CODE")
        }

        // This block runs after the edit titles, so in details mode its title wins over the
        // others.
        if (isDetailsScreen) {
            button_container.visibility = View.GONE
            title_eligible.visibility = View.VISIBLE
            title_eligible.text = getString(R.string.student_list)
            selectStudentsTag.visibility = View.GONE
            countSelectedLayout.visibility = View.GONE
            showCheckboxes = false
            supportActionBar?.title = getString(R.string.eligible_students)
        }

        setupRecycler()
        // When editing, the stored selection entries are copied into the log so a resubmit keeps
        // them. Each entry's "data" is read as an int id to pre-check rows, so every entry must
        // hold an integer there.
        if (isEditing) couponModel?.appliedFiltersUsers?.let { ticked ->
            eventLog.addAll(ticked)
            studentAdapter?.check(ticked.map { it.asJsonObject["data"].asInt })
        }

        selectdeselectStudent.setOnClickListener { onSelectDeselectClicked(it) }

        button.setOnClickListener { onSubmitClicked(it) }
    }

    private fun onSelectDeselectClicked(view: View) {
        // The button's label acts as the state: if it reads "select all", this press selects
        // everything.
        when (selectdeselectStudent.text.toString().contentEquals(getString(R.string.select_all))) {
            true -> {
                addEvent("SELECT_ALL", "true")
                selectdeselectStudent.text = getString(R.string.deselect_all)
                // The select is done before the count is computed. On deselect, the count is taken
                // before deselectAll so that it still sees the checked rows.
                studentAdapter?.selectAll()
                studentAdapter?.setSelectedCount(selectAllCount())
            }
            false -> {
                addEvent("DESELECT_ALL", "true")
                selectdeselectStudent.text = getString(R.string.select_all)
                studentAdapter?.setSelectedCount(deselectCount())
                studentAdapter?.deselectAll()
            }
        }
    }

    private fun onSubmitClicked(view: View) {
        // Course edit sends only the event log with the existing code and does nothing when no
        // code was passed; every other mode builds and creates or updates the coupon.
        if (isCourseEdit) {
            couponCode?.let {
                addEvent("SUBMIT", "true")
                presenter.updateCouponStudents(eventLog, it)
            }
        } else presenter.createCoupon(buildCouponModel(false), isEditing)
    }

    private fun setupFilterClick() {
        tvFilter.setOnClickListener { onFilterClicked(it) }
    }

    private fun onFilterClicked(view: View) {
        filterSheet?.setFilters(filters)
        filterSheet?.show(supportFragmentManager, "GENERIC_FILTER_BOTTOM_SHEET")
    }

    private fun setupSearch() {
        // The listener is registered before searchSubject exists, and the safe call drops any text
        // that changes before that.
        findViewById<AppCompatEditText>(co.valmera.kconcept.R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(text: Editable?) {}
            override fun beforeTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                searchSubject?.onNext(text.toString().trim())
            }
        })

        searchSubject = PublishSubject.create()
        // Only the last text after a 750 ms pause gets through, so typing "abc" quickly yields one
        // fetch for "abc". The results are observed on the main thread because the handler touches
        // the presenter and the UI.
        searchDisposable = searchSubject
            ?.debounce(750, TimeUnit.MILLISECONDS)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                { onSearchChanged(it) },
                { onSearchError(it) }
            )
    }

    private fun onSearchChanged(query: String) {
        searchText = query
        addEvent("SEARCH", query)
        // A refresh fetch restarts paging from the first page, combining the query with the
        // current filters.
        presenter.fetchStudents(isRefresh = true, searchText = searchText, appliedFilters = selectedFilters)
    }

    private fun onSearchError(throwable: Throwable) {
        (throwable as java.lang.Throwable).printStackTrace()
    }

    private fun setupRecycler() {
        var mRecyclerView = findViewById<RecyclerView>(co.valmera.kconcept.R.id.recyclerView)

        // The row callback opens the about-student sheet, which reads name, courses and batches
        // from the adapter itself.
        studentAdapter = StudentListAdapter(this) {
            showAboutStudentDialog()
        }

        studentAdapter?.setShowCheckbox(showCheckboxes)

        mRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mRecyclerView.adapter = studentAdapter

        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val llm = recyclerView.layoutManager as LinearLayoutManager
                // Despite its name, this holds the last visible position. With 20 items, position
                // 19 gives 19 + 1 == 20, so the next page is requested.
                val totalItemCount = llm.findLastVisibleItemPosition()

                if (recyclerView.adapter != null && totalItemCount + 1 == recyclerView.adapter!!.itemCount) {
                    // Prevents repeated requests while a page is still loading or when the
                    // presenter reports no more pages.
                    if (!presenter.isLoading() && presenter.hasMoreData())
                        presenter.fetchStudents(isRefresh = false, searchText = searchText, appliedFilters = selectedFilters)
                }
            }
        })
    }

    private fun injectPresenter() {
        activityComponent().inject(this)
        // Registers this activity as the presenter's view, so its results come back through the
        // CouponView callbacks.
        presenter.onAttach(this)
    }

    private fun setupFilterSheet() {
        filterSheet = FilterBottomSheet()
        // The response arrives in onFiltersLoaded, which fills filters before the user opens the
        // sheet.
        presenter.fetchFilters()
        filterSheet?.setListener(object : FilterBottomSheet.FilterSheetListener {
            override fun onFiltersApplied(filters: ArrayList<FilterItem>) {
                // Copies the sheet's result into the field, rebuilds selectedFilters from it, logs
                // a FILTER event and reloads from page one.
                this@CouponStudentSelection.filters.clear()
                this@CouponStudentSelection.filters.addAll(filters)
                updateSelectedFilters(this@CouponStudentSelection.filters)
                applyFilters(selectedFilters)
                presenter.fetchStudents(isRefresh = true, searchText = searchText, appliedFilters = selectedFilters)
            }
        })
    }

    private fun setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.create_coupon_code)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Skip applies only to creating or editing a coupon, so it is hidden in course edit and in
        // details mode.
        menu?.findItem(R.id.option_1)?.isVisible = !isCourseEdit && !isDetailsScreen
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_single_option, menu)
        val item = menu.findItem(R.id.option_1)
        item?.title = getString(R.string.skip)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            R.id.option_1 -> {
                showSkipDialog()
                return true
            }
            else -> {
                super.onOptionsItemSelected(item)
                return super.onOptionsItemSelected(item)
            }
        }
    }

    private fun showSkipDialog() {
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.coupon_skip_students))
            .setCancelable(false)
            .setPositiveButton(getString(R.string.select_student_caps)) { di, i -> dismissDialog(di, i) }
            .setNegativeButton(getString(R.string.skip_anyway)) { di, i -> onSkipAnywayClicked(di, i) }.create().apply {
                if (!isShowing)
                    show()
            }
    }

    private fun dismissDialog(di: DialogInterface?, i: Int) {
        di?.dismiss()
    }

    private fun onSkipAnywayClicked(di: DialogInterface?, i: Int) {
        // An analytics failure is swallowed so that skipping still creates the coupon.
        try {
            val customData = HashMap<String, Any>()
            customData["ACTION"] = "Coupon code private student skip click"
            AnalyticsHolder.trackEvent(this, customData)
        } catch (e: Exception) {
        }
        presenter.createCoupon(buildCouponModel(true), isEditing)
        di?.dismiss()
    }

    private fun buildCouponModel(skip: Boolean): CouponCreateModel? {
        // Skip clears the applied users. Otherwise a SUBMIT entry is appended and the whole log is
        // attached. This mutates couponModel in place, so each submit adds another SUBMIT entry.
        if (skip) couponModel?.let { it.setAppliedFiltersUsers(null) }
        else {
            addEvent("SUBMIT", "true")
            couponModel?.let { it.setAppliedFiltersUsers(eventLog) }
        }

        return couponModel
    }

    /**
     * A null result shows an error toast. The analytics event is logged only on create, not on
     * edit, and both paths open the details screen with the code of the coupon sent.
     */
    override fun onCouponCreated(model: CouponBaseModel?) {
        model?.let {
            val customParams = HashMap<String, Any>()
            val code = it.getData()?.getCoupon()?.getCode()
            if (code != null) customParams["coupon_code"] = code

            customParams["screen_name"] = "course"

            if (presenter.isTutor())
                customParams["tutor_id"] = presenter.getDataManager().getTutorId()

            if (isEditing) showToast(R.string.coupon_updated_successfully)
            else {
                showToast(R.string.coupon_created_successfully)
                Analytics.logEvent("coupon_created", customParams, this)
            }

            val intent = Intent(this, CouponDetails::class.java)
            intent.putExtra("PARAM_COUPON_CODE", couponModel?.code.toString())
            intent.putExtra("PARAM_IS_EDITABLE", true)
            startActivity(intent)
        } ?: kotlin.run {
            showToast(R.string.something_went_wrong)
        }
    }

    /**
     * Opens details for the code received in the intent, since course edit has no coupon model to
     * read it from.
     */
    override fun onCouponStudentsUpdated(model: CouponBaseModel?) {
        model?.let {
            showToast(getString(R.string.coupon_students_updated_successfully))

            val intent = Intent(this, CouponDetails::class.java)
            intent.putExtra("PARAM_COUPON_CODE", couponCode)
            intent.putExtra("PARAM_IS_EDITABLE", true)
            startActivity(intent)
        } ?: showToast(R.string.something_went_wrong)
    }

    /**
     * The first refresh fixes maxCount and later refreshes update only studentCount. Example: the
     * first load totals 50, so both become 50; a filtered refresh totaling 12 sets studentCount to
     * 12 while maxCount stays 50. A refresh replaces the rows and resets the label to "select
     * all"; a non-refresh appends a page.
     */
    override fun onStudentsLoaded(isRefresh: Boolean, couponSelectionModel: CouponSelectionModel) {
        if (isRefresh) {
            if (loadCount == 0) {
                loadCount++
                maxCount = couponSelectionModel.getData()?.getTotalCount() ?: 0
                studentCount = maxCount
            } else studentCount = couponSelectionModel.getData()?.getTotalCount() ?: 0

            studentAdapter?.getCheckedCount()
            studentAdapter?.setStudents(couponSelectionModel.getData()?.getStudents())
            selectdeselectStudent.text = getString(R.string.select_all)
            selectedStudents.text = getString(R.string.eligible_students)
            if (isDetailsScreen) title_eligible.text = getString(R.string.student_list_num, maxCount)
        } else studentAdapter?.addStudents(couponSelectionModel.getData()?.getStudents())
    }

    override fun onFiltersLoaded(genericFiltersModel: GenericFiltersModel) {
        // Cleared first, so a response without data leaves no filters.
        filters.clear()
        genericFiltersModel.getData()?.let {
            if (!it.getFilters().isNullOrEmpty()) {
                filters.addAll(it.getFilters()!!)
            }
        }
    }

    private fun loadStudents() {
        presenter.fetchStudents(isRefresh = true, searchText = searchText, appliedFilters = selectedFilters)
    }

    /**
     * Reads the filters field, which is the same list the only caller passes. Multi-select keys
     * become a set string with spaces removed, e.g. "[1, 2]" becomes "[1,2]". A range is kept only
     * when selectedMax is nonzero and differs from the full bounds: with bounds 0..100 and a
     * selection of 10..50, it stores "[10,50]". Any filter left with nothing selected is removed
     * from the map.
     */
    private fun updateSelectedFilters(filters: ArrayList<FilterItem>) {
        for (filter in this.filters) {
            if (filter.getSelectedItems().isNotEmpty()) {
                val values = HashSet(filter.getSelectedItems().keys)
                val filterKey = filter.getKey()
                val filterValue = values.toString()
                selectedFilters[filterKey] = filterValue.replace(" ","")
            } else {
                if (filter.getType().equals("range", ignoreCase = true)) {
                    if (filter.getSelectedMax() != 0 && (filter.getSelectedMin() != filter.getMin() || filter.getSelectedMax() != filter.getMax())) {
                        val filterKey = filter.getKey()
                        val filterValue = "[${filter.getSelectedMin()},${filter.getSelectedMax()}]"
                        selectedFilters[filterKey] = filterValue
                    } else selectedFilters.remove(filter.getKey())
                } else {
                    selectedFilters.remove(filter.getKey())
                }
            }
        }
    }

    /**
     * Turns the id strings of three known keys into JSON arrays. The data object is stored as a
     * serialized string, not as a nested object.
     */
    private fun applyFilters(selectedFilters: HashMap<String, String>?) {
        if (selectedFilters != null) {
            val courseList = parseIdList(selectedFilters["courseId"])
            val batchList = parseIdList(selectedFilters["batchId"])
            val appDownloads = parseIdList(selectedFilters["appDownloadId"])

            val eventObject = JsonObject()
            val dataObject = JsonObject().apply {
                addProperty("appDownloads", appDownloadsValue(appDownloads))
                add("courses", courseList)
                add("batches", batchList)
            }
            eventObject.addProperty("event", "FILTER")
            eventObject.addProperty("data", dataObject.toString())
            eventLog.add(eventObject)
        }
    }

    /**
     * [ids] is in the form = "[1,2,3,4]"
     */
    private fun parseIdList(ids: String?): JsonArray {
        // Strips the outer brackets and splits on commas, adding each id as a string: "[3,7]"
        // gives ["3","7"]. Null or empty gives an empty array, while "[]" gives a single empty
        // string.
        val idList = JsonArray()
        if (ids?.isNotEmpty() == true) {
            val item = ids.substring(1, ids.length - 1)

            for (id in item.split(",").toTypedArray())
                idList.add(id)
        }

        return idList
    }

    // Returns NEW_APP_DOWNLOADS when the last selected id is "2".
    private fun appDownloadsValue(appDownloads: JsonArray?): String {
        // Each element is a JSON string, so toString includes quotes, which the substring removes.
        // Only the last element counts: ["1","2"] gives NEW_APP_DOWNLOADS, and null or empty gives
        // APP_DOWNLOADS.
        var idList = "APP_DOWNLOADS"
        appDownloads?.forEach {
            idList = it.toString().substring(1, it.toString().length - 1)
        }
        return if (idList == "2") "NEW_APP_DOWNLOADS" else "APP_DOWNLOADS"
    }

    /**
     * Event and value are both stored as string properties, even for ids and "true".
     */
    private fun addEvent(event: String, value: String) {
        val eventObject = JsonObject()
        eventObject.addProperty("event", event)
        eventObject.addProperty("data", value)
        eventLog.add(eventObject)
    }

    private fun logDefaultFilter() {
        val eventObject = JsonObject()
        val dataObject = JsonObject().apply {
            addProperty("appDownloads", appDownloadsValue(null))
        }
        eventObject.addProperty("event", "FILTER")
        eventObject.addProperty("data", dataObject.toString())
        eventLog.add(eventObject)
    }

    private fun showAboutStudentDialog() {
        aboutStudentDialog = BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.coupon_about_student, null)
        aboutStudentDialog?.setContentView(view)
        val cancel = view.findViewById<Button>(R.id.cancel)
        val studentName = view.findViewById<TextView>(R.id.studentName)
        val courses = view.findViewById<TextView>(R.id.courses)
        val batches = view.findViewById<TextView>(R.id.batches)

        studentName.text = studentAdapter?.getStudentName()

        val coursesList = studentAdapter?.getCourses()
        courses.text = joinNames(coursesList)

        val batchesList = studentAdapter?.getBatches()
        batches.text = joinNames(batchesList)

        cancel.setOnClickListener { dismissAboutStudent(it) }

        aboutStudentDialog?.show()
    }

    /**
     * Joins with ", ": ["A","B","C"] gives "A, B, C", one name is returned as is, and null or
     * empty gives "".
     */
    private fun joinNames(list: ArrayList<String>?): String {
        var result = ""
        if (list == null || list.isEmpty())
            result = ""
        else if (list.size == 1)
            result = (list.getOrNull(0) ?: "")
        else if (list.size >= 2) {
            val endIndex = list.size - 2
            if (endIndex >= 0)
                for (i in 0..endIndex) {
                    result += list[i] + ", "
                    if (i == endIndex)
                        result += list[list.size - 1]
                }
        }
        return result
    }

    private fun dismissAboutStudent(view: View?) {
        aboutStudentDialog?.dismiss()
    }

    /**
     * Each toggle is logged with the student id, so the log keeps the full order of checks and
     * unchecks.
     */
    override fun onStudentChecked(id: String) {
        addEvent("CHECK", id)
    }

    override fun onStudentUnchecked(id: String) {
        addEvent("UNCHECK", id)
    }

    override fun onSelectionCountChanged(newCount: Int) {
    }

    /**
     * Adds the current refresh total to the checked count, capped at maxCount. With studentCount
     * 12 and 5 checked the result is 17; with 48 checked it is 60, capped to 50.
     */
    private fun selectAllCount(): Int {
        val count = studentAdapter?.getCheckedCount() ?: 0
        val totalCount = studentCount + count

        return if (totalCount > maxCount)
            maxCount
        else totalCount
    }

    private fun deselectCount(): Int {
        // Absolute difference between the refresh total and the checked count: 12 and 5 give 7.
        return Math.abs(studentCount - (studentAdapter?.getCheckedCount() ?: 0))
    }

    override fun onDestroy() {
        // Disposing stops any pending debounced search from calling into the presenter after the
        // activity is gone.
        if (searchDisposable != null && !searchDisposable!!.isDisposed)
            searchDisposable!!.dispose()

        super.onDestroy()
    }

    companion object
}
