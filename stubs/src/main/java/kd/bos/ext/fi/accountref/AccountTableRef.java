/*
 * Stand-in for the platform's account-table reference: a book moving from an old account table to
 * a new one, with the new account of each old account.
 */
package kd.bos.ext.fi.accountref;

import java.util.HashMap;
import java.util.Map;

public class AccountTableRef {
    private final Long oldAccountTableId;
    private final Long newAccountTableId;
    private final Map<Long, Long> newAccountIds = new HashMap<>();

    public AccountTableRef(Long oldAccountTableId, Long newAccountTableId, Map<Long, Long> newAccountIds) {
        this.oldAccountTableId = oldAccountTableId;
        this.newAccountTableId = newAccountTableId;
        this.newAccountIds.putAll(newAccountIds);
    }

    public Long getOldAccountTableId() {
        return oldAccountTableId;
    }

    public Long getNewAccountTableId() {
        return newAccountTableId;
    }

    /** The new account of an old account id; null when it has none. */
    public Long getNewAccountId(Long oldAccountId) {
        return newAccountIds.get(oldAccountId);
    }
}
