/*
 * Maps the JSON of a course overview onto nested holder classes. The reply's data object becomes
 * OverViewCourseModel, and each of its keys points to one section class below, from metadata flags
 * and prices to validity, video limits, sampling, reseller permissions and instalments. Every
 * field is nullable or has a default, so a section the server leaves out stays null and readers
 * must check it before use. The outer class holds nothing itself; only OverViewModel is read as a
 * whole reply.
 */
package co.valmera.app.data.model.videostore.overview

import co.valmera.app.data.model.videostore.categories.CategoryResponseModel
import com.google.gson.annotations.SerializedName

/**
 * A course's overview as the store's screens read it.
 */
class GetOverviewModel {

    /**
     * The top of the reply; its only key, data, holds the whole overview.
     */
    class OverViewModel {
        @SerializedName("data")
        var overViewCourseModel: OverViewCourseModel? = null
    }

    class OverViewCourseModel {
        /**
         * Entries of this list may themselves be null, as the element type allows, so each one
         * must be checked.
         */
        @SerializedName("states")
        var states: List<States?>? = null
        @SerializedName("details")
        var details: Details? = null
        @SerializedName("metadata")
        var metadata: MetaData? = null
        @SerializedName("priceDetails")
        var priceDetails: PriceDetails? = null
        @SerializedName("duration")
        var duration: Duration? = null
        @SerializedName("taxDetails")
        var taxDetails: TaxDetails? = null
        @SerializedName("videoRestriction")
        var videoRestrictionModel: VideoRestriction? = null
        @SerializedName("samplingData")
        var samplingData: SamplingData? = null
        /**
         * Read with CategoryResponseModel's CategoryResponse class rather than a type of its own.
         */
        @SerializedName("categories")
        var categories: ArrayList<CategoryResponseModel.CategoryResponse>? = null
        @SerializedName("createdBy")
        var createdBy: CreatedBy? = null
        @SerializedName("installments")
        var installments: Installments? = null
        @SerializedName("userShipmentAddress")
        var userShipmentAddress: UserShipmentAddress? = null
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

    // Editing a course: flags are 1 for yes, 0 for no.

    class Details {
        @SerializedName("name")
        var name: String? = null
        @SerializedName("thumbnail")
        var thumbnail: String? = null
        @SerializedName("description")
        var description: String? = null
    }

    /**
     * Every field is an Int wrapper, so a key the server omits reads as null rather than 0, and
     * comparing with 1 treats null and 0 alike.
     */
    class MetaData {
        @SerializedName("isPurchased") var isPurchased: Int? = null
        @SerializedName("isRecommendedCourseAvailable") var isRecommendedCourseAvailable: Int? = null
        @SerializedName("isPmsEnabled") var isPmsEnabled: Int? = null
        @SerializedName("isOwn") var isOwn: Int? = null
        @SerializedName("isReselling") var isReselling: Int? = null
        @SerializedName("isShareable") var isShareable: Int? = null
        @SerializedName("isPriceEditable") var isPriceEditable: Int? = null
        @SerializedName("isNameEditable") var isNameEditable: Int? = null
        @SerializedName("isDescriptionEditable") var isDescriptionEditable: Int? = null
        @SerializedName("isImageEditable") var isImageEditable: Int? = null
        /**
         * Price and discount are Ints here, while PriceDetails and the course list carry amounts
         * as Longs.
         */
        @SerializedName("price") var price: Int? = null
        @SerializedName("discount") var discount: Int? = null
        @SerializedName("taxGSTValue") var taxGSTValue: Int? = null
        @SerializedName("taxGSTEnabled") var taxGSTEnabled: Int? = null
        @SerializedName("enableTax") var enableTax: Int? = null
        @SerializedName("enableHandlingFee") var enableHandlingFee: Int? = null
        @SerializedName("contentMarketAccessStatus") var contentMarketAccessStatus: Int? = null
        @SerializedName("canEditPermissions") var canEditPermissions: Int? = null
        @SerializedName("isDocDownloadable") var isDocDownloadable: Int? = null
        @SerializedName("isPhysicalDeliveryEnabled") var isPhysicalDeliveryEnabled: Int? = null
        @SerializedName("tentativeDeliveryDays") var tentativeDeliveryDays: Int? = null
        @SerializedName("hasCoupon") var hasCoupon: Int? = null
    }

    /**
     * Amounts in paise; isPreview is set while the user has not bought the course.
     */
    class PriceDetails {
        @SerializedName("isPreview") var isPreview: Int? = null
        /**
         * A Kotlin Long with a default compiles to a primitive long, so an absent or null key
         * leaves 0 here instead of null.
         */
        @SerializedName("totalPayableAmount") var totalPayableAmount: Long = 0
        @SerializedName("coursePrice") var coursePrice: Int? = null
        @SerializedName("discount") var discount: Int? = null
        /**
         * handlingFactor is the only fractional value in this section and is read as a Float.
         */
        @SerializedName("handlingFactor") var handlingFactor: Float? = null
        @SerializedName("ifFeeHandledByTutor") var ifFeeHandledByTutor: Int? = null
        @SerializedName("resalePricing") var resalePricing: ResalePricing? = null
    }

    /**
     * All three values come as strings, so any arithmetic on them needs parsing first, and a
     * non-numeric value fails only at that point.
     */
    class ResalePricing {
        @SerializedName("priceShare") var priceShare: String? = null
        @SerializedName("minPrice") var minPrice: String? = null
        @SerializedName("resellerMinimumPrice") var resellerMinimumPrice: String? = null
    }

    /**
     * A course's validity: lifetime, until a fixed date (MM-dd-yyyy), or a number of days (1),
     * months (2) or years (3).
     */
    class Duration {
        @SerializedName("isLifetime") var isLifetime: Int? = null
        @SerializedName("isExpiryFixed") var isExpiryFixed: Int? = null
        @SerializedName("fixedExpiryDate") var fixedExpiryDate: String? = null
        @SerializedName("expiryDateValue") var expiryDateValue: Int? = null
        /**
         * expiryDateValue counts units of expiryDateType; for example, value 6 with type 2 is six
         * months.
         */
        @SerializedName("expiryDateType") var expiryDateType: Int? = null
    }

    class TaxDetails {
        @SerializedName("ifInclude") var ifInclude: Int? = null
    }

    /**
     * -1 for no limit of views or of time (milliseconds).
     */
    class VideoRestriction {
        @SerializedName("isWebVideoAllowed") var isWebVideoAllowed: Int? = null
        @SerializedName("isVideoRestricted") var isVideoRestricted: Int? = null
        /**
         * These defaults stay at -1 only when the key is absent. An explicit JSON null sets
         * videoMaxCount, an Int wrapper, to null, but leaves videoMaxDuration, a primitive long,
         * at -1.
         */
        @SerializedName("videoMaxCount") var videoMaxCount: Int? = -1
        @SerializedName("videoMaxDuration") var videoMaxDuration: Long = -1L
    }

    /**
     * headerText, text and hintText are free strings; the other fields are Int flags.
     */
    class SamplingData {
        @SerializedName("headerText") var headerText: String? = null
        @SerializedName("showNewIcon") var showNewIcon: Int? = null
        @SerializedName("text") var text: String? = null
        @SerializedName("isEnabled") var isEnabled: Int? = null
        @SerializedName("isEditable") var isEditable: Int? = null
        @SerializedName("showHint") var showHint: Int? = null
        @SerializedName("hintText") var hintText: String? = null
    }

    class CreatedBy {
        /**
         * Each entry is a Parcelable ResellPermissionModel, so the list can be put into a Bundle
         * as it is.
         */
        @SerializedName("sharedPermissions") var sharedPermissions: ArrayList<ResellPermissionModel>? = null
    }

    /**
     * activeInstallmentId and installmentId sit side by side; both are Int wrappers that stay null
     * when absent.
     */
    class Installments {
        @SerializedName("isInstallmentEnabled") var isInstallmentEnabled: Int? = null
        @SerializedName("isInstallmentActive") var isInstallmentActive: Int? = null
        @SerializedName("activeInstallmentId") var activeInstallmentId: Int? = null
        @SerializedName("installmentId") var installmentId: Int? = null
        @SerializedName("purchasedViaInstallment") var purchasedViaInstallment: Int? = null
        @SerializedName("installmentAlertState") var installmentAlertState: Int? = null
        /**
         * installmentAlert carries its own title and message, while installmentAlertState is a
         * separate Int.
         */
        @SerializedName("installmentAlert") var installmentAlert: InstallmentAlert? = null
        @SerializedName("paidInstallmentSummary") var paidInstallmentSummary: PaidInstallmentSummary? = null
    }

    class InstallmentAlert {
        @SerializedName("title") var title: String? = null
        @SerializedName("message") var message: String? = null
    }

    class PaidInstallmentSummary {
        /**
         * A list of numbers that is null, rather than empty, when the key is missing.
         */
        @SerializedName("installmentNumbers") var installmentNumbers: ArrayList<Int>? = null
    }

    class UserShipmentAddress {
        /**
         * Only an id is kept here; the address itself is not part of the overview.
         */
        @SerializedName("deliveryAddressId") var deliveryAddressId: Int? = null
    }
}
