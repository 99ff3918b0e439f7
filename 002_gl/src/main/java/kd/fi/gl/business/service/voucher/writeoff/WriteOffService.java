/*
 * Works out how much of each source voucher entry is still open to reversal, and records which
 * reversal entry came from which source entry. querySourceVoucherBalances loads the source
 * entries' net amounts. It then follows the stored relations from each source entry to its
 * reversal entries and adds those nets into the same balance. insertRelations writes the relation
 * rows for saved reversal vouchers, using their voucher and entry ids. The balance query sees only
 * reversals whose relations have already been inserted. Private helpers build the field list and
 * the debit-minus-credit nets that both queries use.
 */
package kd.fi.gl.business.service.voucher.writeoff;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.gl.business.vo.voucher.AmountField;
import kd.fi.gl.common.WriteOffBalance;
import kd.fi.gl.voucher.vo.VoucherEntryPK;
import kd.fi.gl.voucher.writeoff.WriteOffBalanceMap;

/**
 * Reverse relations between vouchers (gl_reverserelation, one row per reversed entry) and what is
 * left to reverse of each source entry.
 */
public class WriteOffService {

    /**
     * When this entry property is present and non-zero, it names the source entry directly and
     * overrides matching by position.
     */
    private static final String SOURCE_ENTRY_PROP = "writeoffsourceentryid";

    /**
     * The balance left of each entry of the source vouchers (or of the given entries only, when
     * entryIds is not null): the entry's amounts plus those of every reversal entry made from it.
     */
    public static Map<Long, WriteOffBalanceMap> querySourceVoucherBalances(Set<Long> vchIds, Collection<Long> entryIds,
            AmountField[] amountFields) {
        // Empty vchIds returns the empty map at once, before any query.
        Map<Long, WriteOffBalanceMap> result = new HashMap<>(vchIds.size() * 2);
        if (vchIds.isEmpty()) {
            return result;
        }
        List<QFilter> filters = new ArrayList<>(2);
        filters.add(new QFilter("id", "in", vchIds));
        if (entryIds != null) {
            // Null entryIds means every entry of the given vouchers is read.
            filters.add(new QFilter("entries.id", "in", entryIds));
        }
        Map<Long, WriteOffBalance> byEntry = new HashMap<>(16);
        for (DynamicObject row : QueryServiceHelper.query("gl_voucher", "id," + entrySelect(amountFields),
                filters.toArray(new QFilter[0]), "id,entries.seq")) {
            long entryId = row.getLong("entryid");
            // A row with entry id 0 is skipped, so a voucher with only such rows gets no map in
            // the result.
            if (entryId == 0L) {
                continue;
            }
            WriteOffBalance balance = new WriteOffBalance(entryId, row.getInt("seq"), row.getString("dc"));
            // Nets are debit minus credit, e.g. debit 100 and credit 0 give 100; the quantity
            // takes its sign from the entry direction.
            balance.addSource(net(row, "debitori", "creditori"), net(row, "debitlocal", "creditlocal"),
                    quantity(row), amountNets(row, amountFields));
            // Grouped by voucher id; the map for a voucher is created only when its first entry
            // row passes the check above.
            result.computeIfAbsent(row.getLong("id"), k -> new WriteOffBalanceMap()).put(new VoucherEntryPK(entryId), balance);
            // Second index by entry id alone, used to find the balance that a reversal entry
            // belongs to.
            byEntry.put(entryId, balance);
        }
        if (byEntry.isEmpty()) {
            return result;
        }
        Map<Long, Long> targetToSource = new HashMap<>(16);
        for (DynamicObject rel : QueryServiceHelper.query("gl_reverserelation", "srcentryid,targentryid",
                new QFilter[]{new QFilter("srcentryid", "in", byEntry.keySet())})) {
            // Keyed by target entry, so each reversal entry maps to one source; a source entry
            // with several reversals appears as the value of several keys.
            targetToSource.put(rel.getLong("targentryid"), rel.getLong("srcentryid"));
        }
        if (!targetToSource.isEmpty()) {
            for (DynamicObject row : QueryServiceHelper.query("gl_voucher", entrySelect(amountFields),
                    new QFilter[]{new QFilter("entries.id", "in", targetToSource.keySet())})) {
                // Each target came from a relation whose source is a key of byEntry, so this
                // lookup finds that source's balance.
                WriteOffBalance balance = byEntry.get(targetToSource.get(row.getLong("entryid")));
                // The reversal entry's nets go into its source's balance; e.g. a source net of 100
                // and a reversal net of -100 leave 0 open.
                balance.add(net(row, "debitori", "creditori"), net(row, "debitlocal", "creditlocal"),
                        quantity(row), amountNets(row, amountFields));
            }
        }
        return result;
    }

    /**
     * Records the reverse relations of saved reversal vouchers: each entry against the source entry
     * it was made from (the in-memory writeoffsourceentryid when set, else the source entry in the
     * same place).
     */
    public static void insertRelations(List<DynamicObject> reversalVouchers) {
        // Collects each reversal's source voucher id so that all source entries are read in one
        // query.
        Set<Long> sourceIds = new HashSet<>(reversalVouchers.size() * 2);
        reversalVouchers.forEach(v -> sourceIds.add(v.getLong("sourcebill")));
        Map<Long, List<Long>> sourceEntries = new HashMap<>(sourceIds.size() * 2);
        // Ordered by entry seq, so position i in a source's list lines up with entry i of a
        // reversal that keeps the same entry order.
        for (DynamicObject row : QueryServiceHelper.query("gl_voucher", "id,entries.id entryid",
                new QFilter[]{new QFilter("id", "in", sourceIds)}, "id,entries.seq,entries.id")) {
            sourceEntries.computeIfAbsent(row.getLong("id"), k -> new ArrayList<>()).add(row.getLong("entryid"));
        }
        List<Object[]> params = new ArrayList<>();
        for (DynamicObject voucher : reversalVouchers) {
            long sourceId = voucher.getLong("sourcebill");
            // A source with no entries read gives an empty list, so its reversal entries get
            // source entry 0 unless the property is set.
            List<Long> sources = sourceEntries.getOrDefault(sourceId, new ArrayList<>());
            DynamicObjectCollection entries = voucher.getDynamicObjectCollection("entries");
            for (int i = 0; i < entries.size(); i++) {
                DynamicObject entry = entries.get(i);
                // containsProperty guards entries whose type lacks the in-memory property.
                long sourceEntryId = entry.containsProperty(SOURCE_ENTRY_PROP) ? entry.getLong(SOURCE_ENTRY_PROP) : 0L;
                // Positional fallback; reversal entries beyond the source's entry count keep 0.
                if (sourceEntryId == 0L && i < sources.size()) {
                    sourceEntryId = sources.get(i);
                }
                // The id slot holds 0 for now and is filled below, once the ids are generated in
                // one call.
                params.add(new Object[]{0L, sourceId, sourceEntryId, voucher.getLong("id"), entry.getLong("id"),
                        voucher.getString("againsttype")});
            }
        }
        // With nothing to write, returns before any ids are generated.
        if (params.isEmpty()) {
            return;
        }
        // One id per row, assigned to the rows in order.
        long[] ids = DB.genLongIds("t_gl_reverserelation", params.size());
        for (int i = 0; i < ids.length; i++) {
            params.get(i)[0] = ids[i];
        }
        DB.executeBatch(DBRoute.of("gl"), "INSERT INTO t_gl_reverserelation (fid, fsrcentity, fsrcentryid, ftargentity,"
                + " ftargentryid, fagainsttype) VALUES (?, ?, ?, ?, ?, ?)", params);
    }

    /**
     * Each extra currency's debit and credit fields are selected with their own names as aliases,
     * so net can read them back by field name.
     */
    private static String entrySelect(AmountField[] amountFields) {
        StringBuilder sb = new StringBuilder("entries.id entryid,entries.seq seq,entries.entrydc dc,entries.debitori debitori,"
                + "entries.creditori creditori,entries.debitlocal debitlocal,entries.creditlocal creditlocal,entries.quantity quantity");
        for (AmountField field : amountFields) {
            sb.append(",entries.").append(field.getDebitField()).append(' ').append(field.getDebitField())
                    .append(",entries.").append(field.getCreditField()).append(' ').append(field.getCreditField());
        }
        return sb.toString();
    }

    private static BigDecimal net(DynamicObject row, String debit, String credit) {
        // Debit minus credit; e.g. debit 0 and credit 50 give -50.
        return row.getBigDecimal(debit).subtract(row.getBigDecimal(credit));
    }

    private static BigDecimal quantity(DynamicObject row) {
        BigDecimal quantity = row.getBigDecimal("quantity");
        // A credit entry's quantity is negated, e.g. quantity 3 on a credit entry gives -3.
        return WriteOffBalance.CREDIT.equals(row.getString("dc")) ? quantity.negate() : quantity;
    }

    private static Map<String, BigDecimal> amountNets(DynamicObject row, AmountField[] amountFields) {
        Map<String, BigDecimal> nets = new HashMap<>(amountFields.length * 2);
        for (AmountField field : amountFields) {
            // Keyed by the debit field name only; the credit field is used only inside the net.
            nets.put(field.getDebitField(), net(row, field.getDebitField(), field.getCreditField()));
        }
        return nets;
    }
}
