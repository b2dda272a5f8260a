/*
 * Connects the activity's views to its fields by resource ID and attaches click listeners that
 * forward to the activity's time, batch and Done handlers. The constructor does all of this
 * binding, and unbind undoes it by clearing the fields and listeners. unbind may run only once.
 */
package co.valmera.app.ui.tutor.home.timetable.create;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;

import co.valmera.app.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CreateEventActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a second unbind is detected.
     */
    public CreateEventActivity target;

    /**
     * The clickable views are kept so that unbind can remove their listeners.
     */
    public View selectTimeView;
    public View selectBatchView;
    public View doneView;

    public CreateEventActivity_ViewBinding(final CreateEventActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the layout has no view with this ID, so a missing view fails
        // at bind time rather than at first use.
        view = Utils.findRequiredView(source, R.id.tv_select_time, "field 'tv_select_time' and method 'onSelectTimeClicked'");
        target.tv_select_time = Utils.castView(view, R.id.tv_select_time, "field 'tv_select_time'", TextView.class);
        selectTimeView = view;
        // ButterKnife's debouncing listener drops rapid repeated clicks, so one tap opens one
        // picker.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSelectTimeClicked();
            }
        });
        target.et_event_name = Utils.findRequiredViewAsType(source, R.id.et_event_name, "field 'et_event_name'", EditText.class);
        view = Utils.findRequiredView(source, R.id.tv_select_batch, "field 'tv_select_batch' and method 'onSelectBatchClicked'");
        target.tv_select_batch = Utils.castView(view, R.id.tv_select_batch, "field 'tv_select_batch'", TextView.class);
        selectBatchView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSelectBatchClicked();
            }
        });
        target.cb_send_sms_event = Utils.findRequiredViewAsType(source, R.id.cb_send_sms_event, "field 'cb_send_sms_event'", CheckBox.class);
        // The Done button has no field in the activity, so its view is held only here for the
        // listener.
        view = Utils.findRequiredView(source, R.id.b_done, "method 'onDoneClicked'");
        doneView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onDoneClicked();
            }
        });
    }

    @Override
    public void unbind() {
        CreateEventActivity target = this.target;
        // A second call throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tv_select_time = null;
        target.et_event_name = null;
        target.tv_select_batch = null;
        target.cb_send_sms_event = null;

        // Removing the listeners releases their references to the activity through the anonymous
        // classes.
        selectTimeView.setOnClickListener(null);
        selectTimeView = null;
        selectBatchView.setOnClickListener(null);
        selectBatchView = null;
        doneView.setOnClickListener(null);
        doneView = null;
    }
}
