/*
 * Builds one row per student from the stats in its arguments, filling each field with any marks
 * already given and keeping the fields in the same order as those students. On upload, each field
 * is read back by position into its StudentMarks, and the ids of students with blank fields are
 * gathered as empty. The host activity is then told whether this edits marks or uploads them for
 * the first time, and it gets the marks with the SMS choice through onUploadMarks. The host
 * activity must implement the listener.
 */
package co.valmera.app.ui.tutor.testdetails.editmarks;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.valmera.app.R;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.tests.TestSections;
import co.valmera.app.data.model.tests.stats.BatchStats;
import co.valmera.app.data.model.tests.stats.StudentMarks;
import co.valmera.app.utils.AppConstants;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

/**
 * Mark entry for a test given outside the app: a field for each of its students (left empty for one
 * who was absent), the maximum marks, and whether the results go out by SMS.
 */
public class EditTestMarksFragment extends Fragment {
    public static final String TAG = "EditTestMarksFragment";

    public interface EditTestMarksListener {
        void onUploadMarks(int tabIndex, int type, ArrayList<StudentMarks> studentMarks, boolean isUploadOrUpdateClick,
                           HashSet<Integer> emptyMarksStudentIds);

        void onUploadSectionMarks(int tabIndex, ArrayList<TestSections> marks, int marksType);

        void onUploadOfflineMarks();

        void onEditOfflineMarks();

        void reloadTestStats();

        void onTestDelete();

        void onStatsRefresh();
    }

    private BatchStats batchStats;
    /**
     * Field i belongs to student i of batchStats.getStudents(); the list is cleared on each new
     * view, so a rebuilt view does not keep the old fields.
     */
    private final ArrayList<EditText> fields = new ArrayList<>();

    public static EditTestMarksFragment newInstance(TestBaseModel test, BatchStats batchStats) {
        EditTestMarksFragment fragment = new EditTestMarksFragment();
        Bundle args = new Bundle();
        args.putParcelable("param_test", test);
        args.putParcelable("PARAM_TEST_STATS", batchStats);
        fragment.setArguments(args);
        return fragment;
    }

    private EditTestMarksListener listener() {
        // Cast on each call, so a host activity that does not implement the listener throws
        // ClassCastException.
        return (EditTestMarksListener) requireActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_test_marks, container, false);
        batchStats = requireArguments().getParcelable("PARAM_TEST_STATS");
        ((TextView) view.findViewById(R.id.tv_max_marks_label)).setText(getString(R.string.marks_out_of_x,
                String.format(Locale.getDefault(), "%.2f", batchStats.getMaxMarks())));
        LinearLayout rows = view.findViewById(R.id.ll_marks);
        fields.clear();
        for (StudentMarks student : batchStats.getStudents()) {
            View row = inflater.inflate(R.layout.item_edit_mark, rows, false);
            ((TextView) row.findViewById(R.id.tv_student_name)).setText(student.getName());
            EditText field = row.findViewById(R.id.et_marks);
            if (student.getMarks() != null) {
                // A null mark leaves the field empty, which upload reads back as absent; a mark of
                // 7.5 shows as 7.5.
                field.setText(String.valueOf(student.getMarks()));
            }
            fields.add(field);
            rows.addView(row);
        }
        CheckBox sendSms = view.findViewById(R.id.cb_send_sms);
        // The checkbox is read at the tap, so its state at that moment decides the SMS choice.
        view.findViewById(R.id.btn_upload_marks).setOnClickListener(v -> upload(sendSms.isChecked()));
        return view;
    }

    /**
     * Marks already given are edited, else uploaded for the first time; an empty field marks the
     * student absent.
     */
    private void upload(boolean sendSms) {
        ArrayList<StudentMarks> marks = new ArrayList<>();
        HashSet<Integer> empty = new HashSet<>();
        for (int i = 0; i < fields.size(); i++) {
            StudentMarks student = batchStats.getStudents().get(i);
            // Trimmed first, so a field holding only spaces counts as empty.
            String text = fields.get(i).getText().toString().trim();
            try {
                // Text that is not a number puts an error on that field and stops, so nothing is
                // sent.
                student.setMarks(TextUtils.isEmpty(text) ? null : Double.valueOf(text));
            } catch (NumberFormatException e) {
                fields.get(i).setError(getString(R.string.enter_valid_marks));
                return;
            }
            if (student.getMarks() == null) {
                empty.add(student.getStudentId());
            }
            marks.add(student);
        }
        // Any student who already appeared makes this an edit. With 0 appeared,
        // onUploadOfflineMarks fires; with 3, onEditOfflineMarks fires; either way, the upload
        // below follows.
        if (batchStats.getAppearedStudents() > 0) {
            listener().onEditOfflineMarks();
        } else {
            listener().onUploadOfflineMarks();
        }
        int smsType = (sendSms ? AppConstants.YesNoFlag.YES : AppConstants.YesNoFlag.NO).getValue();
        // Tab index 0 and an isUploadOrUpdateClick of true are fixed here; smsType is the value of
        // YES or NO.
        listener().onUploadMarks(0, smsType, marks, true, empty);
    }
}
