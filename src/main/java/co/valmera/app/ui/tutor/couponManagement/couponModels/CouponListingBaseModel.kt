package co.valmera.app.ui.tutor.couponManagement.couponModels

/**
 * One page of the coupons the tutor's organisation has, and how many there are in all.
 */
class CouponListingBaseModel(var data: Data? = null) {
    class Data(var list: ArrayList<CouponListingModel>? = null, var totalCount: Int = 0)
}

/**
 * A coupon's card in the listing: its code, status and type (each with the text and colour shown),
 * discount, validity, and whether this tutor may change it (isEditable 1).
 */
class CouponListingModel(
    var name: String? = null,
    var couponCode: CouponTag? = null,
    var couponStatus: CouponTag? = null,
    var couponType: CouponTag? = null,
    var discount: String? = null,
    var validity: String? = null,
    var isEditable: Int = 0,
    var orgLink: String? = null
)

/**
 * A labelled value the server sends with its display text and colour.
 */
class CouponTag(
    var text: String? = null,
    var color: String? = null,
    var type: String? = null,
    var status: String? = null,
    var label: String? = null,
    var code: String? = null,
    var value: String? = null
)
