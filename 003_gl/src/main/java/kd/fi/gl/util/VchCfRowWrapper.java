/*
 * Adapts one queried voucher-entry row to the cash-flow wrapper contract without loading the
 * voucher itself. The account and both cash-flow items are fetched from the platform cache on
 * first read and then kept. The amounts start as the row's values. Setters change only this
 * wrapper's fields and never the row info, so a caller reads back its own designations.
 * Common-assist ids are turned into replacement values through the shared context's mapping for
 * the row's account table.
 */
package kd.fi.gl.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.gl.bean.VchCfRowInfo;
import kd.fi.gl.comassist.ComassistContext;

/**
 * A voucher entry read as a query row: the account and the stored cash-flow items are loaded when
 * first asked for; the items and amounts set replace the stored ones.
 */
public class VchCfRowWrapper implements VchCfWrapper {
    private final VchCfRowInfo rowInfo;
    private final ComassistContext context;
    private DynamicObject account;
    private DynamicObject maincfItem;
    /**
     * A separate flag is needed because a null item is a valid result, either from item id 0 or
     * from a setter. Checking the item itself for null would reload it after it had been set to
     * null.
     */
    private boolean maincfItemSet;
    private BigDecimal maincfAmt;
    private DynamicObject suppcfItem;
    private boolean suppcfItemSet;
    private BigDecimal suppcfAmt;

    public VchCfRowWrapper(VchCfRowInfo rowInfo, ComassistContext context) {
        this.rowInfo = rowInfo;
        this.context = context;
        this.maincfAmt = rowInfo.getMaincfAmt();
        this.suppcfAmt = rowInfo.getSuppcfAmt();
    }

    @Override
    public DynamicObject getAccount() {
        // Master id 0 means no account, so nothing is loaded and null comes back. A load that
        // finds nothing leaves the field null, so the next call queries again.
        if (account == null && rowInfo.getAccountMasterId() != 0L) {
            account = BusinessDataServiceHelper.loadSingleFromCache("bd_accountview",
                    "id,masterid,pltype,iscash,isbank,iscashequivalent", new QFilter[] {
                            new QFilter("masterid", "=", rowInfo.getAccountMasterId()),
                            new QFilter("accounttable", "=", rowInfo.getAccounttableId())});
        }
        return account;
    }

    @Override
    public BigDecimal getDebitlocal() {
        return rowInfo.getDebitlocal();
    }

    @Override
    public BigDecimal getCreditlocal() {
        return rowInfo.getCreditlocal();
    }

    @Override
    public List<Long> getComassistIds() {
        List<Long> ids = rowInfo.getComassistIds();
        // The mapping is keyed first by the 1-based common-assist position, then by stored id.
        // Positions or ids without an entry pass through unchanged; for example, ids [5, 7] with
        // {1: {5: 50}} give [50, 7].
        Map<Integer, Map<Long, Long>> table = context.getComassistTable(rowInfo.getAccounttableId());
        List<Long> values = new ArrayList<>(ids.size());
        for (int i = 0; i < ids.size(); i++) {
            Long id = ids.get(i);
            values.add(table.getOrDefault(i + 1, Collections.emptyMap()).getOrDefault(id, id));
        }
        return values;
    }

    @Override
    public DynamicObject getMaincfItem() {
        if (!maincfItemSet) {
            maincfItem = loadItem(rowInfo.getMaincfItemId());
            maincfItemSet = true;
        }
        return maincfItem;
    }

    @Override
    public void setMaincfItem(DynamicObject item) {
        maincfItem = item;
        maincfItemSet = true;
    }

    @Override
    public BigDecimal getMaincfAmt() {
        return maincfAmt;
    }

    @Override
    public void setMaincfAmt(BigDecimal amount) {
        maincfAmt = amount;
    }

    @Override
    public DynamicObject getSuppcfItem() {
        if (!suppcfItemSet) {
            suppcfItem = loadItem(rowInfo.getSuppcfItemId());
            suppcfItemSet = true;
        }
        return suppcfItem;
    }

    @Override
    public void setSuppcfItem(DynamicObject item) {
        suppcfItem = item;
        suppcfItemSet = true;
    }

    @Override
    public BigDecimal getSuppcfAmt() {
        return suppcfAmt;
    }

    @Override
    public void setSuppcfAmt(BigDecimal amount) {
        suppcfAmt = amount;
    }

    private static DynamicObject loadItem(long itemId) {
        return itemId == 0L ? null : BusinessDataServiceHelper.loadSingleFromCache(itemId, "gl_cashflowitem");
    }
}
