package edu.app.core.ui.common.bottomsheet

import co.valmera.app.ui.common.bottomSheet.MyBottomSheetDTO

/**
 * Hears which row of a [co.valmera.app.ui.common.sheets.BottomSheetFragment] was picked, with the tag the sheet was shown under.
 */
interface BottomSheetListener {
    fun onBottomSheetItemClick(item: MyBottomSheetDTO, tag: String?)
}
