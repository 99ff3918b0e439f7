/*
 * Writes account balance rows in T_GL_ACCTBALANCE for an account-table switch, using the insert,
 * update and delete lists held in the context's account-sum balance part. handle inserts new rows
 * with generated ids under the new account table, rewrites the amount columns of existing rows by
 * id, then deletes the listed rows through the inherited deleteBalData. Inserts and updates reach
 * patchExecute in batches of up to 5000 parameter sets.
 */
package kd.fi.gl.accountref.handler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.db.DB;
import kd.fi.gl.accountref.constant.AbstractBalData;
import kd.fi.gl.accountref.constant.BalData;
import kd.fi.gl.accountref.constant.SingleAccountRefContext;

/**
 * 保存科目余额表（账簿）
 */
public class SaveAcctSumBalDataHandler extends AbstractSaveDataHandler {

    /**
     * Also passed to DB.genLongIds for new ids and to deleteBalData as the target table.
     */
    protected static final String T_GL_ACCTBALANCE = "T_GL_ACCTBALANCE";

    /**
     * The 21 placeholders bind by position and must follow the insertParam indexes in
     * insertBalData.
     */
    private static final String INSERT_BAL_SQL = "INSERT INTO T_GL_ACCTBALANCE(FID,FORGID,FBOOKTYPEID,FPERIODID,FENDPERIODID,"
        + "FACCOUNTTABLEID,FACCOUNTID,FCURRENCYID,FMEASUREUNITID,FBEGINFOR,FBEGINLOCAL,FBEGINQTY,FYEARDEBITFOR,FYEARDEBITLOCAL,"
        + "FYEARDEBITQTY,FYEARCREDITFOR,FYEARCREDITLOCAL,FYEARCREDITQTY,FENDFOR,FENDLOCAL,FENDQTY) VALUES (?,?,?,?,?,?,?,?,?,?,"
        + "?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * The twelve amount columns bind first and FID binds last, at index 12.
     */
    private static final String UPDATE_BAL_SQL = "UPDATE T_GL_ACCTBALANCE SET FBEGINFOR=?,FBEGINLOCAL=?,FBEGINQTY=?,FYEARDEBITFOR=?,FYEARDEBITLOCAL=?,"
        + "FYEARDEBITQTY=?,FYEARCREDITFOR=?,FYEARCREDITLOCAL=?,FYEARCREDITQTY=?,FENDFOR=?,FENDLOCAL=?,FENDQTY=? WHERE FID=?";

    @Override
    public void handle(SingleAccountRefContext context) {
        insertBalData(context);
        updateBalData(context);
        deleteBalData(context.getAcctSumBalCtx().getDeleteBalDatas(), T_GL_ACCTBALANCE);
    }

    /**
     * Only opening, year debit, year credit and ending amounts change; period, account, currency
     * and unit of each row stay as stored.
     */
    protected void updateBalData(SingleAccountRefContext context) {
        List<Object[]> updateParams = new ArrayList<>(1024);
        Collection<AbstractBalData> updateBalDatas = context.getAcctSumBalCtx().getUpdateBalDatas();
        for (AbstractBalData updateBalData : updateBalDatas) {
            // The update list must hold BalData instances, otherwise the cast throws
            // ClassCastException.
            BalData balData = (BalData)updateBalData;
            Object[] updateParam = new Object[13];
            updateParam[0] = balData.getBeginFor();
            updateParam[1] = balData.getBeginLocal();
            updateParam[2] = balData.getBeginQty();
            updateParam[3] = balData.getYearDebitFor();
            updateParam[4] = balData.getYearDebitLocal();
            updateParam[5] = balData.getYearDebitQty();
            updateParam[6] = balData.getYearCreditFor();
            updateParam[7] = balData.getYearCreditLocal();
            updateParam[8] = balData.getYearCreditQty();
            updateParam[9] = balData.getEndFor();
            updateParam[10] = balData.getEndLocal();
            updateParam[11] = balData.getEndQty();
            updateParam[12] = balData.getId();
            updateParams.add(updateParam);
            // Flushes a full batch of 5000 and clears the list, so at most one partial batch is
            // left for the tail flush.
            if (updateParams.size() >= 5000) {
                patchExecute(UPDATE_BAL_SQL, updateParams);
                updateParams.clear();
            }
        }
        if (!updateParams.isEmpty()) {
            patchExecute(UPDATE_BAL_SQL, updateParams);
        }
    }

    private void insertBalData(SingleAccountRefContext context) {
        List<Object[]> insertParams = new ArrayList<>(1024);
        Collection<AbstractBalData> newBalDatas = context.getAcctSumBalCtx().getInsertBalDatas();
        // One id per new row is generated up front, consumed in iteration order through pkIdx.
        long[] pkIds = DB.genLongIds(T_GL_ACCTBALANCE, newBalDatas.size());
        int pkIdx = 0;
        Long orgId = context.getOrgId();
        Long bookTypeId = context.getBookTypeId();
        Long acctTblId = context.getAcctTblRef().getNewAccountTableId();
        // Every inserted row gets the context's period as its start period, while its end period
        // comes from each row.
        Long periodId = context.getPeriodId();
        for (AbstractBalData newBalData : newBalDatas) {
            BalData balData = (BalData)newBalData;
            Object[] insertParam = new Object[21];
            insertParam[0] = pkIds[pkIdx];
            insertParam[1] = orgId;
            insertParam[2] = bookTypeId;
            insertParam[3] = periodId;
            insertParam[4] = balData.getEndPeriodId();
            insertParam[5] = acctTblId;
            // The account column receives the account master id, and the table id is the new
            // account table's.
            insertParam[6] = balData.getAcctMasterId();
            insertParam[7] = balData.getCurrencyId();
            insertParam[8] = balData.getMeasureUnitId();
            insertParam[9] = balData.getBeginFor();
            insertParam[10] = balData.getBeginLocal();
            insertParam[11] = balData.getBeginQty();
            insertParam[12] = balData.getYearDebitFor();
            insertParam[13] = balData.getYearDebitLocal();
            insertParam[14] = balData.getYearDebitQty();
            insertParam[15] = balData.getYearCreditFor();
            insertParam[16] = balData.getYearCreditLocal();
            insertParam[17] = balData.getYearCreditQty();
            insertParam[18] = balData.getEndFor();
            insertParam[19] = balData.getEndLocal();
            insertParam[20] = balData.getEndQty();
            insertParams.add(insertParam);
            pkIdx++;
            // For example, 7000 rows go out as 5000 here and 2000 in the flush after the loop.
            if (insertParams.size() >= 5000) {
                patchExecute(INSERT_BAL_SQL, insertParams);
                insertParams.clear();
            }
        }
        if (!insertParams.isEmpty()) {
            patchExecute(INSERT_BAL_SQL, insertParams);
        }
    }
}
