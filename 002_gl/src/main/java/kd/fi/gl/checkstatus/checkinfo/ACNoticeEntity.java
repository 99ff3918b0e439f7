/*
 * Reads the gl_acnotice fields each accessor needs straight from the loaded notice, and turns its
 * debit and credit columns into one net amount each for the original and local currency.
 */
package kd.fi.gl.checkstatus.checkinfo;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;

/** An inter-org notice (gl_acnotice) in a check. */
public class ACNoticeEntity extends AbstractNotice {

    public ACNoticeEntity(DynamicObject notice) {
        super(notice);
    }

    @Override
    public Long getId() {
        return notice.getLong("id");
    }

    @Override
    public String getBillNo() {
        return notice.getString("billno");
    }

    @Override
    public Long getVoucherId() {
        return notice.getLong("voucher_id");
    }

    @Override
    public Long getSendOrgId() {
        return notice.getLong("sendorg_id");
    }

    @Override
    public Long getCurrencyId() {
        return notice.getLong("currency_id");
    }

    @Override
    public BigDecimal getOriAmount() {
        // Debit minus credit, so a credit notice gives a negative amount; e.g. debit 0 and credit
        // 80 give -80.
        return notice.getBigDecimal("debitori").subtract(notice.getBigDecimal("creditori"));
    }

    @Override
    public BigDecimal getLocalAmount() {
        return notice.getBigDecimal("debitlocal").subtract(notice.getBigDecimal("creditlocal"));
    }
}
