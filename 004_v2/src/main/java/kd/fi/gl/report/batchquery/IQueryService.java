package kd.fi.gl.report.batchquery;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.ReportQueryParam;

/**
 * Gives the rows of one batch of a batch report.
 */
public interface IQueryService<T> {
    /**
     * batch is one element of the list from queryBatches.
     */
    DataSet queryByBatch(T batch, ReportQueryParam queryParam, Object selectObj);
}
