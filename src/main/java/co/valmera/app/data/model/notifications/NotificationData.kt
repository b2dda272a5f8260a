/*
 * Models one notification both as Gson reads it from the server and as it is passed between
 * screens in a Parcel, and ListResponse wraps a page of them. Every field is nullable and starts
 * null, so any key the server leaves out stays null. The Parcel constructor reads the fourteen
 * fields in the same order writeToParcel writes them.
 */
package co.valmera.app.data.model.notifications

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A notification as the lists show it: type is its title, recipients the labels of whom it went
 * to ("2 Batch(s), 1 Course(s)"), deeplinkForEdit the landing screen as JSON, and scheduledAt
 * ("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'") set while it waits to be sent.
 */
class NotificationData() : Parcelable {
    /**
     * The JSON key has a leading underscore, and the property name keeps it.
     */
    @SerializedName("_id")
    var _id: String? = null

    @SerializedName("type")
    var type: String? = null

    @SerializedName("message")
    var message: String? = null

    @SerializedName("sendSMS")
    var sendSMS: Int? = null

    @SerializedName("deeplinkForEdit")
    var deeplinkForEdit: String? = null

    @SerializedName("scheduledAt")
    var scheduledAt: String? = null

    @SerializedName("imageUrl")
    var imageUrl: String? = null

    @SerializedName("imageName")
    var imageName: String? = null

    @SerializedName("recipients")
    var recipients: String? = null

    @SerializedName("notificationDate")
    var notificationDate: String? = null

    @SerializedName("createdAt")
    var createdAt: String? = null

    @SerializedName("iconUrl")
    var iconUrl: String? = null

    @SerializedName("tutorName")
    var tutorName: String? = null

    @SerializedName("isRead")
    var isRead: Int? = null

    constructor(parcel: Parcel) : this() {
        _id = parcel.readString()
        type = parcel.readString()
        message = parcel.readString()
        // readValue pairs with writeValue, which writes a type tag before the int, or a null
        // marker, so a null sendSMS comes back null.
        sendSMS = parcel.readValue(Int::class.java.classLoader) as Int?
        deeplinkForEdit = parcel.readString()
        scheduledAt = parcel.readString()
        imageUrl = parcel.readString()
        imageName = parcel.readString()
        recipients = parcel.readString()
        notificationDate = parcel.readString()
        createdAt = parcel.readString()
        iconUrl = parcel.readString()
        tutorName = parcel.readString()
        // Uses the same readValue pairing as sendSMS, so isRead keeps its null.
        isRead = parcel.readValue(Int::class.java.classLoader) as Int?
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeString(type)
        parcel.writeString(message)
        parcel.writeValue(sendSMS)
        parcel.writeString(deeplinkForEdit)
        parcel.writeString(scheduledAt)
        parcel.writeString(imageUrl)
        parcel.writeString(imageName)
        parcel.writeString(recipients)
        parcel.writeString(notificationDate)
        parcel.writeString(createdAt)
        parcel.writeString(iconUrl)
        parcel.writeString(tutorName)
        parcel.writeValue(isRead)
    }

    override fun describeContents(): Int = 0

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android looks up
     * to rebuild it from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<NotificationData> {
        override fun createFromParcel(parcel: Parcel): NotificationData = NotificationData(parcel)

        override fun newArray(size: Int): Array<NotificationData?> = arrayOfNulls(size)
    }

    /**
     * A page of one list (RECEIVED, SENT or SCHEDULED) with the number of scheduled ones.
     */
    class ListResponse {
        /**
         * The page sits under "data". Both the page and its list are null when the reply lacks
         * them.
         */
        @SerializedName("data")
        var data: Data? = null

        class Data {
            @SerializedName("notifications")
            var notifications: ArrayList<NotificationData>? = null

            /**
             * Read from its own key, not counted from notifications.
             */
            @SerializedName("scheduledCount")
            var scheduledCount: Int? = null
        }
    }
}
