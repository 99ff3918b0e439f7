package kd.fi.gl.common;

/**
 * The entry-merge settings of a voucher conversion rule, as the entry-merge dialog returns them in
 * JSON: which differences between entries still allow them to be merged.
 */
public class EntryMergeop {
    /** Entries with different descriptions may be merged. */
    private boolean despdiff;
    /** Entries on different debit/credit sides may be merged. */
    private boolean dcdiff;
    /** Entries with different unit prices may be merged, the price worked back from the sum. */
    private boolean pricediff;

    /**
     * There are no setters, so a flag never filled reads false, and that difference then keeps
     * entries apart.
     */
    public boolean isDespdiff() {
        return despdiff;
    }

    public boolean isDcdiff() {
        return dcdiff;
    }

    public boolean isPricediff() {
        return pricediff;
    }
}
