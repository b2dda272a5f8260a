package co.valmera.app.ui.base;

/**
 * Where a view model's piece of work stands.
 */
public enum ResourceStatus {
    LOADING, SUCCESS, ERROR
}
