/*
 * Each constant ties a reversal code to a Supplier of its localized operation name and to an
 * EntryAmountSetter that copies a WriteOffBalance into a new voucher entry. The balance reports
 * debit and credit on the source entry's side, and each setter turns those into the reversal
 * entry's side, amounts and quantity.
 */
package kd.fi.gl.enums;

import java.util.function.Supplier;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.fi.gl.business.vo.voucher.Amount;
import kd.fi.gl.business.vo.voucher.AmountField;
import kd.fi.gl.common.WriteOffBalance;
import kd.fi.gl.util.GLApp;

/**
 * How a voucher is reversed: red keeps each entry's side and negates its remaining amounts, blue
 * moves the remaining amounts to the other side. The code is the reversal voucher's againsttype.
 */
public enum WriteOffTypeEnum {

    /**
     * Example: a source debit entry with 100 local left gives getLocalDebit 100 and getLocalCredit
     * 0, so RED writes entrydc 1, debitlocal -100 and creditlocal 0.
     */
    RED("1", () -> ResManager.loadKDString("红字冲销", "WriteOffTypeEnum_0", GLApp.instance.oppluginModule()),
            (balance, amountFields, entry) -> {
                entry.set("entrydc", balance.getEntryDC());
                entry.set("debitori", balance.getOriginalDebit().negate());
                entry.set("creditori", balance.getOriginalCredit().negate());
                entry.set("debitlocal", balance.getLocalDebit().negate());
                entry.set("creditlocal", balance.getLocalCredit().negate());
                // getQuantity is already stated on the source side, so negating it gives the
                // reversal quantity on that same side.
                entry.set("quantity", balance.getQuantity().negate());
                for (AmountField field : amountFields) {
                    Amount amount = balance.getAmountBalance(field);
                    entry.set(field.getDebitField(), amount.getDebit().negate());
                    entry.set(field.getCreditField(), amount.getCredit().negate());
                }
            }),

    /**
     * Example: a source credit entry with local net -80 gives getLocalCredit 80, so BLUE writes
     * entrydc 1, debitlocal 80 and creditlocal 0.
     */
    BLUE("2", () -> ResManager.loadKDString("蓝字冲销", "WriteOffTypeEnum_1", GLApp.instance.oppluginModule()),
            (balance, amountFields, entry) -> {
                // entryDC is only ever DEBIT or CREDIT, because the WriteOffBalance constructor
                // maps every other code to DEBIT, so this flips the side exactly.
                entry.set("entrydc", WriteOffBalance.DEBIT.equals(balance.getEntryDC()) ? WriteOffBalance.CREDIT : WriteOffBalance.DEBIT);
                entry.set("debitori", balance.getOriginalCredit());
                entry.set("creditori", balance.getOriginalDebit());
                entry.set("debitlocal", balance.getLocalCredit());
                entry.set("creditlocal", balance.getLocalDebit());
                // Quantity keeps its sign here; only RED negates it.
                entry.set("quantity", balance.getQuantity());
                for (AmountField field : amountFields) {
                    Amount amount = balance.getAmountBalance(field);
                    entry.set(field.getDebitField(), amount.getCredit());
                    entry.set(field.getCreditField(), amount.getDebit());
                }
            });

    private final String code;

    private final Supplier<String> operationNameGetter;

    private final EntryAmountSetter entryAmountSetter;

    WriteOffTypeEnum(String code, Supplier<String> operationNameGetter, EntryAmountSetter entryAmountSetter) {
        this.code = code;
        this.operationNameGetter = operationNameGetter;
        this.entryAmountSetter = entryAmountSetter;
    }

    public String getCode() {
        return code;
    }

    public Supplier<String> getOperationNameGetter() {
        return operationNameGetter;
    }

    public EntryAmountSetter getEntryAmountSetter() {
        return entryAmountSetter;
    }

    /**
     * Writes a source entry's remaining balance into a reversal entry: side, original, local and
     * each extra local amount, and quantity.
     */
    @FunctionalInterface
    public interface EntryAmountSetter {
        /**
         * An empty amountFields array writes only the fixed columns.
         */
        void setValue(WriteOffBalance balance, AmountField[] amountFields, DynamicObject entry);
    }

}
