package kd.fi.gl.util;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * A voucher entry as the cash-flow designation reads and changes it: its account, local amounts,
 * common assists and main and supplementary cash-flow items.
 */
public interface VchCfWrapper {

    DynamicObject getAccount();

    BigDecimal getDebitlocal();

    BigDecimal getCreditlocal();

    /** The common-assist values (master ids where the assist has them), one per common-assist key. */
    List<Long> getComassistIds();

    DynamicObject getMaincfItem();

    /**
     * A null item clears it; VchCfRowWrapper then returns null and does not load the stored item
     * again.
     */
    void setMaincfItem(DynamicObject item);

    BigDecimal getMaincfAmt();

    void setMaincfAmt(BigDecimal amount);

    DynamicObject getSuppcfItem();

    void setSuppcfItem(DynamicObject item);

    BigDecimal getSuppcfAmt();

    void setSuppcfAmt(BigDecimal amount);
}
