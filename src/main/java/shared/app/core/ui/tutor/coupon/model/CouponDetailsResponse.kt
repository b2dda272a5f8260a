package shared.app.core.ui.tutor.coupon.model

import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponTag

/**
 * One coupon's details screen: its texts, status and type, and six counters in a fixed order (usage
 * till date, total students, assigned courses, minimum order value, overall usage limit, usage per
 * student). startDate/endDate are epoch milliseconds as text, endDate "-1" for no end.
 */
class CouponDetailsResponse(var data: Data? = null) {
    class Data(
        var name: String? = null,
        var amount: String? = null,
        var discount: Float = 0f,
        var createdBy: String? = null,
        var createdByName: String? = null,
        var couponType: CouponTag? = null,
        var couponStatus: CouponTag? = null,
        var couponCode: CouponTag? = null,
        var usageExhausted: CouponTag? = null,
        var counts: List<CouponTag>? = null,
        var startDate: String? = null,
        var endDate: String? = null
    )
}

/**
 * The outcome of a change to a coupon: result for an update, status for a status change, deleted
 * for a delete.
 */
class ActionResponse(var data: Data? = null) {
    class Data(var result: Boolean? = null, var status: Boolean? = null, var deleted: Boolean? = null)
}
