/*
 * Looks up the seven views of one student row inside `source`, casts each to its declared type and
 * assigns it to the given HomeworkStatusAdapter.ViewHolder, failing at construction if an id is
 * missing. No click listeners are attached here, because HomeworkStatusAdapter sets the row
 * handler during binding. unbind clears the fields and may run once; a second call throws
 * IllegalStateException.
 */
package co.valmera.app.ui.tutor.batchdetails.homework.detail;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.valmera.kconcept.R;

import com.github.siyamed.shapeimageview.CircularImageView;

public class HomeworkStatusAdapter$ViewHolder_ViewBinding implements Unbinder {
  public HomeworkStatusAdapter.ViewHolder target;

  public HomeworkStatusAdapter$ViewHolder_ViewBinding(HomeworkStatusAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // iv_dp and the other ids without a prefix come from the imported co.valmera.kconcept.R, while
    // the rest are qualified with co.valmera.app.R.
    target.iv_dp = Utils.findRequiredViewAsType(source, R.id.iv_dp, "field 'iv_dp'", CircularImageView.class);
    target.tv_student_name = Utils.findRequiredViewAsType(source, R.id.tv_student_name, "field 'tv_student_name'", TextView.class);
    target.tv_attachment_count = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.tv_attachment_count, "field 'tv_attachment_count'", TextView.class);
    target.tv_hw_status = Utils.findRequiredViewAsType(source, R.id.tv_hw_status, "field 'tv_hw_status'", TextView.class);
    target.tv_late = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.tv_late, "field 'tv_late'", TextView.class);
    target.cb_hw_status = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.cb_hw_status, "field 'cb_hw_status'", CheckBox.class);
    target.rl_student_card = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.rl_student_card, "field 'rl_student_card'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    HomeworkStatusAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so a repeated call meets the guard instead of reaching fields
    // that are already cleared.
    this.target = null;

    target.iv_dp = null;
    target.tv_student_name = null;
    target.tv_attachment_count = null;
    target.tv_hw_status = null;
    target.tv_late = null;
    target.cb_hw_status = null;
    target.rl_student_card = null;
  }
}
