package co.valmera.app.ui.common.dynamic

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.valmera.app.R
import co.valmera.app.data.model.dynamiccards.Fixed
import co.valmera.app.data.model.tabs.CallHelpModel
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.common.showHomePage

/**
 * A home screen's HOME or GROW page, as the tabs response sets it up: the subscription card it
 * carries, and the call-help action of the home's button.
 */
class DynamicFragmentFactory : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_home_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        showHomePage(view, args.getString(ARG_TITLE), listOfNotNull(args.getString(ARG_SUBTITLE), args.getString(ARG_CTA)))
    }

    /**
     * Dials the number of the organisation's help line.
     */
    fun onCallHelpClicked(callHelp: CallHelpModel) {
        startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + callHelp.mobile)))
    }

    companion object {
        private const val ARG_QUERY = "query"
        private const val ARG_SCREEN = "screen"
        private const val ARG_TITLE = "title"
        private const val ARG_SUBTITLE = "subtitle"
        private const val ARG_CTA = "cta"
        private const val ARG_TOOLBAR = "showToolbar"

        @JvmStatic
        fun newInstance(query: String?, subscription: Fixed.FixedModel?, showToolbar: Boolean, screen: String?): DynamicFragmentFactory =
            DynamicFragmentFactory().apply {
                arguments = Bundle().apply {
                    putString(ARG_QUERY, query)
                    putString(ARG_SCREEN, screen)
                    putBoolean(ARG_TOOLBAR, showToolbar)
                    putString(ARG_TITLE, subscription?.title ?: screen)
                    putString(ARG_SUBTITLE, subscription?.subTitle)
                    putString(ARG_CTA, subscription?.ctaText)
                }
            }

        @JvmStatic
        fun create(query: String?, subscription: Fixed.FixedModel?, showToolbar: Boolean, screen: String?): DynamicFragmentFactory =
            newInstance(query, subscription, showToolbar, screen)

        @JvmStatic
        fun create(query: String?, subscription: Fixed.FixedModel?, showToolbar: Boolean): DynamicFragmentFactory =
            newInstance(query, subscription, showToolbar, null)
    }
}
