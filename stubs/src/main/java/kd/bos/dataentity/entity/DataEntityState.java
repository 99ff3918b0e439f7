/*
 * Stand-in for the platform's state of a data entity: whether it was read from the database, and
 * which properties (by ordinal) are marked as changed by business.
 */
package kd.bos.dataentity.entity;

import java.util.BitSet;

public class DataEntityState {
    private boolean fromDatabase;
    private final BitSet bizChanged = new BitSet();

    public boolean getFromDatabase() {
        return fromDatabase;
    }

    public void setFromDatabase(boolean fromDatabase) {
        this.fromDatabase = fromDatabase;
    }

    public void setBizChanged(int ordinal, boolean changed) {
        bizChanged.set(ordinal, changed);
    }

    /** Marks no property (false) as changed since it was read; the state here keeps no changes of its own. */
    public void setDirty(boolean dirty) {
    }
}
