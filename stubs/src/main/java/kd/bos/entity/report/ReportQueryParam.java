/* Stand-in for the platform's report query parameter: the filter and, in a batch run, the batch info. */
package kd.bos.entity.report;

public class ReportQueryParam {
    private FilterInfo filter = new FilterInfo();
    private Object byBatchInfo;

    public FilterInfo getFilter() {
        return filter;
    }

    public void setFilter(FilterInfo filter) {
        this.filter = filter;
    }

    public Object byBatchInfo() {
        return byBatchInfo;
    }

    public void setByBatchInfo(Object byBatchInfo) {
        this.byBatchInfo = byBatchInfo;
    }
}
