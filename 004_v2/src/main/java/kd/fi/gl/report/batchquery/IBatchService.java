package kd.fi.gl.report.batchquery;

import java.util.List;

import kd.bos.entity.report.ReportQueryParam;

/**
 * Splits one report query into batches; the batch report framework then asks the form's
 * {@link IQueryService} once per batch.
 */
public interface IBatchService<T> {
    /**
     * Each element returned is one batch passed to queryByBatch.
     */
    List<T> queryBatches(ReportQueryParam queryParam);
}
