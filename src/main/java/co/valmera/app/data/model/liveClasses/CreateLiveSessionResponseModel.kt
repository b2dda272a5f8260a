package co.valmera.app.data.model.liveClasses

/**
 * A live class the server created (or refused: isLiveClassEliglible 0, with showRechargeButton 1
 * when a recharge would allow it), with what the broadcast screen joins with.
 */
class CreateLiveSessionResponseModel(var message: String? = null, var data: Data? = null) {
    class Data(
        var isLiveClassEliglible: Int? = null,
        var showRechargeButton: Int? = null,
        var liveSessionId: Int? = null,
        var uid: Int? = null,
        var channelName: String? = null,
        var appId: String? = null,
        var agoraId: String? = null,
        var chatId: String? = null,
        var title: String? = null,
        var tutorName: String? = null,
        var expectedDuration: Long? = null,
        var entityType: Int? = null,
        var entityId: Int? = null,
        var batchCode: String? = null,
        var showVideo: Int? = null,
        var showAspectRatio: Int? = null,
        var showFaceDetection: Int? = null,
        var orientationMode: Int? = null,
        var lowQuality: Int? = null,
        var cameraProfileMobile: Int? = null
    )
}
