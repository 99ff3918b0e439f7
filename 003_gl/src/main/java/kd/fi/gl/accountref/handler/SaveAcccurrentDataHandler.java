/*
 * Writes reciprocal ledger rows into T_GL_ACCCURRENT when an old account table is replaced by a
 * new one, then records the end-of-initialisation state of the new accounts. handle first stamps
 * each old row with a modify time and its uneffective date, then inserts the new rows under the
 * new account table with freshly generated ids. Both steps send their parameter sets to the
 * inherited patchExecute in batches of up to SPLIT_EXECUTE_COUNT. After inserting, it maps old
 * account master ids to ids, reads the old table's gl_reci_init_state rows for them, and keeps the
 * largest end-init period for each mapped new account. It then drops new accounts that already
 * have a state row and saves the rest.
 */
package kd.fi.gl.accountref.handler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.ext.fi.accountref.AccountTableRef;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.gl.accountref.constant.AbstractBalData;
import kd.fi.gl.accountref.constant.AcccurrentData;
import kd.fi.gl.accountref.constant.SingleAccountRefContext;

/**
 * 保存往来相关的帐簿数据
 */
public class SaveAcccurrentDataHandler extends AbstractSaveDataHandler {


    private static final String ACCOUNT_MASTERID = "account.masterid";

    private static final String ENDINITPERIOD = "endinitperiod";

    private static final String ISENDINIT = "isendinit";

    private static final String MODIFYDATE = "modifydate";

    private static final String MODIFIER_ID = "modifier_id";

    private static final String T_GL_ACCCURRENT = "T_GL_ACCCURRENT";

    /**
     * Largest number of parameter sets sent to one patchExecute call; a larger list is flushed and
     * cleared when it reaches this size.
     */
    protected static final int SPLIT_EXECUTE_COUNT = 5000;

    /**
     * The 30 placeholders bind by position, so the column order here must match the insertParam
     * indexes filled in insertBalData.
     */
    private static final String INSERT_BAL_SQL = "INSERT INTO T_GL_ACCCURRENT(FID,FORGID,FBOOKTYPEID,FPERIODID,FACCTABLEID,FACCOUNTID,FASSGRPID,FCURRENCYID,FAMOUNTFOR,FAMOUNTBALFOR,"
        + "FLOCALCURRENCYID,FAMOUNT,FAMOUNTBAL,FBIZDATE,FEXPIREDATE,FBIZNUM,FDESCRIPTION,FSTATUS,FVCHENTRYID,FSOURCETYPE,FVOUCHERID,FMODIFYTIME,FCREATETIME, "
        + "FMASTERID, FEFFECTIVEDATE, FUNEFFECTIVEDATE, FENTRYDC, FCREATORID, FWRITEOFFPERSONID, FBOOKEDDATE) VALUES "
        + "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * Parameters bind in order: modify time, uneffective date, row id.
     */
    protected static final String UPDATE_OLDACCT_SQL = "UPDATE T_GL_ACCCURRENT SET FMODIFYTIME=?, FUNEFFECTIVEDATE=? WHERE FID=?";

    @Override
    public void handle(SingleAccountRefContext context) {
        // Old rows are closed before new rows are inserted, and the init-state rewrite runs at the
        // end of insertBalData, so it comes after both.
        updateOldBalData(context);
        insertBalData(context);
    }

    private void updateOldBalData(SingleAccountRefContext context) {
        List<Object[]> updateParams = new ArrayList<>(1024);
        Collection<AbstractBalData> oldBalDatas = context.getOldBalDatas();
        // One timestamp is taken per call and shared by every updated row, so a whole run carries
        // the same modify time.
        Date date = TimeServiceHelper.now();
        for (AbstractBalData oldBalData : oldBalDatas) {
            // The context must hold AcccurrentData instances here; any other AbstractBalData
            // subtype fails with a ClassCastException.
            AcccurrentData balData = (AcccurrentData)oldBalData;
            Object[] updateParam = new Object[3];
            updateParam[0] = date;
            updateParam[1] = balData.getUneffectivedate();
            updateParam[2] = balData.getId();
            updateParams.add(updateParam);
            // For example, 12000 old rows go out as 5000 and 5000 here, and the remaining 2000 go
            // out in the tail flush below.
            if (updateParams.size() >= SPLIT_EXECUTE_COUNT) {
                patchExecute(UPDATE_OLDACCT_SQL, updateParams);
                updateParams.clear();
            }
        }
        if (updateParams.size() > 0) {
            patchExecute(UPDATE_OLDACCT_SQL, updateParams);
        }
    }

    private void insertBalData(SingleAccountRefContext context) {
        List<Object[]> insertParams = new ArrayList<>(1024);
        Collection<AbstractBalData> newBalDatas = context.getInsertBalDatas();
        // One id is generated for each new row before the loop, and pkIdx walks them in the
        // collection's iteration order, so the array length and the row count always match.
        long[] pkIds = DB.genLongIds(T_GL_ACCCURRENT, newBalDatas.size());
        int pkIdx = 0;
        Long orgId = context.getOrgId();
        Long bookTypeId = context.getBookTypeId();
        // Rows are written under the new account table id, not the old one.
        Long acctTblId = context.getAcctTblRef().getNewAccountTableId();
        Date date = TimeServiceHelper.now();
        for (AbstractBalData newBalData : newBalDatas) {
            AcccurrentData balData = (AcccurrentData)newBalData;
            Object[] insertParam = new Object[30];
            insertParam[0] = pkIds[pkIdx];
            insertParam[1] = orgId;
            insertParam[2] = bookTypeId;
            insertParam[3] = balData.getPeriodId();
            insertParam[4] = acctTblId;
            // The account column receives the account master id rather than the account's own id.
            insertParam[5] = balData.getAcctMasterId();
            insertParam[6] = balData.getAssgrpId();
            insertParam[7] = balData.getCurrencyId();
            insertParam[8] = balData.getAmountFor();
            insertParam[9] = balData.getAmountBalFor();
            insertParam[10] = balData.getLocalCurrency();
            insertParam[11] = balData.getAmount();
            insertParam[12] = balData.getAmountBal();
            insertParam[13] = balData.getBizDate();
            insertParam[14] = balData.getExpireDate();
            insertParam[15] = balData.getBizNum();
            insertParam[16] = balData.getDescription();
            insertParam[17] = balData.getStatus();
            insertParam[18] = balData.getVchEntryId();
            insertParam[19] = balData.getSourceType();
            insertParam[20] = balData.getVoucherId();
            // Modify time and create time get the same instant.
            insertParam[21] = date;
            insertParam[22] = date;
            insertParam[23] = balData.getMasterId();
            insertParam[24] = balData.getEffectivedate();
            insertParam[25] = balData.getUneffectivedate();
            insertParam[26] = balData.getEntryDc();
            insertParam[27] = balData.getCreator();
            insertParam[28] = balData.getWriteOffPerson();
            insertParam[29] = balData.getBookedDate();
            insertParams.add(insertParam);
            pkIdx++;
            if (insertParams.size() >= SPLIT_EXECUTE_COUNT) {
                patchExecute(INSERT_BAL_SQL, insertParams);
                insertParams.clear();
            }
        }
        if (insertParams.size() > 0) {
            patchExecute(INSERT_BAL_SQL, insertParams);
        }
        // Runs whether or not any row was inserted, and reuses the same timestamp as the inserted
        // rows.
        rewriteInitState(context, orgId, bookTypeId, acctTblId, date);
    }

    private void rewriteInitState(SingleAccountRefContext context, Long orgId, Long bookTypeId, Long acctTblId,
        Date date) {
        AccountTableRef accountTableRef = context.getAcctTblRef();
        // The three steps depend on each other in order: the master-id map feeds the period
        // lookup, and existing states must be removed before saving so that no account gets a
        // second state row.
        Map<Long, Long> oldAcctMasterIdAndIdMap = queryMasterAndIdMap(context);
        Map<Long, Long> newAcctAndInitPeriodMap = buildNewAcctInitPeriod(context, orgId, bookTypeId, accountTableRef,
            oldAcctMasterIdAndIdMap);
        this.removeExistsStateAccount(context,orgId, bookTypeId, newAcctAndInitPeriodMap);
        saveInitState(orgId, bookTypeId, acctTblId, date, newAcctAndInitPeriodMap);
    }

    private void saveInitState(Long orgId, Long bookTypeId, Long acctTblId, Date date,
        Map<Long, Long> newAcctAndInitPeriodMap) {
        List<DynamicObject> reciprocalStates = new ArrayList<>(newAcctAndInitPeriodMap.size());
        // The user id is parsed with Long.valueOf below, so a non-numeric id throws
        // NumberFormatException before anything is saved.
        String userId = RequestContext.get().getUserId();
        for (Map.Entry<Long, Long> entry : newAcctAndInitPeriodMap.entrySet()) {
            DynamicObject reciprocalInitState = BusinessDataServiceHelper.newDynamicObject("gl_reci_init_state");
            reciprocalInitState.set("org", orgId);
            reciprocalInitState.set("booktype", bookTypeId);
            reciprocalInitState.set("accounttable", acctTblId);
            reciprocalInitState.set("account", entry.getKey());// 新科目ID
            // Each record is saved as already ended (isendinit true), carrying the period chosen
            // in buildNewAcctInitPeriod.
            reciprocalInitState.set(ENDINITPERIOD, entry.getValue());// 已取原科目最大期初期间ID
            reciprocalInitState.set(ISENDINIT, true);
            reciprocalInitState.set(MODIFIER_ID, Long.valueOf(userId));
            reciprocalInitState.set(MODIFYDATE, date);
            reciprocalStates.add(reciprocalInitState);
        }
        // Nothing is saved when every new account already had a state or none mapped.
        if (!reciprocalStates.isEmpty()) {
            SaveServiceHelper.save(reciprocalStates.toArray(new DynamicObject[] {}));
        }
    }

    private Map<Long, Long> buildNewAcctInitPeriod(SingleAccountRefContext context, Long orgId, Long bookTypeId,
        AccountTableRef accountTableRef, Map<Long, Long> oldAcctMasterIdAndIdMap) {
        Map<Long, Long> newAcctAndInitPeriodMap = new HashMap<>(1024);
        QFilter orgFilter = new QFilter("org", "=", orgId);
        QFilter bookTypeFilter = new QFilter("booktype", "=", bookTypeId);
        // The state rows are read from the old account table, matched by account master id because
        // ids differ between tables.
        QFilter acctTblFilter = new QFilter("accounttable", "=", context.getAcctTblRef().getOldAccountTableId());
        QFilter accountFilter = new QFilter(ACCOUNT_MASTERID, "in", oldAcctMasterIdAndIdMap.keySet());
        try (DataSet dSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "gl_reci_init_state",
            "account.masterid masterid, endinitperiod", new QFilter[] {orgFilter, bookTypeFilter, acctTblFilter, accountFilter}, null)) {
            for (Row row : dSet) {
                Long oldMasterId = row.getLong("masterid");
                Long oldId = oldAcctMasterIdAndIdMap.get(oldMasterId);
                // A master id with no old account id in the map is skipped.
                if (oldId == null) {
                    continue;
                }
                // Old accounts that have no counterpart in the new table are skipped.
                Long newId = accountTableRef.getNewAccountId(oldId);
                if (newId != null) {
                    Long maxPeriod = newAcctAndInitPeriodMap.get(newId);
                    Long oldPeriod = row.getLong(ENDINITPERIOD);
                    if (maxPeriod == null) {
                        maxPeriod = oldPeriod;
                    } else {
                        // Several old accounts can map to one new account; the larger period id
                        // wins. For example, periods 101 and 105 for new account 9 leave 105
                        // stored.
                        maxPeriod = (maxPeriod.compareTo(oldPeriod) > 0) ? maxPeriod : oldPeriod;
                    }
                    newAcctAndInitPeriodMap.put(newId, maxPeriod);
                }
            }
        }
        return newAcctAndInitPeriodMap;
    }

    private Map<Long, Long> queryMasterAndIdMap(SingleAccountRefContext context) {
        Map<Long, Long> oldAcctMasterIdAndIdMap = new HashMap<>(1024);
        try (DataSet acctSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + ".account", "bd_accountview", "id,masterid",
            new QFilter[] {new QFilter("id", "in", context.getOldAccountIds())}, null)) {
            for (Row row : acctSet) {
                // Keyed by master id, so if two returned accounts share a master id, the later
                // row's id overwrites the earlier one.
                oldAcctMasterIdAndIdMap.put(row.getLong("masterid"), row.getLong("id"));
            }
        }
        return oldAcctMasterIdAndIdMap;
    }

    // 已存在初始化状态就不需要更新了
    private void removeExistsStateAccount(SingleAccountRefContext context, Long orgId, Long bookTypeId,
        Map<Long, Long> newAcctAndInitPeriodMap) {
        // Checks the new account table, where the states are about to be written.
        QFilter orgFilter = new QFilter("org", "=", orgId);
        QFilter bookTypeFilter = new QFilter("booktype", "=", bookTypeId);
        QFilter acctTblFilter = new QFilter("accounttable", "=", context.getAcctTblRef().getNewAccountTableId());
        QFilter accountFilter = new QFilter("account", "in", newAcctAndInitPeriodMap.keySet());
        try (DataSet dSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "gl_reci_init_state", "account",
            new QFilter[] {orgFilter, bookTypeFilter, acctTblFilter, accountFilter}, null)) {
            for (Row row : dSet) {
                // Removes entries from the caller's map in place, so saveInitState only sees
                // accounts without an existing state.
                newAcctAndInitPeriodMap.remove(row.getLong("account"));
            }
        }
    }

}
