package talvevan.android.util.glide;

import android.app.Activity;
import android.widget.ImageView;

import com.lzy.imagepicker.loader.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * The image picker's loader of the gallery's pictures (local files), shown through the app's image loader
 * (Universal Image Loader, which the app already sets up; Glide is not in the build).
 */
public class GlideImageLoader implements ImageLoader {

	@Override
	public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.considerExifParams(true).build();
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("file://" + path,
				new ImageViewAware(imageView), options, new ImageSize(width, height), null, null);
	}

	@Override
	public void clearMemoryCache() {
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearMemoryCache();
	}
}
