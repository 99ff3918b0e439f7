package kd.fi.gl.common;

import kd.bos.context.OperationContext;

/**
 * Options of the voucher operation running on this thread.
 */
public class VoucherOpOption {

    private static final String EDIT_ACTION = "edit_action";

    /** Whether the operation runs from the voucher's edit form (option edit_action "true"). */
    public static boolean isEditAction() {
        OperationContext context = OperationContext.get();
        // With no operation context on the thread, or no option set, the result is false. Only
        // "true", in any case, gives true.
        return context != null && Boolean.parseBoolean(context.getOption().getVariableValue(EDIT_ACTION, "false"));
    }
}
