/* Stand-in for the platform's DataSet row: values by field name (any letter case) or index. */
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Date;

public interface Row {
    Object get(int index);

    Object get(String field);

    default String getString(String field) {
        Object v = get(field);
        return v == null ? null : v.toString();
    }

    default Long getLong(String field) {
        return Values.toLong(get(field));
    }

    default Long getLong(int index) {
        return Values.toLong(get(index));
    }

    default Integer getInteger(String field) {
        Long v = getLong(field);
        return v == null ? null : v.intValue();
    }

    default Integer getInteger(int index) {
        Long v = getLong(index);
        return v == null ? null : v.intValue();
    }

    default BigDecimal getBigDecimal(String field) {
        return Values.toBigDecimal(get(field));
    }

    default BigDecimal getBigDecimal(int index) {
        return Values.toBigDecimal(get(index));
    }

    default Boolean getBoolean(String field) {
        return Values.toBoolean(get(field));
    }

    default Date getDate(String field) {
        return (Date) get(field);
    }

    default Date getDate(int index) {
        return (Date) get(index);
    }

    default String getString(int index) {
        Object v = get(index);
        return v == null ? null : v.toString();
    }
}
