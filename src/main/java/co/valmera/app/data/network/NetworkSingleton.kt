/*
 * Builds and caches the Retrofit clients the app uses to reach its API, chat, GraphQL, multimedia
 * and IP-lookup endpoints. Each getter creates its Retrofit the first time it is called and
 * returns the same instance afterwards, except for the IP-lookup and multimedia getters. Every
 * OkHttp client except the IP-lookup one comes from newClientBuilder, which adds an interceptor
 * that stamps app, device and org-settings headers on each outgoing request. Most clients pin the
 * API or chat host to two public keys that come from native methods, so either key is accepted.
 * The converters share a single Gson instance from getGson.
 */
package co.valmera.app.data.network

import android.os.Build
import co.valmera.app.ValmeraApplication
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import co.valmera.app.data.network.adapter.ErrorParseCallAdapterFactory
import co.valmera.app.data.network.adapter.ResponseCallAdapterFactory
import co.valmera.app.data.network.config.AppUrls
import co.valmera.app.data.prefs.PreferenceHelper
import co.valmera.app.utils.AppUtils
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.CertificatePinner
import okhttp3.Dispatcher
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Singleton
class NetworkSingleton @Inject constructor(private val prefs: PreferenceHelper) {

    /**
     * Implemented natively through JNI; getPublicKey and getPublicKeyNew supply the two pins added
     * for each pinned host below.
     */
    external fun getPublicKey(): String

    external fun getPublicKeyNew(): String

    /**
     * Native getter for the host name that the API, CMS, GraphQL and plain clients pin against.
     */
    external fun getPinnedUrlApi(): String

    external fun getPinnedUrlChatApi(): String

    /**
     * Default connect, read and write timeouts in seconds; all three are 20.
     */
    private val connectTimeout: Int = 20
    private lateinit var apiRetrofit : Retrofit
    private lateinit var nonPinnedRetrofit: Retrofit
    private lateinit var qlRetrofit : Retrofit
    private val writeTimeout: Int = 20
    private val readTimeout: Int = 20
    private lateinit var gson: Gson
    private lateinit var chatRetrofit : Retrofit
    private lateinit var cmsRetrofit : Retrofit
    private lateinit var ipAddressRetrofit : Retrofit
    private lateinit var plainRetrofit: Retrofit

    private lateinit var multimediaRetrofit : Retrofit
    /**
     * Connect timeout used to build the current multimediaRetrofit; null until the first build, so
     * the first call always builds.
     */
    private var multimediaTimeOut : Long? = null


    /**
     * Shared starting point for the default clients: 20 s connect, read and write timeouts plus
     * the header interceptor.
     */
    private fun defaultClientBuilder(): OkHttpClient.Builder {
        return newClientBuilder(connectTimeout.toLong(), readTimeout.toLong(), writeTimeout.toLong())
    }

    private fun newClientBuilder(globalTimeout: Long, readTimeout: Long, writeTimeout: Long): OkHttpClient.Builder {

        val interceptorBuilder = OkHttpClient.Builder()

        // The lambda runs on every request, so prefs are read again each time and changed org
        // settings or the WebEngage id apply without rebuilding any client.
        interceptorBuilder.addInterceptor receive@{ chain: Interceptor.Chain ->

            val request: Request = chain.request()
            // header() replaces any value the caller already set under the same name. Missing org
            // settings give empty region and accept-language values, and the language is
            // lowercased. Device-Details reads like "brand_model_SDK-34".
            val builder = request.newBuilder()
                .header("User-Agent", "Mobile-Android")
                .header("App-Version", "1.4.63.5")
                .header("Api-Version", "29")
                .header("Device-Id", ValmeraApplication.getDeviceId())
                .header("Device-Details", Build.BRAND + "_" + Build.MODEL + "_SDK-" + Build.VERSION.SDK_INT)
                .header("region", prefs.getOrgSettings()?.data?.countryCode ?: "")
                .header("accept-language", prefs.getOrgSettings()?.data?.defaultLanguage?.lowercase(Locale.ROOT) ?: "")
                .header("x-chrome-version", AppUtils.getChromeVersion(ValmeraApplication.appContext))
                .header("x-webview-version", AppUtils.getWebViewVersionNumber(ValmeraApplication.appContext))
                .header("WebEngage-Luid",  prefs.getWebEngageLuid() ?: "")

            // Keeps the original method and body, so only the headers differ from the caller's
            // request.
            val newRequest:Request = builder
                .method(request.method, request.body)
                .build()

            chain.proceed(newRequest)
        }

        interceptorBuilder.connectTimeout(globalTimeout, TimeUnit.SECONDS)
        interceptorBuilder.readTimeout(readTimeout, TimeUnit.SECONDS)
        interceptorBuilder.writeTimeout(writeTimeout, TimeUnit.SECONDS)
        return interceptorBuilder
    }

    fun getApiRetrofit(): Retrofit {
        if(!this::apiRetrofit.isInitialized) {
            val okHttpClient = defaultClientBuilder()

            // Two pins for one host: the handshake passes if the server chain matches either key.
            okHttpClient.certificatePinner(
                CertificatePinner.Builder()
                    .add(
                        getPinnedUrlApi(),
                        getPublicKey()
                    )
                    .add(
                        getPinnedUrlApi(),
                        getPublicKeyNew()
                    )
                    .build()
            )
            // Retrofit asks call adapter factories in the order they were added, so
            // ErrorParseCallAdapterFactory gets the first chance to adapt each return type.
            apiRetrofit = Retrofit.Builder()
                .baseUrl(AppUrls.getApiBaseUrl())
                .addConverterFactory(GsonConverterFactory.create(getGson()))
                .addCallAdapterFactory(ErrorParseCallAdapterFactory.create())
                .addCallAdapterFactory(ResponseCallAdapterFactory())
                .client(okHttpClient.build())
                .build()
        }

        return apiRetrofit
    }

    fun getChatRetrofit(): Retrofit {
        if(!this::chatRetrofit.isInitialized) {
            val okHttpClient = defaultClientBuilder()

            okHttpClient.certificatePinner(
                CertificatePinner.Builder()
                    .add(
                        getPinnedUrlChatApi(),
                        getPublicKey()
                    )
                    .add(
                        getPinnedUrlChatApi(),
                        getPublicKeyNew()
                    )
                    .build()
            )
            // Uses a GsonConverterFactory with its own default Gson rather than the shared
            // getGson() instance.
            chatRetrofit = Retrofit.Builder()
                .baseUrl(AppUrls.getChatBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(ErrorParseCallAdapterFactory.create())
                .addCallAdapterFactory(ResponseCallAdapterFactory())
                .client(okHttpClient.build())
                .build()
        }

        return chatRetrofit
    }

    fun getCmsRetrofit(): Retrofit {
        if(!this::cmsRetrofit.isInitialized) {
            val okHttpClient = defaultClientBuilder()

            okHttpClient.certificatePinner(
                CertificatePinner.Builder()
                    .add(
                       getPinnedUrlApi(),
                        getPublicKey()
                    )
                    .add(
                      getPinnedUrlApi(),
                        getPublicKeyNew()
                    )
                    .build()
            )
            // Same host, pins, converter and adapters as getApiRetrofit, but kept as a separate
            // cached instance with its own OkHttp client.
            cmsRetrofit = Retrofit.Builder()
                .baseUrl(AppUrls.getApiBaseUrl())
                .addConverterFactory(GsonConverterFactory.create(getGson()))
                .addCallAdapterFactory(ErrorParseCallAdapterFactory.create())
                .addCallAdapterFactory(ResponseCallAdapterFactory())
                .client(okHttpClient.build())
                .build()
        }

        return cmsRetrofit
    }

    fun getQlRetrofit(): Retrofit {
        if(!this::qlRetrofit.isInitialized) {
            // Shorter 10 s timeouts than the default clients.
            val builder = newClientBuilder(10,10,10)
            // Limits this client to 5 requests in flight in total and per host; any further calls
            // queue in the dispatcher.
            val dispatcher = Dispatcher()
            dispatcher.maxRequestsPerHost = 5
            dispatcher.maxRequests = 5
            builder.dispatcher(dispatcher)

            builder.certificatePinner(
                CertificatePinner.Builder()
                    .add(
                        getPinnedUrlApi(),
                        getPublicKey()
                    )
                    .add(
                        getPinnedUrlApi(),
                        getPublicKeyNew()
                    )
                    .build()
            )
            qlRetrofit = Retrofit.Builder()
                .baseUrl(AppUrls.getGraphQlBaseUrl())
                .addConverterFactory(GsonConverterFactory.create(getGson()))
                .addCallAdapterFactory(ErrorParseCallAdapterFactory.create())
                .addCallAdapterFactory(ResponseCallAdapterFactory())
                .client(builder.build())
                .build()
        }

        return qlRetrofit
    }


    /**
     * Lazily creates a Gson with default settings, shared by every converter except the chat one.
     */
    fun getGson(): Gson {
        if (!this::gson.isInitialized)
            gson = GsonBuilder()
                .create()
        return gson
    }

    /**
     * Builds a new Retrofit on every call and overwrites the field. It has no custom client, so it
     * has none of the headers, timeouts or pins from newClientBuilder.
     */
    fun getIpAddRetrofit() : Retrofit {
        ipAddressRetrofit = Retrofit.Builder()
            .baseUrl("https://api.ipify.org")
            .addConverterFactory(GsonConverterFactory.create(getGson()))
            .addCallAdapterFactory(ErrorParseCallAdapterFactory.create())
            .addCallAdapterFactory(ResponseCallAdapterFactory())
            .build()

        return ipAddressRetrofit
    }

    fun getPlainRetrofit(): Retrofit {
        if(!this::plainRetrofit.isInitialized) {
            val okHttpClient = defaultClientBuilder()

            okHttpClient.certificatePinner(
                CertificatePinner.Builder()
                    .add(
                        getPinnedUrlApi(),
                        getPublicKey()
                    )
                    .add(
                        getPinnedUrlApi(),
                        getPublicKeyNew()
                    )
                    .build()
            )

            // Pinned like the API client but has no custom call adapter factories, so only
            // Retrofit's built-in adapters apply.
            plainRetrofit = Retrofit.Builder()
                .baseUrl(AppUrls.getApiBaseUrl())
                .addConverterFactory(GsonConverterFactory.create(getGson()))
                .client(okHttpClient.build())
                .build()
        }

        return plainRetrofit

    }

    fun getNonPinnedRetrofit() : Retrofit {
        if(!this::nonPinnedRetrofit.isInitialized) {
            // Default headers and timeouts, but no certificate pinner is set.
            val client = defaultClientBuilder().build()

            nonPinnedRetrofit = Retrofit.Builder()
                .baseUrl(AppUrls.getApiBaseUrl())
                .addConverterFactory(GsonConverterFactory.create(getGson()))
                .addCallAdapterFactory(ErrorParseCallAdapterFactory.create())
                .addCallAdapterFactory(ResponseCallAdapterFactory())
                .client(client)
                .build()
        }

        return nonPinnedRetrofit
    }

    /**
     * Rebuilt whenever timeOut differs from the last build. For example, a call with 60 and then
     * one with the default 20 builds twice. Only the connect timeout changes; read and write stay
     * at 20 s. No pinner is set.
     */
    fun getMultimediaRetrofit(timeOut : Long = connectTimeout.toLong()) : Retrofit {
        if(!this::multimediaRetrofit.isInitialized || multimediaTimeOut != timeOut) {
            val client = defaultClientBuilder()
                .connectTimeout(timeOut, TimeUnit.SECONDS)
                .build()
            multimediaTimeOut = timeOut
            multimediaRetrofit = Retrofit.Builder()
                .baseUrl(AppUrls.getMultimediaBaseUrl())
                .addConverterFactory(GsonConverterFactory.create(getGson()))
                .addCallAdapterFactory(ErrorParseCallAdapterFactory.create())
                .addCallAdapterFactory(ResponseCallAdapterFactory())
                .client(client)
                .build()
        }

        return multimediaRetrofit

    }
}
