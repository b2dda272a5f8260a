package co.valmera.app.ui.common.utils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

/**
 * A dialog with an icon, a title, a message and a positive button; the negative button shows when
 * asked for. The type is handed back to the listener, so one listener can serve several dialogs.
 */
public class ConfirmDialog extends Dialog {

    public interface OnButtonClickListener {
        void onPositiveButtonClicked(int type);

        void onNegativeButtonClicked(int type);
    }

    public ConfirmDialog(Context context, int type, @DrawableRes int icon, String title, String message,
                         String positiveText, OnButtonClickListener listener, boolean showNegative,
                         String negativeText, boolean cancelable) {
        super(context);
        setCancelable(cancelable);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(padding, padding, padding, padding);
        ImageView iconView = new ImageView(context);
        iconView.setImageResource(icon);
        root.addView(iconView);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        root.addView(titleView);
        TextView messageView = new TextView(context);
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        root.addView(messageView);
        Button positive = new Button(context);
        positive.setText(positiveText);
        positive.setOnClickListener(v -> {
            dismiss();
            listener.onPositiveButtonClicked(type);
        });
        root.addView(positive);
        if (showNegative) {
            Button negative = new Button(context);
            negative.setText(negativeText);
            negative.setOnClickListener(v -> {
                dismiss();
                listener.onNegativeButtonClicked(type);
            });
            root.addView(negative);
        }
        setContentView(root);
    }

    /**
     * The listener under the name test creation gives it.
     */
    public interface ConfirmDialogListener extends OnButtonClickListener {
    }
}
