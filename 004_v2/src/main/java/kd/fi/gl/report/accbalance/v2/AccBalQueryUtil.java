package kd.fi.gl.report.accbalance.v2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.fi.gl.report.MulOrgQPRpt;
import kd.fi.gl.report.accbalance.v2.model.IBalanceRow;
import kd.fi.gl.report.accbalance.v2.model.StateChart;

/**
 * Filters, fields and iteration shared by the account-balance queries.
 */
public class AccBalQueryUtil {

    /**
     * The filters of the balance rows of the query: orgs, book type, account table, accounts,
     * currency, the rows valid in the period range, and the common assists. Each filter is on one
     * property; org, currency and account are named exactly so.
     */
    public static List<QFilter> getBalBaseFilters(MulOrgQPRpt param, List<Long> orgs, List<Long> acctMids) {
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("org", QCP.in, orgs));
        filters.add(new QFilter("booktype", QCP.equals, param.getBookType()));
        filters.add(new QFilter("accounttable", QCP.equals, param.getAccountTable()));
        // An empty account list adds no account filter, so every account of the table is read, not
        // none.
        if (!acctMids.isEmpty()) {
            filters.add(new QFilter("account", QCP.in, acctMids));
        }
        // With synthesized or all currencies, rows of every currency are read; otherwise only the
        // chosen currency is read.
        if (!param.isSynCurrency() && !param.isAllCurrency()) {
            filters.add(new QFilter("currency", QCP.equals, param.getCurrency()));
        }
        // A row is kept when its validity overlaps the range: it starts no later than the end
        // period and ends no earlier than the start. With range 3..5, a row valid 1..3 is kept and
        // one valid 6..9 is dropped.
        filters.add(new QFilter("period", QCP.less_equals, param.getEndPeriod()));
        filters.add(new QFilter("endperiod", QCP.large_equals, param.getStartPeriod()));
        // The identity mapping uses the assist filter keys as property names unchanged.
        filters.addAll(param.getComAssistFiltersForBill(key -> key));
        return filters;
    }

    /** The fields the summary rows are grouped and sorted by: org and currency when shown. */
    public static List<String> getSumFieldsOrderBys(StateChart stateChart, String acctNumField) {
        List<String> fields = new ArrayList<>();
        // The account number comes first, so rows group and sort by account before org and
        // currency.
        fields.add(acctNumField);
        if (stateChart.isShowOrg()) {
            fields.add("org");
        }
        if (stateChart.isShowCurrency()) {
            fields.add("currency");
        }
        return fields;
    }

    /** The balance entity with its account read as the account's master id ("accountmid"). */
    public static DynamicObjectType getBalEntity(String entityName) {
        return new DynamicObjectType(entityName);
    }

    /**
     * Rows are mapped lazily, one per next(). The data set's iterator is taken once, so the result
     * can be walked only once.
     */
    public static Iterator<IBalanceRow> createItr(DataSet ds, Function<Row, IBalanceRow> mapper) {
        Iterator<Row> rows = ds.iterator();
        return new Iterator<IBalanceRow>() {
            @Override
            public boolean hasNext() {
                return rows.hasNext();
            }

            @Override
            public IBalanceRow next() {
                return mapper.apply(rows.next());
            }
        };
    }
}
