/*
 * Extends the contact list with alphabetical section headers and an index that maps a letter to an
 * adapter position. setNewData first groups the new list by group name in init.
 * calculateSectionPosition then turns the group sizes into running start positions, and
 * setkeyMapSections records them by letter. Only after that is the data handed to the parent, so
 * lookups through getSectionPosition match the list being shown. convert shows a catalog header on
 * each row whose group name differs from the row before, and showIcon loads the avatar and dims it
 * for offline friends; both expect equal group names to sit next to each other.
 */
package talvevan.android.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import talvevan.android.FriendNodeInfo;
import talvevan.android.XWCodeTrans;
import talvevan.android.util.Http;
import talvevan.android.util.NumberUtil;

import ydx.android.R;

public class IndexEroadsContactAdapter extends EroadsContactAdapter {
    /**
     * Sections in order of first position, rebuilt on each setNewData.
     */
    private List<Section> mListSections;

    /**
     * Sections keyed by their adapter position, counting header views.
     */
    private SparseArray<Section> mSparseSections;

    /**
     * The list last passed to setNewData; init reads it.
     */
    private List<FriendNodeInfo> mItemModels;

    public IndexEroadsContactAdapter(){
        super(new ArrayList<FriendNodeInfo>());
    }

    @Override
    public void setNewData(List<FriendNodeInfo> list) {
        mItemModels = list;
        // init must run before super.setNewData so that section positions already describe the new
        // list when the parent refreshes.
        init();
        super.setNewData(list);
    }

    @Override
    protected void convert(BaseViewHolder helper, FriendNodeInfo fni) {
        if (fni != null) {
            String name ;
            if(fni.getSignName() == null){
                name = fni.getLogin_name();
            }else{
                name = fni.getSignName();
            }
            if(NumberUtil.isCellPhone(name)){
                name = name.substring(0,3)+"*****"+name.substring(8,name.length());
            }
            helper.setText(R.id.contactitem_nick, name);
            TextView tvCatalog = helper.getView(R.id.contactitem_catalog);
            String sortIndex = fni.getGroupName();
            // Subtracting the header views turns the holder's adapter position into an index into
            // getData().
            int position = helper.getPosition() - getHeaderViewsCount();
            if(position == 0){
                // the first item always shows its catalog header
                tvCatalog.setVisibility(View.VISIBLE);
                tvCatalog.setText(sortIndex);
            }else if(TextUtils.equals(sortIndex, getData().get(position - 1).getGroupName())) {
                tvCatalog.setVisibility(View.GONE);
            }else{
                tvCatalog.setVisibility(View.VISIBLE);
                tvCatalog.setText(sortIndex);
            }
            ImageView icon = helper.getView(R.id.contactitem_avatar_iv);
            showIcon(fni,icon,fni.getOnline_status());
        }
    }

    /**
     * Maps each group name to its items in first-seen order, which LinkedHashMap keeps; that order
     * decides the running start positions.
     */
    LinkedHashMap<String, List<FriendNodeInfo>> mSectionedHashMap;

    private void init() {
        mSectionedHashMap = new LinkedHashMap<>();
        // Gather elements in hash map
        mListSections = new ArrayList<Section>();
        mListSections.clear();
        for (int i = 0; i < mItemModels.size(); i++) {
            String ch = mItemModels.get(i).getGroupName();
            // Names that are null, empty or do not start with an uppercase character all fall into
            // one "#" bucket.
            if(ch == null || ch.isEmpty() ||
                    !Character.isUpperCase(ch.codePointAt(0))){
                ch="#";
            }
            // Looks up the bucket or creates it; the put below re-stores the same list when the
            // bucket already exists.
            List<FriendNodeInfo> itemModels = mSectionedHashMap.get(ch);
            if (itemModels == null) {
                itemModels = new ArrayList<>();
            }
            itemModels.add(mItemModels.get(i));
            mSectionedHashMap.put(ch, itemModels);
        }
        calculateSectionPosition();
    }

    /**
     * Each section's first position is the sum of the sizes of the sections before it. Example:
     * for a list A, A, B, B, B, x, the buckets A (2), B (3) and "#" (1) start at 0, 2 and 5.
     */
    private void calculateSectionPosition() {
        Set<String> keys = mSectionedHashMap.keySet();
        String[] strings = new String[keys.size()];
        keys.toArray(strings);
        int pos = 0;
        for (String key : strings) {
            Section section = new Section(pos, key);
            mListSections.add(section);
            pos += mSectionedHashMap.get(key).size();
        }
        setkeyMapSections(mListSections);
    }

    /**
     * Maps a letter index to the adapter position of that section: 1 for 'A' up to 26 for 'Z', and
     * 0 for the "#" bucket.
     */
    private SparseArray<Integer> mKeyPositionMap = new SparseArray<>();

    /**
     * Returns null when no section was recorded for that index.
     */
    public Integer getSectionPosition(int ascillPosition) {
        return mKeyPositionMap.get(ascillPosition);
    }

    public void setkeyMapSections(List<Section> sections) {
        if(mSparseSections == null){
            mSparseSections = new SparseArray<Section>();
        }
        mSparseSections.clear();
        mKeyPositionMap.clear();

        // Sorting by first position makes the keys appended to mSparseSections ascending, which is
        // the order SparseArray.append is fastest for. The running positions from
        // calculateSectionPosition already come in that order.
        Collections.sort(sections, new Comparator<Section>() {
            @Override
            public int compare(Section o, Section o1) {
                return (o.firstPosition == o1.firstPosition)
                        ? 0
                        : ((o.firstPosition < o1.firstPosition) ? -1 : 1);
            }
        });

        for (Section section : sections) {
            // Continuing the example with one header view, the sections land at adapter positions
            // 1, 3 and 6.
            section.sectionedPosition = section.firstPosition + getHeaderViewsCount();
            mSparseSections.append(section.sectionedPosition, section);
            String title = section.title.toString();
            // Only titles starting with A to Z get a letter slot; for example, "B" goes to key 2
            // with position 3. When two titles share a first letter, the later put replaces the
            // earlier one. Any other title stores 0 under key 0 rather than its own position.
            if (title.charAt(0) >= 'A' && title.charAt(0) <= 'Z') {
                mKeyPositionMap.put((title.charAt(0) + 1) - 'A', section.sectionedPosition);
            }else{
                mKeyPositionMap.put(0,0);
            }

        }
    }
    /**
     * Loads the avatar from Http.getHeadPicUrl() plus the icon name, or shows the default portrait
     * when there is no name. On every path the view is then dimmed for offline status or undimmed
     * for online status.
     */
    private void showIcon(final FriendNodeInfo fni, final ImageView icon, final String status) {
        if (fni.getIcon() != null && fni.getIcon().length() > 0) {
            String pic = fni.getIcon();
            // A name containing '+' is URL-encoded with GBK, so the plus is sent as %2B. If the
            // charset is unsupported, the raw name is used.
            if (pic.contains("+")) {
                try {
                    pic = URLEncoder.encode(pic, "gbk");
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
            }
            ImageLoader.getInstance().displayImage(Http.getHeadPicUrl() + pic, icon, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {}

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // The failure path shows the default portrait first and then applies the same
                    // offline dimming.
                    icon.setImageResource(R.drawable.icon_mine_portri);
                    //根据是否在线判断icon显示状态
                    if (XWCodeTrans.doTrans("断开").equals(status)) {
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            try {
                                icon.setAlpha(0.5f);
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
                    } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        try {
                            icon.setAlpha(1f);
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

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    // The loader displays the bitmap itself; this callback only adjusts the
                    // dimming of the view that the image went into.
                    ImageView icon = (ImageView) view;
                    //根据是否在线判断icon显示状态
                    if (XWCodeTrans.doTrans("断开").equals(status)) {
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            try {
                                icon.setAlpha(0.5f);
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
                    } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        try {
                            icon.setAlpha(1f);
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

                @Override
                public void onLoadingCancelled(String imageUri, View view) {}
            });
        } else {
            // With no icon name, no request is made and the dimming is applied at once.
            icon.setImageResource(R.drawable.icon_mine_portri);
            //根据是否在线判断icon显示状态
            if (XWCodeTrans.doTrans("断开").equals(status)) {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    try {
                        icon.setAlpha(0.5f);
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
            } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                try {
                    icon.setAlpha(1f);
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

    /**
     * One index entry: firstPosition is the data index of its first item, sectionedPosition is
     * that index plus the header views, and title is the group key.
     */
    public static class Section {
        int firstPosition;
        int sectionedPosition;
        CharSequence title;

        public Section(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }
        public CharSequence getTitle() {
            return title;
        }
    }
}
