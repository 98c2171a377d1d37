/*
 * Sends chat content through the shared XWDataCenter.xwDC instance and reports the outcome on
 * screen: broadcast text, direct text to a friend, and files sent on a background thread. Every
 * entry point first requires iServerConnectStatus to equal 1; otherwise it only shows a
 * "connecting" toast. Strings handed to the XWDataCenter calls get an explicit "\0" terminator.
 * Message bodies are GBK-encoded with "\n" widened to "\r\n", while other fields use the platform
 * default charset. Each method exists twice, once for a BaseUI and once for a BaseActivity, with
 * identical bodies, so a change to one must be mirrored in the other.
 */
package talvevan.android.util;

import android.os.Handler;

import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

import talvevan.android.FriendChatRecord;
import talvevan.android.FriendNodeInfo;
import talvevan.android.XWDataCenter;
import talvevan.android.act.MainApplication;
import talvevan.android.bean.ChatMsgBean;
import talvevan.android.ui.BaseActivity;
import talvevan.android.ui.BaseUI;

public class MessageOperateUtil {

    /**
     * Broadcasts str together with the device's current longitude and latitude. On success it
     * appends str to the caller's chat view with the send time. The progress dialog opened below
     * is dismissed on every later path, including empty input and exceptions.
     */
    public static void sendBoardTextMsg(final BaseUI context, String str) {
        if (XWDataCenter.xwDC.iServerConnectStatus != 1) {
            context.showToastTips("正在连接，请稍后再发!");
        } else {

            context.showPlg("发送...");
            MobclickAgent.onEvent(MainApplication.getInstance(), "login_4");

            // The empty or null check runs only after the dialog is shown, so this branch must
            // dismiss it before returning; nothing is sent.
            if (str == null || str.length() == 0) {
                context.disPlg();
                return;
            }


            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String ctime = dateFormat.format(new Date());

            // The terminator stays in str, so the text later passed to addChat also ends with
            // "\0".
            str = str + "\0";
            ctime = ctime + "\0";
            try {
                byte[] btTraceIndex = new byte[33];
                // Only the body is GBK-encoded; the coordinates go as decimal text in the default
                // charset. A return of 0 counts as success. btTraceIndex is a 33-byte array that
                // is not read after the call.
                int iret = XWDataCenter.xwDC.XWBroadRequestSendFile(0, "\0".getBytes(), str.replace("\n", "\r\n").getBytes("GBK"), (Double.toString(XWDataCenter.dLongitude) + "\0").getBytes(), (Double.toString(XWDataCenter.dLatitude) + "\0").getBytes(), btTraceIndex);
                if (iret == 0) {

                    context.addChat(str, ctime);
                    context.disPlg();
                    context.showToastTips("发送成功!");
                } else {
                    context.disPlg();
                    context.showToastTips("发送失败!");
                }
            } catch (Exception e) {
                // Any exception, such as GBK being unsupported or a runtime error inside the call,
                // ends with the dialog closed and the same failure toast as a non-zero return.
                context.disPlg();
                context.showToastTips("发送失败!");
                e.printStackTrace();

            }
        }
    }

    /**
     * Sends the text and date already stored in entity to the friend fni.getId(), with xwDC.cid as
     * the sender. A null entity does nothing. The record is saved only when sendMessage returns 0,
     * so a failed message is not persisted here. The connection check reads the static
     * XWDataCenter.xwDC, while the send goes through the xwDC argument.
     */
    public static void sendText(BaseUI context, XWDataCenter xwDC, FriendNodeInfo fni, ChatMsgBean entity) {
        if (entity != null) {

            if (XWDataCenter.xwDC.iServerConnectStatus != 1)
                context.showToastTips("正在连接，请稍后再发!");
            else {
                String ctime = entity.getDate();
                String conStr = entity.getMessage();
                try {
                    byte[] traceNo = new byte[33];
                    // Both body and date are terminated and GBK-encoded, e.g. "a\nb" is sent as
                    // the bytes of "a\r\nb\0".
                    if (0 == xwDC.sendMessage(xwDC.cid, fni.getId(), (conStr.replace("\n", "\r\n") + "\0").getBytes("GBK"), (ctime + "\0").getBytes("GBK"), traceNo)){
                        FriendChatRecord.saveMsg(xwDC, fni, entity);
                        context.showToastTips("发送成功");
                    }
                    else
                    {
                        context.showToastTips("发送失败");
                    }

                } catch (Exception e) {
                    context.showToastTips("发送失败");
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Records an outgoing file message, then sends the file on a new thread and polls until the
     * send ends. Returns -1 when not connected and 0 otherwise, including for a null filepath,
     * where nothing is saved or shown. The return value never reflects the send result, which
     * arrives later through handler.
     */
    public static int sendFile(final BaseUI context, String filepath, String type,final FriendNodeInfo fni,final Handler handler) {
        if (XWDataCenter.xwDC.iServerConnectStatus != 1) {
            context.showToastTips("正在连接，请稍后再发!");
            return -1;
        } else {

            if (filepath == null) {
                return 0;
            }


            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String ctime = dateFormat.format(new Date());
            String conStr;
            // The stored message text is the type in a marker, e.g. type "image" gives "(:image)"
            // followed by "\0".
            conStr = "(:"+type+")";
            conStr = conStr + "\0";
            ctime = ctime + "\0";





            final ChatMsgBean entity = new ChatMsgBean();
            // The current time in milliseconds becomes the record number. The thread below updates
            // this same object and saves it again.
            entity.setNo(System.currentTimeMillis());
            entity.setFriendAccount(fni.getLogin_name());
            entity.setName( PersistenceDataUtil.getCurAccount() );
            entity.setDate(ctime);
            entity.setMessage(conStr);
            entity.setImg(0);
            entity.setComMeg(false);// 是否为收到的消息
            entity.setSendFlag(1);// 发送标志
            entity.setFilePath(filepath);
            // file, image and voice map to message types 2, 4 and 3; any other type leaves msgType
            // unset here.
            if(type.equals("file")) {
               entity.setMsgType(2);
            }
            else if(type.equals("image")){
                entity.setMsgType(4);
            }
            else if (type.equals("voice")) {
                entity.setMsgType(3);
            }

            // Saved before the send starts, with send flag 1, so a pending entry exists; the
            // thread saves it again with the final flag.
            FriendChatRecord.saveMsg(XWDataCenter.xwDC, fni, entity);
            context.showPlg("");
            // filepath is not final, so a final copy is taken for use inside the anonymous thread.
            final String filepath1 = filepath;



            new Thread(){
                @Override
                public void run() {
                    int iOffLine = 1; //强制离线发送
                    String filesendpath = filepath1;
                    // A non-zero return means the request itself failed. That case is handled in
                    // the else branch with flag -1 and handler message 2.
                    int iret = XWDataCenter.xwDC.XWWeiXinRequestSendFile((fni.getLogin_name() + "\0").getBytes(), (filesendpath + "\0").getBytes(), XWDataCenter.XWIntToBytes(iOffLine));
                    if (iret == 0) {
                        boolean bWorking = true;
                        while (bWorking) {
                            byte[] pStatus = new byte[4];
                            byte[] pProgress = new byte[4];
                            // Polls by the friend account and path stored on entity, which match
                            // the values used in the request above.
                            int iRet = XWDataCenter.xwDC.XWWeiXinQuerySendFileStatus((entity.getFriendAccount() + "\0").getBytes(),
                                    (entity.getFilePath() + "\0").getBytes(), pStatus, pProgress);
                            int status = XWDataCenter.XWBytesToInt(pStatus); //发送标志
                            int progress = XWDataCenter.XWBytesToInt(pProgress);//发送进度
                            // A successful query with status 0 or 1 means the send is still
                            // running, so the thread sleeps 2 seconds and asks again. An interrupt
                            // only cuts the wait short; the loop has no retry limit.
                            if (iRet == 0 && (status == 0 || status == 1)) {

                                try {
                                    Thread.sleep(2000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                            } else {
                                // A failed query gives flag -1 and progress 0. Status 10 or above
                                // keeps the status and forces progress 100. Status 2 or 3 becomes
                                // -1 with the reported progress, and any other status is stored
                                // unchanged. Example: status 12 with progress 57 is saved as flag
                                // 12 and progress 100.
                                if (iRet != 0) {
                                    status = -1;
                                    progress = 0;
                                } else if (status >= 10) {
                                    progress = 100;
                                } else if (status == 3 || status == 2) {
                                    status = -1;
                                }

                                entity.setSendFlag(status);
                                entity.setProgress(progress);
                                FriendChatRecord.saveMsg(XWDataCenter.xwDC, fni, entity);
                                // Message 1 is sent whatever the final status, after the record is
                                // saved.
                                handler.sendEmptyMessage(1);//发送结束刷新
                                bWorking = false;
                            }
                        }


                    } else {
                        entity.setSendFlag(-1);// 发送失败

                        FriendChatRecord.saveMsg(XWDataCenter.xwDC, fni, entity);
                        // Message 2 marks a rejected request, as opposed to the polled end that
                        // sends 1.
                        handler.sendEmptyMessage(2);//发送后刷新
                    }
                }
            }.start();



        }
        return 0;
    }

    /**
     * Same steps as the BaseUI overload above, for a BaseActivity caller.
     */
    public static void sendBoardTextMsg(final BaseActivity context, String str) {
        if (XWDataCenter.xwDC.iServerConnectStatus != 1) {
            context.showToastTips("正在连接，请稍后再发!");
        } else {

            context.showPlg("发送...");
            MobclickAgent.onEvent(MainApplication.getInstance(), "login_4");

            if (str == null || str.length() == 0) {
                context.disPlg();
                return;
            }


            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String ctime = dateFormat.format(new Date());

            str = str + "\0";
            ctime = ctime + "\0";
            try {
                byte[] btTraceIndex = new byte[33];
                int iret = XWDataCenter.xwDC.XWBroadRequestSendFile(0, "\0".getBytes(), str.replace("\n", "\r\n").getBytes("GBK"), (Double.toString(XWDataCenter.dLongitude) + "\0").getBytes(), (Double.toString(XWDataCenter.dLatitude) + "\0").getBytes(), btTraceIndex);
                if (iret == 0) {

                    context.addChat(str, ctime);
                    context.disPlg();
                    context.showToastTips("发送成功!");
                } else {
                    context.disPlg();
                    context.showToastTips("发送失败!");
                }
            } catch (Exception e) {
                context.disPlg();
                context.showToastTips("发送失败!");
                e.printStackTrace();

            }
        }
    }

    /**
     * Same steps as the BaseUI overload of sendText, including saving only on a 0 return.
     */
    public static void sendText(BaseActivity context, XWDataCenter xwDC, FriendNodeInfo fni, ChatMsgBean entity) {
        if (entity != null) {

            if (XWDataCenter.xwDC.iServerConnectStatus != 1)
                context.showToastTips("正在连接，请稍后再发!");
            else {
                String ctime = entity.getDate();
                String conStr = entity.getMessage();
                try {
                    byte[] traceNo = new byte[33];

                    if (0 == xwDC.sendMessage(xwDC.cid, fni.getId(), (conStr.replace("\n", "\r\n") + "\0").getBytes("GBK"), (ctime + "\0").getBytes("GBK"), traceNo)){
                        FriendChatRecord.saveMsg(xwDC, fni, entity);
                        context.showToastTips("发送成功");
                    }
                    else
                        context.showToastTips("发送失败");

                } catch (Exception e) {
                    context.showToastTips("发送失败");
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Same steps and return values as the BaseUI overload of sendFile, for a BaseActivity caller.
     */
    public static int sendFile(final BaseActivity context, String filepath, String type,final FriendNodeInfo fni,final Handler handler) {
        if (XWDataCenter.xwDC.iServerConnectStatus != 1) {
            context.showToastTips("正在连接，请稍后再发!");
            return -1;
        } else {

            if (filepath == null) {
                return 0;
            }


            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String ctime = dateFormat.format(new Date());
            String conStr;
            conStr = "(:"+type+")";
            conStr = conStr + "\0";
            ctime = ctime + "\0";





            final ChatMsgBean entity = new ChatMsgBean();
            entity.setNo(System.currentTimeMillis());
            entity.setFriendAccount(fni.getLogin_name());
            entity.setName( PersistenceDataUtil.getCurAccount() );
            entity.setDate(ctime);
            entity.setMessage(conStr);
            entity.setImg(0);
            entity.setComMeg(false);// 是否为收到的消息
            entity.setSendFlag(1);// 发送标志
            entity.setFilePath(filepath);
            if(type.equals("file")) {
                entity.setMsgType(2);
            }
            else if(type.equals("image")){
                entity.setMsgType(4);
            }
            else if (type.equals("voice")) {
                entity.setMsgType(3);
            }

            FriendChatRecord.saveMsg(XWDataCenter.xwDC, fni, entity);
            context.showPlg("");
            final String filepath1 = filepath;



            new Thread(){
                @Override
                public void run() {
                    int iOffLine = 1; //强制离线发送
                    String filesendpath = filepath1;
                    int iret = XWDataCenter.xwDC.XWWeiXinRequestSendFile((fni.getLogin_name() + "\0").getBytes(), (filesendpath + "\0").getBytes(), XWDataCenter.XWIntToBytes(iOffLine));
                    if (iret == 0) {
                        boolean bWorking = true;
                        while (bWorking) {
                            byte[] pStatus = new byte[4];
                            byte[] pProgress = new byte[4];
                            int iRet = XWDataCenter.xwDC.XWWeiXinQuerySendFileStatus((entity.getFriendAccount() + "\0").getBytes(),
                                    (entity.getFilePath() + "\0").getBytes(), pStatus, pProgress);
                            int status = XWDataCenter.XWBytesToInt(pStatus); //发送标志
                            int progress = XWDataCenter.XWBytesToInt(pProgress);//发送进度
                            if (iRet == 0 && (status == 0 || status == 1)) {

                                try {
                                    Thread.sleep(2000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                            } else {
                                if (iRet != 0) {
                                    status = -1;
                                    progress = 0;
                                } else if (status >= 10) {
                                    progress = 100;
                                } else if (status == 3 || status == 2) {
                                    status = -1;
                                }

                                entity.setSendFlag(status);
                                entity.setProgress(progress);
                                FriendChatRecord.saveMsg(XWDataCenter.xwDC, fni, entity);
                                handler.sendEmptyMessage(1);//发送结束刷新
                                bWorking = false;
                            }
                        }


                    } else {
                        entity.setSendFlag(-1);// 发送失败

                        FriendChatRecord.saveMsg(XWDataCenter.xwDC, fni, entity);
                        handler.sendEmptyMessage(2);//发送后刷新
                    }
                }
            }.start();



        }
        return 0;
    }
}
