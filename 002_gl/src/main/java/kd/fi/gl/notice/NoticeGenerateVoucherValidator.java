/*
 * Blocks voucher generation for selected account notices in two cases, using three batched queries
 * before a single pass over the entities. The first query loads the selected notices and splits
 * them into excluded ones and candidates, keeping each candidate's voucher and receiving
 * organization. The second query finds tracker rows linking those vouchers to a source notice, and
 * the third loads each source notice's sending organization. The final loop attaches an error to
 * each entity that fails either rule.
 */
package kd.fi.gl.notice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.gl.common.Tuple;

/**
 * <pre>
 *     生成凭证校验器
 *           1、通知单类型为发送或者已勾稽的通知单不能生成凭证
 *           2、通知单对应的凭证由通知单生成，且本单的接收方组织等于来源通知单的发送方组织时，不能生成凭证
 * </pre>
 */
public class NoticeGenerateVoucherValidator extends AbstractValidator {

    private static final String AI_DAPTRACKER = "ai_daptracker";
    private static final String VOUCHERID = "voucherid";
    private static final String BILLTYPE = "billtype";

    @Override
    public void validate() {
        // Collects the keys of every entity being validated so each notice lookup needs only one
        // query.
        Set<Object> acNoticeIds = new HashSet<>(16);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            Object billPkId = dataEntity.getBillPkId();
            acNoticeIds.add(billPkId);
        }

        Set<Long> excludeIds = new HashSet<>(16);
        Set<Long> voucherIds = new HashSet<>(16);
        Map<Long, Tuple<Long, Long>> notice2VchId2ReciOrgMap = new HashMap<>(16);
        // 查找通知单信息：通知单类型为 "1" 或勾稽状态为 "1" 的通知单加入排除集合
        QFilter idQF = new QFilter("id", "in", acNoticeIds);
        try (DataSet noticeDataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "gl_acnotice",
            "id,noticetype,checkstatus,voucher,receiveorg", new QFilter[] {idQF}, null)) {
            for (Row row : noticeDataSet) {
                Long noticeId = row.getLong("id");
                String noticetype = row.getString("noticetype");
                String checkstatus = row.getString("checkstatus");
                Long voucherId = row.getLong("voucher");
                // A notice whose type or check status is "1" only gets the first error; all others
                // keep their voucher and receiving organization for the organization check.
                if ("1".equals(noticetype) || "1".equals(checkstatus)) {
                    excludeIds.add(noticeId);
                } else {
                    voucherIds.add(voucherId);
                    notice2VchId2ReciOrgMap.put(noticeId, new Tuple<>(voucherId, row.getLong("receiveorg")));
                }
            }
        }

        // 查找由通知单生成的凭证及其来源通知单
        List<QFilter> dapQfilter = new ArrayList<>(2);
        // Limits tracker rows to candidate vouchers whose source bill type is the notice entity
        // itself.
        dapQfilter.add(new QFilter(VOUCHERID, "in", voucherIds));
        dapQfilter.add(new QFilter(BILLTYPE, "=", "gl_acnotice"));
        Map<Long, Long> vch2SourceBillIdMap = new HashMap<>(16);
        try (DataSet dapDataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(),
            AI_DAPTRACKER, "voucherid,sourcebillid", dapQfilter.toArray(new QFilter[0]), null)) {
            // If one voucher has several matching tracker rows, the last row read overwrites
            // earlier ones.
            dapDataSet.forEach(v -> vch2SourceBillIdMap.put(v.getLong(VOUCHERID), v.getLong("sourcebillid")));
        }

        Map<Long, Long> sourceAc2SendOrgMap = new HashMap<>(16);
        // Loads only the source notices named by those tracker rows, for their sending
        // organization.
        QFilter sourceNoticeIdQF = new QFilter("id", "in", vch2SourceBillIdMap.values());
        try (DataSet sourceNoticeDataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "gl_acnotice",
            "id,sendorg", new QFilter[] {sourceNoticeIdQF}, null)) {
            for (Row row : sourceNoticeDataSet) {
                sourceAc2SendOrgMap.put(row.getLong("id"), row.getLong("sendorg"));
            }
        }

        for (ExtendedDataEntity dataEntity : dataEntities) {
            Object billPkId = dataEntity.getBillPkId();
            Tuple<Long, Long> vchAndReceiveOrgTuple = notice2VchId2ReciOrgMap.get(billPkId);
            // Excluded notices were never put in the tuple map, so this check must come first to
            // report them.
            if (excludeIds.contains(billPkId)) {
                this.addErrorMessage(dataEntity,
                    ResManager.loadKDString("通知单类型为发送或者已勾稽的通知单不能生成凭证。", "NoticeGenerateVoucherOp_1",
                        "fi-gl-opplugin"));
                continue;
            }

            // Skips notices the query did not return and notices whose voucher was not generated
            // from a notice.
            if (vchAndReceiveOrgTuple == null || vch2SourceBillIdMap.get(vchAndReceiveOrgTuple.item1) == null) {
                continue;
            }

            Long noticeVchId = vchAndReceiveOrgTuple.item1;
            Long receiveOrg = vchAndReceiveOrgTuple.item2;
            Long sourceBillId = vch2SourceBillIdMap.get(noticeVchId);
            Long sendorg = sourceAc2SendOrgMap.get(sourceBillId);
            // For example, receiving organization 100 with source sending organization 100 is
            // rejected, while 200 or a missing sending organization passes.
            if (sendorg != null && sendorg.equals(receiveOrg)) {
                this.addErrorMessage(dataEntity,
                    ResManager.loadKDString(
                        "该通知单对应的凭证由通知单生成，且该通知单的接收方组织等于生成凭证通知单的发送方组织，不能生成凭证。",
                        "NoticeGenerateVoucherOp_0", "fi-gl-opplugin"));
            }
        }

    }
}
