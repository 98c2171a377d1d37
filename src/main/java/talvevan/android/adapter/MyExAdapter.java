/*
 * Backs an expandable friend list in which each outer entry is a group of FriendNodeInfo rows.
 * Each group header takes its text by index from the FriendControl's groupNameList. Child rows
 * show the name, online status and unread badge, load the avatar through ImageLoader, and dim it
 * when the status equals the translated "断开" text. Tapping the avatar opens PersonalUI for the
 * logged-in user, or the friend's details otherwise. Tapping the row does the same, unless setCfni
 * has supplied a node; then the row's data is copied into that node instead.
 */
package talvevan.android.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import talvevan.android.FriendControl;
import talvevan.android.FriendNodeInfo;
import talvevan.android.XWCodeTrans;
import talvevan.android.XWDataCenter;
import talvevan.android.ui.PersonalUI;
import talvevan.android.util.Http;

import ydx.android.R;

//适配器  
public class MyExAdapter extends BaseExpandableListAdapter {
	// 所有组
	private List<List<FriendNodeInfo>> group;
	// 用于存放装载图片的id
	private int[] imgs = { R.drawable.def_portrait };

	// 用于显示上下文的
	private FriendControl friendContext;
	/**
	 * When non-null, row clicks fill this node with the tapped friend's login name, sign name and
	 * id instead of opening details.
	 */
	private FriendNodeInfo cfni;
	private List<String> groupNames;

	public MyExAdapter(FriendControl context, List<List<FriendNodeInfo>> group) {
		this.friendContext = context;
		this.group = group;
		// Header text is looked up by group position, so this list needs at least as many names as
		// group has entries.
		groupNames = friendContext.groupNameList;
	}

	public void setCfni(FriendNodeInfo cfni) {
		this.cfni = cfni;
	}

	// group方法列表
	// 获得父项显示的view
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// A recycled header is reused as is; only its text and arrow are set again below.
		if (convertView == null) {
			convertView = LayoutInflater.from(friendContext).inflate(
					R.layout.member_listview, null);
		}
		TextView title = (TextView) convertView.findViewById(R.id.content_001);
		title.setText(groupNames.get(groupPosition));

		ImageView image = (ImageView) convertView.findViewById(R.id.tubiao);
		// 判断isExpanded就可以控制是按下还是关闭，同时更换图片
		if (isExpanded) {
			image.setBackgroundResource(R.drawable.group_unfold_arrow);
		} else {
			image.setBackgroundResource(R.drawable.group_fold_arrow);
		}
		return convertView;
	}

	// 获得某个父项的id
	public long getGroupId(int groupPosition) {
		// The group's position doubles as its id.
		return groupPosition;
	}

	// 获得某个父项
	public List<FriendNodeInfo> getGroup(int groupPosition) {
		return group.get(groupPosition);
	}

	// 获得父项的数量
	public int getGroupCount() {
		return group.size();
	}

	// child方法列表
	// 获得某个父项的某个子项
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Rows are recycled, so every branch below must set each view's state again, including the
		// icon's dimming.
		if (convertView == null) {
			convertView = LayoutInflater.from(friendContext).inflate(
					R.layout.friend_item, null);
		}
		TextView title = (TextView) convertView.findViewById(R.id.name_item);

		final ImageView icon = (ImageView) convertView
				.findViewById(R.id.imageView_item);
		final TextView tv_Status = (TextView) convertView
				.findViewById(R.id.tv_status);
		final TextView tx_unread = (TextView) convertView
				.findViewById(R.id.tips_count);
		final FriendNodeInfo fni = group.get(groupPosition)
				.get(childPosition);
		// Only an unread value of -1 shows the badge, always with the text "1"; any other value
		// hides it.
		if (fni.getUnread() == -1) {
			tx_unread.setVisibility(View.VISIBLE);
			tx_unread.setText("1");
		} else {
			tx_unread.setVisibility(View.GONE);
			tx_unread.setText("1");
		}
		String name;
		// The sign name wins, and the login name is the fallback when none is set.
		if (fni.getSignName() == null) {
			name = fni.getLogin_name();
		} else {
			name = fni.getSignName();
		}
		title.setText(name);
		String status;
		// A null status is shown as the translated "断开" text, which the avatar dimming below
		// compares against.
		if (fni.getOnline_status() == null) {
			status = XWCodeTrans.doTrans("断开");
		} else {
			status = fni.getOnline_status();
		}
		tv_Status.setText(status);

		// The logged-in user's own row opens PersonalUI with request code 257 for a result; any
		// other friend opens its detail view by login name.
		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (friendContext != null) {
					if (fni.getLogin_name().equals(
							XWDataCenter.xwDC.loginName)) {
						Intent intentP = new Intent();
						intentP.setClass(friendContext, PersonalUI.class);
						friendContext.startActivityForResult(intentP, 257);
					} else {
						friendContext.openFriendDetail(fni.getLogin_name());
					}
				}
			}
		});

		// A null or empty icon skips the network load and shows the default portrait.
		if (fni.getIcon() != null && fni.getIcon().length() > 0) {
			String pic = fni.getIcon();
			// Only names containing '+' are URL-encoded with GBK before being appended to the head
			// picture URL; if encoding throws, the raw name is used.
			if (pic.contains("+")) {
				try {
					pic = URLEncoder.encode(pic, "gbk");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
			}
			// Copies status into a final local so the loader callbacks can read it.
			final String s = status;

			ImageLoader.getInstance().displayImage(
					Http.getHeadPicUrl() + pic,
							icon,
							new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String arg0,
										View arg1) {

								}

								@Override
								public void onLoadingFailed(String arg0,
										View arg1, FailReason arg2) {
									// A failed load falls back to the default portrait but still
									// gets the same dimming as a successful one.
									icon.setImageResource(imgs[0]);
									if (XWCodeTrans.doTrans("断开").equals(s)) {
										// Build.VERSION.SDK is a string, so it is parsed before
										// comparing; from Honeycomb on, alpha 0.5 dims the icon,
										// and before that a gray DARKEN filter does.
										if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
											try {
												icon.setAlpha(0.5F);
											} catch (Exception e) {
												e.printStackTrace();
											}
										} else {
											try {
												icon.setColorFilter(Color.GRAY,
														PorterDuff.Mode.DARKEN);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									} else {
										// Restoring full alpha or clearing the filter matters
										// because a recycled icon may still carry an offline
										// friend's dimming.
										if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
											try {
												icon.setAlpha(1.0F);
											} catch (Exception e) {
												e.printStackTrace();
											}
										} else {
											try {
												icon.clearColorFilter();
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
								}

								@Override
								public void onLoadingComplete(String arg0,
										View view, Bitmap arg2) {
									Log.e("MyExAdapter",
											"onLoadingComplete:" + arg0
													+ ",status:" + s);
									Log.e("MyExAdapter",
											"断开显示: "
													+ XWCodeTrans.doTrans("断开"));
									// Uses the view handed back by the loader rather than the
									// captured icon.
									ImageView v = (ImageView) view;
									if (XWCodeTrans.doTrans("断开").equals(s)) {
										if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
											try {
												v.setAlpha(0.5F);
											} catch (Exception e) {
												e.printStackTrace();
											}
										} else {
											try {
												v.setColorFilter(Color.GRAY,
														PorterDuff.Mode.DARKEN);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									} else {
										if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
											try {
												v.setAlpha(1.0F);
											} catch (Exception e) {
												e.printStackTrace();
											}
										} else {
											try {
												v.clearColorFilter();
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}

								}

								@Override
								public void onLoadingCancelled(String arg0,
										View arg1) {

								}

							});
		} else {
			// Applies the same dimming rule as the loader callbacks, since no load runs on this
			// path.
			icon.setImageResource(imgs[0]);
			if (XWCodeTrans.doTrans("断开").equals(status)) {
				if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
					try {
						icon.setAlpha(0.5F);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					try {
						icon.setColorFilter(Color.GRAY, PorterDuff.Mode.DARKEN);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
					try {
						icon.setAlpha(1.0F);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					try {
						icon.clearColorFilter();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		}

		// With cfni set, the tapped friend's fields are copied into it, then the list closes and
		// managerFriends() runs; without it, the row acts like the avatar click.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (friendContext != null) {
					if (cfni != null) {
						cfni.setLogin_name(fni.getLogin_name());
						cfni.setSignName(fni.getSignName());
						cfni.setId(fni.getId());
						friendContext.closeFriendListView();
						friendContext.managerFriends();
					} else {
						if (fni.getLogin_name().equals(
								XWDataCenter.xwDC.loginName)) {
							Intent intentP = new Intent();
							intentP.setClass(friendContext, PersonalUI.class);
							friendContext.startActivityForResult(intentP, 257);
						} else {
							friendContext.openFriendDetail(fni.getLogin_name());
						}
					}
				}
			}
		});
		return convertView;
	}

	// 获得某个父项某个子项的id
	public long getChildId(int groupPosition, int childPosition) {
		// The child's position doubles as its id.
		return childPosition;
	}

	// 获得某个父项的某个子项
	public FriendNodeInfo getChild(int groupPosition, int childPosition) {
		return group.get(groupPosition).get(childPosition);
	}

	// 获得某个父项的子项数目
	public int getChildrenCount(int groupPosition) {
		return group.get(groupPosition).size();
	}

	// 所有项是否应该id
	public boolean hasStableIds() {
		return true;
	}

	// 子项是否可单击
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
