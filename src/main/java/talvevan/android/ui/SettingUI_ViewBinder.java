/*
 * Generated ButterKnife entry point that hands a SettingUI to a new SettingUI_ViewBinding, which
 * does all the field assignments.
 */
package talvevan.android.ui;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SettingUI_ViewBinder implements ViewBinder<SettingUI> {
  @Override public Unbinder bind(Finder finder, SettingUI target, Object source) {
    return new SettingUI_ViewBinding<>(target, finder, source);
  }
}
