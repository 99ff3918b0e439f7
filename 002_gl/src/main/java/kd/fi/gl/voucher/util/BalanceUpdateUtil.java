package kd.fi.gl.voucher.util;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.business.service.LocalCurrencyConfigService;
import kd.fi.gl.balcal.CalculatorCFs;

/**
 * Keeps the balances in step with a voucher action (save, submit, unsubmit, audit, delete…), in
 * three calls of the voucher operation: before the action writes the vouchers, the balance and
 * cash-flow changes of their stored state are reversed (only a submitted or audited voucher
 * counts); after it wrote them, the changes of the vouchers now submitted or audited are added and
 * all logs are written; after the transaction, the balances of the books whose logs were written
 * are calculated.
 */
public class BalanceUpdateUtil {

    private static final String BALANCE_LOG = "gl_balance_log";
    private static final String CASHFLOW_LOG = "gl_cashflow_log";

    private static Map<Long, DynamicObject> byId(DynamicObject[] vouchers) {
        // Keeps the vouchers' order. A voucher given twice keeps its last object.
        Map<Long, DynamicObject> map = new LinkedHashMap<>();
        for (DynamicObject voucher : vouchers) {
            map.put(voucher.getLong("id"), voucher);
        }
        return map;
    }

    /** Before the action writes the vouchers: -1 logs of their stored state, if submitted or audited. */
    public static void beforeAction(DynamicObject[] vouchers, String voucherAction) {
        new BalanceLogRecord(byId(vouchers)).deductLog(voucherAction);
    }

    /**
     * After the action wrote the vouchers: +1 logs of those now stored as submitted or audited,
     * then every log of this thread is written.
     */
    public static void afterAction(DynamicObject[] vouchers, String voucherAction) {
        Map<Long, DynamicObject> map = byId(vouchers);
        Set<Long> counted = new HashSet<>();
        // The status is read back from the database because the action may have changed it. Only B
        // and C, the submitted and audited states, add logs.
        QFilter[] filters = {new QFilter("id", "in", map.keySet()), new QFilter("billstatus", "in", new String[] {"B", "C"})};
        for (DynamicObject voucher : QueryServiceHelper.query("gl_voucher", "id", filters)) {
            counted.add(voucher.getLong("id"));
        }
        // A voucher that the action deleted or left in another state gets no +1 log.
        map.keySet().retainAll(counted);
        if (!map.isEmpty()) {
            new BalanceLogRecord(map).addLog(voucherAction);
        }
        // Runs even when nothing was added, so the -1 logs from beforeAction are written too.
        BalanceLogRecord.storeLog(voucherAction, LocalCurrencyConfigService.queryEnableCurrencies());
    }

    /** After the transaction: calculates the balances and cash-flow balances of the books whose logs were written. */
    public static void calculate() {
        Set<BookKey> balBooks = ThreadCache.get(BalanceLogRecord.VCH_BAL_LOG_BOOK);
        Set<BookKey> cashBooks = ThreadCache.get(BalanceLogRecord.VCH_CASH_LOG_BOOK);
        // Cleared before calculating, so a later operation on the same thread starts with empty
        // sets.
        ThreadCache.remove(BalanceLogRecord.VCH_BAL_LOG_BOOK);
        ThreadCache.remove(BalanceLogRecord.VCH_CASH_LOG_BOOK);
        // Null when no log of that kind was written on this thread.
        if (balBooks != null) {
            for (BookKey book : balBooks) {
                CalculatorCFs.calculator(book.getOrgId(), book.getBookTypeId(), null, BALANCE_LOG, false);
            }
        }
        if (cashBooks != null) {
            for (BookKey book : cashBooks) {
                CalculatorCFs.calculator(book.getOrgId(), book.getBookTypeId(), null, CASHFLOW_LOG, false);
            }
        }
    }
}
