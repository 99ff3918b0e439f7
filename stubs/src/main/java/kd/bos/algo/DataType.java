/* Stand-in for the platform's data-set column types: only names a column's kind of value. */
package kd.bos.algo;

public final class DataType {
    public static final DataType LongType = new DataType("Long");
    public static final DataType IntegerType = new DataType("Integer");
    public static final DataType StringType = new DataType("String");
    public static final DataType BigDecimalType = new DataType("BigDecimal");
    public static final DataType DateType = new DataType("Date");
    public static final DataType BooleanType = new DataType("Boolean");

    private final String name;

    private DataType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
