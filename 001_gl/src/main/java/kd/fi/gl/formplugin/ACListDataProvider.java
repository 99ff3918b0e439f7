/*
 * Lists accounting notices and marks each row with a generatevoucher flag of "1" or "0". After the
 * parent provider loads a page, the rows' voucher entry ids lead to receiver notices in
 * gl_acnotice. The ids of those notices are then looked up in ai_daptracker as source bills of the
 * gl_acnotice bill type. A row is flagged "1" only when its receiver notice appears there.
 */
package kd.fi.gl.formplugin;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ACListDataProvider extends AbstractNoticeListDataProvider {

    @Override
    public Map<String, List<String>> getNoticeVoucherFieldMapping() {
        return super.getNoticeVoucherFieldMapping();
    }

    @Override
    public Map<String, List<String>> getOpNoticeVoucherFieldMapping() {
        return super.getOpNoticeVoucherFieldMapping();
    }


    /**
     * Final, so subclasses keep this relation entity name.
     */
    @Override
    protected final String getLogEntityName() {
        return "gl_acnotice_relation";
    }


    @Override
    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectCollection notices = super.getData(start, limit);
        // An empty page returns before the column is added and before either query runs.
        if (notices.isEmpty()) {
            return notices;
        }
        return setGenerateVoucher(notices);
    }

    private DynamicObjectCollection setGenerateVoucher(DynamicObjectCollection notices) {
        // The flag column starts at "0" for every row, and only the matches below change it.
        notices.getDynamicObjectType().addProperty(new DynamicSimpleProperty("generatevoucher", String.class, "0"));
        Set<Long> vchEntryIds = new HashSet<>(notices.size());
        notices.forEach(x -> vchEntryIds.add(x.getLong("voucherentry")));

        // Maps voucher entry id to receiver notice id; if several receiver notices share an entry,
        // the last one read wins.
        Map<Long, Long> vchEntryToSourceIdMap = new HashMap<>(notices.size());

        QFilter noticeTypeFilter = new QFilter("noticetype", "=", "0");  // 只关注接收方通知单
        QFilter vchEntryFilter = new QFilter("voucherentry", "in", vchEntryIds);
        try (DataSet acNoticeDt = QueryServiceHelper.queryDataSet(this.getClass().getName(),
                "gl_acnotice", "id, voucherentry",
                new QFilter[]{noticeTypeFilter, vchEntryFilter}, null)) {
            acNoticeDt.forEach(x -> vchEntryToSourceIdMap.put(x.getLong("voucherentry"), x.getLong("id")));
        }

        Set<Long> dapSourBillIds = new HashSet<>(16);
        Collection<Long> receiveAcNoticeIds = vchEntryToSourceIdMap.values();
        QFilter billTypeFilter = new QFilter("billtype", "=", "gl_acnotice");
        QFilter sourceBillIdFilter = new QFilter("sourcebillid", "in", receiveAcNoticeIds);
        try (DataSet dapDt = QueryServiceHelper.queryDataSet(this.getClass().getName(),
                "ai_daptracker", "sourcebillid",
                new QFilter[]{billTypeFilter, sourceBillIdFilter},
                null)) {
            dapDt.forEach(x -> dapSourBillIds.add(x.getLong("sourcebillid")));
        }

        notices.forEach(x -> {
            // The flag depends only on the row's voucher entry, so rows sharing an entry get the
            // same flag.
            if (dapSourBillIds.contains(vchEntryToSourceIdMap.get(x.getLong("voucherentry")))) {
                x.set("generatevoucher", "1");
            }
        });

        return notices;
    }
}
