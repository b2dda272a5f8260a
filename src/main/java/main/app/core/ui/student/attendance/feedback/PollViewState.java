/*
 * Builds and shows the class-rating sheet. newInstance packs the attendance and whether the
 * student attended into the fragment's arguments, and onCreateView reads them back to pick the
 * title and fill the subject. The submit button hands the rounded star count and the trimmed text
 * to the listener set through setOnFeedbackSubmitListener. The sheet sends nothing itself and
 * never dismisses itself; with no listener set, a valid tap does nothing.
 */
package main.app.core.ui.student.attendance.feedback;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import co.valmera.app.R;
import co.valmera.app.data.model.attendance.StudentAttendance;

/**
 * The sheet a student rates a class in (1 to 5 stars), with what they want to say; a class they
 * missed is rated for its material.
 */
public class PollViewState extends DialogFragment {
    public static final String TAG = "PollViewState";
    /**
     * Argument keys shared by newInstance and onCreateView; both must use the same key for a value
     * to come back.
     */
    private static final String ARG_ATTENDANCE = "param_attendance";
    private static final String ARG_ATTENDED = "param_attended";

    public interface OnFeedbackSubmitListener {
        void onFeedbackSubmit(int rating, String feedback);
    }

    private OnFeedbackSubmitListener listener;

    /**
     * Values go in the arguments bundle rather than fields, so the framework hands them back when
     * it re-creates the fragment.
     */
    public static PollViewState newInstance(StudentAttendance attendance, boolean attended) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_ATTENDANCE, attendance);
        args.putBoolean(ARG_ATTENDED, attended);
        PollViewState sheet = new PollViewState();
        sheet.setArguments(args);
        return sheet;
    }

    public void setOnFeedbackSubmitListener(OnFeedbackSubmitListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_attendance_feedback, container, false);
        // getParcelable can give null here, so the subject line below checks for it.
        StudentAttendance attendance = requireArguments().getParcelable(ARG_ATTENDANCE);
        boolean attended = requireArguments().getBoolean(ARG_ATTENDED);
        TextView title = view.findViewById(R.id.tv_feedback_title);
        title.setText(attended ? R.string.feedback_how_was_the_class : R.string.feedback_missed_class);
        TextView subject = view.findViewById(R.id.tv_feedback_subject);
        subject.setText(attendance != null ? attendance.getSubjectName() : null);
        RatingBar rating = view.findViewById(R.id.rb_feedback_rating);
        EditText feedback = view.findViewById(R.id.et_feedback);
        Button submit = view.findViewById(R.id.btn_submit_feedback);
        submit.setOnClickListener(v -> {
            // The bar's float rating is rounded, so 2.5 becomes 3 and 0.4 becomes 0; under 1
            // counts as no rating, shows a toast and sends nothing.
            int stars = Math.round(rating.getRating());
            if (stars < 1) {
                Toast.makeText(requireContext(), R.string.feedback_rate_first, Toast.LENGTH_SHORT).show();
                return;
            }
            if (listener != null) {
                String text = feedback.getText().toString().trim();
                // Text that is empty or only spaces reaches the listener as null, never as an
                // empty string.
                listener.onFeedbackSubmit(stars, TextUtils.isEmpty(text) ? null : text);
            }
        });
        return view;
    }
}
