/*
 * Checks a profit-and-loss transfer scheme before vouchers are generated from it. check first
 * validates the year-profit account, and also the transfer account when "isdesacct" is set. If
 * either account is unavailable, only those messages are returned. Otherwise the "allownonpost"
 * flag picks one of two period checks. When true, it reports a temp voucher made by this scheme in
 * the current period; when false, it reports any unposted voucher in the book's current period.
 */
package kd.fi.gl.finalprocessing.validate;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.fi.gl.accsys.AccountBookInfo;
import kd.fi.gl.enums.VoucherRelationTypeEnum;
import kd.fi.gl.finalprocess.service.AbstractEndingProcessingService;
import kd.fi.gl.finalprocessing.util.GenVchUtil;
import kd.fi.gl.util.ValidateUtils;

/**
 * @Description 损益类结转 生成凭证校验
 **/
public class TransPLProgramsGenVchValidator extends FinalProcessingGenVchValidator {

    /**
     * Boolean field on the scheme that selects which voucher check runs; the two if-blocks test
     * the same value, so only one of them applies.
     */
    private static final String ALLOW_NON_POST = "allownonpost";

    public TransPLProgramsGenVchValidator(String org, String bookstype) {
        super(org, bookstype);
    }

    @Override
    protected AbstractEndingProcessingService getEndingProcessService(DynamicObject scheme) {
        return null;
    }

    @Override
    public String[] check(DynamicObject scheme, AccountBookInfo accountBookInfo) {
        super.check(scheme, accountBookInfo);
        List <String> list = new ArrayList <>();
        List <String> acctAvailableInfo = checkIfAcctIsAvailable(scheme);
        // 科目停用 直接返回
        if (!acctAvailableInfo.isEmpty()) {
            list.addAll(acctAvailableInfo);
            return list.toArray(new String[0]);
        }

            //如果设置中允许存在未过账凭证
        if (scheme.getBoolean(ALLOW_NON_POST)) {
            // 判断当前期间是否存在当前方案生成的处于暂存状态的凭证
            if (GenVchUtil.existsRelationTempVoucher(VoucherRelationTypeEnum.TRANS_PL_PROGRAM,
                    scheme.getLong("id"), accountBookInfo.getCurPeriodId())) {
                // When unposted vouchers are allowed, only a temp voucher generated by this scheme
                // blocks generation.
                list.add(ResManager.loadKDString("当前方案存在暂存状态凭证，请提交凭证后再试。",
                        "TransPLProgramsGenVchValidator_2", "fi-gl-opplugin"));
            }
        }

            //如果设置中不允许存在未过账凭证，直接提示
        if (!scheme.getBoolean(ALLOW_NON_POST)) {
            // 判断当前账簿当前期间是否存在未过账凭证
            if (GenVchUtil.existsNonPostVoucher(accountBookInfo.getOrgId(), accountBookInfo.getBookTypeId(),
                    accountBookInfo.getCurPeriodId())) {
                // When unposted vouchers are not allowed, any unposted voucher in the book's
                // current period blocks, whatever created it; the message names the scheme's org.
                list.add(String.format(
                        ResManager.loadKDString("%s 存在未过账凭证", "GenVchUtil_0", "fi-gl-opplugin"),
                        scheme.getString("org.name")));
            }
        }

            // An empty array means neither voucher check found anything.
            return list.toArray(new String[0]);
    }

    /**
     * 校验科目是否可用
     */
    protected List <String> checkIfAcctIsAvailable(DynamicObject scheme) {
        Tuple <DynamicObject, String> yearProfitAcct = Tuple.create(scheme.getDynamicObject("yearprofitacct"),
                ResManager.loadKDString("本年利润科目",
                        "TransPLProgramsGenVchValidator_0", "fi-gl-opplugin"));
        Tuple <DynamicObject, String> transAcct = Tuple.create(scheme.getDynamicObject("transacct"),
                ResManager.loadKDString("结转科目",
                        "TransPLProgramsGenVchValidator_1", "fi-gl-opplugin"));
        // Each tuple pairs an account with its display label for the messages; the transfer
        // account is checked only when isdesacct is true.
        boolean isdesacct = scheme.getBoolean("isdesacct");
        if (isdesacct) {
            return ValidateUtils.validateAcctAvailable(Stream.of(yearProfitAcct, transAcct));
        }
        return ValidateUtils.validateAcctAvailable(Stream.of(yearProfitAcct));
    }
}
