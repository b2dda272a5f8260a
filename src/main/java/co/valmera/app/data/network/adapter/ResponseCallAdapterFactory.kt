package co.valmera.app.data.network.adapter

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Response
import retrofit2.Retrofit

/**
 * Lets an API method return retrofit2.Response<T> itself: the call runs on the caller's thread and
 * its response comes back whole, error responses included.
 */
class ResponseCallAdapterFactory : CallAdapter.Factory() {

    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        if (getRawType(returnType) != Response::class.java || returnType !is ParameterizedType) return null
        val bodyType = getParameterUpperBound(0, returnType)
        return object : CallAdapter<Any, Response<Any>> {
            override fun responseType(): Type = bodyType

            override fun adapt(call: Call<Any>): Response<Any> = call.execute()
        }
    }
}
