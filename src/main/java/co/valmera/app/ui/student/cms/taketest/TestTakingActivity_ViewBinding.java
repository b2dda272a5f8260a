/*
 * Looks up the views of a test-taking screen in an inflated layout, stores them in the activity's
 * fields, and routes clicks on the section, previous, next and submit views to the activity's
 * handlers. The constructor does all binding in one pass. unbind then reverses it by nulling every
 * activity field and detaching the four click listeners. The binding keeps its own references to
 * the four clickable views so it can still reach them after the activity's fields are cleared.
 */
package co.valmera.app.ui.student.cms.taketest;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import co.valmera.kconcept.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TestTakingActivity_ViewBinding implements Unbinder {
    public TestTakingActivity target;

    /**
     * Held only so unbind can remove the click listeners; each is set in the constructor and
     * nulled in unbind.
     */
    public View sectionView;
    public View prevView;
    public View nextView;
    public View submitView;

    /**
     * Every listed id must be present under source, since each required lookup fails with an
     * exception naming the field instead of returning null.
     */
    public TestTakingActivity_ViewBinding(final TestTakingActivity target, View source) {
        this.target = target;

        View view;
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.ll_timer = Utils.findRequiredView(source, co.valmera.app.R.id.ll_timer, "field 'll_timer'");
        target.tv_timer = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.tv_timer, "field 'tv_timer'", TextView.class);
        view = Utils.findRequiredView(source, co.valmera.app.R.id.ll_section, "field 'll_section' and method 'onSectionsClicked'");
        target.ll_section = view;
        sectionView = view;
        // A debouncing listener ignores a click that follows another too closely, so a quick
        // double tap runs onSectionsClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSectionsClicked();
            }
        });
        target.tv_section = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.tv_section, "field 'tv_section'", TextView.class);
        target.rv_questions = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.rv_questions, "field 'rv_questions'", RecyclerView.class);
        target.frame_ques_container = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.frame_ques_container, "field 'frame_ques_container'", FrameLayout.class);
        view = Utils.findRequiredView(source, co.valmera.app.R.id.ll_prev, "field 'll_prev' and method 'onPrevClicked'");
        target.ll_prev = view;
        prevView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPrevClicked();
            }
        });
        target.iv_prev = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.iv_prev, "field 'iv_prev'", ImageView.class);
        target.tv_prev = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.tv_prev, "field 'tv_prev'", TextView.class);
        view = Utils.findRequiredView(source, co.valmera.app.R.id.ll_next, "field 'll_next' and method 'onNextClicked'");
        target.ll_next = view;
        nextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNextClicked();
            }
        });
        // The submit view is looked up once as a plain View and then cast, so the listener and the
        // TextView field refer to the same instance.
        view = Utils.findRequiredView(source, co.valmera.app.R.id.tv_submit, "field 'tv_submit' and method 'onSubmitClicked'");
        target.tv_submit = Utils.castView(view, co.valmera.app.R.id.tv_submit, "field 'tv_submit'", TextView.class);
        submitView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSubmitClicked();
            }
        });
    }

    @Override
    public void unbind() {
        TestTakingActivity target = this.target;
        // A second unbind call fails here rather than clearing an already released activity.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The binding drops its activity reference before the fields are cleared; the local copy
        // is used for the rest of the method.
        this.target = null;

        target.toolbar = null;
        target.ll_timer = null;
        target.tv_timer = null;
        target.ll_section = null;
        target.tv_section = null;
        target.rv_questions = null;
        target.frame_ques_container = null;
        target.ll_prev = null;
        target.iv_prev = null;
        target.tv_prev = null;
        target.ll_next = null;
        target.tv_submit = null;

        // The kept view references are used here because the activity fields that pointed to the
        // same views were nulled above.
        sectionView.setOnClickListener(null);
        sectionView = null;
        prevView.setOnClickListener(null);
        prevView = null;
        nextView.setOnClickListener(null);
        nextView = null;
        submitView.setOnClickListener(null);
        submitView = null;
    }
}
