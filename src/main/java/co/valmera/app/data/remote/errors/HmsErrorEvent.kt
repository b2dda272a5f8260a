package co.valmera.app.data.remote.errors

/**
 * Where an error of the live session came from, as it is logged.
 */
enum class HmsErrorEvent {
    HMS_STANDARD_ERR, API_ERR
}
