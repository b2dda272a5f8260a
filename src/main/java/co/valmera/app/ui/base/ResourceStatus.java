package co.valmera.app.ui.base;

/**
 * Where a call that a screen observes stands.
 */
public enum ResourceStatus {
    LOADING, SUCCESS, ERROR
}
