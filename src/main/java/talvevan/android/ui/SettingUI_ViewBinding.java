/*
 * ButterKnife binding for SettingUI: the constructor fills each of the seven switch fields from
 * the layout, and unbind clears them again. findRequiredViewAsType throws if an id is missing from
 * the layout or its view is not a PushSlideSwitchView, so these ids must stay in step with the
 * @BindView annotations on SettingUI and with ui_setting.
 */
package talvevan.android.ui;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import talvevan.android.view.PushSlideSwitchView;

import ydx.android.R;

public class SettingUI_ViewBinding<T extends SettingUI> implements Unbinder {
  protected T target;

  public SettingUI_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.shakeSwitch = finder.findRequiredViewAsType(source, R.id.shake_switch, "field 'shakeSwitch'", PushSlideSwitchView.class);
    target.floatSwitch = finder.findRequiredViewAsType(source, R.id.float_switch, "field 'floatSwitch'", PushSlideSwitchView.class);
    target.wakeSwitch = finder.findRequiredViewAsType(source, R.id.wake_switch, "field 'wakeSwitch'", PushSlideSwitchView.class);
    target.onlineSwitch = finder.findRequiredViewAsType(source, R.id.online_switch, "field 'onlineSwitch'", PushSlideSwitchView.class);
    target.voicePlaySwitch = finder.findRequiredViewAsType(source, R.id.voiceplay_switch, "field 'voicePlaySwitch'", PushSlideSwitchView.class);
    target.keepScreenSwitch = finder.findRequiredViewAsType(source, R.id.keepscreen_switch, "field 'keepScreenSwitch'", PushSlideSwitchView.class);
    target.naviRotationSwitch = finder.findRequiredViewAsType(source, R.id.navi_rotation_switch, "field 'naviRotationSwitch'", PushSlideSwitchView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // A second unbind is rejected, because the first one sets target to null at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.shakeSwitch = null;
    target.floatSwitch = null;
    target.wakeSwitch = null;
    target.onlineSwitch = null;
    target.voicePlaySwitch = null;
    target.keepScreenSwitch = null;
    target.naviRotationSwitch = null;

    this.target = null;
  }
}
