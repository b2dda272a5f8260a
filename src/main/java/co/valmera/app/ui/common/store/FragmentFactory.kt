package co.valmera.app.ui.common.store

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.valmera.app.R
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.common.homeDataManager
import co.valmera.app.ui.common.showHomePage
import co.valmera.app.utils.rx.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable

/**
 * A home screen's store page: the organisation's courses, as the server lists them.
 */
open class FragmentFactory : BaseFragment() {

    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_home_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadData()
    }

    override fun loadData() {
        val schedulers = SchedulerProvider()
        disposables.add(homeDataManager().getLiveCourses(1, 20, arguments?.getString(ARG_QUERY) ?: "", "")
            .subscribeOn(schedulers.ioThread())
            .observeOn(schedulers.mainThread())
            .subscribe({ page ->
                isDataLoaded = true
                showHomePage(view, getString(R.string.home_page_store), page.liveCourseListModel.orEmpty().mapNotNull { it.name })
            }, { showHomePage(view, getString(R.string.home_page_store), emptyList()) }))
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    companion object {
        const val ARG_QUERY = "query"
        const val ARG_TAB_ID = "tabId"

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
