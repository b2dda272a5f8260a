/*
 * Turns a list of StudentAttendance records into rows showing the date, an absent badge, the
 * subject, the faculty, the class time span and the feedback state. The presenter formats the date
 * and decides whether feedback can still be given. A tap on a row passes the record at that
 * position to the listener. updateData changes the same list that the holders read on click,
 * either replacing its contents or appending to them, so clicks always see the current contents.
 */
package co.valmera.app.ui.student.attendance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import androidx.core.content.ContextCompat;

import co.valmera.app.R;
import co.valmera.app.data.model.attendance.StudentAttendance;

import main.app.core.ui.student.attendance.AttendancePresenter;
import main.app.core.ui.student.attendance.LiveSessionViewModel;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.DateUtils2;

import java.util.ArrayList;

public class AttendanceHistoryAdapter extends RecyclerView.Adapter<AttendanceHistoryAdapter.AttendanceHistoryViewHolder> {

    /**
     * The adapter keeps the caller's list itself and does not copy it, and updateData clears and
     * extends it in place.
     */
    public ArrayList<StudentAttendance> attendanceList;
    public LayoutInflater inflater;
    public AttendancePresenter<LiveSessionViewModel> presenter;
    public OnAttendanceClickListener listener;

    public interface OnAttendanceClickListener {
        void onAttendanceClick(StudentAttendance attendance);
    }

    public AttendanceHistoryAdapter(ArrayList<StudentAttendance> list,
                                    Context context,
                                    AttendancePresenter<LiveSessionViewModel> presenter,
                                    OnAttendanceClickListener listener) {

        this.attendanceList = list;
        this.presenter = presenter;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;

    }

    @NonNull
    @Override
    public AttendanceHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                          int viewType) {

        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        return new AttendanceHistoryViewHolder(
                inflater.inflate(R.layout.row_student_attendance_history,
                        parent,
                        false));

    }

    @Override
    public int getItemCount() {
        return attendanceList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull AttendanceHistoryViewHolder holder,
                                 int position) {

        StudentAttendance studentAttendance = attendanceList.get(position);

        holder.tv_date.setText(
                presenter.getFormattedDate(studentAttendance.getAttendanceDate()));

        // Only a value of 1 counts as present; any other value shows the absent badge.
        if(studentAttendance.getIsPresent() == 1) {
            holder.tv_absent.setVisibility(View.GONE);
        } else {
            holder.tv_absent.setVisibility(View.VISIBLE);
        }

        holder.tv_topic.setText(studentAttendance.getSubjectName());
        holder.tv_faculty_name.setText(studentAttendance.getFacultyName());

        // The "by" label hides only when the name is null, so an empty name still shows it.
        if(studentAttendance.getFacultyName() == null) {
            holder.tv_by_label.setVisibility(View.GONE);
        } else {
            holder.tv_by_label.setVisibility(View.VISIBLE);
        }

        // Both times are needed for the range text, such as "start - end"; if either one is
        // missing, the no_timings text is shown.
        if(studentAttendance.getStartTime() != null && studentAttendance.getEndTime() != null) {

            String startTime = DateUtils2.formatTime(studentAttendance.getStartTime());
            String endTime = DateUtils2.formatTime(studentAttendance.getEndTime());

            holder.tv_class_start_time.setText(startTime + " - " + endTime);

        } else {
            holder.tv_class_start_time.setText(R.string.no_timings);
        }

        // A rating equal to the NO flag value means the class has not been rated yet. The red dot
        // is hidden in every branch.
        if(studentAttendance.getRating() == AppConstants.YesNoFlag.NO.getValue()){

            holder.ll_red_dot.setVisibility(View.GONE);

            // An unrated row has three outcomes. If feedback is allowed and the student was
            // present, it shows a prompt to submit. If feedback is allowed but the student was
            // absent, the text is empty. If feedback is not allowed, it shows "not submitted".
            if(presenter.canGiveFeedback()) {

                if (studentAttendance.getIsPresent() == 1) {
                    holder.tv_feedback_rating.setText(R.string.label_submit_feedback_with_dot);
                    holder.tv_feedback_rating.setTextColor(
                            ContextCompat.getColor(
                                    holder.itemView.getContext(),
                                    R.color.progress_front));

                } else {
                    holder.tv_feedback_rating.setText("");
                    holder.tv_feedback_rating.setTextColor(
                            ContextCompat.getColor(holder.itemView.getContext(),
                                    R.color.colorText_Black_Alpha_99));
                }

            } else {
                holder.tv_feedback_rating.setText(R.string.label_feedback_not_submit_with_dot);
                holder.tv_feedback_rating.setTextColor(
                        ContextCompat.getColor(holder.itemView.getContext(),
                                R.color.colorText_Black_Alpha_99));
            }

        } else {

            holder.ll_red_dot.setVisibility(View.GONE);
            holder.tv_feedback_rating.setTextColor(
                    ContextCompat.getColor(holder.itemView.getContext(),
                            R.color.colorText_Black_Alpha_99));

            // A rated row shows the rating number through a format string resource, in the muted
            // color.
            holder.tv_feedback_rating.setText(holder.itemView.getContext().getString(
                    R.string.label_feedback_rating_with_dot,
                            studentAttendance.getRating()));
        }

    }

    public class AttendanceHistoryViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_date)
        public TextView tv_date;

        @BindView(R.id.tv_absent)
        public TextView tv_absent;

        @BindView(R.id.ll_topic)
        public View ll_topic;

        @BindView(R.id.tv_topic)
        public TextView tv_topic;

        @BindView(R.id.tv_faculty_name)
        public TextView tv_faculty_name;

        @BindView(R.id.tv_by_label)
        public TextView tv_by_label;

        @BindView(R.id.tv_class_start_time)
        public TextView tv_class_start_time;

        @BindView(R.id.ll_red_dot)
        public LinearLayout ll_red_dot;

        @BindView(R.id.tv_feedback_rating)
        public TextView tv_feedback_rating;

        public AttendanceHistoryViewHolder(@NonNull View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);


            itemView.setOnClickListener(view -> {

                // The holder position is -1 (NO_POSITION) while the item is being removed or the
                // data is pending layout. Returning early avoids calling get(-1), which would
                // throw IndexOutOfBoundsException.
                if(getAdapterPosition() == -1) return;

                // The record passed here is the same object held in attendanceList, so changes the
                // listener makes to it show up on the next bind.
                listener.onAttendanceClick(
                        attendanceList.get(getAdapterPosition()));
            });

        }
    }

    /**
     * When showShimmer is true the list is replaced; when it is false the new page is appended.
     * For example, 10 rows plus a page of 10 gives 20 rows when appending, and 10 rows when
     * replacing.
     */
    public void updateData(ArrayList<StudentAttendance> list, boolean showShimmer) {
        if(showShimmer) {
            attendanceList.clear();
        }

        attendanceList.addAll(list);

        // The whole list is rebound because no finer change range is tracked.
        notifyDataSetChanged();
    }


}
