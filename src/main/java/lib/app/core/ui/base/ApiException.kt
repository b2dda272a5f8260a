package lib.app.core.ui.base

import co.valmera.app.data.network.retrofit.RetrofitException

/**
 * A failed backend call as a view model hands it to its screen: the call's error, and the
 * server's answer to it.
 */
class ApiException(val retrofitException: RetrofitException) : Exception(retrofitException.errorMessage, retrofitException) {

    val errorResponse: ErrorResponse get() = ErrorResponse(retrofitException.errorMessage)

    class ErrorResponse(val message: String?)
}
