/*
 * Static helpers that report whether the app's current screen is in the foreground and open the
 * friend detail or chat record screens, packing the target account into the intent extras. Both
 * chat record overloads share one flow: when the target equals the signed-in account they show a
 * toast instead, otherwise they look up both head image paths through FriendOperateUtil and start
 * FriendChatRecord. Any exception along the way is printed and dropped, so the caller sees no
 * screen and no error.
 */
package talvevan.android.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import talvevan.android.FriendChatRecord;
import talvevan.android.FriendNodeInfo;
import talvevan.android.XWDataCenter;
import talvevan.android.util.FriendOperateUtil;
import talvevan.android.util.PersistenceDataUtil;

import ydx.android.R;

public class UIManager {
    /**
     * The answer is the bIsFront field of whatever XWDataCenter.xwContext holds right now; it is
     * false when that is null or not a BaseUI.
     */
    public static boolean isFront() {
        if (XWDataCenter.xwContext != null
                && XWDataCenter.xwContext instanceof BaseUI)
            return ((BaseUI) (XWDataCenter.xwContext)).bIsFront;

        return false;
    }

    public static void openFriendDetail(Context context,String name) {
        Intent nextPage = new Intent();
        Bundle bundlenew = new Bundle();
        bundlenew.putString("friendAccount", name);
        nextPage.putExtras(bundlenew);
        nextPage.setClass(context,FriendDetailUI.class);
        // NEW_TASK lets this start from a context that is not an activity, such as the application
        // or a service.
        nextPage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(nextPage);
    }

    public static void openChatRecord(Context context,FriendNodeInfo nodeInfo) {
        // A null node does nothing and shows no message.
        if(null != nodeInfo){
            try{
                if(nodeInfo.getLogin_name().equals(PersistenceDataUtil.getCurAccount())){
                    Toast.makeText(context,context.getResources().getString(R.string.alert_self_conn_error),Toast.LENGTH_SHORT).show();
                }
                else{
                    Intent nextPage = new Intent();
                    Bundle bundle = new Bundle();
                    String myImage = FriendOperateUtil.getHeadPath(PersistenceDataUtil.getCurAccount());
                    String friendImage = FriendOperateUtil.getHeadPath(nodeInfo.getLogin_name());
                    bundle.putString("friendAccount", nodeInfo.getLogin_name());
                    bundle.putString("friendImage", friendImage);
                    bundle.putString("myImage", myImage);
                    // The whole node also travels as a Serializable under fni; the String overload
                    // below leaves it out.
                    bundle.putSerializable("fni",nodeInfo);
                    nextPage.putExtras(bundle);
                    nextPage.setClass(context,FriendChatRecord.class);
                    context.startActivity(nextPage);
                }

            }
            catch(Exception ex)
            {
                // Any failure, e.g. a null login name making equals throw, ends with a printed
                // stack trace and no screen opened.
                ex.printStackTrace();
            }
        }
    }

    public static void openChatRecord(Context context,String friendAccount) {
        if(null != friendAccount){
            try{
                // A null account does nothing; otherwise the match with the current account is an
                // exact, case-sensitive equals.
                if(friendAccount.equals(PersistenceDataUtil.getCurAccount())){
                    Toast.makeText(context,context.getResources().getString(R.string.alert_self_conn_error),Toast.LENGTH_SHORT).show();
                }
                else{
                    Intent nextPage = new Intent();
                    Bundle bundle = new Bundle();
                    String myImage = FriendOperateUtil.getHeadPath(PersistenceDataUtil.getCurAccount());
                    String friendImage = FriendOperateUtil.getHeadPath(friendAccount);
                    bundle.putString("friendAccount", friendAccount);
                    bundle.putString("friendImage", friendImage);
                    bundle.putString("myImage", myImage);
                    nextPage.putExtras(bundle);
                    nextPage.setClass(context,FriendChatRecord.class);
                    context.startActivity(nextPage);
                }

            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }
}
