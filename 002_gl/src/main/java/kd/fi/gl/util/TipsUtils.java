package kd.fi.gl.util;

/**
 * Helpers for the texts of messages.
 */
public class TipsUtils {
    private static final String END_PUNCTUATION = "。.！!？?；;";

    /** The text with the punctuation appended, unless it already ends with a sentence's punctuation. */
    public static String safeSuffix(String content, String punctuation) {
        // Null and empty texts come back unchanged. "Done!" with "。" stays "Done!", while "已保存"
        // with "。" becomes "已保存。".
        if (content == null || content.isEmpty() || END_PUNCTUATION.indexOf(content.charAt(content.length() - 1)) >= 0
                || content.endsWith(punctuation)) {
            return content;
        }
        return content + punctuation;
    }
}
