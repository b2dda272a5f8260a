/*
 * Inflates dialog_declaration and exposes its title, the scroll view, the message text, the accept
 * checkbox and a done text. Each is resolved once in the constructor.
 */
package co.valmera.app.databinding;

import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.valmera.app.R;
import co.valmera.app.ui.common.views.BottomReachedScrollView;

/**
 * The views of dialog_declaration, the declaration a user accepts.
 */
public final class DialogDeclarationBinding {
    private final LinearLayout root;
    public final TextView tvTitle;
    public final BottomReachedScrollView scrollViewMsg;
    public final TextView tvMessage;
    public final CheckBox cbAccept;
    public final TextView tvDone;

    private DialogDeclarationBinding(LinearLayout root) {
        this.root = root;
        tvTitle = root.findViewById(R.id.tv_title);
        // The field is typed as the app's BottomReachedScrollView rather than a plain ScrollView.
        // If the layout uses another class for scroll_view_msg, this assignment throws
        // ClassCastException.
        scrollViewMsg = root.findViewById(R.id.scroll_view_msg);
        tvMessage = root.findViewById(R.id.tv_message);
        cbAccept = root.findViewById(R.id.cb_accept);
        tvDone = root.findViewById(R.id.tv_done);
    }

    public LinearLayout getRoot() {
        return root;
    }

    public static DialogDeclarationBinding inflate(LayoutInflater inflater) {
        return new DialogDeclarationBinding((LinearLayout) inflater.inflate(R.layout.dialog_declaration, null, false));
    }
}
