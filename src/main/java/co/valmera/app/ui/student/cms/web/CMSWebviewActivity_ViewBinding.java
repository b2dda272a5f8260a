/*
 * Binds the web view and progress bar of a CMS content screen to the activity's fields on
 * construction, and clears both when unbind is called.
 */
package co.valmera.app.ui.student.cms.web;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.Unbinder;

import co.valmera.app.R;

import butterknife.internal.Utils;

public class CMSWebviewActivity_ViewBinding implements Unbinder {
  public CMSWebviewActivity target;

  public CMSWebviewActivity_ViewBinding(CMSWebviewActivity target, View source) {
    this.target = target;

    target.cmsWebView = Utils.findRequiredViewAsType(source, R.id.wv_cms, "field 'cmsWebView'", WebView.class);
    target.pb_cms = Utils.findRequiredViewAsType(source, R.id.pb_cms, "field 'pb_cms'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    CMSWebviewActivity target = this.target;
    // Unbinding twice throws, because target is already null after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cmsWebView = null;
    target.pb_cms = null;
  }
}
