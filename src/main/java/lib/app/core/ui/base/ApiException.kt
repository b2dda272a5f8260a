package lib.app.core.ui.base

import co.valmera.app.data.network.retrofit.RetrofitException

/**
 * A failed server call as a view model hands it to its screen: the call's error as Retrofit gave
 * it, when it was one.
 */
class ApiException(cause: Throwable) : Exception(cause.message, cause) {
    val retrofitException: RetrofitException? = cause as? RetrofitException
}
