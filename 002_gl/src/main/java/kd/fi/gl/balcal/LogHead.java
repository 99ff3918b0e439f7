package kd.fi.gl.balcal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import kd.bos.algo.Row;

/**
 * What a log key puts before its balance or cash-flow key: the voucher, its org, book type and
 * period, read from a voucher entry row (id, org, booktype, period).
 */
final class LogHead {

    private final long voucherId;
    private final long org;
    private final long bookType;
    private final long period;

    /**
     * The row must carry id, org, booktype and period as long columns.
     */
    LogHead(Row row) {
        this.voucherId = row.getLong("id");
        this.org = row.getLong("org");
        this.bookType = row.getLong("booktype");
        this.period = row.getLong("period");
    }

    long getOrg() {
        return org;
    }

    long getBookType() {
        return bookType;
    }

    /** The head's values, then the given key values: the order of the log table's columns. */
    Long[] withKeyValues(Long[] keyValues) {
        // For example, a balance key with two assists gives seven values, so the log key has
        // eleven: four head values, then those seven.
        List<Long> values = new ArrayList<>(Arrays.asList(voucherId, org, bookType, period));
        values.addAll(Arrays.asList(keyValues));
        return values.toArray(new Long[0]);
    }

    @Override
    public boolean equals(Object o) {
        // instanceof also rejects null. The class is final, so no subclass can slip through.
        if (!(o instanceof LogHead)) {
            return false;
        }
        LogHead other = (LogHead) o;
        return voucherId == other.voucherId && org == other.org && bookType == other.bookType && period == other.period;
    }

    /** The hash of a log key whose balance or cash-flow key hashes to the given value. */
    int hashWith(int keyHash) {
        // The inner key's hash is folded in with the head fields, so equal log keys hash alike
        // whenever their equal inner keys do.
        return Objects.hash(keyHash, voucherId, org, bookType, period);
    }

    @Override
    public int hashCode() {
        // hashWith(0) keeps the hash consistent with equals, which compares only the four head
        // fields.
        return hashWith(0);
    }
}
