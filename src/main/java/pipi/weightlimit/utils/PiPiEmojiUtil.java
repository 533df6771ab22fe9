/*
 * Swaps between a face image marker and a bracketed text tag in message strings. encodeEmoji turns
 * the marker into the tag, and decodeEmoji turns it back. Both return an empty string for null or
 * empty input, so callers never get null back.
 */
package pipi.weightlimit.utils;

import android.text.TextUtils;

import java.util.HashMap;

public class PiPiEmojiUtil {
    private HashMap<String, String> mEncodeTable;
    private HashMap<String, String> mDecodeTable;

    public static String encodeEmoji(String content) {

        if (!TextUtils.isEmpty(content)) {
            // replace substitutes every occurrence, so a message with several markers is fully
            // converted.
            if (content.contains("#[face/png/f_static_000.png]#")) {
                content = content.replace("#[face/png/f_static_000.png]#", "[微笑]");
            }
        } else {
            content = "";
        }
        return content;
    }

    public static String decodeEmoji(String content) {
        if (!TextUtils.isEmpty(content)) {
            if (content.contains("[微笑]")) {
                content = content.replace("[微笑]", "#[face/png/f_static_000.png]#");
            }
        } else {
            content = "";
        }
        return content;
    }

    private void initEncodeData() {
        mEncodeTable = new HashMap<>();
        mEncodeTable.put("", "");
    }

    private void initDecodeData() {
        mDecodeTable = new HashMap<>();
    }
}
