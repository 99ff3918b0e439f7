package kd.fi.gl.checkstatus.checkinfo;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * A notice taking part in a check: the org that sent it, its currency and the net amounts (debit
 * minus credit) of the voucher entry it stands for. Each kind of notice reads them from its own
 * entity.
 */
public abstract class AbstractNotice {

    /**
     * The loaded row; each subclass reads its values from it by its own entity's field names.
     */
    protected final DynamicObject notice;

    protected AbstractNotice(DynamicObject notice) {
        this.notice = notice;
    }

    public DynamicObject getNotice() {
        return notice;
    }

    public abstract Long getId();

    public abstract String getBillNo();

    public abstract Long getVoucherId();

    /** The side of the notice: the org whose voucher it comes from. */
    public abstract Long getSendOrgId();

    public abstract Long getCurrencyId();

    /**
     * Net of the original currency, debit minus credit.
     */
    public abstract BigDecimal getOriAmount();

    /**
     * Net of the local currency, debit minus credit.
     */
    public abstract BigDecimal getLocalAmount();
}
