package kd.fi.gl.formplugin.voucherref;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.form.IFormView;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.gl.accsys.AccSysUtil;
import kd.fi.gl.accsys.AccountBookInfo;
import kd.fi.gl.enums.synbook.VoucherRefType;

/**
 * Data provider of the collaboration-check list: the vouchers of the source book as the list query
 * gives them, each with its related voucher in the target book (the book of the target org and
 * target book type), found through gl_voucher_relation from a source book of the manage book type.
 * The related voucher fills the columns refbillno, reforg.name and refbooktype.name, and reftype
 * tells whether there is one (VoucherRefType values); without a target book none is found.
 */
public class VoucherRefListDataProvider extends ListDataProvider {
    /**
     * Columns added to every page of rows. reftype is set on every row; the other three are set
     * only where a related voucher is found.
     */
    private static final String[] REF_COLUMNS = {"refbillno", "reforg.name", "refbooktype.name", "reftype"};

    private final IFormView view;
    private long manageBookTypeId;
    private long targetOrgId;
    private long targetBookTypeId;

    public VoucherRefListDataProvider(IFormView view) {
        this.view = view;
    }

    public void setManageBookTypeId(long manageBookTypeId) {
        this.manageBookTypeId = manageBookTypeId;
    }

    public void setTargetOrgId(long targetOrgId) {
        this.targetOrgId = targetOrgId;
    }

    public void setTargetBookTypeId(long targetBookTypeId) {
        this.targetBookTypeId = targetBookTypeId;
    }

    @Override
    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectCollection rows = super.getData(start, limit);
        // Each column is added with an empty-string default before any row is set, so unrelated
        // rows show blanks in the three text columns.
        for (String column : REF_COLUMNS) {
            rows.getDynamicObjectType().addProperty(new DynamicSimpleProperty(column, String.class, ""));
        }
        // Keeps the page's order, and a duplicate id is queried once.
        Set<Long> voucherIds = new LinkedHashSet<>(rows.size());
        rows.forEach(row -> voucherIds.add(row.getLong("id")));
        Map<Long, DynamicObject> refVouchers = queryRefVouchers(voucherIds);
        for (DynamicObject row : rows) {
            DynamicObject refVoucher = refVouchers.get(row.getLong("id"));
            if (refVoucher == null) {
                // The other three columns keep their empty default.
                row.set("reftype", VoucherRefType.UNRELATED.getValue());
            } else {
                row.set("refbillno", refVoucher.getString("billno"));
                row.set("reforg.name", refVoucher.getString("org.name"));
                row.set("refbooktype.name", refVoucher.getString("booktype.name"));
                row.set("reftype", VoucherRefType.RELATED.getValue());
            }
        }
        return rows;
    }

    /** The related voucher of each source voucher in the target book, by source voucher id. */
    private Map<Long, DynamicObject> queryRefVouchers(Set<Long> voucherIds) {
        Map<Long, DynamicObject> refVouchers = new HashMap<>(voucherIds.size());
        AccountBookInfo targetBook = AccSysUtil.getBookFromAccSys(targetOrgId, targetBookTypeId);
        // With an empty page or no target book, no relation is queried and every row comes out
        // UNRELATED.
        if (voucherIds.isEmpty() || targetBook == null) {
            return refVouchers;
        }
        // Only relations count that come from a book of the manage book type and go into the
        // target book.
        QFilter[] relationFilters = {new QFilter("srcvoucherid", "in", voucherIds),
                new QFilter("srcbook.bookstype", "=", manageBookTypeId), new QFilter("destbook", "=", targetBook.getId())};
        Map<Long, Long> srcByDest = new HashMap<>(voucherIds.size());
        // Keyed by the target voucher. If two source vouchers relate to the same target voucher,
        // the one read last keeps it.
        for (DynamicObject relation : QueryServiceHelper.query("gl_voucher_relation", "srcvoucherid,destvoucherid", relationFilters)) {
            srcByDest.put(relation.getLong("destvoucherid"), relation.getLong("srcvoucherid"));
        }
        // With no relation found, the voucher query is skipped.
        if (srcByDest.isEmpty()) {
            return refVouchers;
        }
        for (DynamicObject voucher : QueryServiceHelper.query("gl_voucher", "id,billno,org.name,booktype.name",
                new QFilter[]{new QFilter("id", "in", srcByDest.keySet())})) {
            // A source voucher with several related vouchers keeps the one the query returns last.
            refVouchers.put(srcByDest.get(voucher.getLong("id")), voucher);
        }
        return refVouchers;
    }
}
