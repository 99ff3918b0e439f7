/* Stand-in for the platform's record of one changed value, with its entry row (-1 on the header). */
package kd.bos.entity.datamodel.events;

public class ChangeData {
    private final Object newValue;
    private final int rowIndex;

    public ChangeData(Object newValue) {
        this(newValue, -1);
    }

    public ChangeData(Object newValue, int rowIndex) {
        this.newValue = newValue;
        this.rowIndex = rowIndex;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public Object getNewValue() {
        return newValue;
    }
}
