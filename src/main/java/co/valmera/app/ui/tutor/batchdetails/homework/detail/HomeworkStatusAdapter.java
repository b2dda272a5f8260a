/*
 * Shows one RecyclerView row per AssignmentStudentInfoModel, with photo, name, answer count, a
 * status label tinted with the model's colour and a late marker, and reports row taps as student
 * ids through OnStudentClickListener. The adapter keeps the list passed to its constructor, not a
 * copy. appendStudents and replaceStudents change that list in place and then redraw every row.
 * Rows are recycled, so onBindViewHolder sets each visibility it touches on every bind.
 */
package co.valmera.app.ui.tutor.batchdetails.homework.detail;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.valmera.app.R;
import co.valmera.app.data.model.homework.AssignmentStudentInfoModel;

import com.github.siyamed.shapeimageview.CircularImageView;

import co.valmera.app.utils.ImageLoader;

import java.util.ArrayList;

public class HomeworkStatusAdapter extends RecyclerView.Adapter<HomeworkStatusAdapter.ViewHolder> {
    public Context context;
    public LayoutInflater inflater;
    public ArrayList<AssignmentStudentInfoModel> students;
    public int mode;

    public OnStudentClickListener studentClickListener;

    public HomeworkStatusAdapter(Context context, int mode, ArrayList<AssignmentStudentInfoModel> students, OnStudentClickListener studentClickListener) {

        this.context = context;
        // The caller's list is kept by reference, so it changes whenever the adapter appends or
        // replaces. A null list makes getItemCount throw.
        this.students = students;
        this.mode = mode;
        this.studentClickListener = studentClickListener;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return students.size();
    }

    /**
     * The new students are added after the existing ones. notifyDataSetChanged then rebinds all
     * rows, not just the added ones.
     */
    public void appendStudents(ArrayList<AssignmentStudentInfoModel> students) {
        this.students.addAll(students);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        AssignmentStudentInfoModel student = students.get(position);

        ImageLoader.loadImage(holder.iv_dp, student.getImageUrl(), student.getName());
        holder.tv_student_name.setText(student.getName());
        // The answers_counts string resource is formatted with the attachment count from the
        // model.
        holder.tv_attachment_count.setText(context.getString(R.string.answers_counts, student.getAttachments()));
        // The answer count and status label are made visible again, because a recycled row may
        // have had its status hidden by the null-status branch below. The checkbox stays hidden in
        // this adapter.
        holder.tv_attachment_count.setVisibility(View.VISIBLE);
        holder.tv_hw_status.setVisibility(View.VISIBLE);
        holder.cb_hw_status.setVisibility(View.GONE);
        // Only a late value of exactly 1 shows the marker; 0 or any other value hides it.
        if (student.getLate() == 1) {
            holder.tv_late.setVisibility(View.VISIBLE);
        } else {
            holder.tv_late.setVisibility(View.GONE);
        }

        // A new listener is set on every bind and captures this position's student, so a recycled
        // row reports the student it now shows. For example, a row rebound from position 0 to 7
        // reports the id of students.get(7).
        holder.rl_student_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                studentClickListener.onStudentClicked(student.getId());
            }
        });

        // A null status hides the label. Otherwise Color.parseColor throws
        // IllegalArgumentException when getStatusColor is not a colour string it accepts, such as
        // "#RRGGBB".
        if (student.getStatus() != null) {
            holder.tv_hw_status.setText(student.getStatus());
            ImageLoader.setDrawableTint(holder.tv_hw_status.getBackground(),
                    Color.parseColor(student.getStatusColor()));
        } else {
            holder.tv_hw_status.setVisibility(View.GONE);
        }
    }

    @Override
    public HomeworkStatusAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        return new HomeworkStatusAdapter.ViewHolder(inflater.inflate(R.layout.item_homework_status, parent, false));
    }

    //Replace whole list
    public void replaceStudents(ArrayList<AssignmentStudentInfoModel> students) {

        // The list is emptied before the copy, so the argument must not be this.students itself.
        // Passing the same list would leave the adapter empty.
        this.students.clear();
        this.students.addAll(students);
        notifyDataSetChanged();
    }

    /**
     * This is an inner class, so each holder keeps a reference to its adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_dp)
        public CircularImageView iv_dp;

        @BindView(R.id.tv_student_name)
        public TextView tv_student_name;

        @BindView(R.id.tv_attachment_count)
        public TextView tv_attachment_count;

        @BindView(R.id.tv_hw_status)
        public TextView tv_hw_status;

        @BindView(R.id.tv_late)
        public TextView tv_late;

        @BindView(R.id.cb_hw_status)
        public CheckBox cb_hw_status;

        @BindView(R.id.rl_student_card)
        public RelativeLayout rl_student_card;

        public ViewHolder(View view) {
            super(view);
            // ButterKnife.bind fills the @BindView fields through
            // HomeworkStatusAdapter$ViewHolder_ViewBinding, which throws if a row layout lacks one
            // of the ids.
            ButterKnife.bind(this, view);
        }


    }

    /**
     * The listener receives the getId value of the tapped row's student, not the adapter position.
     */
    public interface OnStudentClickListener {
        void onStudentClicked(int studentId);
    }

}
