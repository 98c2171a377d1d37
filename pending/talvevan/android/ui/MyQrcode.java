package talvevan.android.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import talvevan.android.bean.PayBean;
import talvevan.android.ui.base.SwipeBackBaseUI;
import talvevan.android.util.GsonUtil;
import talvevan.android.util.PersistenceDataUtil;
import talvevan.android.util.Util;

import ydx.android.R;

/**
 * 我的二维码：与收款码同样的内容(以本人账号为目标)
 */
public class MyQrcode extends SwipeBackBaseUI {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_myqrcode);

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.title)).setText("我的二维码");
		((TextView) findViewById(R.id.tx_account)).setText(PersistenceDataUtil.getCurAccount());
		initQr((ImageView) findViewById(R.id.iv_qr));
	}

	private void initQr(ImageView iv_qr) {
		PayBean bean = new PayBean();
		bean.setTarget(PersistenceDataUtil.getCurAccount());
		try {
			String json = GsonUtil.GsonString(bean);
			Util.createQRImage(iv_qr, GsonUtil.getBase64(json), 300, 300);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
