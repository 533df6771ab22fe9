/*
 * Immutable pair of an emoji's text tag and its image resource id, both set once in the
 * constructor.
 */
package pipi.weightlimit.emoji;

/**
 * 一个表情: 文字标签(如 "[微笑]", 插进输入框、随消息发送)和它的图片.
 */
public class Emoji {

    /**
     * 文字标签
     */
    private String mContent;

    /**
     * 图片资源
     */
    private int mImageRes;

    public Emoji(String content, int imageRes) {
        mContent = content;
        mImageRes = imageRes;
    }

    public String getContent() {
        return mContent;
    }

    public int getImageRes() {
        return mImageRes;
    }
}
