/*
 * Subclasses the base error sheet only to send its three actions to a differently shaped Listener.
 * It overrides the protected hooks, so the layout, the list and the in-place mobile editing are
 * reused unchanged.
 */
package co.valmera.app.ui.tutor.batchdetails.students.errors;

import co.valmera.app.data.model.student.ContactErrorModel;
import co.valmera.app.data.model.student.StudentErrorModel;

import java.util.ArrayList;

/**
 * The same bottom sheet of refused contacts, for screens that hear it through Listener.
 */
public class StudentErrorDialog extends co.valmera.app.ui.tutor.batchdetails.students.bau.StudentErrorDialog {

    /**
     * Separate from the base class's private listener. The overrides below don't call super, so a
     * listener given through the base setListener is never called by this class.
     */
    private Listener listener;

    public static StudentErrorDialog newInstance(StudentErrorModel errorModel, String batchCode) {
        return withArguments(new StudentErrorDialog(), errorModel, batchCode);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSubmit(ArrayList<ContactErrorModel> errors) {
        if (listener != null) listener.onErrorListSubmitted(errors);
    }

    @Override
    protected void onHelp() {
        if (listener != null) listener.onHelpAndSupportClicked();
    }

    @Override
    protected void onViewList() {
        if (listener != null) listener.onViewErrorListClicked();
    }

    public interface Listener {
        void onErrorListSubmitted(ArrayList<ContactErrorModel> errorList);

        void onHelpAndSupportClicked();

        void onViewErrorListClicked();
    }
}
