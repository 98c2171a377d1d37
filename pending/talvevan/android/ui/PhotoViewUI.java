package talvevan.android.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import ydx.android.R;

/**
 * 查看图片：data 为图片地址(http 地址或 file:// 路径)，点击关闭
 */
public class PhotoViewUI extends BaseUI {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_photoview);

		ImageView iv_photo = (ImageView) findViewById(R.id.iv_photo);
		iv_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		String uri = getIntent().getStringExtra("data");
		if (TextUtils.isEmpty(uri)) {
			showToastTips("图片不存在");
			finish();
			return;
		}
		if (uri.startsWith("/")) {
			uri = "file://" + uri;
		}
		ImageLoader.getInstance().displayImage(uri, iv_photo);
	}

}
