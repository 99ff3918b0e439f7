/*
 * Automatically writes off adjusting vouchers whose source type equals ADJUST_EX_RATE. It takes
 * the related bill for each such voucher, finds the period after the voucher's period, and reads
 * the bill's autoagainsttype to choose between a red or a blue write-off. It then runs the
 * write-off operations on gl_voucher with the next period's start date preset. Problems from each
 * step are added to the caller's OperationResult as errors, while that result's success key list
 * is kept as it was on entry.
 */
package kd.fi.gl.finalprocess.opservice;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.fi.bd.util.PeriodUtil;
import kd.fi.gl.business.service.voucher.writeoff.WriteOffOptionService;
import kd.fi.gl.business.vo.voucher.BookedDate;
import kd.fi.gl.enums.AutoAgainst;
import kd.fi.gl.util.GLApp;
import kd.fi.gl.voucher.relation.VchRelationId;
import kd.fi.gl.voucher.relation.VoucherRelationHelper;

/**
 * 自动冲销服务
 *
 */
public class AutoAgainstService {

    /**
     * Compared with each voucher's sourcetype string; only vouchers whose value matches take part
     * in the write-off.
     */
    private static final String ADJUST_EX_RATE = "2";

    /**
     * 对来源为调汇的凭证，按调汇单中的冲销方式自动执行冲销操作。
     *
     * @param dataEntities    凭证数据
     * @param operationResult 操作结果
     */
    public static void autoCreateAgainstVoucher(DynamicObject[] dataEntities, OperationResult operationResult) {
        // Copied before any work so that the caller's success list can be put back at the end,
        // unaffected by the error entries added along the way.
        List<Object> successIdList = new ArrayList<>(operationResult.getSuccessPkIds());

        Set<Long> voucherIdSet = new HashSet<>(8);
        Map<Long, Long> vchIdToPeriodIdMap = new HashMap<>(8);
        Map<Long, String> orgNameMap = new HashMap<>(8);
        // 收集数据
        for (DynamicObject dataEntity : dataEntities) {
            // 筛选出来源类型为调汇的凭证
            if (ADJUST_EX_RATE.equals(dataEntity.getString("sourcetype"))) {
                Long vchId = (Long) dataEntity.getPkValue();
                voucherIdSet.add(vchId);

                // The voucher's own period is kept here because the write-off is booked in the
                // period after it.
                vchIdToPeriodIdMap.put(vchId, dataEntity.getLong("period.id"));
                orgNameMap.put(vchId, dataEntity.getString("org.name"));
            }
        }
        // Maps primary keys to bill numbers, used only to prefix the error messages added later.
        Map<Object, String> billNoMap = operationResult.getBillNos();

        Map<Long, Long> vchIdToBillIdMap = new HashMap<>(8);
        Map<Long, BookedDate> vchIdToDateMap = new HashMap<>(8);
        // 查调汇单ID，凭证所在期间的下一期间（冲销凭证过账期间）
        for (Long vchId : voucherIdSet) {
            // Vouchers with no relation rows are skipped without any error and are never written
            // off.
            List<VchRelationId> voucherRefRelationList = VoucherRelationHelper.getVoucherRelationIds(vchId);
            if (CollectionUtils.isNotEmpty(voucherRefRelationList)) {
                // Only the first relation's bill is used, even when a voucher has several
                // relations.
                Long billId = voucherRefRelationList.get(0).getBillId();
                Long periodId = vchIdToPeriodIdMap.get(vchId);
                DynamicObject nextPeriod = PeriodUtil.getNextPeriod(periodId, false);

                if (Objects.nonNull(nextPeriod)) {
                    // 满足条件的凭证才需要执行后续的冲销操作
                    vchIdToBillIdMap.put(vchId, billId);

                    // 冲销日期为下一期间的开始日期
                    Date date = nextPeriod.getDate("begindate");
                    // The period id and begin date of the next period become the booked date; the
                    // same date is passed for both date arguments.
                    vchIdToDateMap.put(vchId,new BookedDate(nextPeriod.getLong("id"), date, date));
                } else {
                    // 不存在下一期间，则提示用户无法生成冲销凭证
                    addAgainstOperateErrorInfo(vchId,
                            ResManager.loadKDString("%s未维护冲销凭证的会计年度，无法生成相关凭证。",
                                    "AutoAgainstService_0",
                                    GLApp.instance.oppluginModule(),
                                    orgNameMap.get(vchId)),
                            operationResult, billNoMap);
                }
            }
        }

        // 根据调汇单ID，查询调汇单中的冲销方式
        Map<Long, String> billIdToAgainstTypeMap = new HashMap<>(8);
        // Reads the write-off type of every bill collected above in a single query.
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(AutoAgainstService.class.getName(),
                "gl_adjustexchangerate",
                String.join(",", "id", "autoagainsttype"),
                new QFilter[]{new QFilter("id", "in", vchIdToBillIdMap.values())},
                null)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                billIdToAgainstTypeMap.put(row.getLong("id"), row.getString("autoagainsttype"));
            }
        }

        // 根据调汇单中填写的冲销方式，收集出来红字冲销对应的调汇凭证 与 待进行蓝字冲销的调汇凭证
        Set<Long> redAgainstVchIdSet = new HashSet<>(8);
        Set<Long> blueAgainstVchIdSet = new HashSet<>(8);
        for (Map.Entry<Long, Long> voucherToBillIdEntry : vchIdToBillIdMap.entrySet()) {
            Long billId = voucherToBillIdEntry.getValue();
            // A bill missing from the query result counts as NOT_AGAINST, so its voucher lands in
            // neither set and is not written off.
            String againstType = billIdToAgainstTypeMap.getOrDefault(billId, AutoAgainst.NOT_AGAINST.getValue());

            if (AutoAgainst.RED_AGAINST.getValue().equals(againstType)) {
                redAgainstVchIdSet.add(voucherToBillIdEntry.getKey());
            } else if (AutoAgainst.BLUE_AGAINST.getValue().equals(againstType)) {
                blueAgainstVchIdSet.add(voucherToBillIdEntry.getKey());
            }
        }

        // 预设冲销日期
        OperateOption operateOption = OperateOption.create();
        // One option object carries the date map for both the red and the blue operation, and each
        // operation looks up dates by voucher id.
        WriteOffOptionService.setBookedDate(operateOption, vchIdToDateMap);

        List<IOperateInfo> allErrorOrValidateInfo = new ArrayList<>(8);
        // 处理需要做红字冲销的凭证
        if (CollectionUtils.isNotEmpty(redAgainstVchIdSet)) {
            // Vouchers whose bill type is RED_AGAINST go through voucheragainst, and BLUE_AGAINST
            // ones go through bluewriteoff; each operation runs only when its set is non-empty.
            OperationResult result = OperationServiceHelper.executeOperate(
                    "voucheragainst", "gl_voucher", redAgainstVchIdSet.toArray(new Long[0]), operateOption);
            allErrorOrValidateInfo.addAll(result.getAllErrorOrValidateInfo());
        }
        // 处理需要做蓝字冲销的凭证
        if (CollectionUtils.isNotEmpty(blueAgainstVchIdSet)) {
            OperationResult result = OperationServiceHelper.executeOperate(
                    "bluewriteoff", "gl_voucher", blueAgainstVchIdSet.toArray(new Long[0]), operateOption);
            allErrorOrValidateInfo.addAll(result.getAllErrorOrValidateInfo());
        }

        // Every error or validation message from the write-off operations is copied into the
        // caller's result under the voucher's own key.
        for (IOperateInfo errorInfo : allErrorOrValidateInfo) {
            addAgainstOperateErrorInfo(errorInfo.getPkValue(), errorInfo.getMessage(), operationResult, billNoMap);
        }

        // 恢复冲销前的成功主键列表
        operationResult.setSuccessPkIds(successIdList);
    }

    /**
     * Builds an Error-level entry whose message is the bill number for pkValue followed by the
     * given reason; the bill number is whatever billNoMap holds for that key.
     */
    private static void addAgainstOperateErrorInfo(Object pkValue, String errorMsg, OperationResult operationResult, Map<Object, String> billNoMap) {
        OperateErrorInfo errorInfo = new OperateErrorInfo();
        // When the key has no bill number, null is what gets formatted into the message.
        String billNo = billNoMap.get(pkValue);
        String msg = ResManager.loadKDString("%1$s自动生成凭证冲销失败：%2$s",
                "AutoAgainstService_1",
                "fi-gl-opplugin",
                billNo,
                errorMsg);
        errorInfo.setMessage(msg);
        errorInfo.setPkValue(pkValue);
        errorInfo.setErrorLevel(ErrorLevel.Error.name());

        operationResult.addErrorInfo(errorInfo);
    }
}
