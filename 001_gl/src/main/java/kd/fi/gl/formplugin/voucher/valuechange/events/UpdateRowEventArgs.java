package kd.fi.gl.formplugin.voucher.valuechange.events;

/**
 * One changed value on the voucher edit form: the property key, the new value and the entry row
 * (-1 for a header field).
 */
public class UpdateRowEventArgs {

    private final String propKey;

    private final Object newValue;

    /**
     * Is -1 when the changed field is in the header. Otherwise it is the index of the entry row
     * the change is on.
     */
    private final int rowIndex;

    public UpdateRowEventArgs(String propKey, Object newValue, int rowIndex) {
        this.propKey = propKey;
        this.newValue = newValue;
        this.rowIndex = rowIndex;
    }

    public String getPropKey() {
        return propKey;
    }

    public Object getNewValue() {
        return newValue;
    }

    public int getRowIndex() {
        return rowIndex;
    }
}
