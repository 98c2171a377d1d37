/*
 * Inflates the emoji grid layout once, when the object is built, and exposes its GridView and the
 * context as public fields; cleanData only asks the JVM for a garbage collection.
 */
package talvevan.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import ydx.android.R;

public class XWFacesOperator {
	public Context context;
	public GridView gridView;

	public void cleanData() {
		System.gc();
	}

	public XWFacesOperator(Context ct) {
		context = ct;
		init(ct);
	}

	private void init(Context ct) {
		initImageViews(ct);
		// A null parent leaves the inflated grid detached from any window.
		View emojicon_grid = LayoutInflater.from(ct).inflate(
				R.layout.emojicon_grid, null);
		gridView = (GridView) emojicon_grid
				.findViewById(R.id.Emoji_GridView);
	}

	private void initImageViews(Context ct) {

	}
}
