/* Stand-in for what the platform's event args of an operation's transaction hooks share: the operation key and its data entities. */
package kd.bos.entity.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;

public abstract class OperationDataArgs {
    private final String operationKey;
    protected DynamicObject[] dataEntities;

    protected OperationDataArgs(String operationKey, DynamicObject[] dataEntities) {
        this.operationKey = operationKey;
        this.dataEntities = dataEntities;
    }

    public String getOperationKey() {
        return operationKey;
    }

    public DynamicObject[] getDataEntities() {
        return dataEntities;
    }
}
