package kd.fi.gl.formplugin.voucher.list.utils;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Log lines of the voucher list query.
 */
public class LogUtil {

    /** The longest text of one value in a log line; a longer one is cut and marked with "...". */
    private static final int MAX_VALUE_LENGTH = 500;

    /** The entries as "{key=value, ...}", each value cut to MAX_VALUE_LENGTH characters. */
    public static String truncatedToLog(Map<String, Object> param) {
        // Object arrays, such as "in" values, print element by element; any other value goes
        // through String.valueOf, so null prints "null".
        return param.entrySet().stream().map(e -> e.getKey() + "=" + truncate(e.getValue() instanceof Object[]
                ? Arrays.deepToString((Object[]) e.getValue()) : String.valueOf(e.getValue())))
                .collect(Collectors.joining(", ", "{", "}"));
    }

    private static String truncate(String value) {
        // A 600-character value keeps its first 500 characters plus "...".
        return value.length() <= MAX_VALUE_LENGTH ? value : value.substring(0, MAX_VALUE_LENGTH) + "...";
    }
}
