/* Stand-in for javabase64 (it.sauronsoftware.base64.Base64), handing on to java.util.Base64. */
package it.sauronsoftware.base64;

import java.nio.charset.StandardCharsets;

public class Base64 {
    /** Base64 of the string's UTF-8 bytes. */
    public static String encode(String string) {
        return java.util.Base64.getEncoder().encodeToString(string.getBytes(StandardCharsets.UTF_8));
    }
}
