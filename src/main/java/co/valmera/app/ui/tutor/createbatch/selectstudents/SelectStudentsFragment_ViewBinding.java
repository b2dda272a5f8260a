/*
 * Binds the fragment's progress bar: the constructor looks up the progress_bar view under source
 * and stores it on the target, and unbind clears it again.
 */
package co.valmera.app.ui.tutor.createbatch.selectstudents;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;

import com.facebook.R;

import butterknife.internal.Utils;

public class SelectStudentsFragment_ViewBinding implements Unbinder {
  public SelectStudentsFragment target;

  public SelectStudentsFragment_ViewBinding(SelectStudentsFragment target, View source) {
    this.target = target;

    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    SelectStudentsFragment target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
  }
}
