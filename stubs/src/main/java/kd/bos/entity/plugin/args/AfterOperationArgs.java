/* Stand-in for the platform's event args of afterExecuteOperationTransaction: the data entities the operation went through for. */
package kd.bos.entity.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;

public class AfterOperationArgs {
    private final String operationKey;
    private DynamicObject[] dataEntities;

    public AfterOperationArgs(String operationKey, DynamicObject[] dataEntities) {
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
