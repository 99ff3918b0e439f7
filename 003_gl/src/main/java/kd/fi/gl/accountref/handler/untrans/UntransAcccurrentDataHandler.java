/*
 * Loads current-account entries from gl_acccurrent for undoing an account reference transfer.
 * handle first reads entries of the old account table and adds each to the context as old balance
 * data. It then reads entries of the new account table and files each in the context's
 * existing-new map under its balance key. Both queries share the org and book type filters. They
 * also narrow accounts to master ids looked up through bd_accountview, because gl_acccurrent's
 * account field is compared with master ids.
 */
package kd.fi.gl.accountref.handler.untrans;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.ext.fi.accountref.AccountTableRef;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.gl.accountref.constant.AcccurrentData;
import kd.fi.gl.accountref.constant.SingleAccountRefContext;
import kd.fi.gl.accountref.handler.AcccurrentDataHandler;
import kd.fi.gl.accountref.utils.BalanceTransferUtils;

public class UntransAcccurrentDataHandler extends AcccurrentDataHandler {

    @Override
    public void handle(SingleAccountRefContext context) {

        // try-with-resources closes the query result once iteration ends, even when building an
        // entry throws.
        try (DataSet dSet = queryOldAcccurrentData(context)) {

            for (Row row : dSet) {
                AcccurrentData acccurrentData = buildAcccurrentData(context, row, true);
                context.addOldBalData(acccurrentData);
            }
        }

        try (DataSet resultSet = queryNewAcccurrentData(context)) {

            for (Row row : resultSet) {
                AcccurrentData balData = buildAcccurrentData(context, row, false);
                context.addExistNewAcctBalDatas(getBalKey(row), balData);
            }
        }

    }

    private DataSet queryOldAcccurrentData(SingleAccountRefContext context) {
        List<QFilter> filters = getOldAcccurrentFilter(context);

        return QueryServiceHelper.queryDataSet(this.getClass().getName(), "gl_acccurrent",
                "id, period, account, assgrp, assgrp.value assval, bizdate, expiredate, biznum," +
                        "currency,amountfor, amountbalfor," +
                        "localcurrency, amount, amountbal, description, voucherid, voucherentry, status, sourcetype," +
                        " masterid, entrydc, creator, writeoffperson, bookeddate",
                filters.toArray(new QFilter[0]),
                null);
    }

    /**
     * Builds the old-side filter: old account table, periods up to the one before the transfer,
     * entries whose uneffective date equals the context date, and old accounts given by master id.
     */
    private List<QFilter> getOldAcccurrentFilter(SingleAccountRefContext context) {
        Long prePeriodId = context.getPrePeriodId();

        List<QFilter> filters = new ArrayList<>();

        filters.add(new QFilter("org", QCP.equals, context.getOrgId()));
        filters.add(new QFilter("booktype", QCP.equals, context.getBookTypeId()));
        filters.add(new QFilter("accounttable", QCP.equals, context.getAcctTblRef().getOldAccountTableId()));
        filters.add(new QFilter("period", QCP.less_equals, prePeriodId));

        // The context holds account ids, but gl_acccurrent is filtered on master ids. Each old id
        // is resolved to its masterid first, and duplicates collapse in the set.
        Set<Long> acctMasterIdSet = new HashSet<>(1024);
        try (DataSet acctSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + ".account", "bd_accountview",
                "id,masterid", new QFilter[] {new QFilter("id", QCP.in, context.getOldAccountIds())}, null)) {
            for (Row row : acctSet) {
                acctMasterIdSet.add(row.getLong("masterid"));
            }
        }

        filters.add(new QFilter("uneffectivedate", QCP.equals, context.getDate()));
        filters.add(new QFilter("account", QCP.in, acctMasterIdSet));
        return filters;
    }

    /**
     * Reads new-table entries with the same field list as the old query, then applies a further
     * in-memory filter to the result.
     */
    private DataSet queryNewAcccurrentData(SingleAccountRefContext context) {

        List<QFilter> filters = getNewAcccurrentFilter(context);

        DataSet dSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "gl_acccurrent",
                "id, period, account, assgrp, assgrp.value assval, bizdate, expiredate, biznum," +
                        "currency,amountfor, amountbalfor," +
                        "localcurrency, amount, amountbal, description, voucherid, voucherentry, status, sourcetype," +
                        " masterid, entrydc, creator, writeoffperson, bookeddate",
                filters.toArray(new QFilter[0]),
                null);
        // Keeps only rows whose id differs from their masterid. For example, a row with id 5 and
        // masterid 5 is dropped, while a row with id 6 and masterid 5 is kept.
        return dSet.filter("id!=masterid");
    }

    /**
     * Builds the new-side filter, with no period bound, from the new account ids mapped from the
     * context's old ids.
     */
    private List<QFilter> getNewAcccurrentFilter(SingleAccountRefContext context) {
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("org", QCP.equals, context.getOrgId()));
        filters.add(new QFilter("booktype", QCP.equals, context.getBookTypeId()));
        filters.add(new QFilter("accounttable", QCP.equals, context.getAcctTblRef().getNewAccountTableId()));

        AccountTableRef accountTableRef = context.getAcctTblRef();
        Set<Long> newAccountIds = new HashSet<>(1024);
        // Old ids that the reference has no new account for are skipped, so only mapped accounts
        // are queried.
        for (Long oldAccountId : context.getOldAccountIds()) {
            Long newAccountId = accountTableRef.getNewAccountId(oldAccountId);
            if (newAccountId != null) {
                newAccountIds.add(newAccountId);
            }
        }
        Set<Long> acctMasterIdSet = new HashSet<>(1024);
        try (DataSet acctSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + ".account", "bd_accountview",
                "id,masterid", new QFilter[] {new QFilter("id", QCP.in, newAccountIds)}, null)) {
            for (Row row : acctSet) {
                acctMasterIdSet.add(row.getLong("masterid"));
            }
        }
        // New-side entries are matched on the uneffective date from
        // BalanceTransferUtils.getEndDate(), not on the context date used for the old side.
        filters.add(new QFilter("uneffectivedate", QCP.equals, BalanceTransferUtils.getEndDate()));
        filters.add(new QFilter("account", QCP.in, acctMasterIdSet));

        return filters;
    }

}
