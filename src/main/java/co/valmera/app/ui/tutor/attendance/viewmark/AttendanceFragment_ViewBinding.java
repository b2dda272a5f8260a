/*
 * Binds the fragment's RecyclerView and empty-state TextView from the inflated view by id, and
 * clears both fields again on unbind.
 */
package co.valmera.app.ui.tutor.attendance.viewmark;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import co.valmera.app.R;

import butterknife.internal.Utils;

@SuppressWarnings("unchecked")
public class AttendanceFragment_ViewBinding implements Unbinder {

    public AttendanceFragment target;

    public AttendanceFragment_ViewBinding(final AttendanceFragment target, View source) {
        this.target = target;

        target.rv_attendance = Utils.findRequiredViewAsType(source, R.id.rv_attendance, "field 'rv_attendance'", RecyclerView.class);
        target.tv_no_items = Utils.findRequiredViewAsType(source, R.id.tv_no_items, "field 'tv_no_items'", TextView.class);
    }

    @Override
    public void unbind() {
        AttendanceFragment target = this.target;
        // target is nulled on the first unbind, so a second call throws and each binding can be
        // cleared only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rv_attendance = null;
        target.tv_no_items = null;
    }
}
