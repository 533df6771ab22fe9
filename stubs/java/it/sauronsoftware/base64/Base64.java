// Stand-in for the sauronsoftware base64 library (not served by any registry): Base64 of UTF-8 text through java.util.Base64.
package it.sauronsoftware.base64;

import java.nio.charset.StandardCharsets;

public class Base64 {

    public static String encode(String string) {
        return java.util.Base64.getEncoder().encodeToString(string.getBytes(StandardCharsets.UTF_8));
    }

    public static String decode(String string) {
        return new String(java.util.Base64.getDecoder().decode(string), StandardCharsets.UTF_8);
    }
}
