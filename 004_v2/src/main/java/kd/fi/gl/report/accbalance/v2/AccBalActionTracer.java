/*
 * Writes debug-level log lines describing the account-balance query's batch splits, node creation,
 * multi-level building, returned rows and totals. One shared instance serves every caller, and
 * closing it does nothing.
 */
package kd.fi.gl.report.accbalance.v2;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.gl.report.accbalance.v2.collect.BalanceRowList;
import kd.fi.gl.report.accbalance.v2.collect.simplenode.AbstractAccBalNode;
import kd.fi.gl.report.accbalance.v2.model.AccBalBatchRow;
import kd.fi.gl.report.accbalance.v2.model.BalanceRow;

/**
 * Debug trace of what the account-balance query does: batches, nodes, data returned and totals.
 */
public class AccBalActionTracer implements AutoCloseable {
    /**
     * Created once with the class; it keeps no fields of its own, so sharing it across threads
     * needs no locking.
     */
    private static final AccBalActionTracer TRACER = new AccBalActionTracer();
    private static final Log LOG = LogFactory.getLog(AccBalActionTracer.class);

    public static AccBalActionTracer get() {
        return TRACER;
    }

    public void logSplitSingleBatch(List<AccBalBatchRow> batchRows) {
        LOG.debug("single batch split into " + batchRows);
    }

    public void logTotalData(BigDecimal[] totalData) {
        LOG.debug("total data " + Arrays.toString(totalData));
    }

    public void logCreatingNode(AbstractAccBalNode node) {
        // Logs the node's runtime class simple name, so each subclass shows under its own name.
        LOG.debug("creating node " + node.getClass().getSimpleName() + " " + node.getValue());
    }

    public void logBuildingMultiLevelData(AbstractAccBalNode node, List<BalanceRowList> data) {
        LOG.debug("building multi-level data below " + node.getValue() + " from " + data.size() + " lists");
    }

    public void logReturnData(AbstractAccBalNode node, List<BalanceRow> rows) {
        LOG.debug("node " + node.getValue() + " returns " + rows.size() + " rows");
    }

    /**
     * Empty, so using the tracer in try-with-resources releases nothing.
     */
    @Override
    public void close() {
    }
}
