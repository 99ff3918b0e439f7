package kd.fi.gl.business.vo.voucher;

import kd.fi.gl.model.schema.SchemaProp;

/**
 * The entry fields of one extra local currency: debit and credit amounts and exchange rate, with
 * the voucher field of its currency.
 */
public class AmountField {

    /**
     * Prefix of the voucher's entry fields.
     */
    private static final String ENTRIES = "entries";

    private final String debitField;

    private final String creditField;

    private final String exRateField;

    private final CurrencyField currencyField;

    /**
     * Debit and credit are entry field names and also serve as query aliases and map keys, so each
     * must be distinct across the extra currencies.
     */
    public AmountField(String debitField, String creditField, String exRateField, CurrencyField currencyField) {
        this.debitField = debitField;
        this.creditField = creditField;
        this.exRateField = exRateField;
        this.currencyField = currencyField;
    }

    public String getDebitField() {
        return debitField;
    }

    public String getCreditField() {
        return creditField;
    }

    public String getExRateField() {
        return exRateField;
    }

    public CurrencyField getCurrencyField() {
        return currencyField;
    }

    /**
     * The debit field as a field of the voucher's entries, e.g. "entries.x" by its full name.
     */
    public SchemaProp getDebitProp() {
        return new SchemaProp(ENTRIES, debitField);
    }

    /**
     * The credit field as a field of the voucher's entries, like getDebitProp.
     */
    public SchemaProp getCreditProp() {
        return new SchemaProp(ENTRIES, creditField);
    }
}
