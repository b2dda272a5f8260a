package co.valmera.app.data.model.liveClasses

import co.valmera.app.data.model.base.JsonParcelable

/**
 * The warning shown when the tutor's live-class credit runs out.
 */
class CreditsExhaustedMessage(var title: String? = null, var message: String? = null) : JsonParcelable() {
    companion object {
        @JvmField
        val CREATOR = JsonCreator(CreditsExhaustedMessage::class.java)
    }
}
