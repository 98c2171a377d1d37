// Stand-in helper of the XIM replacement: the line protocol's framing. A line is fields joined by TAB, each field
// percent-encoded (UTF-8), so texts with tabs and newlines travel safely.
package xim;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

final class XimLine {
    private XimLine() {}

    static String join(List<String> fields) {
        StringBuilder sb = new StringBuilder();
        for (String f : fields) {
            if (sb.length() > 0) sb.append('\t');
            sb.append(enc(f == null ? "" : f));
        }
        return sb.toString();
    }

    static String[] split(String line) {
        String[] f = line.split("\t", -1);
        for (int i = 0; i < f.length; i++) f[i] = dec(f[i]);
        return f;
    }

    static String enc(String s) {
        try { return URLEncoder.encode(s, "UTF-8"); } catch (UnsupportedEncodingException e) { throw new RuntimeException(e); }
    }

    static String dec(String s) {
        try { return URLDecoder.decode(s, "UTF-8"); } catch (UnsupportedEncodingException e) { throw new RuntimeException(e); }
    }
}
