/*
 * Reads the balances of a switch with four queries: detail and summary rows, each for the old and
 * the new table. Old-table rows go into plain lists. New-table rows are grouped by key so that a
 * later step can find the existing new-account row for each old key. It only reads and fills no
 * insert, update or delete list, and the same handler runs in both forward and undo chains.
 */
package kd.fi.gl.accountref.handler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.fi.gl.accountref.constant.AbstractBalData;
import kd.fi.gl.accountref.constant.BalData;
import kd.fi.gl.accountref.constant.SingleAccountRefContext;
import kd.fi.gl.accountref.utils.BalanceTransferUtils;

/**
 * Reads the balances of a switch, detail (T_GL_BALANCE) into the context and summary
 * (T_GL_ACCTBALANCE) into its sub-context: the old-table rows of mapped accounts in force across
 * the switch, and the rows already under the new accounts, by key.
 */
public class BalDataHandler implements IAccountRefHandler {

    /**
     * The same gl route the save handlers use for their statements.
     */
    private static final DBRoute GL_ROUTE = DBRoute.of("gl");

    @Override
    public void handle(SingleAccountRefContext context) {
        // The values can repeat when two old accounts map to one new account; repeated ids only
        // repeat placeholders in the IN list and match the same rows once.
        Map<Long, Long> newAcctMasterIds = BalanceTransferUtils.getNewAcctMasterIdMap(context);
        List<Long> oldMasterIds = new ArrayList<>(newAcctMasterIds.keySet());
        List<Long> newMasterIds = new ArrayList<>(newAcctMasterIds.values());
        for (BalData balData : queryBalData(context, "T_GL_BALANCE", true, oldMasterIds)) {
            context.addOldBalData(balData);
        }
        // New-table rows are read with no period bounds, so every row of a mapped new account is
        // grouped.
        for (BalData balData : queryBalData(context, "T_GL_BALANCE", false, newMasterIds)) {
            context.addExistNewAcctBalDatas(balData.getKey(), balData);
        }
        for (BalData balData : queryBalData(context, "T_GL_ACCTBALANCE", true, oldMasterIds)) {
            // The sub-context has no add methods, so its collections are changed directly.
            context.getAcctSumBalCtx().getOldBalDatas().add(balData);
        }
        for (BalData balData : queryBalData(context, "T_GL_ACCTBALANCE", false, newMasterIds)) {
            // Grouping by key keeps several rows that share a key, for example one new account's
            // rows for different end periods.
            context.getAcctSumBalCtx().getExistNewAcctBalDatas().computeIfAbsent(balData.getKey(),
                k -> new ArrayList<AbstractBalData>()).add(balData);
        }
    }

    private List<BalData> queryBalData(SingleAccountRefContext context, String table, boolean isOld,
        Collection<Long> acctMasterIds) {
        // An empty id list returns at once, because an empty IN () clause is not valid SQL.
        if (acctMasterIds.isEmpty()) {
            return Collections.emptyList();
        }
        // The summary table has no assist group column, so FASSGRPID is selected and read only for
        // the detail table.
        boolean detail = "T_GL_BALANCE".equals(table);
        List<Object> params = new ArrayList<>();
        params.add(context.getOrgId());
        params.add(context.getBookTypeId());
        StringBuilder sql = new StringBuilder("SELECT FID,FACCOUNTID,").append(detail ? "FASSGRPID," : "")
            .append("FCURRENCYID,FMEASUREUNITID,FENDPERIODID,FBEGINFOR,FBEGINLOCAL,FBEGINQTY,FYEARDEBITFOR,")
            .append("FYEARDEBITLOCAL,FYEARDEBITQTY,FYEARCREDITFOR,FYEARCREDITLOCAL,FYEARCREDITQTY,FENDFOR,FENDLOCAL,")
            .append("FENDQTY FROM ").append(table).append(" WHERE FORGID=? AND FBOOKTYPEID=? AND FACCOUNTTABLEID=?");
        // Old rows must start no later than the last old period and end no earlier than the first
        // new one. With prePeriodId 11 and periodId 12, a row from 5 to 12 qualifies and a row
        // from 5 to 11 does not. Parameters are added in placeholder order: org, book type, table,
        // then the two periods.
        if (isOld) {
            params.add(context.getAcctTblRef().getOldAccountTableId());
            sql.append(" AND FPERIODID<=? AND FENDPERIODID>=?");
            params.add(context.getPrePeriodId());
            params.add(context.getPeriodId());
        } else {
            params.add(context.getAcctTblRef().getNewAccountTableId());
        }
        // One placeholder per id, so three ids give "IN (?,?,?)"; the ids are appended after every
        // other parameter to match that position.
        sql.append(" AND FACCOUNTID IN (").append(String.join(",", Collections.nCopies(acctMasterIds.size(), "?")))
            .append(')');
        params.addAll(acctMasterIds);
        List<BalData> balDatas = new ArrayList<>();
        try (DataSet dSet = DB.queryDataSet(this.getClass().getName(), GL_ROUTE, sql.toString(), params.toArray())) {
            for (Row row : dSet) {
                BalData balData = new BalData();
                // Columns are read by their lowercase names.
                balData.setId(row.getLong("fid"));
                balData.setAcctMasterId(row.getLong("faccountid"));
                if (detail) {
                    balData.setAssgrpId(row.getLong("fassgrpid"));
                }
                balData.setCurrencyId(row.getLong("fcurrencyid"));
                balData.setMeasureUnitId(row.getLong("fmeasureunitid"));
                // The end period is kept on each row but is not part of its key.
                balData.setEndPeriodId(row.getLong("fendperiodid"));
                balData.setBeginFor(row.getBigDecimal("fbeginfor"));
                balData.setBeginLocal(row.getBigDecimal("fbeginlocal"));
                balData.setBeginQty(row.getBigDecimal("fbeginqty"));
                balData.setYearDebitFor(row.getBigDecimal("fyeardebitfor"));
                balData.setYearDebitLocal(row.getBigDecimal("fyeardebitlocal"));
                balData.setYearDebitQty(row.getBigDecimal("fyeardebitqty"));
                balData.setYearCreditFor(row.getBigDecimal("fyearcreditfor"));
                balData.setYearCreditLocal(row.getBigDecimal("fyearcreditlocal"));
                balData.setYearCreditQty(row.getBigDecimal("fyearcreditqty"));
                balData.setEndFor(row.getBigDecimal("fendfor"));
                balData.setEndLocal(row.getBigDecimal("fendlocal"));
                balData.setEndQty(row.getBigDecimal("fendqty"));
                balDatas.add(balData);
            }
        }
        return balDatas;
    }
}
