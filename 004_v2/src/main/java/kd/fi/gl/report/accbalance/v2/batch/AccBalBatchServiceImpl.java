/*
 * Builds the batch list for the account balance report. It resolves the report parameter through
 * the thread cache and asks the strategy factory for batches. It then appends one total batch, so
 * the result always ends with it, even when no strategy batches exist.
 */
package kd.fi.gl.report.accbalance.v2.batch;

import java.util.LinkedList;
import java.util.List;

import kd.bos.entity.report.ReportQueryParam;
import kd.fi.gl.report.MulOrgQPRpt;
import kd.fi.gl.report.QueryParamFactory;
import kd.fi.gl.report.accbalance.v2.model.AccBalBatchRow;
import kd.fi.gl.report.batchquery.IBatchService;

/**
 * 生成科目余额表的查询批次，并在最后追加合计批次
 */
public class AccBalBatchServiceImpl implements IBatchService<AccBalBatchRow> {

    @Override
    public List<AccBalBatchRow> queryBatches(ReportQueryParam queryParam) {
        MulOrgQPRpt param = (MulOrgQPRpt) QueryParamFactory.createOrGetWithThreadCache(queryParam, "gl_rpt_accountbalance");
        List<AccBalBatchRow> batches = AccBalBatchStrategyFactory.getStrategyOrEmpty(param).getBatches(param);
        // The copy is needed because strategies can return an immutable list, such as the
        // singleton list of the single-batch strategy, where add would throw
        // UnsupportedOperationException.
        batches = new LinkedList<>(batches);
        AccBalBatchRow totalBatch = new AccBalBatchRow();
        totalBatch.setTotalBatch(true);
        batches.add(totalBatch);
        return batches;
    }
}
