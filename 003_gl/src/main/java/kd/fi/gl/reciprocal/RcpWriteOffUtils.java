package kd.fi.gl.reciprocal;

import java.math.BigDecimal;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.fi.gl.enums.writeoff.WriteOffField;

/**
 * Reciprocal write-off helpers: the result data sets, the open items of a reciprocal account read
 * from the vouchers, and the first in, first out offset of debit against credit items.
 */
public class RcpWriteOffUtils {

    private static final ObjectMapper JSON = new ObjectMapper();

    /** The columns of a detail result before its flex fields. */
    public static final List<WriteOffField> DETAIL_FIELDS = Collections.unmodifiableList(Arrays.asList(WriteOffField.ORG,
            WriteOffField.ACCOUNT, WriteOffField.CURRENCY, WriteOffField.VOUCHER, WriteOffField.ENTRY, WriteOffField.BOOKEDDATE,
            WriteOffField.DC, WriteOffField.AMOUNT, WriteOffField.UNWRITEOFFAMT, WriteOffField.AGINGDAYS));

    /** An empty detail result. */
    public static DataSet buildEmptyDs() {
        List<String> names = new ArrayList<>();
        List<DataType> types = new ArrayList<>();
        for (WriteOffField field : DETAIL_FIELDS) {
            names.add(field.getField());
            types.add(field.getType());
        }
        return buildWriteOffDs(names, types).build();
    }

    public static DataSetBuilder buildWriteOffDs(List<String> fields, List<DataType> types) {
        return new DataSetBuilder(new RowMeta(fields));
    }

    /** Whole days from an item's booked date to the aging date. */
    public static int agingDays(Date from, Date to) {
        // Both dates become calendar dates in the server's default zone before counting, so times
        // are ignored: 23:00 on one day to 01:00 the next is 1 day. A to date before from gives a
        // negative count.
        return (int) ChronoUnit.DAYS.between(from.toInstant().atZone(ZoneId.systemDefault()).toLocalDate(),
                to.toInstant().atZone(ZoneId.systemDefault()).toLocalDate());
    }

    /**
     * The voucher entries of one org booked up to the date on the account (master id) or its
     * sub-accounts, oldest first. With stored, an entry already in t_gl_rcpitem keeps its stored open
     * amount; otherwise its whole amount is open.
     */
    public static List<Item> loadItems(long bookType, Date date, long org, long acctMasterId, Collection<Long> currencies,
                                       boolean stored) {
        // Null when no account has the master id; then only entries on the master id itself are
        // kept.
        String longNumber = DB.query(DBRoute.of("gl"), "SELECT flongnumber FROM t_bd_account WHERE fmasterid = ?",
                new Object[]{acctMasterId}, rs -> rs.next() ? rs.getString(1) : null);
        SqlBuilder sql = new SqlBuilder();
        // Left joins keep entries with no assist values or no stored item; fopenamount is then
        // null.
        sql.append("SELECT e.fentryid, v.fid fvoucherid, a.fmasterid, a.flongnumber, e.fcurrencyid, e.fassgrpid, s.fassvals,"
                + " v.fbookeddate, e.foriginaldebit, e.foriginalcredit, r.fopenamount FROM t_gl_voucherentry e"
                + " INNER JOIN t_gl_voucher v ON v.fid = e.fid INNER JOIN t_bd_account a ON a.fid = e.faccountid"
                + " LEFT JOIN t_gl_assist s ON s.fid = e.fassgrpid LEFT JOIN t_gl_rcpitem r ON r.fentryid = e.fentryid");
        // The account is not filtered in SQL. Every entry of the org and book type up to the date
        // is read, and those on other accounts are dropped below.
        sql.append(" WHERE v.forgid = ? AND v.fbooktypeid = ? AND v.fbookeddate <= ?", org, bookType, date);
        // Null or empty currencies means every currency.
        if (currencies != null && !currencies.isEmpty()) {
            sql.appendIn(" AND e.fcurrencyid", currencies.toArray());
        }
        // Oldest first. Voucher id, entry sequence and entry id break ties, so the order is the
        // same on each run.
        sql.append(" ORDER BY v.fbookeddate, v.fid, e.fseq, e.fentryid");
        List<Item> items = new ArrayList<>();
        try (DataSet ds = DB.queryDataSet(RcpWriteOffUtils.class.getName(), DBRoute.of("gl"), sql)) {
            for (Row row : ds) {
                String number = row.getString("flongnumber");
                // Kept when on the master id itself, or on a sub-account whose long number starts
                // with the master's plus "_": "1122" takes "1122_01" but not "11220".
                if (row.getLong("fmasterid") != acctMasterId
                        && (longNumber == null || number == null || !number.startsWith(longNumber + "_"))) {
                    continue;
                }
                // Debit minus credit: debit 0 and credit 150 give dc -1 and amount 150. A zero net
                // counts as a debit of 0.
                BigDecimal net = row.getBigDecimal("foriginaldebit").subtract(row.getBigDecimal("foriginalcredit"));
                Item item = new Item();
                item.entryId = row.getLong("fentryid");
                item.voucherId = row.getLong("fvoucherid");
                item.org = org;
                item.account = row.getLong("fmasterid");
                item.currency = row.getLong("fcurrencyid");
                item.assgrp = row.getLong("fassgrpid");
                item.flexValues = flexValues(row.getString("fassvals"));
                item.bookedDate = row.getDate("fbookeddate");
                item.dc = net.signum() < 0 ? -1 : 1;
                item.amount = net.abs();
                // A stored open amount is used as is, zero included, so a fully written-off entry
                // is skipped by fifo. With no stored row the whole amount is open.
                BigDecimal open = stored ? row.getBigDecimal("fopenamount") : null;
                item.open = open == null ? item.amount : open;
                items.add(item);
            }
        }
        return items;
    }

    private static Map<String, String> flexValues(String assvals) {
        Map<String, String> values = new HashMap<>(4);
        // Null or empty text gives an empty map.
        if (assvals == null || assvals.isEmpty()) {
            return values;
        }
        try {
            Map<String, Object> map = JSON.readValue(assvals, new TypeReference<Map<String, Object>>() { });
            // Keys are lower-cased in the root locale, so "F000001" and "f000001" become the same
            // key. Values become their strings, and null is kept.
            map.forEach((k, v) -> values.put(k.toLowerCase(Locale.ROOT), v == null ? null : v.toString()));
        } catch (Exception e) {
            // Any parse failure fails the whole load, with the text in the message.
            throw new IllegalStateException("bad assist values " + assvals, e);
        }
        return values;
    }

    /**
     * Offsets the open amounts of one group's items, oldest first: each item takes off the open
     * items of the other side in the order they were booked. Returns the write-offs as (debit item,
     * credit item, amount).
     */
    public static List<Object[]> fifo(List<Item> items) {
        // Items still open on each side, oldest at the head.
        Deque<Item> debits = new ArrayDeque<>();
        Deque<Item> credits = new ArrayDeque<>();
        List<Object[]> writeOffs = new ArrayList<>();
        for (Item item : items) {
            // With nothing open, the item is neither offset nor queued.
            if (item.open.signum() == 0) {
                continue;
            }
            // An item offsets only the other side; items of its own side wait behind those already
            // queued.
            Deque<Item> other = item.dc > 0 ? credits : debits;
            while (item.open.signum() > 0 && !other.isEmpty()) {
                Item head = other.peek();
                // Debits of 100 then 30 are queued and a credit of 120 arrives. It takes 100 off
                // the first, which leaves the queue, then 20 off the second, which keeps 10 and
                // stays at the head. This gives (d1, c, 100) and (d2, c, 20).
                BigDecimal amount = item.open.min(head.open);
                // open is changed on the items themselves, so callers see what is left.
                item.open = item.open.subtract(amount);
                head.open = head.open.subtract(amount);
                writeOffs.add(item.dc > 0 ? new Object[]{item, head, amount} : new Object[]{head, item, amount});
                // Removed only when used up; otherwise the loop ends because the item has nothing
                // left.
                if (head.open.signum() == 0) {
                    other.poll();
                }
            }
            // A remainder joins the tail of its own side's queue.
            if (item.open.signum() > 0) {
                (item.dc > 0 ? debits : credits).add(item);
            }
        }
        return writeOffs;
    }

    /** One voucher entry on a reciprocal account, with its amount still open. */
    public static class Item {
        public long entryId;
        public long voucherId;
        public long org;
        public long account;
        public long currency;
        public long assgrp;
        public Map<String, String> flexValues;
        public Date bookedDate;
        /**
         * 1 for a debit or a zero net, -1 for a credit.
         */
        public int dc;
        /**
         * Absolute net amount; open starts at it unless a stored amount is used.
         */
        public BigDecimal amount;
        public BigDecimal open;
    }
}
