/*
 * Checks an automatic transfer scheme before vouchers are generated from it, through the check
 * hook that the base validator calls only after its shared book and status checks pass. check
 * stops at the first failure and returns that one formatted message. It fails on missing book
 * info, on scheme status "D", on a voucher linked to this scheme in the current period that is
 * still in status "A", and on an entry whose account is missing, disabled or uses a disabled
 * assist dimension type. The period comes from specifiedPeriodId, which the base validate() fills
 * from the "openedperiod" option before any check runs.
 */
package kd.fi.gl.finalprocessing.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.gl.accsys.AccountBookInfo;
import kd.fi.gl.finalprocess.info.scheme.AutoTransScheme;
import kd.fi.gl.finalprocess.service.AbstractEndingProcessingService;
import kd.fi.gl.finalprocess.service.impl.AutoTransService;
import kd.fi.gl.util.FinalProcessUtil;

public class AutoTransGenVchValidator extends FinalProcessingGenVchValidator {

    public AutoTransGenVchValidator(String org, String bookstype) {
        super(org, bookstype);
    }

    @Override
    protected AbstractEndingProcessingService getEndingProcessService(DynamicObject dataEntity) {
        // Each call builds a new service around a new AutoTransScheme made from the given record,
        // so nothing is shared between calls.
        return new AutoTransService(new AutoTransScheme(dataEntity));
    }

    /**
     * 校验成功返回空数组，失败返回错误信息
     */
    @Override
    public String[] check(DynamicObject autoTransParam, AccountBookInfo accountBookInfo) {
        // Every failing branch returns right after adding its message, so the array holds at most
        // one entry; an empty array tells the base checkGenVch that the scheme passed.
        List <String> errList = new ArrayList <>();
        if (accountBookInfo == null) {
            errList.add(FinalProcessUtil.formatOrgBookMessage(autoTransParam,
                    ResManager.loadKDString("生成凭证失败，没有获取到相应的数据", "AutoTransGenVchValidator_0",
                            "fi-gl-opplugin")));
            return errList.toArray(new String[0]);
        }
        // 校验停用状态，不能生成凭证
        String billStatus = autoTransParam.getString("billstatus");
        if ("D".equals(billStatus)) {
            errList.add(FinalProcessUtil.formatOrgBookMessage(autoTransParam, ResManager
                    .loadKDString("生成凭证失败，该方案已经被禁用", "AutoTransGenVchValidator_1",
                            "fi-gl-opplugin")));
            return errList.toArray(new String[0]);
        }
        // 当前自动转账方案的当前会计期间存在暂存状态凭证，不能生成凭证
        long autoId = autoTransParam.getLong("id");
        // specifiedPeriodId was set in the base validate() from the "openedperiod" option, which
        // defaults to "0" when absent.
        long curPeriodId = accountBookInfo.getCurPeriodId(specifiedPeriodId);
        // The temp-voucher test takes two queries: relation rows whose source is this scheme and
        // whose period is the current one give the target voucher ids, and those ids then select
        // the vouchers' statuses.
        QFilter fautoId = new QFilter("srcentity", "=", autoId);
        QFilter fperiod = new QFilter("period", "=", curPeriodId);
        DynamicObjectCollection voucherIdsColl = QueryServiceHelper.query("gl_voucherrelation",
                "targentity", new QFilter[] { fautoId, fperiod });
        List <Long> voucherIds = new ArrayList <>();
        for (DynamicObject dyn : voucherIdsColl) {
            voucherIds.add(dyn.getLong("targentity"));
        }
        QFilter fvoucherIds = new QFilter("id", "in", voucherIds);
        DynamicObjectCollection voucherColl = QueryServiceHelper.query("gl_voucher", "billstatus",
                new QFilter[] { fvoucherIds });
        // The loop does not break on a match, so every voucher is scanned, but one voucher in
        // status "A" (matched case-insensitively) is enough to fail.
        boolean isSave = false;
        for (DynamicObject voucherDyn : voucherColl) {
            if ("A".equalsIgnoreCase(voucherDyn.getString("billstatus"))) {
                isSave = true;
            }
        }
        if (isSave) {
            errList.add(FinalProcessUtil.formatOrgBookMessage(autoTransParam, ResManager
                    .loadKDString("该方案已生成暂存凭证，请提交凭证后再生成凭证", "AutoTransGenVchValidator_2",
                            "fi-gl-opplugin")));
            return errList.toArray(new String[0]);
        }
        // 检查每个自动转账分录行，如果引用了停用的科目或核算维度也不能生成凭证
        DynamicObjectCollection accts = autoTransParam.getDynamicObjectCollection("autotransentry");
        for (DynamicObject transEntry : accts) {
            DynamicObject acct = transEntry.getDynamicObject("accountid");
            // A null account means the entry has lost its account reference, and the scheme must
            // be edited again before a voucher can be generated.
            if (acct == null) {
                errList.add(FinalProcessUtil
                        .formatOrgBookMessage(autoTransParam,
                                ResManager.loadKDString("生成凭证失败，自动转账的会计科目丢失请重新编辑",
                                        "AutoTransGenVchValidator_3", "fi-gl-opplugin")));
                return errList.toArray(new String[0]);
            }
            // An account whose "enable" value is "0" counts as disabled.
            if ("0".equals(acct.getString("enable"))) {
                errList.add(FinalProcessUtil.formatOrgBookMessage(autoTransParam,
                        ResManager.loadKDString("生成凭证失败，自动转账表中引用了被禁用的会计科目",
                                "AutoTransGenVchValidator_4", "fi-gl-opplugin")));
                return errList.toArray(new String[0]);
            }
            DynamicObjectCollection checkItemEntrys = acct.getDynamicObjectCollection("checkitementry");
            for (DynamicObject aEntry : checkItemEntrys) {
                // The assist item id is read as a string and parsed; a value that is not numeric
                // throws NumberFormatException and does not produce a message.
                long itemId = Long.parseLong(aEntry.getString("asstactitem_id"));
                DynamicObject item = QueryServiceHelper.queryOne("bd_asstacttype", "enable",
                        new QFilter("id", "=", itemId).toArray());
                // An assist type that the query cannot find is skipped; only a type that is found
                // and has enable "0" fails the check.
                if (item == null) {
                    continue;
                }
                String itemEnable = item.getString("enable");
                if ("0".equals(itemEnable)) {
                    errList.add(FinalProcessUtil.formatOrgBookMessage(autoTransParam,
                            ResManager.loadKDString("生成凭证失败，引用的会计科目中存在被禁用的核算维度",
                                    "AutoTransGenVchValidator_5", "fi-gl-opplugin")));
                    return errList.toArray(new String[0]);
                }
            }
        }
        // This is reached only when every entry and every assist item passed, so the array is
        // empty.
        return errList.toArray(new String[0]);
    }
}
