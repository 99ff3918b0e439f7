/*
 * Runs simulated reciprocal write-off for a list of schemes and returns the result as a DataSet;
 * it can also start a FIFO auto write-off for one scheme. Before simulating, reciprocalSchemeWrap
 * resolves each scheme's accounts to the account versions that have enabled assist items, both
 * global and org-assigned. It maps those versions to flex field keys and records, per (org,
 * account master id), the direction and the flex keys. It also writes AssistVO entries back into
 * each scheme's assist map. Schemes are then simulated one at a time, by amount balancing or by
 * the voucher-order engine, and all of them feed a single AgingResult built from the first scheme.
 * The grouped entry point wraps the detail output in a group-by with sums, or returns a set that
 * has columns but no rows.
 */
package kd.fi.gl.reciprocal.simulate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.util.AccountUtils;
import kd.fi.bd.util.DebugTrace;
import kd.fi.gl.common.Tuple;
import kd.fi.gl.enums.WriteOffMode;
import kd.fi.gl.enums.writeoff.WriteOffField;
import kd.fi.gl.reciprocal.FifoAutoWriteOffService;
import kd.fi.gl.reciprocal.RcpWriteOffUtils;
import kd.fi.gl.reciprocal.ReciprocalContext;
import kd.fi.gl.reciprocal.ReciprocalScheme;
import kd.fi.gl.reciprocal.simulate.balance.AccCurrentOptService;
import kd.fi.gl.reciprocal.simulate.balance.AgingResult;
import kd.fi.gl.reciprocal.simulate.balance.WriteOffParam;
import kd.fi.gl.reciprocal.simulate.balance.result.AgingDetailResult;
import kd.fi.gl.reciprocal.simulate.balance.result.AgingSumarryResult;
import kd.fi.gl.reciprocal.simulate.balance.vo.AssistVO;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Every public entry point except schemeAutoWriteOff goes through reciprocalSchemeWrap first, and
 * that step edits the caller's scheme objects in place.
 */
public class WriteOffImpl implements WriteOff {

    private static final Log LOGGER = LogFactory.getLog(WriteOffImpl.class);

    @Override
    public DataSet schemeSimulateWriteOff(List<ReciprocalScheme> schemes, List<WriteOffField> groupFields, List<WriteOffField> sumFields, List<String> flexFields ) {


        // Even with no schemes, the result carries the requested columns, so callers get a stable
        // shape: the group and sum fields with their types, plus each flex field as a null column.
        if (Objects.isNull(schemes) || schemes.size() == 0) {
            return buildEmptyDataSet(schemes,groupFields,sumFields,flexFields);
        }

        // 返回值
        DataSet result = schemeSimulateWriteOffDetail(schemes);

        // 封装返回值返回值
        Set<String> dsFields =  Arrays.stream(result.getRowMeta().getFieldNames())
                .map(String::toLowerCase).collect(Collectors.toSet());
        // 结果集有分组字段，需要用额外的分组字段，如果结果集没有分组字段，返回空值，否则取分组字段分组
        if (groupFields.size() > 0){

            // Column names are lower-cased to match dsFields; flexFields are compared as given, so
            // they must already be lower case.
            List<String> groupList = groupFields.stream().map(x-> x.getField().toLowerCase()).collect(Collectors.toList());

            // Grouping happens only when every flex field and every group field is a column of the
            // detail result. For example, a group field that the detail set lacks yields the
            // column-only set instead.
            if (dsFields.containsAll(flexFields)  && dsFields.containsAll(groupList) ){

                // Flex fields join the grouping key after the group fields, so rows are split by
                // each assist dimension as well; sum fields are not part of the key.
                groupList.addAll(flexFields);

                GroupbyDataSet groupbyDataSet = result.groupBy(groupList.toArray(new String[0]));

                // 计算总和字段
                for (WriteOffField field : sumFields){

                    // Sum field names are passed as given, not lower-cased like the group names.
                    groupbyDataSet.sum(field.getField());
                }

                return groupbyDataSet.finish();

            }else {

                // 不包含组字段或者分组字段是核算维度，数据为空
                return buildEmptyDataSet(schemes,groupFields,sumFields,flexFields);
            }
        }

        // Without group fields, the detail rows are returned unchanged and flexFields is ignored
        // even when it is non-empty.
        return result;
    }


    @Override
    public DataSet schemeSimulateWriteOffDetail(List<ReciprocalScheme> schemes ) {

        // The left side is the same scheme list, with its assist maps now filled in; the right
        // side is the (org, account master id) to (direction, flex keys) map that every scheme
        // shares.
        Pair<List<ReciprocalScheme>, Map<Pair<Long, Long>, Tuple<Integer, Set<String>>>> pair =  reciprocalSchemeWrap(schemes);

        // Null comes back when schemes is empty, or when none of their accounts has a version with
        // an enabled assist item; both cases give the utility's empty set.
        if (Objects.isNull(pair) || Objects.isNull(pair.getLeft())  ||  pair.getLeft().size() == 0 ){

            return  RcpWriteOffUtils.buildEmptyDs();
        }

        // The detail accumulator is built from the first scheme only, yet it receives the results
        // of every scheme.
        return schemeSimulateWriteOff(pair, new AgingDetailResult(pair.getLeft().get(0)));

    }


    @Override
    public DataSet schemeSimulateWriteOffSummary(List<ReciprocalScheme> schemes ) {

        Pair<List<ReciprocalScheme>, Map<Pair<Long, Long>, Tuple<Integer, Set<String>>>> pair =  reciprocalSchemeWrap(schemes);

        if (Objects.isNull(pair) || Objects.isNull(pair.getLeft())  ||  pair.getLeft().size() == 0 ){

            return  RcpWriteOffUtils.buildEmptyDs();
        }

       // Same flow as the detail method; only the accumulator type differs, and that decides how
       // each simulation path records its output.
       return schemeSimulateWriteOff(pair,new AgingSumarryResult(pair.getLeft().get(0)));
    }


    // 格式化方案数据，计算出读取的数据
    private  Pair<List<ReciprocalScheme>, Map<Pair<Long, Long>, Tuple<Integer, Set<String>>>> reciprocalSchemeWrap(List<ReciprocalScheme> schemes ){

        if(DebugTrace.enable()){
            LOGGER.info("==WriteOffImpl schemes:{}",schemes);
        }
        if (Objects.isNull(schemes)  || schemes.size() == 0){

            return null;
        }

        // 计算出组织与实际科目的辅助账户项，再按照前端选择的科目的核算项目进行赋值
        // 已分析的账户
        Set<Long> acctMasterIds = new HashSet<>(schemes.size());
        // 账簿日期
        Date bookedDate = new Date();
        // bookedDate is overwritten on each pass, so the last scheme's booked date picks the valid
        // account versions for all schemes.
        for (ReciprocalScheme scheme : schemes ) {
            bookedDate = scheme.getBookedDate();
            acctMasterIds.addAll(scheme.getAccountList());
        }

         // Org ids are pooled across schemes; each scheme's own child orgs are checked later, when
         // the direction map is filled.
         Set<Long> useOrgIds = new HashSet<>(schemes.size());
        // 方案的所有组织
        schemes.forEach(v->useOrgIds.addAll(v.getChildOrgs()));

        // 辅助户项版本Id : {
        //      科目Id(每个组织的科目不一样) : {应用组织，方向}
        // }
        Map<Long, Map<Long, AccountVO>> assistAccountVersionIdToOrgMap = new HashMap<>(8);

        // Each account master id is resolved separately and merged into one map keyed by assist
        // item id, then by account version id.
        for (Long acctMasterId : acctMasterIds){

            Map<Long, Map<Long, AccountVO>> singleMap =  getAssistAccountVersionIdToOrgMap(useOrgIds, acctMasterId,bookedDate,true);
            singleMap.forEach((assistVersionId,orgAccountMap)->{

                // For an assist item already seen, an account already present gains the new org
                // ids and a new account is added. An unseen assist item takes the incoming inner
                // map as is, so later merges edit that same map object.
                Map<Long, AccountVO> existingAccounts = assistAccountVersionIdToOrgMap.get(assistVersionId);
                if (Objects.nonNull(existingAccounts)){

                    orgAccountMap.forEach((accountId,accountVO)->{

                        AccountVO existingAccountVO = existingAccounts.get(accountId);

                        if (Objects.nonNull(existingAccountVO)){

                            existingAccountVO.getUserOrgIds().addAll(accountVO.getUserOrgIds());
                        }else {
                            existingAccounts.put(accountId,accountVO);
                        }

                    });
                }else {

                    assistAccountVersionIdToOrgMap.put(assistVersionId,orgAccountMap);
                }


            });
        }

        // 无需处理
        if (assistAccountVersionIdToOrgMap.size() == 0){

            return null;
        }

        // 获取辅助户项编号表
        // 辅助户项符签名 : {
        //      科目Id(每个组织的科目不一样) : {应用组织，方向}
        // }
        Map<String, Map<Long, AccountVO>> assistNumAccountVersionIdToOrgMap = new HashMap<>(8);

        {
        // Each assist item id is translated to its flex field key, and the inner account map is
        // shared rather than copied. Ids with no flex row drop out, and if two ids give the same
        // key, the later row replaces the earlier map.
        SqlBuilder flexSql = new SqlBuilder();
        flexSql.append("SELECT C.fflexfield, C.fentryid FROM t_bas_flex_property C  WHERE ");
        flexSql.appendIn(" C.fentryid", assistAccountVersionIdToOrgMap.keySet().toArray());
        DB.query(DBRoute.base, flexSql, rs -> {

            while (rs.next()){
                assistNumAccountVersionIdToOrgMap.put(rs.getString("fflexfield"),assistAccountVersionIdToOrgMap.get(rs.getLong("fentryid")));
            }

            return null;
        });
        }
        // (组织, 科目主档id) : (方向, 辅助户项)
        Map<Pair<Long, Long>, Tuple<Integer, Set<String>>> acctDcMap = new HashMap<>(assistNumAccountVersionIdToOrgMap.size());


        // Every account version under every flex key is visited for every scheme, so the work
        // grows with schemes times keys times versions.
        for (ReciprocalScheme scheme : schemes){

            for (Map.Entry<String, Map<Long, AccountVO>> assistMapEntry : assistNumAccountVersionIdToOrgMap.entrySet()){

                String flexfield = assistMapEntry.getKey();
                Map<Long, AccountVO> acctMapEntry = assistMapEntry.getValue();

                for (Map.Entry<Long, AccountVO> acctVoEntry : acctMapEntry.entrySet()){

                    AccountVO accountVO = acctVoEntry.getValue();
                    Long acctId  =  accountVO.getId();
                    long acctMasterid  =  accountVO.getMasterId();

                    // This equals accountVO.getDc(), because acctMapEntry is the map just looked
                    // up under flexfield.
                    Integer acctDc =  assistNumAccountVersionIdToOrgMap.get(flexfield).get(acctId).getDc();

                    // 计算出所有包含这个核算项的辅助户项，打标记使用
                    Set<String> assist = new HashSet<>(2);
                    // assist collects every flex key whose map holds this version. For example, if
                    // version 7 sits under keys A and B, both passes for 7 store {A, B}.
                    assistNumAccountVersionIdToOrgMap.forEach((flexKey,accountMap)->{

                        if (accountMap.containsKey(acctId)){
                            assist.add(flexKey);
                        }
                    });

                    // 该账户被哪个组织引用，使用 手动过滤数据集，过滤无用数据
                    for (Long childOrg : scheme.getChildOrgs()){

                        // An entry is written only for this scheme's child orgs that use the
                        // version. The key holds the master id, so a later version with the same
                        // master id and org replaces the earlier value.
                        if (Objects.nonNull(accountVO.getUserOrgIds()) &&  accountVO.getUserOrgIds().contains(childOrg)){
                            acctDcMap.put(Pair.of(childOrg,acctMasterid), Tuple.create(acctDc,assist));
                        }
                    }

                    // The scheme's own assist map is edited in place: an AssistVO is created on
                    // first use of a key, and each visit adds the master id with every org using
                    // this version, not only the scheme's child orgs.
                    AssistVO assistVO =  scheme.getAssistVOMap().get(flexfield);
                    Set<Long> userOrgIds = assistNumAccountVersionIdToOrgMap.get(flexfield).get(acctId).getUserOrgIds();
                    if (Objects.isNull(assistVO)){

                        scheme.getAssistVOMap().put(flexfield,new AssistVO(flexfield).addAmongOrg(acctMasterid,userOrgIds));
                    }else {

                        scheme.getAssistVOMap().get(flexfield).addAmongOrg(acctMasterid,userOrgIds);
                    }

                }
            }
        }

        // Logging again here shows the assist maps as they were filled in above.
        if(DebugTrace.enable()){
            LOGGER.info("==WriteOffImpl schemes:{}",schemes);
        }
        return Pair.of(schemes,acctDcMap);

    }

    // 按方案逐个试核销，左边是方案，右边是组织科目的方向与辅助户项
    private DataSet schemeSimulateWriteOff(Pair<List<ReciprocalScheme>, Map<Pair<Long, Long>, Tuple<Integer, Set<String>>>> pair ,
                                           AgingResult agingResult ) {
        // One direction map serves every scheme, since it was built from the pooled accounts and
        // orgs.
        Map<Pair<Long, Long>, Tuple<Integer, Set<String>>> acctDcMap = pair.getRight();

        List<ReciprocalScheme> schemes =  pair.getLeft();
        // 串行处理各方案
        for (ReciprocalScheme scheme : schemes) {

            long startTime = System.currentTimeMillis();

            // Amount balancing is used only when the mode is BALANCE and show-by-amount is set;
            // every other combination goes through the voucher-order engine.
            if (WriteOffMode.BALANCE == scheme.getWriteOffMode() && scheme.isShowByamount()) {

                 balanceSimulateWriteOff(agingResult, acctDcMap, scheme);

            }else {

                orderSimulateWriteOff(agingResult, scheme);
            }

            long endTime = System.currentTimeMillis();

            // Elapsed time per scheme is logged whether or not debug tracing is on.
            LOGGER.info("engine.run() Reciprocal Simulate Time" +(endTime - startTime));
        }
        // The single accumulator has collected the output of every scheme, so the returned set
        // covers all schemes together.
        return agingResult.agingResult();
    }
    // 按照金额试核销
    private static void balanceSimulateWriteOff(AgingResult agingResult, Map<Pair<Long, Long>, Tuple<Integer, Set<String>>> acctDcMap, ReciprocalScheme scheme) {
        // 账簿各自核算，辅助户项各自核算
        for (Long accountId : scheme.getAccountList()) {
            // Account list entries are master ids, which matches the second half of the direction
            // map's key.
            long accId = accountId;
            // 每个组织方向不一样，按照组织与科目id拿出相应的数据
            for (Long childOrg : scheme.getChildOrgs()) {

                // Each org and account pair gets its own parameter and service object, run against
                // the shared accumulator.
                WriteOffParam writeOffParam = new WriteOffParam(childOrg, scheme.getBookType(),
                        scheme.getAccountTableId(), scheme.getBookedDate());
                // An org with no book info for the scheme's book type and date is logged and
                // skipped.
                if (Objects.isNull(writeOffParam.getBookInfo())) {
                    LOGGER.info(" org not bookinfo:{}",childOrg);
                    continue;
                }
                // 无核算项目
                Pair<Long, Long> pair = Pair.of(childOrg, accId);
                // No entry means this org uses no version of the account with an enabled assist
                // item, so nothing is simulated for the pair.
                if (Objects.isNull(acctDcMap.get(pair))){

                    continue;
                }
                Pair<Long, Set<String>> acctToAssitp = Pair.of(accId, acctDcMap.get(pair).item2);
                writeOffParam.setAcctToAssitp(acctToAssitp);
                Integer acctDc = acctDcMap.get(pair).item1;

                // The assist set is attached before this check, but a pair whose version has no
                // direction is skipped before any write-off runs.
                if (Objects.isNull(acctDc)) {
                    LOGGER.info("simulateWriteOff scheme 方向: {}", acctDc);
                    continue;
                }
                writeOffParam.setAccountDc(acctDc);
                // Currencies are copied into a new set; the assist map is passed by reference.
                writeOffParam.setCurrencys(new HashSet<>(scheme.getCurrencyList()));
                writeOffParam.setAssistVOMap(scheme.getAssistVOMap());

                AccCurrentOptService optService = new AccCurrentOptService(writeOffParam,agingResult);
                optService.balanceWriteOff();

                // In detail mode one single result is appended after each pair processed, so the
                // list gets an entry per simulated org and account.
                if (agingResult instanceof AgingDetailResult){
                    AgingDetailResult result = (AgingDetailResult)agingResult;
                    result.getSingleWoffRs().add(result.singleAgingResult());
                }
            }
        }
        if(DebugTrace.enable()){
            LOGGER.info(" simulateWriteOff balanceSimulateWriteOff");
        }
    }
    // 按照凭证顺序试核销
    private static void orderSimulateWriteOff(AgingResult agingResult, ReciprocalScheme scheme) {
        // The engine gets a one-element list, so each scheme runs alone against the shared
        // accumulator.
        ReciprocalSimulateEngine engine = new ReciprocalSimulateEngine(Collections.singletonList(scheme),agingResult );

        // Detail mode keeps the value returned by run(); summary mode calls orderWriteOff() and
        // keeps nothing.
        if (agingResult instanceof AgingDetailResult){
            AgingDetailResult result = (AgingDetailResult) agingResult;
            result.getSingleWoffRs().add(engine.run());
        }else {
            engine.orderWriteOff();
        }
        if(DebugTrace.enable()){
            LOGGER.info(" simulateWriteOff schemeSimulateWriteOff");
        }
    }


    @Override
    public void schemeAutoWriteOff(ReciprocalScheme scheme) {

        // Unlike the simulation paths, this runs a FIFO auto write-off for one scheme through a
        // context and skips the assist mapping step.
        ReciprocalContext context=new ReciprocalContext(scheme,false);
        FifoAutoWriteOffService fifoWriteOff = new FifoAutoWriteOffService(context);
        fifoWriteOff.autoWriteOff();
    }

    /**
     * Columns follow the order group fields, sum fields, then flex fields, and no rows are added
     * here. Group names are used as given, not lower-cased.
     */
    private static DataSet buildEmptyDataSet(  List<ReciprocalScheme> schemelist,
                                               List<WriteOffField> groupFields,  List<WriteOffField> sumFields,List<String> flexFields ) {

        LOGGER.info("schemelist:{}  groupFields:{} sumFields:{} flexFiels:{}",schemelist,groupFields,sumFields,flexFields);

        List<WriteOffField> fields = new ArrayList<>(groupFields);
        fields.addAll(sumFields);

        List<String> buildFields = new ArrayList<>(16);

        List<DataType> buildDt = new ArrayList<>(16);

        for (WriteOffField field : fields){

            buildFields.add(field.getField());
            buildDt.add(field.getType());
        }
        DataSet dataSet = RcpWriteOffUtils.buildWriteOffDs(buildFields, buildDt).build() ;

        // 追加空的核算维度字段
        for (String flexField : flexFields) {

            // addNullField returns a new set, so the variable is reassigned on each pass.
            dataSet = dataSet.addNullField(flexField);
        }
        LOGGER.info(" DataSet RowMeta:{}",dataSet.getRowMeta());

        return dataSet;
    }
    // 处理科目下是否存在末级核算维度，包括全局核算维度，使用组织核算维度
    private static Map<Long, Map<Long, AccountVO>> getAssistAccountVersionIdToOrgMap(Set<Long> useOrgIds ,
                                                                                     Long acctMasterId, Date startDate,boolean isLeaf){

        // 辅助户项版本id，科目，应用组织，方向
        Map<Long, Map<Long, AccountVO>> assistIdToacctMasterIdToUseOrgMap  = new HashMap<>(8);

        // The account table id and long number come from the account view row whose id equals
        // acctMasterId; if several rows match, the last one wins.
        long acctTableId = 0L;
        String acctNumber = "";
        // 查询科目的长编码与科目表
        DataSet acctDs = QueryServiceHelper.queryDataSet(WriteOffImpl.class.getName(),
                "bd_accountview","longnumber,accounttable",
                new QFilter("id", "=",acctMasterId).toArray(), null);
        try {
            while (acctDs.hasNext()) {

                Row next = acctDs.next();
                acctTableId = next.getLong("accounttable");
                acctNumber = next.getString("longnumber");
            }
        } finally {
            if (acctDs != null) {
                acctDs.close();
            }
        }

        // 全局科目

        SqlBuilder globalSql = new SqlBuilder();
        // Global accounts are filtered by fixed control-strategy, status and enabled-check codes,
        // and by leaf only when isLeaf. They must also be valid on the date (start before it, end
        // on or after it), belong to the same account table and share the long-number prefix.
        globalSql.append("SELECT distinct a.fid, a.fmasterid,a.flongnumber, a.fdc, t.fasstactitemid FROM t_bd_account a");
        globalSql.append(" inner join t_bd_accountasstactitem t on a.fid = t.fid ");
        globalSql.append(" where fctrlstrategy = '5' AND fstatus = 'C' and t.fenaccheck = '1'");
        if (isLeaf) {
            globalSql.append(" and fisleaf = ? ", isLeaf);
        }
        // 时间段
        globalSql.append(" and fstartdate < ?", startDate);
        globalSql.append(" and fenddate >= ?", startDate);
        globalSql.append(" and flongnumber like ?", acctNumber + "%");
        globalSql.append(" and faccounttableid = ?", acctTableId);

        DataSet globalDataSet = DB.queryDataSet(AccountUtils.class.getName(), DBRoute.of("gl"), globalSql);

        try {
            for (Row row : globalDataSet) {
                long id = row.getLong("fasstactitemid");
                String flongnumber = row.getString("flongnumber");
                // LIKE prefix matching is loose, so a row is kept only when its long number equals
                // the account's or continues it after "_". For "1001", both "1001" and "1001_01"
                // stay, while "10010" is dropped.
                if (!acctNumber.equals(flongnumber) && !flongnumber.startsWith(acctNumber + "_")) {
                    continue;
                }
                // 相同的id 应该是同一个值
                assistIdToacctMasterIdToUseOrgMap.computeIfAbsent(id,  key-> new HashMap<>(8))
                        .computeIfAbsent(row.getLong("fid"), x -> new AccountVO(row.getLong("fid"),
                                row.getLong("fmasterid"), row.getInteger("fdc"), new HashSet<>(8)))
                        .addUserOrgIds(useOrgIds);
            }
        } finally {
            if (globalDataSet != null) {
                globalDataSet.close();
            }
        }

        // 组织科目
        SqlBuilder useSql = new SqlBuilder();
        // Org-assigned accounts: each row of the use-org table yields one org id, filtered by
        // enabled check, validity window, leaf, orgs, long-number prefix and account table.
        useSql.append("SELECT a.fid, a.fmasterid,a.flongnumber, a.fdc,u.fuseorgid, t.fasstactitemid  from t_Bd_account_u as u " +
                "inner join t_Bd_account as a  on a.fid=u.fdataid  inner join t_bd_accountasstactitem t on a.fid = t.fid  where ");
        useSql.append("  t.fenaccheck = '1'");

        // 时间段
        useSql.append(" and a.fstartdate < ?", startDate);
        useSql.append(" and a.fenddate >= ?", startDate);

        if (isLeaf) {
            useSql.append(" and a.fisleaf = ? ", isLeaf);
        }
        // With an empty org set no org filter is added, so rows for every using org are read.
        if (!CollectionUtils.isEmpty(useOrgIds)){

            useSql.appendIn(" and u.fuseorgid ",useOrgIds.toArray());
        }

        useSql.append(" and flongnumber like ?", acctNumber + "%");
        useSql.append(" and faccounttableid = ? ", acctTableId);

        DataSet dataSet = DB.queryDataSet(AccountUtils.class.getName(), DBRoute.of("gl"),
                useSql);

        try {
            for (Row row : dataSet) {
                long id = row.getLong("fasstactitemid");
                String flongnumber = row.getString("flongnumber");
                if (!acctNumber.equals(flongnumber) && !flongnumber.startsWith(acctNumber + "_")) {
                    continue;
                }
                // 相同的id 应该是同一个值
                assistIdToacctMasterIdToUseOrgMap.computeIfAbsent(id,  key-> new HashMap<>(8))
                        .computeIfAbsent(row.getLong("fid"), x -> new AccountVO(row.getLong("fid"),
                                row.getLong("fmasterid"), row.getInteger("fdc"), new HashSet<>(8)))
                        .addUserOrgId(row.getLong("fuseorgid"));
            }
        } finally {
            if (dataSet != null) {
                dataSet.close();
            }
        }

        // The outer key is the assist item id and the inner key is the account version id; an
        // empty map means no matching version with an enabled assist item.
        return assistIdToacctMasterIdToUseOrgMap;
    }


    /**
     * A mutable holder for one account version: its id, master id, direction and the orgs that use
     * it. getUserOrgIds returns the live set, which callers edit during merging.
     */
    static class AccountVO {

        public Long id;
        public Long masterId;
        public Integer dc;
        public Set<Long> userOrgIds;

        public AccountVO (Long id,Long masterId,Integer dc,Set<Long> userOrgIds){

            this.id = id ;
            this.masterId = masterId;
            this.dc = dc;
            this.userOrgIds = userOrgIds;
        }

        public void addUserOrgIds(Set<Long> userOrgIds){

            // Creating the set lazily lets adds proceed even when the holder was built with a null
            // set; the callers shown always pass a fresh set.
            if (Objects.isNull(this.userOrgIds)) {
                this.userOrgIds = new HashSet<>(8);
            }
            this.userOrgIds.addAll(userOrgIds);
        }

        public void addUserOrgId(Long userOrgId){

            if (Objects.isNull(userOrgIds)) {
                userOrgIds = new HashSet<>(8);
            }
            userOrgIds.add(userOrgId);
        }
        public Long getId() {
            return id;
        }

        public Long getMasterId() {
            return masterId;
        }

        public Integer getDc() {
            return dc;
        }

        public Set<Long> getUserOrgIds() {
            return userOrgIds;
        }
    }
}
