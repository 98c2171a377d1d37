/*
 * Binds WebUI's title bar, bottom bar, web layout, loading view and floating button by resource id
 * into the target's fields, and routes clicks on the button to target.fabOnClick(). Every lookup
 * is required, so the finder fails if a view is missing from the source. unbind() clears the
 * fields and the click listener, and a second call throws IllegalStateException.
 */
package talvevan.android.ui;

import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import ydx.android.R;

public class WebUI_ViewBinding<T extends WebUI> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind() can remove the click listener after the target's field is cleared.
   */
  private View fabView;

  public WebUI_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    target.titleBar = finder.findRequiredViewAsType(source, R.id.myqr_title, "field 'titleBar'", RelativeLayout.class);
    target.bottomBar = finder.findRequiredViewAsType(source, R.id.ll_bottom, "field 'bottomBar'", LinearLayout.class);
    target.webLayout = finder.findRequiredViewAsType(source, R.id.layout_web, "field 'webLayout'", FrameLayout.class);
    target.mLoadingView = finder.findRequiredView(source, R.id.loading_view, "field 'mLoadingView'");
    View view;
    view = finder.findRequiredView(source, R.id.fab, "field 'mFloatingActionButton' and method 'fabOnClick'");
    // The same found view is cast and stored, so the field and fabView always refer to one object.
    target.mFloatingActionButton = finder.castView(view, R.id.fab, "field 'mFloatingActionButton'", FloatingActionButton.class);
    fabView = view;
    // The debouncing listener ignores clicks that arrive in quick succession, so fabOnClick is not
    // run twice by a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.fabOnClick();
      }
    });
  }

  @Override public void unbind() {
    T target = this.target;
    // A null target means unbind() already ran; calling it twice is rejected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titleBar = null;
    target.bottomBar = null;
    target.webLayout = null;
    target.mLoadingView = null;
    target.mFloatingActionButton = null;

    fabView.setOnClickListener(null);
    fabView = null;

    // Clearing target last makes it the marker that the next unbind() call checks.
    this.target = null;
  }
}
