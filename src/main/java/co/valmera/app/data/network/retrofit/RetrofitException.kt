/*
 * Wraps a failed Retrofit call as a RuntimeException tagged NETWORK, HTTP or UNEXPECTED, built
 * only through the three companion factories. For HTTP failures, the init block parses the JSON
 * error body to fill errorMessage and set the token-expired and OTP-invalid flags that callers can
 * check. Any parsing failure is logged, and the fields keep whatever values they had reached.
 */
package co.valmera.app.data.network.retrofit

import co.valmera.app.ui.common.utils.ViewUtils
import java.io.IOException
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Response
import retrofit2.Retrofit
import timber.log.Timber

/**
 * errorCode defaults to the response status and is 0 when there is no response, as in the network
 * and unexpected factories.
 */
class RetrofitException private constructor(message: String?, val url: String?, response: Response<*>?, kind: ErrorKind, exception: Throwable?, retrofit: Retrofit?, errorCode: Int = (response?.code() ?: 0)) : RuntimeException(message, exception) {

    /* Identifies the event kind which triggered a [RetrofitException]. */
    enum class ErrorKind {
        /* An [IOException] occurred while communicating to the server. */
        NETWORK,
        /* An error response was received from the server. */
        HTTP,
        /**
         * An internal error occurred while attempting to execute a request.
         */
        UNEXPECTED
    }

    val response: Response<*>?
    val kind: ErrorKind
    private val retrofit: Retrofit?
    val errorCode:Int
    /**
     * Empty unless the error body parses as JSON; then it is the body's top-level "message", or
     * empty if absent.
     */
    var errorMessage=""

    /**
     * The HTTP status of the failed call (0 when it never got an answer).
     */
    val code: Int get() = errorCode
    /**
     * Set from data[0].tokenExpired or by an "Invalid Auth Provided" entry in errors[0].
     */
    var isTokenExpired = false
    var isOtpInvalid = false
    private var errorJson: JSONObject? = null

    init {
        this.response = response
        this.kind = kind
        this.retrofit = retrofit
        this.errorCode = errorCode
        // Any exception here, including malformed JSON or a non-object first array element, is
        // logged and leaves the remaining parsing undone.
        try {
            response?.errorBody()?.let { errorBody ->
                val errorBodyString = readErrorBody(errorBody)
                    errorBodyString?.let { bodyString ->
                        val json = JSONObject(bodyString)
                        errorMessage = json.optString("message")

                        // optJSONArray is non-null only when "data" holds an array, so object or
                        // string values are skipped. Only the first element is inspected.
                        if (json.has("data") && json.optJSONArray("data") != null) {
                            val dataJsonArray = JSONArray(json.getString("data"))
                            if (dataJsonArray.length() > 0) {
                                val dataObject = dataJsonArray.getJSONObject(0)

                                if (dataObject.has("tokenExpired")) {
                                    isTokenExpired = ViewUtils.intToBoolean(dataObject.getInt("tokenExpired"))
                                }

                                if (dataObject.has("otpInvalid")) {
                                    isOtpInvalid = ViewUtils.intToBoolean(dataObject.getInt("otpInvalid"))
                                }
                            }
                        }

                        // Checked after "data", so this can only turn isTokenExpired on. For
                        // example, {"errors":[{"message":"Invalid Auth Provided"}]} sets it to
                        // true whatever data[0] said.
                        if (json.has("errors") && json.optJSONArray("errors") != null) {
                            val dataJsonArray = JSONArray(json.getString("errors"))
                            if (dataJsonArray.length() > 0) {
                                val errorObject = dataJsonArray.getJSONObject(0)

                                if (errorObject.has("message") && errorObject.getString("message") == "Invalid Auth Provided") {
                                    isTokenExpired = true
                                }

                            }
                        }
                        // Stored only when every step above completed without throwing; it is then
                        // shown by toString.
                        errorJson = json
                    }
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * Returns null when both reads come back blank, so the init block skips parsing. An
     * IOException propagates to the init block's catch.
     */
    @Throws(IOException::class)
    private fun readErrorBody(errorBody: ResponseBody): String? {
        var rawString = errorBody.string()

        if (rawString.isNotBlank())
            return rawString

        // Falls back to reading the body as a character stream
        rawString = errorBody.charStream().readLines().joinToString("\n")

        if (rawString.isNotBlank())
            return rawString

        return null
    }

    override fun toString(): String {
        return """
            RetrofitException{
            url='$url'
            , response=$response
            , kind=$kind
            , errorCode=$errorCode
            , errorMessage='$errorMessage'
            , isTokenExpired=$isTokenExpired
            , isOtpInvalid=$isOtpInvalid
            , errorJsonObject=$errorJson
            }
            """.trimIndent()
    }

    companion object {
        @JvmStatic
        fun create(url: String?, response: Response<*>?, retrofit: Retrofit?): RetrofitException {
            // For example, status 401 with message "Unauthorized" gives "401 Unauthorized". A null
            // response gives "null null".
            val message = response?.code().toString() + ' ' + response?.message()
            return RetrofitException(message, url, response, ErrorKind.HTTP, null, retrofit)
        }

        /**
         * No url or response, so errorCode is 0 and no error body is parsed. The IOException
         * becomes the cause.
         */
        fun networkError(exception: IOException?): RetrofitException {
            return RetrofitException(exception?.message, null, null, ErrorKind.NETWORK, exception,null)
        }

        /**
         * Same as networkError but tagged UNEXPECTED, and it accepts any Throwable as the cause.
         */
        fun unexpectedError(exception: Throwable?): RetrofitException {
            return RetrofitException(exception?.message, null, null, ErrorKind.UNEXPECTED, exception,null)
        }

    }

}
