package main.app.core.ui.common.sharing

/**
 * A screen that opens the share dialog; it hears when the user shared.
 */
interface SharingListener {
    fun onShared(featureName: String?) {}
}
