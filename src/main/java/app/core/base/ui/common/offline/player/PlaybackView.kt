package app.core.base.ui.common.offline.player

import co.valmera.app.data.model.jwplayer.DrmUrls
import co.valmera.app.ui.base.ActivityView
import com.google.gson.JsonObject

/**
 * The online player's side of its presenter.
 */
interface PlaybackView : ActivityView {
    fun onVideoUrlFetched(url: String?)

    /** The device's address as the server saw it ({"ip": ..}), for the error report props. */
    fun onIpAddressFetched(json: JsonObject?, props: HashMap<String, Any>)

    fun onDrmUrlsFetched(urls: DrmUrls?)
}
