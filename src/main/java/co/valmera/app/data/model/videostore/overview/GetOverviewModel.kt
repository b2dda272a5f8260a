package co.valmera.app.data.model.videostore.overview

import com.google.gson.annotations.SerializedName

/**
 * A course's overview as the store's screens read it.
 */
class GetOverviewModel {

    class OverViewModel {
        @SerializedName("data")
        var overViewCourseModel: OverViewCourseModel? = null
    }

    class OverViewCourseModel {
        @SerializedName("states")
        var states: ArrayList<States>? = null
        @SerializedName("details")
        var details: Details? = null
        @SerializedName("metadata")
        var metadata: MetaData? = null
        @SerializedName("priceDetails")
        var priceDetails: PriceDetails? = null
        @SerializedName("installments")
        var installments: Installments? = null
        @SerializedName("userShipmentAddress")
        var userShipmentAddress: UserShipmentAddress? = null
    }

    class Details {
        @SerializedName("name")
        var name: String? = null
        @SerializedName("thumbnail")
        var thumbnail: String? = null
        @SerializedName("description")
        var description: String? = null
    }

    class MetaData {
        @SerializedName("isPurchased")
        var isPurchased: Int? = null
        @SerializedName("isRecommendedCourseAvailable")
        var isRecommendedCourseAvailable: Int? = null
        @SerializedName("isPmsEnabled")
        var isPmsEnabled: Int? = null
        @SerializedName("isPhysicalDeliveryEnabled")
        var isPhysicalDeliveryEnabled: Int? = null
    }

    /**
     * Amounts in paise; isPreview is set while the user has not bought the course.
     */
    class PriceDetails {
        @SerializedName("isPreview")
        var isPreview: Int? = null
        @SerializedName("totalPayableAmount")
        var totalPayableAmount: Long = 0
    }

    class Installments {
        @SerializedName("installmentId")
        var installmentId: Int? = null
        @SerializedName("purchasedViaInstallment")
        var purchasedViaInstallment: Int? = null
        @SerializedName("installmentAlertState")
        var installmentAlertState: Int? = null
        @SerializedName("installmentAlert")
        var installmentAlert: InstallmentAlert? = null
        @SerializedName("paidInstallmentSummary")
        var paidInstallmentSummary: PaidInstallmentSummary? = null
    }

    class InstallmentAlert {
        @SerializedName("title")
        var title: String? = null
        @SerializedName("message")
        var message: String? = null
    }

    class PaidInstallmentSummary {
        @SerializedName("installmentNumbers")
        var installmentNumbers: ArrayList<Int>? = null
    }

    class UserShipmentAddress {
        @SerializedName("deliveryAddressId")
        var deliveryAddressId: Int? = null
    }

    /**
     * A state a course can be bought and shipped in.
     */
    class States {
        @SerializedName("name")
        var name: String? = null
        @SerializedName("key")
        var key: String? = null
    }
}
