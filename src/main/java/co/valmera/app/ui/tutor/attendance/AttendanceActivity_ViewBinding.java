/*
 * Binds the attendance screen's views and click handlers onto AttendanceActivity's fields. It uses
 * ButterKnife's helpers to find each view by id in the source view and check its type. Five views
 * also get click listeners that call methods on the activity. Those views are kept in fields so
 * unbind can remove the listeners. unbind nulls every bound field and may run only once. A second
 * call throws, because target is cleared first.
 */
package co.valmera.app.ui.tutor.attendance;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.app.R;

public class AttendanceActivity_ViewBinding implements Unbinder {

    public AttendanceActivity target;

    public View addTopicView;

    public View topicView;

    public View attendanceButtonView;

    public View searchLayoutView;

    public View downIconView;

    public AttendanceActivity_ViewBinding(AttendanceActivity target) {
        // With no source view given, the activity's whole window decor view is searched.
        this(target, target.getWindow().getDecorView());
    }

    public AttendanceActivity_ViewBinding(final AttendanceActivity target, View source) {
        this.target = target;

        View view;
        // Each required lookup throws when the id is missing from the layout or the view is not of
        // the given type, so a layout change fails here rather than later.
        target.search_view = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'search_view'", SearchView.class);
        target.tv_students = Utils.findRequiredViewAsType(source, R.id.tv_students, "field 'tv_students'", TextView.class);
        target.tv_students_total = Utils.findRequiredViewAsType(source, R.id.tv_students_total, "field 'tv_students_total'", TextView.class);
        target.frameLayout = Utils.findRequiredViewAsType(source, R.id.frame_layout, "field 'frameLayout'", FrameLayout.class);
        target.tv_batch_name = Utils.findRequiredViewAsType(source, R.id.tv_batch_name, "field 'tv_batch_name'", TextView.class);
        // Clickable views are found as plain View first, so the same reference can take the
        // listener and also be cast into the typed field.
        view = Utils.findRequiredView(source, R.id.layout_search, "field 'layout_search' and method 'onSearchClicked'");
        target.layout_search = Utils.castView(view, R.id.layout_search, "field 'layout_search'", LinearLayout.class);
        // Kept so unbind can detach this listener; the anonymous listener holds the activity.
        searchLayoutView = view;
        // ButterKnife's debouncing listener drops a second click that arrives before the first has
        // been handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSearchClicked();
            }
        });
        target.tv_search = Utils.findRequiredViewAsType(source, R.id.tv_search, "field 'tv_search'", TextView.class);
        target.tv_topic = Utils.findRequiredViewAsType(source, R.id.tv_topic, "field 'tv_topic'", TextView.class);
        // The topic row and the add-topic text both call onAddTopicClicked, so either starts the
        // same topic edit.
        view = Utils.findRequiredView(source, R.id.ll_topic, "field 'll_topic' and method 'onAddTopicClicked'");
        target.ll_topic = Utils.castView(view, R.id.ll_topic, "field 'll_topic'", LinearLayout.class);
        topicView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAddTopicClicked();
            }
        });
        target.ll_data = Utils.findRequiredViewAsType(source, R.id.ll_data, "field 'll_data'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.button_attendance, "field 'button_attendance' and method 'onMarkUpdateClicked'");
        target.button_attendance = Utils.castView(view, R.id.button_attendance, "field 'button_attendance'", Button.class);
        attendanceButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onMarkUpdateClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_down_icon, "field 'iv_down_icon' and method 'switchHeaderVisibilty'");
        target.iv_down_icon = Utils.castView(view, R.id.iv_down_icon, "field 'iv_down_icon'", ImageView.class);
        downIconView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.switchHeaderVisibilty();
            }
        });
        target.ll_help_videos = Utils.findRequiredViewAsType(source, R.id.ll_help_videos, "field 'll_help_videos'", LinearLayout.class);
        // Second binding of onAddTopicClicked. Its listener is kept in addTopicView, separate from
        // topicView, so each can be detached on its own.
        view = Utils.findRequiredView(source, R.id.tv_add_topic, "field 'tv_add_topic' and method 'onAddTopicClicked'");
        target.tv_add_topic = Utils.castView(view, R.id.tv_add_topic, "field 'tv_add_topic'", TextView.class);
        addTopicView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAddTopicClicked();
            }
        });
        target.tv_topic_label = Utils.findRequiredViewAsType(source, R.id.tv_topic_label, "field 'tv_topic_label'", TextView.class);
        target.tv_rating = Utils.findRequiredViewAsType(source, R.id.tv_rating, "field 'tv_rating'", TextView.class);
        target.iv_rating = Utils.findRequiredViewAsType(source, R.id.iv_rating, "field 'iv_rating'", ImageView.class);
    }

    @Override
    public void unbind() {
        AttendanceActivity target = this.target;
        // The target is taken into a local and the field cleared first, so a second unbind throws
        // instead of clearing an already-released activity.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.search_view = null;
        target.tv_students = null;
        target.tv_students_total = null;
        target.frameLayout = null;
        target.tv_batch_name = null;
        target.layout_search = null;
        target.tv_search = null;
        target.tv_topic = null;
        target.ll_topic = null;
        target.ll_data = null;
        target.button_attendance = null;
        target.iv_down_icon = null;
        target.ll_help_videos = null;
        target.tv_add_topic = null;
        target.tv_topic_label = null;
        target.tv_rating = null;
        target.iv_rating = null;

        // Removing each listener drops the views' hold on the activity through the anonymous
        // listener's captured target.
        searchLayoutView.setOnClickListener(null);
        searchLayoutView = null;
        topicView.setOnClickListener(null);
        topicView = null;
        attendanceButtonView.setOnClickListener(null);
        attendanceButtonView = null;
        downIconView.setOnClickListener(null);
        downIconView = null;
        addTopicView.setOnClickListener(null);
        addTopicView = null;
    }
}
