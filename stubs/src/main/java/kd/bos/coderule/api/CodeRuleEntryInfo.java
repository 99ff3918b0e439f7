/* Stand-in for the platform's code-rule entry: one part of a number (constant, date, bill field, sequence...). */
package kd.bos.coderule.api;

public class CodeRuleEntryInfo {
    private String attributeType;
    private String valueAtribute = "";
    private String value = "";
    private int length;
    private boolean sortItem;

    /** The kind of part, a value of CodeRuleEntryTypeEnum. */
    public String getAttributeType() {
        return attributeType;
    }

    public void setAttributeType(String attributeType) {
        this.attributeType = attributeType;
    }

    /** The bill field a field part or a sequence basis reads, "" when none. */
    public String getValueAtribute() {
        return valueAtribute;
    }

    public void setValueAtribute(String valueAtribute) {
        this.valueAtribute = valueAtribute == null ? "" : valueAtribute;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value == null ? "" : value;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    /** Whether this part's text is part of the basis the sequence is counted per. */
    public boolean isSortItem() {
        return sortItem;
    }

    public void setSortItem(boolean sortItem) {
        this.sortItem = sortItem;
    }
}
