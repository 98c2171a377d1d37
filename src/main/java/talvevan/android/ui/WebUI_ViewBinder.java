/*
 * Creates a WebUI_ViewBinding for the given WebUI, passing finder and source through unchanged.
 */
package talvevan.android.ui;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class WebUI_ViewBinder implements ViewBinder<WebUI> {
  @Override public Unbinder bind(Finder finder, WebUI target, Object source) {
    return new WebUI_ViewBinding<>(target, finder, source);
  }
}
