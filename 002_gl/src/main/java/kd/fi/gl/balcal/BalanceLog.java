/*
 * Accumulates the debit and credit totals that voucher entries add to one balance, so entries
 * sharing a key can be merged into a single change. Setters store one row's values. add sums
 * another change into this one field by field, and negate turns the whole change into its
 * reversal. isZero tells whether anything is left after such sums cancel. Every amount starts at
 * zero and setters replace null with zero, so add, negate and isZero never meet a null amount.
 */
package kd.fi.gl.balcal;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.fi.bd.business.vo.MetaField;

/**
 * The change voucher entries bring to an account balance: original, local and quantity debit and
 * credit, the amounts of each extra local currency (by its voucher field), and the entry count.
 */
public class BalanceLog implements Log {

    /**
     * Signed: after negate each entry counts -1, so merging one entry with its reversal brings the
     * count back to 0.
     */
    private int count;
    private BigDecimal debitFor = BigDecimal.ZERO;
    private BigDecimal creditFor = BigDecimal.ZERO;
    private BigDecimal debitLocal = BigDecimal.ZERO;
    private BigDecimal creditLocal = BigDecimal.ZERO;
    private BigDecimal debitQty = BigDecimal.ZERO;
    private BigDecimal creditQty = BigDecimal.ZERO;
    /**
     * Keyed by the voucher field of each extra local currency; the LinkedHashMap keeps the order
     * in which fields were first put or merged.
     */
    private final Map<MetaField, BigDecimal> mulLocalAmts = new LinkedHashMap<>();

    /**
     * A null amount is treated as no amount and stored as zero.
     */
    private static BigDecimal nz(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }

    @Override
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public BigDecimal getDebitFor() {
        return debitFor;
    }

    public void setDebitFor(BigDecimal debitFor) {
        this.debitFor = nz(debitFor);
    }

    public BigDecimal getCreditFor() {
        return creditFor;
    }

    public void setCreditFor(BigDecimal creditFor) {
        this.creditFor = nz(creditFor);
    }

    public BigDecimal getDebitLocal() {
        return debitLocal;
    }

    public void setDebitLocal(BigDecimal debitLocal) {
        this.debitLocal = nz(debitLocal);
    }

    public BigDecimal getCreditLocal() {
        return creditLocal;
    }

    public void setCreditLocal(BigDecimal creditLocal) {
        this.creditLocal = nz(creditLocal);
    }

    public BigDecimal getDebitQty() {
        return debitQty;
    }

    public void setDebitQty(BigDecimal debitQty) {
        this.debitQty = nz(debitQty);
    }

    public BigDecimal getCreditQty() {
        return creditQty;
    }

    public void setCreditQty(BigDecimal creditQty) {
        this.creditQty = nz(creditQty);
    }

    public void putMulLocalAmt(MetaField field, BigDecimal amount) {
        mulLocalAmts.put(field, nz(amount));
    }

    public BigDecimal getMulLocalAmt(MetaField field) {
        // A field that was never put reads as zero, not null.
        return mulLocalAmts.getOrDefault(field, BigDecimal.ZERO);
    }

    @Override
    public void add(Log other) {
        // Only another BalanceLog can be added; any other Log kind fails this cast with a
        // ClassCastException.
        BalanceLog log = (BalanceLog) other;
        count += log.count;
        debitFor = debitFor.add(log.debitFor);
        creditFor = creditFor.add(log.creditFor);
        debitLocal = debitLocal.add(log.debitLocal);
        creditLocal = creditLocal.add(log.creditLocal);
        debitQty = debitQty.add(log.debitQty);
        creditQty = creditQty.add(log.creditQty);
        // A field missing here takes the other's amount, and a field present in both is summed;
        // e.g. 10 plus -10 stores 0 and keeps the field.
        log.mulLocalAmts.forEach((field, amount) -> mulLocalAmts.merge(field, amount, BigDecimal::add));
    }

    @Override
    public void negate() {
        count = -count;
        debitFor = debitFor.negate();
        creditFor = creditFor.negate();
        debitLocal = debitLocal.negate();
        creditLocal = creditLocal.negate();
        debitQty = debitQty.negate();
        creditQty = creditQty.negate();
        // Negated in place; each field keeps its entry in the map.
        mulLocalAmts.replaceAll((field, amount) -> amount.negate());
    }

    @Override
    public boolean isZero() {
        if (count != 0 || debitFor.signum() != 0 || creditFor.signum() != 0 || debitLocal.signum() != 0
                || creditLocal.signum() != 0 || debitQty.signum() != 0 || creditQty.signum() != 0) {
            return false;
        }
        // A field whose amount summed to zero still counts as zero, so a log whose changes
        // cancelled is zero even though it still holds extra-currency fields.
        return mulLocalAmts.values().stream().allMatch(amount -> amount.signum() == 0);
    }
}
