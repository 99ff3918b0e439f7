/*
 * Reading step of a forward switch for reciprocal rows. It gets the old-to-new account map,
 * queries the old table's rows that are still open up to the last old period, and puts two objects
 * into the context for each row. The old object, closed at the switch date, goes into the old
 * list; a copy under the mapped new account, open from that date, goes into the insert list. The
 * save handler that follows it in the chain takes them from there.
 */
package kd.fi.gl.accountref.handler;

import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.gl.accountref.constant.AcccurrentData;
import kd.fi.gl.accountref.constant.SingleAccountRefContext;
import kd.fi.gl.accountref.utils.BalanceTransferUtils;

/**
 * Reads the reciprocal rows in force under the old accounts that have a new account: each is closed
 * at the context date and copied under the new account from that date on.
 */
public class AcccurrentDataHandler implements IAccountRefHandler {

    @Override
    public void handle(SingleAccountRefContext context) {
        // Old account ids are the keys and new ones the values; only the keys go into the filter,
        // so accounts without a mapping are never read.
        Map<Long, Long> newAcctMasterIds = BalanceTransferUtils.getNewAcctMasterIdMap(context);
        // A row qualifies when it belongs to the org, book type and old table, its period is no
        // later than the last old period, and its uneffectivedate equals the open end date that
        // new rows are given.
        QFilter[] filters = new QFilter[] {new QFilter("org", QCP.equals, context.getOrgId()),
            new QFilter("booktype", QCP.equals, context.getBookTypeId()),
            new QFilter("accounttable", QCP.equals, context.getAcctTblRef().getOldAccountTableId()),
            new QFilter("period", QCP.less_equals, context.getPrePeriodId()),
            new QFilter("uneffectivedate", QCP.equals, BalanceTransferUtils.getEndDate()),
            new QFilter("account", QCP.in, newAcctMasterIds.keySet())};
        // assgrp.value is read as assval for getBalKey; buildAcccurrentData does not use it.
        try (DataSet dSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "gl_acccurrent",
            "id, period, account, assgrp, assgrp.value assval, bizdate, expiredate, biznum,"
                + "currency,amountfor, amountbalfor,"
                + "localcurrency, amount, amountbal, description, voucherid, voucherentry, status, sourcetype,"
                + " masterid, entrydc, creator, writeoffperson, bookeddate",
            filters, null)) {
            for (Row row : dSet) {
                // Each row is built twice so the old and new objects share no state; changing the
                // new copy's account leaves the old one untouched.
                context.addOldBalData(buildAcccurrentData(context, row, true));
                AcccurrentData newData = buildAcccurrentData(context, row, false);
                // The copy keeps the old row's id, since buildAcccurrentData sets the id from the
                // queried row for both.
                newData.setAcctMasterId(newAcctMasterIds.get(row.getLong("account")));
                context.addInsertBalData(newData);
            }
        }
    }

    /**
     * A reciprocal row as read. An old row is in force until the context date; a new one from the
     * context date until the open end date.
     */
    protected AcccurrentData buildAcccurrentData(SingleAccountRefContext context, Row row, boolean isOld) {
        AcccurrentData data = new AcccurrentData();
        data.setId(row.getLong("id"));
        data.setPeriodId(row.getLong("period"));
        data.setAcctMasterId(row.getLong("account"));
        data.setAssgrpId(row.getLong("assgrp"));
        data.setBizDate(row.getDate("bizdate"));
        data.setExpireDate(row.getDate("expiredate"));
        data.setBizNum(row.getString("biznum"));
        data.setCurrencyId(row.getLong("currency"));
        data.setAmountFor(row.getBigDecimal("amountfor"));
        data.setAmountBalFor(row.getBigDecimal("amountbalfor"));
        data.setLocalCurrency(row.getLong("localcurrency"));
        data.setAmount(row.getBigDecimal("amount"));
        data.setAmountBal(row.getBigDecimal("amountbal"));
        data.setDescription(row.getString("description"));
        data.setVoucherId(row.getLong("voucherid"));
        data.setVchEntryId(row.getLong("voucherentry"));
        data.setStatus(row.getString("status"));
        data.setSourceType(row.getString("sourcetype"));
        data.setMasterId(row.getLong("masterid"));
        data.setEntryDc(row.getString("entrydc"));
        data.setCreator(row.getLong("creator"));
        data.setWriteOffPerson(row.getLong("writeoffperson"));
        data.setBookedDate(row.getDate("bookeddate"));
        // Only the validity dates differ between the two objects: the old one keeps a null
        // effectivedate and ends at the switch date.
        if (isOld) {
            data.setUneffectivedate(context.getDate());
        } else {
            data.setEffectivedate(context.getDate());
            data.setUneffectivedate(BalanceTransferUtils.getEndDate());
        }
        return data;
    }

    /**
     * Reciprocal rows of one account, assist values and currency share a key.
     */
    protected String getBalKey(Row row) {
        // For example, account 5, assist value "A" and currency 1 give "5_A_1"; a null assist
        // value prints as "null".
        return row.getLong("account") + "_" + row.getString("assval") + "_" + row.getLong("currency");
    }
}
