/*
 * Collects a test's first settings: its type from three radio buttons, its name, an offline test's
 * maximum marks and which students of the batch get it. The TestBaseModel is the shared state.
 * onCreateView fills the form from it, the student picker's result writes the student choice into
 * it, and onNext writes the rest before handing it to the host through TestTypeListener. Test and
 * batch go into the instance state bundle and come back in onCreate.
 */
package co.valmera.app.ui.tutor.createtest.testtype;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.valmera.app.R;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.ui.tutor.createtest.assignTest.AssignTestToStudentsActivity;
import co.valmera.app.utils.AppConstants;

import java.util.ArrayList;

/**
 * The first step of giving a test: its type (offline, online or practice), its name, an offline
 * test's maximum marks and the students it goes to (all, unless some are picked).
 */
public class TestTypeFragment extends Fragment {
    public static final String TAG = "TestTypeFragment";
    /**
     * Request code that matches the student picker's result in onActivityResult to the request
     * made in pickStudents.
     */
    private static final int REQUEST_STUDENTS = 4411;

    public interface TestTypeListener {
        default void setTestType(int testType) {
        }

        default void onBatchSelected(BatchBaseModel selectedBatch) {
        }

        default void onBatchesUpdated(ArrayList<BatchBaseModel> batches) {
        }

        void onTestDone(TestBaseModel test);

        default void onTestTypeSelected(TestBaseModel test) {
        }
    }

    private TestBaseModel test;
    private BatchBaseModel batch;
    private RadioGroup types;
    private EditText name;
    private EditText maxMarks;
    private TextView students;

    public static TestTypeFragment newInstance(TestBaseModel test, ArrayList<BatchBaseModel> batches, BatchBaseModel selectedBatch,
                                               boolean isUpdate, int studentsInTest) {
        TestTypeFragment fragment = new TestTypeFragment();
        // A null test is replaced by an empty model, so later code reads and sets it without null
        // checks.
        fragment.test = test != null ? test : new TestBaseModel();
        fragment.batch = selectedBatch;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment the system makes again has only what it saved.
        if (savedInstanceState != null) {
            // Restoring relies on both models being Parcelable, as onSaveInstanceState stores
            // them.
            test = savedInstanceState.getParcelable("test");
            batch = savedInstanceState.getParcelable("batch");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("test", test);
        outState.putParcelable("batch", batch);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_test_type, container, false);
        types = view.findViewById(R.id.rg_test_type);
        name = view.findViewById(R.id.et_test_name);
        maxMarks = view.findViewById(R.id.et_max_marks);
        students = view.findViewById(R.id.tv_students);
        // Any type other than online or practice, including an unset one, checks the offline
        // button.
        if (test.getTestType() == AppConstants.TestType.Online.getValue()) {
            types.check(R.id.rb_online);
        } else if (test.getTestType() == AppConstants.TestType.Practice.getValue()) {
            types.check(R.id.rb_practice);
        } else {
            types.check(R.id.rb_offline);
        }
        // Changing the type only shows or hides the marks field; the test itself is updated in
        // onNext.
        types.setOnCheckedChangeListener((group, checkedId) -> showMarks());
        name.setText(test.getTestName());
        if (test.getMaxMarks() > 0) {
            maxMarks.setText(String.valueOf(test.getMaxMarks()));
        }
        showMarks();
        showStudents(null);
        students.setOnClickListener(v -> pickStudents());
        view.findViewById(R.id.btn_next).setOnClickListener(v -> onNext());
        return view;
    }

    private int selectedType() {
        int checked = types.getCheckedRadioButtonId();
        // Maps the checked button back to a type value; anything neither online nor practice
        // counts as offline.
        return (checked == R.id.rb_online ? AppConstants.TestType.Online
                : checked == R.id.rb_practice ? AppConstants.TestType.Practice : AppConstants.TestType.Offline).getValue();
    }

    private void showMarks() {
        maxMarks.setVisibility(selectedType() == AppConstants.TestType.Offline.getValue() ? View.VISIBLE : View.GONE);
    }

    private void showStudents(String firstStudent) {
        // Picks one of three wordings. With flag NO and a selected list, it shows that count, so
        // ids [4, 7, 9] give three picked. Otherwise, a non-empty exclusion list gives all but
        // that many, and anything else gives all students. A NO flag with no list falls through to
        // the later checks.
        if (test.getIsAllSelected() == AppConstants.YesNoFlag.NO.getValue() && test.getSelectedIds() != null) {
            students.setText(getString(R.string.x_students_picked, test.getSelectedIds().size()));
        } else if (test.getUnselectedIds() != null && !test.getUnselectedIds().isEmpty()) {
            students.setText(getString(R.string.all_but_x_students, test.getUnselectedIds().size()));
        } else {
            students.setText(R.string.all_students);
        }
    }

    private void pickStudents() {
        // Without a batch there is no batch code to send, so the tap does nothing.
        if (batch == null) {
            return;
        }
        Intent intent = new Intent(getContext(), AssignTestToStudentsActivity.class)
                .putExtra("PARAM_BATCH_CODE", batch.getBatchCode())
                .putExtra("PARAM_IS_ALL_SELECTED", test.getIsAllSelected() == AppConstants.YesNoFlag.NO.getValue()
                        ? AppConstants.YesNoFlag.NO.getValue() : AppConstants.YesNoFlag.YES.getValue());
        if (test.getSelectedIds() != null) {
            intent.putIntegerArrayListExtra("PARAM_SELECTED_IDS", test.getSelectedIds());
        }
        if (test.getUnselectedIds() != null) {
            intent.putIntegerArrayListExtra("PARAM_UNSELECTED_IDS", test.getUnselectedIds());
        }
        startActivityForResult(intent, REQUEST_STUDENTS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, or ones without data, leave the student choice as it was.
        if (requestCode == REQUEST_STUDENTS && resultCode == Activity.RESULT_OK && data != null) {
            // A missing flag defaults to YES. Lists absent from the result come back null and
            // replace the earlier ones.
            test.setIsAllSelected(data.getIntExtra("PARAM_IS_ALL_SELECTED", AppConstants.YesNoFlag.YES.getValue()));
            test.setSelectedIds(data.getIntegerArrayListExtra("PARAM_SELECTED_IDS"));
            test.setUnselectedIds(data.getIntegerArrayListExtra("PARAM_UNSELECTED_IDS"));
            showStudents(data.getStringExtra("FIRST_SELECTED_STUDENT"));
        }
    }

    /**
     * A test needs a name, and an offline test its maximum marks.
     */
    private void onNext() {
        String testName = name.getText().toString().trim();
        if (TextUtils.isEmpty(testName)) {
            Toast.makeText(getContext(), R.string.enter_test_name, Toast.LENGTH_SHORT).show();
            return;
        }
        int type = selectedType();
        // Marks stay 0 for online and practice tests and are stored as 0.
        double marks = 0;
        if (type == AppConstants.TestType.Offline.getValue()) {
            try {
                // Text that is not a number becomes 0 and is refused below, as is a negative
                // value; "50" gives 50.0.
                marks = Double.parseDouble(maxMarks.getText().toString().trim());
            } catch (NumberFormatException e) {
                marks = 0;
            }
            if (marks <= 0) {
                Toast.makeText(getContext(), R.string.enter_max_marks, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        test.setTestName(testName);
        test.setTestType(type);
        test.setMaxMarks(marks);
        // Only an online test also records an online test type, OnlineTestType.CLP_CMS.
        if (type == AppConstants.TestType.Online.getValue()) {
            test.setOnlineTestType(AppConstants.OnlineTestType.CLP_CMS.getValue());
        }
        TestTypeListener listener = (TestTypeListener) requireActivity();
        // The type is reported before onTestDone hands the finished test to the host.
        listener.setTestType(type);
        listener.onTestDone(test);
    }
}
