/*
 * Assigns, clears and evaluates main and supplementary cash-flow items on voucher entries. The
 * batch overloads load entry rows per voucher, change the selected entries, record signed log
 * deltas, summarise every entry into two status codes and append SQL parameters to caller-owned
 * lists. calAndSave flushes those lists through saveData once more than DEFAULT_BATCH_SIZE status
 * rows are pending, and bookIds collects "org-booktype" keys for calBal. A separate in-memory path
 * sets statuses, descriptions and preset items directly on a voucher object or a parameter array.
 * The remaining methods check whether cash-flow designation is allowed for a period.
 */
package kd.fi.gl.util;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlBuilder;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.ext.fi.ai.PresetCashItemUtil;
import kd.bos.ext.fi.ai.presetcf.PresetCashFlowItemParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.xdb.hint.HintCondition;
import kd.bos.xdb.hint.ShardingHintContext;
import kd.bos.xdb.sharding.sql.FilterType;
import kd.fi.bd.util.PerformanceMonitor;
import kd.fi.gl.assistitem.CashFLowItemFlexValueGetter;
import kd.fi.gl.balcal.CalculatorCFs;
import kd.fi.gl.balcal.CashflowKey;
import kd.fi.gl.balcal.CashflowLog;
import kd.fi.gl.balcal.Key;
import kd.fi.gl.balcal.LogList;
import kd.fi.gl.bean.VchCfRowInfo;
import kd.fi.gl.cache.CacheKey;
import kd.fi.gl.cache.CacheKeyPrefix;
import kd.fi.gl.cache.LocalCacheHelper;
import kd.fi.gl.comassist.ComassistContext;
import kd.fi.gl.comassist.model.ComAssistTable;
import kd.fi.gl.common.AccountType;
import kd.fi.gl.common.Tuple;
import kd.fi.gl.constant.GLField;
import kd.fi.gl.constant.Voucher;
import kd.fi.gl.exception.GLErrorCode;
import kd.fi.gl.flex.FlexValueJson;
import kd.fi.gl.notice.NoticeAction;
import kd.fi.gl.notice.NoticeMessenger;

public class CashFlowItemHelper {

    /**
     * Serves two roles: the sequence name passed to DB.genLongId when log ids are created, and the
     * entity name handed to CalculatorCFs.calculator in calBal.
     */
    private static final String CashFlowName = "gl_cashflow_log";
    /**
     * Template whose '#' becomes one fcomassistNid column per common-assist key and whose '@'
     * becomes one extra ',?' per key, so columns and placeholders stay equal; with two keys both
     * counts go from 13 to 15. Each row built by getListParams must follow this column order.
     */
    private static final String insertCashLogSql =
            "INSERT INTO t_gl_cashflow_log(FID,FCREATETIME,FVOUCHERID,FORGID,FBOOKTYPEID,FPERIODID,"
                    + "FCFITEMID,FCURRENCYID,FASSGRPID,#FAMOUNT,FCOUNT,FOPERATION,FCALCULATED) "
                    + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?@)";

    private CashFlowItemHelper() {
    }

    private static final Log logger = LogFactory.getLog(CashFlowItemHelper.class);
    /**
     * Shared, mutable statistics: every saveData call adds its elapsed times here, and
     * LogFacts.init resets them.
     */
    public static LogFacts logFacts = new LogFacts();

    /**
     * calAndSave flushes only when the pending voucher-status rows exceed this value, so the first
     * flush happens at 1001 rows.
     */
    public static final int DEFAULT_BATCH_SIZE = 1000;
    /**
     * Field list for the gl_voucher query; getSelectField replaces '#' with the comassist aliases,
     * each already ending in a comma, so they sit just before the masterid field. With zero keys
     * the '#' simply disappears.
     */
    private static String SELECT = "id,org,billstatus,booktype,period,localcur,mainstatus,suppstatus,entries.id,"
            + "entries.creditlocal,entries.debitlocal,entries.maincfitem,entries.maincfassgrp,entries.maincfamount,"
            + "entries.suppcfitem,entries.suppcfamount,#entries.account.masterid masterid, entries.account.accounttable accounttable,"
            + "entries.maincfitem.direction,entries.assgrp";

    /**
     * Parameter order matches the arrays built by defaultParam: main item, main amount, main
     * assist group, supplementary item, supplementary amount, entry id.
     */
    private static String UPDATECF =
            "update t_gl_voucherentry set fmaincfitemid=?,fmaincfamount=?,fmaincfassgrpid=?,"
                    + "fsuppcfitemid=?,fsuppcfamount=? where fentryid = ?";

    /**
     * Parameters come from the rows {main status, supplementary status, voucher id} added by the
     * calVoucherStatus overloads.
     */
    private static String UPDATESTATUS = "update t_gl_voucher set fmainstatus=?, fsuppstatus=? where fid=?";

    /**
     * @param dataMap       待计算的分录id<br>
     * @param type          指定主现流，补充现流，全部指定<br>
     * @param bookIds       orgId+bookId（用于整理现金流量数据）<br>
     * @param paramsList    组装现金流量分析数据， <br>
     * @param vchParams     更新的凭证状态<br>
     * @param entryParams   更新的分录的现金流量信息<br>
     * @param vchIds        凭证id<br>
     */
    public static void batchCalVoucherStatus(Map<Long, List<Long>> dataMap, String type, Set<String> bookIds,
                                             List<Object[]> paramsList, List<Object[]> vchParams,
                                             List<Object[]> entryParams, Set<Long> vchIds) {

        // Rows are grouped by voucher while streaming: the query is ordered by id, so each
        // voucher's rows are contiguous and a change of id closes the previous group. The value 0
        // marks that no group has started yet. Example: ids 5, 5, 7 give {5: two rows, 7: one
        // row}.
        Map<Long, List<VchCfRowInfo>> vchInfoMap = new HashMap<>(dataMap.size());
        // Number of common-assist slots; it drives both the comassist fields selected and how many
        // values each VchCfRowInfo is built with.
        int size = ComAssistTable.getMaxCommonAssistKeys().size();
        try (DataSet ds = QueryServiceHelper.queryDataSet("CashFlowItemHelper", "gl_voucher",
                getSelectField(size), new QFilter("id", "in", dataMap.keySet()).toArray(), "id")) {
            List<VchCfRowInfo> vRowInfos = new ArrayList<>(10);
            long voucherId = 0;
            for (Row row : ds) {
                if (voucherId != 0 && row.getLong("id") != voucherId) {
                    vchInfoMap.put(voucherId, vRowInfos);
                    vRowInfos = new ArrayList<>(10);
                }
                vRowInfos.add(new VchCfRowInfo(row, size));
                voucherId = row.getLong("id");
            }
            // Stores the last open group; if the query returned no rows the id is still 0 and
            // nothing is stored.
            if (voucherId != 0) {
                vchInfoMap.put(voucherId, vRowInfos);
            }
        }
        // Vouchers are visited in HashMap order; a voucher id absent from the query result never
        // reaches calVoucherStatus.
        for (Map.Entry<Long, List<VchCfRowInfo>> entry : vchInfoMap.entrySet()) {
            Long voucherId = entry.getKey();
            List<VchCfRowInfo> vchRowInfos = entry.getValue();
            calVoucherStatus(voucherId, vchRowInfos, dataMap.get(voucherId), type, bookIds,
                    paramsList, vchParams, entryParams, vchIds);
        }
    }

    /**
     * @param voucherId     待计算的凭证id<br>
     * @param vchRowInfos   待计算的凭证分录记录<br>
     * @param entryId       待计算的分录id<br>
     * @param type          指定主现流，补充现流，全部指定<br>
     * @param bookIds       orgId+bookId（用于整理现金流量数据）<br>
     * @param paramsList    组装现金流量分析数据， <br>
     * @param vchParams     更新的凭证状态<br>
     * @param entryParams   更新的分录的现金流量信息<br>
     * @param vchIds        凭证id<br>
     */
    public static void calVoucherStatus(long voucherId, List<VchCfRowInfo> vchRowInfos, List<Long> entryId,
                                        String type, Set<String> bookIds, List<Object[]> paramsList,
                                        List<Object[]> vchParams, List<Object[]> entryParams, Set<Long> vchIds) {
        // Collects signed cash-flow deltas for this voucher; on this path only removals are
        // recorded, never additions.
        LogList<CashflowKey> cashFlowLogList = new LogList<>();
        int size = ComAssistTable.getMaxCommonAssistKeys().size();
        // When common-assist keys exist, the distinct comassist values of all rows, per account
        // table and slot, seed one context shared by every wrapper of this voucher; with no keys
        // the context starts from an empty map.
        Map<Long, Map<Integer, Set<Long>>> map = size > 0 ? collectComAssistData(vchRowInfos, size) : new HashMap<>();
        ComassistContext context = new ComassistContext();
        context.init(map);
        VoucherEntriesSummary summary = new VoucherEntriesSummary();
        VchCfWrapper cfWrapper = null;
        // Org, book type and period are taken from the first row only and later passed to
        // updateBalance for every log row of this voucher.
        long orgId = 0;
        long bookTypeId = 0;
        long periodId = 0;

        for (VchCfRowInfo entry : vchRowInfos) {
            long id = entry.getEntryId();
            if (orgId == 0) {
                orgId = entry.getOrgId();
                bookTypeId = entry.getBookTypeId();
                periodId = entry.getPeriodId();
            }
            // A wrapper is built for every row, not only the selected ones, because calculateEntry
            // below needs all entries to total the voucher.
            cfWrapper = new VchCfRowWrapper(entry, context);
            // Entries not listed keep their stored values and add no entry update row.
            if (entryId.contains(id)) {
                Object[] entryParam = defaultParam(entry);
                // Type "1" clears both the main and the supplementary item. Each removal is logged
                // before the wrapper is cleared, because addLogList reads the item and amount from
                // the wrapper; clearing first would log item 0 with a zero amount.
                if ("1".equals(type)) {
                    if (entry.getMaincfItemId() != 0) {
                        addLogList(cashFlowLogList, cfWrapper, -1, 1, entry.getMaincfassgrpId(), entry.getLocalcurId());
                        cfWrapper.setMaincfItem(null);
                        cfWrapper.setMaincfAmt(BigDecimal.ZERO);

                        // Slots 0 to 2 of the UPDATECF parameters: main item, main amount and main
                        // assist group, all set to zero.
                        entryParam[0] = 0;
                        entryParam[1] = BigDecimal.ZERO;
                        entryParam[2] = 0;
                    }
                    if (entry.getSuppcfItemId() != 0) {
                        addLogList(cashFlowLogList, cfWrapper, -1, 2, 0L, entry.getLocalcurId());
                        cfWrapper.setSuppcfItem(null);
                        cfWrapper.setSuppcfAmt(BigDecimal.ZERO);

                        // Slots 3 and 4: supplementary item and amount.
                        entryParam[3] = 0;
                        entryParam[4] = BigDecimal.ZERO;
                    }
                } else if ("2".equals(type)) {
                    if (entry.getSuppcfItemId() != 0) {
                        addLogList(cashFlowLogList, cfWrapper, -1, 2, 0L, entry.getLocalcurId());
                    }
                    cfWrapper.setSuppcfItem(null);
                    cfWrapper.setSuppcfAmt(BigDecimal.ZERO);

                    entryParam[3] = 0;
                    entryParam[4] = BigDecimal.ZERO;
                }
                entryParams.add(entryParam);
            }
            // Runs after any clearing, so the summary and the status below reflect the new state
            // of the entry.
            calculateEntry(summary, cfWrapper);
        }
        // item1 is the main status and item2 the supplementary status, queued in the order
        // UPDATESTATUS expects.
        Tuple<String, String> status = calStatus(summary);
        vchParams.add(new Object[] {status.item1, status.item2, voucherId});
        vchIds.add(voucherId);
        // The rows pushed into the shared lists stay there until a flush; calAndSave writes them
        // only past the batch threshold.
        calAndSave(bookIds, paramsList, entryParams, vchParams, cashFlowLogList, orgId, bookTypeId, periodId, voucherId,
                vchIds);
    }

    /**
     * Builds, per account table, the set of comassist values seen in each slot; slot i reads index
     * i-1, so every row must carry at least size values. Example: two rows of table 10 with [3,4]
     * and [3,9] give {10: {1: {3}, 2: {4, 9}}}.
     */
    private static Map<Long, Map<Integer, Set<Long>>> collectComAssistData(List<VchCfRowInfo> vRowInfos, int size) {
        Map<Long, Map<Integer, Set<Long>>> map = new HashMap<>();
        for (VchCfRowInfo row : vRowInfos) {
            long accttable = row.getAccounttableId();
            Map<Integer, Set<Long>> setMap = map.computeIfAbsent(accttable, x -> new HashMap<>());
            List<Long> comassistIds = row.getComassistIds();
            for (int i = 1; i <= size; i++) {
                Set<Long> ids = setMap.computeIfAbsent(i, x -> new HashSet<>());
                ids.add(comassistIds.get(i - 1));
            }
        }
        return map;
    }

    /**
     *
     * @param paramsList  组装现金流量分析数据， <br>
     * @param vchParams   更新的凭证状态<br>
     * @param entryParams 更新的分录的现金流量信息<br>
     * @param voucherIds  凭证id<br>
     */
    public static void saveData(List<Object[]> paramsList, List<Object[]> vchParams, List<Object[]> entryParams,
                                Set<Long> voucherIds) {
        // Runs in its own new transaction. Order: entry cash-flow updates, log inserts, voucher
        // status updates, the asynchronous record call, then the notice. Any exception marks the
        // transaction for rollback and is rethrown as a KDBizException; the lists are cleared only
        // after success, so on failure they still hold their data.
        try (TXHandle tx = TX.requiresNew("calVoucherStatus")) {
            try {
                long calAndSaveStart = System.currentTimeMillis();
                DBRoute gl = DBRoute.of("gl");
                if (!entryParams.isEmpty()) {
                    // The sharding hint restricts routing of this batch to the voucher ids in the
                    // set and is closed right after the update.
                    try (ShardingHintContext ignored = ShardingHintContext.create("t_gl_voucher", new HintCondition("fid", FilterType.in_range, voucherIds))) {
                        DB.executeBatch(gl, UPDATECF, entryParams);
                    }
                }
                if (!paramsList.isEmpty()) {
                    // The insert statement is rebuilt on each call from the current number of
                    // common-assist keys.
                    DB.executeBatch(gl, getInsertCashLogSql(), paramsList);
                }
                if (!vchParams.isEmpty()) {
                    DB.executeBatch(gl, UPDATESTATUS, vchParams);
                }
                if (!voucherIds.isEmpty()) {
                    List<String> vchIds =
                            voucherIds.stream().map(o -> String.valueOf(o)).collect(Collectors.toList());
                    // Voucher ids are passed on as strings.
                    IctRecordUtil.asyncIctRecordCfValue(vchIds);
                }
                long publishStart = System.currentTimeMillis();
                // The notice covers every voucher id still in the set; the caller's lists are then
                // emptied in place, so the same list objects can keep collecting.
                NoticeMessenger.delivery(voucherIds.toArray(new Long[0]), NoticeAction.SEND_CF);
                vchParams.clear();
                entryParams.clear();
                voucherIds.clear();
                paramsList.clear();
                long calAndSaveEnd = System.currentTimeMillis();
                // Both costs are added to the shared logFacts; the publish cost spans from the
                // notice to the end, clearing included.
                logFacts.saveTotalCost += (calAndSaveEnd - calAndSaveStart);
                logFacts.publishTotalCost += (calAndSaveEnd - publishStart);

                logger.info("[T_preset]calAndSave_cost: {} ms, pulish_cost: {} ms", (calAndSaveEnd - calAndSaveStart),
                        (calAndSaveEnd - publishStart));
            } catch (Exception ex) {
                tx.markRollback();
                throw new KDBizException(GLErrorCode.SYS_ERR, ex);
            }
        }
    }

    /**
     * Always turns this voucher's log deltas into insert rows; a database write happens only when
     * the pending status rows pass DEFAULT_BATCH_SIZE, so smaller batches wait for a later
     * saveData call.
     */
    private static void calAndSave(Set<String> bookIds, List<Object[]> paramsList, List<Object[]> entryParams,
                                   List<Object[]> vchParams, LogList<CashflowKey> cashFlowLogList, long orgId,
                                   long bookTypeId, long periodId, long voucherId, Set<Long> voucherIds) {

        updateBalance(cashFlowLogList, bookIds, paramsList, orgId, bookTypeId, periodId, voucherId);

        if (vchParams.size() > DEFAULT_BATCH_SIZE) {
            saveData(paramsList, vchParams, entryParams, voucherIds);
        }

    }

    /**
     * @param dataMap      凭证设置是<分录id, 金额><br>
     * @param itemMap      批量确认是<分录id, 主现流id><br>
     * @param type         指定主现流，补充现流，全部指定<br>
     * @param bookIds      orgId+bookId（用于整理现金流量数据）<br>
     * @param paramsList   组装现金流量分析数据， <br>
     * @param vchParams    更新的凭证状态<br>
     * @param entryParams  更新的分录的现金流量信息<br>
     * @param vchIds       凭证id<br>
     * @param cfItemMap    key是id value是现金流量项目 key = 批量指定时候的指定id，指定时动态添加，切记修改key的创建<br>
     * @param assgrpId     指定确认时候可能要用到的辅助信息，凭证不参与指定时候需要<br>
     */
    public static void batchCalVoucherStatus(Map<Long, Map<Long, BigDecimal>> dataMap,
                                             Map<Long, Map<Long, Long>> itemMap, String type, Set<String> bookIds,
                                             List<Object[]> paramsList, List<Object[]> vchParams,
                                             List<Object[]> entryParams, Set<Long> vchIds,
                                             Map<Long, DynamicObject> cfItemMap, Long assgrpId) {

        // Same grouping as the other overload: rows arrive ordered by id and a change of id closes
        // the previous voucher's group, with 0 meaning no group yet.
        Map<Long, List<VchCfRowInfo>> vchInfoMap = new HashMap<>(dataMap.size());
        int size = ComAssistTable.getMaxCommonAssistKeys().size();
        try (DataSet ds = QueryServiceHelper.queryDataSet("CashFlowItemHelper", "gl_voucher",
                getSelectField(size), new QFilter("id", "in", dataMap.keySet()).toArray(), "id")) {
            List<VchCfRowInfo> vRowInfos = new ArrayList<>(10);
            long voucherId = 0;
            for (Row row : ds) {
                if (voucherId != 0 && row.getLong("id") != voucherId) {
                    vchInfoMap.put(voucherId, vRowInfos);
                    vRowInfos = new ArrayList<>(10);
                }
                vRowInfos.add(new VchCfRowInfo(row, size));
                voucherId = row.getLong("id");
            }
            if (voucherId != 0) {
                vchInfoMap.put(voucherId, vRowInfos);
            }
        }
        for (Map.Entry<Long, List<VchCfRowInfo>> entry : vchInfoMap.entrySet()) {
            Long voucherId = entry.getKey();
            List<VchCfRowInfo> vchRowInfos = entry.getValue();
            // Each voucher gets its own entry-to-amount map from dataMap and entry-to-item map
            // from itemMap; cfItemMap and assgrpId are shared by all vouchers.
            calVoucherStatus(voucherId, vchRowInfos, dataMap.get(voucherId), itemMap.get(voucherId), type, bookIds,
                    paramsList, vchParams, entryParams, vchIds, cfItemMap, assgrpId);
        }
    }

    /**
     * @param voucherId     凭证id<br>
     * @param vRowInfos     凭证分录记录<br>
     * @param designMap     凭证设置是<分录id, 金额><br>
     * @param itemMap        凭证<分录id, 主现流id><br>
     * @param type          指定主现流，补充现流，全部指定<br>
     * @param vchParam      更新的凭证状态<br>
     * @param logParamsList 组装现金流量分析数据， <br>
     * @param entryParams   更新的分录的现金流量信息<br>
     * @param bookIds       orgId+bookId（用于整理现金流量数据）<br>
     * @param voucherIds   凭证id<br>
     */
    public static void calVoucherStatus(long voucherId, List<VchCfRowInfo> vRowInfos,
                                        Map<Long, BigDecimal> designMap, Map<Long, Long> itemMap, String type,
                                        Set<String> bookIds, List<Object[]> logParamsList, List<Object[]> vchParam,
                                        List<Object[]> entryParams, Set<Long> voucherIds,
                                        Map<Long, DynamicObject> cfItemMap, Long assgrpId) {
        // Unlike the clearing overload, this one logs both removals of old items and additions of
        // new ones.
        LogList<CashflowKey> cashFlowLogList = new LogList<>();
        long orgId = 0;
        long bookTypeId = 0;
        long periodId = 0;

        int size = ComAssistTable.getMaxCommonAssistKeys().size();
        // Distinct comassist values per account table and slot seed one context shared by all
        // wrappers of this voucher.
        Map<Long, Map<Integer, Set<Long>>> map = size > 0 ? collectComAssistData(vRowInfos, size) : new HashMap<>();
        ComassistContext context = new ComassistContext();
        context.init(map);

        VoucherEntriesSummary summary = new VoucherEntriesSummary();
        VchCfWrapper wrapper = null;
        Object[] entryParam = null;
        DynamicObject cfItem = null;
        boolean isdealactivity = false;
        for (VchCfRowInfo entry : vRowInfos) {
            if (orgId == 0) {
                orgId = entry.getOrgId();
                bookTypeId = entry.getBookTypeId();
                periodId = entry.getPeriodId();
            }
            long entryId = entry.getEntryId();
            wrapper = new VchCfRowWrapper(entry, context);

            // An entry is designated only when designMap has a non-null amount for it; other
            // entries are summarised without change.
            if (designMap.get(entryId) != null) {
                entryParam = defaultParam(entry);
                Long itemId = itemMap.get(entryId);
                // An explicit assgrpId overrides the entry's own assist group when the cash-flow
                // assist group is derived.
                Long assgrpIdParam = assgrpId;
                if (null == assgrpIdParam) {
                    assgrpIdParam = entry.getAssgrpId();
                }
                // Type "1" assigns a main item taken from cfItemMap by the designated item id; any
                // other type assigns a supplementary item.
                if ("1".equals(type)) {

                    cfItem = cfItemMap.get(itemId);
                    isdealactivity = cfItem.getBoolean("isdealactivity");

                    // The old main item is logged as a removal with its stored assist group before
                    // being replaced.
                    if (entry.getMaincfItemId() != 0) {
                        addLogList(cashFlowLogList, wrapper, -1, 1, entry.getMaincfassgrpId(), entry.getLocalcurId());
                        if (entry.getSuppcfItemId() != 0) {
                            // Here the profit-and-loss test reads pltype directly. The old
                            // supplementary item is removed when the account's profit-and-loss
                            // flag equals the new item's isdealactivity flag, the complement of
                            // the cases in which setMainCF sets one. Example: a profit-and-loss
                            // account given a dealing-activity item loses its supplementary item.
                            boolean isPL = !"0".equals(wrapper.getAccount().getString("pltype"));
                            // 待删除的补充现流需要在原来补充现流中是异或的关系，并且新的主现流不是异或的关系，删除
                            if ((isPL && isdealactivity) || (!isPL && !isdealactivity)) {
                                addLogList(cashFlowLogList, wrapper, -1, 2, 0L, entry.getLocalcurId());
                                wrapper.setSuppcfItem(null);
                                wrapper.setSuppcfAmt(BigDecimal.ZERO);
                                entryParam[3] = 0;
                                entryParam[4] = BigDecimal.ZERO;
                            }
                        }
                    }
                    // The wrapper gets the new item and amount before the addition is logged, so
                    // the log carries the new item's masterid and amount.
                    wrapper.setMaincfItem(cfItem);
                    wrapper.setMaincfAmt(designMap.get(entryId));

                    entryParam[0] = itemId;
                    entryParam[1] = designMap.get(entryId);

                    // Derived from the account assist group and the chosen item; the same value
                    // goes into the entry update and the log key.
                    long mainCFAssgrp = getCashAssFromAccountAss(assgrpIdParam, cfItem.getLong("id"), orgId);
                    entryParam[2] = mainCFAssgrp;

                    // A zero item id still writes the assignment but logs no addition.
                    if (itemId != 0) {
                        addLogList(cashFlowLogList, wrapper, 1, 1, mainCFAssgrp, entry.getLocalcurId());
                    }
                } else {
                    if (entry.getSuppcfItemId() != 0) {
                        addLogList(cashFlowLogList, wrapper, -1, 2, 0L, entry.getLocalcurId());
                    }

                    // The supplementary item is loaded by id from the cache rather than taken from
                    // cfItemMap.
                    cfItem = BusinessDataServiceHelper.loadSingleFromCache(itemId, "gl_cashflowitem");

                    wrapper.setSuppcfItem(cfItem);
                    wrapper.setSuppcfAmt(designMap.get(entryId));

                    entryParam[3] = itemId;
                    entryParam[4] = designMap.get(entryId);
                    // As for main items, a zero id logs no addition.
                    if (itemId != 0) {
                        addLogList(cashFlowLogList, wrapper, 1, 2, 0L, entry.getLocalcurId());
                    }

                }
                entryParams.add(entryParam);
            }
            calculateEntry(summary, wrapper);
        }
        // The voucher id and its status row join the shared batch, which calAndSave may flush.
        voucherIds.add(voucherId);
        Tuple<String, String> status = calStatus(summary);
        vchParam.add(new Object[] {status.item1, status.item2, voucherId});
        calAndSave(bookIds, logParamsList, entryParams, vchParam, cashFlowLogList, orgId, bookTypeId, periodId,
                voucherId, voucherIds);
    }

    /**
     * Snapshot of the entry's stored cash-flow values in UPDATECF order; callers overwrite only
     * the slots they change, so the others are rewritten with their current values.
     */
    private static Object[] defaultParam(VchCfRowInfo rowInfo) {
        return new Object[] {rowInfo.getMaincfItemId(), rowInfo.getMaincfAmt(), rowInfo.getMaincfassgrpId(),
                rowInfo.getSuppcfItemId(), rowInfo.getSuppcfAmt(), rowInfo.getEntryId()};
    }

    // 设置现金流量和同时含有现金与对应科目且科目核算主现流项，的现金流量辅助项
    private static Long getCashAssFromAccountAss(Long accountAssgrpId, Long cashflowId, long orgId) {
        // Zero means no account assist group, and 0 is returned without any lookup; otherwise the
        // assvals JSON of the gl_assist record is read and the cash-flow assist value for the item
        // and org is taken from it.
        if (accountAssgrpId == 0) {
            return 0L;
        }
        DynamicObject assist =
                BusinessDataServiceHelper.loadSingleFromCache(accountAssgrpId, "gl_assist", "id,assvals");
        String assistValue = assist.getString("assvals");

        CashFLowItemFlexValueGetter cashFLowItemFlexValueGetter = new CashFLowItemFlexValueGetter();
        return cashFLowItemFlexValueGetter.getFromAccountFlexValueJson(new FlexValueJson(assistValue), cashflowId,
                orgId);
    }

    /**
     * @param negate          乘-1操作符<br>
     * @param type            1是主现流，2是补充现流<br>
     * @param loccur          本位币Id<br>
     */
    private static void addLogList(LogList<CashflowKey> cashFlowLogList, VchCfWrapper wrapper, int negate, int type,
                                   long assgrpId, long loccur) {
        // Reads item and amount for the slot given by type (1 main, otherwise supplementary) from
        // the wrapper's current state, keys the log by item masterid, currency, assist group and
        // the wrapper's comassist ids, and records a count of 1; negate -1 flips the log through
        // CashflowLog.negate. A missing item is keyed as 0.
        long itemId;
        BigDecimal amt;
        if (1 == type) {
            itemId = wrapper.getMaincfItem() == null ? 0L : wrapper.getMaincfItem().getLong("masterid");
            amt = wrapper.getMaincfAmt();
        } else {
            itemId = wrapper.getSuppcfItem() == null ? 0L : wrapper.getSuppcfItem().getLong("masterid");
            amt = wrapper.getSuppcfAmt();
        }
        List<Long> comassistIds = wrapper.getComassistIds();
        CashflowKey cashFlowKey =
                new CashflowKey(itemId, loccur, assgrpId, comassistIds);
        CashflowLog cashFlowLog = new CashflowLog();
        cashFlowLog.setAmount(amt);
        cashFlowLog.setCount(1);
        if (negate == -1) {
            cashFlowLog.negate();
        }
        cashFlowLogList.add(cashFlowKey, cashFlowLog);
    }

    // 拼SELECT字段
    public static String getSelectField(int size) {
        // Example: with size 2 the '#' becomes "entries.comassist1 comassist1,entries.comassist2
        // comassist2,".
        return SELECT.replace("#", getDynVchComassistField(size));
    }

    private static String getDynVchComassistField(int size) {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= size; i++) {
            // Each field ends with a comma because the template continues with another field after
            // '#'.
            sb.append("entries.comassist").append(i).append(" comassist").append(i).append(",");
        }
        return sb.toString();
    }

    // 拼插入Sql语句
    private static String getInsertCashLogSql() {
        int size = ComAssistTable.getMaxCommonAssistKeys().size();
        // Example with two keys: '#' becomes "fcomassist1id,fcomassist2id," and '@' becomes
        // ",?,?", adding two columns and two placeholders.
        return insertCashLogSql.replace("#", dynComassistField(size)).replace("@", dynParam(size));
    }

    private static String dynComassistField(int size) {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= size; i++) {
            sb.append("fcomassist").append(i).append("id,");
        }
        return sb.toString();
    }

    private static String dynParam(int size) {
        StringBuilder sb = new StringBuilder();
        // Each extra placeholder starts with a comma since it follows the fixed ones.
        for (int i = 0; i < size; i++) {
            sb.append(",?");
        }
        return sb.toString();
    }

    /**
     * Turns one voucher's log deltas into insert rows for a single period and records the
     * "org-booktype" key that calBal later splits on '-'.
     */
    public static void updateBalance(LogList<CashflowKey> cashFlowLogList, Set<String> orgBook, List<Object[]> paramList,
                                     long orgId, long bookTypeId, long periodId, long voucherId) {

        Map<Long, LogList<CashflowKey>> cfLogData = new HashMap<>();
        // The map always holds this period; whether any rows result depends only on the entries in
        // the log list.
        cfLogData.put(periodId, cashFlowLogList);

        if (cashFlowLogList.size() != 0) {
            cfLogData.put(periodId, cashFlowLogList);

        }

        // Every row from this path is marked with the operation "submit".
        String operate = "submit";
        List<Object[]> logParams = getListParams(orgId, bookTypeId, voucherId, cfLogData, operate);
        paramList.addAll(logParams);
        orgBook.add(orgId + "-" + bookTypeId);
    }

    private static List<Object[]> getListParams(long orgId, long bookTypeId, long voucherId,
                                                Map<Long, LogList<CashflowKey>> logListMap, String operate) {

        // Builds one row per non-zero log in INSERT column order: new id, current time, voucher,
        // org, book type, period, the key values, amount, count, operation, and false for the
        // calculated flag. Key values are emitted in the order getKeyValues returns them, which
        // must line up with the item, currency, assist group and comassist columns.
        List<Object[]> result = new ArrayList<>(logListMap.size());
        for (Map.Entry<Long, LogList<CashflowKey>> entry : logListMap.entrySet()) {
            long periodId = entry.getKey();
            LogList<CashflowKey> logList = entry.getValue();
            Map<CashflowKey, kd.fi.gl.balcal.Log> balMap = logList.getData();
            for (Map.Entry<? extends Key, kd.fi.gl.balcal.Log> logEntry : balMap.entrySet()) {
                Long[] groupKey = logEntry.getKey().getKeyValues();
                List<Object> params = new ArrayList<>(groupKey.length + 6);
                // Ids come from DB.genLongId under the log name.
                long id = getIdOnCashFlow();
                params.add(id);
                params.add(new Date());
                params.add(voucherId);
                params.add(orgId);
                params.add(bookTypeId);
                params.add(periodId);
                for (long l : groupKey) {
                    params.add(l);
                }
                CashflowLog cashLog = (CashflowLog)logEntry.getValue();
                // Logs whose value is zero are skipped and add no row.
                if (cashLog.isZero()) {
                    continue;
                }
                params.add(cashLog.getAmount());
                params.add(cashLog.getCount());
                params.add(operate);
                params.add(false);
                result.add(params.toArray());
            }
        }

        return result;
    }

    private static long getIdOnCashFlow() {
        return DB.genLongId(CashFlowName);
    }

    /**
     * Each key has the form "org-booktype" written by updateBalance; "100-7" triggers calculation
     * for org 100 and book type 7 under the log name.
     */
    public static void calBal(Set<String> orgBooktypes) {
        for (String bookId : orgBooktypes) {
            String[] ids = bookId.trim().split("-");
            CalculatorCFs.calculator(Long.parseLong(ids[0]), Long.parseLong(ids[1]), null, CashFlowName, false);
        }
    }

    /**
     * Adds one wrapped entry to the running summary. Entries without an account are ignored.
     * Cash-account entries add debit minus credit to the cash total and stop there; every other
     * entry is classed as profit-and-loss or not by pltype, and its main and supplementary
     * designations are accumulated.
     */
    private static void calculateEntry(VoucherEntriesSummary result, VchCfWrapper vchEntry) {
        DynamicObject accDyn = vchEntry.getAccount();
        if (null == accDyn) {
            return;
        }
        BigDecimal creditLoc = vchEntry.getCreditlocal();
        BigDecimal debitLoc = vchEntry.getDebitlocal();
        // Local debit and credit totals include cash and non-cash entries alike.
        result.getDebitLocTotal().accumulate(debitLoc);
        result.getCreditLocTotal().accumulate(creditLoc);

        if (GLUtil.isCashAcct(vchEntry.getAccount())) {
            if (!result.isExistsCashAccount()) {
                result.setExistsCashAccount(true);
            }
            // Example: a cash entry with debit 100 and credit 0 raises the cash total by 100; one
            // with credit 40 lowers it by 40.
            result.setCashAccountDebitTotal(result.getCashAccountDebitTotal().add(debitLoc).subtract(creditLoc));

            return;
        }

        boolean isPlAccount = !"0".equals(vchEntry.getAccount().getString("pltype"));
        if (!result.isExistsNotCachNotPlAccount() && !isPlAccount) {
            result.setExistsNotCachNotPlAccount(true);
        }
        if (!result.isExistsPlAccount() && isPlAccount) {
            result.setExistsPlAccount(true);
        }
        DynamicObject maincf = vchEntry.getMaincfItem();
        BigDecimal mainCfAmt = vchEntry.getMaincfAmt();

        if (maincf != null) {
            if (!result.isMainCfDesignated()) {
                result.setMainCfDesignated(true);
            }
            boolean in = true;
            // An outflow item, direction "o", subtracts its amount from the designated main total;
            // any other direction adds it. Example: inflow 100 and outflow 30 give 70.
            if ("o".equals(maincf.getString("direction"))) {
                result.setDesiginatedMainAmt(result.getDesiginatedMainAmt().subtract(mainCfAmt));
                in = false;
            } else {
                result.setDesiginatedMainAmt(result.getDesiginatedMainAmt().add(mainCfAmt));
            }
            boolean isDealActivity = maincf.getBoolean("isdealactivity");
            if (!result.isMainCfDesignatedOnPlAcct() && isPlAccount) {
                result.setMainCfDesignatedOnPlAcct(true);
            }
            // For dealing-activity items the same signed amount is also summed separately;
            // setSuppStatus uses that sum.
            if (isDealActivity) {
                BigDecimal amtOnActivities = result.getAmtOnActivities();
                amtOnActivities = in ? amtOnActivities.add(mainCfAmt) : amtOnActivities.subtract(mainCfAmt);
                result.setAmtOnActivities(amtOnActivities);
            }
        }
        if (isPlAccount) {
            // Net profit grows by credit minus debit: a revenue credit of 50 adds 50, an expense
            // debit of 80 subtracts 80.
            result.setNetProfit(result.getNetProfit().add(creditLoc).subtract(debitLoc));
        }
        if (vchEntry.getSuppcfItem() != null) {
            BigDecimal suppCfAmt = vchEntry.getSuppcfAmt();
            // Supplementary amounts are summed without regard to item direction.
            result.setDesiginatedSuppAmt(result.getDesiginatedSuppAmt().add(suppCfAmt));
            if (!result.isSuppCfDesignated()) {
                result.setSuppCfDesignated(true);
            }
        }
    }

    /**
     * 计算凭证状态，不保存
     * @param vchDyn 待计算凭证
     * @param localSet 为true时现金科目分录也参与补充现流计算
     */
    public static void calculateEntry(DynamicObject vchDyn, boolean localSet) {
        // Source type "1" forces both statuses to "0" and returns early, so description and totals
        // are not refreshed.
        if ("1".equals(vchDyn.getString("sourcetype"))) {
            vchDyn.set("mainstatus", "0");
            vchDyn.set("suppstatus", "0");
            return;
        }
        // The summary drives a decision tree on which account kinds are present. When cash is
        // present and a main item is designated, the main status is "3" if the designated main
        // total equals the cash total and "2" otherwise; without a designation it is "1". Without
        // cash the main status is "0" in every branch, and the supplementary status comes from
        // setSuppStatus or is fixed.
        VoucherEntriesSummary result = calculateCashFlowOnVch(vchDyn, localSet);
        // 有现金科目
        if (result.isExistsCashAccount()) {
            // 有损益科目
            if (result.isExistsPlAccount()) {
                // 主现流存在
                if (result.isMainCfDesignated()) {
                    // 现金科目借方合计 结果是否与 损益科目+投资或筹资科目指定金额合计 一致
                    if (result.getDesiginatedMainAmt().compareTo(result.getCashAccountDebitTotal()) == 0) {
                        vchDyn.set("mainstatus", "3");
                    } else {
                        vchDyn.set("mainstatus", "2");
                    }
                    setSuppStatus(vchDyn, result);
                    // 主现流不存在
                } else {
                    vchDyn.set("mainstatus", "1");
                    // 是否生成补充现流
                    if (localSet) {
                        // In this decision tree localSet is consulted only here: with cash and
                        // profit-and-loss accounts but no main item, the supplementary status is
                        // computed only when localSet is true, else fixed at "0".
                        setSuppStatus(vchDyn, result);
                    } else {
                        vchDyn.set("suppstatus", "0");
                    }
                }
            } else {
                // 有非现非损
                if (result.isExistsNotCachNotPlAccount()) {
                    // 主现流存在
                    if (result.isMainCfDesignated()) {
                        // 现金科目借方合计 结果是否与 损益科目+投资或筹资科目指定金额合计 一致
                        if (result.getDesiginatedMainAmt().compareTo(result.getCashAccountDebitTotal()) == 0) {
                            vchDyn.set("mainstatus", "3");
                        } else {
                            vchDyn.set("mainstatus", "2");
                        }
                    } else {
                        vchDyn.set("mainstatus", "1");
                    }
                    setSuppStatus(vchDyn, result);
                } else {
                    vchDyn.set("mainstatus", "0");
                    vchDyn.set("suppstatus", "0");
                }
            }
        } else {
            // 没有现金科目，但有损益科目
            if (result.isExistsPlAccount()) {
                vchDyn.set("mainstatus", "0");
                // 设置补充现流
                if (result.isExistsNotCachNotPlAccount()) {
                    setSuppStatus(vchDyn, result);
                } else {
                    vchDyn.set("suppstatus", "0");
                }
                // 没有损益科目，但有非现非损科目
            } else {
                // With neither cash nor profit-and-loss accounts, a designated supplementary total
                // of exactly zero yields "c", any other total "b", and no designation "a".
                if (result.isExistsNotCachNotPlAccount()) {
                    vchDyn.set("mainstatus", "0");
                    if (result.isSuppCfDesignated()) {
                        if (result.getDesiginatedSuppAmt().compareTo(BigDecimal.ZERO) == 0) {
                            vchDyn.set("suppstatus", "c");
                        } else {
                            vchDyn.set("suppstatus", "b");
                        }
                    } else {
                        vchDyn.set("suppstatus", "a");
                    }
                } else {
                    vchDyn.set("mainstatus", "0");
                    vchDyn.set("suppstatus", "0");
                }
            }
        }
        // Description and totals are written after the statuses; the description is the trimmed
        // text of the first entry, or the summary's default when there are no entries.
        vchDyn.set("vdescription", result.getVchDesc());

        vchDyn.set("debitlocamount", result.getDebitLocTotal().getSum());
        vchDyn.set("creditlocamount", result.getCreditLocTotal().getSum());
    }

    /**
     * 批量计算状态，主现流状态和补充现流状态存入tuple
     * @param result 凭证汇总后的中间状态
     */
    private static Tuple<String, String> calStatus(VoucherEntriesSummary result) {

        // Same decision tree as calculateEntry on a voucher object, but it returns the codes
        // instead of setting fields. Differences: with cash and profit-and-loss accounts but no
        // main item the supplementary status is always "0", and with neither cash nor
        // profit-and-loss accounts the a/b/c rules apply without checking for other entries.
        Tuple<String, String> status = new Tuple<>();
        if (result.isExistsCashAccount()) {

            if (result.isExistsPlAccount()) {
                if (result.isMainCfDesignated()) {
                    // 现金科目借方合计 结果是否与 损益科目+投资或筹资科目指定金额合计 一致
                    if (result.getDesiginatedMainAmt().compareTo(result.getCashAccountDebitTotal()) == 0) {
                        status.item1 = "3";
                    } else {
                        status.item1 = "2";
                    }
                    setSuppStatus(status, result);
                } else {
                    status.item1 = "1";
                    status.item2 = "0";
                }
            } else if (result.isExistsNotCachNotPlAccount()) {
                if (result.isMainCfDesignated()) {
                    if (result.getDesiginatedMainAmt().compareTo(result.getCashAccountDebitTotal()) == 0) {
                        status.item1 = "3";
                    } else {
                        status.item1 = "2";
                    }
                } else {
                    status.item1 = "1";
                }
                setSuppStatus(status, result);
            } else {
                status.item1 = "0";
                status.item2 = "0";
            }
        } else {
            if (result.isExistsPlAccount()) {
                status.item1 = "0";
                if (result.isExistsNotCachNotPlAccount()) {
                    setSuppStatus(status, result);
                } else {
                    status.item2 = "0";
                }
            } else {
                status.item1 = "0";
                if (result.isSuppCfDesignated()) {
                    if (result.getDesiginatedSuppAmt().compareTo(BigDecimal.ZERO) == 0) {
                        status.item2 = "c";
                    } else {
                        status.item2 = "b";
                    }
                } else {
                    status.item2 = "a";
                }
            }
        }
        return status;
    }

    private static VoucherEntriesSummary calculateCashFlowOnVch(DynamicObject vchDyn, boolean localSet) {
        VoucherEntriesSummary result = new VoucherEntriesSummary();
        // An empty entry list returns a fresh summary without a description.
        DynamicObjectCollection entries = vchDyn.getDynamicObjectCollection("entries");
        if (entries.isEmpty()) {
            return result;
        }
        result.setVchDesc(entries.get(0).getString("edescription").trim());
        for (DynamicObject entry : entries) {
            calculateEntry(result, entry, localSet);
        }
        return result;
    }

    /**
     * Entries without an account or with a budget-type account are skipped entirely, totals
     * included. Cash entries update the cash total and stop unless localSet is true, in which case
     * they also take part in the profit-and-loss and designation sums; a cash entry is never
     * counted as not-cash-not-profit-and-loss.
     */
    private static void calculateEntry(VoucherEntriesSummary result, DynamicObject entry, boolean localSet) {
        DynamicObject accDyn = entry.getDynamicObject("account");
        if (null == accDyn || AccountType.isBudgetType(accDyn.getLong("accounttype_id"))) {
            return;
        }
        BigDecimal creditLoc = entry.getBigDecimal("creditlocal");
        BigDecimal debitLoc = entry.getBigDecimal("debitlocal");
        result.getDebitLocTotal().accumulate(debitLoc);
        result.getCreditLocTotal().accumulate(creditLoc);
        boolean isCashAcct = GLUtil.isCashAcct(accDyn);
        if (isCashAcct) {
            if (!result.isExistsCashAccount()) {
                result.setExistsCashAccount(true);
            }
            result.setCashAccountDebitTotal(result.getCashAccountDebitTotal().add(debitLoc).subtract(creditLoc));
            if (!localSet) {
                return;
            }
        }

        // Here profit-and-loss is decided by GLUtil.isPLAcct, whereas the wrapper path reads
        // pltype.
        boolean isPlAccount = GLUtil.isPLAcct(accDyn);
        if (!result.isExistsNotCachNotPlAccount() && !isPlAccount && !isCashAcct) {
            result.setExistsNotCachNotPlAccount(true);
        }
        if (!result.isExistsPlAccount() && isPlAccount) {
            result.setExistsPlAccount(true);
        }

        DynamicObject mainItem = entry.getDynamicObject("maincfitem");
        BigDecimal mainCfAmt = entry.getBigDecimal("maincfamount");

        DynamicObject suppItem = entry.getDynamicObject("suppcfitem");
        BigDecimal suppCfAmt = entry.getBigDecimal("suppcfamount");

        if (mainItem != null) {
            if (!result.isMainCfDesignated()) {
                result.setMainCfDesignated(true);
            }
            boolean in = true;
            if ("o".equals(mainItem.getString("direction"))) {
                result.setDesiginatedMainAmt(result.getDesiginatedMainAmt().subtract(mainCfAmt));
                in = false;
            } else {
                result.setDesiginatedMainAmt(result.getDesiginatedMainAmt().add(mainCfAmt));
            }
            boolean isDealActivity = mainItem.getBoolean("isdealactivity");
            if (!result.isMainCfDesignatedOnPlAcct() && isPlAccount) {
                result.setMainCfDesignatedOnPlAcct(true);
            }
            if (isDealActivity) {
                BigDecimal amtOnActivities = result.getAmtOnActivities();
                amtOnActivities = in ? amtOnActivities.add(mainCfAmt) : amtOnActivities.subtract(mainCfAmt);
                result.setAmtOnActivities(amtOnActivities);
            }
        }
        if (isPlAccount) {
            result.setNetProfit(result.getNetProfit().add(creditLoc).subtract(debitLoc));
        }
        if (suppItem != null) {
            result.setDesiginatedSuppAmt(result.getDesiginatedSuppAmt().add(suppCfAmt));
            if (!result.isSuppCfDesignated()) {
                result.setSuppCfDesignated(true);
            }
        }
    }

    private static void setSuppStatus(Tuple<String, String> tuple, VoucherEntriesSummary result) {
        // The expected supplementary amount is the dealing-activity main total minus net profit,
        // compared with the designated supplementary total. Example: no dealing-activity items and
        // a revenue credit of 50 give -50; a designated -50 yields "3", no designation "0". On a
        // mismatch the code is "0" when cash exists without a main item, else "2" if any
        // supplementary item is designated and "1" otherwise.
        BigDecimal suppAmt = result.getAmtOnActivities().subtract(result.getNetProfit());
        if (suppAmt.compareTo(result.getDesiginatedSuppAmt()) != 0) {
            if (result.isExistsCashAccount() && !result.isMainCfDesignated()) {
                tuple.item2 = "0";
            } else {
                if (result.isSuppCfDesignated()) {
                    tuple.item2 = "2";
                } else {
                    tuple.item2 = "1";
                }
            }
        } else if (suppAmt.compareTo(result.getDesiginatedSuppAmt()) == 0) {
            if (result.isSuppCfDesignated()) {
                tuple.item2 = "3";
            } else {
                tuple.item2 = "0";
            }
        }
    }

    /**
     * Same rules as the tuple version, written to the voucher's suppstatus field.
     */
    private static void setSuppStatus(DynamicObject vchDyn, VoucherEntriesSummary result) {
        BigDecimal suppAmt = result.getAmtOnActivities().subtract(result.getNetProfit());
        if (suppAmt.compareTo(result.getDesiginatedSuppAmt()) != 0) {
            if (result.isExistsCashAccount() && !result.isMainCfDesignated()) {
                vchDyn.set("suppstatus", "0");
            } else {
                if (result.isSuppCfDesignated()) {
                    vchDyn.set("suppstatus", "2");
                } else {
                    vchDyn.set("suppstatus", "1");
                }
            }
        } else if (suppAmt.compareTo(result.getDesiginatedSuppAmt()) == 0) {
            if (result.isSuppCfDesignated()) {
                vchDyn.set("suppstatus", "3");
            } else {
                vchDyn.set("suppstatus", "0");
            }
        }
    }

    /**
     * 根据预设现流项语义预设
     * @param v 凭证
     */

    public static void designCF(DynamicObject v) {
        // Source type "1" is left untouched. When the main status is "1", preset items fill
        // non-cash entries through setMainCF; otherwise, when the supplementary status is "1",
        // preset supplementary items fill entries of non-profit-and-loss accounts. Processing
        // stops at the first entry without an account, leaving later entries as they are. Statuses
        // are not recomputed here.
        if ("1".equals(v.getString("sourcetype"))) {
            return;
        }
        String mainstatus = v.getString("mainstatus");
        String suppstatus = v.getString("suppstatus");
        if ("1".equals(mainstatus)) {
            DynamicObjectCollection col = v.getDynamicObjectCollection("entries");
            long orgId = v.getLong(Voucher.id_("org"));
            for (DynamicObject entry : col) {
                DynamicObject account = entry.getDynamicObject("account");
                if (null == account) {
                    return;
                }
                if (!GLUtil.isCashAcct(account)) {
                    // The preset lookup uses the debit side when the local debit is non-zero, else
                    // the credit side; the choice is part of the cache key.
                    String field = entry.getBigDecimal("debitlocal").signum() != 0 ? "debitlocal" : "creditlocal";
                    long assgrpId = entry.getLong("assgrp_id");
                    DynamicObject[] cfItems = getPresetCFItem(orgId, assgrpId, field, account);
                    DynamicObject mainItem = cfItems[0];
                    DynamicObject suppItem = cfItems[1];

                    setMainCF(mainItem, suppItem, entry, account);

                }
            }
        } else if ("1".equals(suppstatus)) {
            DynamicObjectCollection col = v.getDynamicObjectCollection("entries");
            long orgId = v.getLong(Voucher.id_("org"));
            for (DynamicObject entry : col) {
                DynamicObject account = entry.getDynamicObject("account");
                if (null == account) {
                    return;
                }
                boolean isPL = GLUtil.isPLAcct(account);
                if (!isPL) {
                    String field = entry.getBigDecimal("debitlocal").signum() != 0 ? "debitlocal" : "creditlocal";
                    long assgrpId = entry.getLong("assgrp_id");
                    DynamicObject[] cfItems = getPresetCFItem(orgId, assgrpId, field, account);
                    DynamicObject suppItem = cfItems[1];
                    if (suppItem != null) {
                        entry.set("suppcfitem", suppItem);
                        // The supplementary amount is credit minus debit: credit 30 and debit 0
                        // give 30. An entry with no preset supplementary item keeps its current
                        // values.
                        entry.set("suppcfamount", entry.getBigDecimal("creditlocal").subtract(entry.getBigDecimal("debitlocal")));
                    }
                }
            }

        }
    }

    /**
     * Does nothing without a preset main item. The main amount is credit minus debit, sign-flipped
     * for outflow items: an expense debit of 80 with an outflow item gives (0-80)×-1 = 80. A
     * preset supplementary item is set only for a profit-and-loss account with a non-dealing item
     * (amount debit minus credit) or a non-profit-and-loss account with a dealing item (amount
     * credit minus debit).
     */
    private static void setMainCF(DynamicObject cfItem, DynamicObject suppItem, DynamicObject entry,
                                  DynamicObject account) {
        if (cfItem != null) {
            BigDecimal dc = BigDecimal.ONE;
            if ("o".equals(cfItem.getString("direction"))) {
                dc = dc.negate();
            }
            entry.set("maincfitem", cfItem);
            entry.set("maincfamount",
                    entry.getBigDecimal("creditlocal").subtract(entry.getBigDecimal("debitlocal")).multiply(dc));
            if (suppItem != null) {
                boolean isdealactivity = cfItem.getBoolean("isdealactivity");
                boolean isPL = GLUtil.isPLAcct(account);
                // 损益类 + 非筹资等活动
                if (isPL && !isdealactivity) {
                    entry.set("suppcfitem", suppItem);
                    entry.set("suppcfamount", entry.getBigDecimal("debitlocal").subtract(entry.getBigDecimal("creditlocal")));
                    // 非损益类 + 筹资等活动
                } else if (!isPL && isdealactivity) {
                    entry.set("suppcfitem", suppItem);
                    entry.set("suppcfamount", entry.getBigDecimal("creditlocal").subtract(entry.getBigDecimal("debitlocal")));
                }

            }
        }
    }

    /**
     * Two cache levels: a flag saying whether any gl_presetcashflowitem record exists, cached on
     * first use, and a map per org and account table keyed "accountId-assgrp-field". A false flag
     * returns {null, null} without further queries. Results are stored even when both items are
     * null, so a repeated key is answered from the map instead of the database.
     */
    private static DynamicObject[] getPresetCFItem(long orgId, long assgrp, String field, DynamicObject acct) {
        CacheKey existsCacheKey = CacheKey.getCacheKey(CacheKeyPrefix.GL_CashFlowPS);
        Boolean hasExist = LocalCacheHelper.get(existsCacheKey, Boolean.class);
        if (hasExist != null) {
            if(!hasExist) {
                return new DynamicObject[] {null, null};
            }
        }else {
            hasExist = QueryServiceHelper.exists("gl_presetcashflowitem", null);
            LocalCacheHelper.put(existsCacheKey, hasExist);
            if (!hasExist) {
                return new DynamicObject[] {null, null};
            }
        }

        // Example key: account 501, assist group 0, debit side gives "501-0-debitlocal".
        CacheKey cacheKey = CacheKey.getCacheKey(CacheKeyPrefix.GL_CashFlowPS, orgId, acct.getLong("accounttable_id"));
        Map<String, DynamicObject[]> items = LocalCacheHelper.get(cacheKey, Map.class);
        String key = acct.getLong("id") + "-" + assgrp + "-" + field;
        if (items != null) {
            if (items.containsKey(key)) {
                return items.get(key);
            }
            DynamicObject[] presetCF = getPresetCFItemFromDB(orgId, assgrp, field, acct);
            // A cached map is updated in place; a new map is stored only when none was cached.
            items.put(key, presetCF);
            return presetCF;

        } else {
            DynamicObject[] presetCF = getPresetCFItemFromDB(orgId, assgrp, field, acct);
            items = new HashMap<>();
            items.put(key, presetCF);
            LocalCacheHelper.put(cacheKey, items);
            return presetCF;

        }

    }

    /**
     * Asks PresetCashItemUtil for two items in one call: the request with item type "1" fills the
     * main slot and the one with type "3" the supplementary slot; both share account, side ("1"
     * for debit, "-1" otherwise) and assist group. Results are read back using the same request
     * objects as keys. A missing or zero id leaves its slot null.
     */
    private static DynamicObject[] getPresetCFItemFromDB(long orgId, long assgrp, String field, DynamicObject acct) {
        String dc;
        if ("debitlocal".equals(field)) {
            dc = "1";
        } else {
            dc = "-1";
        }
        List<PresetCashFlowItemParam> paramList = new ArrayList<>(2);
        PresetCashFlowItemParam param = new PresetCashFlowItemParam();
        param.setAcctId(acct.getLong("id"));
        param.setAcctLongnumber(acct.getString("longnumber"));
        param.setDc(dc);
        param.setAssgrp(assgrp);
        param.setItemType("1");
        paramList.add(param);

        PresetCashFlowItemParam param1 = new PresetCashFlowItemParam();
        param1.setAcctId(acct.getLong("id"));
        param1.setAcctLongnumber(acct.getString("longnumber"));
        param1.setDc(dc);
        param1.setAssgrp(assgrp);
        param1.setItemType("3");
        paramList.add(param1);

        Map<PresetCashFlowItemParam, Long> map =
                PresetCashItemUtil.batchGetCashFlowItemIds(paramList, orgId, acct.getLong("accounttable_id"));

        Long mainItemId = map.get(param);
        Long suppItemId = map.get(param1);

        DynamicObject mainItem = null;
        DynamicObject suppItem = null;
        if (mainItemId != null && mainItemId != 0) {
            mainItem =
                    BusinessDataServiceHelper.loadSingleFromCache(mainItemId, "gl_cashflowitem");
        }
        if (suppItemId != null && suppItemId != 0) {
            suppItem =
                    BusinessDataServiceHelper.loadSingleFromCache(suppItemId, "gl_cashflowitem");
        }
        return new DynamicObject[] {mainItem, suppItem};
    }

    /**
     * Writes the main status to param[0] and the supplementary status to param[1] from the flags
     * in cp. With cash and a main item the main status is "3" when cp's used and total cash
     * amounts are equal and "2" when they differ; without a main item it is "1". Unlike calStatus,
     * cash with profit-and-loss but no main item sets the supplementary status to "1", and cash
     * with neither other kind leaves param untouched.
     */
    public static void setCFStatus(Object[] param, VoucherSaveValidatorParam cp) {
        if (cp.isHasCash()) {
            if (cp.isHasPL()) {
                if (cp.isHasMainCf()) {
                    if (cp.getCashtotalused().compareTo(cp.getCashtotalamt()) == 0) {
                        param[0] = "3";
                    } else {
                        param[0] = "2";
                    }
                    setDesignStatus(param, cp);
                } else {
                    param[0] = "1";
                    param[1] = "1";
                }
            } else if (cp.isNotC_NotPL()) {
                if (cp.isHasMainCf()) {
                    if (cp.getCashtotalused().compareTo(cp.getCashtotalamt()) == 0) {
                        param[0] = "3";
                    } else {
                        param[0] = "2";
                    }
                } else {
                    param[0] = "1";
                }
                setDesignStatus(param, cp);
            }
        } else {
            if (cp.isHasPL()) {
                param[0] = "0";
                if (cp.isNotC_NotPL()) {
                    setDesignStatus(param, cp);
                } else {
                    param[1] = "0";
                }
            } else {
                // 当期只有非现非损,才能生成现流量
                if (cp.isNotC_NotPL()) {
                    // Here a voucher with only not-cash-not-profit-and-loss accounts always gets
                    // "a", whatever its supplementary designation.
                    param[0] = "0";
                    param[1] = "a";
                } else {
                    param[0] = "0";
                    param[1] = "0";
                }
            }
        }
    }

    /**
     * Mirrors setSuppStatus on the amounts from cp: cashAmt[0] minus cashAmt[1] is compared with
     * cashAmt[2]. Example: 20 - 50 = -30 against -30 yields "3" when a supplementary item is
     * designated and "0" otherwise; a mismatch yields "0" with cash but no main item, else "2" or
     * "1".
     */
    private static void setDesignStatus(Object[] param, VoucherSaveValidatorParam cp) {
        BigDecimal[] cashAmt = cp.getCashAmt();
        BigDecimal suppAmt = cashAmt[0].subtract(cashAmt[1]);
        if (suppAmt.compareTo(cashAmt[2]) != 0) {
            if (cp.isHasCash() && !cp.isHasMainCf()) {
                param[1] = "0";
            } else {
                if (cp.isHasSuppCf()) {
                    param[1] = "2";
                } else {
                    param[1] = "1";
                }
            }
        } else if (suppAmt.compareTo(cashAmt[2]) == 0) {
            if (cp.isHasSuppCf()) {
                param[1] = "3";
            } else {
                param[1] = "0";
            }
        }
    }

    /**
     * Counters for diagnostic logging: saveData adds to saveTotalCost and publishTotalCost, init
     * resets every counter, and toString prints the set size instead of its contents.
     */
    public static class LogFacts {
        private Set<Long> loadSingleVchs = new HashSet<>(8);
        private Long loadSingleTotal = 0L;
        private Long entriesTotal = 0L;
        private Long loadSingleTotalCost = 0L;

        private Long saveTotalCost = 0L;
        private Long publishTotalCost = 0L;

        private Long getCashAssFromAccountAssTotal = 0L;
        private Long getCashAssFromAccountAssTotalCost = 0L;

        public void init() {
            loadSingleVchs = new HashSet<>(8);
            loadSingleTotal = 0L;
            entriesTotal = 0L;
            loadSingleTotalCost = 0L;
            saveTotalCost = 0L;
            publishTotalCost = 0L;
            getCashAssFromAccountAssTotal = 0L;
            getCashAssFromAccountAssTotalCost = 0L;

        }

        @Override
        public String toString() {
            return "LogFacts{" + "loadSingleVchs.size=" + loadSingleVchs.size() + ", loadSingleTotal="
                    + loadSingleTotal + ", entriesTotal=" + entriesTotal + ", loadSingleTotalCost="
                    + loadSingleTotalCost + ", saveTotalCost=" + saveTotalCost + ", publishTotalCost="
                    + publishTotalCost + ", getCashAssFromAccountAssTotal=" + getCashAssFromAccountAssTotal
                    + ", getCashAssFromAccountAssTotalCost=" + getCashAssFromAccountAssTotalCost + '}';
        }
    }

    /**
     * Returns the first applicable localized message, or null when none applies. Checks run in
     * this order: a voucher from the org's temporary cash-flow index in this book type before the
     * period; a gl_cashflow row with a non-zero count before the period whose item has isprefit
     * "0"; an uncalculated gl_cashflow_log row under the same org, book type, period and item
     * filters; and undeleted gl_initcashflow data for the org and book type.
     */
    public static String hasCashflowbiz(long orgId, long booktypeId, long periodId) {
        boolean hasBiz = false;
        final SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select distinct fvoucherid from t_gl_tempvoucher_cf_index where ");
        sqlBuilder.append("forgid = ? ", orgId);
        // The index query runs on the "fi" route through PerformanceMonitor.watch and returns
        // distinct voucher ids for the org only; book type and period are applied afterwards
        // against gl_voucher.
        List<Long> tempVoucherIds = (List<Long>) PerformanceMonitor.watch(() -> DB.query(DBRoute.of("fi"), sqlBuilder,
                new ResultSetHandler<List<Long>>() {
            @Override
            public List<Long> handle(ResultSet rs) throws Exception {
                List<Long> voucherIds = new ArrayList<>(16);
                while (rs.next()) {
                    voucherIds.add(rs.getLong(1));
                }
                return voucherIds;
            }
        }), 10, sqlBuilder);
        // With no indexed vouchers the first check is skipped.
        if (tempVoucherIds.size() > 0) {
            QFilter idf = new QFilter("id", "in", tempVoucherIds);
            QFilter bookTypeFilter = new QFilter("booktype", "=", booktypeId);
            QFilter periodFilter = new QFilter("period", "<", periodId);
            hasBiz = QueryServiceHelper.exists("gl_voucher", new QFilter[] {idf, bookTypeFilter, periodFilter});
        }
        if (hasBiz) {
            return ResManager.loadKDString("存在暂存凭证已指定现金流量，请取消指定后再试。", "CashFlowItemHelper_0", "fi-gl-common",
                    new Object[0]);
        }
        QFilter orgFilter = new QFilter("org", "=", orgId);
        QFilter bookTypeFilter = new QFilter("booktype", "=", booktypeId);
        QFilter countFilter = new QFilter("count", "!=", 0);
        QFilter periodFilter = new QFilter("period", "<", periodId);
        QFilter prefitFilter = new QFilter("cfitem.isprefit", "=", "0");

        hasBiz = QueryServiceHelper.exists("gl_cashflow",
                new QFilter[] {orgFilter, bookTypeFilter, countFilter, periodFilter, prefitFilter});
        if (hasBiz) {
            return ResManager.loadKDString("现金流量表中存在本期发生，请先取消相关现金流量指定后再试。", "CashFlowItemHelper_1",
                    "fi-gl-common", new Object[0]);
        }
        QFilter calculatedFilter = new QFilter("calculated", "=", false);
        hasBiz = QueryServiceHelper.exists("gl_cashflow_log",
                new QFilter[] {orgFilter, bookTypeFilter, calculatedFilter, periodFilter, prefitFilter});
        if (hasBiz) {
            return ResManager.loadKDString("存在未计算的现金流量日志，请等待日志全部计算完成后再试。", "CashFlowItemHelper_2",
                    "fi-gl-common", new Object[0]);
        }
        QFilter deleteFilter = new QFilter("tabdelete", "=", false);

        hasBiz =
                QueryServiceHelper.exists("gl_initcashflow", new QFilter[] {orgFilter, bookTypeFilter, deleteFilter});
        if (hasBiz) {
            return ResManager.loadKDString("存在现金流量初始化数据，请先删除现金流量初始化数据后再试。", "CashFlowItemHelper_3",
                    "fi-gl-common", new Object[0]);
        }
        return null;
    }

    /**
     * Reads the book and the period id from the form model; the book value must be set, since its
     * cash-flow start period is read from it directly.
     */
    public static boolean permitDesignCashflow(IDataModel model) {
        DynamicObject book = (DynamicObject) model.getValue("book");
        long period = (long) model.getValue("period_id");
        return permitDesignCashflowByPeriod(book.getLong(GLField.id_("cashinitperiod")), period);
    }

    /**
     * The answer is kept in ThreadCache under a key built from book id and period; the book is
     * loaded only when that key is missing.
     */
    public static boolean permitDesignCashflow(long bookId, long curPeriod) {
        return (boolean) ThreadCache.get(String.format("permitDesignCashflow: %1$s-%2$s", bookId, curPeriod),
                () -> {
                    DynamicObject book = BusinessDataServiceHelper.loadSingleFromCache("gl_accountbook", "cashinitperiod",
                            new QFilter[] {new QFilter("id", "=", bookId)});
                    return permitDesignCashflowByPeriod(book.getLong(GLField.id_("cashinitperiod")), curPeriod);
                });
    }

    /**
     * Designation is refused when the book has no cash-flow start period (0) or that period lies
     * after the current one, comparing period ids numerically. Example: start 5 and current 7
     * permit; start 9 and current 7 do not.
     */
    public static boolean permitDesignCashflowByPeriod(long bookCFPeriod, long curPeriod) {
        if (bookCFPeriod == 0 || bookCFPeriod > curPeriod) {
            return false;
        }
        return true;
    }
}
