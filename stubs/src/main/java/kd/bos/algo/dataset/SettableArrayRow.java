/* Stand-in for the platform's settable DataSet row: values set by field index. */
package kd.bos.algo.dataset;

import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;

public class SettableArrayRow implements Row {
    private final RowMeta rowMeta;
    private final Object[] values;

    public SettableArrayRow(RowMeta rowMeta) {
        this.rowMeta = rowMeta;
        this.values = new Object[rowMeta.getFieldCount()];
    }

    public void setValue(int index, Object value) {
        values[index] = value;
    }

    @Override
    public Object get(int index) {
        return values[index];
    }

    @Override
    public Object get(String field) {
        return values[rowMeta.getFieldIndex(field, true)];
    }
}
