package talvevan.android.util.imageloader;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import talvevan.android.util.ImageUtils;

/**
 * Displays a loaded image as a round portrait, leaving a transparent margin of the given pixels around the circle.
 */
public class CircleBitmapDisplayer implements BitmapDisplayer {
	private final int margin;

	public CircleBitmapDisplayer(int margin) {
		this.margin = margin;
	}

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		Bitmap round = ImageUtils.getRoundedCornerBitmap(bitmap);
		int size = round.getWidth() + 2 * margin;
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		new android.graphics.Canvas(out).drawBitmap(round, margin, margin, null);
		imageAware.setImageBitmap(out);
	}
}
