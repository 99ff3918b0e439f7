package kd.fi.gl.business.vo.voucher;

/**
 * The voucher field that holds the currency of an extra local currency, with the currency's name.
 */
public class CurrencyField {

    private final String field;

    private final String name;

    public CurrencyField(String field, String name) {
        this.field = field;
        this.name = name;
    }

    /**
     * The name of the voucher field, not the currency it holds.
     */
    public String getField() {
        return field;
    }
}
