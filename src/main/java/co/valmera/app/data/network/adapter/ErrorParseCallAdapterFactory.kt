/*
 * Wraps the adapter that RxJava2CallAdapterFactory picks for a return type, so that the reactive
 * stream it gives back swaps its error for a RetrofitException before subscribers see it. get asks
 * the RxJava factory first and declines any type that factory declines. adapt attaches
 * onErrorResumeNext to whichever reactive type came back. asRetrofitException maps the error and
 * passes the Retrofit instance on to RetrofitException.create.
 */
package co.valmera.app.data.network.adapter

import co.valmera.app.data.network.retrofit.RetrofitException
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import java.io.IOException
import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

/**
 * Adapts calls to RxJava 2 types and turns every error they end with into a RetrofitException:
 * HTTP for an error response, NETWORK for an IOException, UNEXPECTED for anything else.
 */
class ErrorParseCallAdapterFactory private constructor() : CallAdapter.Factory() {

    /**
     * A single delegate made with create(), whose calls run on the subscribing thread, so any
     * scheduling stays with the caller's subscribeOn.
     */
    private val rxFactory = RxJava2CallAdapterFactory.create()

    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        @Suppress("UNCHECKED_CAST")
        val adapter = rxFactory.get(returnType, annotations, retrofit) as CallAdapter<Any, Any>? ?: return null
        return ErrorParsingAdapter(retrofit, adapter)
    }

    private class ErrorParsingAdapter(
        private val retrofit: Retrofit,
        private val wrapped: CallAdapter<Any, Any>
    ) : CallAdapter<Any, Any> {

        /**
         * The body type is the wrapped adapter's, so converters are chosen exactly as without this
         * wrapper.
         */
        override fun responseType(): Type = wrapped.responseType()

        override fun adapt(call: Call<Any>): Any {
            // Any other adapted type passes through untouched, and its errors are not mapped.
            return when (val adapted = wrapped.adapt(call)) {
                is Observable<*> -> adapted.onErrorResumeNext { e: Throwable -> Observable.error(asRetrofitException(e)) }
                is Single<*> -> adapted.onErrorResumeNext { e: Throwable -> Single.error(asRetrofitException(e)) }
                is Completable -> adapted.onErrorResumeNext { e: Throwable -> Completable.error(asRetrofitException(e)) }
                is Maybe<*> -> adapted.onErrorResumeNext { e: Throwable -> Maybe.error(asRetrofitException(e)) }
                is Flowable<*> -> adapted.onErrorResumeNext { e: Throwable -> Flowable.error(asRetrofitException(e)) }
                else -> adapted
            }
        }

        /**
         * An error that is already a RetrofitException comes back as is, so it is never wrapped
         * twice.
         */
        private fun asRetrofitException(throwable: Throwable): RetrofitException {
            return when (throwable) {
                is RetrofitException -> throwable
                is HttpException -> {
                    val response = throwable.response()
                    // The URL comes from the raw response's request and is null when the exception
                    // carries no response.
                    RetrofitException.create(response?.raw()?.request?.url?.toString(), response, retrofit)
                }
                is IOException -> RetrofitException.networkError(throwable)
                else -> RetrofitException.unexpectedError(throwable)
            }
        }
    }

    companion object {
        /**
         * The constructor is private, so this is how Java and Kotlin callers get an instance.
         */
        @JvmStatic
        fun create(): CallAdapter.Factory = ErrorParseCallAdapterFactory()
    }
}
