/*
 * Shows a page-loaded student list as checkboxes and tracks the ticks in a way that still covers
 * students not yet loaded. isSelected and setSelected read and write whichever set the current
 * mode uses. Each change reports to SelectAllListener whether every shown student is ticked. The
 * student list and both id sets are shared live with the caller through their getters.
 */
package co.valmera.app.ui.tutor.createtest.assignTest;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.data.model.base.StudentBaseModel;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The students to tick. With allSelected every student counts but those in unselectedIds (so
 * students on pages not loaded yet count too); without it only those in selectedIds.
 */
public class StudentListAdapter extends RecyclerView.Adapter<StudentListAdapter.ViewHolder> {

    public interface SelectAllListener {
        void onSelectAllChanged(boolean selectedAll);
    }

    private final ArrayList<StudentBaseModel> students;
    private final SelectAllListener listener;
    /**
     * Insertion-ordered, so ids come back in the order they were ticked.
     */
    private final Set<Integer> selectedIds = new LinkedHashSet<>();
    private final Set<Integer> unselectedIds = new LinkedHashSet<>();
    private boolean allSelected;
    private boolean searchMode;

    public StudentListAdapter(ArrayList<StudentBaseModel> students, SelectAllListener listener) {
        this.students = students;
        this.listener = listener;
    }

    public Set<Integer> getSelectedIds() {
        return selectedIds;
    }

    public Set<Integer> getUnselectedIds() {
        return unselectedIds;
    }

    public void setAllSelected(boolean allSelected) {
        // Switches modes without clearing either set or redrawing; selectAll does both.
        this.allSelected = allSelected;
    }

    public boolean isSearchMode() {
        return searchMode;
    }

    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    public List<StudentBaseModel> getStudents() {
        return students;
    }

    public void setStudents(List<StudentBaseModel> list) {
        // Replaces the rows in place with no notify; refresh then redraws and reports.
        students.clear();
        students.addAll(list);
    }

    public void addStudents(List<StudentBaseModel> list) {
        int start = students.size();
        students.addAll(list);
        notifyItemRangeInserted(start, list.size());
        reportSelectAll();
    }

    public void refresh() {
        notifyDataSetChanged();
        reportSelectAll();
    }

    /**
     * Outside a search, ticks or unticks the whole batch; in a search, only the students shown.
     */
    public void selectAll(boolean select) {
        if (!searchMode) {
            // Clearing both sets lets the mode alone decide, so every student, loaded or not, is
            // in or out.
            allSelected = select;
            selectedIds.clear();
            unselectedIds.clear();
        } else {
            // In a search only the shown rows change, through the current mode: with allSelected
            // on, unticking them adds them to unselectedIds.
            for (StudentBaseModel student : students) {
                setSelected(student.getStudentId(), select);
            }
        }
        refresh();
    }

    private boolean isSelected(int studentId) {
        // With allSelected on and unselectedIds {7}, student 7 reads false and 8 reads true; with
        // it off, only ids in selectedIds read true.
        return allSelected ? !unselectedIds.contains(studentId) : selectedIds.contains(studentId);
    }

    private void setSelected(int studentId, boolean select) {
        if (allSelected) {
            if (select) {
                unselectedIds.remove(studentId);
            } else {
                unselectedIds.add(studentId);
            }
        } else if (select) {
            selectedIds.add(studentId);
        } else {
            selectedIds.remove(studentId);
        }
    }

    private void reportSelectAll() {
        // Starts false for an empty list, so select-all is never reported for zero rows; one
        // unticked row makes it false.
        boolean all = !students.isEmpty();
        for (StudentBaseModel student : students) {
            all &= isSelected(student.getStudentId());
        }
        listener.onSelectAllChanged(all);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_assign_student, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        StudentBaseModel student = students.get(position);
        // The old listener is dropped first, so setChecked on a recycled row does not change the
        // selection of the student it showed before.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setText(student.getName());
        holder.checkBox.setChecked(isSelected(student.getStudentId()));
        holder.checkBox.setOnCheckedChangeListener((button, checked) -> {
            setSelected(student.getStudentId(), checked);
            reportSelectAll();
        });
    }

    @Override
    public int getItemCount() {
        return students.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final CheckBox checkBox;

        ViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.cb_student);
        }
    }
}
