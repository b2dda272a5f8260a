/*
 * Shows the notifications page. It inflates the shared home-page layout and fills it through
 * showHomePage with the notifications title and an empty item list. Listener declares no methods,
 * so a host that implements it takes on no callbacks.
 */
package lib.app.core.ui.common.profile.notification

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.valmera.app.R
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.common.showHomePage

/**
 * A profile's notifications page.
 */
class NotificationFragment : BaseFragment() {

    /**
     * The screen that hosts it.
     */
    interface Listener

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_home_page, container, false).also {
            showHomePage(it, getString(R.string.home_page_notifications), emptyList())
        }
}
