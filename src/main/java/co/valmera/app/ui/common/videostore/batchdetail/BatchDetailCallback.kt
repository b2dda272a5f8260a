/*
 * Implements ConfirmDialog.ConfirmDialogListener with both selection callbacks left empty, so it
 * ignores these events.
 */
package co.valmera.app.ui.common.videostore.batchdetail

import co.valmera.app.ui.common.utils.dialog.ConfirmDialog

class BatchDetailCallback() : ConfirmDialog.ConfirmDialogListener  {
    override fun onItemSelected(position: Int) {

    }

    override fun onItemDeselected(position: Int) {

    }

}
