/*
 * Helpers shared by the account-table switch handlers: a fixed far-future date that marks
 * reciprocal rows as still in force, and the map from old account master ids to new account master
 * ids. The map resolves each old account id of the context to its new account id through the
 * context's AccountTableRef. It then turns both sides into master ids with one bd_accountview
 * query per side.
 */
package kd.fi.gl.accountref.utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.ext.fi.accountref.AccountTableRef;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.gl.accountref.constant.SingleAccountRefContext;

/**
 * Shared values of the account-table switch.
 */
public class BalanceTransferUtils {

    /**
     * The uneffective date of a reciprocal row that is still in force: 2999-12-31.
     */
    public static Date getEndDate() {
        Calendar cal = Calendar.getInstance();
        // Clearing first zeroes the hour, minute, second and millisecond, so every call returns
        // midnight of that day in the default time zone, and equal dates compare equal.
        cal.clear();
        cal.set(2999, Calendar.DECEMBER, 31);
        return cal.getTime();
    }

    /**
     * The new account master id of each old account master id of the context; old accounts without
     * a new account are left out.
     */
    public static Map<Long, Long> getNewAcctMasterIdMap(SingleAccountRefContext context) {
        AccountTableRef accountTableRef = context.getAcctTblRef();
        // Master ids of the old accounts, looked up once for all of them.
        Map<Long, Long> oldMasterIds = queryMasterIds(context.getOldAccountIds());
        Map<Long, Long> newIdByOldId = new HashMap<>();
        for (Long oldAccountId : context.getOldAccountIds()) {
            Long newAccountId = accountTableRef.getNewAccountId(oldAccountId);
            if (newAccountId != null) {
                newIdByOldId.put(oldAccountId, newAccountId);
            }
        }
        // Only new account ids that bd_accountview returns reach the result; for example, if old
        // account 11 maps to new account 21 and 21 has no row, 11 is dropped.
        Map<Long, Long> newMasterIds = queryMasterIds(newIdByOldId.values());
        Map<Long, Long> result = new HashMap<>();
        for (Map.Entry<Long, Long> entry : newIdByOldId.entrySet()) {
            if (newMasterIds.containsKey(entry.getValue())) {
                // If two old accounts share one master id, only the entry put last survives, and
                // the HashMap's iteration order decides which one that is.
                result.put(oldMasterIds.get(entry.getKey()), newMasterIds.get(entry.getValue()));
            }
        }
        return result;
    }

    private static Map<Long, Long> queryMasterIds(Collection<Long> accountIds) {
        Map<Long, Long> masterIds = new HashMap<>();
        List<Long> ids = new ArrayList<>(accountIds);
        // One query reads id and masterid for all the given ids. The try-with-resources block
        // closes the DataSet even when reading fails.
        try (DataSet acctSet = QueryServiceHelper.queryDataSet(BalanceTransferUtils.class.getName(), "bd_accountview",
            "id,masterid", new QFilter[] {new QFilter("id", QCP.in, ids)}, null)) {
            for (Row row : acctSet) {
                masterIds.put(row.getLong("id"), row.getLong("masterid"));
            }
        }
        return masterIds;
    }
}
