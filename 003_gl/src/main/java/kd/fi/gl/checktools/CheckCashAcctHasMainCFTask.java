/*
 * Runs three general-ledger data checks and saves each failure through FIDataCheckUtil.saveResult.
 * The first looks for vouchers, from each book's start period to its current period, that
 * CheckCashAccHasCF reports. The second looks for duplicate rows in the preset cash-flow mapping
 * table. The third looks for current-period vouchers whose stored main and supplementary cash-flow
 * statuses differ from statuses recomputed from their entries. For that third check, one pooled
 * task runs per account book: it folds each voucher's entry rows into a CashflowCheck through
 * initCashCheck, then getRightCfStatus derives the expected status pair.
 */
package kd.fi.gl.checktools;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.ext.fi.ai.FIDataCheckTask;
import kd.bos.ext.fi.thread.TaskType;
import kd.bos.ext.fi.thread.ThreadService;
import kd.bos.ext.fi.util.FIDataCheckUtil;
import kd.bos.ext.fi.util.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.gl.util.BalanceCheckHelper;
import kd.fi.gl.util.CheckCashAccHasCF;
import kd.fi.gl.util.GLUtil;

public class CheckCashAcctHasMainCFTask implements FIDataCheckTask {
    private static final Log logger = LogFactory.getLog(CheckCashAcctHasMainCFTask.class);
    @Override
    public boolean execute() {
        // A stop request ends the task as failed before any query runs.
        if(FIDataCheckUtil.isStop()){
            return false;
        }
        String tenantId = RequestContext.get().getTenantId();
        // These two tenant ids skip every check and report success.
        if(tenantId.equals("agilepre") || tenantId.equals("pretest")){
            return true;
        }
        // The non-short-circuit & runs all three checks even after one fails, so each failing
        // check saves its own result; the task passes only if all three return true.
        return check() & checkPreset() & checkVoucherCashflow();
    }

    private boolean check() {
        DynamicObjectCollection books = BalanceCheckHelper.getAllBooks(null);
        List<String> errorVouchers = new ArrayList(16);
        for (DynamicObject book : books) {
            List<Long> periods = GLUtil.getPeriodIds(book.getLong("startperiod"), book.getLong("curperiod"));
            // A book with no period range, or whose range resolves to the single id 0, has nothing
            // to check and is skipped.
            if (periods.size() == 0 || (periods.size() == 1 && periods.get(0) == 0L)) {
                continue;
            }
            List<String> vouchers = CheckCashAccHasCF.checkCashAccHasCF(Collections.singletonList(book.getLong("org")), periods, Boolean.FALSE);
            errorVouchers.addAll(vouchers);
        }
        // Any reported voucher from any book fails the check once; the voucher list goes only to
        // the info log, not into the saved result.
        if(errorVouchers.size() > 0){
            FIDataCheckUtil.saveResult("cashacchascf", "gl",false, ResManager.loadKDString("凭证有现金科目指定了主表项目。","CheckCashAcctHasMainCFTask_0","fi-gl-common",new Object[0]) , CheckCashAcctHasMainCFTask.class.getName());
            logger.info("vouchererrinfo:{}",errorVouchers.toString());
            return false;
        }
        return true;
    }

    private boolean checkPreset(){
        //查看模板分录是否有重复的
        String sql = "select fgroupid,fcreateorgid,faccounttableid from t_gl_presetcashflowitem group by fgroupid,fcreateorgid,faccounttableid having count(1) > 1";
        List<String> errorPreset = new ArrayList(8);
        try (DataSet ds = DB.queryDataSet("", DBRoute.of("fi"), sql)) {
            for (Row row : ds) {
                // Each duplicated combination is logged as a group_createorg_accounttable key.
                errorPreset.add(row.getLong("fgroupid") + "_" + row.getLong("fcreateorgid") + "_" + row.getLong("faccounttableid"));
            }
        }
        if(errorPreset.size() > 0){
            // This uses the same result key, cashacchascf, as check(), so both kinds of failure
            // are saved under one check id.
            FIDataCheckUtil.saveResult("cashacchascf", "gl",false, ResManager.loadKDString("存在重复的现金流量映射关系。","CheckCashAcctHasMainCFTask_1","fi-gl-common",new Object[0]) , CheckCashAcctHasMainCFTask.class.getName());
            logger.info("errorpresetinfo:{}",errorPreset.toString());
            return false;
        }
        return true;
    }
    private boolean checkVoucherCashflow() {

        Set<String> errorVouchers = new HashSet();

        // Only books whose cash-flow start period is above 0 are checked, and only in their
        // current period.
        DataSet accountBooksDs =
                QueryServiceHelper.queryDataSet(this.getClass().getName(), "gl_accountbook",
                        "org,bookstype,curperiod",
                        new QFilter[]{new QFilter("cashinitperiod", ">", 0L)}, null);

        List<Future<Set<String>>> resultList = new ArrayList<>();
        // The entry-level fields make the query return one row per voucher entry, with the voucher
        // header fields repeated on each row.
        String sels = "id,org,mainstatus,suppstatus,period,booktype,sourcetype,entries.account.iscash iscash,entries.account.isbank isbank,entries.account.iscashequivalent iscashequivalent,entries.account.pltype pltype,entries.debitlocal debit,entries.creditlocal credit,entries.maincfitem maincfitem,entries.maincfitem.direction direction,entries.maincfitem.isdealactivity isdealactivity,entries.maincfamount maincfamount,entries.suppcfitem suppcfitem,entries.suppcfamount suppcfamount";
        for (Row bookRow : accountBooksDs) {
            QFilter orgQf = new QFilter("org", "=", bookRow.getLong("org"));
            QFilter booktypeQf = new QFilter("booktype", "=", bookRow.getLong("bookstype"));
            QFilter periodQf = new QFilter("period", "=", bookRow.getLong("curperiod"));
            // Each book's vouchers are checked on a pooled thread; all accumulator state is local
            // to the lambda, so tasks share nothing but their returned sets.
            Future<Set<String>> future = ThreadService.submit(() -> {
                Set<String> errorVchs = new HashSet<>();
                // Only vouchers in bill status B or C are checked.
                QFilter billstatusQf = new QFilter("billstatus", "in", new String[]{"B", "C"});
                long voucherId = 0;
                CashflowCheck cashflowCheck = new CashflowCheck();
                String mainStatus = "0";
                String suppStatus = "0";
                long orgId = 0;
                long bookTypeId = 0;
                long periodId = 0;
                // Ordering by id keeps each voucher's entry rows together, which the change-of-id
                // grouping below depends on; unordered rows would split one voucher into several
                // partial evaluations.
                try (DataSet ds = QueryServiceHelper.queryDataSet(this.getClass().getName(), "gl_voucher",
                        sels,
                        new QFilter[]{orgQf, booktypeQf, periodQf, billstatusQf}, "id")) {
                    // An empty result skips the after-loop evaluation, which would otherwise flag
                    // a key for voucher id 0.
                    if (!ds.isEmpty()) {
                        for (Row row : ds) {
                            // A new id closes the previous voucher: its accumulated entries are
                            // checked against the statuses read from its header, then the
                            // accumulator and header values are reset from the current row before
                            // this row's entry is added.
                            if (voucherId != 0 && voucherId != row.getLong("id")) {
                                String[] rightStatus = getRightCfStatus(cashflowCheck);
                                // A voucher is flagged when either stored status differs from the
                                // recomputed one, e.g. a stored main status of 2 when the cash
                                // total equals the main cash-flow total, which recomputes to 3.
                                if (!mainStatus.equals(rightStatus[0]) || !suppStatus.equals(rightStatus[1])) {
                                    String key = orgId + "-" + bookTypeId + "-" + periodId
                                            + "-" + voucherId;
                                    errorVchs.add(key);
                                }
                                cashflowCheck = new CashflowCheck();
                                mainStatus = row.getString("mainstatus");
                                suppStatus = row.getString("suppstatus");
                                voucherId = row.getLong("id");
                                orgId = row.getLong("org");
                                bookTypeId = row.getLong("booktype");
                                periodId = row.getLong("period");
                                // Source type 1 marks the voucher so getRightCfStatus expects both
                                // statuses to be 0.
                                cashflowCheck.setProfitAndLossValue("1".equals(row.getString("sourcetype")));
                            } else if (voucherId == 0) {
                                voucherId = row.getLong("id");
                                orgId = row.getLong("org");
                                bookTypeId = row.getLong("booktype");
                                periodId = row.getLong("period");
                                mainStatus = row.getString("mainstatus");
                                suppStatus = row.getString("suppstatus");
                                cashflowCheck.setProfitAndLossValue("1".equals(row.getString("sourcetype")));
                            }
                            //处理分录
                            initCashCheck(row, cashflowCheck);
                        }
                        // The last voucher has no following id change, so it is evaluated here
                        // after the loop.
                        String[] rightStatus = getRightCfStatus(cashflowCheck);
                        if (!mainStatus.equals(rightStatus[0]) || !suppStatus.equals(rightStatus[1])) {
                            String key = orgId + "-" + bookTypeId + "-" + periodId
                                    + "-" + voucherId;
                            errorVchs.add(key);
                        }
                    }
                }
                return errorVchs;
            }, TaskType.GL_PARELLEL_COMPUTE);
            resultList.add(future);
            // Once more than 100 futures are pending, they are drained by blocking on each in
            // turn; for example, submitting the 101st book waits on all 101 before any more books
            // are submitted.
            if (resultList.size() > 100) {
                for (Future<Set<String>> taskResult : resultList) {
                    try {
                        errorVouchers.addAll(taskResult.get());
                    } catch (Exception e) {
                        logger.error("checkVoucherCashflow_failed on " + e.getMessage(), e);
                        accountBooksDs.close();
                        return false;
                    }
                }
                resultList.clear();
            }
        }
        // The book dataset can be closed here because the remaining tasks only use filter values
        // already read from it.
        accountBooksDs.close();
        // This collects the final batch of at most 100 futures left after the loop.
        if (!CollectionUtils.isEmpty(resultList)) {
            for (Future<Set<String>> taskResult : resultList) {
                try {
                    errorVouchers.addAll(taskResult.get());
                } catch (Exception e) {
                    logger.error("checkVoucherCashflow_failed on " + e.getMessage(), e);
                    return false;
                }
            }
        }

        if (!CollectionUtils.isEmpty(errorVouchers)) {
            // The saved message lists every flagged org-booktype-period-voucherId key.
            String errorInfo = StringUtils.setToString(errorVouchers);
            FIDataCheckUtil.saveResult("checkVoucherCashflow", "gl", false, String.format(ResManager.loadKDString("存在现金流量指定不平的凭证: %1$s", "CheckCashAcctHasMainCFTask_2", "fi-gl-common", new Object[0]),
                    errorInfo), CheckCashAcctHasMainCFTask.class.getName());
            logger.info("errorvoucherinfo:{}",errorInfo);
            return false;
        }
        return true;
    }

    /**
     * One entry can count in several buckets; for example, a cash entry with a main cash-flow item
     * updates both the cash total and the main total.
     */
    private void initCashCheck(Row row, CashflowCheck cashflowCheck) {
        if (isCash(row)) {
            cashflowCheck.setHasCash(true);
            // The cash total adds debit minus credit, so debit 100 and credit 0 adds 100; missing
            // amounts count as 0.
            cashflowCheck.setCashAmount(cashflowCheck.getCashAmount().add(passAmount(row
                    .getBigDecimal("debit")).subtract(passAmount(row.getBigDecimal("credit")))));
        }
        if (!"0".equals(row.getString("pltype"))) {
            //损益
            cashflowCheck.setHasPltype(true);
            // Profit-and-loss entries (pltype not 0) add credit minus debit, the opposite sign
            // from the cash total.
            cashflowCheck.setSuppAcctAmount(cashflowCheck.getSuppAcctAmount()
                    .add(passAmount(row.getBigDecimal("credit")).subtract(passAmount(row.getBigDecimal("debit")))));
        }
        // An entry counts as other only when it is neither a cash type nor profit-and-loss.
        if (!row.getBoolean("iscash") && !row.getBoolean("isbank")
                && !row.getBoolean("iscashequivalent") && "0".equals(row.getString("pltype"))) {
            cashflowCheck.setHasOther(true);
        }
        // A null or 0 item id means no main cash-flow item is assigned.
        if (row.getLong("maincfitem") != null && row.getLong("maincfitem") != 0L) {
            cashflowCheck.setHasMainCf(true);
            boolean isdealactivity = row.getBoolean("isdealactivity");
            // Once needDesign is true it stays true for the voucher; it is set by a
            // profit-and-loss entry whose item is not a dealing activity, or by a
            // non-profit-and-loss entry whose item is one.
            if (!cashflowCheck.isNeedDesign()) {
                if (!"0".equals(row.getString("pltype"))) {
                    if (!isdealactivity) {
                        // 损益，且不是往来类
                        cashflowCheck.setNeedDesign(true);
                    }
                } else {
                    // 非损益，但是是往来类
                    if (isdealactivity) {
                        cashflowCheck.setNeedDesign(true);
                    }
                }
            }
            // 该分录的指定金额
            BigDecimal maincfamount =
                    "o".equals(row.getString("direction"))
                            ? passAmount(row.getBigDecimal("maincfamount")).negate()
                            : passAmount(row.getBigDecimal("maincfamount"));
            // 指定金额累加
            cashflowCheck.setMainCfAmount(cashflowCheck.getMainCfAmount().add(maincfamount));
            // Dealing-activity amounts are also summed separately, with the same direction sign,
            // for the supplementary comparison.
            if (isdealactivity) {
                cashflowCheck.setDealactivityAmount(cashflowCheck.getDealactivityAmount()
                        .add(maincfamount));
            }
            if (!cashflowCheck.isPlMainCf() && !"0".equals(row.getString("pltype"))) {
                // 标记损益科目也指定过现金流量
                cashflowCheck.setPlMainCf(true);
            }
        }
        if (row.getLong("suppcfitem") != null && row.getLong("suppcfitem") != 0L) {
            // 标记过补充项目
            cashflowCheck.setHasSuppCf(true);
            // 累加补充项目
            cashflowCheck.setSuppCfAmount(
                    cashflowCheck.getSuppCfAmount().add(passAmount(row.getBigDecimal("suppcfamount"))));
        }
    }

    /**
     * 获取正确的指定状态，返回结果：String[]，第一位为主表的状态，第二位为补充资料状态
     */
    private String[] getRightCfStatus(CashflowCheck cashflowCheck) {
        if(!cashflowCheck.isNeedDesign() && !cashflowCheck.isHasCash()
                && cashflowCheck.isHasPltype() && cashflowCheck.isHasOther()){
            cashflowCheck.setHasOther(true);
        }

        // Both codes start at 0 and are only raised by the branches below; the results are
        // compared as strings with the voucher header values.
        String[] rightStatus = new String[]{"0", "0"};
        // Vouchers of source type 1 are expected to carry no assignment at all.
        if((cashflowCheck.isProfitAndLossValue())){
            return rightStatus;
        }

        // With cash plus profit-and-loss or other entries, main status is 1 when no main item is
        // assigned. Otherwise it is 3 when the cash total equals the main total by compareTo
        // (100.00 matches 100), and 2 when it does not. A voucher with only cash entries keeps 0
        // and 0.
        if(cashflowCheck.isHasCash()){
            // 含现金科目
            if ((cashflowCheck.isHasPltype()) || (cashflowCheck.isHasOther())) {
                // 含损益科目 或 含其他类型科目
                if (cashflowCheck.isHasMainCf()) {
                    // 含已指定主流
                    if (cashflowCheck.getCashAmount().compareTo(cashflowCheck.getMainCfAmount()) == 0) {
                        // 现金金额等于主流指定金额
                        rightStatus[0] = "3";
                    } else {
                        // 现金金额不等于主流指定金额
                        rightStatus[0] = "2";
                    }

                    // The supplementary status is set only when some entry needs design; otherwise
                    // it stays 0.
                    if (cashflowCheck.isNeedDesign()) {
                        // 含指定补充资料的科目
                        BigDecimal suppAmt =
                                cashflowCheck.getDealactivityAmount().subtract(cashflowCheck.getSuppAcctAmount());
                        // In this branch the cash flag is always true, so the profit-and-loss
                        // offset is dropped whenever no profit-and-loss entry carries a main item.
                        if (cashflowCheck.isHasCash() && (!cashflowCheck.isPlMainCf())) {
                            // 含现金科目且损益科目未指定现金流量，现金流量金额无冲减金额
                            suppAmt = cashflowCheck.getDealactivityAmount();
                        }
                        // Example: a dealing-activity total of 50 and a profit-and-loss total of
                        // 20, with a profit-and-loss main item, give 30; a supplementary total of
                        // 30 then gives 3, of 0 gives 1, and of 10 gives 2.
                        if (suppAmt.compareTo(cashflowCheck.getSuppCfAmount()) != 0) {
                            // 补充资料金额与往来科目金额不等于现金科目与损益科目的现金流量指定金额差额
                            if (cashflowCheck.getSuppCfAmount().signum() == 0) {
                                // 补充资料金额为0
                                rightStatus[1] = "1";
                            } else {
                                rightStatus[1] = "2";
                            }
                        } else {
                            rightStatus[1] = "3";
                        }
                    }
                } else {
                    // 未指定主流
                    rightStatus[0] = "1";
                }
            }
        }else if (cashflowCheck.isHasPltype()){
            // 不含现金科目 且 含损益科目，考虑与其他科目互抵掉的金额，该互抵金额为往来科目-损益科目
            if(cashflowCheck.isHasOther()){
                // Without cash entries, the expected supplementary total is the dealing-activity
                // total minus the profit-and-loss credit-minus-debit total; with no other entries
                // both codes stay 0.
                BigDecimal suppAmt =
                        cashflowCheck.getDealactivityAmount().subtract(cashflowCheck.getSuppAcctAmount());
                if (cashflowCheck.isHasCash() && (!cashflowCheck.isPlMainCf())) {
                    // 含现金科目且损益科目未指定现金流量，现金流量金额无冲减金额
                    suppAmt = cashflowCheck.getDealactivityAmount();
                }
                if (suppAmt.compareTo(cashflowCheck.getSuppCfAmount()) != 0) {
                    // 补充资料金额与往来科目金额不等于现金科目与损益科目的现金流量指定金额差额
                    if (cashflowCheck.getSuppCfAmount().signum() == 0) {
                        // 补充资料金额为0
                        rightStatus[1] = "1";
                    } else {
                        rightStatus[1] = "2";
                    }
                } else {
                    rightStatus[1] = "3";
                }
            }
        }else if (cashflowCheck.isHasSuppCf()){
            // A voucher with neither cash nor profit-and-loss entries but a supplementary item
            // gets c when those amounts sum to 0 and b otherwise; with no supplementary item it
            // gets a.
            if(cashflowCheck.getSuppCfAmount().compareTo(BigDecimal.ZERO) == 0){
                rightStatus[1] = "c";
            }else{
                rightStatus[1] = "b";
            }
        }else{
            rightStatus[1] = "a";
        }
        return rightStatus;
    }

    /**
     * Treating a missing amount as 0 keeps the running sums from ever meeting a null.
     */
    private BigDecimal passAmount(BigDecimal amount) {
        if (amount == null) {
            return BigDecimal.ZERO;
        }
        return amount;
    }

    /**
     * Any one of the three cash-type flags makes the entry a cash entry.
     */
    private boolean isCash(Row row) {
        return row.getBoolean("iscash") || row.getBoolean("isbank")
                || row.getBoolean("iscashequivalent");
    }
}
