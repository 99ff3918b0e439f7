package kd.fi.gl.reciprocal;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.fi.gl.enums.WriteOffMode;
import kd.fi.gl.reciprocal.simulate.balance.vo.AssistVO;

/**
 * A reciprocal scheme: which accounts (master ids) of which orgs are written off, in which book
 * type, currencies and mode, up to which booked date. The assist map (flex field to assist item) is
 * filled when the scheme is resolved.
 */
public class ReciprocalScheme {

    private final long bookType;
    private final long accountTableId;
    private final Date bookedDate;
    private final List<Long> accountList;
    private final List<Long> childOrgs;
    private final List<Long> currencyList;
    private final WriteOffMode writeOffMode;
    private final boolean showByamount;
    /**
     * Kept mutable and shared. The engine and AgingResult read it through getAssistVOMap, so
     * entries put in after an AgingResult is built still reach addOpenItem.
     */
    private final Map<String, AssistVO> assistVOMap = new HashMap<>(8);

    public ReciprocalScheme(long bookType, long accountTableId, Date bookedDate, List<Long> accountList, List<Long> childOrgs,
                            List<Long> currencyList, WriteOffMode writeOffMode, boolean showByamount) {
        this.bookType = bookType;
        this.accountTableId = accountTableId;
        this.bookedDate = bookedDate;
        // The lists are kept as passed, not copied, so later changes by the caller show through
        // the getters.
        this.accountList = accountList;
        this.childOrgs = childOrgs;
        this.currencyList = currencyList;
        this.writeOffMode = writeOffMode;
        this.showByamount = showByamount;
    }

    public long getBookType() {
        return bookType;
    }

    public long getAccountTableId() {
        return accountTableId;
    }

    public Date getBookedDate() {
        return bookedDate;
    }

    public List<Long> getAccountList() {
        return accountList;
    }

    public List<Long> getChildOrgs() {
        return childOrgs;
    }

    /** The currencies written off; empty means all. */
    public List<Long> getCurrencyList() {
        return currencyList;
    }

    public WriteOffMode getWriteOffMode() {
        return writeOffMode;
    }

    public boolean isShowByamount() {
        return showByamount;
    }

    public Map<String, AssistVO> getAssistVOMap() {
        return assistVOMap;
    }

    @Override
    public String toString() {
        return "ReciprocalScheme{bookType=" + bookType + ", accounts=" + accountList + ", orgs=" + childOrgs
                + ", mode=" + writeOffMode + ", bookedDate=" + bookedDate + ", assists=" + assistVOMap.values() + "}";
    }
}
