/*
 * Writes the balance rows worked out for one org and book type into T_GL_BALANCE. Each row to
 * insert gets a newly generated id plus the context's org, book type, period and new account table
 * id. Each row to update has its twelve amount columns overwritten by id. The rows to delete are
 * then removed through deleteBalData. Inserts run first, then updates, then the delete; the insert
 * and update batches run only when they hold rows. Every insert and update row is cast to BalData,
 * so any other AbstractBalData kind in those collections fails with a ClassCastException.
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
 * 保存余额表（明细）
 */
public class SaveBalDataHandler extends AbstractSaveDataHandler {

    protected static final String T_GL_BALANCE = "T_GL_BALANCE";

    private static final String INSERT_BAL_SQL = "INSERT INTO T_GL_BALANCE(FID,FORGID,FBOOKTYPEID,FPERIODID,FENDPERIODID,"
        + "FACCOUNTTABLEID,FACCOUNTID,FASSGRPID,FCURRENCYID,FMEASUREUNITID,FBEGINFOR,FBEGINLOCAL,FBEGINQTY,FYEARDEBITFOR,"
        + "FYEARDEBITLOCAL,FYEARDEBITQTY,FYEARCREDITFOR,FYEARCREDITLOCAL,FYEARCREDITQTY,FENDFOR,FENDLOCAL,FENDQTY) VALUES "
        + "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    private static final String UPDATE_BAL_SQL = "UPDATE T_GL_BALANCE SET FBEGINFOR=?,FBEGINLOCAL=?,FBEGINQTY=?,FYEARDEBITFOR=?,FYEARDEBITLOCAL=?,"
        + "FYEARDEBITQTY=?,FYEARCREDITFOR=?,FYEARCREDITLOCAL=?,FYEARCREDITQTY=?,FENDFOR=?,FENDLOCAL=?,FENDQTY=? WHERE FID=?";

    @Override
    public void handle(SingleAccountRefContext context) {
        Collection<AbstractBalData> insertBalDatas = context.getInsertBalDatas();
        // One id is requested for each insert row up front, and pkIdx walks the array in the
        // collection's iteration order, so the number requested must equal the number of rows
        // iterated.
        long[] pkIds = DB.genLongIds(T_GL_BALANCE, insertBalDatas.size());
        int pkIdx = 0;
        List<Object[]> insertParams = new ArrayList<>(insertBalDatas.size());
        for (AbstractBalData data : insertBalDatas) {
            BalData balData = (BalData)data;
            // The values must follow the 22 columns of INSERT_BAL_SQL: id, org, book type, period,
            // end period, new account table, account master id, assist group, currency and measure
            // unit, then begin, year debit, year credit and end, each in for, local and qty order.
            insertParams.add(new Object[] {pkIds[pkIdx++], context.getOrgId(), context.getBookTypeId(),
                context.getPeriodId(), balData.getEndPeriodId(), context.getAcctTblRef().getNewAccountTableId(),
                balData.getAcctMasterId(), balData.getAssgrpId(), balData.getCurrencyId(), balData.getMeasureUnitId(),
                balData.getBeginFor(), balData.getBeginLocal(), balData.getBeginQty(), balData.getYearDebitFor(),
                balData.getYearDebitLocal(), balData.getYearDebitQty(), balData.getYearCreditFor(),
                balData.getYearCreditLocal(), balData.getYearCreditQty(), balData.getEndFor(), balData.getEndLocal(),
                balData.getEndQty()});
        }
        if (!insertParams.isEmpty()) {
            patchExecute(INSERT_BAL_SQL, insertParams);
        }
        List<Object[]> updateParams = new ArrayList<>();
        for (AbstractBalData data : context.getUpdateBalDatas()) {
            BalData balData = (BalData)data;
            // The twelve amounts follow the SET order of UPDATE_BAL_SQL; the row id comes last for
            // the WHERE clause.
            updateParams.add(new Object[] {balData.getBeginFor(), balData.getBeginLocal(), balData.getBeginQty(),
                balData.getYearDebitFor(), balData.getYearDebitLocal(), balData.getYearDebitQty(),
                balData.getYearCreditFor(), balData.getYearCreditLocal(), balData.getYearCreditQty(),
                balData.getEndFor(), balData.getEndLocal(), balData.getEndQty(), balData.getId()});
        }
        if (!updateParams.isEmpty()) {
            patchExecute(UPDATE_BAL_SQL, updateParams);
        }
        // The delete runs after the inserts and updates and is given the table name, so the same
        // inherited routine serves other balance tables.
        deleteBalData(context.getDeleteBalDatas(), T_GL_BALANCE);
    }
}
