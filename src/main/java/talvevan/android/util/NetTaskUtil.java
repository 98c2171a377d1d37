/*
 * Network helpers for HTTP GET, form POST and multipart upload, with every response body decoded
 * as GBK text. The fetch methods block, so the task methods run them on a worker thread or an
 * AsyncTask. getHeadBeanTask and getDetailTask fill a caller-owned map of HeadTimeBean keyed by
 * login name, timestamped at write time, and update the friend database. refreshDetailTask reads
 * that timestamp to decide whether getDetailTask must run again. Results reach the UI through
 * Handler message 32 or through events posted on the BusProvider bus.
 */
package talvevan.android.util;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Response;
import okhttp3.ResponseBody;

import talvevan.android.FriendNodeInfo;
import talvevan.android.XWDataCenter;
import talvevan.android.act.MainApplication;
import talvevan.android.bean.BeanOperate;
import talvevan.android.bean.ChannelBean;
import talvevan.android.bean.ChannelResult;
import talvevan.android.bean.HeadBean;
import talvevan.android.bean.HeadTimeBean;
import talvevan.android.bus.BusProvider;
import talvevan.android.bus.event.BizInfoUpdateEvent;
import talvevan.android.bus.event.ChannelUpdateEvent;
import talvevan.android.bus.event.FriendNodeUpdateEvent;
import talvevan.android.bus.event.ShareResultEvent;
import talvevan.android.sqlite.DBManager;

/**
* <B>简介：分通用网络访问工具类（GET/POST），含同步/异步模式。</B>
* <ul>
* <li>含获取用户头象、详情等操作。otto模式异步获取数据。</li>
* </ul>
*/
public class NetTaskUtil
{
    // -----------------------------------------------------------------
    /**
     * 获取头象队列
     */
    // -----------------------------------------------------------------
    public static void getHeadBeanTask(final Handler handler, final Map<String, HeadTimeBean> beanList,
            final String name) {
        // With no map or name there is nothing to fetch, but the handler still gets message 32 so
        // the caller is not left waiting; a null handler would throw here, outside any try.
        if ((beanList == null) || (name == null)) {
            Message msg = handler.obtainMessage(32);
            handler.sendMessage(msg);
            return;
        }
        // Work runs on a new plain thread because getDataTaskSync blocks on the network.
        Thread thread = new Thread() {
            public void run() {
                try {
                    // The name is URL-encoded as GBK to match the GBK decoding used for the reply.
                    String httpUrl = Http.getFpfPicUrl() + "?user_id=" + URLEncoder.encode(name, "gbk") + "&pwd="
                            + XWDataCenter.getWEBAccessPassword();
                    String strResult = getDataTaskSync(httpUrl);
                    if ((strResult != null) && (strResult.length() > 0)) {
                        List<HeadBean> list = BeanOperate.getHeadBeanList(strResult);
                        if ((list != null) && (!list.isEmpty())) {
                            String friendName, imageName;
                            for (HeadBean bean : list) {
                                friendName = bean.getFriend_name();
                                imageName = bean.getImage_name();
                                // Server fields arrive URL-encoded and are decoded as GBK; an
                                // entry is skipped only when the decoded name or image is null.
                                friendName = Util.XWdecodeurl(friendName, "gbk");
                                imageName = Util.XWdecodeurl(imageName, "gbk");
                                if ((imageName != null) && (friendName != null)) {
                                    // 更新联系人信息
                                    FriendNodeInfo node = new FriendNodeInfo();
                                    node.setLogin_name(friendName);
                                    node.setIcon(imageName);
                                    // The node is built here with only name, icon and online type
                                    // set before it is passed to updateFriendNode.
                                    node.setOnline_type(-1);
                                    DBManager.getFriendDB().updateFriendNode(node, PersistenceDataUtil.getCurAccount());
                                    // 更新缓存数据
                                    HeadTimeBean headBean = new HeadTimeBean();
                                    headBean.setLoginName(friendName.trim());
                                    headBean.setgTime(System.currentTimeMillis());
                                    headBean.setPicPath(imageName);
                                    // The trimmed name is the key, so lookups must use trimmed
                                    // names to hit this entry.
                                    beanList.put(friendName.trim(), headBean);
                                }
                            }
                        }
                    }
                    // 头象打包结束
                    Message msg = handler.obtainMessage(32);
                    // Message 32 marks the end of the batch whether or not any entries were
                    // parsed.
                    handler.sendMessage(msg);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // The failure path sends the same message 32 as success, so the receiver
                    // cannot tell the two apart from the message alone.
                    Message msg = handler.obtainMessage(32);
                    handler.sendMessage(msg);
                }
            }
        };
        thread.start();
    }

    // -----------------------------------------------------------------
    /**
     * 刷新用户详情
     */
    // -----------------------------------------------------------------
    public static void refreshDetailTask(final Map<String, HeadTimeBean> beanList, String name) {
        // Null input ends the call quietly, with no callback and no fetch.
        if ((beanList == null) || (name == null)) return;

        // 检测缓存的有效期
        HeadTimeBean headTimebean = beanList.get(name);
        if ((headTimebean != null)) {
            long curTime = System.currentTimeMillis();
            // The millisecond age becomes seconds; for example an entry written 360000 ms ago
            // gives 360 s, which is 6 minutes.
            double usedTimeS = (curTime - headTimebean.getgTime()) * 0.001;
            double minTimeThreshold = 10; // 缓存过期时间（分钟）
            // The age is compared in minutes: 6 minutes is under 10, so the cached entry stands
            // and no fetch starts, while 10 minutes or more falls through to getDetailTask; a name
            // with no entry always fetches.
            if (usedTimeS / 60 < minTimeThreshold) return;
        }

        // 异步模式获取网络数据
        getDetailTask(beanList, name);
    }

    // -----------------------------------------------------------------
    /**
     * 获取用户详情
     */
    // -----------------------------------------------------------------
    public static void getDetailTask(final Map<String, HeadTimeBean> beanList, final String name) {
        // Unlike refreshDetailTask this skips the age check and always starts a fetch for valid
        // input.
        if ((beanList == null) || (name == null)) return;

        Thread thread = new Thread() {
            public void run() {
                try {
                    // This request carries only the user id, with no password parameter.
                    String httpUrl = Http.getAHeadUrl() + "?user_id=" + URLEncoder.encode(name, "gbk");
                    String strResult = getDataTaskSync(httpUrl);
                    if ((strResult != null) && (strResult.length() > 0)) {
                        List<HeadBean> list = BeanOperate.getHeadBeanList(strResult);
                        // An empty or unparsable reply ends the thread with no event, so listeners
                        // may never hear back.
                        if ((list == null) || (list.isEmpty())) return;
                        String friendName, imageName, message;
                        for (HeadBean bean : list) {
                            friendName = bean.getFriend_name();
                            imageName = bean.getImage_name();
                            message = bean.getMessage();
                            friendName = Util.XWdecodeurl(friendName, "gbk");
                            imageName = Util.XWdecodeurl(imageName, "GBK");
                            message = Util.XWdecodeurl(message, "gbk");
                            // A null name or image skips the entry, so neither the cache nor the
                            // database changes for it.
                            if ((friendName == null) || (imageName == null)) continue;

                            // 更新缓存数据
                            HeadTimeBean headBean = new HeadTimeBean();
                            headBean.setgTime(System.currentTimeMillis());
                            headBean.setLoginName(friendName);
                            headBean.setPicPath(imageName);
                            // The key here is the decoded name without trimming, unlike
                            // getHeadBeanTask, so names with surrounding spaces land under
                            // different keys in the two paths.
                            beanList.put(friendName, headBean);

                            // 更新联系人库信息
                            FriendNodeInfo nodeInfo = DBManager.getANodeInfo(friendName);
                            // Only contacts already in the database are updated; unknown names
                            // still reach the cache and the bus below.
                            if (nodeInfo != null) {
                                nodeInfo.setIcon(imageName);
                                nodeInfo.setOnline_type(-1);
                                nodeInfo.setIntroduction(message);
                                DBManager.getFriendDB().updateFriendNode(nodeInfo, PersistenceDataUtil.getCurAccount());
                            }

                            // otto显示
                            FriendNodeInfo node = new FriendNodeInfo();
                            // A separate node carrying icon, name and introduction is saved under
                            // the "tempfriend" slot and sent on the bus.
                            node.setIcon(imageName);
                            node.setLogin_name(friendName);
                            node.setIntroduction(message);
                            DBManager.saveNode(node, "tempfriend");
                            // Listeners get the node with type code 2 on the worker thread, since
                            // otto delivers on the posting thread.
                            BusProvider.getInstance().post(new FriendNodeUpdateEvent(node, 2));
                        }
                    }
                } catch (Exception ex) {
                    // Failures are only printed; nothing is posted, so a listener sees no event
                    // for that name.
                    ex.printStackTrace();
                }
            }
        };
        thread.start();
    }

    // -----------------------------------------------------------------
    /**
     * 同步获取网络信息，指定返回编码格式
     */
    // -----------------------------------------------------------------
    public static String getDataTaskSync(String url, String encode) {
        String result = null;
        // A null URL returns null without touching the network.
        if (url == null) return result; // 地址为空则返回null

        try {
            // execute() is OkGo's synchronous call, so this blocks and must not run on the main
            // thread.
            Response response = OkGo.<String>get(url).tag("okgo").execute();
            ResponseBody body;
            if ((response != null) && ((body = response.body()) != null)) {
                // The whole body is read into memory and decoded with the given charset; the HTTP
                // status is not checked, so any body returned is converted to text.
                result = new String(body.bytes(), encode);
            }
            return result;
        } catch (Exception ex) {
            ex.printStackTrace();
            return result;
        }
    }

    // -----------------------------------------------------------------
    /**
     * 同步获取网络信息，指定返回编码格式为gbk
     */
    // -----------------------------------------------------------------
    public static String getDataTaskSync(String url) {
        // Same as the two-argument form with the charset fixed to GBK; null URL or any exception
        // yields null.
        String result = null;
        if (url == null) return result; // 地址为空则返回null

        try {
            Response response = OkGo.<String>get(url).tag("okgo").execute();
            // GBK is the charset the rest of this class uses for names and replies.
            String IDEncodeFormat = "gbk";
            ResponseBody body;
            if ((response != null) && ((body = response.body()) != null)) {
                result = new String(body.bytes(), IDEncodeFormat);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return result;
        }
        return result;
    }

    // -----------------------------------------------------------------
    /**
     * 同步post请求
     */
    // -----------------------------------------------------------------
    public static String post(String actionUrl, Map<String, String> params) {
        String result = null;
        if (actionUrl == null) return result; // 地址为空则返回null
        try {
            // The shared "okgo" tag groups requests made here, so they can be cancelled together
            // through OkGo by tag.
            PostRequest postRequest = OkGo.<String>post(actionUrl).tag("okgo");
            // A null params map throws inside the try, so the method returns null rather than
            // sending an empty POST.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry == null) continue;
                postRequest.params(entry.getKey(), entry.getValue());
            }
            // Blocks until the reply arrives; the body is decoded as GBK exactly as in
            // getDataTaskSync.
            Response response = postRequest.execute();
            ResponseBody body;
            if ((response != null) && ((body = response.body()) != null)) {
                result = new String(body.bytes(), "gbk");
            }
            return result;
        } catch (Exception ex) {
            ex.printStackTrace();
            return result;
        }
    }

    // -----------------------------------------------------------------
    /**
     * android上传文件到服务器
     * 
     * @param actionUrl 上传的服务器的路径
     * @param params 请求参数
     * @param files 需要上传的文件
     * @return 服务器的响应内容
     */
    // -----------------------------------------------------------------
    public static String post(String actionUrl, Map<String, String> params, Map<String, File> files) throws IOException {
        String result = null;
        if (actionUrl == null) return result; // 地址为空则返回null

        DataOutputStream outStream = null;
        HttpURLConnection conn = null;
        try {
            // A random UUID serves as the multipart boundary, so part content is unlikely to
            // contain it by chance.
            String BOUNDARY = UUID.randomUUID().toString();// 边界标识
            String PREFIX = "--";
            String LINEND = "\r\n";
            String MULTIPART_FROM_DATA = "multipart/form-data";
            String CHARSET = "GBK";
            URL uri = new URL(actionUrl);
            conn = (HttpURLConnection) uri.openConnection();
            // Only the connect timeout is set; reads use the platform default.
            conn.setConnectTimeout(60000); // 连接超时时间
            conn.setDoInput(true);// 允许输入
            conn.setDoOutput(true);// 允许输出
            conn.setUseCaches(false); // 不允许使用缓存
            conn.setRequestMethod("POST");// 方式
            conn.setRequestProperty("Charsert", CHARSET);
            conn.setRequestProperty("contentType", CHARSET);
            // The boundary in this header must match every part marker written below, or the
            // server cannot split the parts.
            conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA + ";boundary=" + BOUNDARY);
            // 首先组拼文本类型的参数
            byte[] end_data;

            // Opening the output stream commits the request, so every header has to be set before
            // this line.
            outStream = new DataOutputStream(conn.getOutputStream());
            // Each text field becomes one part: boundary line, disposition and content-type
            // headers, a blank line, the value, then CRLF.
            if (params != null) {
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    sb.append(PREFIX);
                    sb.append(BOUNDARY);
                    sb.append(LINEND);
                    sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"");
                    sb.append(LINEND);
                    sb.append("Content-Type: text/plain; charset=" + CHARSET);
                    sb.append(LINEND);
                    sb.append(LINEND);
                    // Encoding to GBK and back turns characters GBK cannot represent into '?', so
                    // the value sent matches what GBK can carry; a null value throws and ends the
                    // upload.
                    sb.append(new String(entry.getValue().getBytes("GBK"), "GBK"));
                    sb.append(LINEND);
                }
                // All text parts are written in one GBK-encoded block before any file part.
                outStream.write(sb.toString().getBytes("GBK"));
            }
            // 发送文件数据
            if (files != null) {
                for (Map.Entry<String, File> file : files.entrySet()) {
                    // Entries with a null or missing file are skipped silently, and the other
                    // files are still sent.
                    if (file.getValue() == null || !file.getValue().exists()) continue;
                    StringBuilder sb1 = new StringBuilder();

                    sb1.append(PREFIX);
                    sb1.append(BOUNDARY);
                    sb1.append(LINEND);
                    String string1 = "Content-Disposition: form-data; name=\"" + file.getKey() + "\";filename=\""
                            + file.getValue().getName() + "\"" + LINEND;
                    sb1.append(string1);
                    String string2 = "Content-Type: application/octet-stream; charset=" + CHARSET + LINEND;
                    sb1.append(string2);
                    sb1.append(LINEND);
                    // Part headers go out before the raw bytes; the filename is the file's own
                    // name, not the map key.
                    outStream.write(sb1.toString().getBytes("GBK"));

                    // Each file is streamed in 1024-byte chunks, so a large file is never held in
                    // memory at once.
                    InputStream is = new FileInputStream(file.getValue());
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while ((len = is.read(buffer)) != -1) {
                        outStream.write(buffer, 0, len);
                    }

                    is.close();
                    // The CRLF after the file bytes ends that part before the next boundary.
                    outStream.write(LINEND.getBytes("GBK"));
                }
                // 请求结束标志
                end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes("GBK");
                // The closing marker is the boundary followed by "--"; it is written only inside
                // the files branch, after the last file.
                outStream.write(end_data);
                outStream.flush();
                int res = conn.getResponseCode(); // 得到响应码
                // Only status 200 is read; any other code leaves result null.
                if (res == 200) {
                    InputStream inStream = conn.getInputStream();
                    BufferedReader inRead = new BufferedReader(new InputStreamReader(inStream, "GBK"));
                    StringBuilder sb = new StringBuilder();
                    String line = null;

                    // readLine drops line breaks, so a multi-line reply comes back joined into one
                    // string.
                    while ((line = inRead.readLine()) != null) {
                        sb.append(line);
                    }
                    result = sb.toString();
                }
            }
            outStream.close();
            conn.disconnect();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the stream and connection are released, and the caught exception is
            // printed rather than rethrown.
            if (outStream != null) outStream.close();
            if (conn != null) conn.disconnect();
            return result;
        }
    }

    // =================================================================
    /**
     * 异步获取当前群名称
     */
    // =================================================================
    public static void loadOnlineChannel() {

        // 数据初始化检查
        if ((null == XWDataCenter.xwDC) || (PersistenceDataUtil.getCurAccount() == null)) return;

        // 检查登录名合法性
        final String name = PersistenceDataUtil.getCurAccount();
        // A blank account name also stops the lookup, so no channel event is posted.
        if (name.trim().length() <= 0) return;

        // 查当前频道
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... strings) {
                // Null stays the result if the fetch fails or returns nothing; onPostExecute then
                // posts an event with a null name.
                String channelName = null;
                try {
                    // 构造查询链接
                    String httpUrl = "http://www.service.example/a2buser/grouptalk/GetCurrentGroup2.php?user_id="
                            + URLEncoder.encode(name, "gbk") + "&pwd=" + XWDataCenter.getWEBAccessPassword();

                    // 查询回应
                    String result = NetTaskUtil.getDataTaskSync(httpUrl);
                    if (result != null) {
                        // The body is itself URL-encoded, so it is decoded as GBK before Gson
                        // parses it.
                        result = URLDecoder.decode(result, "GBK");
                        ChannelResult channels = GsonUtil.GsonToBean(result, ChannelResult.class);
                        // When a result list exists its first record becomes the stored channel;
                        // an empty list throws in get(0) and is caught, leaving the name null.
                        if ((channels != null) && (channels.getResult() != null)) {
                            // 取第一条记录
                            ChannelBean bean = channels.getResult().get(0);
                            PersistenceDataUtil.setCurChannel(bean.getGroup_name());
                            channelName = bean.getGroup_name();
                        } else {
                            // 保底，与网络告警统一，记录为"公共车友会"
                            PersistenceDataUtil.setCurChannel("\u516c\u5171\u8f66\u53cb\u4f1a");
                            // With no parsable result a fixed default name is stored and posted,
                            // so the UI shows a channel instead of nothing.
                            channelName = "\u516c\u5171\u8f66\u53cb\u4f1a";
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return channelName;
            }

            // onPostExecute runs on the main thread, so channel listeners get the update there.
            @Override
            protected void onPostExecute(String channelName) {
                // 更新群显示
                BusProvider.getInstance().post(new ChannelUpdateEvent(channelName));
            }
        }.execute("");
    }

    // =================================================================
    /**
     * 开通认证业务后，获取个人办业务的信息。检查用户的最新认证状态
     */
    // =================================================================
    public static void loadBizPersernal() {
        // 推荐数据刷新
        PersistenceDataUtil.setBizRecommanScore(0);

        // 加载其他刷新参数
        Thread handlerThread = new Thread() {
            // Setting the score to 0 happens right away on the calling thread, before this worker
            // checks the login.
            public void run() {
                try {
                    // The account is read again inside the thread, so a logout after this call
                    // stops the request here.
                    String preName = PersistenceDataUtil.getCurAccount();
                    // 登录数据校验
                    if ((preName == null) || (preName.trim().length() < 1)) return;

                    // 请求地址
                    String httpUrl = Http.getBizUrl();
                    // Here the account name goes into the URL without URL-encoding, unlike the
                    // other requests.
                    String url = httpUrl + "?username=" + PersistenceDataUtil.getCurAccount() + "&password="
                            + XWDataCenter.getWEBAccessPassword();
                    // Any non-null body is treated as the business info, with no check of its
                    // content.
                    String result = getDataTaskSync(url);
                    if (result != null) {
                        // 缓存个人业务信息
                        ACache acache = ACache.get(MainApplication.getInstance());
                        // The decoded reply is cached under "biz_personal" plus the account, so
                        // each account keeps its own entry.
                        acache.put("biz_personal" + PersistenceDataUtil.getCurAccount(),
                                URLDecoder.decode(result, "GBK"));
                        // otto通知业务信息更新
                        BusProvider.getInstance().post(new BizInfoUpdateEvent());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        handlerThread.start();
    }

    // --------------------------------------------------------------
    /**
     * 获取当前数据状态（分享响应）
     */
    // --------------------------------------------------------------
    public static void postShare() {
        // 数据初始化检查
        if ((null == XWDataCenter.xwDC) || (PersistenceDataUtil.getCurAccount() == null)) return;

        // 检查登录名合法性
        final String name = PersistenceDataUtil.getCurAccount();
        if (name.trim().length() <= 0) return;

        // 获取当前联系人访问数据
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... strings) {
                String result = null;
                try {

                    // The account is GBK-encoded into the query along with the web access
                    // password.
                    String httpUrl = "http://www.service.example/a2buser/usericons/ShareGift.php?usernumber="
                            + URLEncoder.encode(name, "gbk") + "&pwd=" + XWDataCenter.getWEBAccessPassword();
                    // A fetch error leaves result null, so no share event follows.
                    result = getDataTaskSync(httpUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // Only a non-null reply is posted, on the main thread, as a ShareResultEvent
                // carrying the raw text.
                if (result != null) {
                    // otto总线通知分享结果
                    BusProvider.getInstance().post(new ShareResultEvent(result));
                }
            }
        }.execute("");
    }

}
