/*
 * Wires bn_upload to BizCommentUploadUI.loadBizSubmitTask through a debouncing click listener when
 * constructed. unbind removes that listener and drops both the view and the target references.
 */
package talvevan.android.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import ydx.android.R;

public class BizCommentUploadUI_ViewBinding<T extends BizCommentUploadUI> implements Unbinder {
  protected T target;

  private View bnUploadView;

  public BizCommentUploadUI_ViewBinding(final T target, Finder finder, Object source) {
      this.target = target;

    View view;
    view = finder.findRequiredView(source, R.id.bn_upload, "method 'loadBizSubmitTask'");
    bnUploadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.loadBizSubmitTask();
      }
    });
  }

  @Override public void unbind() {
    T target = this.target;
    // A second unbind throws, since target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    bnUploadView.setOnClickListener(null);
    bnUploadView = null;

    this.target = null;
  }
}
