/*
 * Gives vouchers numbers from the organization's prioritized code rule through the platform
 * code-rule operation, and replaces its duplicate-number check with VoucherUniqueBillNo. A
 * validator with the highest priority stores the vouchers' database statuses in the thread cache
 * and calls executeGenerate, which runs the parent's numbering path on the vouchers; the
 * overridden hooks here are available to that path. Before each single duplicate check,
 * getQFilterExistUniqueBillNo stores the current voucher id, number and numbering basis in
 * VoucherUniqueBillNo. generateNumber then merges single and batch repeat results and puts them in
 * the thread cache. If the operation fails, onReturnOperation gives each voucher not in the
 * success list its original number and changed flag again.
 */
package kd.fi.gl.voucher.opplugin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.business.plugin.CodeRuleOp;
import kd.bos.business.plugin.UniqueBillno;
import kd.bos.cache.ThreadCache;
import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.coderule.service.CodeRuleServiceImp;
import kd.bos.dataentity.entity.BoolDataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.ReturnOperationArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ValidatePriority;
import kd.bos.logging.Log;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.fi.bd.logger.ExtLogFactory;
import kd.fi.bd.service.balance.VoucherQueryUtils;
import kd.fi.gl.common.Tuple;
import kd.fi.gl.util.QFBuilder;
import kd.fi.gl.util.voucher.VoucherNumberUtils;
import kd.fi.gl.voucher.util.VoucherUtils;

public class VoucherCodeRuleOp extends CodeRuleOp {
    private static final Log extLogger = ExtLogFactory.getLog(VoucherCodeRuleOp.class, "VoucherCodeRuleOp:");

    /**
     * Handed to the parent by getSkipPropKeysForDirtyCheck; Collections.singletonList is
     * immutable, so adding to the returned list throws UnsupportedOperationException.
     */
    private static final List<String> SKIP_DIRTY_KEYS = Collections.singletonList("billstatus");

    /**
     * Voucher id to status as loaded from the database; read lazily from the thread cache entry
     * that CodeRuleOpValidator.validate fills before numbering starts.
     */
    private Map<Long, String> voucherStatusMap;
    /**
     * For each voucher given to onAddValidators: its billno before numbering and whether billno
     * was already dirty; onReturnOperation reads it to undo numbering on vouchers that failed.
     */
    private final Map<DynamicObject, Tuple<String, Boolean>> voucherDynOriBillNoChangedMap;

    /**
     * Set when onAddValidators receives no entities; generateNumber then calls
     * signResourceFromList first, and onReturnOperation skips restoring because no snapshot was
     * taken.
     */
    private boolean invokedById;

    public VoucherCodeRuleOp() {
        this.voucherDynOriBillNoChangedMap = new HashMap<>(2);
        this.uniqueBillno = new VoucherUniqueBillNo();
        // The anonymous service overrides getCodeRuleInfoFun so rule lookup goes through
        // getCodeRuleInfo, which picks the rule by organization.
        this.codeRuleService = new CodeRuleServiceImp() {
            public Function<DynamicObject, CodeRuleInfo> getCodeRuleInfoFun() {
                return VoucherCodeRuleOp.this::getCodeRuleInfo;
            }
        };
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // The validator is added before the empty check, so numbering also runs when the operation
        // is invoked by id.
        e.addValidator(new CodeRuleOpValidator(this));

        if (ArrayUtils.isEmpty(e.getDataEntities())) {
            // 没传单据数据，视为通过单据ID进行调用
            invokedById = true;
            return;
        }
        // 记录原编号及编号是否被修改
        DynamicProperty billNoProperty = e.getDataEntities()[0]
                .getDynamicObjectType().getProperty("billno");

        // The billno ordinal comes from the first entity's type, so every voucher in the array
        // must share that type.
        for (DynamicObject voucherDyn : e.getDataEntities()) {
            boolean billNoChanged =
                    ((BoolDataEntityState) voucherDyn.getDataEntityState())
                            .getDirtyFlag()
                            .get(billNoProperty.getOrdinal());
            // getValueFast reads the raw value before numbering can overwrite it.
            String oriBillNo = (String) billNoProperty.getValueFast(voucherDyn);

            voucherDynOriBillNoChangedMap.put(voucherDyn,
                    Tuple.create(oriBillNo, billNoChanged));
        }
    }

    // 直接调用父类的编号处理逻辑
    public void executeGenerate(DynamicObject[] voucherDynArray) {
        // Calls super.onAddValidators, not this class's override, so no second validator is added
        // and the snapshot is not refilled; the throwaway list receives any validators the parent
        // adds.
        super.onAddValidators(new AddValidatorsEventArgs(voucherDynArray, new ArrayList<>(1)));
    }

    @Override
    public void onReturnOperation(ReturnOperationArgs e) {
        // 操作结束，不再使用已检查编号的缓存
        ((VoucherUniqueBillNo) uniqueBillno).checker.usingCheckedNumbers = false;

        super.onReturnOperation(e);

        // 操作失败时，未成功的凭证恢复原编号及其修改状态
        if (invokedById || e.getOperationResult().isSuccess()) {
            return;
        }

        List<Object> successPkIds = e.getOperationResult()
                .getSuccessPkIds();
        // The map is non-empty here, because invokedById is false only when onAddValidators
        // received entities.
        DynamicProperty billNoProperty = voucherDynOriBillNoChangedMap.keySet()
                .iterator()
                .next()
                .getDynamicObjectType()
                .getProperty("billno");

        voucherDynOriBillNoChangedMap.forEach((voucherDyn, oriNumber) -> {
            // Successful vouchers keep the new number; e.g. vouchers with keys 1, 2, 3 and success
            // list [1, 3]: only voucher 2 is restored.
            if (successPkIds.contains(voucherDyn.getPkValue())) {
                return;
            }
            Tuple<String, Boolean> oriBillNoChangedTuple
                    = voucherDynOriBillNoChangedMap.get(voucherDyn);
            // Restores both value and changed flag, so a later save sees billno as changed only if
            // it was dirty before numbering.
            billNoProperty.setValueFast(voucherDyn, oriBillNoChangedTuple.item1);
            voucherDyn.getDataEntityState()
                    .setBizChanged(billNoProperty.getOrdinal(), oriBillNoChangedTuple.item2);
        });
    }

    protected CodeRuleInfo getCodeRuleInfo(DynamicObject dynamicObject) {
        // Only the org id decides the rule; checkCodeRule likewise ignores the entity number and
        // the candidate list it is given.
        return VoucherNumberUtils.getCodeRuleInfoWithPriority(dynamicObject.getLong("org.id"));
    }

    protected CodeRuleInfo checkCodeRule(String entityNum,
                                         List<CodeRuleInfo> codeRuleList,
                                         DynamicObject dynamicObject) {
        return VoucherNumberUtils.getCodeRuleInfoWithPriority(dynamicObject.getLong("org.id"));
    }

    @Override
    protected boolean validateRebuildNumberAtUpdate(DynamicObject voucherDyn,
                                                    BillEntityType billEntityType,
                                                    CodeRuleInfo codeRuleInfo) {
        extLogger.info("validateRebuildNumberAtUpdate is called.");
        // 数据库中状态为 A，且编码规则仅在提交时生成编号
        if ("A".equals(getVoucherStatusMap().get(voucherDyn.getLong("id")))
                && VoucherNumberUtils.isOnlyForSubmit(codeRuleInfo)) {
            return true;
        }
        // 空编号，总会重新编号
        if (StringUtils.isBlank(voucherDyn.getString("billno"))) {
            extLogger.warn("Blank number, regenerate=true, voucherId = {}",
                    voucherDyn.getPkValue());
            return true;
        }
        // All other cases are left to the parent's decision.
        return super.validateRebuildNumberAtUpdate(voucherDyn, billEntityType, codeRuleInfo);
    }

    protected List<String> getSkipPropKeysForDirtyCheck() {
        return SKIP_DIRTY_KEYS;
    }

    protected boolean isOpenForOnlyNumber(String billNoFldKey,
                                       CodeRuleInfo codeRuleInfo,
                                       DynamicObject dynamicObject) {
        extLogger.info("isOpenForOnlyNumber is called.");
        // Only logs and returns true; the parent's check here never blocks numbering.
        return true;
    }

    protected boolean validateUniqueNumber(List<DynamicObject> generateNumberDy) {
        extLogger.info("validateUniqueNumber is called.");
        // Always passes; duplicates are detected instead through VoucherUniqueBillNo's overridden
        // checks.
        return true;
    }

    protected QFilter[] getQFilterExistsUniqueBillNo(String billNoFldKey,
                                                     LinkedHashMap<String, DynamicObject> voucherDynMap) {
        // Returning null gives no batch filter; checkRepeatDateInDB ignores its qFilters and
        // groups vouchers by basis itself.
        extLogger.info("getQFilterExistsUniqueBillNo is called.");
        // 会把重复凭证检查代理给VoucherUniqueBillNo实现类
        return null;
    }

    protected QFilter[] getQFilterExistUniqueBillNo(String billNoFldKey,
                                                    String number,
                                                    DynamicObject voucherDyn) {
        extLogger.info("getQFilterExistUniqueBillNo is called.");
        // 记录当前检查的凭证及编号，供 VoucherUniqueBillNo 单笔检查使用
        ((VoucherUniqueBillNo) uniqueBillno).currentCheckVoucherId = voucherDyn.getLong("id");
        ((VoucherUniqueBillNo) uniqueBillno).currentCheckNumber = number;

        // 按编码规则的排序项取得编号依据
        Set<String> enhancedSortItems = VoucherNumberUtils.getEnhancedSortItems(getCodeRuleInfo(voucherDyn));
        // The basis JSON is also the key into the checker's checkedNumbers map, so vouchers whose
        // basis JSON is equal share one set of checked numbers.
        JSONObject groupByInfos = VoucherNumberUtils.getGroupByInfos(voucherDyn, enhancedSortItems);
        ((VoucherUniqueBillNo) uniqueBillno).curremtCheckNumberBasis = groupByInfos;

        // Matches stored vouchers with the same basis values and number whose status is B, C or D;
        // a stored voucher in status A with the same number does not count as a clash.
        QFBuilder qfBuilder = VoucherNumberUtils.transJsonToQFBuilder(groupByInfos);
        qfBuilder.add("billno", "=", number);
        qfBuilder.add("billstatus", "in", new Object[]{"B", "C", "D"});
        return qfBuilder.toArray();
    }

    @Override
    public void generateNumber(DynamicObject[] dynamicObjects) {
        extLogger.info("generateNumber is called");
        if (invokedById) {
            // Only for id-based invocation is signResourceFromList called before numbering.
            super.signResourceFromList();
        }

        super.generateNumber(dynamicObjects);

        // 重复性检查相关
        VoucherUniqueBillNo voucherUniqueBillNo = (VoucherUniqueBillNo) uniqueBillno;
        // checkReatedInDB records a voucher only when the next voucher is checked, so the final
        // voucher's result is added here; e.g. vouchers 10 and 11 both repeat: 10 is added on
        // switching to 11, and 11 is added here.
        if (voucherUniqueBillNo.isLastVoucherRepeat && voucherUniqueBillNo.lastCheckVoucherId != -1L) {
            voucherUniqueBillNo.repeatVoucherIds
                    .add(voucherUniqueBillNo.lastCheckVoucherId);
        }
        if (CollectionUtils.isNotEmpty(voucherUniqueBillNo.lastBatchRepeatVoucherIds)) {
            voucherUniqueBillNo.repeatVoucherIds
                    .addAll(voucherUniqueBillNo.lastBatchRepeatVoucherIds);
        }
        // The same set instance is published; it is never cleared, so ids accumulate across calls
        // on this operation instance.
        ThreadCache.put("voucherLoopRepeatIds", voucherUniqueBillNo.repeatVoucherIds);
    }

    protected boolean validateOperateKey() {
        extLogger.info("validateOperateKey is called");
        return true;
    }

    private Map<Long, String> getVoucherStatusMap() {
        if (this.voucherStatusMap == null) {
            // Stays null if the entry is absent, and the lookup is repeated on the next call.
            this.voucherStatusMap = (Map<Long, String>) ThreadCache.get("voucherStatusMap");
        }
        return this.voucherStatusMap;
    }

    /**
     * 会计凭证编号重复性校验器
     *
     * 单笔及批量检查的重复凭证ID汇总到 repeatVoucherIds
     */
    private static class VoucherUniqueBillNo extends UniqueBillno {
        /**
         * One checker per operation instance, so checked numbers persist until onReturnOperation
         * turns caching off.
         */
        private UniquenessChecker checker = new UniquenessChecker();
        /**
         * 编号重复性检查结果聚合
         */
        private final Set<Long> repeatVoucherIds = new HashSet<>(16);
        /**
         * 批重复性检查过程中间结果记录
         */
        private Set<Long> lastBatchRepeatVoucherIds;

        /**
         * 批重复性检查在框架中调用的代理
         */
        public Map<String, DynamicObject> checkRepeatDateInDB(String entityNum,
                                                              String billNoKey,
                                                              Map<String, DynamicObject> voucherNoDynMap,
                                                              QFilter[] qFilters) {
            extLogger.info("checkRepeatDateInDB is called.");
            // voucherNoDynMap 值为凭证动态对象
            Collection<DynamicObject> vouchers = voucherNoDynMap.values();
            // Local set that shadows the field; it holds only this batch's ids.
            Set<Long> repeatVoucherIds = this.checker.getRepeatedVoucherIds(vouchers);

            // 记录批重复性检查结果
            lastBatchRepeatVoucherIds = repeatVoucherIds;

            // Keyed by billno of the repeated vouchers only; Collectors.toMap throws
            // IllegalStateException if two repeated vouchers share a billno.
            return vouchers.stream()
                    .filter(v -> repeatVoucherIds.contains(v.getLong("id")))
                    .collect(Collectors.toMap(v -> v.getString("billno"), v -> v));
        }

        // 记录单笔重复性检查过程中间结果
        private long currentCheckVoucherId = -1L;
        private long lastCheckVoucherId = -1L;
        /**
         * Starts true, but is read only once lastCheckVoucherId is no longer -1.
         */
        private boolean isLastVoucherRepeat = true;
        private String currentCheckNumber = null;
        private JSONObject curremtCheckNumberBasis = null;

        /**
         * 单笔重复性检查在框架中调用的代理
         */
        public boolean checkReatedInDB(String entityNum, QFilter[] qFilters) {
            extLogger.info("checkReatedInDB is called.");
            // 已换到另一张凭证，且上一张凭证最后一次检查为重复时，记为重复凭证
            if (lastCheckVoucherId != -1L
                    && lastCheckVoucherId != currentCheckVoucherId
                    && isLastVoucherRepeat) {
                repeatVoucherIds.add(lastCheckVoucherId);
            }

            // The memo of checked numbers is consulted first, then the database.
            boolean result = this.checker.isRepeat(qFilters, curremtCheckNumberBasis, currentCheckNumber);

            // 更新状态
            lastCheckVoucherId = currentCheckVoucherId;
            isLastVoucherRepeat = result;
            return result;
        }
    }

    /**
     * 编号校验器
     * 调用类的 executeGenerate 方法
     */
    private static class CodeRuleOpValidator extends AbstractValidator {
        private final VoucherCodeRuleOp codeRuleOp;

        public CodeRuleOpValidator(VoucherCodeRuleOp codeRuleOp) {
            this.codeRuleOp = codeRuleOp;
        }

        public void validate() {
            // Statuses must be cached before numbering because validateRebuildNumberAtUpdate reads
            // them during executeGenerate.
            ThreadCache.put("voucherStatusMap", VoucherUtils.getStatusFromDB(dataEntities));
            DynamicObject[] voucherDynArray = Arrays.stream(dataEntities)
                    .map(ExtendedDataEntity::getDataEntity)
                    .toArray(DynamicObject[]::new);
            this.codeRuleOp.executeGenerate(voucherDynArray);
        }

        public ValidatePriority getValidatePriority() {
            // 最高优先级
            return ValidatePriority.First;
        }

        public int getSeq() {
            // The lowest possible sequence, together with First priority, puts numbering ahead of
            // other validators.
            return Integer.MIN_VALUE;
        }
    }

    /**
     * 编号重复性检查器
     * 按编号依据记录已检查过的编号
     */
    static class UniquenessChecker {
        /**
         * 按编号依据分组的已检查编号
         */
        private final Map<JSONObject, Set<String>> checkedNumbers;
        /**
         * 是否使用checkedNumbers中的结果
         */
        private boolean usingCheckedNumbers = true;

        private UniquenessChecker() {
            this.checkedNumbers = new HashMap<>(4);
        }

        /**
         * 分组检查重复凭证号，并返回重复凭证ID
         */
        private Set<Long> getRepeatedVoucherIds(Collection<DynamicObject> vouchers) {
            // Each basis group is checked against the database and that basis's set of checked
            // numbers; the ids of all returned vouchers are merged into one set.
            return VoucherNumberUtils.groupByCodeRuleBasis(vouchers)
                    .entrySet()
                    .stream()
                    .flatMap(entry -> VoucherNumberUtils.collectUsedNumbersAndCheckUnique(entry.getKey(),
                            entry.getValue(), getCheckedNumbersOnBasis(entry.getKey()))
                            .stream())
                    .map(v -> v.getLong("id"))
                    .collect(Collectors.toSet());
        }

        /**
         * 单笔检查是否有重复凭证号。
         * 先查同一编号依据下已检查过的编号，再查数据库
         */
        private boolean isRepeat(QFilter[] filters, JSONObject basis, String number) {

            // A blank number or missing basis skips the memo and goes straight to the database.
            if (StringUtils.isNotBlank(number) && basis != null) {
                Set<String> checkedNumbersOnBasis = getCheckedNumbersOnBasis(basis);
                // A number seen earlier under the same basis counts as a repeat without a query;
                // e.g. two vouchers both given 0001 with equal basis: the second returns true.
                if (checkedNumbersOnBasis.contains(number)) {
                    return true;
                }

                // Added before the database query, so the number stays recorded even if the query
                // finds a clash.
                checkedNumbersOnBasis.add(number);
            }

            // 检查有无符合条件记录即可
            return VoucherQueryUtils.exists(filters);
        }

        private Set<String> getCheckedNumbersOnBasis(JSONObject basis) {
            if (usingCheckedNumbers) {
                return checkedNumbers.computeIfAbsent(basis, k -> new HashSet<>(8));
            } else {
                // With caching off, additions go to a throwaway set and are lost.
                return new HashSet<>(8);
            }
        }
    }
}
