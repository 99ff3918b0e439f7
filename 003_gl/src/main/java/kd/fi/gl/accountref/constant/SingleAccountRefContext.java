package kd.fi.gl.accountref.constant;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.ext.fi.accountref.AccountTableRef;

/**
 * One org and book type moving to a new account table from a period on: the ids, the switch date,
 * and the rows the handlers read and write (reciprocal rows or detail balances; summary balances
 * in the sub-context).
 */
public class SingleAccountRefContext {

    private final Long orgId;
    private final Long bookTypeId;
    private final Long periodId;
    /**
     * 0 when no period has a smaller id than periodId.
     */
    private final Long prePeriodId;
    private final Date date;
    private final AccountTableRef acctTblRef;
    /**
     * Held as given, not copied.
     */
    private final Collection<Long> oldAccountIds;

    /**
     * Holds AcccurrentData or BalData depending on which handler list filled this context. Read
     * handlers fill these lists and save handlers consume them.
     */
    private final List<AbstractBalData> oldBalDatas = new ArrayList<>();
    private final List<AbstractBalData> insertBalDatas = new ArrayList<>();
    private final List<AbstractBalData> updateBalDatas = new ArrayList<>();
    private final List<AbstractBalData> deleteBalDatas = new ArrayList<>();
    private final Map<String, List<AbstractBalData>> existNewAcctBalDatas = new HashMap<>();
    /**
     * Summary balances keep their own lists so they never mix with the detail rows above.
     */
    private final AcctSumBalContext acctSumBalCtx = new AcctSumBalContext();

    public SingleAccountRefContext(Long orgId, Long bookTypeId, Long periodId, Long prePeriodId, Date date,
        AccountTableRef acctTblRef, Collection<Long> oldAccountIds) {
        this.orgId = orgId;
        this.bookTypeId = bookTypeId;
        this.periodId = periodId;
        this.prePeriodId = prePeriodId;
        this.date = date;
        this.acctTblRef = acctTblRef;
        this.oldAccountIds = oldAccountIds;
    }

    public Long getOrgId() {
        return orgId;
    }

    public Long getBookTypeId() {
        return bookTypeId;
    }

    /** The first period under the new account table. */
    public Long getPeriodId() {
        return periodId;
    }

    /** The last period under the old account table. */
    public Long getPrePeriodId() {
        return prePeriodId;
    }

    /** The date the new account table takes effect; old reciprocal rows close at it. */
    public Date getDate() {
        return date;
    }

    public AccountTableRef getAcctTblRef() {
        return acctTblRef;
    }

    public Collection<Long> getOldAccountIds() {
        return oldAccountIds;
    }

    public Collection<AbstractBalData> getOldBalDatas() {
        return oldBalDatas;
    }

    public void addOldBalData(AbstractBalData balData) {
        oldBalDatas.add(balData);
    }

    public Collection<AbstractBalData> getInsertBalDatas() {
        return insertBalDatas;
    }

    public void addInsertBalData(AbstractBalData balData) {
        insertBalDatas.add(balData);
    }

    /**
     * There is no adder; callers add through the returned list.
     */
    public Collection<AbstractBalData> getUpdateBalDatas() {
        return updateBalDatas;
    }

    public Collection<AbstractBalData> getDeleteBalDatas() {
        return deleteBalDatas;
    }

    /**
     * Only BalData can be queued here.
     */
    public void addDeleteBalData(BalData balData) {
        deleteBalDatas.add(balData);
    }

    public void addExistNewAcctBalDatas(String key, AbstractBalData balData) {
        // Several rows can share a key, so each key holds a list.
        existNewAcctBalDatas.computeIfAbsent(key, k -> new ArrayList<>()).add(balData);
    }

    public Map<String, List<AbstractBalData>> getAllExistNewAcctBalDatas() {
        return existNewAcctBalDatas;
    }

    public AcctSumBalContext getAcctSumBalCtx() {
        return acctSumBalCtx;
    }
}
