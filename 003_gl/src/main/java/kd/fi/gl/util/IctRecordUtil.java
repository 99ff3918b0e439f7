package kd.fi.gl.util;

import java.util.List;

import kd.bos.ext.fi.thread.TaskType;
import kd.bos.ext.fi.thread.ThreadService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * Inter-company records: after a cash-flow designation the records of the vouchers take their new
 * cash-flow values. The inter-company record module is not part of this project, so the hand-off
 * runs on the pool and goes to the log.
 */
public class IctRecordUtil {
    private static final Log LOG = LogFactory.getLog(IctRecordUtil.class);

    public static void asyncIctRecordCfValue(List<String> voucherIds) {
        // An empty list submits no task.
        if (voucherIds.isEmpty()) {
            return;
        }
        // Returns at once; the task runs on the GL parallel-compute pool, so its log line can come
        // after the caller has gone on.
        ThreadService.submit(() -> {
            LOG.info("inter-company record cash-flow values of vouchers {}", voucherIds);
            return null;
        }, TaskType.GL_PARELLEL_COMPUTE);
    }
}
