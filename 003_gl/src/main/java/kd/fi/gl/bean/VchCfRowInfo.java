/*
 * Copies one query row's cash-flow fields into final fields at construction, turning every null id
 * into 0 and every null amount into zero. It also reads comassist1 to comassistN into a list in
 * index order. Nothing reads the row after the constructor returns.
 */
package kd.fi.gl.bean;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.Row;

/**
 * One voucher entry's cash-flow facts, read from a row of CashFlowItemHelper's voucher query.
 */
public class VchCfRowInfo {
    private final long entryId;
    private final long orgId;
    private final long bookTypeId;
    private final long periodId;
    private final long localcurId;
    private final long maincfItemId;
    /**
     * An entry with no main cash-flow assist group reads 0 here.
     */
    private final long maincfassgrpId;
    private final BigDecimal maincfAmt;
    private final long suppcfItemId;
    private final BigDecimal suppcfAmt;
    private final BigDecimal debitlocal;
    private final BigDecimal creditlocal;
    private final long accountMasterId;
    private final long accounttableId;
    private final Long assgrpId;
    private final List<Long> comassistIds;

    /**
     * @param comassistCount the number of "comassistN" fields the row holds
     */
    public VchCfRowInfo(Row row, int comassistCount) {
        entryId = toLong(row.getLong("entries.id"));
        orgId = toLong(row.getLong("org"));
        bookTypeId = toLong(row.getLong("booktype"));
        periodId = toLong(row.getLong("period"));
        localcurId = toLong(row.getLong("localcur"));
        maincfItemId = toLong(row.getLong("entries.maincfitem"));
        maincfassgrpId = toLong(row.getLong("entries.maincfassgrp"));
        maincfAmt = toAmount(row.getBigDecimal("entries.maincfamount"));
        suppcfItemId = toLong(row.getLong("entries.suppcfitem"));
        suppcfAmt = toAmount(row.getBigDecimal("entries.suppcfamount"));
        debitlocal = toAmount(row.getBigDecimal("entries.debitlocal"));
        creditlocal = toAmount(row.getBigDecimal("entries.creditlocal"));
        accountMasterId = toLong(row.getLong("masterid"));
        accounttableId = toLong(row.getLong("accounttable"));
        // Read through toLong, so assgrpId is never null even though its type is Long.
        assgrpId = toLong(row.getLong("entries.assgrp"));
        // A count of 0 gives an empty list, and 3 reads comassist1, comassist2 and comassist3.
        comassistIds = new ArrayList<>(comassistCount);
        for (int i = 1; i <= comassistCount; i++) {
            comassistIds.add(toLong(row.getLong("comassist" + i)));
        }
    }

    /**
     * Null becomes 0, so a missing id and an id of 0 cannot be told apart.
     */
    private static long toLong(Long value) {
        return value == null ? 0L : value;
    }

    /**
     * Null becomes BigDecimal.ZERO, so no amount getter returns null.
     */
    private static BigDecimal toAmount(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }

    public long getEntryId() {
        return entryId;
    }

    public long getOrgId() {
        return orgId;
    }

    public long getBookTypeId() {
        return bookTypeId;
    }

    public long getPeriodId() {
        return periodId;
    }

    public long getLocalcurId() {
        return localcurId;
    }

    public long getMaincfItemId() {
        return maincfItemId;
    }

    public long getMaincfassgrpId() {
        return maincfassgrpId;
    }

    public BigDecimal getMaincfAmt() {
        return maincfAmt;
    }

    public long getSuppcfItemId() {
        return suppcfItemId;
    }

    public BigDecimal getSuppcfAmt() {
        return suppcfAmt;
    }

    public BigDecimal getDebitlocal() {
        return debitlocal;
    }

    public BigDecimal getCreditlocal() {
        return creditlocal;
    }

    public long getAccountMasterId() {
        return accountMasterId;
    }

    public long getAccounttableId() {
        return accounttableId;
    }

    /**
     * Never null, since the constructor stores 0 for a missing value.
     */
    public Long getAssgrpId() {
        return assgrpId;
    }

    /** The entry's common-assist values as stored, one per index. */
    public List<Long> getComassistIds() {
        // Returns the list itself rather than a copy, so a caller's change shows up in later
        // calls.
        return comassistIds;
    }
}
