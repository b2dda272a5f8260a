/*
 * Loads a store's courses on the io scheduler and shows their names on the home page layout once
 * the view exists. The request comes from the fragment's arguments. A query string is split into
 * its parameters; otherwise the tab id becomes tabCategoryId, and page 1 is always requested.
 * Tapping a course opens its details through a deeplink model, and tapping the title opens the
 * full listing with the same tab id and query. The subscription is held in a disposable set that
 * onDestroyView clears.
 */
package co.valmera.app.ui.common.store

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.valmera.app.R
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.videostore.course.CourseBaseModel
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.common.homeDataManager
import co.valmera.app.ui.common.showHomePage
import co.valmera.app.ui.common.videostore.courseListing.CourseListingActivity
import co.valmera.app.utils.DeeplinkNavigator
import co.valmera.app.utils.rx.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable

/**
 * A home screen's store page: the store's courses for the tab's query (as the store's listing
 * reads it, e.g. "tabCategoryId=1&categoryId=3"; without one, the tab's id), each opening its
 * details; the page's title opens the whole listing with its search and filters.
 */
open class FragmentFactory : BaseFragment() {

    /**
     * Holds the store request so onDestroyView can drop it when the view goes.
     */
    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_home_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs on every view creation, so a recreated view loads the courses again.
        loadData()
    }

    override fun loadData() {
        val schedulers = SchedulerProvider()
        disposables.add(homeDataManager().getStoreCourses(storeQuery())
            .subscribeOn(schedulers.ioThread())
            .observeOn(schedulers.mainThread())
            .subscribe({ page ->
                isDataLoaded = true
                // isDataLoaded is set only on success; on error the page shows an empty list and
                // the flag keeps its value.
                show(page.courseList.courses)
            }, { show(emptyList()) }))
    }

    /**
     * The leading "?" makes Uri read the text as a query, so "tabCategoryId=1&categoryId=3" gives
     * {tabCategoryId=1, categoryId=3, page=1}.
     */
    private fun storeQuery(): HashMap<String, String> {
        val query = HashMap<String, String>()
        val text = arguments?.getString(ARG_QUERY)
        if (!text.isNullOrEmpty()) {
            val uri = Uri.parse("?$text")
            uri.queryParameterNames.forEach { key -> uri.getQueryParameter(key)?.let { query[key] = it } }
        } else {
            val tabId = arguments?.getString(ARG_TAB_ID)
            // An empty or missing tab id, or one with any non-digit such as "a1", sends "-1"; "12"
            // is sent as "12".
            query["tabCategoryId"] = if (tabId.isNullOrEmpty() || !tabId.all { it.isDigit() }) "-1" else tabId
        }
        // Set last, so it overrides any page given in the query text.
        query["page"] = "1"
        return query
    }

    private fun show(courses: List<CourseBaseModel>) {
        // A result that arrives after the view has gone is dropped here.
        val root = view ?: return
        // Null names show as empty text, and the tapped position indexes back into this same
        // courses list.
        showHomePage(root, getString(R.string.home_page_store), courses.map { it.name.orEmpty() }) { position ->
            val course = courses[position]
            DeeplinkNavigator.navigate(requireActivity(), DeeplinkModel().apply {
                screen = "COURSE_DETAILS"
                paramOne = course.id.toString()
                paramTwo = course.name
                paramSource = "courseListing"
            })
        }
        root.findViewById<View>(R.id.tv_home_page_title).setOnClickListener {
            startActivity(Intent(requireContext(), CourseListingActivity::class.java)
                .putExtra("PARAM_TAB_CATEGORY_ID", arguments?.getString(ARG_TAB_ID) ?: "")
                .putExtra("PARAM_QUERY_PARAM", arguments?.getString(ARG_QUERY) ?: ""))
        }
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    companion object {
        const val ARG_QUERY = "query"
        const val ARG_TAB_ID = "tabId"

        /**
         * Passes an empty tab id, so with an empty query storeQuery falls back to "-1".
         */
        @JvmStatic
        fun newInstance(query: String?, showToolbar: Boolean): FragmentFactory = newInstance(query, "", showToolbar)

        @JvmStatic
        fun newInstance(query: String?, tabId: String?, showToolbar: Boolean): FragmentFactory =
            FragmentFactory().apply { arguments = args(query, tabId, showToolbar) }

        @JvmStatic
        fun create(query: String?, tabId: String?, showToolbar: Boolean): FragmentFactory = newInstance(query, tabId, showToolbar)

        @JvmStatic
        fun args(query: String?, tabId: String?, showToolbar: Boolean): Bundle = Bundle().apply {
            putString(ARG_QUERY, query)
            putString(ARG_TAB_ID, tabId)
            putBoolean("showToolbar", showToolbar)
        }
    }
}
