/*
 * Buffers each open item as a row map keyed by field name, turns the buffer into a data set on
 * demand, and keeps sets in singleWoffRs so the whole result can join them. Because flexFields can
 * gain columns as later items arrive, rows are always laid out by the current column list, and
 * columns a stored set lacks read as null.
 */
package kd.fi.gl.reciprocal.simulate.balance.result;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Row;
import kd.fi.gl.enums.writeoff.WriteOffField;
import kd.fi.gl.reciprocal.RcpWriteOffUtils;
import kd.fi.gl.reciprocal.ReciprocalScheme;
import kd.fi.gl.reciprocal.simulate.balance.AgingResult;

/**
 * Aging detail: one row per open item. Each single run's rows become their own data set
 * ({@link #singleAgingResult()}); the result is all of them together.
 */
public class AgingDetailResult extends AgingResult {

    /**
     * Data sets of earlier runs, joined by agingResult.
     */
    private final List<DataSet> singleWoffRs = new ArrayList<>();
    /**
     * Rows of open items not yet turned into a data set.
     */
    private final List<Map<String, Object>> pending = new ArrayList<>();

    public AgingDetailResult(ReciprocalScheme scheme) {
        super(scheme);
    }

    public List<DataSet> getSingleWoffRs() {
        return singleWoffRs;
    }

    @Override
    protected void add(RcpWriteOffUtils.Item item, int agingDays, Map<String, String> flexValues) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put(WriteOffField.ORG.getField(), item.org);
        row.put(WriteOffField.ACCOUNT.getField(), item.account);
        row.put(WriteOffField.CURRENCY.getField(), item.currency);
        row.put(WriteOffField.VOUCHER.getField(), item.voucherId);
        row.put(WriteOffField.ENTRY.getField(), item.entryId);
        row.put(WriteOffField.BOOKEDDATE.getField(), item.bookedDate);
        row.put(WriteOffField.DC.getField(), item.dc);
        row.put(WriteOffField.AMOUNT.getField(), item.amount);
        row.put(WriteOffField.UNWRITEOFFAMT.getField(), item.open);
        row.put(WriteOffField.AGINGDAYS.getField(), agingDays);
        // Only the flex fields the item's account carries are present; a missing one reads as null
        // through row.get when the row is laid out.
        row.putAll(flexValues);
        pending.add(row);
    }

    /** The rows added since the last call, as one data set. */
    public DataSet singleAgingResult() {
        // Builder and names come from the same flexFields, so the values line up with the columns;
        // the set returned here is not kept in singleWoffRs.
        DataSetBuilder builder = builder();
        List<String> names = names();
        for (Map<String, Object> row : pending) {
            builder.append(names.stream().map(row::get).toArray());
        }
        pending.clear();
        return builder.build();
    }

    @Override
    public DataSet agingResult() {
        // Unread rows are first turned into a stored set so they appear in the whole result.
        if (!pending.isEmpty()) {
            singleWoffRs.add(singleAgingResult());
        }
        DataSetBuilder builder = builder();
        List<String> names = names();
        for (DataSet ds : singleWoffRs) {
            for (Row row : ds.copy()) {
                // A stored set built before a flex column was added has no such field (index below
                // zero), so it gives null there instead of a failed lookup.
                builder.append(names.stream().map(n -> ds.getRowMeta().getFieldIndex(n) < 0 ? null : row.get(n)).toArray());
            }
        }
        return builder.build();
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        RcpWriteOffUtils.DETAIL_FIELDS.forEach(f -> names.add(f.getField()));
        names.addAll(flexFields);
        return names;
    }

    private DataSetBuilder builder() {
        List<DataType> types = new ArrayList<>();
        RcpWriteOffUtils.DETAIL_FIELDS.forEach(f -> types.add(f.getType()));
        flexFields.forEach(f -> types.add(DataType.StringType));
        return RcpWriteOffUtils.buildWriteOffDs(names(), types);
    }
}
