/* Stand-in for the platform's batch-report call info: the id under which one report query's batches run. */
package kd.bos.entity.report;

public class ReportBatchQueryInfo {
    private final String batchByDataSetCacheId;

    public ReportBatchQueryInfo(String batchByDataSetCacheId) {
        this.batchByDataSetCacheId = batchByDataSetCacheId;
    }

    public String getBatchByDataSetCacheId() {
        return batchByDataSetCacheId;
    }
}
