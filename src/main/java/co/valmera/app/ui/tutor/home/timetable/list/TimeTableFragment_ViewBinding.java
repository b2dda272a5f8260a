/*
 * Connects a timetable fragment's views to its fields and click handlers, and later undoes that
 * connection. The constructor looks up each required view in the source hierarchy, casts it to its
 * type and stores it on the target fragment. It also attaches debounced click listeners that call
 * the fragment's date, filter and search handlers. The five clickable views are kept in this
 * object so their listeners can be removed later. unbind clears the target first, then nulls every
 * bound field and detaches each listener, so it can run once per binding.
 */
package co.valmera.app.ui.tutor.home.timetable.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.app.R;

public class TimeTableFragment_ViewBinding implements Unbinder {
  /**
   * Fragment that receives the views; unbind sets this to null, which marks the binding as
   * cleared.
   */
  public TimeTableFragment target;

  /**
   * Clickable views are kept here so unbind can detach their listeners; the ll_date, ll_filter and
   * layout_search views have no field on the fragment.
   */
  public View viewLlDate;

  public View viewLlFilter;

  public View viewTvDate;

  public View viewTvFilter;

  public View viewLayoutSearch;

  public TimeTableFragment_ViewBinding(final TimeTableFragment target, View source) {
    this.target = target;

    View view;
    target.rv_date_select = Utils.findRequiredViewAsType(source, R.id.rv_date_select, "field 'rv_date_select'", RecyclerView.class);
    target.rv_timetable = Utils.findRequiredViewAsType(source, R.id.rv_timetable, "field 'rv_timetable'", RecyclerView.class);
    // tv_date is fetched as a plain View first, so one reference serves both the typed field and
    // the click listener; a missing id fails with a message naming the field and the method.
    view = Utils.findRequiredView(source, R.id.tv_date, "field 'tv_date' and method 'onDateTextClicked'");
    target.tv_date = Utils.castView(view, R.id.tv_date, "field 'tv_date'", TextView.class);
    viewTvDate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDateTextClicked();
      }
    });
    // The filter text and the filter row both call onFilterClicked, so either tap runs the same
    // handler.
    view = Utils.findRequiredView(source, R.id.tv_filter, "field 'tv_filter' and method 'onFilterClicked'");
    target.tv_filter = Utils.castView(view, R.id.tv_filter, "field 'tv_filter'", TextView.class);
    viewTvFilter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFilterClicked();
      }
    });
    target.iv_filter = Utils.findRequiredViewAsType(source, R.id.iv_filter, "field 'iv_filter'", ImageView.class);
    target.iv_date = Utils.findRequiredViewAsType(source, R.id.iv_date, "field 'iv_date'", ImageView.class);
    target.ll_no_timetable_items = Utils.findRequiredViewAsType(source, R.id.ll_no_timetable_items, "field 'll_no_timetable_items'", LinearLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, com.facebook.R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.svTimeTable = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'svTimeTable'", SearchView.class);
    target.llSearchLayout = Utils.findRequiredViewAsType(source, R.id.layout_search_container, "field 'llSearchLayout'", LinearLayout.class);
    target.tvSearch = Utils.findRequiredViewAsType(source, R.id.tv_search, "field 'tvSearch'", TextView.class);
    target.ll_help_videos = Utils.findRequiredViewAsType(source, R.id.ll_help_videos, "field 'll_help_videos'", LinearLayout.class);
    // layout_search gets no fragment field; only its click handler is bound.
    view = Utils.findRequiredView(source, R.id.layout_search, "method 'onSearchClicked'");
    viewLayoutSearch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSearchClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_filter, "method 'onFilterClicked'");
    viewLlFilter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFilterClicked();
      }
    });
    // Like tv_date, the date row calls onDateTextClicked, giving two tap targets for one action.
    view = Utils.findRequiredView(source, R.id.ll_date, "method 'onDateTextClicked'");
    viewLlDate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDateTextClicked();
      }
    });
  }

  @Override
  public void unbind() {
    TimeTableFragment target = this.target;
    // A second unbind finds target null and throws, so each binding must be unbound exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the rest of the teardown, so a repeated call is caught by the
    // check above.
    this.target = null;

    target.rv_date_select = null;
    target.rv_timetable = null;
    target.tv_date = null;
    target.tv_filter = null;
    target.iv_filter = null;
    target.iv_date = null;
    target.ll_no_timetable_items = null;
    target.progressBar = null;
    target.svTimeTable = null;
    target.llSearchLayout = null;
    target.tvSearch = null;
    target.ll_help_videos = null;

    // Removing the listeners leaves no view holding a listener that refers to the fragment.
    viewTvDate.setOnClickListener(null);
    viewTvDate = null;
    viewTvFilter.setOnClickListener(null);
    viewTvFilter = null;
    viewLayoutSearch.setOnClickListener(null);
    viewLayoutSearch = null;
    viewLlFilter.setOnClickListener(null);
    viewLlFilter = null;
    viewLlDate.setOnClickListener(null);
    viewLlDate = null;
  }
}
