package co.valmera.app.data.model.antmedia.createSessionRM

/**
 * A streamed live class the server created, or refused (isLiveClassEliglible 0).
 */
class CreateData(var message: String? = null, var session: Session = Session()) {
    class Session(var liveSessionId: Int = 0, var isLiveClassEliglible: Int = 0, var showRechargeButton: Int = 0)
}
