package co.valmera.app.ui.base

/**
 * Where a screen's request stands.
 */
enum class ResourceStatus {
    LOADING, SUCCESS, ERROR
}
