/*
 * Shows the tutor's batches on a home page titled with the reports string, one label per batch
 * made of its name and code, and opens a tapped batch's details on its tests tab through a
 * deeplink. Loading starts from onTabSelected or, when the fragment was created with loadAtOnce
 * true, as soon as the view exists. The request is held in a composite that is cleared when the
 * view is destroyed.
 */
package co.valmera.app.ui.tutor.home.dashboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.valmera.app.R
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.common.homeDataManager
import co.valmera.app.ui.common.showHomePage
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.DeeplinkNavigator
import co.valmera.app.utils.rx.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable

/**
 * The tutor home's reports page: the tutor's batches, read when the tab is selected; a batch opens
 * on its tests and their results.
 */
class DashboardFragment : BaseFragment() {

    /**
     * Holds the running batch request; clear rather than dispose leaves the same composite usable
     * for the requests of a later view.
     */
    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_home_page, container, false)

    override fun loadData() {
        val schedulers = SchedulerProvider()
        // Fetches on the io thread and handles the result on the main thread; a failure still
        // shows the page, with its title and no batches.
        disposables.add(homeDataManager().getHomeBatches()
            .subscribeOn(schedulers.ioThread())
            .observeOn(schedulers.mainThread())
            .subscribe({ batches ->
                isDataLoaded = true
                showHomePage(view, getString(R.string.home_page_reports), batches.map { getString(R.string.batch_name_code, it.name, it.batchCode) }) {
                    DeeplinkNavigator.openDeeplink(requireActivity(), DeeplinkModel().apply {
                        screen = "SCREEN_BATCH_DETAILS"
                        // The tap handler gets a position in the labels, and map builds them in
                        // the order of batches, so the position picks the same batch.
                        paramOne = batches[it].batchCode
                        paramTwo = AppConstants.TabType.TESTS.value
                    }, null)
                }
            }, { showHomePage(view, getString(R.string.home_page_reports), emptyList()) }))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Arguments are null for the no-argument newInstance, which makes this false and leaves
        // loading to onTabSelected.
        if (arguments?.getBoolean(ARG_LOAD_AT_ONCE) == true) loadData()
    }

    fun onTabSelected() {
        // A tab selected before the view exists or after it is destroyed loads nothing.
        if (view != null) loadData()
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    companion object {
        @JvmStatic
        fun newInstance(): DashboardFragment = DashboardFragment()

        private const val ARG_LOAD_AT_ONCE = "loadAtOnce"

        /**
         * loadAtOnce: the page is a screen of its own, with no tab to select it, so it loads when shown.
         */
        @JvmStatic
        fun newInstance(loadAtOnce: Boolean): DashboardFragment =
            DashboardFragment().apply { arguments = Bundle().apply { putBoolean(ARG_LOAD_AT_ONCE, loadAtOnce) } }
    }
}
