/*
 * Runs cross-checks on change notices of type "gl_acnotice" that are linked to the same vouchers.
 * It reads the tracker table "ai_daptracker" for the vouchers of the notices waiting to be
 * checked. It groups the linked source notice ids by voucher and loads those notices that are
 * still unchecked in one cached query. For each voucher it builds one list: the waiting notices on
 * that voucher plus the loaded linked notices. It then passes that list through the inherited
 * singleBothCheck, mulBothOriCheck and mulBothLocCheck, in that order.
 */
package kd.fi.gl.checkstatus.unit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.gl.checkstatus.checkinfo.ACNoticeEntity;
import kd.fi.gl.checkstatus.checkinfo.AbstractNotice;
import kd.fi.gl.checkstatus.checkinfo.NoticeCheckContext;

public class DapCheckLogicUnit extends AbstractNoticeCheckLogicUnit {

    @Override
    protected void excute(NoticeCheckContext checkContext) {
        // Any other entity name ends the unit at once, so no query runs and no check is made.
        if (!Objects.equals("gl_acnotice", checkContext.getEntityName())) {
            return;
        }
        List<AbstractNotice> readyCheckDatas = checkContext.getReadyCheckDatas();
        // The list holds one voucher id per waiting notice, so notices that share a voucher repeat
        // the id in the "in" filter.
        List<Long> voucherIds = readyCheckDatas.stream().map(AbstractNotice::getVoucherId).collect(Collectors.toList());
        QFilter typeFilter = new QFilter("billtype", "=", "gl_acnotice");
        QFilter voucherIdFilter = new QFilter("voucherid", "in", voucherIds);

        int size = voucherIds.size();
        Map<Long, List<Long>> voucherId2noticeIds = new HashMap<>(size);
        List<Long> noticeIds = new ArrayList<>(size);

        // The data set is closed by try-with-resources when the loop ends or throws, and its rows
        // come ordered by voucherid.
        try(DataSet dapDataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(),
                "ai_daptracker", "voucherid,sourcebillid", typeFilter.and(voucherIdFilter).toArray(),"voucherid")){

            Set<Long> readyCheckNoticeIds = readyCheckDatas.stream().map(AbstractNotice::getId).collect(Collectors.toSet());

            for (Row row : dapDataSet) {
                Long voucherId = row.getLong("voucherid");
                Long noticeId = row.getLong("sourcebillid");
                // 半自动审核情况：本次可能只审核整个变更单据的部分分录，可能有这种情况：整个变更单的部分明细审核通过，其余明细弃审了。因此，这里不能严格一对一。
                // 其他审核类型：一定是一对一审核。
                if (!"checktype_semi_auto".equals(checkContext.getCheckType()) && !readyCheckNoticeIds.contains(noticeId)) {
                    continue;
                }
                // Each id is appended to its voucher's list, and the list is created on first
                // sight; repeated ids are kept, so rows (v1,n1),(v1,n2) give {v1:[n1,n2]}.
                voucherId2noticeIds.compute(voucherId, (k, v) -> {
                    if (null == v) {
                        v = new ArrayList<>();
                    }
                    v.add(noticeId);
                    return v;
                });
                // Every accepted id is collected so that all linked notices can be fetched in the
                // single load below instead of one query per voucher.
                noticeIds.add(noticeId);
            }
        }

        QFilter noticeIdFilter = new QFilter("id", "in", noticeIds);
        // 非未校验的变更单据排除掉（被保存或者被删除或者校验状态被修改）
        QFilter unCheckedFilter = new QFilter("checkstatus", "=", "0");
        Map<Object, DynamicObject> id2val = BusinessDataServiceHelper.loadFromCache("gl_acnotice", noticeIdFilter.and(unCheckedFilter).toArray());
        // The cache keys are turned into Long through toString so that they match the Long ids
        // held in linkedNoticeIds.
        Map<Long, AbstractNotice> id2abstractNotices = id2val.entrySet().stream().collect(Collectors.toMap(x -> Long.valueOf(x.getKey().toString()), x -> new ACNoticeEntity(x.getValue())));
        voucherId2noticeIds.forEach((voucherId,linkedNoticeIds)-> {
            // Waiting notices are matched by voucher id, so a voucher whose linked notices were
            // all dropped by the status filter is still checked with its own waiting notices.
            List<AbstractNotice> notices = readyCheckDatas.stream().filter(x -> voucherId.equals(x.getVoucherId())).collect(Collectors.toList());
            notices.addAll(id2abstractNotices.entrySet().stream().filter(x -> linkedNoticeIds.contains(x.getKey())).map(Map.Entry::getValue).collect(Collectors.toList()));
            singleBothCheck(notices);
            mulBothOriCheck(notices);
            mulBothLocCheck(notices);
        });
    }
}
