package kd.fi.gl.common;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.fi.gl.business.vo.voucher.Amount;
import kd.fi.gl.business.vo.voucher.AmountField;

/**
 * What is left to reverse of one source voucher entry: the entry's amounts plus those of the
 * reversal entries made from it so far. Each amount is kept as a net figure (debit minus credit;
 * quantity signed by the entry's side) and given back on the source entry's side.
 */
public class WriteOffBalance {

    /**
     * The entrydc codes.
     */
    public static final String DEBIT = "1";

    public static final String CREDIT = "-1";

    private final long entryId;

    private final int seq;

    private final String entryDC;

    private BigDecimal sourceOriginal = BigDecimal.ZERO;
    private BigDecimal sourceLocal = BigDecimal.ZERO;
    private BigDecimal sourceQuantity = BigDecimal.ZERO;
    private final Map<String, BigDecimal> sourceAmounts = new HashMap<>(4);

    private BigDecimal original = BigDecimal.ZERO;
    private BigDecimal local = BigDecimal.ZERO;
    private BigDecimal quantity = BigDecimal.ZERO;
    private final Map<String, BigDecimal> amounts = new HashMap<>(4);

    public WriteOffBalance(long entryId, int seq, String entryDC) {
        this.entryId = entryId;
        this.seq = seq;
        // Any code other than "-1", null included, is taken as debit.
        this.entryDC = CREDIT.equals(entryDC) ? CREDIT : DEBIT;
    }

    /** Adds the source entry's own amounts. */
    public void addSource(BigDecimal originalNet, BigDecimal localNet, BigDecimal quantityNet, Map<String, BigDecimal> amountNets) {
        sourceOriginal = sourceOriginal.add(originalNet);
        sourceLocal = sourceLocal.add(localNet);
        sourceQuantity = sourceQuantity.add(quantityNet);
        amountNets.forEach((k, v) -> sourceAmounts.merge(k, v, BigDecimal::add));
        // The source's own amounts count in the balance as well, so reversal nets of the opposite
        // sign bring it down. A source local of 100 and a reversal of -100 leave 0.
        add(originalNet, localNet, quantityNet, amountNets);
    }

    /** Adds the amounts of a reversal entry made from the source entry. */
    public void add(BigDecimal originalNet, BigDecimal localNet, BigDecimal quantityNet, Map<String, BigDecimal> amountNets) {
        original = original.add(originalNet);
        local = local.add(localNet);
        quantity = quantity.add(quantityNet);
        amountNets.forEach((k, v) -> amounts.merge(k, v, BigDecimal::add));
    }

    public long getEntryId() {
        return entryId;
    }

    public int getSeq() {
        return seq;
    }

    public String getEntryDC() {
        return entryDC;
    }

    /** Something is left when an amount still has the sign of the source entry's own. */
    public boolean hasRemaining() {
        if (hasRemainingOriginal() || hasRemainingQuantity() || remains(sourceLocal, local)) {
            return true;
        }
        // Only the extra currencies the source entry itself has are tested.
        return sourceAmounts.entrySet().stream().anyMatch(x -> remains(x.getValue(), amounts.getOrDefault(x.getKey(), BigDecimal.ZERO)));
    }

    public boolean hasRemainingOriginal() {
        return remains(sourceOriginal, original);
    }

    public boolean hasRemainingQuantity() {
        return remains(sourceQuantity, quantity);
    }

    private static boolean remains(BigDecimal source, BigDecimal left) {
        // The amount left must be non-zero and of the source's sign. A source of 100 with -20
        // left, which is reversed beyond the source, counts as nothing left.
        return left.signum() != 0 && left.signum() == source.signum();
    }

    /** The local amount left, net. */
    public BigDecimal getLocalBalance() {
        return local;
    }

    /** The amount left of an extra local currency, on the source entry's side. */
    public Amount getAmountBalance(AmountField field) {
        // The nets are looked up under the debit field key, so amountNets must be keyed by it.
        BigDecimal net = amounts.getOrDefault(field.getDebitField(), BigDecimal.ZERO);
        return new Amount(debit(net), credit(net));
    }

    public BigDecimal getOriginalDebit() {
        return debit(original);
    }

    public BigDecimal getOriginalCredit() {
        return credit(original);
    }

    public BigDecimal getLocalDebit() {
        return debit(local);
    }

    public BigDecimal getLocalCredit() {
        return credit(local);
    }

    /** The quantity left, as the source entry states it on its side. */
    public BigDecimal getQuantity() {
        // The net quantity of a credit entry is negative, so it is negated back: a net of -5 gives
        // 5.
        return DEBIT.equals(entryDC) ? quantity : quantity.negate();
    }

    private BigDecimal debit(BigDecimal net) {
        // The whole net goes to the source entry's side, and the other side gets zero.
        return DEBIT.equals(entryDC) ? net : BigDecimal.ZERO;
    }

    private BigDecimal credit(BigDecimal net) {
        // A credit net is negative, so a net of -80 gives a credit of 80.
        return DEBIT.equals(entryDC) ? BigDecimal.ZERO : net.negate();
    }
}
