/*
 * Supplies the detail-table hooks of BalanceUpdate for gl_balance rows. getBalData reads the
 * existing balances of one book's org and book type, limited to the accounts, assist groups,
 * currencies, measure units and common-assist values gathered in the batch, and sorts them by the
 * key columns and then end period. getKey turns each such row into an InitBalKey. newBalance
 * builds a fresh gl_balance row from an InitBalInfo. copyAndInitBal hands the map back unchanged,
 * and getTableName and getEntityName bind the work to t_gl_balance and gl_balance.
 */
package kd.fi.gl.opplugin.closeinit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.consts.MCT;
import kd.fi.gl.closeinit.BatchInitInfo;
import kd.fi.gl.closeinit.InitBalInfo;
import kd.fi.gl.closeinit.InitBalKey;
import kd.fi.gl.constant.GLField;
import kd.fi.gl.util.QFBuilder;

/**
 * 明细表余额更新
 *
 */
public class DetailBalanceUpdate extends BalanceUpdate{

    /**
     * Returns the caller's own map rather than a copy, so any change made through the result also
     * changes the argument.
     */
    @Override
    protected Map<InitBalKey, InitBalInfo> copyAndInitBal(Map<InitBalKey, InitBalInfo> initBal){

        return initBal;
    }

    @Override
    protected DataSet getBalData(BatchInitInfo batchInitInfo, DynamicObject book){
        long orgId = book.getLong(GLField.id_("org"));
        long bookType = book.getLong(GLField.id_("bookstype"));
        QFBuilder qfBuilder = new QFBuilder();
        qfBuilder.add(new QFilter("org", "=", orgId));
        qfBuilder.add(new QFilter("booktype", "=", bookType));
        qfBuilder.add(new QFilter("account", "in", batchInitInfo.getAccounts()));
        qfBuilder.add(new QFilter("assgrp", "in", batchInitInfo.getAssgrps()));
        qfBuilder.add(new QFilter("currency", "in", batchInitInfo.getCurrencys()));
        qfBuilder.add(new QFilter("measureunit", "in", batchInitInfo.getMeasureunits()));

        // Each map entry adds one filter: key k limits column comassistk to that entry's id set.
        Map<Integer, Set<Long>> comassist = batchInitInfo.getComassist();
        comassist.forEach((k, v) -> qfBuilder.add("comassist" + k, "in", v));

        StringBuilder orderBy = new StringBuilder("account,assgrp,currency,measureunit");
        StringBuilder sel = new StringBuilder(getSelectField());
        // Adds columns comassist1 to comassistN, where N is the number of map entries. Two entries
        // add comassist1 and comassist2 to both the sort and the select list.
        for(int i = 1; i <= comassist.size(); i++){
            orderBy.append(",comassist").append(i);
            sel.append(",comassist").append(i);
        }
        // For each entry of the inherited localCur, adds that currency's begin, debit, credit,
        // year-debit, year-credit and end balance columns.
        localCur.forEach(
            x -> sel.append(",").append(x.getOrmBalanceFields(new MCT[]{MCT.BEGIN, MCT.DEBIT, MCT.CREDIT, MCT.YEAR_DEBIT, MCT.YEAR_CREDIT, MCT.END})));
        // End period sorts last, so rows with the same key arrive in period order.
        orderBy.append(",endperiod");
        return QueryServiceHelper.queryDataSet(this.getClass().getName(), "gl_balance",sel.toString(), qfBuilder.toArray(), orderBy.toString());
    }

    /**
     * 如果初始化创建了明细分录，则将期初数带入新表
     * @param initBalInfo
     * @param startPeriodId
     * @param endPeriodId
     */
    @Override
    protected DynamicObject newBalance(InitBalInfo initBalInfo, Long startPeriodId, Long endPeriodId){
        BigDecimal beginQty = initBalInfo.getBeginqty();
        BigDecimal beginFor = initBalInfo.getBeginfor();
        BigDecimal beginLocal = initBalInfo.getBeginlocal();
        BigDecimal ydq = initBalInfo.getYeardebitqty();
        BigDecimal ydf = initBalInfo.getYeardebitfor();
        BigDecimal ydl = initBalInfo.getYeardebitlocal();
        BigDecimal ycq = initBalInfo.getYearcreditqty();
        BigDecimal ycf = initBalInfo.getYearcreditfor();
        BigDecimal ycl = initBalInfo.getYearcreditlocal();

        // The row is skipped only when all nine begin and year amounts and every multi-currency
        // value are zero. Any one non-zero value, in any currency, is enough to build it.
        boolean isZero = isZero(beginQty) && isZero(beginFor) && isZero(beginLocal)
            && isZero(ydq) && isZero(ydf) && isZero(ydl)
            && isZero(ycq) && isZero(ycf) && isZero(ycl)
            && initBalInfo.getMulCurBal().values().stream().allMatch(x -> isZero(x));

        if(isZero){
            return null;
        }

        DynamicObject balance = ORM.create().newDynamicObject("gl_balance");

        // The new row covers the range from startPeriodId to endPeriodId.
        balance.set("period", startPeriodId);
        balance.set("org", initBalInfo.getOrg());
        balance.set("booktype", initBalInfo.getBookType());
        balance.set("endperiod", endPeriodId);
        balance.set("accounttable", initBalInfo.getAccounttable());

        balance.set("account", initBalInfo.getAccount());
        balance.set("measureunit", initBalInfo.getMeasureunit());
        balance.set("assgrp", initBalInfo.getAssgrp());
        balance.set("currency", initBalInfo.getCurrency());

        balance.set("beginqty", beginQty);
        balance.set("beginfor", beginFor);
        balance.set("beginlocal", beginLocal);

        // A new row has no movement yet, so its end amounts equal its begin amounts. Period debit
        // and credit are not set here.
        balance.set("endqty", beginQty);
        balance.set("endfor", beginFor);
        balance.set("endlocal", beginLocal);

        balance.set("yeardebitqty", ydq);
        balance.set("yeardebitfor", ydf);
        balance.set("yeardebitlocal", ydl);
        balance.set("yearcreditqty", ycq);
        balance.set("yearcreditfor", ycf);
        balance.set("yearcreditlocal", ycl);

        // List position i-1 fills column comassisti. A list of [7, 9] sets comassist1 to 7 and
        // comassist2 to 9.
        List<Long> comassist = initBalInfo.getComassist();
        for(int i = 1; i <= comassist.size(); i++){
            balance.set("comassist" + i, comassist.get(i - 1));
        }

        // Map keys are used directly as field names on the new row.
        for(Map.Entry<String, BigDecimal> entry : initBalInfo.getMulCurBal().entrySet()){
            balance.set(entry.getKey(), entry.getValue());
        }

        return balance;
    }

    String getSelectField(){
        return String.join(",", "id", "accounttable", "assgrp", "account", "currency", "measureunit", "period", "endperiod",
            "beginqty", "beginfor", "beginlocal", "debitqty", "debitfor", "debitlocal", "creditqty", "creditfor",
            "creditlocal", "yeardebitqty", "yeardebitfor", "yeardebitlocal", "yearcreditqty", "yearcreditfor", "yearcreditlocal",
            "endqty", "endfor", "endlocal");
    }

    @Override
    protected InitBalKey getKey(Row initBal, long orgId, long btId){
        // Reads comassist1 to comassistSize from the row. The capacity of 2 is only an initial
        // size and does not limit the count.
        List<Long> comassist = new ArrayList<>(2);
        for(int i = 1; i <= comassistSize; i++){
            comassist.add(initBal.getLong("comassist" + i));
        }

        // Org and book type come from the arguments, not from the row. The other key parts are
        // read from the row's columns.
        return new InitBalKey(orgId, btId, initBal.getLong("accounttable"), initBal.getLong("account"), initBal.getLong("assgrp"),
            initBal.getLong("currency"), initBal.getLong("measureunit"), comassist);
    }

    @Override
    protected String getTableName(){
        return "t_gl_balance";
    }

    @Override
    protected String getEntityName(){
        return "gl_balance";
    }

}
