/*
 * Lists a test attempt's sections in a RecyclerView, one row each, with the section name and its
 * marks as scored over maximum. It reads the list it is given on each bind and count. A section
 * with no scored marks shows a not-available text instead of numbers. The listener interfaces
 * describe screens that host the section list; the adapter itself stores neither the listener nor
 * the two flags passed to it.
 */
package co.valmera.app.ui.student.tests;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.data.model.tests.TestSections;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A test attempt's marks, section by section.
 */
public class StudentSectionAdapter extends RecyclerView.Adapter<StudentSectionAdapter.ViewHolder> {

    /**
     * The screen that shows the sections.
     */
    public interface SectionListener {
    }

    /**
     * A screen that also hears when the sections or the stats change.
     */
    public interface Listener extends SectionListener {
        void onSectionsUpdated();

        void refreshStats();
    }

    private final Context context;
    /**
     * Held as given, not copied, so changes the owner makes to this list show after a notify call.
     */
    private final ArrayList<TestSections> sections;

    public StudentSectionAdapter(Context context, ArrayList<TestSections> sections, boolean isEditable, boolean showMarks,
                                 SectionListener listener) {
        this.context = context;
        this.sections = sections;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without attaching, as RecyclerView adds the row itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_student_section, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        TestSections section = sections.get(position);
        holder.name.setText(section.getSectionName());
        // A null score means the section is not scored yet. Otherwise both values are shown with
        // two decimals in the device locale, for example 12.5 of 20 becomes "12.50 / 20.00", or
        // "12,50 / 20,00" where a comma is the decimal mark.
        holder.marks.setText(section.getScoredMarks() == null ? context.getString(R.string.n_a)
                : String.format(Locale.getDefault(), "%.2f / %.2f", section.getScoredMarks(), section.getMaxMarks()));
    }

    @Override
    public int getItemCount() {
        return sections.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView marks;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_section_name);
            marks = view.findViewById(R.id.tv_section_marks);
        }
    }
}
