package kd.fi.gl.report.accbalance.v2.batch;

import java.util.List;

import kd.fi.gl.report.MulOrgQPRpt;
import kd.fi.gl.report.accbalance.v2.model.AccBalBatchRow;

/**
 * A way of splitting the account-balance query into batches.
 */
public interface IAccBalBatchStrategy {
    /**
     * The batch rows this strategy splits the query into.
     */
    List<AccBalBatchRow> getBatches(MulOrgQPRpt param);

    /** Whether the strategy suits the query. */
    boolean enable(MulOrgQPRpt param);
}
