/*
 * Bottom sheet that builds one check box per report reason from a ReportChatModel and adds a
 * free-text field. When the user presses submit, it passes the ticked reason ids and the trimmed
 * text to a ReportChatListener and closes. Each box keeps its reason id in its tag, which is read
 * back when the user submits. A sheet rebuilt without its listener dismisses itself in onCreate,
 * before any view is made.
 */
package core.app.main.ui.common.moderation.report;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

import co.valmera.app.R;
import co.valmera.app.data.model.chatV2.ReportChatModel;

/**
 * Asks why a conversation is reported: the server's reasons to tick and the user's own words.
 * Report is taken once a reason is ticked or words are written.
 */
public class ReportChatBottomSheet extends BottomSheetDialogFragment {

    public interface ReportChatListener {
        void onReportSubmit(ArrayList<Integer> selectedReasonIds, String reason);
    }

    /**
     * May be null, or hold no reasons; the sheet then shows only the text field.
     */
    private final ReportChatModel model;
    private final ReportChatListener listener;

    public ReportChatBottomSheet(ReportChatModel model, ReportChatListener listener) {
        this.model = model;
        this.listener = listener;
    }

    /**
     * How the system makes a shown sheet again: without its reasons and listener, it closes, and
     * the user opens the report again.
     */
    public ReportChatBottomSheet() {
        this(null, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no listener a submit would have nowhere to go. dismissAllowingStateLoss closes the
        // sheet even when the activity's state has already been saved.
        if (listener == null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_report_chat_sheet, container, false);
        LinearLayout reasons = view.findViewById(R.id.ll_report_reasons);
        EditText reasonText = view.findViewById(R.id.et_report_reason);
        TextView error = view.findViewById(R.id.tv_report_error);
        Button submit = view.findViewById(R.id.btn_report_submit);
        ArrayList<CheckBox> boxes = new ArrayList<>();
        // The boxes list keeps the same order as the reasons, so the ids sent on submit follow the
        // server's order.
        if (model != null && model.getReasons() != null) {
            for (ReportChatModel.Reason reason : model.getReasons()) {
                CheckBox box = new CheckBox(requireContext());
                box.setText(reason.getReason());
                // The tag holds the reason's id, so the id can be read back from the box on submit
                // without a separate lookup.
                box.setTag(reason.getId());
                reasons.addView(box);
                boxes.add(box);
            }
        }
        submit.setOnClickListener(v -> {
            ArrayList<Integer> ids = new ArrayList<>();
            for (CheckBox box : boxes) {
                if (box.isChecked()) {
                    // Each tag was set from reason.getId, so the cast reads back the reason id for
                    // each ticked box.
                    ids.add((Integer) box.getTag());
                }
            }
            // Trimmed first, so text made only of spaces counts as no reason.
            String text = reasonText.getText().toString().trim();
            // With no box ticked and no words, the sheet stays open and shows the error text
            // instead of calling the listener.
            if (ids.isEmpty() && text.isEmpty()) {
                error.setVisibility(View.VISIBLE);
                return;
            }
            listener.onReportSubmit(ids, text);
            dismiss();
        });
        return view;
    }
}
