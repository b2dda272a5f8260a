/*
 * Callbacks from the profile info fields to their screen: an upload request, a chosen payment
 * gateway, an edited field and a cleared file.
 */
package co.valmera.app.ui.common.edituserprofile

import co.valmera.app.data.model.studentprofile.info.InfoItemModel

interface InfoItemListener {
    fun onUploadClick(model: InfoItemModel)
    fun onPaymentGatewaySelected(selectedPaymentGatewayKey: String)
    fun onItemChanged(position: Int, item: InfoItemModel, isAdapterItemNeedUpdate: Boolean)
    fun onFileCleared(position: Int)
}
