package kd.fi.gl.report;

import kd.bos.cache.ThreadCache;
import kd.bos.entity.report.ReportQueryParam;

/**
 * Makes the query parameters of a report from the platform's report query, once per thread and
 * query.
 */
public class QueryParamFactory {

    public static Object createOrGetWithThreadCache(ReportQueryParam queryParam, String formId) {
        // Keyed by form and by the query object's identity, so two distinct but equal queries each
        // get their own parameters on a thread.
        return ThreadCache.get(formId + "#" + System.identityHashCode(queryParam),
                () -> new MulOrgQPRpt(queryParam.getFilter()));
    }
}
