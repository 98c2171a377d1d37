// Stand-in for the maker's car-club pages (a2buser/grouptalk/*.php), part of the in-memory server (XimServer):
// clubs with creator, description, join question/answer and members. A joined club is the account's board group
// (Account.node.group), where XimServer's BOARD operation sends its posts; "XWBOARD" is the public club. The clubs
// the app names itself (ChannelUI's e道自驾 and e道救援) are held from the start, with no creator.
// Replies: {"result":[...]} with values percent-encoded GBK, "ok" / "Error:..." for changes.
package xim;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChannelPages {
    static class Club {
        String name, desc, creator, question, answer;
        final Set<String> members = new LinkedHashSet<>();
        long joined;   // last time someone entered it
    }

    private final XimServer s;
    private final Map<String, Club> clubs = new LinkedHashMap<>();
    private long clock;

    private ChannelPages(XimServer s) {
        this.s = s;
        fixed("e道自驾", "道伴侣自驾出行服务");
        fixed("e道救援", "道伴侣紧急救援服务");
    }

    /** A club the app names itself: open to all (no question), and no one's to change or dismiss. */
    private void fixed(String name, String desc) {
        Club c = new Club();
        c.name = name;
        c.desc = desc;
        c.creator = c.question = c.answer = "";
        clubs.put(name, c);
    }

    public static void install(XimServer s) {
        ChannelPages p = new ChannelPages(s);
        s.pages.put("GetCurrentGroup2.php", (q, ex) -> p.current(q));
        s.pages.put("SearchGroupByNamePre2.php", (q, ex) -> p.search(q));
        s.pages.put("GetCreatedGroups2.php", (q, ex) -> p.created(q));
        s.pages.put("GetRecommendGroups2.php", (q, ex) -> p.recommend(q));
        s.pages.put("GetLatestGroups2.php", (q, ex) -> p.latest(q));
        s.pages.put("AddGroup.php", (q, ex) -> p.add(q));
        s.pages.put("QueryGroupByName2.php", (q, ex) -> p.byName(q));
        s.pages.put("QueryGroupMembers2.php", (q, ex) -> p.members(q));
        s.pages.put("KickMember.php", (q, ex) -> p.kick(q));
        s.pages.put("ModifyGroupName.php", (q, ex) -> p.rename(q));
        s.pages.put("ModifyGroup.php", (q, ex) -> p.modify(q));
        s.pages.put("DismissGroup.php", (q, ex) -> p.dismiss(q));
        s.pages.put("JoinGroup.php", (q, ex) -> p.join(q));
    }

    private XimServer.Account me(Map<String, String> q) {
        return PageKit.auth(s, q.get("user_id"), q.get("pwd"));
    }

    /** The clubs as the screens parse them; the join answer only for its creator (others are asked it). */
    private String list(List<Club> list, XimServer.Account me) {
        List<String> objs = new ArrayList<>();
        for (Club c : list) {
            objs.add(PageKit.obj("group_name", c.name, "group_desc", c.desc, "group_creator", c.creator,
                    "group_join_question", c.question,
                    "group_join_answer", c.creator.equals(me.node.login) ? c.answer : "",
                    "group_count", String.valueOf(c.members.size())));
        }
        return PageKit.result(objs);
    }

    /** The caller's club; {} (no result) while it is in the public club. */
    private String current(Map<String, String> q) {
        synchronized (s) {
            XimServer.Account me = me(q);
            if (me == null) return "Error:用户验证失败";
            Club c = clubs.get(me.node.group);
            if (c == null) return "{}";
            List<Club> l = new ArrayList<>();
            l.add(c);
            return list(l, me);
        }
    }

    private String search(Map<String, String> q) {
        synchronized (s) {
            XimServer.Account me = me(q);
            if (me == null) return "Error:用户验证失败";
            String word = q.getOrDefault("groupname", "").trim();
            List<Club> l = new ArrayList<>();
            for (Club c : clubs.values()) if (c.name.contains(word)) l.add(c);
            return list(l, me);
        }
    }

    private String created(Map<String, String> q) {
        synchronized (s) {
            XimServer.Account me = me(q);
            if (me == null) return "Error:用户验证失败";
            List<Club> l = new ArrayList<>();
            for (Club c : clubs.values()) if (c.creator.equals(me.node.login)) l.add(c);
            return list(l, me);
        }
    }

    /** The clubs with the most members first. */
    private String recommend(Map<String, String> q) {
        synchronized (s) {
            XimServer.Account me = me(q);
            if (me == null) return "Error:用户验证失败";
            List<Club> l = new ArrayList<>(clubs.values());
            l.sort((a, b) -> b.members.size() - a.members.size());
            return list(l.subList(0, Math.min(10, l.size())), me);
        }
    }

    /** The clubs entered most recently first. */
    private String latest(Map<String, String> q) {
        synchronized (s) {
            XimServer.Account me = me(q);
            if (me == null) return "Error:用户验证失败";
            List<Club> l = new ArrayList<>(clubs.values());
            l.sort((a, b) -> Long.compare(b.joined, a.joined));
            return list(l.subList(0, Math.min(10, l.size())), me);
        }
    }

    private String add(Map<String, String> q) {
        synchronized (s) {
            XimServer.Account me = me(q);
            if (me == null) return "Error:用户验证失败";
            String name = q.getOrDefault("groupname", "").trim();
            if (name.isEmpty() || name.equals(XimServer.PUBLIC_GROUP)) return "Error:车友会名称无效";
            if (clubs.containsKey(name)) return "Error:车友会已存在";
            Club c = new Club();
            c.name = name;
            c.desc = q.getOrDefault("groupdesc", "");
            c.question = q.getOrDefault("joinquestion", "");
            c.answer = q.getOrDefault("joinanswer", "");
            c.creator = me.node.login;
            c.members.add(me.node.login);
            c.joined = ++clock;
            clubs.put(name, c);
            return "ok";
        }
    }

    private String byName(Map<String, String> q) {
        synchronized (s) {
            XimServer.Account me = me(q);
            if (me == null) return "Error:用户验证失败";
            Club c = clubs.get(q.getOrDefault("groupname", ""));
            if (c == null) return "{}";
            List<Club> l = new ArrayList<>();
            l.add(c);
            return list(l, me);
        }
    }

    /** Members as friend nodes: login_name, signName, online_status. */
    private String members(Map<String, String> q) {
        synchronized (s) {
            if (me(q) == null) return "Error:用户验证失败";
            Club c = clubs.get(q.getOrDefault("groupname", ""));
            if (c == null) return "Error:No Data";
            List<String> objs = new ArrayList<>();
            for (String m : c.members) {
                XimServer.Account a = s.accounts.get(m);
                if (a != null) objs.add(PageKit.obj("login_name", m, "signName", a.node.sign, "online_status", a.node.status));
            }
            return PageKit.result(objs);
        }
    }

    /** The creator removes a member; a kicked member in the club goes back to the public club. */
    private String kick(Map<String, String> q) {
        synchronized (s) {
            XimServer.Account me = me(q);
            if (me == null) return "Error:用户验证失败";
            Club c = clubs.get(q.getOrDefault("groupname", ""));
            String who = q.getOrDefault("kickuser", "");
            if (c == null || !c.creator.equals(me.node.login)) return "Error:无权操作";
            if (who.equals(c.creator) || !c.members.remove(who)) return "Error:不是成员";
            XimServer.Account a = s.accounts.get(who);
            if (a != null && c.name.equals(a.node.group)) a.node.group = XimServer.PUBLIC_GROUP;
            return "ok";
        }
    }

    private String rename(Map<String, String> q) {
        synchronized (s) {
            XimServer.Account me = me(q);
            if (me == null) return "Error:用户验证失败";
            Club c = clubs.get(q.getOrDefault("groupname", ""));
            String to = q.getOrDefault("newgroupname", "").trim();
            if (c == null || !c.creator.equals(me.node.login)) return "Error:无权操作";
            if (to.isEmpty() || to.equals(XimServer.PUBLIC_GROUP) || clubs.containsKey(to)) return "Error:车友会名称无效";
            clubs.remove(c.name);
            for (String m : c.members) {
                XimServer.Account a = s.accounts.get(m);
                if (a != null && c.name.equals(a.node.group)) a.node.group = to;
            }
            List<String[]> posts = s.posts.remove(c.name);
            if (posts != null) s.posts.put(to, posts);
            c.name = to;
            clubs.put(to, c);
            return "ok";
        }
    }

    private String modify(Map<String, String> q) {
        synchronized (s) {
            XimServer.Account me = me(q);
            if (me == null) return "Error:用户验证失败";
            Club c = clubs.get(q.getOrDefault("groupname", ""));
            if (c == null || !c.creator.equals(me.node.login)) return "Error:无权操作";
            if (q.containsKey("groupdesc")) c.desc = q.get("groupdesc");
            if (q.containsKey("joinquestion")) c.question = q.get("joinquestion");
            if (q.containsKey("joinanswer")) c.answer = q.get("joinanswer");
            return "ok";
        }
    }

    /** The creator dismisses the club: its members in it go back to the public club. */
    private String dismiss(Map<String, String> q) {
        synchronized (s) {
            XimServer.Account me = me(q);
            if (me == null) return "Error:用户验证失败";
            Club c = clubs.get(q.getOrDefault("groupname", ""));
            if (c == null || !c.creator.equals(me.node.login)) return "Error:无权操作";
            clubs.remove(c.name);
            for (XimServer.Account a : s.accounts.values()) {
                if (c.name.equals(a.node.group)) a.node.group = XimServer.PUBLIC_GROUP;
            }
            s.posts.remove(c.name);
            return "ok";
        }
    }

    /** Enters a club (the answer must match its join answer unless already a member, or the creator), or with
     *  "XWBOARD" goes back to the public club. The club becomes the account's board group. */
    private String join(Map<String, String> q) {
        synchronized (s) {
            XimServer.Account me = me(q);
            if (me == null) return "Error:用户验证失败";
            String name = q.getOrDefault("groupname", "");
            if (name.equals(XimServer.PUBLIC_GROUP)) {
                me.node.group = XimServer.PUBLIC_GROUP;
                return "ok";
            }
            Club c = clubs.get(name);
            if (c == null) return "Error:车友会不存在";
            String answer = q.getOrDefault("joinanswer", "").trim();
            if (!c.members.contains(me.node.login) && !c.answer.trim().isEmpty() && !c.answer.trim().equals(answer)) {
                return "Error:答案错误";
            }
            c.members.add(me.node.login);
            c.joined = ++clock;
            me.node.group = c.name;
            return "ok";
        }
    }
}
