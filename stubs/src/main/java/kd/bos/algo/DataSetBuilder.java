/* Stand-in for the platform's data-set builder: collects rows for a RowMeta, then builds a DataSet. */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

public class DataSetBuilder {
    private final RowMeta rowMeta;
    private final List<Object[]> rows = new ArrayList<>();

    public DataSetBuilder(RowMeta rowMeta) {
        this.rowMeta = rowMeta;
    }

    public DataSetBuilder append(Object[] values) {
        rows.add(values);
        return this;
    }

    public DataSet build() {
        return new DataSet(rowMeta, new ArrayList<>(rows));
    }

    public DataSetBuilder append(Row row) {
        Object[] values = new Object[rowMeta.getFieldCount()];
        for (int i = 0; i < values.length; i++) {
            values[i] = row.get(i);
        }
        rows.add(values);
        return this;
    }
}
