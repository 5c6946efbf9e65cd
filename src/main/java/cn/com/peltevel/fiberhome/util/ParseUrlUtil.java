/*
 * Splits a URL's query on "&", and each pair on its first "=", into a map, with no URL-decoding.
 */
package cn.com.peltevel.fiberhome.util;

import java.util.HashMap;
import java.util.Map;

public class ParseUrlUtil {

    /** The query parameters of a URL (the part after "?"), names lower-cased as given. */
    public static Map<String, String> URLRequest(String url) {
        Map<String, String> map = new HashMap<>();
        if (url == null) {
            return map;
        }
        int q = url.indexOf('?');
        if (q < 0) {
            return map;
        }
        for (String pair : url.substring(q + 1).split("[&]")) {
            // Limit 2 keeps any later "=" in the value, so "t=a=b" maps t to "a=b". A bare name
            // maps to "", empty pairs are skipped, and a repeated name keeps its last value.
            String[] kv = pair.split("[=]", 2);
            if (kv.length == 2) {
                map.put(kv[0], kv[1]);
            } else if (kv[0].length() > 0) {
                map.put(kv[0], "");
            }
        }
        return map;
    }
}
