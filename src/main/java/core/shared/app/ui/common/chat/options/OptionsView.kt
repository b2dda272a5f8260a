package core.shared.app.ui.common.chat.options

import co.valmera.app.data.model.chatV2.CategoryResponseModel
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.ui.base.ActivityView

/**
 * A screen that offers community categories (or a survey leading to one) and thanks the user once
 * they are chosen.
 */
interface OptionsView : ActivityView {
    fun onCategoryResponse(response: CategoryResponseModel.CategoryResponse?)

    fun showProgress()

    fun hideProgress()

    fun closeScreen()

    fun showThankYou(message: String?, deeplink: DeeplinkModel?)
}
