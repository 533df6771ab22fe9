/*
 * Holds the table of emoji tags and matching image resources and builds the keyboard's emoji list
 * from it. It also renders text with known tags replaced by images. EMOJI_TAGS and EMOJI_IMAGES
 * are parallel arrays: entry i of one matches entry i of the other.
 */
package pipi.weightlimit.emoji;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pipi.weightlimit.R;

/**
 * 表情表和文字里表情标签的显示.
 * 表情标签与 utils.PiPiEmojiUtil 一致: "[微笑]" 对应图片 face/png/f_static_000.png,
 * 这里用 res/mipmap-xhdpi/emoji_f_static_000.png.
 */
public class EmojiUtil {

    /**
     * Must stay the same length as EMOJI_IMAGES, because a longer tag array makes the loops index
     * past the image array.
     */
    private static final String[] EMOJI_TAGS = {"[微笑]"};

    private static final int[] EMOJI_IMAGES = {R.mipmap.emoji_f_static_000};

    /**
     * 方括号里的一段文字
     */
    private static final Pattern TAG_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

    /**
     * 表情键盘上的全部表情
     */
    public static ArrayList<Emoji> getEmojiList() {
        ArrayList<Emoji> list = new ArrayList<Emoji>();
        for (int i = 0; i < EMOJI_TAGS.length; i++) {
            list.add(new Emoji(EMOJI_TAGS[i], EMOJI_IMAGES[i]));
        }
        return list;
    }

    /**
     * 把文字显示到 TextView 上, 其中认识的表情标签换成与文字一样高的表情图片
     */
    public static void handlerEmojiText(TextView textView, String content, Context context, Activity activity) throws IOException {
        if (TextUtils.isEmpty(content)) {
            textView.setText("");
            return;
        }
        SpannableString spannable = new SpannableString(content);
        // Images are 1.2 times the text size, so 40 px text gives 48 px images.
        int size = (int) (textView.getTextSize() * 1.2f);
        Matcher matcher = TAG_PATTERN.matcher(content);
        while (matcher.find()) {
            int res = getImageRes(matcher.group());
            // Bracketed text that isn't in the table stays as plain text.
            if (res == 0) {
                continue;
            }
            Drawable drawable = context.getResources().getDrawable(res);
            drawable.setBounds(0, 0, size, size);
            // Replaces exactly the matched span, so "a[微笑]b" shows the image between a and b.
            spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM),
                    matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannable);
    }

    private static int getImageRes(String tag) {
        for (int i = 0; i < EMOJI_TAGS.length; i++) {
            if (EMOJI_TAGS[i].equals(tag)) {
                return EMOJI_IMAGES[i];
            }
        }
        // 0 is never a valid resource id, so it marks an unknown tag.
        return 0;
    }
}
