/*
 * Deletes the vouchers that each final-processing scheme produced in its account book's current
 * period, before the operation's transaction goes on. Subclasses supply the book type field and
 * the voucher relation type. The method first finds each scheme's vouchers through
 * gl_voucherrelation, then deletes them scheme by scheme with a shared list of deleted keys. It
 * records a fatal error for every failing scheme and passes on only the schemes whose deletion
 * fully succeeded.
 */
package kd.fi.gl.finalprocessing.operateservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.fi.gl.accsys.AccSysUtil;
import kd.fi.gl.accsys.AccountBookInfo;

/**
 * 期末处理方案删除凭证操作
 */
public abstract class AbstractFinalProcessingDelVchOp extends AbstractOperationServicePlugIn {
    /**
     * Loads name for the messages and the book type field, whose id the transaction step reads
     * with the "_id" suffix.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("name");
        fieldKeys.add(getBookTypeFieldKey());
    }

    protected abstract String getBookTypeFieldKey();
    protected abstract String getVoucherRelationType();

    /**
     * Schemes that fail in either phase are reported as fatal errors and removed from the entities
     * that continue.
     */
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        List<DynamicObject> successDyns = new ArrayList<>(dataEntities.length);
        Map<Object, String> pkToError = new HashMap<>(dataEntities.length);
        Map<DynamicObject, List<Object>> scheme2vouchers = new HashMap<>(dataEntities.length);
        List<Object> successPks = new ArrayList<>(dataEntities.length);
        for (DynamicObject dyn : dataEntities) {
            StringBuilder msg = new StringBuilder();
            long orgId = dyn.getLong("org_id");
            long bookTypeId = dyn.getLong(getBookTypeFieldKey() + "_id");
            // The book is found from the scheme's org and book type; when there is none, the
            // scheme gets an error and no vouchers are looked up.
            AccountBookInfo accountBookInfo = AccSysUtil.getBookFromAccSys(orgId, bookTypeId);
            if (accountBookInfo == null) {
                msg.append(String.format(ResManager.loadKDString("%s：该方案的账簿信息不存在",
                        "AbstractFinalProcessingDelVchOp_0",
                        "fi-gl-opplugin"),
                        dyn.getString("name")));
            } else {
                long curPeriodId = accountBookInfo.getCurPeriodId();
                Object pkValue = dyn.getPkValue();
                // Relation rows are matched on the scheme as the source, the subclass relation
                // type and the book's current period; targentity is the voucher id.
                QFilter srcEntityFilter = new QFilter("srcentity", "=", pkValue);
                QFilter typeFilter = new QFilter("type", "=", getVoucherRelationType());
                QFilter periodFilter = new QFilter("period", "=", curPeriodId);
                List<Object> voucherIds =
                        QueryServiceHelper.query("gl_voucherrelation",
                                "targentity",
                                new QFilter[]{srcEntityFilter, typeFilter, periodFilter}
                        ).stream().map(x -> x.get("targentity")).collect(Collectors.toList());
                // A scheme with no matching vouchers in the current period cannot be deleted and
                // is reported as an error.
                if (voucherIds.isEmpty()) {
                    msg.append(String.format(ResManager.loadKDString("%s：该方案未生成凭证，不能删除。",
                            "AbstractFinalProcessingDelVchOp_1",
                            "fi-gl-opplugin"),
                            dyn.getString("name")));
                } else {
                    // 有待删除的凭证
                    scheme2vouchers.put(dyn, voucherIds);
                }
            }
            if (msg.length() > 0) {
                pkToError.put(dyn.getPkValue(), msg.toString());
            }
        }
        // Schemes are visited in HashMap order, so when two schemes share a voucher, whichever
        // comes first deletes it.
        scheme2vouchers.forEach((scheme,voucherIds)->{
            StringBuilder msg = new StringBuilder();
            // Drops vouchers already deleted for an earlier scheme, for example A with [1,2] then
            // B with [2,3] leaves B deleting only [3]; if nothing remains, the scheme goes into
            // neither the error map nor the success list.
            voucherIds.removeAll(successPks);
            if (!voucherIds.isEmpty()) {
                OperationResult result = OperationServiceHelper.executeOperate("delete",
                        "gl_voucher", voucherIds.toArray(), null);
                // 记录已删除的凭证，避免其他方案重复删除
                successPks.addAll(result.getSuccessPkIds());
                // On failure, the message gives the success count when some vouchers were deleted,
                // then each error text from the delete on its own line.
                if (!result.isSuccess()) {
                    int successCount = result.getSuccessPkIds().size();
                    if (successCount > 0) {
                        msg.append(String.format(ResManager.loadKDString("%1$s：该方案删除凭证成功%2$d条，部分失败",
                                "AbstractFinalProcessingDelVchOp_2",
                                "fi-gl-opplugin"),
                                scheme.getString("name"),
                                successCount));
                    } else {
                        msg.append(String.format(ResManager.loadKDString("%s：该方案删除凭证失败",
                                "AbstractFinalProcessingDelVchOp_3",
                                "fi-gl-opplugin"),
                                scheme.getString("name")));
                    }
                    List<IOperateInfo> infos = result.getAllErrorOrValidateInfo();
                    for (IOperateInfo info : infos) {
                        msg.append("\n");
                        msg.append(info.getMessage());
                    }
                }
                // A scheme counts as successful only when its delete produced no message.
                if (msg.length() > 0) {
                    pkToError.put(scheme.getPkValue(), msg.toString());
                } else {
                    successDyns.add(scheme);
                }
            }
        });

        // Each collected message becomes a FatalError entry keyed by the scheme's key, and the
        // whole result is then marked unsuccessful with an empty summary message.
        if (!pkToError.isEmpty()) {
            OperationResult delResult = getOperationResult();
            for (Map.Entry<Object, String> errorInfo : pkToError.entrySet()) {
                OperateErrorInfo operateErrorInfo = new OperateErrorInfo(
                        "DelVchError",
                        ErrorLevel.FatalError,
                        errorInfo.getKey());
                operateErrorInfo.setMessage(errorInfo.getValue());
                operateErrorInfo.setTitle(ResManager.loadKDString(
                        "删除凭证",
                        "AbstractFinalProcessingDelVchOp_4",
                        "fi-gl-opplugin"));
                delResult.addErrorInfo(operateErrorInfo);
            }
            delResult.setSuccess(false);
            delResult.setMessage("");
        }
        // Only fully successful schemes remain in the operation, so failed schemes and schemes
        // whose vouchers were all deleted already go no further.
        e.setDataEntities(successDyns.toArray(new DynamicObject[]{}));
    }
}
