/*
 * Connects the activity's annotated view fields to views in the given layout and sends clicks on
 * the filter row to onFilterClicked. The constructor does all the wiring in one pass. unbind
 * undoes it exactly once, clearing the fields and the click listener, and a second call throws.
 */
package co.valmera.app.ui.tutor.feemanagement.students.paymentdetails;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.app.R;

import com.github.siyamed.shapeimageview.CircularImageView;

public class StudentPaymentDetailsActivity_ViewBinding implements Unbinder {
    /**
     * Non-null while bound; set to null in unbind, which marks the bindings as cleared.
     */
    public StudentPaymentDetailsActivity target;

    /**
     * Kept so unbind can remove the click listener it set.
     */
    public View filterTypeView;

    public StudentPaymentDetailsActivity_ViewBinding(final StudentPaymentDetailsActivity target, View source) {
        this.target = target;

        // Each lookup fails at once if the view is missing or of the wrong type, so a layout
        // mismatch shows up while binding, not later.
        target.civ_student_dp = Utils.findRequiredViewAsType(source, R.id.civ_student_dp, "field 'civ_student_dp'", CircularImageView.class);
        target.tv_student_name = Utils.findRequiredViewAsType(source, co.valmera.kconcept.R.id.tv_student_name, "field 'tv_student_name'", TextView.class);
        target.tv_outstanding_amount = Utils.findRequiredViewAsType(source, R.id.tv_outstanding_amount, "field 'tv_outstanding_amount'", TextView.class);
        target.tv_paid_amount = Utils.findRequiredViewAsType(source, R.id.tv_paid_amount, "field 'tv_paid_amount'", TextView.class);
        target.rv_transactions = Utils.findRequiredViewAsType(source, R.id.rv_transactions, "field 'rv_transactions'", RecyclerView.class);
        target.tv_no_transactions = Utils.findRequiredViewAsType(source, R.id.tv_no_transactions, "field 'tv_no_transactions'", TextView.class);
        target.swipe_refresh_layout = Utils.findRequiredViewAsType(source, co.valmera.kconcept.R.id.swipe_refresh_layout, "field 'swipe_refresh_layout'", SwipeRefreshLayout.class);

        View view;
        view = Utils.findRequiredView(source, R.id.ll_filter_type, "method 'onFilterClicked'");
        filterTypeView = view;
        // The debouncing listener ignores rapid repeat taps, so a quick double tap opens the
        // filter sheet once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onFilterClicked();
            }
        });
    }

    @Override
    public void unbind() {
        StudentPaymentDetailsActivity target = this.target;
        // Guards against a second unbind, when the fields have already been cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // The target is cleared before its fields, so any later unbind hits the guard above.
        this.target = null;

        target.civ_student_dp = null;
        target.tv_student_name = null;
        target.tv_outstanding_amount = null;
        target.tv_paid_amount = null;
        target.rv_transactions = null;
        target.tv_no_transactions = null;
        target.swipe_refresh_layout = null;

        filterTypeView.setOnClickListener(null);
        filterTypeView = null;
    }
}
