/*
 * Inflates activity_upload_answer_sheet and exposes the answer-sheet screen. It holds the toolbar,
 * the add-files and max-files-reached controls, an empty state and a count text. It also holds
 * collapse and expand controls, a collapsible section and a submit button. All lookups run once in
 * the constructor.
 */
package co.valmera.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import co.valmera.app.R;

/**
 * The view binding of layout activity_upload_answer_sheet.
 */
public final class ActivityUploadAnswerSheetBinding {
    private final LinearLayout root;
    public final Toolbar toolbar;
    /**
     * Several fields are typed only as View. Callers can toggle visibility and set click listeners
     * on them without knowing the widget class, and the layout can change those widgets' classes
     * without breaking these assignments.
     */
    public final View addFilesButton;
    public final View maxFilesReachedButton;
    public final View emptyStateView;
    public final TextView answerSheetCountText;
    public final View collapseButton;
    public final View expandButton;
    public final View collapsibleContent;
    public final Button submitButton;

    private ActivityUploadAnswerSheetBinding(LinearLayout root) {
        this.root = root;
        toolbar = root.findViewById(R.id.toolbar);
        addFilesButton = root.findViewById(R.id.addFilesButton);
        maxFilesReachedButton = root.findViewById(R.id.maxFilesReachedButton);
        emptyStateView = root.findViewById(R.id.emptyStateView);
        answerSheetCountText = root.findViewById(R.id.answerSheetCountText);
        collapseButton = root.findViewById(R.id.collapseButton);
        expandButton = root.findViewById(R.id.expandButton);
        collapsibleContent = root.findViewById(R.id.collapsibleContent);
        submitButton = root.findViewById(R.id.submitButton);
    }

    public static ActivityUploadAnswerSheetBinding inflate(LayoutInflater inflater) {
        return new ActivityUploadAnswerSheetBinding((LinearLayout) inflater.inflate(R.layout.activity_upload_answer_sheet, null, false));
    }

    public LinearLayout getRoot() {
        return root;
    }
}
