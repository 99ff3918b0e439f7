/*
 * Carries everything one account-balance batch needs while it runs on a thread. open builds the
 * context, loads the account table's accounts once into master-id lookups, and binds the context
 * to the calling thread, so code deeper in the call chain reaches it through getCurrent. close
 * unbinds it, so open and close must pair on the same thread. Row limits, row ids and totals come
 * from objects handed in, while org long numbers and the year's first period are fetched lazily
 * and cached here.
 */
package kd.fi.gl.report.accbalance.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.gl.common.Tuple;
import kd.fi.gl.report.MulOrgQPRpt;
import kd.fi.gl.report.accbalance.v2.collect.TotalCollectService;
import kd.fi.gl.report.accbalance.v2.collect.TreeNodeUtil;
import kd.fi.gl.report.accbalance.v2.model.AccBalBatchRow;
import kd.fi.gl.report.accbalance.v2.model.StateChart;
import kd.fi.gl.util.GLUtil;
import kd.fi.gl.vo.RateBean;

/**
 * The context of one batch of the account-balance query on one thread: the query, the batch, the
 * shared row limit, row ids and totals, and the accounts and orgs looked up for it.
 */
public class AccBalQueryContext implements AutoCloseable {
    /**
     * Holds at most one context per thread. getCurrent returns null before open or after close,
     * and a second open on a thread replaces the first without closing it.
     */
    private static final ThreadLocal<AccBalQueryContext> CURRENT = new ThreadLocal<>();

    private final MulOrgQPRpt queryParam;
    private final AccBalBatchRow batchRow;
    private final RowLimitManager rowLimit;
    private final RowIdGenerator rowIdGenerator;
    private final TotalCollectService totalCollector;
    private final StateChart stateChart;
    private final Map<Long, Long> mid2Id = new HashMap<>();
    private final Map<Long, String> mid2LongNum = new HashMap<>();
    private final Map<Long, String> mid2Dc = new HashMap<>();
    private final Map<String, List<Long>> longNum2Mids = new HashMap<>();
    private final List<Long> leafMids = new ArrayList<>();
    private Map<Long, String> orgLongNums;
    private Map<String, Long> orgLongNum2Id = new HashMap<>();
    /**
     * -1 until setMinParentLevel is called.
     */
    private int minParentLevel = -1;
    private String queryId;
    private Long endYearMinPeriod;

    private AccBalQueryContext(MulOrgQPRpt queryParam, AccBalBatchRow batchRow, RowLimitManager rowLimit,
                               RowIdGenerator rowIdGenerator, TotalCollectService totalCollector) {
        this.queryParam = queryParam;
        this.batchRow = batchRow;
        this.rowLimit = rowLimit;
        this.rowIdGenerator = rowIdGenerator;
        this.totalCollector = totalCollector;
        this.stateChart = new StateChart(queryParam);
        // Rows come sorted by long number, so leafMids keeps long-number order. For a master id
        // seen in several rows, mid2Id keeps the first row's id while the other maps keep the last
        // row's values.
        QueryServiceHelper.query("bd_accountview", "id, masterid, longnumber, dc, isleaf",
                new QFilter("accounttable", "=", queryParam.getAccountTable()).toArray(), "longnumber").forEach(acct -> {
            long mid = acct.getLong("masterid");
            String longNum = acct.getString("longnumber");
            mid2Id.putIfAbsent(mid, acct.getLong("id"));
            mid2LongNum.put(mid, longNum);
            // The direction is stored as text; getAcctDcByMid returns "0" for unknown accounts.
            mid2Dc.put(mid, String.valueOf(acct.getInt("dc")));
            // Several master ids can share one long number, so each long number maps to a list.
            longNum2Mids.computeIfAbsent(longNum, k -> new ArrayList<>()).add(mid);
            if (acct.getBoolean("isleaf")) {
                leafMids.add(mid);
            }
        });
    }

    public static AccBalQueryContext open(MulOrgQPRpt queryParam, AccBalBatchRow batchRow, RowLimitManager rowLimit,
                                          RowIdGenerator rowIdGenerator, TotalCollectService totalCollector) {
        AccBalQueryContext context = new AccBalQueryContext(queryParam, batchRow, rowLimit, rowIdGenerator, totalCollector);
        CURRENT.set(context);
        return context;
    }

    public static AccBalQueryContext getCurrent() {
        return CURRENT.get();
    }

    @Override
    public void close() {
        CURRENT.remove();
    }

    public void setQueryId(String queryId) {
        this.queryId = queryId;
    }

    public String getQueryId() {
        return queryId;
    }

    public MulOrgQPRpt getQueryParam() {
        return queryParam;
    }

    public AccBalBatchRow getBatchRow() {
        return batchRow;
    }

    public StateChart getStateChart() {
        return stateChart;
    }

    public RowLimitManager getRowLimit() {
        return rowLimit;
    }

    public TotalCollectService getTotalCollector() {
        return totalCollector;
    }

    public RateBean getRptRate() {
        // Builds a new RateBean on each call from the filter's report rate, which is 1 when the
        // filter has none.
        return new RateBean(true, queryParam.getRptRate(), 2);
    }

    public int nextRowId() {
        return rowIdGenerator.next();
    }

    /** The batch's orgs, else every entity org of the query. */
    public List<Long> getEntityOrgIds() {
        List<Long> orgs = batchRow.getOrgIds();
        return orgs == null || orgs.isEmpty() ? queryParam.getAllEntityOrgs() : orgs;
    }

    /** The batch's account master ids; empty means every account. */
    public List<Long> getAcctMids() {
        return batchRow.getAcctMids() == null ? new ArrayList<>() : batchRow.getAcctMids();
    }

    /** The leaf accounts of the batch (of the account table when the batch names none). */
    public List<Long> getLeafAcctMids() {
        // The list is copied so the cached leaf list stays whole, and the batch's ids go into a
        // HashSet for fast lookups. The result keeps long-number order; for example, leaves [11,
        // 12, 13] with batch [13, 12, 99] give [12, 13].
        List<Long> mids = new ArrayList<>(leafMids);
        if (!getAcctMids().isEmpty()) {
            mids.retainAll(new HashSet<>(getAcctMids()));
        }
        return mids;
    }

    public List<String> getCommonAssistKeys() {
        return queryParam.getCommonAssistKeys();
    }

    public String getAcctDcByMid(long mid) {
        return mid2Dc.getOrDefault(mid, "0");
    }

    public Long getAcctIdByMid(long mid) {
        // Unknown master ids give 0, not null, even though the return type is Long.
        return mid2Id.getOrDefault(mid, 0L);
    }

    public String getLongNumByMid(long mid) {
        return mid2LongNum.get(mid);
    }

    public List<Long> getEOrgAcctMidsByLongNum(String longNum) {
        // An unknown long number gives a new empty list on each call, so adding to it never
        // changes the lookup.
        return longNum2Mids.getOrDefault(longNum, new ArrayList<>());
    }

    /** The account a row is shown at, with its long number: the account itself. */
    public Tuple<Long, String> getShowAcctMidAndLongNum(long mid) {
        return new Tuple<>(mid, mid2LongNum.get(mid));
    }

    /** Whether the account is shown: every account of the table is. */
    public boolean needShowAcctNum(String acctLongNum) {
        return acctLongNum != null;
    }

    /** Whether the account's assist groups are shown: for every account when asked. */
    public boolean needShowAssist(String acctLongNum) {
        // The long number is not used; only the state chart's assist flag decides.
        return stateChart.isShowAssist();
    }

    /** The first period of the year of the end period. */
    public long getEndYearMinPeriod() {
        if (endYearMinPeriod == null) {
            // Computed on the first call and cached; the cast assumes the period's primary key is
            // a Long.
            endYearMinPeriod = (Long) GLUtil.getCurYearMinPeriod(queryParam.getEndPeriod()).getPkValue();
        }
        return endYearMinPeriod;
    }

    public String getEntityOrgLongNum(long orgId) {
        if (orgLongNums == null) {
            // Loaded once, on the first call, for this batch's entity orgs in the query's org
            // view. Orgs without a long number read as "".
            orgLongNums = TreeNodeUtil.getOrgLongNums(queryParam.getOrgViewId(), new HashSet<>(getEntityOrgIds()));
        }
        return orgLongNums.getOrDefault(orgId, "");
    }

    public void setOrgLongNum2IdMap(Map<String, Long> orgLongNum2Id) {
        this.orgLongNum2Id = orgLongNum2Id;
    }

    public Map<String, Long> getOrgLongNum2IdMap() {
        return orgLongNum2Id;
    }

    public void setMinParentLevel(int minParentLevel) {
        this.minParentLevel = minParentLevel;
    }

    public int getMinParentLevel() {
        return minParentLevel;
    }
}
