/*
 * Shows FriendNodeInfo entries as contact_item rows through BaseQuickAdapter, writing one display
 * name per row into contactitem_nick.
 */
package talvevan.android.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import talvevan.android.FriendNodeInfo;
import talvevan.android.util.NumberUtil;

import ydx.android.R;

public class EroadsContactAdapter extends BaseQuickAdapter<FriendNodeInfo> {

    public EroadsContactAdapter(List<FriendNodeInfo> listData) {
        super(R.layout.contact_item, listData);
    }

    @Override
    protected void convert(BaseViewHolder helper, FriendNodeInfo fni) {
        if (fni != null) {
            String name ;
            // Only a null sign name falls back to the login name; an empty sign name is still
            // shown as is.
            if(fni.getSignName() == null){
                name = fni.getLogin_name();
            }else{
                name = fni.getSignName();
            }
            // Phone-like names are masked here too: characters 3 to 7 become five asterisks, and
            // the start and end stay readable.
            if(NumberUtil.isCellPhone(name)){
                name = name.substring(0,3)+"*****"+name.substring(8,name.length());
            }
            helper.setText(R.id.contactitem_nick, name);
        }
    }
}
