/* Stand-in for the platform's event after a form or list ran an operation: the operation and its result. */
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.entity.operate.result.OperationResult;

public class AfterDoOperationEventArgs extends EventObject {
    private static final long serialVersionUID = 1L;
    private final transient OperationResult operationResult;

    public AfterDoOperationEventArgs(Object source, OperationResult operationResult) {
        super(source);
        this.operationResult = operationResult;
    }

    public OperationResult getOperationResult() {
        return operationResult;
    }
}
