package co.valmera.app.ui.common.sheets

import co.valmera.app.ui.common.bottomSheet.MyBottomSheetDTO

/**
 * Hears which row of a [BottomSheetFragment] was picked, with the tag the sheet was shown under.
 * A sheet filled with setItems (the upload-type picker) answers onUploadTypeSelected; one shown
 * with showOptions answers onOptionSelected.
 */
interface AttachmentListener {
    fun onUploadTypeSelected(item: MyBottomSheetDTO, tag: String?) {}

    fun onOptionSelected(item: MyBottomSheetDTO, tag: String?) {}
}
