/*
 * Connects BatchStudentFragment's view fields and click handlers to the inflated layout, and later
 * releases them. The constructor finds each required view by id, casts it to the field's type, and
 * attaches debounced click listeners that call onSearchClicked, onStudentsTypeClicked and
 * onAddStudentClicked. The three clicked views are kept so that unbind can detach their listeners.
 * unbind nulls every bound field, and a second call throws IllegalStateException.
 */
package co.valmera.app.ui.tutor.batchdetails.students;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;

import co.valmera.app.R;

import com.google.android.material.tabs.TabLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BatchStudentFragment_ViewBinding implements Unbinder {
  public BatchStudentFragment target;

  public View layoutSearchView;

  public View studentsTypeView;

  public View addStudentView;

  public BatchStudentFragment_ViewBinding(final BatchStudentFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails at once if the layout lacks this id. The same view serves as both a
    // bound field and a click target.
    view = Utils.findRequiredView(source, R.id.layout_search, "field 'layout_search' and method 'onSearchClicked'");
    target.layout_search = Utils.castView(view, R.id.layout_search, "field 'layout_search'", LinearLayout.class);
    layoutSearchView = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, so a double tap runs the handler
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchClicked();
      }
    });
    target.search_view = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'search_view'", SearchView.class);
    target.tv_search = Utils.findRequiredViewAsType(source, R.id.tv_search, "field 'tv_search'", TextView.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    target.ll_students_type = Utils.findRequiredViewAsType(source, R.id.ll_students_type, "field 'll_students_type'", LinearLayout.class);
    target.ll_help_videos = Utils.findRequiredViewAsType(source, R.id.ll_help_videos, "field 'll_help_videos'", LinearLayout.class);
    target.ll_add_student = Utils.findRequiredViewAsType(source, R.id.ll_add_student, "field 'll_add_student'", LinearLayout.class);
    // tv_students_type and button_add_students are click targets only and are not stored on the
    // fragment.
    view = Utils.findRequiredView(source, R.id.tv_students_type, "method 'onStudentsTypeClicked'");
    studentsTypeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStudentsTypeClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_add_students, "method 'onAddStudentClicked'");
    addStudentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddStudentClicked();
      }
    });
  }

  @Override
  public void unbind() {
    BatchStudentFragment target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout_search = null;
    target.search_view = null;
    target.tv_search = null;
    target.viewPager = null;
    target.tabLayout = null;
    target.ll_students_type = null;
    target.ll_help_videos = null;
    target.ll_add_student = null;

    // Detaching the listeners stops the views from reaching the fragment after unbinding.
    layoutSearchView.setOnClickListener(null);
    layoutSearchView = null;
    studentsTypeView.setOnClickListener(null);
    studentsTypeView = null;
    addStudentView.setOnClickListener(null);
    addStudentView = null;
  }
}
