/*
 * Reduces a balance or cash-flow log key to its org and book type, so that a set holds each book
 * once however many log keys name it.
 */
package kd.fi.gl.voucher.util;

import java.util.Objects;

import kd.fi.gl.balcal.BalanceLogKey;
import kd.fi.gl.balcal.CashflowLogKey;

/**
 * An account book, by org and book type, whose balances a written log changed.
 */
public class BookKey {

    private final long orgId;
    private final long bookTypeId;

    public BookKey(BalanceLogKey key) {
        this.orgId = key.getOrg();
        this.bookTypeId = key.getBookType();
    }

    public BookKey(CashflowLogKey key) {
        this.orgId = key.getOrg();
        this.bookTypeId = key.getBookType();
    }

    public long getOrgId() {
        return orgId;
    }

    public long getBookTypeId() {
        return bookTypeId;
    }

    @Override
    public boolean equals(Object o) {
        // Keys are equal when org and book type match, whichever log key type built them; hashCode
        // uses the same two fields.
        if (!(o instanceof BookKey)) {
            return false;
        }
        BookKey other = (BookKey) o;
        return orgId == other.orgId && bookTypeId == other.bookTypeId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(orgId, bookTypeId);
    }
}
