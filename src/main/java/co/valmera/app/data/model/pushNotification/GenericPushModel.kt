package co.valmera.app.data.model.pushNotification

import com.google.gson.annotations.SerializedName

/**
 * A push notification's payload: where its tap leads. openLinkExternally YES opens openUrl in the
 * browser; INVALID with a deeplink (a DeeplinkModel's JSON) opens that screen; otherwise openUrl
 * in the app's web view, or home without one.
 */
data class GenericPushModel(
    @SerializedName("openLinkExternally") val openLinkExternally: Int = 0,
    @SerializedName("deeplink") val deeplink: String? = null,
    @SerializedName("openUrl") val openUrl: String = ""
)
