/* Stand-in for the platform's JSON helper, on Jackson. */
package kd.bos.util;

import java.io.IOException;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;

public class JSONUtils {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static String toString(Object value) throws IOException {
        return MAPPER.writeValueAsString(value);
    }

    /** A JSON object read as a map of the given map, key and value classes. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static <T> T cast(String json, Class<? extends Map> mapClass, Class<?> keyClass, Class<?> valueClass) throws IOException {
        return (T) MAPPER.readValue(json, MAPPER.getTypeFactory().constructMapType(mapClass, keyClass, valueClass));
    }
}
