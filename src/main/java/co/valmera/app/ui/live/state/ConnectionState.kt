package co.valmera.app.ui.live.state

/**
 * The state of the device's connection during a live session; its ordinal tags the snackbar that
 * reports it.
 */
enum class ConnectionState {
    NETWORK_CONNECTED, NETWORK_DISCONNECTED
}
