/* Stand-in for the platform's context of the operation running on this thread: its key and option. */
package kd.bos.context;

import kd.bos.dataentity.OperateOption;

public class OperationContext {
    private static final ThreadLocal<OperationContext> CURRENT = new ThreadLocal<>();

    private final String operationKey;
    private final OperateOption option;

    public OperationContext(String operationKey, OperateOption option) {
        this.operationKey = operationKey;
        this.option = option;
    }

    /** The operation running on this thread, or null. */
    public static OperationContext get() {
        return CURRENT.get();
    }

    /** Makes a context the current one and gives back the one it replaces. */
    public static OperationContext set(OperationContext context) {
        OperationContext previous = CURRENT.get();
        if (context == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(context);
        }
        return previous;
    }

    public String getOperationKey() {
        return operationKey;
    }

    public OperateOption getOption() {
        return option;
    }
}
