/* Stand-in for the platform's data-entity state with one dirty flag per property (by ordinal), set when a value is set. */
package kd.bos.dataentity.entity;

import java.util.BitSet;

public class BoolDataEntityState extends DataEntityState {
    private final BitSet dirtyFlag = new BitSet();

    public BitSet getDirtyFlag() {
        return dirtyFlag;
    }

    @Override
    public void setDirty(boolean dirty) {
        if (!dirty) {
            dirtyFlag.clear();
        }
    }
}
