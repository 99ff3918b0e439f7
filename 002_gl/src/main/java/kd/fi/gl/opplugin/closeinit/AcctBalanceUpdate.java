/*
 * Builds and refreshes initial balances in the account balance table, whose rows carry no fifth
 * key component. copyAndInitBal folds the incoming initial balances onto keys with that component
 * zeroed. getBalData reads the existing rows for a batch, getKey turns each row read back into the
 * same key shape, and newBalance creates a row for a key with no existing match. Both key builders
 * must zero the same component, or rows read back never line up with the folded balances. The
 * comassistSize and localCur fields come from the base class.
 */
package kd.fi.gl.opplugin.closeinit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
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
 * 科目余额表（gl_acctbalance）的初始化余额更新
 */
public class AcctBalanceUpdate extends BalanceUpdate {

    @Override
    protected Map<InitBalKey, InitBalInfo> copyAndInitBal(Map<InitBalKey, InitBalInfo> initBal) {
        // Entries that differ only in the fifth key component collapse into one key here. For
        // example, two entries for the same account, currency and unit with components 11 and 12
        // both map to component 0. The first entry's object becomes the value, and the second's
        // amounts are added onto it.
        Map<InitBalKey, InitBalInfo> bals = new HashMap<>(initBal.size());
        for (Map.Entry<InitBalKey, InitBalInfo> entry : initBal.entrySet()) {
            InitBalKey key = entry.getKey();
            InitBalKey newKey = new InitBalKey(key.getOrgId(), key.getBooktypeId(), key.getAccttableId(), key.getAccountId(), 0L, key.getCurrencyId(), key.getUnitId(), key.getComassist());
            bals.compute(newKey, (mergedKey, existing) -> {
                if (existing == null) {
                    // 新创建的才需要清空
                    InitBalInfo initBalInfo = entry.getValue();
                    // clear starts the work lists afresh (the detail update's copy shares them);
                    // the amounts stay, and later entries are added onto them.
                    initBalInfo.clear();
                    // The incoming object itself is reused, not copied, so later additions change
                    // its amounts in place.
                    return initBalInfo;
                } else {
                    existing.addInitBal(entry.getValue());
                    return existing;
                }
            });
        }
        return bals;
    }

    @Override
    protected DataSet getBalData(BatchInitInfo batchInitInfo, DynamicObject book) {
        long orgId = book.getLong(GLField.id_("org"));
        long bookType = book.getLong(GLField.id_("bookstype"));

        // The filters narrow the query to this book's org and book type and to the batch's
        // accounts, currencies, units and, for each assist index, its ids.
        QFBuilder qfBuilder = new QFBuilder();
        qfBuilder.add(new QFilter("org", "=", orgId));
        qfBuilder.add(new QFilter("booktype", "=", bookType));
        qfBuilder.add(new QFilter("account", "in", batchInitInfo.getAccounts()));
        qfBuilder.add(new QFilter("currency", "in", batchInitInfo.getCurrencys()));
        qfBuilder.add(new QFilter("measureunit", "in", batchInitInfo.getMeasureunits()));

        Map<Integer, Set<Long>> comassist = batchInitInfo.getComassist();
        comassist.forEach((index, ids) -> qfBuilder.add("comassist" + index, "in", ids));

        // 组装order by
        StringBuilder orderBy = new StringBuilder("account,currency,measureunit");
        StringBuilder sel = new StringBuilder(getSelectField());
        // For n assist entries in the batch, the columns comassist1 to comassistn are appended to
        // both the sort and the selection.
        for (int i = 1; i <= comassist.size(); i++) {
            orderBy.append(",comassist").append(i);
            sel.append(",comassist").append(i);
        }
        // Each local currency adds its own begin, debit, credit, year and end balance columns to
        // the selection.
        localCur.forEach(localCurrency -> sel.append(",").append(localCurrency.getOrmBalanceFields(MCT.BEGIN, MCT.DEBIT, MCT.CREDIT, MCT.YEAR_DEBIT, MCT.YEAR_CREDIT, MCT.END)));

        orderBy.append(",endperiod");
        return QueryServiceHelper.queryDataSet(getClass().getName(), getEntityName(),
                sel.toString(), qfBuilder.toArray(), orderBy.toString());
    }

    String getSelectField() {
        // These are the fixed columns of the table, with quantity, original and local amounts for
        // each kind of balance.
        return String.join(",", "id,accounttable,account,currency,measureunit,period,endperiod", "beginqty,beginfor,beginlocal", "debitqty,debitfor,debitlocal", "creditqty,creditfor,creditlocal", "yeardebitqty,yeardebitfor,yeardebitlocal", "yearcreditqty,yearcreditfor,yearcreditlocal", "endqty,endfor,endlocal");
    }

    @Override
    protected DynamicObject newBalance(InitBalInfo initBalInfo, Long startPeriodId, Long endPeriodid) {
        BigDecimal beginQty = initBalInfo.getBeginqty();
        BigDecimal beginFor = initBalInfo.getBeginfor();
        BigDecimal beginLocal = initBalInfo.getBeginlocal();

        BigDecimal ydq = initBalInfo.getYeardebitqty();
        BigDecimal ydf = initBalInfo.getYeardebitfor();
        BigDecimal ydl = initBalInfo.getYeardebitlocal();

        BigDecimal ycq = initBalInfo.getYearcreditqty();
        BigDecimal ycf = initBalInfo.getYearcreditfor();
        BigDecimal ycl = initBalInfo.getYearcreditlocal();
        // 全是0不新增
        if (isZero(beginQty) && isZero(beginFor) && isZero(beginLocal) && isZero(ydq) && isZero(ydf) && isZero(ydl) && isZero(ycq) && isZero(ycf) && isZero(ycl)
                && initBalInfo.getMulCurBal().values().stream().allMatch(x -> isZero(x))) {
            return null;
        }

        DynamicObject balance = ORM.create().newDynamicObject("gl_acctbalance");
        balance.set("period", startPeriodId);
        balance.set("org", initBalInfo.getOrg());
        balance.set("booktype", initBalInfo.getBookType());

        balance.set("endperiod", endPeriodid);
        balance.set("accounttable", initBalInfo.getAccounttable());
        balance.set("account", initBalInfo.getAccount());
        balance.set("measureunit", initBalInfo.getMeasureunit());
        balance.set("currency", initBalInfo.getCurrency());

        balance.set("beginqty", beginQty);
        balance.set("beginfor", beginFor);
        balance.set("beginlocal", beginLocal);

        // No period activity exists yet, so the end balance starts equal to the begin balance; the
        // period debit and credit fields are left unset.
        balance.set("endqty", beginQty);
        balance.set("endfor", beginFor);
        balance.set("endlocal", beginLocal);

        balance.set("yeardebitqty", ydq);
        balance.set("yeardebitfor", ydf);
        balance.set("yeardebitlocal", ydl);

        balance.set("yearcreditqty", ycq);
        balance.set("yearcreditfor", ycf);
        balance.set("yearcreditlocal", ycl);

        List<Long> comassist = initBalInfo.getComassist();
        // The list's order fixes the column, so element 0 goes to comassist1.
        for (int i = 1; i <= comassist.size(); i++) {
            balance.set("comassist" + i, comassist.get(i - 1));
        }
        // Keys of the extra currency map are used directly as field names on the new row.
        for (Map.Entry<String, BigDecimal> entry : initBalInfo.getMulCurBal().entrySet()) {
            balance.set(entry.getKey(), entry.getValue());
        }
        return balance;
    }

    @Override
    protected InitBalKey getKey(Row initBal, long orgId, long btId) {
        List<Long> comassist = new ArrayList<>(2);
        // Reads comassistSize assist columns in order, so the list matches the keys built in
        // copyAndInitBal.
        for (int i = 1; i <= comassistSize; i++) {
            comassist.add(initBal.getLong("comassist" + i));
        }

        // A zero fifth component, as in copyAndInitBal, lets a stored row find its folded balance.
        return new InitBalKey(orgId, btId, initBal.getLong("accounttable"), initBal.getLong("account"), 0L, initBal.getLong("currency"), initBal.getLong("measureunit"), comassist);
    }

    @Override
    protected String getTableName() {
        return "t_gl_acctbalance";
    }

    @Override
    protected String getEntityName() {
        return "gl_acctbalance";
    }

}
