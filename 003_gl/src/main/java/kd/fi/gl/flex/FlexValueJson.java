package kd.fi.gl.flex;

import java.util.Map;
import java.util.TreeMap;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The values of an assist group as stored: a JSON object of flex field to value, e.g.
 * {"f000001":1001,"f000002":"A"}.
 */
public class FlexValueJson {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final Map<String, Object> valueMap;

    public FlexValueJson(String json) {
        // Null or blank text gives an empty map instead of a parse error.
        if (json == null || json.trim().isEmpty()) {
            this.valueMap = new TreeMap<>();
            return;
        }
        try {
            // A TreeMap keeps the fields sorted by name.
            this.valueMap = new TreeMap<>(MAPPER.readValue(json, new TypeReference<Map<String, Object>>() {
            }));
        } catch (JsonProcessingException e) {
            // Malformed JSON surfaces as IllegalArgumentException, with the cause kept.
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        // Numbers are ids of base data: keep them as longs so that equal values compare equal.
        valueMap.replaceAll((k, v) -> v instanceof Integer ? Long.valueOf((Integer) v) : v);
    }

    public Map<String, Object> getValueMap() {
        // The live map, not a copy.
        return valueMap;
    }

    /** The JSON text of a value map, with its fields in order, so equal maps give equal text. */
    public static String toJson(Map<String, Object> valueMap) {
        try {
            // Copying into a TreeMap sorts the keys: {"b":2,"a":1} is written as {"a":1,"b":2}.
            return MAPPER.writeValueAsString(new TreeMap<>(valueMap));
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }
}
