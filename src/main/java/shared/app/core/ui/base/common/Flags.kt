package shared.app.core.ui.base.common

/**
 * A server flag is set when it is 1.
 */
fun Int?.isFlagSet(): Boolean = this == 1
