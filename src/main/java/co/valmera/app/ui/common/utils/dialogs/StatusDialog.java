/*
 * Shows a one-button dialog from values fixed in the constructor. The constructor only stores them
 * and sets cancelability, and onCreate fills the dialog_status layout once the dialog is created.
 * Pressing the button runs the callback first and then dismisses, so the callback runs while the
 * dialog is still showing.
 */
package co.valmera.app.ui.common.utils.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import co.valmera.app.R;

/**
 * A dialog telling how something went: an icon, a title, a message and one button, which runs
 * onButtonClick and closes the dialog.
 */
public class StatusDialog extends Dialog {
    private final int icon;
    private final String title;
    private final String message;
    private final String button;
    private final Runnable onButtonClick;

    public StatusDialog(Context context, @DrawableRes int icon, String title, String message, String button,
                        Runnable onButtonClick, boolean cancelable) {
        super(context);
        this.icon = icon;
        this.title = title;
        this.message = message;
        this.button = button;
        this.onButtonClick = onButtonClick;
        // When cancelable is false, Back does not close the dialog, so the button or code calling
        // dismiss is the way out.
        setCancelable(cancelable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, because the platform rejects window features asked for
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_status);
        ((ImageView) findViewById(R.id.iv_status)).setImageResource(icon);
        ((TextView) findViewById(R.id.tv_status_title)).setText(title);
        ((TextView) findViewById(R.id.tv_status_message)).setText(message);
        Button ok = findViewById(R.id.btn_status);
        ok.setText(button);
        ok.setOnClickListener(v -> {
            // onButtonClick is run with no null check, so it must be given.
            onButtonClick.run();
            dismiss();
        });
    }
}
