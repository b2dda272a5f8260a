package shared.base.app.ui.common.videostore.webview

import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.videostore.content.ContentBaseModel
import co.valmera.app.utils.ErrorLogger
import com.google.gson.Gson
import com.google.gson.JsonParseException

/**
 * Reads what a store page hands the app as JSON: a link to a screen, or an item of a course.
 * Text that is not such JSON gives null.
 */
object WebViewParser {

    private val gson = Gson()

    fun parseDeeplink(json: String): DeeplinkModel? = parse(json, DeeplinkModel::class.java)

    fun parseDeeplinkV2(json: String): DeeplinkModel? = parse(json, DeeplinkModel::class.java)

    fun parseContent(json: String?): ContentBaseModel? = json?.let { parse(it, ContentBaseModel::class.java) }

    /** The JSON as a single-quoted JavaScript string, for a script that hands it to the page. */
    @JvmStatic
    fun quoted(json: Any): String = "'" + json.toString().replace("\\", "\\\\").replace("'", "\\'") + "'"

    private fun <T> parse(json: String, type: Class<T>): T? = try {
        gson.fromJson(json, type)
    } catch (e: JsonParseException) {
        ErrorLogger.logException(e)
        null
    }
}
