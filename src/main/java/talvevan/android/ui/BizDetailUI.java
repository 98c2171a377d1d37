/*
 * Shows one business's details (name, intro, address, phone, web link, keywords, average stars,
 * portrait and up to two recent comments) and lets the user rate it with one to five stars plus a
 * text comment. The business comes from the launching Intent: a ready BizNearbyBean is rendered at
 * once, and any other value is first looked up on the server by loadDataTask. setViewData then
 * wires the action rows and starts the portrait and comment loads. Worker threads never touch
 * views for results; they post codes 1–4 to mHandler, which updates the screen on the main thread.
 */
package talvevan.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenvinex.session.NaviInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.Serializable;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import talvevan.android.FriendNodeInfo;
import talvevan.android.XWDataCenter;
import talvevan.android.bean.BizCommentBean;
import talvevan.android.bean.BizCommentResult;
import talvevan.android.bean.BizNearbyBean;
import talvevan.android.bean.BizNearbyResult;
import talvevan.android.common.OperateUtil;
import talvevan.android.ui.base.SwipeBackBaseUI;
import talvevan.android.util.GsonUtil;
import talvevan.android.util.Http;
import talvevan.android.util.NetTaskUtil;
import talvevan.android.util.NumberUtil;
import talvevan.android.util.PersistenceDataUtil;

import ydx.android.R;

/**
 * Handles clicks for back, navigate-here, the five rating stars and the submit button; the detail
 * rows get their own per-bean listeners in setViewData.
 */
public class BizDetailUI extends SwipeBackBaseUI implements OnClickListener {

	private String TAG = BizDetailUI.class.getSimpleName();
	@BindView(R.id.iv_protrait)
	ImageView ivPortrait;
	@BindView(R.id.tx_name)
	TextView tvName;
	@BindView(R.id.tv_desc)
	TextView tvDesc;
	@BindView(R.id.tv_serv_address)
	TextView tvAddress;
	@BindView(R.id.tv_serv_phone)
	TextView tvPhone;
	@BindView(R.id.tvKeyword)
	TextView tvKeyword; // 关键字
	@BindView(R.id.ll_star_top)
	LinearLayout ll_star_top; // 星星
	@BindView(R.id.tv_serv_url)
	TextView tv_serv_url;
	@BindView(R.id.et_comment)
	EditText et_comment;
	@BindView(R.id.tv_star_submit)
	TextView tv_star_submit;
	@BindView(R.id.scrollview)
	ScrollView scrollview;
	@BindView(R.id.rl_comment)
	RelativeLayout rl_comment;
	@BindView(R.id.layout10)
	LinearLayout layoutComment;
	@BindView(R.id.tx_navi_here)
	TextView tx_navi_here;

	/**
	 * The business on screen; null until the Intent bean arrives or loadDataTask finds a match,
	 * and read later by starSubmit and handler codes 1 and 4.
	 */
	private BizNearbyBean bizBean;
	/**
	 * Rating sent by starSubmit: 1–5 from a star tap, or 3 after setStarView(-1).
	 */
	private int starScore;
	/**
	 * Five slots filled by initStarView; slot i is star i+1, so a tap on imgStars[2] scores 3.
	 */
	private ImageView[] imgStars = new ImageView[] { null, null, null, null, null };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "onCreate");
		setContentView(R.layout.ui_bizdetail);
		ButterKnife.bind(this);
		initView();
	}

	/**
	 * initStarView must run first because setStarView walks imgStars. getIntentData runs after the
	 * default listeners are set, so setViewData can replace the ll_call and type_select listeners
	 * with bean-specific ones, either at once or when the lookup task finishes.
	 */
	protected void initView() {
		Log.e(TAG, "initView");

		((TextView) findViewById(R.id.title)).setText("商家详情");
		initStarView();
		findViewById(R.id.ll_call).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		tx_navi_here.setOnClickListener(this);
		tv_star_submit.setOnClickListener(this);

		ImageView type_select = (ImageView) findViewById(R.id.type_select);
		type_select.setVisibility(View.VISIBLE);
		type_select.setImageResource(0);
		type_select.setImageResource(R.drawable.btn_navishare_select);
		type_select.setOnClickListener(this);

		getIntentData();

		et_comment.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				// Only ACTION_DOWN shows the submit button and, after 500 ms, scrolls down. The
				// target height plus the comment block is past the end, and ScrollView clamps it
				// to the bottom. Returning false lets the EditText still take focus.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Log.e(TAG, "down");
					tv_star_submit.setVisibility(View.VISIBLE);

					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							scrollview.scrollTo(0, scrollview.getHeight() + rl_comment.getHeight());

						}
					}, 500);

				}
				return false;
			}
		});

	}

	/**
	 * Filled by loadBizComment's worker and read on the main thread by handler code 3 and
	 * openCommentUI. Being static, it is shared by every instance of this screen until onDestroy
	 * clears it.
	 */
	public static List<BizCommentBean> COMMENT_RESULT_LIST = new ArrayList<BizCommentBean>();

	public void clearCommentList() {

		COMMENT_RESULT_LIST.clear();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		clearCommentList();
	}

	private DisplayImageOptions imageOp;

	/**
	 * Loads the middle-size picture into ivPortrait. A failed load leaves the current image. A tap
	 * fetches the full-size picture and opens it in PhotoViewUI.
	 */
	private void loadPortrait(BizNearbyBean bean) {

		if (bean != null) {
			final String idPic = bean.getPic_url();
			Log.e(TAG, "mypic:" + idPic);
			if (idPic != null && idPic.trim().length() > 0) {
				initImageOP();
				ImageLoader.getInstance().loadImage(Http.getBizMiddlePicDir() + idPic, imageOp, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String arg0, View arg1) {
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
					}

					@Override
					public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
						ivPortrait.setImageResource(0);
						ivPortrait.setImageBitmap(arg2);

					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
					}
				});
			}

			ivPortrait.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The full image is loaded before opening the viewer. PhotoViewUI gets the
					// image URI under "data", not the bitmap, and on failure or cancel no viewer
					// opens.
					ImageLoader.getInstance().loadImage(Http.getBizPicDir() + idPic, imageOp, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String arg0, View arg1) {
							baseAct.showPlg("");

						}

						@Override
						public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
							baseAct.disPlg();
							baseAct.showToastTips("下载失败，请稍后再试!");

						}

						@Override
						public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
							baseAct.disPlg();

							Intent intent = new Intent(baseAct, PhotoViewUI.class);
							intent.putExtra("data", arg0);
							baseAct.startActivity(intent);
						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
							baseAct.disPlg();
							baseAct.showToastTips("下载失败，请稍后再试!");

						}
					});
				}
			});

		}

	}

	private void initStarView() {

		imgStars[0] = (ImageView) findViewById(R.id.star1);
		imgStars[1] = (ImageView) findViewById(R.id.star2);
		imgStars[2] = (ImageView) findViewById(R.id.star3);
		imgStars[3] = (ImageView) findViewById(R.id.star4);
		imgStars[4] = (ImageView) findViewById(R.id.star5);

		imgStars[0].setOnClickListener(this);
		imgStars[1].setOnClickListener(this);
		imgStars[2].setOnClickListener(this);
		imgStars[3].setOnClickListener(this);
		imgStars[4].setOnClickListener(this);
		setStarView(-1);
	}

	/**
	 * Expects a Bundle extra "data" holding a Serializable "data". A BizNearbyBean is shown
	 * directly; any other object's toString() is used as the company number for loadDataTask. If
	 * either level is missing, nothing loads and the views keep their layout defaults.
	 */
	private void getIntentData() {
		Intent intent = baseAct.getIntent();
		if (null != intent && null != intent.getBundleExtra("data")) {
			Bundle data = intent.getBundleExtra("data");
			if (null != data && null != data.getSerializable("data")) {
				Serializable obj = data.getSerializable("data");
				if (obj instanceof BizNearbyBean) {

					bizBean = (BizNearbyBean) obj;
					setViewData(bizBean);
				} else {

					String target = obj.toString();
					loadDataTask(target);

				}

			}
		}
	}

	public BizNearbyBean getBizBean() {
		return bizBean;
	}

	/**
	 * Every listener here captures this bean. ll_call gets an empty listener that replaces the
	 * Activity-level one. The rows dial, navigate, start a temporary talk, open the web page and
	 * share. The text fields, stars, portrait and comment load follow.
	 */
	private void setViewData(final BizNearbyBean bean) {

		if (bean != null) {
			findViewById(R.id.ll_call).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
				}
			});
			findViewById(R.id.layout07).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (null != bean.getServicephone()) {
						OperateUtil.dialNumber(baseAct, bean.getServicephone()); // 拨打电话
					}
				}
			});
			findViewById(R.id.layout08).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					startNaviPre(bean);
				}
			});
			findViewById(R.id.layout09).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					requestTempTalk(bean.getUsername());
				}
			});
			findViewById(R.id.layoutweb).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					String url = bean.getServiceURL();
					if (url != null) {
						if (!url.startsWith("http") && !url.startsWith("https")) {
							url = "http://" + url;
						}
						WebUI.openWeb(baseAct, url);
					}

				}
			});

			findViewById(R.id.type_select).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (bean != null) {

						baseAct.shareBizInfoDlg(bean);

					}

				}
			});
			findViewById(R.id.ll_more_comment).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					openCommentUI(); // 跳转到评论列表
				}
			});

			tvName.setText(bean.getBusinessname());
			tvDesc.setText(bean.getServiceintro());
			tvAddress.setText(bean.getServiceaddr());
			tvPhone.setText(bean.getServicephone());
			tv_serv_url.setText(bean.getServiceURL());
			String keys = bean.getServicekeywords();
			// Blank keywords leave tvKeyword with its layout text.
			if (keys != null && keys.trim().length() > 0) {
				tvKeyword.setText("" + keys);
			}
			// 初始化星星
			initTopStar(bean);

			loadPortrait(bean);// 显示头像
			loadBizComment(bean);// 获取这个商家的评论
		}

	}

	/**
	 * Looks up a business by company number, GBK URL-encoded, with the current account's
	 * credentials. The reply is GBK-decoded and parsed with Gson, and the first result becomes
	 * bizBean. doInBackground always returns null, so the result travels through the bizBean
	 * field. Any exception is only printed, and an empty reply leaves the screen unfilled.
	 */
	private void loadDataTask(String username) {
		new AsyncTask<String, Integer, String>() {

			@Override
			protected String doInBackground(String... arg0) {

				try {
					String url = Http.getBizQueryUrl() + "?companynumber=" + URLEncoder.encode(username, "GBK") + "&username="
							+ PersistenceDataUtil.getCurAccount() + "&password=" + XWDataCenter.getWEBAccessPassword();
					Log.e("loadBizNearby", "url:" + Http.getBizQueryUrl());
					String dataTaskSync = NetTaskUtil.getDataTaskSync(url);
					try {
						String bizResult = URLDecoder.decode(dataTaskSync, "GBK");
						BizNearbyResult bizNearbyResult = GsonUtil.GsonToBean(bizResult, BizNearbyResult.class);
						if (null != bizNearbyResult && null != bizNearbyResult.getResult() && bizNearbyResult.getResult().size() > 0) {
							bizBean = bizNearbyResult.getResult().get(0);
						}

					} catch (Exception e1) {
						e1.printStackTrace();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				baseAct.disPlg();
				if (bizBean != null) {
					setViewData(bizBean);
				}

			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				baseAct.showPlg("");

			}

		}.execute("");
	}

	/**
	 * averScore is concatenated with "" before parsing. The sign is dropped, then |score| filled
	 * stars and 5 − |score| empty ones are drawn. For example, 3 gives three filled and two empty,
	 * and 7 gives seven filled and none empty.
	 */
	private void initTopStar(BizNearbyBean bean) {
		String score = bean.getAverScore() + "";
		Log.e(TAG, "score:" + score);
		// Clearing first lets handler code 4 redraw after a submission instead of appending a
		// second row.
		ll_star_top.removeAllViews();
		if (score != null && score.trim().length() > 0) {
			int scor = Integer.parseInt(score);
			scor = Math.abs(scor);
			for (int i = 0; i < scor; i++) {
				ImageView img = new ImageView(baseAct);
				img.setImageResource(R.drawable.rating_start_bg);
				ll_star_top.addView(img);
			}
			scor = 5 - scor;
			for (int i = 0; i < scor; i++) {
				ImageView img = new ImageView(baseAct);
				img.setImageResource(R.drawable.rating_star_none);
				ll_star_top.addView(img);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Back is matched by id and the other views by reference.
		if (v.getId() == R.id.back) {
			baseAct.finish();
		} else if (v == tx_navi_here) {
			// 导航
			startNaviPre(bizBean);
		} else if (v == imgStars[0]) {
			setStarView(1);
		} else if (v == imgStars[1]) {
			setStarView(2);
		} else if (v == imgStars[2]) {
			setStarView(3);
		} else if (v == imgStars[3]) {
			setStarView(4);
		} else if (v == imgStars[4]) {
			setStarView(5);
		} else if (v == tv_star_submit) {
			starSubmit();
		}

	}

	/**
	 * The detail page shows at most two comments, so with two cached the user gets a toast, and
	 * with three or more the full list screen opens.
	 */
	private void openCommentUI() {
		if (COMMENT_RESULT_LIST.size() < 3) {
			baseAct.showToastTips("没有更多评论了!");
		} else {
			startActivity(new Intent(baseAct, BizCommentListUI.class));
		}

	}

	/**
	 * Resets all five stars to empty, then fills the first starScore. For example, 4 fills stars
	 * 1–4 and shows submit. -1 is the initial state: submit is hidden and the default score is 3,
	 * with three stars filled.
	 */
	private void setStarView(int position) {
		for (ImageView view : imgStars) {
			view.setImageResource(R.drawable.rating_bigstar_none);
		}
		if (position != -1) {
			starScore = position;

			tv_star_submit.setVisibility(View.VISIBLE);
			for (int i = 0; i < starScore; i++) {
				imgStars[i].setImageResource(R.drawable.rating_bigstar_bg);
			}

		} else {
			tv_star_submit.setVisibility(View.GONE);
			starScore = 3;
			for (int i = 0; i < starScore; i++) {
				imgStars[i].setImageResource(R.drawable.rating_bigstar_bg);
			}

		}
	}

	/**
	 * Builds a NaviInfo from the address and the latitude and longitude strings, which must parse
	 * as decimals. A null bean does nothing.
	 */
	private void startNaviPre(BizNearbyBean bean) {

		if (bean != null) {
			NaviInfo naviBean = new NaviInfo();
			naviBean.setEndAddress(bean.getServiceaddr());

			naviBean.setEndLat(Double.parseDouble(bean.getServiceLat()));
			naviBean.setEndLng(Double.parseDouble(bean.getServiceLon()));
			openNaviPre(naviBean);

		}
	}

	/**
	 * The progress dialog opens on the main thread before the worker starts. A blank comment is
	 * sent unencoded; otherwise it is GBK URL-encoded. A reply containing "ok" posts code 1 and
	 * refreshes the score through toBizBean. A null reply, any other reply or an exception posts
	 * code 2.
	 */
	private void starSubmit() {

		baseAct.showPlg("");
		new Thread() {

			@Override
			public void run() {

				try {
					String comment = et_comment.getText().toString();
					if (comment.trim().length() > 0) {
						comment = URLEncoder.encode(new String(comment.getBytes("GBK"), "gbk"), "gbk");
					}

					String url = Http.getBizCommentUrl() + "?companyusername=" + bizBean.getUsername() + "&servicelevel=" + starScore
							+ "&username=" + PersistenceDataUtil.getCurAccount() + "&password=" + XWDataCenter.getWEBAccessPassword()
							+ "&servicecomment=" + comment;
					Log.e("loadBizNearby", "url:" + Http.getBizCommentUrl());
					String result = NetTaskUtil.getDataTaskSync(url);
					if (result != null) {
						Log.e("LoginHandle", "loadBizNearby result" + result);

						// The match is case-insensitive and anywhere in the text, so "OK!"
						// followed by JSON counts as success.
						if (result.toLowerCase().trim().contains("ok")) {
							mHandler.sendEmptyMessage(1);
							toBizBean(result);
						} else {
							mHandler.sendEmptyMessage(2);
						}
					} else {
						mHandler.sendEmptyMessage(2);

					}

				} catch (Exception e) {
					mHandler.sendEmptyMessage(2);
					e.printStackTrace();
				}

			}
		}.start();

	}

	/**
	 * Created during field initialisation on the thread building the Activity, so messages run
	 * there. Code 1 reports success and reloads comments; 2 reports failure; 3 renders cached
	 * comments; 4 redraws the average stars.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 1) {
				baseAct.disPlg();
				baseAct.showToastTips("提交成功");

				loadBizComment(bizBean); // 重新加载评论
			} else if (msg.what == 2) {
				baseAct.disPlg();
				baseAct.showToastTips("提交失败");
			} else if (msg.what == 3) {

				// An empty list leaves any earlier comment views in place; otherwise the block is
				// rebuilt from the first two entries.
				if (COMMENT_RESULT_LIST.size() > 0) {
					layoutComment.removeAllViews();

					for (int i = 0; i < COMMENT_RESULT_LIST.size(); i++) {

						if (i < 2) {
							addACommentView(COMMENT_RESULT_LIST.get(i));
						} else {

							break;
						}

					}
				}

			} else if (msg.what == 4) {

				initTopStar(bizBean);
			}

		};
	};

	/**
	 * Strips the "ok!" prefix and the literal two-character sequences \r and \n before Gson
	 * parsing. Only the total score, comment count and average are copied into bizBean, and the
	 * star redraw goes through code 4 because this runs on the worker thread. A parse exception is
	 * printed and the stars stay as they were.
	 */
	private void toBizBean(String result) {
		try {
			result = result.replace("ok!", "").trim();
			result = result.replace("\\r", "").trim();
			result = result.replace("\\n", "").trim();
			Log.e(TAG, "result:" + result);

			BizNearbyResult res = GsonUtil.GsonToBean(result, BizNearbyResult.class);
			if (res != null && res.getResult().size() > 0) {
				BizNearbyBean bean = res.getResult().get(0);
				if (bean != null) {

					bizBean.setServiceCommentTotalscore(bean.getServiceCommentTotalscore());
					bizBean.setServiceCommentNumber(bean.getServiceCommentNumber());
					bizBean.setAverScore(bean.getAverScore());
					mHandler.sendEmptyMessage(4); // 从新设置星星
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Inflates one comment row. Its stars use the same |score| and 5 − |score| split as
	 * initTopStar, and a blank or null score draws five empty stars. The true name falls back to
	 * the username. A name that NumberUtil sees as a cell phone number keeps characters 0–2 and
	 * everything from index 8, joined by five asterisks. An 11-digit number therefore shows its
	 * first three and last three digits.
	 */
	private void addACommentView(BizCommentBean bean) {

		if (bean != null) {
			View convertView = baseAct.getLayoutInflater().inflate(R.layout.biz_comment_item, null);
			TextView tx_time = (TextView) convertView.findViewById(R.id.tx_time);
			TextView tx_name = (TextView) convertView.findViewById(R.id.tx_name);
			TextView tx_content = (TextView) convertView.findViewById(R.id.tx_content);
			LinearLayout ll_star_top = (LinearLayout) convertView.findViewById(R.id.ll_star_top);

			String score = bean.getScore();

			if (score != null && score.trim().length() > 0) {
				int scor = Integer.parseInt(score);
				scor = Math.abs(scor);
				for (int i = 0; i < scor; i++) {
					ImageView img = new ImageView(baseAct);
					img.setImageResource(R.drawable.rating_start_bg);
					ll_star_top.addView(img);
				}
				scor = 5 - scor;
				for (int i = 0; i < scor; i++) {
					ImageView img = new ImageView(baseAct);
					img.setImageResource(R.drawable.rating_star_none);
					ll_star_top.addView(img);
				}
			} else {

				for (int i = 0; i < 5; i++) {
					ImageView img = new ImageView(baseAct);
					img.setImageResource(R.drawable.rating_star_none);
					ll_star_top.addView(img);
				}
			}

			String name = bean.getTruename();
			if (name == null || name.trim().length() < 1) {
				name = bean.getUsername();
			}
			if (NumberUtil.isCellPhone(name)) {
				name = name.substring(0, 3) + "*****" + name.substring(8, name.length());

			}

			tx_name.setText(name);
			tx_time.setText(bean.getCommenttime() + "");
			tx_content.setText(bean.getServicecomment() + "");
			layoutComment.addView(convertView);
		}

	}

	/**
	 * Refuses to talk to the current account itself. Otherwise it sends a temporary-talk request
	 * with both account names as NUL-terminated bytes.
	 */
	private void requestTempTalk(final String loginName) {
		if (null != loginName) {
			if (loginName.equals(PersistenceDataUtil.getCurAccount())) {
				baseAct.showToastTips("不能与自己对话!");
			} else {
				// 创建远程对话
				XWDataCenter.xwDC.XWRequestTempTalk(((PersistenceDataUtil.getCurAccount() + "\0").getBytes()), 0, ((loginName + "\0").getBytes()), 0);
				// Polls once a second, up to ten times, for the friend node that the request
				// should create. If none appears, the progress dialog just closes without a
				// message.
				new AsyncTask<Object, Object, FriendNodeInfo>() {
					@Override
					protected FriendNodeInfo doInBackground(Object... params) {
						FriendNodeInfo result = null;
						int i = 0;
						while (i < 10) {
							try {
								Thread.sleep(1000);
							} catch (Exception e) {
								e.printStackTrace();
							}
							result = XWDataCenter.xwDC.getFNINfoFromLoginName(loginName);
							if (result != null) {
								break;
							}
							i++;
						}
						return result;
					}

					@Override
					protected void onPreExecute() {
						baseAct.showPlg("");
					}

					@Override
					protected void onPostExecute(FriendNodeInfo result) {
						baseAct.disPlg();
						if (null != result) {
							UIManager.openChatRecord(baseAct, result); // 打开聊天记录
						}
					}

				}.execute("");
			}
		}
	}

	/**
	 * Built once and shared by both portrait loads. An empty URI or a failed load shows the
	 * default portrait, and results are cached in memory and on disk.
	 */
	private void initImageOP() {

		if (imageOp == null) {
			imageOp = new DisplayImageOptions.Builder() // 地址为空时的图片
					.showImageForEmptyUri(R.drawable.icon_mine_portri)
					// 加载失败时的图片
					.showImageOnFail(R.drawable.icon_mine_portri).resetViewBeforeLoading(false)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.build();
		}

	}

	/**
	 * Needs a bean with a username. Only a non-null reply clears the cache, then GBK-decodes,
	 * parses, refills the list and posts code 3. A null reply keeps the old list and sends no
	 * message. An exception after clearing leaves the list empty without a redraw.
	 */
	private void loadBizComment(final BizNearbyBean bean) {
		if (bean != null && bean.getUsername() != null) {
			new Thread() {

				@Override
				public void run() {
					try {

						String url = Http.getBizCommentList() + "?username=" + PersistenceDataUtil.getCurAccount() + "&password="
								+ XWDataCenter.getWEBAccessPassword() + "&companyusername=" + bean.getUsername();
						Log.e("loadBizComment", "loadBizComment url" + Http.getBizCommentList());
						String result = NetTaskUtil.getDataTaskSync(url);
						if (result != null) {
							clearCommentList();
							Log.e("loadBizComment", "loadBizComment result" + result);
							result = URLDecoder.decode(result, "GBK");
							BizCommentResult results = GsonUtil.GsonToBean(result, BizCommentResult.class);
							if (results != null && results.getResult() != null) {

								COMMENT_RESULT_LIST.addAll(results.getResult());
							}
							mHandler.sendEmptyMessage(3);

						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}.start();
		}

	}

	/**
	 * For request 4354 with RESULT_OK, the "position" extra (0 if absent) picks an entry in
	 * FriendContactUI.friendList, and the current business is shared to that friend.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case 4354:
				if (null != data && null != data.getExtras()) {
					int position = data.getExtras().getInt("position");

					FriendNodeInfo fni = FriendContactUI.friendList.get(position);
					if (fni != null) {
						// 分享
						sendBizToFriend(getBizBean(), fni);

					}

				}
				break;
			}
		}

	}
}
