package talvevan.android.util.glide;

import android.app.Activity;
import android.widget.ImageView;

import com.lzy.imagepicker.loader.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * 图片选择器加载图库图片（本地文件）的加载器，通过应用的图片加载器显示
 * （应用已配置的Universal Image Loader；构建中没有Glide）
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
