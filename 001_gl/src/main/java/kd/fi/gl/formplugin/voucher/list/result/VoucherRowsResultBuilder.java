package kd.fi.gl.formplugin.voucher.list.result;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.entity.list.QueryBuilder;

/**
 * Gathers the rows of one list page, possibly from several queries, with the row metadata they
 * share.
 */
public class VoucherRowsResultBuilder {
    private final List<Row> rows;
    private RowMeta rowMeta;

    public VoucherRowsResultBuilder(QueryBuilder queryBuilder) {
        // The limit only sizes the list, as 0 when negative; more rows than the limit can still be
        // added.
        this.rows = new ArrayList<>(Math.max(queryBuilder.getLimit(), 0));
    }

    public void addRow(Row row) {
        rows.add(row);
    }

    public RowMeta getRowMeta() {
        return rowMeta;
    }

    public void setRowMeta(RowMeta rowMeta) {
        this.rowMeta = rowMeta;
    }

    /** The rows in the order they were added. */
    public List<Row> build() {
        return rows;
    }
}
