/*
 * Calls a course's content fragments make on their host: selecting a folder or an item with its
 * price and course name, requesting payment or applying a coupon, reading the price and purchase
 * state, and driving the instalment alert and its countdown.
 */
package core.app.main.ui.common.videostore.batchdetail.content

import co.valmera.app.data.model.videostore.content.ContentBaseModel
import co.valmera.app.data.model.videostore.overview.CourseCouponsModel

/**
 * The screen that hosts a course's content fragments.
 */
interface ContentView {
    fun onPaymentRequested(source: String?, isFullPayment: Boolean)
    fun onContentSelected(folderId: Int, folderContentModel: ContentBaseModel?, amount: Long, courseName: String)
    fun onFolderSelected(folderId: Int, amount: Long, isFreeContent: Int, courseName: String)
    fun onCouponApplied(couponData: CourseCouponsModel?)
    fun getAmount(): Long
    fun isPurchased(): Boolean
    fun isPurchasedViaInstallment(): Boolean
    fun hasInstallmentAlert(): Boolean
    fun showInstallmentAlert()
    fun onInstallmentTimer(time: Long)
    fun resetInstallmentTime()
}
