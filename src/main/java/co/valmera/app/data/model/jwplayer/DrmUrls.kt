package co.valmera.app.data.model.jwplayer

/** Where a DRM-protected video's DASH manifest and its Widevine licence are fetched. */
data class DrmUrls(val manifestUrl: String?, val licenseUrl: String?)
