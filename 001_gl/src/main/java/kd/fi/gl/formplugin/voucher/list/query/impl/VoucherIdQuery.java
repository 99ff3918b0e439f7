package kd.fi.gl.formplugin.voucher.list.query.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.WithEntityEntryDistinctable;
import kd.fi.gl.formplugin.voucher.VoucherSqlQuery;
import kd.fi.gl.formplugin.voucher.list.query.QueryBuilderWrapper;

/**
 * The voucher list query by ids: first the ids of the page's vouchers in the order of the header
 * terms (start and limit count vouchers, not entry rows), then the list rows of those vouchers in
 * the list's order.
 */
public class VoucherIdQuery extends VoucherSqlQuery {

    @Override
    public DynamicObjectCollection getData(QueryBuilder queryBuilder) {
        QueryBuilder idBuilder = copyOf(queryBuilder);
        idBuilder.setSelectFields("id");
        // Vouchers are ordered by their header terms; the entry terms order the rows of each voucher.
        if (idBuilder.getOrderBys() != null) {
            // An order "org,entries.seq,billno desc" becomes "org,billno desc" for the id pass.
            idBuilder.setOrderBys(Arrays.stream(idBuilder.getOrderBys().split(","))
                    .filter(x -> !x.trim().startsWith("entries.")).collect(Collectors.joining(",")));
        }
        QueryBuilderWrapper idWrapper = new QueryBuilderWrapper(idBuilder);
        // A linked set keeps the first pass's order and holds a repeated id once; the limit only
        // sizes it, as 0 when negative.
        Set<Long> ids = new LinkedHashSet<>(Math.max(queryBuilder.getLimit(), 0));
        try (DataSet dataSet = idWrapper.getOrm().queryDataSet(getClass().getName(), idBuilder.getEntityName(),
                idWrapper.getSelect(), idBuilder.getFilters(), idBuilder.getOrderBys(), idBuilder.getStart(),
                idBuilder.getLimit(), isDistinct() ? WithEntityEntryDistinctable.get() : null)) {
            for (Row row : dataSet) {
                ids.add(row.getLong("id"));
            }
        }
        QueryBuilder rowsBuilder = copyOf(queryBuilder);
        // The second pass reads only the ids the first pass found.
        rowsBuilder.setFilters(new QFilter[]{new QFilter("id", "in", new ArrayList<>(ids))});
        // The paging was done by the first pass, so the second starts at row 0 with limit 0.
        rowsBuilder.setStart(0);
        rowsBuilder.setLimit(0);
        return super.getData(rowsBuilder);
    }

    /** Whether the id query keeps each voucher once although its filters join the entries. */
    protected boolean isDistinct() {
        return true;
    }
}
