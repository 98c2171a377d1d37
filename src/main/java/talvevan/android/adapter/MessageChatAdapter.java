/*
 * Builds each chat row for a MessageBoardAct list: messages whose sender id equals the current
 * account use the right-hand layout, all others the left-hand one. getView reads the message text
 * by prefix into voice, image, file, location, business-card or plain smiley text, and passes
 * media rows to the activity's setItemToFile, setItemToVoice and setItemToImage methods. A row
 * already held in the activity's fileView map under the message's time string is returned without
 * any rebinding. Messages from others whose type is not "0" go through loadFile, which downloads
 * the attachment to a path built from a hash of its URL before binding. Business-card pictures are
 * fetched through the shared ImageLoader in loadImage.
 */
package talvevan.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvinex.act.MessageBoardAct;
import com.zenvinex.session.ChatInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import talvevan.android.SmileyParser;
import talvevan.android.XWDataCenter;
import talvevan.android.act.MainApplication;
import talvevan.android.bean.BizNearbyBean;
import talvevan.android.ui.BizDetailUI;
import talvevan.android.ui.NaviMapUI;
import talvevan.android.util.FriendOperateUtil;
import talvevan.android.util.GsonUtil;
import talvevan.android.util.Http;
import talvevan.android.util.ImageUtils;
import talvevan.android.util.NetTaskUtil;
import talvevan.android.util.NumberUtil;
import talvevan.android.util.PersistenceDataUtil;
import talvevan.android.util.UriConfig;
import talvevan.android.util.Util;

import ydx.android.R;

public class MessageChatAdapter extends BaseAdapter {
    private List<ChatInfo> listData = null;

    /**
     * The activity is both the inflation context and the owner of the fileView cache and the
     * setItemTo* binders, so this adapter only works inside MessageBoardAct.
     */
    private MessageBoardAct mContext = null;
    private LayoutInflater mInflater = null;
    /**
     * Built lazily by initImageOP on the first business-card picture and reused for every later
     * one.
     */
    private DisplayImageOptions imageOp;
    /**
     * Optional; it is attached to each portrait container when that row is built, so rows built
     * before setOnClickListener, or later returned from the cache, do not pick it up.
     */
    private View.OnClickListener listener;

    public MessageChatAdapter(MessageBoardAct c, List<ChatInfo> data) {
        mContext = c;
        listData = data;
        mInflater = LayoutInflater.from(c);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        View view = null;
        try {
            // An empty or null list yields a plain left-hand row with nothing bound.
            if (listData != null && listData.size() != 0) {
                final ChatInfo info = listData.get(position);
                // Entries with no sender id, or with no account logged in, still get a view for
                // the position, but an inflated and hidden one.
                if (info != null && info.getId() != null && PersistenceDataUtil.getCurAccount() != null) {
                    final String ctime = info.getTimeStr();
                    // The time string is the cache key, so two messages with the same time string
                    // share a single row view.
                    if (mContext.fileView.containsKey(ctime)) {
                        view = mContext.fileView.get(ctime);
                    } else {
                        // 自己发的消息在右侧，其他人的在左侧
                        if (info.getId() != null && info.getId().equals(PersistenceDataUtil.getCurAccount())) {
                            view = mInflater.inflate(R.layout.chatting_item_right, null);
                        } else {
                            view = mInflater.inflate(R.layout.chatting_item_left, null);
                        }
                        final TextView name = (TextView) view.findViewById(R.id.name);
                        final TextView content = (TextView) view.findViewById(R.id.content);
                        final TextView time = (TextView) view.findViewById(R.id.time);
                        LinearLayout ll_portrait=(LinearLayout) view.findViewById(R.id.ll_portrait);
                        ImageView img_portrait=(ImageView) view.findViewById(R.id.img_portrait);
                        final RelativeLayout click = (RelativeLayout) view.findViewById(R.id.click);
                        final LinearLayout ll_content1 = (LinearLayout) view.findViewById(R.id.ll_content1);
                        final LinearLayout ll_content2 = (LinearLayout) view.findViewById(R.id.ll_content2);
                        // Runs before the head path lookup for this sender id.
                        NetTaskUtil.refreshDetailTask(XWDataCenter.headBeanMap,info.getId());
                        String pic=FriendOperateUtil.getHeadPath(info.getId());
                        // A null or empty head path falls back to the bundled default portrait.
                        if(pic!=null&&pic.length()>0){
                            // A plus sign in a URL would be read as a space; encoding the whole
                            // path in GBK turns it into %2B, and also encodes any slash as %2F. If
                            // encoding fails, the raw path is used.
                            if(pic.contains("+")){
                                try {
                                    pic = URLEncoder.encode(pic,"gbk");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                            ImageLoader.getInstance().displayImage(Http.getHeadPicUrl()+pic,img_portrait);
                        }else {//设置默认值
                            img_portrait.setImageResource(R.drawable.icon_mine_portri);
                        }
                        // The position tag lets the one shared listener tell which row's portrait
                        // was tapped.
                        ll_portrait.setTag(Integer.valueOf(position));
                        if(listener!=null)
                           ll_portrait.setOnClickListener(listener);
                        String signName=info.getSignName();
                        // Hides the middle of a phone number, keeping three characters on each
                        // side for an 11-digit number, e.g. 13812345678 becomes 138*****678.
                        if(NumberUtil.isCellPhone(signName))
                            signName=signName.substring(0,3)+"*****"+signName.substring(8,signName.length());
                        // Marks messages from the XWBOARD group as coming from the public channel,
                        // but only while the user is viewing some other channel.
                        if (info.getGroupName() != null && "XWBOARD".equals(info.getGroupName()) && !"公共频道".equals(PersistenceDataUtil.getCurChannel())) {
                            signName=signName + "(来自公共频道)";
                        }
                        name.setText(signName);
                        // The pattern gives month and day in Chinese style, then hour and minute.
                        time.setText(Util.timeToString(info.getTime(), "MM月dd日  HH:mm"));
                        final String contents = info.getContent();
                        // The sender's own messages are told apart by content prefix alone;
                        // messages from others are first split by type further down.
                        if (info.getId().equals(PersistenceDataUtil.getCurAccount())) {
                            // "(:voice)" is eight characters long, so substring(8) leaves only the
                            // payload. The voice case is the only one that also passes the
                            // ChatInfo to the activity.
                            if (contents != null && contents.startsWith("(:voice)")) {
                                mContext.setItemToFile(0, view, content,
                                        contents.substring(8), ctime, "voice", info);

                            } else if (contents != null && contents.startsWith("(:image)")) {
                                mContext.setItemToFile(0, view, content,
                                        contents.substring(8), ctime, "image");

                            } else if (contents != null && contents.startsWith("(:file)")) {
                                mContext.setItemToFile(0, view, content,
                                        contents.substring(7), ctime, "file");

                            } else if (contents != null && contents.startsWith("位置信息:")) {
                                // Swaps the text bubble (ll_content1) for the card layout
                                // (ll_content2).
                                ll_content1.setVisibility(View.GONE);
                                ll_content2.setVisibility(View.VISIBLE);
                                click.setBackgroundResource(0);
                                click.setBackgroundResource(R.drawable.bg_navilocation);
                                String place = contents.replace("位置信息:", "");
                                place = place.substring(0, place.indexOf(","));
                                TextView txAddress = ((TextView) view.findViewById(R.id.content2));
                                Drawable drawable = mContext.getResources().getDrawable(R.drawable.bottom_menu_drive_p);
                                // setCompoundDrawables draws nothing unless bounds are set, so the
                                // icon is fixed at 64 by 64 pixels.
                                drawable.setBounds(0, 0, 64, 64);
                                txAddress.setCompoundDrawables(drawable, null, null, null);
                                txAddress.setText("" + place);
                                click.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View arg0) {
                                        // The last two fields are always taken as latitude and
                                        // longitude, and an address is only passed when there are
                                        // exactly three fields. For example, "31.2,121.5" gives
                                        // LAT 31.2, LON 121.5 and an empty ADDRESS, while the card
                                        // label shows "31.2".
                                        final String[] mLocation = contents.replace("位置信息:", "").split(",");
                                        Intent intent = new Intent(mContext, NaviMapUI.class);
                                        intent.putExtra("LAT", Double.parseDouble(mLocation[mLocation.length - 2]));
                                        intent.putExtra("LON", Double.parseDouble(mLocation[mLocation.length - 1]));
                                        String locAddr = "";
                                        if (mLocation.length == 3) {
                                            locAddr = mLocation[0];
                                        }
                                        intent.putExtra("ADDRESS", locAddr);
                                        // The activity is started from the application context
                                        // rather than an Activity, which Android allows only with
                                        // FLAG_ACTIVITY_NEW_TASK.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        MainApplication.getInstance().startActivity(intent);
                                    }
                                });
                            } else if (contents != null && contents.startsWith("商家信息:")) {
                                ll_content1.setVisibility(View.GONE);
                                ll_content2.setVisibility(View.VISIBLE);
                                click.setBackgroundResource(0);
                                click.setBackgroundResource(R.drawable.bg_navilocation);
                                String place = contents.replace("商家信息:", "");
                                try {
                                    place = GsonUtil.getFromBase64(place);
                                    final BizNearbyBean bizBean = GsonUtil.GsonToBean(place, BizNearbyBean.class);
                                    TextView txAddress = ((TextView) view.findViewById(R.id.content2));
                                    Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_biz_mana);
                                    drawable.setBounds(0, 0, 64, 64);
                                    txAddress.setCompoundDrawables(drawable, null, null, null);
                                    txAddress.setText("" + bizBean.getBusinessname());
                                    // When the picture arrives it replaces the placeholder
                                    // background set just above.
                                    loadImage(click, Http.getBizMiddlePicDir() + bizBean.getPic_url());
                                    click.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View arg0) {
                                            // Guards against the parser returning null for empty
                                            // JSON.
                                            if (bizBean != null) {
                                                Bundle bundle = new Bundle();
                                                bundle.putSerializable("data", bizBean);
                                                Intent intent = new Intent(mContext, BizDetailUI.class);
                                                intent.putExtra("data", bundle);
                                                mContext.startActivity(intent);
                                            }
                                        }
                                    });
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            } else {
                                // Any content without a recognised prefix is shown as text, with
                                // smiley codes turned into images.
                                ll_content1.setVisibility(View.VISIBLE);
                                ll_content2.setVisibility(View.GONE);
                                content.setText(new SmileyParser().replace(contents, mContext));
                            }

                        } else {
                            // For messages from others the type decides. Type "0" covers text,
                            // location and business cards, with the same prefix handling as above;
                            // any other type is an attachment handled by loadFile.
                            if (info.getType().equalsIgnoreCase("0")) {
                                if (contents.startsWith("位置信息:")) {
                                    ll_content1.setVisibility(View.GONE);
                                    ll_content2.setVisibility(View.VISIBLE);
                                    click.setBackgroundResource(0);
                                    click.setBackgroundResource(R.drawable.bg_navilocation);
                                    String place = contents.replace("位置信息:", "");
                                    place = place.substring(0, place.indexOf(","));
                                    TextView txAddress = ((TextView) view.findViewById(R.id.content2));
                                    Drawable drawable = mContext.getResources().getDrawable(R.drawable.bottom_menu_drive_p);
                                    drawable.setBounds(0, 0, 64, 64);
                                    txAddress.setCompoundDrawables(drawable, null, null, null);
                                    txAddress.setText("" + place);
                                    click.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View arg0) {
                                            final String[] mLocation = contents.replace("位置信息:", "").split(",");
                                            Intent intent = new Intent(mContext, NaviMapUI.class);
                                            intent.putExtra("LAT", Double.parseDouble(mLocation[mLocation.length - 2]));
                                            intent.putExtra("LON", Double.parseDouble(mLocation[mLocation.length - 1]));
                                            String locAddr = "";
                                            if (mLocation.length == 3) {
                                                locAddr = mLocation[0];
                                            }
                                            intent.putExtra("ADDRESS", locAddr);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            MainApplication.getInstance().startActivity(intent);
                                        }
                                    });
                                } else if (contents.startsWith("商家信息:")) {
                                    ll_content1.setVisibility(View.GONE);
                                    ll_content2.setVisibility(View.VISIBLE);
                                    click.setBackgroundResource(0);
                                    click.setBackgroundResource(R.drawable.bg_navilocation);
                                    String place = contents.replace("商家信息:", "");
                                    try {
                                        place = GsonUtil.getFromBase64(place);
                                        final BizNearbyBean bizBean = GsonUtil.GsonToBean(place, BizNearbyBean.class);
                                        TextView txAddress = ((TextView) view.findViewById(R.id.content2));
                                        Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_biz_mana);
                                        drawable.setBounds(0, 0, 64, 64);
                                        txAddress.setCompoundDrawables(drawable, null, null, null);
                                        txAddress.setText("" + bizBean.getBusinessname());
                                        loadImage(click, Http.getBizMiddlePicDir() + bizBean.getPic_url());
                                        click.setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View arg0) {
                                                if (bizBean != null) {
                                                    Bundle bundle = new Bundle();
                                                    bundle.putSerializable("data", bizBean);
                                                    Intent intent = new Intent(mContext, BizDetailUI.class);
                                                    intent.putExtra("data", bundle);
                                                    mContext.startActivity(intent);
                                                }
                                            }
                                        });
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                } else {// 文本信息
                                    ll_content1.setVisibility(View.VISIBLE);
                                    ll_content2.setVisibility(View.GONE);
                                    content.setText(new SmileyParser().replace(contents, mContext));
                                }
                            } else {
                                loadFile(view, info);
                            }

                        }
                        // 内容长按复制功能
                        if (click != null && content != null && content.getText()!=null) {
                            click.setLongClickable(true);
                            click.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    try {
                                        ClipboardManager cmb = (ClipboardManager) MainApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
                                        if (contents.startsWith("位置信息:"))
                                            cmb.setText(contents);
                                        else
                                            cmb.setText(content.getText());
                                        Toast.makeText(MainApplication.getInstance(), "内容已经复制", Toast.LENGTH_SHORT).show();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    // Returning false leaves the long press unconsumed, so normal
                                    // touch handling on the view carries on.
                                    return false;
                                }
                            });
                            // The same copy handler goes on the text itself, so a long press on
                            // either the bubble or the text works.
                            content.setLongClickable(true);
                            content.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    try {
                                        ClipboardManager cmb = (ClipboardManager) MainApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
                                        if (contents.startsWith("位置信息:"))
                                            cmb.setText(contents);
                                        else
                                            cmb.setText(content.getText());
                                        Toast.makeText(MainApplication.getInstance(), "内容已经复制", Toast.LENGTH_SHORT).show();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    return false;
                                }
                            });
                        }
                    }
                } else {
                    view = mInflater.inflate(R.layout.chatting_item_left, null);
                    view.setVisibility(View.GONE);
                }
            } else {
                view = mInflater.inflate(R.layout.chatting_item_left, null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return view;
    }

    /**
     * Scratch field that every loadFile call rewrites; the async download keeps its own copy in
     * localSavePath.
     */
    String savePath;

    /**
     * Works out where an attachment is stored locally. If the file is already there the row is
     * bound at once; if not, the row is hidden until a background download finishes. A null or
     * empty URL leaves the row as inflated.
     */
    private void loadFile(final View view, final ChatInfo info) {
        savePath = "";
        final String url = info.getUrl();
        if (url != null && url.length() != 0) {
            // The extension keeps its dot and runs from the last dot to the end. For example,
            // ".../b.amr" gives ".amr", and a URL whose only dot is at index 0 or that has no dot
            // gives an empty one.
            int ipos = url.lastIndexOf(".");
            String ext = "";
            if (ipos > 0)
                ext = url.substring(ipos);
            // Voice files go under voice/<cid>; type "2" and every other non-voice type share the
            // image save path. The file name is the absolute hash of the URL plus the extension,
            // so the same URL maps to the same file again and again.
            if (info.getType().equalsIgnoreCase("3")) {// 语音
                savePath = UriConfig.getSavePath() + "/voice/" + XWDataCenter.xwDC.cid + "/" + Math.abs(Util.getSafeHashCode(info.getUrl())) + ext;
            } else {
                if (info.getType().equalsIgnoreCase("2")) // 图片
                    savePath = UriConfig.getImageSavePath() + "/" + Math.abs(Util.getSafeHashCode(info.getUrl())) + ext;
                else
                    savePath = UriConfig.getImageSavePath() + "/" + Math.abs(Util.getSafeHashCode(info.getUrl())) + ext;
            }
            File file = new File(savePath);
            if (file.exists()) {
                view.setVisibility(View.VISIBLE);
                TextView textView = (TextView) view.findViewById(R.id.content);
                if (info.getUrl() != null) {
                    // Only voice (type "3") and image (type "2") rows are bound here; any other
                    // type is made visible but nothing is bound into it.
                    if (info.getType().equalsIgnoreCase("3")) // 语音
                        mContext.setItemToVoice(view, textView, info.getUrl(), 1, info);
                    else if (info.getType().equalsIgnoreCase("2")) // 图片
                        mContext.setItemToImage(view, textView, savePath);
                }
            } else {
                // Stays hidden until the download succeeds, so a failed download leaves the row
                // invisible, and this code makes no retry.
                view.setVisibility(View.GONE);
                // Captured in a final local because the savePath field may be overwritten by
                // another row's loadFile before this download completes.
                final String localSavePath = savePath;
                new AsyncTask<Object, Object, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Object... params) {
                        // The download runs off the main thread; onPostExecute then binds on the
                        // UI thread.
                        return (info.getUrl() == null) ? true : ImageUtils.downFile(mContext, info.getUrl(), localSavePath, new Http());
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        if (result) {
                            view.setVisibility(View.VISIBLE);
                            TextView textView = (TextView) view.findViewById(R.id.content);
                            if (info.getUrl() != null) {
                                if (info.getType().equalsIgnoreCase("3")) // 语音
                                    mContext.setItemToVoice(view, textView, info.getUrl(), 1);
                                else if (info.getType().equalsIgnoreCase("2")) // 图片
                                    mContext.setItemToImage(view, textView, localSavePath);
                            }
                        }
                    }
                }.execute("");
            }
        }
    }

    /**
     * Loads the picture without an ImageView and, on success, puts it in as the view's background.
     * Failure and cancellation leave the current background alone.
     */
    private void loadImage(final View view, String path) {
        initImageOP();
        ImageLoader.getInstance().loadImage(path, imageOp, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String arg0, View arg1) {
            }

            @Override
            public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

            }

            @Override
            public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                {
                    // Clears the resource background first, then puts the downloaded bitmap in as
                    // the background.
                    view.setBackgroundResource(0);
                    view.setBackground(new BitmapDrawable(arg2));
                }
            }

            @Override
            public void onLoadingCancelled(String arg0, View arg1) {
            }
        });
    }

    /**
     * Builds the options only once and keeps them in imageOp. Pictures are cached in both memory
     * and disk, and an empty URI or a failed load falls back to the location-card background.
     */
    private void initImageOP() {
        if (imageOp == null) {
            imageOp = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.bg_navilocation)
                    .showImageOnFail(R.drawable.bg_navilocation)
                    .resetViewBeforeLoading(false)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
        }
    }

}
