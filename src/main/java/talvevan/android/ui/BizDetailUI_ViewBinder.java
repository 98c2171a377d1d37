/*
 * Supplies ButterKnife with a binder that creates BizDetailUI_ViewBinding, which attaches this
 * screen's annotated views.
 */
package talvevan.android.ui;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class BizDetailUI_ViewBinder implements ViewBinder<BizDetailUI> {
  @Override public Unbinder bind(Finder finder, BizDetailUI target, Object source) {
    return new BizDetailUI_ViewBinding<>(target, finder, source);
  }
}
