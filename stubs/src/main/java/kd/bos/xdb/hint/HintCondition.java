/* Stand-in for the platform's sharding hint condition; one database here, so it only holds the condition. */
package kd.bos.xdb.hint;

public class HintCondition {
    private final String field;
    private final Object filterType;
    private final Object value;

    public HintCondition(String field, Object filterType, Object value) {
        this.field = field;
        this.filterType = filterType;
        this.value = value;
    }

    @Override
    public String toString() {
        return field + " " + filterType + " " + value;
    }
}
