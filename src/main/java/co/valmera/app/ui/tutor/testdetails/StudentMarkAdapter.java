/*
 * Keeps its own list of students, filled from the constructor and from addStudents, and binds each
 * student to a row with a name and marks. Marks show to two decimals against the test's maximum,
 * or as the absent text when null. A tap hands the row's student and the online-test flag to the
 * listener.
 */
package co.valmera.app.ui.tutor.testdetails;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.data.model.tests.stats.StudentMarks;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The batch's students with their marks in a test (absent for those without); a tap on a row
 * opens that student's result.
 */
public class StudentMarkAdapter extends RecyclerView.Adapter<StudentMarkAdapter.ViewHolder> {

    public interface StudentMarkListener {
        void onStudentMarkClicked(StudentMarks studentMarks, boolean isOnlineTest);
    }

    private final Context context;
    /**
     * A list of its own: the constructor and addStudents copy entries into it, so later changes to
     * the caller's list do not reach the rows.
     */
    private final ArrayList<StudentMarks> students = new ArrayList<>();
    private final double maxMarks;
    private final StudentMarkListener listener;
    /**
     * Read when a row is tapped, not when it is bound, so setOnlineTest also changes rows already
     * on screen.
     */
    private boolean isOnlineTest;

    public StudentMarkAdapter(Context context, ArrayList<StudentMarks> students, double maxMarks, StudentMarkListener listener,
                              boolean isEditable, boolean sectionsEnabled) {
        this.context = context;
        this.maxMarks = maxMarks;
        this.listener = listener;
        this.students.addAll(students);
    }

    public void setOnlineTest(boolean isOnlineTest) {
        this.isOnlineTest = isOnlineTest;
    }

    /**
     * A page of students: the first page (reset) in place of those shown, later ones after them.
     */
    public void addStudents(ArrayList<StudentMarks> page, boolean reset) {
        if (reset) {
            students.clear();
        }
        students.addAll(page);
        // Every row is redrawn, whether the page replaced the students or followed them.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_student_mark, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        StudentMarks student = students.get(position);
        holder.name.setText(student.getName());
        // Marks of 7.5 with a maximum of 10 show as 7.50/10.00, using the decimal sign of the
        // device's locale.
        holder.marks.setText(student.getMarks() == null ? context.getString(R.string.absent)
                : String.format(Locale.getDefault(), "%.2f/%.2f", student.getMarks(), maxMarks));
        holder.itemView.setOnClickListener(v -> listener.onStudentMarkClicked(student, isOnlineTest));
    }

    @Override
    public int getItemCount() {
        return students.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView marks;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_student_name);
            marks = view.findViewById(R.id.tv_student_marks);
        }
    }
}
