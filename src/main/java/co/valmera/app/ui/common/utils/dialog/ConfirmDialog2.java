/*
 * Adds one more text view, holding the note, to the column of views that ConfirmDialog sets as the
 * dialog's own view.
 */
package co.valmera.app.ui.common.utils.dialog;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

/**
 * A ConfirmDialog with a note below its buttons.
 */
public class ConfirmDialog2 extends ConfirmDialog {

    /**
     * Narrows the parent's listener type and adds nothing to it.
     */
    public interface ConfirmDialogListener extends ConfirmDialog.ConfirmDialogListener {
    }

    public ConfirmDialog2(Context context, int type, @DrawableRes int icon, String title, String message,
                          String positiveText, ConfirmDialogListener listener, boolean showNegative,
                          String negativeText, boolean cancelable, String note) {
        super(context, type, icon, title, message, positiveText, listener, showNegative, negativeText, cancelable);
        TextView noteView = new TextView(context);
        noteView.setText(note);
        // content is made in the parent constructor, so it already exists here.
        content.addView(noteView);
    }
}
