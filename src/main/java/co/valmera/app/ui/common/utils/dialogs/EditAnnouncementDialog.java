/*
 * Shows the dialog_edit_text layout as the fragment's view: a title, an edit text, and cancel and
 * done buttons, all filled from the arguments that newDialog stores. Each button hands the current
 * text to the listener and leaves the dialog open, so the listener has to dismiss it. With no
 * listener set, taps do nothing. setText writes to both the arguments and the edit text, so text
 * set before the view exists still shows once it is built.
 */
package co.valmera.app.ui.common.utils.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import co.valmera.app.R;
import co.valmera.app.ui.common.utils.listeners.EditDialogListener;

/**
 * Asks for a piece of text. The dialog stays open when a button is pressed: the listener decides
 * whether to dismiss it.
 */
public class EditAnnouncementDialog extends DialogFragment {
    public static final String DIALOG_TAG = "EditAnnouncementDialog";
    /**
     * The same tag under two names.
     */
    public static final String TAG = DIALOG_TAG;

    private EditDialogListener dialogListener;
    /**
     * Null until onCreateView runs. setText checks for this before using it.
     */
    private EditText etText;

    /**
     * multiLine lets the text run over several lines; text is the text to start from.
     */
    public static EditAnnouncementDialog newDialog(String title, String cancel, String done, String hint,
                                                   boolean multiLine, String text) {
        // Every value goes into the arguments, and onCreateView reads them back under the same
        // keys.
        EditAnnouncementDialog dialog = new EditAnnouncementDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("cancel", cancel);
        args.putString("done", done);
        args.putString("hint", hint);
        args.putBoolean("multiLine", multiLine);
        args.putString("text", text);
        dialog.setArguments(args);
        return dialog;
    }

    public void setDialogListener(EditDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_edit_text, container, false);
        Bundle args = requireArguments();
        etText = view.findViewById(R.id.et_text);
        Button btnCancel = view.findViewById(R.id.btn_cancel);
        Button btnDone = view.findViewById(R.id.btn_done);

        ((TextView) view.findViewById(R.id.tv_title)).setText(args.getString("title"));
        btnCancel.setText(args.getString("cancel"));
        btnDone.setText(args.getString("done"));
        etText.setHint(args.getString("hint"));
        // A false multiLine forces a single line. A true one leaves the layout's own setting as it
        // is.
        if (!args.getBoolean("multiLine")) {
            etText.setSingleLine(true);
        }
        etText.setText(args.getString("text"));

        // Cancel also passes the text, so the listener sees edits either way. The dialog is not
        // dismissed here.
        btnCancel.setOnClickListener(v -> {
            if (dialogListener != null) {
                dialogListener.onCancelClicked(etText.getText().toString());
            }
        });
        // Done does not dismiss either, so the listener can keep the dialog open, for example when
        // it rejects the text.
        btnDone.setOnClickListener(v -> {
            if (dialogListener != null) {
                dialogListener.onDoneClicked(etText.getText().toString());
            }
        });
        return view;
    }

    // Tag selection and study material call the dialog by these names

    public static EditAnnouncementDialog newInstance(String title, String cancel, String done, String hint,
                                                     boolean multiLine, String text) {
        return newDialog(title, cancel, done, hint, multiLine, text);
    }

    /**
     * Same as setDialogListener. Whichever listener is set last, under any of the names, is the
     * one used.
     */
    public void setListener(EditDialogListener listener) {
        setDialogListener(listener);
    }

    /**
     * The text the dialog shows, now and when it is shown again.
     */
    public void setText(String text) {
        // Arguments are null only for an instance made without newDialog. Then only the live view
        // is updated.
        if (getArguments() != null) {
            getArguments().putString("text", text);
        }
        // Before onCreateView, etText is null and the argument alone carries the text. For
        // example, setText("Hi") on a new dialog shows "Hi" when its view is built.
        if (etText != null) {
            etText.setText(text);
        }
    }

    public void setEditedText(String text) {
        setText(text);
    }

    // Sub-categories

    public void setEditDialogListener(EditDialogListener listener) {
        setDialogListener(listener);
    }
}
