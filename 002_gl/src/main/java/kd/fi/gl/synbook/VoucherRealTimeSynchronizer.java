/*
 * doSynchronize goes through every voucher and every matching rule and builds the copies in memory
 * through copy. Beside each copy, keyed by the id assigned up front, it keeps the relation row
 * that will link the copy to its source. All copies are saved in one save call at the end.
 * Relation rows are then inserted in one batch, only for the copies that saved, so a copy that
 * failed leaves no relation and is not blocked from a later run.
 */
package kd.fi.gl.synbook;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.gl.enums.synbook.TriggerTiming;

/**
 * Copies vouchers into other books as the voucher conversion rules (gl_voucher_rulecondition) say,
 * at the moment they run: the enabled rules of the voucher's org and book type that run in real
 * time (exeway "ontime") on this operation (strikeopre). Each rule copies into its target book
 * types, in the voucher's own org, or, across orgs, into each target org of the voucher's org at
 * its share (synration, percent). A copy is a temporary voucher of the target book; the pair is
 * recorded in gl_voucher_relation, and a voucher already copied into a book is not copied again.
 */
public class VoucherRealTimeSynchronizer {

    private static final Log LOG = LogFactory.getLog(VoucherRealTimeSynchronizer.class);

    /**
     * Turns a synration percent into a ratio (40 becomes 0.4); dividing by 100 always gives an
     * exact result, so divide needs no scale.
     */
    private static final BigDecimal HUNDRED = new BigDecimal(100);

    /**
     * Entry amounts that copy multiplies by the ratio and rounds to the currency's precision.
     */
    private static final String[] AMOUNT_FIELDS = {"debitori", "creditori", "debitlocal", "creditlocal", "maincfamount",
            "suppcfamount"};

    private static final String[] ENTRY_FIELDS = {"edescription", "account", "assgrp", "currency", "measureunit", "entrydc",
            "localrate", "price", "quantity", "expiredate", "businessnum", "maincfitem", "maincfassgrp", "suppcfitem",
            "comassist1", "comassist2"};

    public static void doSynchronize(DynamicObject[] vouchers, TriggerTiming timing) {
        List<DynamicObject> copies = new ArrayList<>();
        // Relation row per copy id: relation id (0 until generated), source voucher, copy, source
        // book, target book and rule.
        Map<Long, Object[]> relations = new HashMap<>();
        for (DynamicObject voucher : vouchers) {
            long orgId = voucher.getLong("org_id");
            long srcBookId = voucher.getLong("book_id");
            // Selects the rules for the voucher's source book type that run in real time on this
            // trigger timing, limited by the base-data filter of the voucher's org.
            QFilter[] filters = {new QFilter("exeway", "=", "ontime"), new QFilter("enable", "=", Boolean.TRUE),
                    new QFilter("strikeopre", "=", timing.getValue()),
                    new QFilter("sourceaccbooktype", "=", voucher.getLong("booktype_id")),
                    BaseDataServiceHelper.getBaseDataFilter("gl_voucher_rulecondition", orgId)};
            for (DynamicObject rule : BusinessDataServiceHelper.load("gl_voucher_rulecondition", "id", filters)) {
                Map<Long, BigDecimal> targetOrgs = new HashMap<>(4);
                if (rule.getBoolean("iscrossorgsyn")) {
                    for (DynamicObject row : rule.getDynamicObjectCollection("entryentity")) {
                        // Only rows whose source org is the voucher's org give targets; if two
                        // rows name the same target org, the later share replaces the earlier one.
                        if (row.getLong("sourceorg_id") == orgId) {
                            targetOrgs.put(row.getLong("targetorg_id"), row.getBigDecimal("synration").divide(HUNDRED));
                        }
                    }
                } else {
                    // Within the same org, the copy keeps the full amounts.
                    targetOrgs.put(orgId, BigDecimal.ONE);
                }
                for (DynamicObject bookType : rule.getDynamicObjectCollection("targetaccbooktype")) {
                    long bookTypeId = bookType.getLong("fbasedataid_id");
                    for (Map.Entry<Long, BigDecimal> target : targetOrgs.entrySet()) {
                        DynamicObject book = QueryServiceHelper.queryOne("gl_accountbook", "id", new QFilter[]{
                                new QFilter("org", "=", target.getKey()), new QFilter("bookstype", "=", bookTypeId)});
                        // Skipped when the target org has no book of this type, when the target is
                        // the voucher's own book, or when a stored relation shows the voucher was
                        // already copied into that book.
                        if (book == null || book.getLong("id") == srcBookId || QueryServiceHelper.exists("gl_voucher_relation",
                                new QFilter[]{new QFilter("srcvoucherid", "=", voucher.getLong("id")),
                                        new QFilter("destbook", "=", book.getLong("id"))})) {
                            continue;
                        }
                        // copy assigns the id now, so the relation can be keyed by it before the
                        // save.
                        DynamicObject copy = copy(voucher, target.getKey(), book.getLong("id"), bookTypeId, target.getValue());
                        copies.add(copy);
                        relations.put(copy.getLong("id"), new Object[]{0L, voucher.getLong("id"), copy.getLong("id"),
                                srcBookId, book.getLong("id"), rule.getLong("id")});
                    }
                }
            }
        }
        if (copies.isEmpty()) {
            return;
        }
        // All copies are gl_voucher objects, so the first copy's type serves for the whole array.
        BusinessDataServiceHelper.loadRefence(copies.toArray(), copies.get(0).getDataEntityType());
        OperationResult result = SaveServiceHelper.saveOperate("gl_voucher", copies.toArray(new DynamicObject[0]),
                OperateOption.create());
        List<Object[]> params = new ArrayList<>();
        // Relations are kept only for the copies that saved; their ids come back as Number and are
        // matched by long value.
        for (Object id : result.getSuccessPkIds()) {
            params.add(relations.get(((Number) id).longValue()));
        }
        // Copies that failed are only logged; the saved ones still get their relations.
        if (!result.isSuccess()) {
            LOG.error("voucher synchronisation: " + result.getAllErrorOrValidateInfo().size() + " copies not saved");
        }
        if (params.isEmpty()) {
            return;
        }
        // One generated id per relation row goes into slot 0, so each array matches the insert's
        // column order.
        long[] ids = DB.genLongIds("t_gl_voucher_relation", params.size());
        for (int i = 0; i < ids.length; i++) {
            params.get(i)[0] = ids[i];
        }
        DB.executeBatch(DBRoute.of("gl"), "INSERT INTO t_gl_voucher_relation (fid, fsrcvoucherid, fdestvoucherid, fsrcbookid,"
                + " fdestbookid, fruleid) VALUES (?, ?, ?, ?, ?, ?)", params);
    }

    /**
     * Builds, without saving, a voucher in the target org, book and book type, with the source's
     * header and entries and every amount scaled by ratio.
     */
    private static DynamicObject copy(DynamicObject voucher, long orgId, long bookId, long bookTypeId, BigDecimal ratio) {
        DynamicObject copy = BusinessDataServiceHelper.newDynamicObject("gl_voucher");
        copy.set("id", DB.genLongId("t_gl_voucher"));
        copy.set("org_id", orgId);
        copy.set("book_id", bookId);
        copy.set("booktype_id", bookTypeId);
        copy.set("period", voucher.getDynamicObject("period"));
        copy.set("vouchertype", voucher.getDynamicObject("vouchertype"));
        copy.set("bookeddate", voucher.getDate("bookeddate"));
        copy.set("bizdate", voucher.getDate("bizdate"));
        copy.set("description", voucher.getString("description"));
        copy.set("vdescription", voucher.getString("vdescription"));
        copy.set("sourcetype", voucher.getString("sourcetype"));
        copy.set("sourcesys", voucher.get("sourcesys"));
        copy.set("creator", voucher.getDynamicObject("creator"));
        // The copy gets its own creation time and starts in billstatus A, whatever the source's
        // status is.
        copy.set("createtime", new Date());
        copy.set("billstatus", "A");
        // The totals are summed from the rounded local amounts, so the header equals the sum of
        // the copy's entries.
        BigDecimal debit = BigDecimal.ZERO;
        BigDecimal credit = BigDecimal.ZERO;
        DynamicObjectCollection entries = copy.getDynamicObjectCollection("entries");
        for (DynamicObject entry : voucher.getDynamicObjectCollection("entries")) {
            DynamicObject row = entries.addNew();
            for (String field : ENTRY_FIELDS) {
                row.set(field, entry.get(field));
            }
            DynamicObject currency = entry.getDynamicObject("currency");
            // Rounds to the entry currency's amtprecision, or to 2 decimals when there is no
            // currency; 10.05 at a ratio of 0.5 gives 5.025, which rounds half up to 5.03.
            int scale = currency == null ? 2 : currency.getInt("amtprecision");
            for (String field : AMOUNT_FIELDS) {
                row.set(field, entry.getBigDecimal(field).multiply(ratio).setScale(scale, RoundingMode.HALF_UP));
            }
            debit = debit.add(row.getBigDecimal("debitlocal"));
            credit = credit.add(row.getBigDecimal("creditlocal"));
        }
        copy.set("debitlocamount", debit);
        copy.set("creditlocamount", credit);
        return copy;
    }
}
