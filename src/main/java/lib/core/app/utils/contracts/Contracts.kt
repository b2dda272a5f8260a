package lib.core.app.utils.contracts

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

/**
 * Starts the screen the intent names and hands its answer back as JSON for a web page: "status"
 * (SUCCESS for RESULT_OK, else FAILURE) with each extra of the result by its name.
 */
open class JsonResultContract : ActivityResultContract<Intent, JsonObject?>() {

    override fun createIntent(context: Context, input: Intent): Intent = input

    override fun parseResult(resultCode: Int, intent: Intent?): JsonObject? {
        val result = JsonObject()
        result.addProperty("status", if (resultCode == Activity.RESULT_OK) "SUCCESS" else "FAILURE")
        val extras = intent?.extras ?: return result
        for (key in extras.keySet()) {
            @Suppress("DEPRECATION")
            val value = extras.get(key) ?: continue
            result.add(key, try {
                Gson().toJsonTree(value)
            } catch (e: RuntimeException) {
                JsonPrimitive(value.toString())
            })
        }
        return result
    }
}

/** A screen a link opens (such as picking contacts), answering the page. */
class DeeplinkContract : JsonResultContract()

/** The payment screen, answering the page with the payment's outcome. */
class PaymentContract : JsonResultContract()

/** The video player, answering the page with where the video was left. */
class PlayerContract : JsonResultContract()
