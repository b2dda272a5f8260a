/*
 * Inflates activity_add_student_from_contacts without a parent and keeps only its LinearLayout
 * root and toolbar. Any other view in the layout must be found through getRoot().
 */
package co.valmera.app.databinding;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import co.valmera.app.R;

/**
 * The view binding of layout activity_add_student_from_contacts.
 */
public final class ActivityAddStudentFromContactsBinding {
    private final LinearLayout root;
    public final Toolbar toolbar;

    private ActivityAddStudentFromContactsBinding(LinearLayout root) {
        this.root = root;
        toolbar = root.findViewById(R.id.toolbar);
    }

    public static ActivityAddStudentFromContactsBinding inflate(LayoutInflater inflater) {
        // The cast throws ClassCastException unless the layout's top element is a LinearLayout.
        return new ActivityAddStudentFromContactsBinding((LinearLayout) inflater.inflate(R.layout.activity_add_student_from_contacts, null, false));
    }

    public LinearLayout getRoot() {
        return root;
    }
}
