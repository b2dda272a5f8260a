/*
 * Shows a bottom sheet listing the contacts in a StudentErrorModel, with their count in the
 * header, and lets the user edit each mobile before sending the list back. The model travels as a
 * JSON string in the fragment arguments and is read back in onCreateView. The same list object
 * goes to ContactErrorAdapter, which writes edited mobiles into it, so the list handed to onSubmit
 * carries the corrections. Each of the three buttons calls a protected hook that forwards to the
 * listener when one is set, so a subclass can reroute them by overriding the hooks.
 */
package co.valmera.app.ui.tutor.batchdetails.students.bau;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.data.model.student.ContactErrorModel;
import co.valmera.app.data.model.student.StudentErrorModel;
import co.valmera.app.ui.tutor.batchdetails.students.errors.ContactErrorAdapter;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * A bottom sheet with the contacts the server refused: the user corrects and sends them again,
 * opens help and support, or opens the whole list.
 */
public class StudentErrorDialog extends BottomSheetDialogFragment {

    private StudentErrorDialogListener listener;
    /**
     * Set only in onCreateView, so it is null until the view has been created.
     */
    protected StudentErrorModel errorModel;

    public static StudentErrorDialog newInstance(StudentErrorModel errorModel, String batchCode) {
        return withArguments(new StudentErrorDialog(), errorModel, batchCode);
    }

    /**
     * Generic so that a subclass's newInstance gets its own type back from this shared argument
     * setup.
     */
    protected static <D extends StudentErrorDialog> D withArguments(D dialog, StudentErrorModel errorModel, String batchCode) {
        Bundle args = new Bundle();
        args.putString("error_model", new Gson().toJson(errorModel));
        args.putString("batch_code", batchCode);
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(StudentErrorDialogListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_student_errors, container, false);
        // Read from the arguments rather than kept in a field, so the model is rebuilt when the
        // fragment is recreated from its arguments.
        errorModel = new Gson().fromJson(requireArguments().getString("error_model"), StudentErrorModel.class);
        ArrayList<ContactErrorModel> errors = errorModel.getErrorList();
        ((TextView) view.findViewById(R.id.tv_error_header)).setText(getString(R.string.error_count, errors.size()));
        RecyclerView list = view.findViewById(R.id.rv_errors);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(new ContactErrorAdapter(errors));
        // The sheet is dismissed before the hook runs, so a listener that opens another screen
        // does so with the sheet already closing.
        view.findViewById(R.id.btn_resubmit).setOnClickListener(v -> {
            dismiss();
            onSubmit(errors);
        });
        view.findViewById(R.id.tv_help).setOnClickListener(v -> onHelp());
        view.findViewById(R.id.tv_view_list).setOnClickListener(v -> {
            dismiss();
            onViewList();
        });
        return view;
    }

    protected void onSubmit(ArrayList<ContactErrorModel> errors) {
        if (listener != null) listener.onContactErrorsSubmitted(errors);
    }

    protected void onHelp() {
        if (listener != null) listener.openHelpAndSupport();
    }

    protected void onViewList() {
        if (listener != null) listener.openStudentErrorList();
    }

    public interface StudentErrorDialogListener {
        void onContactErrorsSubmitted(ArrayList<ContactErrorModel> errorList);

        void openHelpAndSupport();

        void openStudentErrorList();
    }
}
