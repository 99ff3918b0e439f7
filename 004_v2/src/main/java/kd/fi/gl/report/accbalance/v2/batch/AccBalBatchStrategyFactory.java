/*
 * Decides how the account balance query is split into batches. getStrategyOrEmpty first checks
 * that the query org can see at least one account in the chosen account table, and returns a
 * strategy with no batches if it cannot. Otherwise getStrategy walks ALL_BATCH_STRATEGY by index,
 * skips indexes disabled in configuration, and takes the first strategy whose enable accepts the
 * parameter. Strategies build batches either from the account level tree or from a distinct query
 * of balance groups. ALL_BATCH_STRATEGY is built from the static fields above it, so its
 * declaration must stay after them or the list would hold nulls.
 */
package kd.fi.gl.report.accbalance.v2.batch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.IntStream;

import kd.bos.algo.DataSet;
import kd.bos.ext.fi.util.StringUtils;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.WithDistinctable;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.fi.gl.configuration.ReportConfiguration;
import kd.fi.gl.report.MulOrgQPRpt;
import kd.fi.gl.report.accbalance.v2.AccBalQueryUtil;
import kd.fi.gl.report.accbalance.v2.AcctLevelTree;
import kd.fi.gl.report.accbalance.v2.model.AccBalBatchRow;
import kd.fi.gl.report.accbalance.v2.model.BalSumGroup;
import kd.fi.gl.report.accbalance.v2.model.StateChart;

/**
 * 科目余额表分批策略<br>
 * 按查询条件把数据拆成多个批次查询<br><br>
 * <p>
 * 按 {@link #ALL_BATCH_STRATEGY} 的顺序取第一个可用的策略：
 * <ul>
 * <li>0:不按组织展开且不显示核算维度，或显示组织树时
 * {@link AccBalBatchStrategyFactory#BY_SINGLETON_BATCH}</li>
 * <li>1:显示核算维度且按组织展开，且不过滤零值时 {@link AccBalBatchStrategyFactory#BY_ACCOUNT_AND_ORG}</li>
 * <li>2:只显示末级科目、不显示核算维度且组织数大于10时 {@link AccBalBatchStrategyFactory#BY_LEAF_ACCOUNT}</li>
 * <li>3:按组织展开、不只显示末级科目且不显示核算维度时 {@link AccBalBatchStrategyFactory#BY_FIRST_LEVEL_ACCOUNT}</li>
 * <li>都不符合时使用 {@link AccBalBatchStrategyFactory#BY_FIRST_LEVEL_ACCOUNT}；可以配置
 * <code>ReportConfiguration.ACCBAL_DISABLE_BATCH_STRATEGY</code>（逗号分隔的序号）来禁用某个策略<br>
 * 					比如禁用前两个策略传入<code>0,1</code>即可</li>
 * </ul>
 */
public class AccBalBatchStrategyFactory {

    /**
     * Disabling works by position in ALL_BATCH_STRATEGY, so "0,1" skips the singleton and
     * account-and-org strategies. An entry that is not a bare integer, such as " 1", makes
     * parseInt throw NumberFormatException. When no enabled strategy matches,
     * BY_FIRST_LEVEL_ACCOUNT is returned even if index 3 was disabled.
     */
    public static IAccBalBatchStrategy getStrategy(MulOrgQPRpt param) {
        String disableStrategy = ReportConfiguration.ACCBAL_DISABLE_BATCH_STRATEGY.getString();
        Set<Integer> disableIndex = new HashSet<>(4);
        if (StringUtils.isNotEmpty(disableStrategy)) {
            Arrays.stream(disableStrategy.split(",")).map(Integer::parseInt).forEach(disableIndex::add);
        }
        return IntStream.range(0, ALL_BATCH_STRATEGY.size())
            .filter(i -> !disableIndex.contains(i))
            .mapToObj(ALL_BATCH_STRATEGY::get)
            .filter(strategy -> strategy.enable(param))
            .findFirst().orElse(BY_FIRST_LEVEL_ACCOUNT);
    }

    /**
     * 查询组织在科目表下没有可用科目时返回不产生批次的策略，否则按 {@link #getStrategy(MulOrgQPRpt)} 选择。
     */
    public static IAccBalBatchStrategy getStrategyOrEmpty(MulOrgQPRpt param) {
        // Combines the base-data visibility filter for the query org with the selected account
        // table, so the check only counts accounts this org may use.
        QFilter acctFilter = BaseDataServiceHelper.getBaseDataFilter("bd_accountview", param.getPorg())
            .and(new QFilter("accounttable", "=", param.getAccountTable()));
        if (!QueryServiceHelper.exists("bd_accountview", acctFilter.toArray())) {
            // With this strategy, AccBalBatchServiceImpl returns only the appended total batch.
            return new IAccBalBatchStrategy() {
                @Override
                public List<AccBalBatchRow> getBatches(MulOrgQPRpt param) {
                    return new ArrayList<>();
                }

                @Override
                public boolean enable(MulOrgQPRpt param) {
                    return true;
                }
            };
        }
        return getStrategy(param);
    }

    static final IAccBalBatchStrategy BY_SINGLETON_BATCH = new IAccBalBatchStrategy() {
        @Override
        public List<AccBalBatchRow> getBatches(MulOrgQPRpt param) {
            AccBalBatchRow batchRow = new AccBalBatchRow();
            // One batch with no account, org or currency restriction stands for the whole query.
            batchRow.setSingleBatchRow(true);
            return Collections.singletonList(batchRow);
        }

        @Override
        public boolean enable(MulOrgQPRpt param) {
            return (!param.isShowOrg() && !param.isShowAssist()) || param.isShowOrgTree();
        }
    };

    /**
     * 按末级科目分批
     */
    static final IAccBalBatchStrategy BY_LEAF_ACCOUNT = new IAccBalBatchStrategy() {
        @Override
        public List<AccBalBatchRow> getBatches(MulOrgQPRpt param) {
            // Produces one batch per leaf long number, each carrying every mid recorded under that
            // number.
            final Map<String, List<Long>> num2Mid = AcctLevelTree.create(param).getLeafLongNum2Mid();
            List<AccBalBatchRow> res = new ArrayList<>();
            num2Mid.forEach((num, mids) -> {
                AccBalBatchRow batch = new AccBalBatchRow();
                batch.setAcctNums(Collections.singletonList(num));
                batch.setAcctMids(mids);
                res.add(batch);
            });
            return res;
        }

        @Override
        public boolean enable(MulOrgQPRpt param) {
            // The org threshold is strict: 11 filtered child orgs enable this strategy, while 10
            // do not.
            return param.isShowLeafAccount() && !param.isShowAssist() && param.getFilteredChildOrg().size() > 10;
        }
    };

    /**
     * 按第一级科目分批查询
     */
    static final IAccBalBatchStrategy BY_FIRST_LEVEL_ACCOUNT = new IAccBalBatchStrategy() {
        @Override
        public List<AccBalBatchRow> getBatches(MulOrgQPRpt param) {
            // Each first-level number becomes one batch covering all child mids beneath it. The
            // set is copied into a list, so the mid order follows the set's iteration order.
            final Map<String, Set<Long>> firstLevelNum2ChildrenMid = AcctLevelTree.create(param).getFirstLevelNum2ChildrenMid();
            List<AccBalBatchRow> res = new ArrayList<>();
            firstLevelNum2ChildrenMid.forEach((num, mids) -> {
                AccBalBatchRow batch = new AccBalBatchRow();
                batch.setAcctNums(Collections.singletonList(num));
                batch.setAcctMids(new ArrayList<>(mids));
                res.add(batch);
            });
            return res;
        }

        @Override
        public boolean enable(MulOrgQPRpt param) {
            return param.isShowOrg() && !param.isShowLeafAccount() && !param.isShowAssist();
        }
    };

    /**
     * 每个第一级科目生成一个汇总批次，再按组织 + 科目 + 币别分组生成明细批次
     */
    static final IAccBalBatchStrategy BY_ACCOUNT_AND_ORG = new IAccBalBatchStrategy() {
        @Override
        public List<AccBalBatchRow> getBatches(MulOrgQPRpt param) {
            // 科目的所有级次
            AcctLevelTree acctLevelTree = AcctLevelTree.create(param);
            // 此处只展开第一级科目
            Map<String, Set<Long>> num2Mids = acctLevelTree.getFirstLevelNum2ChildrenMid();
            // The result holds one summary row per first-level account, each followed by its
            // detail rows.
            List<AccBalBatchRow> res = new ArrayList<>(64);
            // 先查询余额的汇总分组数据
            DataSet sumGrpDs = getSumGrpDs(param, acctLevelTree);
            // 按科目预先分组
            final Map<Long, Set<BalSumGroup>> acct2Grp = new HashMap<>(128);
            // The distinct balance groups are indexed by account id, so each mid below can find
            // its org and currency combinations directly.
            sumGrpDs.forEach(sumGrp -> {
                Long acct = sumGrp.getLong("account");
                Set<BalSumGroup> grps = acct2Grp.computeIfAbsent(acct, x -> new HashSet<>());
                grps.add(new BalSumGroup(sumGrp.getLong("org"), acct, sumGrp.getLong("currency")));
            });
            int batchLimit = ReportConfiguration.ACCBAL_BATCHES_LIMIT.getInt();
            // The limit is only checked before a first-level account starts, so its detail rows
            // can push the list past the limit. With a limit of 64 and 63 rows already, one
            // summary and all of its details are still added.
            num2Mids.forEach((num, mids) -> {
                // 避免批次过多
                if (res.size() < batchLimit) {
                    // 汇总批次
                    AccBalBatchRow batchRow = new AccBalBatchRow();
                    batchRow.setSummaryBatch(true);
                    batchRow.setOrgIds(param.getAllEntityOrgs());
                    batchRow.setAcctMids(new ArrayList<>(mids));
                    batchRow.setAcctNums(Collections.singletonList(num));
                    res.add(batchRow);
                    boolean hasData = false;
                    for (Long mid : mids) {
                        // Mids without any balance group add no detail rows.
                        Set<BalSumGroup> grps = acct2Grp.getOrDefault(mid, new HashSet<>());
                        // 一个科目能有多个分组，须各自新建一个批次
                        for (BalSumGroup grp : grps) {
                            AccBalBatchRow detailRow = new AccBalBatchRow();
                            detailRow.setSummaryBatch(false);
                            detailRow.setOrgIds(Collections.singletonList(grp.getOrgId()));
                            detailRow.setCurrencyIds(Collections.singletonList(grp.getCurrencyId()));
                            detailRow.setAcctMids(Collections.singletonList(grp.getAccountId()));
                            detailRow.setAcctNums(Collections.singletonList(num));
                            res.add(detailRow);
                        }
                        hasData = hasData || !grps.isEmpty();
                    }
                    // A summary is flagged as having no data only when none of its mids produced a
                    // detail row.
                    batchRow.setNoDataBatch(!hasData);
                }
            });
            // Every row, summary or detail, is allowed to split further into sub-batches.
            res.forEach(row -> row.setEnableSubBatch(true));
            return res;
        }

        private DataSet getSumGrpDs(MulOrgQPRpt param, AcctLevelTree acctLevelTree) {
            // 只取末级科目
            List<Long> leafAcctMids = acctLevelTree.getLeafLongNum2Mid().values().stream()
                .reduce((allMids, mids) -> {
                    allMids.addAll(mids);
                    return allMids;
                }).orElseGet(ArrayList::new);
            StateChart stateChart = new StateChart(param);
            // 汇总分组字段
            List<String> orderFields = AccBalQueryUtil.getSumFieldsOrderBys(stateChart, "accountmid.number");
            List<String> selectFields = new ArrayList<>(orderFields);
            selectFields.add("account");
            // 参数所有组织下末级科目的余额过滤条件
            List<QFilter> baseFilters = AccBalQueryUtil.getBalBaseFilters(param, param.getAllEntityOrgs(), new ArrayList<>(leafAcctMids));
            int batchLimit = ReportConfiguration.ACCBAL_BATCHES_LIMIT.getInt();
            ORM orm = ORM.create();
            orm.setDataEntityType("gl_acctbalance", AccBalQueryUtil.getBalEntity("gl_acctbalance"));
            // Queries distinct group rows from gl_acctbalance, capped at the batch limit, so
            // groups beyond that many rows get no detail batch.
            DataSet sumGrpDs = orm.queryDataSet(AccBalBatchStrategyFactory.class.getSimpleName(), "gl_acctbalance",
                String.join(",", selectFields), baseFilters.toArray(new QFilter[0]),
                String.join(",", orderFields), batchLimit, WithDistinctable.get());
            // When the group fields do not include currency, a constant 0 column named currency is
            // added, so the getLong("currency") call above still finds the field.
            if (sumGrpDs.getRowMeta().getFieldIndex("currency", false) == -1) {
                sumGrpDs = sumGrpDs.addField("0", "currency");
            }
            return sumGrpDs;
        }

        @Override
        public boolean enable(MulOrgQPRpt param) {
            // Any zero-value filter disables this strategy, because detail batches come from
            // existing balance groups without checking amounts.
            return param.isShowAssist() && param.isShowOrg() && !param.isNoZeroAmount()
                && !param.isNoZeroBalance() && !param.isNoZeroYearBal();
        }
    };

    // 策略优先级
    static final List<IAccBalBatchStrategy> ALL_BATCH_STRATEGY = Arrays.asList(
        BY_SINGLETON_BATCH,
        BY_ACCOUNT_AND_ORG,
        BY_LEAF_ACCOUNT,
        BY_FIRST_LEVEL_ACCOUNT
    );

}
