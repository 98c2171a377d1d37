/*
 * Displays a grid of web page cards, each with a title, description, picture and optional price,
 * built from the WebUrl list passed to newInstance. onCreate reads that list and the position from
 * the arguments and prepares the image-loading options. onCreateViewAfter picks one of two grid
 * layouts by position and attaches an adapter that reads webUrls directly. Tapping a card opens
 * its address in WebUI.
 */
package talvevan.android.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import talvevan.android.bean.WebUrl;
import talvevan.android.ui.WebUI;

import ydx.android.R;

@SuppressLint("NewApi") public class PageFragment extends BaseFgm {

    private static final String ARG_POSITION = "position";
    /**
     * Argument key for the WebUrl list, which travels through the Bundle as a Serializable
     * ArrayList.
     */
    private static final String DATA = "data";
    public static final String URL = "url";
    private ArrayList<WebUrl> webUrls;
    private int mPosition;
    private ImageLoader    imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    public static PageFragment newInstance(int position, ArrayList<WebUrl> webUrls) {
        PageFragment f = new PageFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        b.putSerializable(DATA, webUrls);
        f.setArguments(b);
        return f;
    }

    @Override public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Unchecked cast: the value is whatever newInstance stored under DATA, an ArrayList of
        // WebUrl.
        webUrls = (ArrayList<WebUrl>) bundle.getSerializable(DATA);
        mPosition = bundle.getInt(ARG_POSITION);

        // The loading drawable shows while an image loads, and the failure drawable shows on an
        // error or an empty URI. Images are cached in memory and on disk, and the view is not
        // cleared before a load starts.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.page_loading)
                .showImageOnFail(R.drawable.page_load_failed)
                .showImageForEmptyUri(R.drawable.page_load_failed)
                .resetViewBeforeLoading(false)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override protected View onCreateViewAfter(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = null;
        // Position 2 uses gridview2_layout and every other position uses gridview_layout; the grid
        // setup after inflation is identical in both branches.
        if(mPosition != 2){
            rootView = inflater.inflate(R.layout.gridview_layout, container, false);
            GridView listView = (GridView) rootView.findViewById(R.id.gridView);
            listView.setBackgroundResource(R.color.page_bg_color);
            // Sets a transparent cache hint and turns off the scrolling cache and the fading edge,
            // so the page background colour stays as set while the grid scrolls.
            listView.setCacheColorHint(getResources().getColor(R.color.transparent));
            listView.setScrollingCacheEnabled(false);
            listView.setFadingEdgeLength(0); 
            MyAdapter adapter = new MyAdapter();
            listView.setAdapter(adapter);
        } else{
            rootView = inflater.inflate(R.layout.gridview2_layout, container, false);
            GridView listView = (GridView) rootView.findViewById(R.id.gridView);
            listView.setBackgroundResource(R.color.page_bg_color);
            listView.setCacheColorHint(getResources().getColor(R.color.transparent));
            listView.setScrollingCacheEnabled(false);
            listView.setFadingEdgeLength(0); 
            MyAdapter adapter = new MyAdapter();
            listView.setAdapter(adapter);
        }

        return rootView;
    }

    /**
     * Reads straight from webUrls: the count, the items and the ids all follow that list, and an
     * item's id is its WebUrl hashCode.
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return webUrls.size();
        }

        @Override
        public Object getItem(int position) {
            return webUrls.get(position);
        }

        @Override
        public long getItemId(int position) {
            return webUrls.get(position).hashCode();
        }

        @Override
        public View getView(int position, final View convertView, ViewGroup parent) {
            // A new card view is inflated on every call; convertView is never reused.
            final View view = LayoutInflater.from(baseAct).inflate(R.layout.page_layout, null);
            final WebUrl weburl = webUrls.get(position);
            final TextView pageTitle = (TextView) view.findViewById(R.id.page_title);
            final TextView pageDesc = (TextView) view.findViewById(R.id.page_desc);
            final ImageView iv = (ImageView) view.findViewById(R.id.page_pic);
            final TextView pagePrice = (TextView) view.findViewById(R.id.page_price);
            // The price row shows, prefixed with a yen sign, only for a non-null, non-empty price.
            // For example, price "12" displays as ¥12, while null or "" hides the row.
            if(weburl.getPrice() != null && weburl.getPrice().length() > 0){
                pagePrice.setText("¥" + weburl.getPrice());
                pagePrice.setVisibility(View.VISIBLE);
            } else {
                pagePrice.setVisibility(View.GONE);
            }
            pageTitle.setText(weburl.getTitle());
            pageDesc.setText(weburl.getDesc());
            // The picture loads asynchronously using the options built in onCreate.
            imageLoader.displayImage(weburl.getPicUrl(),iv,options);
            
            view.setOnClickListener(new View.OnClickListener(){

                @Override public void onClick(View v) {
                    String url = weburl.getWebUrl();
                    // A card with a null address does nothing when tapped. Otherwise the page
                    // opens with the title bar and without the bottom bar, except in the case
                    // below.
                    if(url != null){
                        boolean showTitle = true;
                        boolean showBottom = false;
                        // The forum page is shown without the title bar
                        if("http://www.forum.example/bbs/forum.php".equals(url)){
                            showTitle = false;
                        }
                        WebUI.openWeb(baseAct,url,showTitle,showBottom);
                    }
                    
                }});
            return view;
        }
    }

    /**
     * initView, setViewListener and loadData are empty here, because all views are built in
     * onCreateViewAfter and the data comes from the arguments.
     */
    @Override protected void initView() {
        
    }

    @Override protected void setViewListener() {
       
    }
    
    @Override protected void loadData() {
        
    }
}
