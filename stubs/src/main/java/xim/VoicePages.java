// Plain stand-ins for the outside services the voice assistant calls over HTTP, served by the in-memory server
// (XimServer) since runs point http.proxyHost at it:
//   ltpapi.../analysis/?text=...&pattern=ws&format=plain  (LTP word segmentation, SemanticsUtil.cityAltitude):
//       the words separated by spaces (UTF-8), by forward maximum matching over a small word list;
//   tuling123.com/openapi/api?key&info  (the chat-answer robot, LocalAnalyzeUtil / RobotChatAct): a small rule
//       table, {"code":100000,"text":...}; news as {"code":302000,"text":...,"list":[{article,source}]} made from
//       the server's own list, the public club's latest text posts.
package xim;


import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VoicePages {
    static final Set<String> WORDS = new HashSet<>(Arrays.asList(
            "北京", "上海", "天津", "重庆", "广州", "深圳", "杭州", "南京", "武汉", "成都", "西安", "拉萨", "昆明", "长沙",
            "郑州", "济南", "青岛", "沈阳", "大连", "哈尔滨", "长春", "石家庄", "太原", "合肥", "福州", "厦门", "南昌", "南宁",
            "海口", "贵阳", "兰州", "西宁", "银川", "乌鲁木齐", "呼和浩特", "苏州", "无锡", "宁波", "珠海", "东莞",
            "海拔", "高度", "天气", "温度", "多少", "多高", "什么", "怎么样", "现在", "当前", "这里", "今天", "明天",
            "我们", "你们", "附近", "导航", "地方", "城市", "米", "是", "有", "的", "我", "你", "在", "了", "吗", "呢"));
    static final String[] JOKES = {
            "有人问司机：开车最怕什么？司机说：最怕导航说“前方请掉头”，还连说三遍。",
            "交警拦下一辆车：你知道刚才开多快吗？司机：不知道，我一直在看导航说我多快。",
            "老婆问：车子为什么总在加油站停？老公说：因为它跟我一样，一见到“油”就走不动。"};

    private final XimServer s;
    private int joke;

    private VoicePages(XimServer s) {
        this.s = s;
    }

    public static void install(XimServer s) {
        VoicePages p = new VoicePages(s);
        s.pages.put("analysis", (q, ex) -> PageKit.raw(ex, segment(q.getOrDefault("text", "")).getBytes(StandardCharsets.UTF_8),
                "text/plain; charset=utf-8"));
        s.pages.put("api", (q, ex) -> p.answer(q.getOrDefault("info", "").trim()));
    }

    /** Forward maximum matching: the longest listed word at each place, else one character; runs of letters and
     *  digits stay whole. */
    static String segment(String text) {
        List<String> out = new ArrayList<>();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (Character.isWhitespace(c)) { i++; continue; }
            int end = i + 1;
            if (Character.isLetterOrDigit(c) && c < 0x80) {
                while (end < text.length() && Character.isLetterOrDigit(text.charAt(end)) && text.charAt(end) < 0x80) end++;
            } else {
                for (int j = Math.min(text.length(), i + 4); j > i + 1; j--) {
                    if (WORDS.contains(text.substring(i, j))) { end = j; break; }
                }
            }
            out.add(text.substring(i, end));
            i = end;
        }
        return String.join(" ", out);
    }

    private static String text(String t) {
        return "{\"code\":100000,\"text\":" + PageKit.js(t) + "}";
    }

    private synchronized String answer(String info) {
        if (info.isEmpty()) return "{\"code\":40002,\"text\":" + PageKit.js("请说点什么吧") + "}";
        if (info.contains("新闻")) return news();
        if (info.contains("笑话")) return text(JOKES[joke++ % JOKES.length]);
        if (info.contains("天气")) {
            String city = info.substring(0, info.indexOf("天气")).trim().replaceAll("的$", "");
            return text((city.isEmpty() ? "这里" : city) + "的天气暂时查不到，请稍后再问。");
        }
        if (info.contains("几点") || info.contains("时间")) {
            return text("现在是" + new SimpleDateFormat("HH点mm分").format(new Date()));
        }
        if (info.contains("几号") || info.contains("日期") || info.contains("星期")) {
            return text("今天是" + new SimpleDateFormat("yyyy年M月d日 EEEE", java.util.Locale.CHINA).format(new Date()));
        }
        if (info.contains("你好") || info.contains("您好")) return text("你好，我是e道小助手，有什么可以帮你？");
        if (info.contains("你是谁") || info.contains("名字")) return text("我是e道小助手，可以帮你导航、找车友、查商家。");
        if (info.contains("谢谢")) return text("不客气，祝你一路顺风。");
        return text("这个问题我还不会回答，换个说法试试？");
    }

    /** The public club's latest text posts as news items, newest first. */
    private String news() {
        StringBuilder list = new StringBuilder();
        synchronized (s) {
            List<String[]> posts = s.posts.get(XimServer.PUBLIC_GROUP);
            int n = 0;
            for (int i = posts == null ? -1 : posts.size() - 1; i >= 0 && n < 10; i--) {
                String[] p = posts.get(i);   // type, group, login, sign, lon, lat, time, content
                if (!"0".equals(p[0])) continue;
                if (n++ > 0) list.append(',');
                list.append("{\"article\":").append(PageKit.js(p[7])).append(",\"source\":").append(PageKit.js(p[3]))
                    .append(",\"detailurl\":\"\",\"icon\":\"\"}");
            }
            if (n == 0) return text("暂时没有新闻。");
        }
        return "{\"code\":302000,\"text\":" + PageKit.js("为您找到以下新闻") + ",\"list\":[" + list + "]}";
    }
}
