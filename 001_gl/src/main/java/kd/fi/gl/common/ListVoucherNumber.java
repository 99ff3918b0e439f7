/*
 * Supplies rows for a source-bill list with an extra vouchernumber text column. Each page is
 * loaded by the parent provider, and its primary keys then go through a chain of queries: the
 * bills' org and book type, the matching account books' current periods, the voucher relation rows
 * from bill to voucher, and finally the vouchers' numbers. A bill shows only vouchers whose
 * relation and voucher both fall in its own book's current period. The numbers are joined with
 * semicolons and cut to fit the column.
 */
package kd.fi.gl.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.fi.bd.service.balance.VoucherQueryUtils;
import kd.fi.gl.enums.FinalProcessCommonFieldKey;
import kd.fi.gl.formplugin.comassist.ComAssistListDataProvider;
import kd.fi.gl.util.AccountBookHelper;
import kd.fi.gl.util.QFBuilder;

class ListVoucherNumber extends ComAssistListDataProvider {
    /**
     * Field key of the added column; the list plugin's hyperlink handler matches clicks on the
     * same key.
     */
    private static final String VOUCHERNUM = "vouchernumber";

    /**
     * Entity of the listed bills; it decides which book-type field is read and which entity is
     * loaded.
     */
    private String formId;

    public ListVoucherNumber(String formId, IFormView view) {
        super(view);
        this.formId = formId;
    }

    @Override
    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectCollection rows = super.getData(start, limit);
        // The column must exist on the page's row type before row.set can write to it.
        rows.getDynamicObjectType().addProperty(new DynamicSimpleProperty(VOUCHERNUM, String.class, ""));

        List<Long> ids = new ArrayList<>();
        for (DynamicObject row : rows) {
            // Primary keys are cast to Long, so the list must be keyed by Long ids.
            ids.add((Long) row.getPkValue());
        }

        Map<String, String> idAndVouncherNumber = getVouncherNumber(ids);
        if (idAndVouncherNumber != null && idAndVouncherNumber.size() > 0) {
            for (DynamicObject row : rows) {
                // Keys are looked up as strings, matching how getVouncherNumber stores them; a row
                // whose bill has no entry gets null from the map.
                row.set(VOUCHERNUM, idAndVouncherNumber.get(row.getPkValue().toString()));
            }
        }
        return rows;
    }

    public String getFormId() {
        return formId;
    }

    /**
     * 查询介质单据在当前期间生成的凭证编号
     *
     * @param sourceBillIdList 介质单据主键id集
     * @return 介质单据主键id和凭证编号映射
     */
    private Map<String, String> getVouncherNumber(List<Long> sourceBillIdList) {
        if (CollectionUtils.isEmpty(sourceBillIdList)) {
            // A null result, like an empty map, leaves the rows' column unfilled in getData.
            return null;
        }

        //业务日志id对应当前期间集合
        String bookTypeField = FinalProcessCommonFieldKey.getBooksTypeFieldKeyByEntityName(getFormId());
        DynamicObject[] sourceBillDynObjs = BusinessDataServiceHelper
                .load(getFormId(),
                        "org" + "," + bookTypeField,
                        new QFilter[]{
                                new QFilter("id", "in", sourceBillIdList)}
                );

        // Ids that no longer load give no bills, and with none at all there is nothing to look up.
        if (sourceBillDynObjs.length == 0) {
            return null;
        }

        // The org and book-type lists are built per bill in the same order and may hold repeats;
        // the helper returns books keyed by org and book type.
        List<Long> orgIDs = Arrays.stream(sourceBillDynObjs)
                .map(schemeDyo -> schemeDyo.getLong("org.id"))
                .collect(Collectors.toList());

        List<Long> bookTypeIDs = Arrays.stream(sourceBillDynObjs)
                .map(schemeDyo -> schemeDyo.getLong(bookTypeField + ".id"))
                .collect(Collectors.toList());

        Map<AccountBookHelper.Key, DynamicObject> curPeriodRepo = AccountBookHelper.get().queryAcctBooks(orgIDs, bookTypeIDs, "curperiod");
        // The current periods of all books together narrow the voucher query; each bill is matched
        // to its own book's period later.
        Set<Long> curPeriodIdList = curPeriodRepo.values()
                .stream()
                .map(x -> x.getLong("curperiod"))
                .collect(Collectors.toSet());

        //业务日志编号对应凭证id集合
        QFBuilder qfBuilder = new QFBuilder();
        qfBuilder.add("srcentity", "in", sourceBillIdList);

        // Maps source bill id to relation period to voucher ids, filled in relation id order
        // because the query sorts by id; that order sets the order of numbers in the joined text.
        Map<Long, Map<Long, List<Long>>> srcId2Period2VchId = new HashMap<>(sourceBillIdList.size());
        try (DataSet relationDataSet = QueryServiceHelper.queryDataSet(
                this.getClass().getName(),
                "gl_voucherrelation",
                String.join(",", "targentity", "srcentity", "period"),
                qfBuilder.toArray(),
                "id")) {
            for (Row row : relationDataSet) {
                Long srcBillId = row.getLong("srcentity");
                Long periodId = row.getLong("period");
                srcId2Period2VchId.putIfAbsent(srcBillId, new HashMap<>(16));
                srcId2Period2VchId.get(srcBillId).putIfAbsent(periodId, new ArrayList<>(8));
                srcId2Period2VchId.get(srcBillId).get(periodId).add(row.getLong("targentity"));
            }
        }

        //凭证id集合对应凭证编号
        Collection<Long> voucherIdCollection = srcId2Period2VchId.values()
                .stream()
                .flatMap(x -> x.values().stream())
                .flatMap(Collection::stream)
                .collect(Collectors.toList());

        Map<String, String> voucherIdPeriodVoucherNoMap = new HashMap<>(voucherIdCollection.size());
        qfBuilder.clear();
        qfBuilder.add("id", "in", voucherIdCollection);
        // A voucher passes if its period is the current period of any of the books, so the key
        // below also carries the period to check it against the bill's own book.
        qfBuilder.add("period", "in", curPeriodIdList);
        try (DataSet voucherDataSet = VoucherQueryUtils.queryDataSet(
                String.join(",", "id", "period", "billno"),
                qfBuilder.toArray(), null,
                -1)) {
            for (Row row : voucherDataSet) {
                Long voucherId = row.getLong("id");
                Long periodId = row.getLong("period");
                String voucherNo = row.getString("billno");
                // Example: voucher 7001 in period 12 is stored under key 7001_12.
                String key = voucherId + "_" + periodId;
                voucherIdPeriodVoucherNoMap.put(key, voucherNo);
            }
        }

        //介质单据主键id和凭证编号映射
        Map<String, String> sourceBillIdVoucherNoMap = new HashMap<>(sourceBillDynObjs.length);
        for (DynamicObject sourceBillDynObj : sourceBillDynObjs) {
            long sourceBillId = sourceBillDynObj.getLong("id");

            Long orgID = sourceBillDynObj.getLong("org.id");
            Long bookTypeID = sourceBillDynObj.getLong(bookTypeField + ".id");
            DynamicObject acctBookDyn = curPeriodRepo.get(new AccountBookHelper.Key(orgID, bookTypeID));
            // A bill whose org and book type have no account book uses period 0 for both lookups
            // below.
            long curPeriodId = acctBookDyn == null ? 0 : acctBookDyn.getLong("curperiod");

            // A missing bill or period entry gives an empty list instead of null.
            List<Long> voucherIds = srcId2Period2VchId.getOrDefault(sourceBillId, Collections.emptyMap())
                    .getOrDefault(curPeriodId, Collections.emptyList());
            // A voucher the period query did not return (e.g. deleted since) has no number and is left out.
            List<String> voucherNoList = voucherIds.stream()
                    .map(vchId -> voucherIdPeriodVoucherNoMap.get(vchId + "_" + curPeriodId))
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());
            // Example: numbers 0001 and 0002 found in the current period give 0001;0002; when no
            // number is found, the bill is left out of the map.
            String voucherNo = CollectionUtils.isNotEmpty(voucherNoList) ?
                    String.join(";", voucherNoList) : "";
            if (StringUtils.isNotBlank(voucherNo)) {
                // Text of 256 characters or more is cut to its first 255; text of 255 characters
                // or fewer stays whole.
                sourceBillIdVoucherNoMap.put(String.valueOf(sourceBillId),
                        voucherNo.length() < 256 ? voucherNo : voucherNo.substring(0, 255));  // 列表页字段长度256
            }
        }

        return sourceBillIdVoucherNoMap;
    }
}
