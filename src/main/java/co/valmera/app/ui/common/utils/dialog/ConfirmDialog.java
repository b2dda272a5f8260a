package co.valmera.app.ui.common.utils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import co.valmera.app.R;

/**
 * Asks the user to confirm, with an icon, a title, a message and one or two buttons. type is
 * handed back to the listener so that one listener can tell its dialogs apart.
 */
public class ConfirmDialog extends Dialog {

    private final int type;
    private final int iconRes;
    private final String title;
    private final String message;
    private final String positive;
    private final ConfirmDialogListener listener;
    private final boolean showNegative;
    private final String negative;

    public ConfirmDialog(Context context, int type, int iconRes, String title, String message, String positive,
                         ConfirmDialogListener listener, boolean showNegative, String negative, boolean cancelable) {
        super(context);
        this.type = type;
        this.iconRes = iconRes;
        this.title = title;
        this.message = message;
        this.positive = positive;
        this.listener = listener;
        this.showNegative = showNegative;
        this.negative = negative;
        setCancelable(cancelable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        ((ImageView) findViewById(R.id.iv_icon)).setImageResource(iconRes);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        ((TextView) findViewById(R.id.tv_message)).setText(message);
        Button positiveButton = findViewById(R.id.btn_positive);
        positiveButton.setText(positive);
        positiveButton.setOnClickListener(v -> {
            dismiss();
            listener.onConfirm(type);
        });
        Button negativeButton = findViewById(R.id.btn_negative);
        negativeButton.setText(negative);
        negativeButton.setVisibility(showNegative ? android.view.View.VISIBLE : android.view.View.GONE);
        negativeButton.setOnClickListener(v -> {
            dismiss();
            listener.onCancel(type);
        });
    }

    public interface ConfirmDialogListener {
        void onConfirm(int requestCode);

        void onCancel(int requestCode);
    }
}
