// Stand-in for the native XIM library's node record: one user as the message server describes it (id, account,
// nickname, presence, board group, position). Encoded as 8 fields of the line protocol (see XimServer).
package xim;

import java.util.List;

public class XimNode {
    public int id;
    public String login = "";
    public String sign = "";
    public String status = "";
    public String group = "";
    public double lat, lon;
    public String area = "";

    static final int FIELDS = 8;

    void write(List<String> out) {
        out.add(String.valueOf(id)); out.add(login); out.add(sign); out.add(status); out.add(group);
        out.add(String.valueOf(lat)); out.add(String.valueOf(lon)); out.add(area);
    }

    static XimNode read(String[] f, int at) {
        XimNode n = new XimNode();
        n.id = Integer.parseInt(f[at]);
        n.login = f[at + 1]; n.sign = f[at + 2]; n.status = f[at + 3]; n.group = f[at + 4];
        n.lat = Double.parseDouble(f[at + 5]); n.lon = Double.parseDouble(f[at + 6]); n.area = f[at + 7];
        return n;
    }
}
