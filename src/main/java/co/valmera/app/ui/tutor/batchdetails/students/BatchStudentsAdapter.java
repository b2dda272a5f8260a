/*
 * Binds student rows whose buttons and tap action depend on the list type: 98 means members, and
 * any other value is treated as join requests. On a members row, a tap calls onStudentClick, and
 * the options icon shows only when students may be managed and the list is not an online course.
 * On a request row, accept and decline are shown and a tap calls onProfileClick. The list is the
 * caller's own; it grows through addStudents and empties through clear. Listeners may be set at
 * any time, since each click checks for one when it fires.
 */
package co.valmera.app.ui.tutor.batchdetails.students;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import co.valmera.app.R;
import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.utils.ImageLoader;

/**
 * Rows of a batch's or a course's students. A members list (type 98) opens a student on a tap and
 * offers its options to those who may manage students; a join-request list (type 99) offers accept
 * and decline. An online course's students are only shown.
 */
public class BatchStudentsAdapter extends RecyclerView.Adapter<BatchStudentsAdapter.StudentViewHolder> {

    /**
     * Any other type, 99 or otherwise, binds as a join-request list.
     */
    private static final int TYPE_MEMBERS = 98;

    private final Context context;
    /**
     * The caller's list itself, not a copy, so clear and addStudents change it in place.
     */
    private final ArrayList<StudentBaseModel> students;
    private final int type;
    /**
     * Read at bind time, together with canManageStudents, so a change reaches rows already on
     * screen only after they are bound again.
     */
    private boolean onlineCourse;
    private boolean canManageStudents;
    private StudentItemListener studentItemListener;
    private ProfileClickListener profileClickListener;
    private JoinRequestListener joinRequestListener;

    public BatchStudentsAdapter(Context context, ArrayList<StudentBaseModel> students, int type) {
        this.context = context;
        this.students = students;
        this.type = type;
    }

    public void setOnlineCourse(boolean onlineCourse) {
        this.onlineCourse = onlineCourse;
    }

    public void setCanManageStudents(boolean canManageStudents) {
        this.canManageStudents = canManageStudents;
    }

    public void setStudentItemListener(StudentItemListener studentItemListener) {
        this.studentItemListener = studentItemListener;
    }

    public void setProfileClickListener(ProfileClickListener profileClickListener) {
        this.profileClickListener = profileClickListener;
    }

    public void setJoinRequestListener(JoinRequestListener joinRequestListener) {
        this.joinRequestListener = joinRequestListener;
    }

    public void clear() {
        students.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends after the existing rows and redraws every row; a student already present is added a
     * second time.
     */
    public void addStudents(List<StudentBaseModel> more) {
        students.addAll(more);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public StudentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new StudentViewHolder(LayoutInflater.from(context).inflate(R.layout.item_batch_student, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull StudentViewHolder holder, int position) {
        StudentBaseModel student = students.get(position);
        holder.tvName.setText(student.getName());
        holder.tvMobile.setText(student.getMobile());
        // A null or empty mobile hides the field instead of leaving a blank line, and a recycled
        // row has its visibility reset on each bind.
        holder.tvMobile.setVisibility(TextUtils.isEmpty(student.getMobile()) ? View.GONE : View.VISIBLE);
        ImageLoader.loadProfileImage(holder.ivStudent, student.getImageUrl(), student.getName());
        boolean members = type == TYPE_MEMBERS;
        // All three conditions must hold: for example, a members list with canManageStudents true
        // but onlineCourse true still hides the options icon.
        holder.ivOptions.setVisibility(members && canManageStudents && !onlineCourse ? View.VISIBLE : View.GONE);
        holder.tvAccept.setVisibility(members ? View.GONE : View.VISIBLE);
        holder.tvDecline.setVisibility(members ? View.GONE : View.VISIBLE);
        // The listener fields are read when the click happens, so a listener set after binding
        // still receives it.
        holder.itemView.setOnClickListener(v -> {
            if (!members) {
                if (profileClickListener != null) profileClickListener.onProfileClick(student);
            } else if (studentItemListener != null) {
                studentItemListener.onStudentClick(student);
            }
        });
        // The icon is hidden on request rows, so in practice only members reach
        // showStudentOptions.
        holder.ivOptions.setOnClickListener(v -> {
            if (studentItemListener != null) studentItemListener.showStudentOptions(student);
        });
        holder.tvAccept.setOnClickListener(v -> {
            if (joinRequestListener != null) joinRequestListener.onAccept(student);
        });
        holder.tvDecline.setOnClickListener(v -> {
            if (joinRequestListener != null) joinRequestListener.onDecline(student);
        });
    }

    @Override
    public int getItemCount() {
        return students.size();
    }

    static class StudentViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivStudent;
        final TextView tvName;
        final TextView tvMobile;
        final ImageView ivOptions;
        final TextView tvAccept;
        final TextView tvDecline;

        StudentViewHolder(View view) {
            super(view);
            ivStudent = view.findViewById(R.id.iv_student_image);
            tvName = view.findViewById(R.id.tv_student_name);
            tvMobile = view.findViewById(R.id.tv_student_mobile);
            ivOptions = view.findViewById(R.id.iv_student_options);
            tvAccept = view.findViewById(R.id.tv_accept_request);
            tvDecline = view.findViewById(R.id.tv_decline_request);
        }
    }

    public interface StudentItemListener {
        void onStudentClick(StudentBaseModel studentBaseModel);

        void showStudentOptions(StudentBaseModel studentBaseModel);
    }

    public interface ProfileClickListener {
        void onProfileClick(StudentBaseModel studentBaseModel);
    }

    public interface JoinRequestListener {
        void onAccept(StudentBaseModel model);

        void onDecline(StudentBaseModel model);
    }
}
