/*
 * Receives what the coupon course presenter produces: the course filters, each page of courses
 * (flagged when it is page one), and the coupon returned after a save or a course update.
 */
package co.valmera.app.ui.tutor.couponManagement.couponCourseDetails

import co.valmera.app.data.model.videostore.course.CourseListModel
import co.valmera.app.ui.base.ActivityView
import co.valmera.app.ui.common.filters.generic.GenericFiltersModel
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel

interface CouponCourseView : ActivityView {
    fun onGenericFiltersLoaded(genericFilters: GenericFiltersModel)
    fun onCoursesLoaded(isFirstPage: Boolean, courseList: CourseListModel)
    fun onCouponCreated(coupon: CouponBaseModel?)
    fun onCouponCourseUpdated(coupon: CouponBaseModel?)
}
