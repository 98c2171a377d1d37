/*
 * Shows a robot chat history from a list of SpeekPlayBean. A comeType of 0 gives a left-hand row
 * with the portrait shown; any other value gives a right-hand row with the portrait hidden. Rows
 * whose content type is 1 also get a command panel, whose more button opens MoreCommandUI. Every
 * getView call inflates a new row and ignores convertView.
 */
package talvevan.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import talvevan.android.bean.SpeekPlayBean;
import talvevan.android.ui.MoreCommandUI;

import ydx.android.R;

/**
 * 机器人聊天记录展示（服务）
 */
public class RobotMsgListAdapter extends BaseAdapter {
    String TAG=RobotMsgListAdapter.class.getSimpleName();
    private List<SpeekPlayBean> listData;
    private Context mContext;
    private LayoutInflater mInflater;
    public RobotMsgListAdapter(Context context,List<SpeekPlayBean> listData){
        this.listData=listData;
        this.mContext=context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public int getCount() {
        return this.listData.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SpeekPlayBean bean=listData.get(position);
        int isComMsg=bean.getComeType();
        int contentType=bean.getContentType();
        View view=null;
        if(isComMsg==0)
            view = mInflater.inflate(R.layout.robot_chat_left,null);
        else
            view=mInflater.inflate(R.layout.robot_chat_right,null);
        // The holder only gathers the views for this one call; it is never stored as a tag, so
        // nothing is reused.
        RobotMsgListAdapter.ViewHolder viewHolder = new RobotMsgListAdapter.ViewHolder();
        viewHolder.tvContent=(TextView) view.findViewById(R.id.content);
        viewHolder.icon=(ImageView) view.findViewById(R.id.img_portrait);
        if(isComMsg==0){
            viewHolder.icon.setVisibility(View.VISIBLE);
        }else {
            viewHolder.icon.setVisibility(View.GONE);
        }
        // Only content type 1 shows the panel and every other type hides ll_more, so both the left
        // and the right layouts must contain ll_more.
        if(contentType==1){//内容类型是命令列表
            LinearLayout ll_more= (LinearLayout) view.findViewById(R.id.ll_more);
            ll_more.setVisibility(View.VISIBLE);
            addCommandView(ll_more);
        }else {//非命令类型隐藏控件
            view.findViewById(R.id.ll_more).setVisibility(View.GONE);
        }
        viewHolder.tvContent.setText(bean.getContent());
        return view;
    }
    static class ViewHolder{
        public TextView tvContent;
        public ImageView icon;
    }

    /**
     * 添加命令列表
     */
    private void addCommandView(LinearLayout llmore){
        View view = mInflater.inflate(R.layout.layout_robot_command,null);
        view.findViewById(R.id.tv_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts MoreCommandUI with the adapter's own context, so that context must be
                // able to start activities.
                mContext.startActivity(new Intent(mContext,MoreCommandUI.class));
           }
        });
        llmore.addView(view);
    }
}
