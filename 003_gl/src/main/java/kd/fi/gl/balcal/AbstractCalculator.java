/*
 * Turns log rows or voucher bill rows into rows of a detail balance table and, for incremental
 * runs, a summary table. calculate reads unprocessed log rows, while reCalculate and
 * reCalculateByAccount read bill rows, swap common-assist ids for master ids where needed, and
 * sort them. The private updateBalance streams the rows into a LogList keyed by K and flushes it
 * in batches. Each flush loads the existing balance rows for the batch's keys, turns each key's
 * change into insert, update and delete arguments in Params, and writes them in a new transaction
 * together with log status and temp-voucher cleanup. Subclasses supply the SQL, key fields, amount
 * arithmetic and the handling of later balance rows. comassist and localCurList are reloaded at
 * the start of each entry point.
 */
package kd.fi.gl.balcal;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.JoinType;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlBuilder;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.xdb.hint.HintCondition;
import kd.bos.xdb.hint.ShardingHintContext;
import kd.fi.bd.business.service.LocalCurrencyConfigService;
import kd.fi.bd.business.vo.LocalCurrencyConfigVO;
import kd.fi.bd.service.balance.VoucherQueryUtils;
import kd.fi.bd.service.voucher.TempVoucherCFService;
import kd.fi.bd.service.voucher.TempVoucherService;
import kd.fi.bd.util.DebugTrace;
import kd.fi.bd.util.PeriodUtil;
import kd.fi.bd.vo.CommonAssist;
import kd.fi.gl.balance.ICalculator;
import kd.fi.gl.comassist.model.ComAssistTable;
import kd.fi.gl.common.Tuple;
import kd.fi.gl.util.CarryPeriodUtil;
import kd.fi.gl.util.CommonAssistUtil;
import kd.fi.gl.util.GLUtil;

/**
 * D is the stored balance row, L the per-key change read from log or bill rows, and K the key that
 * groups both; subclasses bind all three.
 */
public abstract class AbstractCalculator<D extends Data, L extends Log, K extends Key> implements ICalculator {
    /**
     * Batch threshold: a batch is flushed once it holds this many entries and the next row has a
     * different key; also the initial capacity of each key-field IN set.
     */
    private static final int MAX_RECORD_NUM = 200;
    /**
     * Largest number of log ids sent to one status update; a chunk is flushed only once it holds
     * more than this many, so a full chunk carries 2001 ids.
     */
    private static final int MAX_UPDATE_PARAM_NUM = 2000;
    protected static final DBRoute gl = DBRoute.of("gl");
    /**
     * Assigned in the static initializer at the end of the class.
     */
    protected static kd.bos.logging.Log logger;
    /**
     * Ordered common-assist dimensions; entry i-1 describes column fcomassist{i}id, which is why
     * the loops here count from 1.
     */
    protected List<CommonAssist> comassist;
    protected Collection<LocalCurrencyConfigVO> localCurList;

    /**
     * Placeholder lists only; every entry point replaces both through initComassist and
     * initMulLocalCurrency before reading any rows.
     */
    public AbstractCalculator() {
        comassist = new ArrayList<>(2);
        localCurList = new ArrayList<>(3);
    }

    /**
     * Incremental run: rows come straight from the subclass log query, bound to org and book type,
     * in the order that query returns them, with no master-id swap and no re-sort. Returns the
     * number of rows processed.
     */
    @Override
    public int calculate(long orgId, long bookTypeId) {
        initComassist(orgId, bookTypeId);
        initMulLocalCurrency(orgId, bookTypeId);
        DataSet ds = DB.queryDataSet("AbstractCalculator.reCalculate", gl, getLogSql(), getLogParams(orgId, bookTypeId));
        return updateBalance(orgId, bookTypeId, ds, false, 0);
    }

    /**
     * Full rebuild of one period from bill data; passing reCal=true makes updateBalance read the
     * account book's start period and skip log-id collection.
     */
    @Override
    public int reCalculate(long orgId, long bookTypeId, long periodId) {
        initComassist(orgId, bookTypeId);
        initMulLocalCurrency(orgId, bookTypeId);
        DataSet dataSet = getBillDataSet(orgId, bookTypeId, periodId);
        dataSet = transferMid(dataSet);
        return updateBalance(orgId, bookTypeId, dataSet, true, periodId);
    }

    @Override
    public int reCalculateByAccount(long orgId, long bookTypeId, long periodId, Set<Long> accountMasterIds) {
        initComassist(orgId, bookTypeId);
        initMulLocalCurrency(orgId, bookTypeId);
        // The same flag goes to both the SQL builder and the parameter builder so the placeholders
        // and arguments line up.
        boolean entryRedundantFilterEnable = VoucherQueryUtils.isEntryRedundantFilterEnable();
        // The SQL is built for accountMasterIds.size() ids, so getBillParams has to return exactly
        // that many id arguments in matching positions.
        DataSet ds = DB.queryDataSet("reCalculateByAccount", gl, getBillSqlAccount(orgId, accountMasterIds.size(), entryRedundantFilterEnable),
                getBillParams(orgId, bookTypeId, periodId, accountMasterIds, entryRedundantFilterEnable));
        ds = transferMid(ds);
        return updateBalance(orgId, bookTypeId, ds, true, periodId);
    }

    /**
     * Assumes a common-assist table exists for the org and book type; Optional.get throws
     * NoSuchElementException when it is empty.
     */
    protected void initComassist(long orgId, long bookTypeId) {
        Optional<ComAssistTable> assistTable = ComAssistTable.get(orgId, bookTypeId);
        comassist = assistTable.get().getCommonAssists();
    }

    /**
     * Reloaded on every entry point, so a list passed in earlier through setLocalCurList is
     * replaced here.
     */
    protected void initMulLocalCurrency(long orgId, long bookTypeId) {
        localCurList = LocalCurrencyConfigService.queryEnableCurrencies(orgId, bookTypeId);
    }

    /**
     * For every common-assist column whose value source has a master-id property, replaces each id
     * in that column with its masterid, keeps all other columns, and finally sorts by getOrderBy.
     * Example: if column 2 holds id 1001 whose master id is 1000, the row leaves with
     * fcomassist2id = 1000.
     */
    private DataSet transferMid(DataSet ds) {
        Map<Integer, Set<Long>> idsByColumn = new HashMap<>();
        int size = comassist.size();
        Set<Integer> hasMid = new HashSet<>(2);
        for (int i = 1; i <= size; i++) {
            if (CommonAssistUtil.hasMasteridProp(comassist.get(i - 1).valueSource)) {
                hasMid.add(i);
            }
        }
        if (!hasMid.isEmpty()) {
            // Ids are read from ds.copy() while ds itself stays available for the join below.
            for (Row row : ds.copy()) {
                for (int i : hasMid) {
                    Set<Long> ids = idsByColumn.computeIfAbsent(i, x -> new HashSet<>());
                    ids.add(row.getLong("fcomassist" + i + "id"));
                }
            }
            for (int i : hasMid) {
                String comField = "fcomassist" + i + "id";
                // Loads id (aliased to the column name) and masterid for only the ids seen in that
                // column.
                DataSet comds = QueryServiceHelper.queryDataSet("AbstractCalculator.reCalculate", comassist.get(i - 1).valueSource,
                        "id " + comField + ",masterid", new QFilter[] {new QFilter("id", "in", idsByColumn.get(i))}, null);
                List<String> fields = GLUtil.getDataSetCols(ds);
                // The original column is dropped and re-added below as masterid under the same
                // name, so later code still reads fcomassist{i}id.
                fields.removeIf(x -> x.equals("fcomassist" + i + "id"));
                // A LEFT join keeps rows whose id has no match in the value source; their column
                // then carries no master id.
                ds = ds.join(comds, JoinType.LEFT).on(comField, comField).select(fields.toArray(new String[0]), new String[] {"masterid " + comField})
                        .finish();
            }
        }
        // The batching in updateBalance flushes on every period change, so this ordering decides
        // how rows group into batches.
        return ds.orderBy(getOrderBy());
    }

    /**
     * Streams ds into batches and returns the count of rows read, or 0 when a cash-flow
     * recalculation is skipped.
     */
    private Integer updateBalance(long orgId, long bookTypeId, DataSet ds, boolean reCal, long periodId) {
        // 启用期间
        long startPeriodId = 0;
        if (reCal) {
            QFilter forg = new QFilter("org", "=", orgId);
            QFilter fbt = new QFilter("bookstype", "=", bookTypeId);
            DynamicObject book =
                QueryServiceHelper.queryOne("gl_accountbook", "startperiod, cashinitperiod", new QFilter[] {forg, fbt});
            // Cash-flow calculators measure from the cash-flow init period; all others measure
            // from the book's start period.
            boolean isCash = this instanceof CashflowCalculator;
            long cashInitPid = book.getLong("cashinitperiod");
            if (isCash && (periodId < cashInitPid || cashInitPid == 0)) {
                // 现金流量余额计算时，期间早于现金流量初始化期间或未初始化，不做计算
                return 0;
            }
            // startPeriodId stays 0 for incremental runs and is passed on to getUpdateBalAmtParam.
            startPeriodId = isCash ? cashInitPid : book.getLong("startperiod");
        }
        // logIds holds only incremental log ids; pk and period remember the previous row; pdId is
        // the period for which balPids and sumBalPids were last loaded, so those lists are
        // reloaded only when the flushed period changes.
        List<Long> logIds = new ArrayList<>();
        LogList<K> logList = new LogList<>();
        Set<Long> voucherIds = new HashSet<>(16);
        List<Long> balPids = null;
        List<Long> sumBalPids = null;
        K pk = null;
        long period = 0;
        long pdId = 0;
        int rowCount = 0;
        for (Row row : ds) {
            long pd = row.getLong("fperiodid");
            K lpk = getPK(row);
            // Flush before adding the current row when the period changes, or when the batch has
            // reached 200 and the key changes. Rows sharing a key within a period are never split:
            // with 200 entries already held, further rows of that key still join the batch, and
            // the next different key triggers the flush.
            if (!logList.isEmpty() && (period != pd || (!lpk.equals(pk) && logList.size() >= MAX_RECORD_NUM))) {
                if (period != pdId) {
                    pdId = period;
                    if (this instanceof CashflowCalculator) {
                        // Cash-flow loads only detail end periods; the summary list is left empty.
                        balPids = PeriodUtil.getCashflowAvailableEndPeriodIds(">=", period, new Long[] {orgId});
                        sumBalPids = new ArrayList<>();
                    } else {
                        // Detail end periods from period onward, plus the carry periods, bound
                        // which balance rows are loaded through the fendperiodid IN filter.
                        balPids = PeriodUtil.getAcctBalEndPeriodIdsInRealTime(">=", period, new Long[] {orgId});
                        List<Long> loadCarryPeriod = CarryPeriodUtil.loadCarryPeriod(orgId, bookTypeId);
                        if (!loadCarryPeriod.isEmpty()) {
                            balPids.addAll(loadCarryPeriod);
                        }
                        // The summary table is looked up with its own end-period list.
                        sumBalPids = PeriodUtil.getAcctBalEndPeriodIds(">=", period, new Long[] {orgId});
                    }
                }
                Tuple<List<Long>, List<Long>> periodIdList = new Tuple<>(balPids, sumBalPids);
                // Flushes under the previous row's period, because the current row has not been
                // added yet.
                updateBalance(orgId, bookTypeId, period, logList, logIds, periodIdList, reCal, startPeriodId, voucherIds);
                // Each batch's vouchers are deleted only with that batch, so the set restarts for
                // the next one.
                voucherIds.clear();
            }
            // Only incremental runs of BalanceCalculator collect voucher ids, and only from rows
            // with a positive fcount. These vouchers are deleted from the temp voucher tables in
            // the same transaction as their row's batch, so a row's voucher is added only after
            // the previous batch is flushed.
            if (!reCal && this instanceof BalanceCalculator && row.getInteger("fcount") > 0) {
                voucherIds.add(row.getLong("fvoucherid"));
            }
            // The row joins the batch after any flush, so it belongs to the next batch.
            logList.add(lpk, getLogData(row));

            if (!reCal) {
                // fid is collected so storeDB can mark these log rows as calculated.
                logIds.add(row.getLong("fid"));
            }
            period = pd;
            pk = lpk;
            rowCount++;
        }
        // Flushes the remaining rows after the stream ends, loading the period lists the same way
        // as the loop does.
        if (!logList.isEmpty()) {
            if (period != pdId) {
                if (this instanceof CashflowCalculator) {
                    balPids = PeriodUtil.getCashflowAvailableEndPeriodIds(">=", period, new Long[] {orgId});
                    sumBalPids = new ArrayList<>();
                } else {
                    balPids = PeriodUtil.getAcctBalEndPeriodIdsInRealTime(">=", period, new Long[] {orgId});
                    List<Long> loadCarryPeriod = CarryPeriodUtil.loadCarryPeriod(orgId, bookTypeId);
                    if (!loadCarryPeriod.isEmpty()) {
                        balPids.addAll(loadCarryPeriod);
                    }
                    sumBalPids = PeriodUtil.getAcctBalEndPeriodIds(">=", period, new Long[] {orgId});
                }
            }
            updateBalance(orgId, bookTypeId, period, logList, logIds, new Tuple<>(balPids, sumBalPids), reCal, startPeriodId, voucherIds);
        }
        // Runs once after all batches have been written.
        updateVerBalance();
        return rowCount;
    }

    /**
     * Writes one batch. Detail balances are loaded with the first period list and built with
     * isDetail=true. For incremental runs only, sumLogList derives summary keys that are checked
     * against the summary table with the second list. Both Params sets are then written in one
     * call inside a sharding hint on forgid.
     */
    @SuppressWarnings({"unchecked"})
    private void updateBalance(long orgId, long bookTypeId, long periodId, LogList<K> logList, List<Long> logIds, Tuple<List<Long>, List<Long>> periodList,
        boolean reCal, long startPeriodId, Set<Long> voucherIds) {
        if (DebugTrace.enable()) {
            logger.info("update_balance perildId= " + periodId + ", periodList:" + StringUtils.join(new Serializable[] {periodList, ","}));
        }
        Map<K, List<D>> balData = getBalanceData(orgId, bookTypeId, logList, periodList.item1, reCal, getTab());
        Params params = new Params();
        buildBalParams(orgId, bookTypeId, periodId, logList, reCal, startPeriodId, balData, params, true);

        // 新 汇总表 数据更新
        Params sumParams = new Params();
        if (!reCal) {
            LogList<K> sumLogList = sumLogList(logList);
            if (!sumLogList.getData().isEmpty()) {
                Map<K, List<D>> sumBalData = getBalanceData(orgId, bookTypeId, sumLogList, periodList.item2, reCal, getSumupTab());
                buildBalParams(orgId, bookTypeId, periodId, sumLogList, reCal, startPeriodId, sumBalData, sumParams, false);
            }
        }

        Tuple<Params, Params> tuple = new Tuple<>(params, sumParams);

        // 设置分库路由条件
        HintCondition hintOrg = new HintCondition("forgid", "=", orgId);
        // The hint context is closed by try-with-resources once storeDB returns or throws.
        try (final ShardingHintContext ctx = ShardingHintContext.createAndSet(getTab(), hintOrg).prepareShardingIndex()) {
            storeDB(tuple, logIds, reCal, voucherIds);
        }
        // Empties the batch so the streaming loop can refill it; logIds are cleared inside
        // storeDB.
        logList.clear();
    }

    /**
     * For each key in the batch, locates the balance row covering periodId and chooses to insert,
     * update, delete or re-chain. Rows form a chain where each row's end period equals the next
     * row's start period and the last ends at GLUtil.MAX_PERIOD. Keys found in balData but not in
     * logList are ignored, because only logList entries are visited.
     */
    @SuppressWarnings("unchecked")
    protected void buildBalParams(long orgId, long bookTypeId, long periodId, LogList<K> logList, boolean reCal, long startPeriodId,
        Map<K, List<D>> balData, Params params, boolean isDetail) {
        for (Map.Entry<K, Log> entry : logList.getData().entrySet()) {
            K key = entry.getKey();
            L logData = (L)entry.getValue();
            // The mapping function returns null, so nothing is added to the map and this behaves
            // like a plain get.
            List<D> balList = balData.computeIfAbsent(key, k -> null);
            if (balList == null || balList.isEmpty()) {
                // 生成以periodId作为起始期间结束期间为最大期间的期初余额
                params.addNewBalParam(
                    getNewBalParam(orgId, bookTypeId, periodId, key, logData, null, GLUtil.MAX_PERIOD.longValue(), isDetail));
                // The new row's log data is cached, since no stored row exists to cache.
                putCache(logData, key, orgId, bookTypeId, periodId);
                continue;
            }

            // balList is ordered by fendperiodid ascending (see getBalSqlBuilder). The walk stops
            // at the first balance whose end period is not before periodId, or at the last
            // balance. preBal is the row before it, when the loop advanced at least once.
            Iterator<D> it = balList.iterator();
            if (it.hasNext()) {
                D bal = it.next();
                D preBal = null;
                while (it.hasNext() && bal.getEndPeriodId() < periodId) {
                    preBal = bal;
                    bal = it.next();
                }

                // 记录期间正好等于最后结束期间或者只能循环到末尾了
                if (bal.getEndPeriodId() == periodId && it.hasNext()) {
                    preBal = bal;
                    bal = it.next();
                }

                // 只剩下最后一条数据了，需要加入缓存使用
                if (!it.hasNext()) {
                    putCache(bal);
                }
                long curBalId = bal.getId();
                long preEndPeriodId = bal.getEndPeriodId();
                // Example of the removal: B(5 to MAX) holds count 3 and the log brings -3, so B is
                // queued for deletion and A's end becomes MAX, re-closing the chain. storeBalData
                // runs deletes before amount updates.
                if (bal.getPeriodId() == periodId) {
                    if (bal.getCount() + logData.getCount() == 0 && (preBal != null || isBalZero(bal, logData))) {
                        params.addRemoveBalId(bal.getId());
                        if (preBal != null) {
                            params.addUpdateEndPeriodParam(new Object[] {bal.getEndPeriodId(), preBal.getId()});
                        }
                    }
                    Object[] param = getUpdateBalParam(periodId, logData, bal, preBal, reCal, startPeriodId);
                    // An empty array comes only from a recalculation whose amounts already match;
                    // then later rows are left untouched.
                    if (param.length > 0) {
                        params.addUpdateBalParam(param);
                        if (!reCal) {
                            // 更新当前余额表时，会更新紧随其后的余额表的期初金额or期末金额
                            dealNext(periodId, logData, it, params, curBalId, preEndPeriodId);
                        } else {
                            // 重算情况下，更新必须区分之前的重算还是现在的重算的
                            recalDealNext(periodId, logData, it, params, bal, curBalId, preEndPeriodId);
                        }
                    }
                } else if (bal.getPeriodId() < periodId) {
                    // 包括 在bal表中endPeriodId都为最大，在获取最新的余额时，为了区分最新的余额表，需要把本次的期间赋给以前余额的结束期间
                    long endPeriodId = it.hasNext() ? bal.getEndPeriodId() : GLUtil.MAX_PERIOD.longValue();
                    params.addUpdateEndPeriodParam(new Object[] {periodId, bal.getId()});
                    params.addNewBalParam(getNewBalParam(orgId, bookTypeId, periodId, key, logData, bal, endPeriodId, isDetail));
                    dealNext(periodId, logData, it, params, 0L, endPeriodId);
                } else {
                    // The covering row starts after periodId, so the walk stopped at the first
                    // row; the new row runs from periodId to that start and every stored row is
                    // passed on to dealNext through a fresh iterator.
                    long endPeriodId = bal.getPeriodId();
                    params.addNewBalParam(getNewBalParam(orgId, bookTypeId, periodId, key, logData, null, endPeriodId, isDetail));
                    dealNext(periodId, logData, balList.iterator(), params, 0L, endPeriodId);
                }
            }
        }
    }

    protected abstract LogList<K> sumLogList(LogList<K> logList);

    protected abstract boolean isBalZero(D bal, L logData);

    protected abstract void updateVerBalance();

    protected abstract void putCache(D bal);

    /**
     * Returns ",?" repeated size times, e.g. 3 gives ",?,?,?", with a leading comma the caller
     * must place after a preceding value; 0 gives an empty string.
     */
    protected String getDynparam(int size) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size; i++) {
            sb.append(",?");
        }
        return sb.toString();
    }

    protected abstract void putCache(L logData, K key, long orgId, long bookTypeId, long periodId);

    protected abstract DataSet getBillDataSet(long orgId, long bookTypeId, long periodId);

    // 批量更新数据库
    private void storeDB(Tuple<Params, Params> tupleParam, List<Long> logIds, boolean reCal, Set<Long> voucherIds) {
        // Detail writes, summary writes, log status and temp-voucher deletion share one new
        // transaction. Any exception is logged, the transaction is marked for rollback and the
        // exception is rethrown.
        try (TXHandle h = TX.requiresNew(getClass().getName() + "update")) {
            try {
                Params params = tupleParam.item1;
                storeBalData(reCal, params);
                Params sumParams = tupleParam.item2;
                storeSumBalData(reCal, sumParams);
                setCalculateStatus(logIds);
                if (!voucherIds.isEmpty()) {
                    TempVoucherService.deleteByIds(voucherIds.toArray(new Long[0]));
                    TempVoucherCFService.deleteByIds(voucherIds.toArray(new Long[0]));
                }
            } catch (Exception e) {
                logger.error(e);
                h.markRollback();
                throw e;
            } finally {
                // logIds are cleared whether the writes succeed or fail.
                logIds.clear();
            }
        }
    }

    /**
     * Statements run in a fixed order: deletes, end-period changes, inserts, amount updates,
     * current-year updates, then later-year updates.
     */
    private void storeBalData(boolean reCal, Params params) {
        if (!params.getRemoveBalIds().isEmpty()) {
            DB.execute(gl, getRemoveBalSql(new ArrayList<>(params.getRemoveBalIds()), getTab()));
        }
        if (!params.getUpdateEndPeriodParams().isEmpty()) {
            DB.executeBatch(gl, "UPDATE " + getTab() + " set fendperiodid = ? where fid = ?", params.getUpdateEndPeriodParams());
        }
        if (!params.getNewBalParams().isEmpty()) {
            DB.executeBatch(gl, getInsertBalSql(), params.getNewBalParams());
        }
        if (!params.getUpdateBalParams().isEmpty()) {
            DB.executeBatch(gl, getUpdBalSql(reCal), params.getUpdateBalParams());
        }
        if (!params.getUpdateCurrYBalParams().isEmpty()) {
            DB.executeBatch(gl, getUpdCurrYBalSql(), params.getUpdateCurrYBalParams());
        }
        if (!params.getUpdateLaterYBalParams().isEmpty()) {
            DB.executeBatch(gl, getUpdLaterYBalSql(), params.getUpdateLaterYBalParams());
        }
    }

    protected void storeSumBalData(boolean reCal, Params params) {

        // Logs the whole summary Params as JSON at info level on every batch.
        logger.info("store_sumbal_data: {}", SerializationUtils.toJsonString(params));
        if (!params.getRemoveBalIds().isEmpty()) {
            DB.execute(gl, getRemoveBalSql(new ArrayList<>(params.getRemoveBalIds()), getSumupTab()));
        }
        if (!params.getUpdateEndPeriodParams().isEmpty()) {
            DB.executeBatch(gl, "UPDATE " + getSumupTab() + " set fendperiodid = ? where fid = ?", params.getUpdateEndPeriodParams());
        }
        if (!params.getNewBalParams().isEmpty()) {
            DB.executeBatch(gl, getInsertSumBalSql(), params.getNewBalParams());
        }
        if (!params.getUpdateBalParams().isEmpty()) {
            DB.executeBatch(gl, getUpdSumBalSql(reCal), params.getUpdateBalParams());
        }
        if (!params.getUpdateCurrYBalParams().isEmpty()) {
            DB.executeBatch(gl, getUpdCurrYSumBalSql(), params.getUpdateCurrYBalParams());
        }
        if (!params.getUpdateLaterYBalParams().isEmpty()) {
            DB.executeBatch(gl, getUpdLaterYSumBalSql(), params.getUpdateLaterYBalParams());
        }
    }

    /**
     * The ids go into an IN list through appendIn instead of being concatenated into the text.
     */
    private SqlBuilder getRemoveBalSql(List<Object> ids, String tablename) {
        SqlBuilder sql = new SqlBuilder();
        sql.append("delete from ");
        sql.append(tablename);
        sql.appendIn(" where fid ", ids);
        return sql;
    }

    public void setLocalCurList(Collection<LocalCurrencyConfigVO> localCurList) {
        this.localCurList = localCurList;
    }

    // 注意内存
    protected Map<K, List<D>> getBalanceData(long orgId, long bookTypeId, LogList<K> logList, List<Long> periodIdList, boolean reCal, String tablename) {
        SqlBuilder sqlBuilder = getBalSqlBuilder(orgId, bookTypeId, periodIdList, logList, reCal, tablename);
        // Rows are appended per key in result order, which is fendperiodid ascending, the order
        // buildBalParams relies on.
        return DB.query(gl, sqlBuilder, new ResultSetHandler<Map<K, List<D>>>() {

            @Override
            public Map<K, List<D>> handle(final ResultSet rs) throws Exception {
                Map<K, List<D>> data = new HashMap<>();
                while (rs.next()) {
                    // The table name decides whether the detail or the summary key is built from
                    // the row.
                    K key = getTab().equals(tablename) ? getPK(rs) : getSumupPK(rs);
                    List<D> dataList = data.computeIfAbsent(key, k -> new ArrayList<>());
                    dataList.add(getBalanceData(rs, reCal));
                }
                return data;
            }
        });
    }

    /**
     * Selects fid, fperiodid, fendperiodid, org, book type, the key fields, the amount fields and
     * fcount, filtered by org, book type and end periods.
     */
    private SqlBuilder getBalSqlBuilder(long orgId, long bookTypeId, List<Long> periodIdList, LogList<K> logList, boolean reCal, String tablename) {
        SqlBuilder sql = new SqlBuilder();
        sql.append(" SELECT fid,fperiodid,fendperiodid,forgid,fbooktypeid,");
        String[] keys = getTab().equals(tablename) ? getKeyFields() : getSumupKeyFields();
        for (String key : keys) {
            sql.append(key).append(",");
        }
        sql.append(getAmountSelectFields(reCal));
        sql.append(", fcount FROM ").append(tablename).append(" where forgid = ?", orgId).append(" and fbooktypeid=? and", bookTypeId)
            .appendIn(" fendperiodid", periodIdList.toArray());

        // 按日志中出现的各键字段取值做 IN 过滤
        Object[] params = new Object[keys.length];
        // One set per key field gathers the distinct values used in the batch.
        for (int j = 0; j < keys.length; j++) {
            params[j] = new HashSet<Long>(MAX_RECORD_NUM);
        }

        Set<K> logKeys = logList.getData().keySet();
        for (K key : logKeys) {
            int i = 0;
            // Key values must come in the same order and count as the key field names, since
            // position i fills set i.
            Long[] keyValue = getTab().equals(tablename) ? key.getKeyValues() : key.getSumupKeyValues();
            for (Long p : keyValue) {
                ((Set<Long>)params[i]).add(p);
                i++;
            }
        }
        // Each key field is filtered on its own, so keys (1,10) and (2,20) also fetch a stored row
        // (1,20); such rows are not in logList and buildBalParams skips them.
        for (int j = 0; j < keys.length; j++) {
            sql.append(" and ");
            sql.appendIn(keys[j], ((Set<Long>)params[j]).toArray());
        }
        sql.append(" ORDER BY fendperiodid");
        return sql;
    }

    protected abstract D getBalanceData(ResultSet rs, boolean reCal) throws SQLException;

    private Object[] getLogParams(long orgId, long bookTypeId) {
        return new Object[] {orgId, bookTypeId};
    }

    protected abstract Object[] getBillParams(long orgId, long bookTypeId, long periodId);

    protected abstract Object[] getBillParams(long orgId, long bookTypeId, long periodId, Set<Long> accountMasterIds,
        boolean entryRedundantFilterEnable);

    /**
     * Marks the batch's log rows calculated in chunks; an empty list issues no statement.
     */
    private void setCalculateStatus(List<Long> logIds) {
        if (logIds.isEmpty()) {
            return;
        }
        List<Long> logs = new ArrayList<>(MAX_UPDATE_PARAM_NUM);
        for (Long id : logIds) {
            if (logs.size() > MAX_UPDATE_PARAM_NUM) {
                updateLogStatus(logs);
                logs.clear();
            }
            logs.add(id);
        }
        if (!logs.isEmpty()) {
            updateLogStatus(logs);
        }
    }

    private void updateLogStatus(List<Long> logIds) {
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("update ");
        sqlBuilder.append(getLogTab());
        // Sets fcalculated to '1' on every log row whose fid is in the chunk.
        sqlBuilder.appendIn(" set fcalculated='1' where fid ", logIds.toArray());
        DB.execute(gl, sqlBuilder);
    }

    /**
     * Argument order is fid, forgid, fbooktypeid, fperiodid, fendperiodid, the key values, the
     * amounts, then fcount, and it must match the insert SQL of the target table. isDetail chooses
     * detail or summary key values.
     */
    protected Object[] getNewBalParam(long orgId, long bookTypeId, long periodId, K pk, L logData, D preBalData, long endPeriodId, boolean isDetail) {
        Long[] keys = isDetail ? pk.getKeyValues() : pk.getSumupKeyValues();

        List<Object> param = new ArrayList<>(keys.length);
        // fid,forgid,fbooktypeid,fperiodid,fendperiodid,键字段,金额字段,fcount
        long balId = genId();
        param.add(balId);
        param.add(orgId);
        param.add(bookTypeId);
        param.add(periodId);
        param.add(endPeriodId);
        for (int i = 0; i < keys.length; i++) {
            param.add(keys[i]);
        }
        param.addAll(getNewBalAmtParam(pk, periodId, logData, preBalData));
        param.add(logData.getCount());
        return param.toArray();
    }

    /**
     * Arguments are the amounts, then the log count, then the balance fid. In recalculation,
     * unchanged amounts give an empty array so no update is queued.
     */
    private Object[] getUpdateBalParam(long periodId, L logData, D bal, D preBal, boolean reCal, long startPeriodId) {

        List<BigDecimal> updParam = getUpdateBalAmtParam(periodId, logData, bal, preBal, reCal, startPeriodId);
        if (reCal) {
            if (equals(bal, updParam.toArray(new BigDecimal[0]))) {
                return new Object[0];
            }
        }
        List<Object> param = new ArrayList<>();
        param.addAll(updParam);
        param.add(logData.getCount());
        param.add(bal.getId());
        return param.toArray();
    }

    /**
     * Ids are drawn from the detail table's sequence, including for summary rows.
     */
    protected long genId() {
        return DB.genLongId(getTab());
    }

    protected abstract boolean equals(D bal, BigDecimal[] updParam);

    protected abstract List<BigDecimal> getNewBalAmtParam(K key, long periodId, L logData, D preBalData);

    protected abstract List<BigDecimal> getUpdateBalAmtParam(long periodId, L logData, D bal, D preBal, boolean reCal, long startPeriodId);

    protected abstract void dealNext(long periodId, L logData, Iterator<D> iterator, Params params, long curBalId, long preEndPeriodId);

    protected abstract void recalDealNext(long periodId, L logData, Iterator<D> iterator, Params params, D bal, long curBalId, long preEndPeriodId);

    protected abstract String getTab();

    protected abstract String getSumupTab();

    protected abstract String getLogTab();

    protected abstract String getLogSql();

    /**
     * Example: two common assists give "fcomassist1id,fcomassist2id," with a trailing comma; none
     * gives an empty string.
     */
    protected String getComassistField() {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= comassist.size(); i++) {
            sb.append("fcomassist").append(i).append("id,");
        }
        return sb.toString();
    }

    protected abstract String[] getOrderBy();

    protected abstract String getBillSqlAccount(long orgId, int accountMasterIdCount, boolean entryRedundantFilterEnable);

    protected abstract String getAmountSelectFields(boolean reCal);

    protected abstract String[] getKeyFields();

    protected abstract String[] getSumupKeyFields();

    protected abstract String getUpdBalSql(boolean reCal);

    protected abstract String getInsertBalSql();

    protected abstract String getUpdCurrYBalSql();

    protected abstract String getUpdLaterYBalSql();

    /**
     * The summary SQL getters return empty strings here; they are used only when the summary
     * Params lists hold entries.
     */
    protected String getUpdSumBalSql(boolean reCal) {
        return "";
    }

    protected String getInsertSumBalSql() {
        return "";
    }

    protected String getUpdCurrYSumBalSql() {
        return "";
    }

    protected String getUpdLaterYSumBalSql() {

        return "";
    }

    protected abstract K getPK(ResultSet rs) throws SQLException;

    protected abstract K getSumupPK(ResultSet rs) throws SQLException;

    protected abstract K getPK(Row row);

    protected abstract L getLogData(Row row);

    // ===================================存储结构类================================//
    // 方便批量更新，同时尽量减少内存使用 存储为每个语句需要执行的Batch参数集合
    // 结构较复杂，需要在使用的时候要非常小心
    static class Params {

        // 存储要插入的余额表参数
        private List<Object[]> newBalParams = new ArrayList<>();

        // 更新余额表结束期间
        private List<Object[]> updateEndPeriodParams = new ArrayList<>();

        // 更新余额表金额参数
        private List<Object[]> updateBalParams = new ArrayList<>();

        // 存在科目维度、本期金额都没有变化，但是年度发生额变化的情况
        private List<Object[]> updateCurrYBalParams = new ArrayList<>();

        // 存在科目维度、本期及年度都没变化，但是扣除本年金额表发生额变化的情况
        private List<Object[]> updateLaterYBalParams = new ArrayList<>();

        // 需要删除的余额主键集合
        private Set<Long> removeBalIds = new HashSet<>();

        /**
         * Each array is the full argument row for one execution of the insert statement.
         */
        public void addNewBalParam(Object[] param) {
            this.newBalParams.add(param);
        }

        public void addUpdateEndPeriodParam(Object[] param) {
            this.updateEndPeriodParams.add(param);
        }

        public void addUpdateBalParam(Object[] param) {
            this.updateBalParams.add(param);
        }

        public void addUpdateCurrYBalParam(Object[] param) {
            this.updateCurrYBalParams.add(param);
        }

        public void addUpdateLaterYBalParam(Object[] param) {
            this.updateLaterYBalParams.add(param);
        }

        /**
         * Held in a set, so an id queued twice is deleted once.
         */
        public void addRemoveBalId(long balId) {
            this.removeBalIds.add(balId);
        }

        public List<Object[]> getNewBalParams() {
            return newBalParams;
        }

        public List<Object[]> getUpdateEndPeriodParams() {
            return updateEndPeriodParams;
        }

        public List<Object[]> getUpdateBalParams() {
            return updateBalParams;
        }

        public List<Object[]> getUpdateCurrYBalParams() {
            return updateCurrYBalParams;
        }

        public List<Object[]> getUpdateLaterYBalParams() {
            return updateLaterYBalParams;
        }

        public Set<Long> getRemoveBalIds() {
            return removeBalIds;
        }

    }

    static {
        // Runs at class load, before any calculator instance can log.
        logger = LogFactory.getLog(AbstractCalculator.class.getName());
    }
}
