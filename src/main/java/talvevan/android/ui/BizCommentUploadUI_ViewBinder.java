/*
 * Creates the BizCommentUploadUI_ViewBinding that wires the upload button when the activity is
 * bound.
 */
package talvevan.android.ui;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class BizCommentUploadUI_ViewBinder implements ViewBinder<BizCommentUploadUI> {
  @Override public Unbinder bind(Finder finder, BizCommentUploadUI target, Object source) {
    return new BizCommentUploadUI_ViewBinding<>(target, finder, source);
  }
}
