package co.valmera.app.ui.common.legacystore

import co.valmera.app.ui.common.store.FragmentFactory

/**
 * The older store page (SCREEN_STORE_OLD): the store's courses, opened on the tab a link names.
 */
class StoreFragmentFactory : FragmentFactory() {
    companion object {
        @JvmStatic
        fun newInstance(tabId: String): StoreFragmentFactory =
            StoreFragmentFactory().apply { arguments = args(null, tabId, false) }

        @JvmStatic
        fun newInstance(showToolbar: Boolean): StoreFragmentFactory =
            StoreFragmentFactory().apply { arguments = args(null, "", showToolbar) }
    }
}
