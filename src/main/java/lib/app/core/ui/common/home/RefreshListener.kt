package lib.app.core.ui.common.home

/**
 * A home screen a page asks to read its data again.
 */
interface RefreshListener {
    fun onRefreshRequested()
}
