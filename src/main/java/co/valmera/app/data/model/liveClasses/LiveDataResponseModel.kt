package co.valmera.app.data.model.liveClasses

import co.valmera.app.data.model.common.deeplink.DeeplinkModel

/**
 * What going live for a batch or courses starts from: the tutor's live hours, the students the
 * class reaches, a title to start with, and an offer to show.
 */
class LiveDataResponseModel(var data: LiveData? = null) {
    class LiveData(
        var durationAlloted: String? = null,
        var durationLeft: String? = null,
        var percentage: Double? = null,
        var maxStudents: Int? = null,
        var prefilledTitle: String? = null,
        var rechargeMessage: String = "",
        var liveCardPromo: LiveCardPromo? = null
    )

    class LiveCardPromo(var text: String? = null, var bgColor: String? = null, var icon: String? = null, var deeplink: DeeplinkModel? = null)
}
