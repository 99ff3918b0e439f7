/*
 * Serializable holder for one batch's accounts, master ids, orgs and currencies, plus its kind
 * flags. The lists start empty and mutable. Setters store the given list itself, so later changes
 * the caller makes show through. toString prints at most one kind label, then a no-data label when
 * that flag is set.
 */
package kd.fi.gl.report.accbalance.v2.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One batch of the account-balance report: the accounts, orgs and currencies it covers, and what
 * kind of batch it is.
 */
public class AccBalBatchRow implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Account numbers and master ids are held as separate lists, and each is replaced on its own
     * by its setter.
     */
    private List<String> acctNums = new ArrayList<>();
    private List<Long> acctMids = new ArrayList<>();
    private List<Long> orgIds = new ArrayList<>();
    private List<Long> currencyIds = new ArrayList<>();
    /**
     * All flags default to false.
     */
    private boolean totalBatch;
    private boolean singleBatchRow;
    private boolean summaryBatch;
    private boolean noDataBatch;
    private boolean enableSubBatch;

    public List<String> getAcctNums() {
        return acctNums;
    }

    public void setAcctNums(List<String> acctNums) {
        this.acctNums = acctNums;
    }

    public List<Long> getAcctMids() {
        return acctMids;
    }

    public void setAcctMids(List<Long> acctMids) {
        this.acctMids = acctMids;
    }

    public List<Long> getOrgIds() {
        return orgIds;
    }

    public void setOrgIds(List<Long> orgIds) {
        this.orgIds = orgIds;
    }

    public List<Long> getCurrencyIds() {
        return currencyIds;
    }

    public void setCurrencyIds(List<Long> currencyIds) {
        this.currencyIds = currencyIds;
    }

    public boolean isTotalBatch() {
        return totalBatch;
    }

    public void setTotalBatch(boolean totalBatch) {
        this.totalBatch = totalBatch;
    }

    public boolean isSingleBatchRow() {
        return singleBatchRow;
    }

    public void setSingleBatchRow(boolean singleBatchRow) {
        this.singleBatchRow = singleBatchRow;
    }

    public boolean isSummaryBatch() {
        return summaryBatch;
    }

    public void setSummaryBatch(boolean summaryBatch) {
        this.summaryBatch = summaryBatch;
    }

    public boolean isNoDataBatch() {
        return noDataBatch;
    }

    public void setNoDataBatch(boolean noDataBatch) {
        this.noDataBatch = noDataBatch;
    }

    public boolean isEnableSubBatch() {
        return enableSubBatch;
    }

    public void setEnableSubBatch(boolean enableSubBatch) {
        this.enableSubBatch = enableSubBatch;
    }

    @Override
    public String toString() {
        // Kind priority is total, then single, then summary, so a batch flagged both total and
        // summary prints [total]. enableSubBatch is not printed.
        return "batch" + (totalBatch ? "[total]" : singleBatchRow ? "[single]" : summaryBatch ? "[summary]" : "")
                + (noDataBatch ? "[nodata]" : "") + " accounts " + acctNums + " mids " + acctMids + " orgs " + orgIds
                + " currencies " + currencyIds;
    }
}
