package co.valmera.app.ui.tutor.couponManagement.createCoupon

import co.valmera.app.ui.base.ActivityView
import co.valmera.app.ui.common.filters.generic.GenericFiltersModel
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel
import appkit.core.main.ui.tutor.coupons.studentselection.CouponSelectionModel

/**
 * What the coupon wizard's presenters tell its screens: the discount step (coupon fetched, percent
 * checked), the code step (code free or taken) and the student step (students, filters, saved).
 * Each screen takes the answers of its own step.
 */
interface CouponView : ActivityView {
    fun onCouponFetched(couponBaseModel: CouponBaseModel?) {}
    fun onValidationResult(valid: Boolean?) {}
    fun onCodeAvailable(couponCode: String) {}
    fun onCodeUnavailable(couponModel: CouponBaseModel) {}
    fun onCouponCreated(model: CouponBaseModel?) {}
    fun onCouponStudentsUpdated(model: CouponBaseModel?) {}
    fun onStudentsLoaded(isRefresh: Boolean, couponSelectionModel: CouponSelectionModel) {}
    fun onFiltersLoaded(genericFiltersModel: GenericFiltersModel) {}
}
