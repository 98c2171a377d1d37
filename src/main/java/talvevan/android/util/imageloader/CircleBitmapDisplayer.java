package talvevan.android.util.imageloader;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import talvevan.android.util.ImageUtils;

/**
 * 把加载的图片显示为圆形头像，圆外留出给定像素的透明边距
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
