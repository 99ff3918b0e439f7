package kd.fi.gl.reciprocal.simulate.balance;

import java.util.Date;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.gl.reciprocal.simulate.balance.vo.AssistVO;

import org.apache.commons.lang3.tuple.Pair;

/**
 * What one balance write-off runs on: an org's book, one account (master id) with its assist items
 * (flex fields) and direction, the currencies, and the date the items are aged to.
 */
public class WriteOffParam {

    private final Long org;
    private final long bookType;
    private final long acctTableId;
    private final Date bookedDate;
    /**
     * Left is the account master id to load, right the flex fields that split the balance groups.
     */
    private Pair<Long, Set<String>> acctToAssitp;
    /**
     * Boxed, but balanceWriteOff unboxes it, so it must be set before that runs.
     */
    private Integer accountDc;
    private Set<Long> currencys;
    /**
     * Must be set before balanceWriteOff; addOpenItem iterates it for every open item.
     */
    private Map<String, AssistVO> assistVOMap;

    public WriteOffParam(Long org, long bookType, long acctTableId, Date bookedDate) {
        this.org = org;
        this.bookType = bookType;
        this.acctTableId = acctTableId;
        this.bookedDate = bookedDate;
    }

    /** The org's account book of the book type, or null when it has none. */
    public DynamicObject getBookInfo() {
        return QueryServiceHelper.queryOne("gl_accountbook", "id,org,bookstype,accounttable,basecurrency",
                new QFilter[]{new QFilter("org", "=", org), new QFilter("bookstype", "=", bookType)});
    }

    public Long getOrg() {
        return org;
    }

    public long getBookType() {
        return bookType;
    }

    public long getAcctTableId() {
        return acctTableId;
    }

    public Date getBookedDate() {
        return bookedDate;
    }

    public Pair<Long, Set<String>> getAcctToAssitp() {
        return acctToAssitp;
    }

    public void setAcctToAssitp(Pair<Long, Set<String>> acctToAssitp) {
        this.acctToAssitp = acctToAssitp;
    }

    /** 1 for a debit account, -1 for a credit account. */
    public Integer getAccountDc() {
        return accountDc;
    }

    public void setAccountDc(Integer accountDc) {
        this.accountDc = accountDc;
    }

    public Set<Long> getCurrencys() {
        return currencys;
    }

    public void setCurrencys(Set<Long> currencys) {
        this.currencys = currencys;
    }

    public Map<String, AssistVO> getAssistVOMap() {
        return assistVOMap;
    }

    public void setAssistVOMap(Map<String, AssistVO> assistVOMap) {
        this.assistVOMap = assistVOMap;
    }
}
