package kd.fi.gl.validate.bigdata;

import java.math.BigDecimal;

import kd.bos.algo.Row;

/**
 * Reads the values of one query row, by field name or column index.
 */
public class RowWrapper {

    private final Row row;

    public RowWrapper(Row row) {
        this.row = row;
    }

    public Row getRow() {
        return row;
    }

    /**
     * The row's "id" field.
     */
    public long getId() {
        return row.getLong("id");
    }

    public Object get(String field) {
        return row.get(field);
    }

    /**
     * Reads by column position, unlike the other getters, which read by field name.
     */
    public String getString(int index) {
        return row.getString(index);
    }

    public BigDecimal getBigDecimal(String field) {
        return row.getBigDecimal(field);
    }
}
