/*
 * Pager adapter for an endlessly looping banner of ad images. getCount reports Integer.MAX_VALUE,
 * and instantiateItem maps each pager position back onto the ad list by modulo. It builds an
 * ImageView whose picture Universal Image Loader loads with memory and disk caching, and a tap
 * opens the ad's web page. destroyItem removes the same object instantiateItem returned, which
 * isViewFromObject depends on by comparing identity.
 */
package talvevan.android.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import talvevan.android.bean.AdInfo;
import talvevan.android.ui.WebUI;

import ydx.android.R;

/**
 * 轮播图片列表，带缓存
 *
 */
public abstract class AutoScrollViewPagerAdapter extends PagerAdapter{

    private Context context;

    private int realPageCount = 1;
    private int pageCount = 0;
    private DisplayImageOptions options;
    private ArrayList<AdInfo> adInfos = new ArrayList<AdInfo>();

    public AutoScrollViewPagerAdapter(Context context,ArrayList<AdInfo> adInfos){
        this.context = context;
        //设置图片加载/解码过程中错误时候显示的图片
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.page_loading)
                .showImageForEmptyUri(R.drawable.page_load_failed)
                .showImageOnFail(R.drawable.page_load_failed)
                .resetViewBeforeLoading(false)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        this.adInfos = adInfos;
        // Both counts take the list size once, at construction; instantiateItem reads the live
        // size instead.
        this.realPageCount = adInfos.size();
        this.pageCount = adInfos.size();
    }
    public int getRealPageCount(){
        return realPageCount;
    }

    public int getPageCount(){
        return pageCount;
    }
    public abstract List<View> buildViews();
    /**
     * 判断显示的是否是同一张图片，这里我们将两个参数相比较返回即可
     */
    @Override
    public final boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;  //判断两个参数是否相等
    }

    /**
     * 返回极大值，实现循环滚动
     */
    @Override
    public final int getCount() {
        // The pager practically never reaches either end, so scrolling feels circular; the real
        // number of ads comes from getRealPageCount.
        return Integer.MAX_VALUE;
    }

    /**
     * 销毁指定位置的界面
     */
    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        if(object instanceof View){
            container.removeView((View)object);
        }
    }

    @Override
    public final int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "111";
    }
    /**
     * 初始化指定位置的View
     */
    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        final ImageView imageView = new ImageView(context);
        // With a null or empty list, a bare ImageView is returned without being added to the
        // container.
        if(adInfos!=null && adInfos.size()>0){
            // With three ads, pager position 7 gives 7 % 3 = 1, the second ad; that index is also
            // stored as the view's tag.
            position = position % adInfos.size();
            final AdInfo tmpB = adInfos.get(position);
            //给imageView设置资源
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setTag(Integer.valueOf(position));
            //添加事件点击事件
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebUI.openWeb(context,tmpB.getWebUrl(),true,false);
                }
            });
            //这里使用了 android universal image loader 开始缓存
            ImageLoader.getInstance().displayImage(tmpB.getPicUrl(), imageView,options);
            container.addView(imageView);

        }

        return imageView;
    }
}
