/*
 * A fragment that fetches one dynamic page and renders it with the shared showHomePage helper.
 * newInstance and both create overloads pack the query, screen, toolbar flag and subscription
 * title into arguments. loadData runs once the view is created and requests the page for the
 * screen and query; show then lists the item titles. A tapped item plays its video template when
 * it has one and otherwise opens its deeplink, and the request is cleared when the view is
 * destroyed.
 */
package co.valmera.app.ui.common.dynamic

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.valmera.app.R
import co.valmera.app.data.model.dynamiccards.DynamicPageModel
import co.valmera.app.data.model.dynamiccards.Fixed
import co.valmera.app.data.model.tabs.CallHelpModel
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.common.homeDataManager
import co.valmera.app.ui.common.showHomePage
import co.valmera.app.ui.tutor.grow.videos.GrowVideoPlayActivity
import co.valmera.app.utils.DeeplinkNavigator
import co.valmera.app.utils.rx.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable

/**
 * A home screen's HOME or GROW page, or a dynamic screen's page: the rows the server holds for the
 * tab's query (else for its screen), each opening its link or playing its video template, under
 * the subscription card's title when the home carries one; and the call-help action of the home's
 * button.
 */
class DynamicFragmentFactory : BaseFragment() {

    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_home_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadData()
    }

    override fun loadData() {
        val args = requireArguments()
        val schedulers = SchedulerProvider()
        // Either argument may be null; the screen is sent alongside the query.
        disposables.add(homeDataManager().getDynamicPage(args.getString(ARG_SCREEN), args.getString(ARG_QUERY))
            .subscribeOn(schedulers.ioThread())
            .observeOn(schedulers.mainThread())
            .subscribe({
                // Marked loaded only on success, so a failed load leaves the flag false.
                isDataLoaded = true
                // A missing data block or item list shows as an empty page.
                show(it.data?.title, it.data?.items.orEmpty())
            }, { show(null, emptyList()) }))
    }

    private fun show(title: String?, items: List<DynamicPageModel.Item>) {
        // A subscription title, when given, wins over the server's title. The click position
        // indexes the same list whose titles were shown.
        showHomePage(view, requireArguments().getString(ARG_TITLE) ?: title, items.map { it.title.orEmpty() }) { position ->
            val item = items[position]
            val template = item.videoTemplate
            // A video template takes precedence over the deeplink.
            if (template != null) {
                startActivity(GrowVideoPlayActivity.createTemplateIntent(requireContext(), template, item.categoryType))
            } else {
                DeeplinkNavigator.openDeeplink(requireActivity(), item.deeplink)
            }
        }
    }

    /**
     * Dials the number of the organisation's help line.
     */
    fun onCallHelpClicked(callHelp: CallHelpModel) {
        // ACTION_DIAL only fills in the dialer, and the user still places the call, so no call
        // permission is needed.
        startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + callHelp.mobile)))
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    companion object {
        private const val ARG_QUERY = "query"
        private const val ARG_SCREEN = "screen"
        private const val ARG_TITLE = "title"
        private const val ARG_TOOLBAR = "showToolbar"

        @JvmStatic
        fun newInstance(query: String?, subscription: Fixed.FixedModel?, showToolbar: Boolean, screen: String?): DynamicFragmentFactory =
            DynamicFragmentFactory().apply {
                arguments = Bundle().apply {
                    putString(ARG_QUERY, query)
                    putString(ARG_SCREEN, screen)
                    putBoolean(ARG_TOOLBAR, showToolbar)
                    putString(ARG_TITLE, subscription?.title)
                }
            }

        @JvmStatic
        fun create(query: String?, subscription: Fixed.FixedModel?, showToolbar: Boolean, screen: String?): DynamicFragmentFactory =
            newInstance(query, subscription, showToolbar, screen)

        /**
         * Same as the four-argument form with no screen.
         */
        @JvmStatic
        fun create(query: String?, subscription: Fixed.FixedModel?, showToolbar: Boolean): DynamicFragmentFactory =
            newInstance(query, subscription, showToolbar, null)
    }
}
