/*
 * Names each write-off and aging result column and gives its algo data type; getField gives the
 * column name used in the result row meta.
 */
package kd.fi.gl.enums.writeoff;

import kd.bos.algo.DataType;

/**
 * The columns of the reciprocal write-off and aging results.
 */
public enum WriteOffField {
    ORG("org", DataType.LongType),
    ACCOUNT("account", DataType.LongType),
    CURRENCY("currency", DataType.LongType),
    VOUCHER("voucherid", DataType.LongType),
    ENTRY("entryid", DataType.LongType),
    BOOKEDDATE("bookeddate", DataType.DateType),
    /**
     * Holds the direction as an integer; loaded items use 1 for debit and -1 for credit.
     */
    DC("dc", DataType.IntegerType),
    AMOUNT("amount", DataType.BigDecimalType),
    UNWRITEOFFAMT("unwriteoffamt", DataType.BigDecimalType),
    AGINGDAYS("agingdays", DataType.IntegerType),
    /**
     * Aging buckets by day count (0 to 30, 31 to 60, 61 to 90, over 90), each holding an amount.
     */
    AGING0TO30("aging0to30", DataType.BigDecimalType),
    AGING31TO60("aging31to60", DataType.BigDecimalType),
    AGING61TO90("aging61to90", DataType.BigDecimalType),
    AGINGOVER90("agingover90", DataType.BigDecimalType);

    private final String field;
    private final DataType type;

    WriteOffField(String field, DataType type) {
        this.field = field;
        this.type = type;
    }

    public String getField() {
        return field;
    }

    public DataType getType() {
        return type;
    }
}
