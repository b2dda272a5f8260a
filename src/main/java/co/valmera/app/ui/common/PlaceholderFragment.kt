package co.valmera.app.ui.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import co.valmera.app.ui.base.BaseFragment

/**
 * An empty page, for a tab the app has no screen for. A BaseFragment, as the home screens take
 * every page for one.
 */
class PlaceholderFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context)
}
