/*
 * Stand-in for the platform's numbering op plug-in. In onAddValidators it numbers the bills from
 * their code rules (generateNumber) and adds a validator that rejects the bills whose number stayed
 * taken. A new bill gets a number when it has none or its rule does not let a typed one stand; a
 * stored bill when validateRebuildNumberAtUpdate says so. The numbers are then checked against the
 * stored bills: all at once (UniqueBillno.checkRepeatDateInDB), then one by one
 * (checkReatedInDB) for the repeated ones, a generated number being replaced by the next one until
 * it is free. The hooks are the ones a subclass overrides.
 */
package kd.bos.business.plugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.coderule.api.CodeRuleEntryInfo;
import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.coderule.service.CodeRuleServiceImp;
import kd.bos.dataentity.entity.BoolDataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;

public class CodeRuleOp extends AbstractOperationServicePlugIn {
    private static final String BILL_NO = "billno";

    protected UniqueBillno uniqueBillno = new UniqueBillno();
    protected CodeRuleServiceImp codeRuleService = new CodeRuleServiceImp();
    private boolean fromList;
    private final Set<Object> repeatedPkIds = new HashSet<>();

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        if (e.getDataEntities() == null || e.getDataEntities().length == 0) {
            return;
        }
        generateNumber(e.getDataEntities());
        e.addValidator(new RepeatedNumberValidator(repeatedPkIds));
    }

    /** The bills come from a list by their ids: they are stored bills. */
    protected void signResourceFromList() {
        fromList = true;
    }

    public void generateNumber(DynamicObject[] dynamicObjects) {
        if (dynamicObjects.length == 0 || !validateOperateKey()) {
            return;
        }
        String entityNum = dynamicObjects[0].getDataEntityType().getName();
        BillEntityType billEntityType = new BillEntityType(entityNum);
        List<CodeRuleInfo> codeRuleList = codeRuleService.getCodeRuleList(entityNum);
        List<DynamicObject> generated = new ArrayList<>();
        LinkedHashMap<String, DynamicObject> numbered = new LinkedHashMap<>();
        List<DynamicObject> toCheck = new ArrayList<>();
        for (DynamicObject obj : dynamicObjects) {
            CodeRuleInfo codeRuleInfo = checkCodeRule(entityNum, codeRuleList, obj);
            if (codeRuleInfo == null) {
                continue;
            }
            String number = obj.getString(BILL_NO);
            boolean stored = fromList || obj.getDataEntityState().getFromDatabase();
            boolean generate = stored ? validateRebuildNumberAtUpdate(obj, billEntityType, codeRuleInfo)
                    : StringUtils.isBlank(number) || !codeRuleInfo.getIsModifiable();
            if (generate) {
                number = codeRuleService.getNumber(entityNum, obj);
                obj.set(BILL_NO, number);
                generated.add(obj);
            }
            if (StringUtils.isBlank(number) || !isOpenForOnlyNumber(BILL_NO, codeRuleInfo, obj)) {
                continue;
            }
            if (numbered.containsKey(number)) {
                // the same number twice in hand: the later bill is checked on its own
                toCheck.add(obj);
            } else {
                numbered.put(number, obj);
            }
        }
        if (numbered.isEmpty() || !validateUniqueNumber(generated)) {
            return;
        }
        Map<String, DynamicObject> repeated = uniqueBillno.checkRepeatDateInDB(entityNum, BILL_NO, numbered,
                getQFilterExistsUniqueBillNo(BILL_NO, numbered));
        toCheck.addAll(0, repeated.values());
        for (DynamicObject obj : toCheck) {
            String number = obj.getString(BILL_NO);
            while (uniqueBillno.checkReatedInDB(entityNum, getQFilterExistUniqueBillNo(BILL_NO, number, obj))) {
                String next = generated.contains(obj) ? codeRuleService.getNumber(entityNum, obj) : number;
                if (next == null || next.equals(number)) {
                    // a typed number, or a rule that gives the same number again: it stays taken
                    repeatedPkIds.add(obj.getPkValue());
                    break;
                }
                number = next;
                obj.set(BILL_NO, number);
            }
        }
    }

    /** Whether this operation numbers bills at all. */
    protected boolean validateOperateKey() {
        return true;
    }

    /** The rule of the list that numbers the bill: its org's own before one for every org. */
    protected CodeRuleInfo checkCodeRule(String entityNum, List<CodeRuleInfo> codeRuleList, DynamicObject dynamicObject) {
        return CodeRuleServiceImp.match(codeRuleList, dynamicObject, dynamicObject.getLong("org_id"));
    }

    /** A stored bill gets a new number when a field its number is made of was changed (the skipped keys aside). */
    protected boolean validateRebuildNumberAtUpdate(DynamicObject dynamicObject, BillEntityType billEntityType, CodeRuleInfo codeRuleInfo) {
        Set<String> fields = new HashSet<>();
        for (CodeRuleEntryInfo entry : codeRuleInfo.getRuleEntry()) {
            if (StringUtils.isNotBlank(entry.getValueAtribute())) {
                fields.add(entry.getValueAtribute().split("\\.")[0]);
            }
        }
        fields.removeAll(getSkipPropKeysForDirtyCheck());
        java.util.BitSet dirty = ((BoolDataEntityState) dynamicObject.getDataEntityState()).getDirtyFlag();
        for (DynamicProperty property : dynamicObject.getDynamicObjectType().getProperties()) {
            if (dirty.get(property.getOrdinal()) && fields.contains(property.getName())) {
                return true;
            }
        }
        return false;
    }

    protected List<String> getSkipPropKeysForDirtyCheck() {
        return Collections.emptyList();
    }

    /** Whether the bill's number must be unique. */
    protected boolean isOpenForOnlyNumber(String billNoFldKey, CodeRuleInfo codeRuleInfo, DynamicObject dynamicObject) {
        return true;
    }

    /** Whether the numbers are checked against the stored bills. */
    protected boolean validateUniqueNumber(List<DynamicObject> generateNumberDy) {
        return true;
    }

    /** The stored bills (other than these) that hold one of the numbers. */
    protected QFilter[] getQFilterExistsUniqueBillNo(String billNoFldKey, LinkedHashMap<String, DynamicObject> billNoDynMap) {
        List<Object> ids = new ArrayList<>();
        billNoDynMap.values().forEach(obj -> ids.add(obj.getPkValue()));
        return new QFilter[]{new QFilter(billNoFldKey, "in", new ArrayList<>(billNoDynMap.keySet())), new QFilter("id", "not in", ids)};
    }

    /** The stored bills other than this one that hold the number. */
    protected QFilter[] getQFilterExistUniqueBillNo(String billNoFldKey, String number, DynamicObject dynamicObject) {
        return new QFilter[]{new QFilter(billNoFldKey, "=", number), new QFilter("id", "!=", dynamicObject.getPkValue())};
    }

    /** Rejects the bills whose number another bill holds. */
    private static class RepeatedNumberValidator extends AbstractValidator {
        private final Set<Object> repeatedPkIds;

        RepeatedNumberValidator(Set<Object> repeatedPkIds) {
            this.repeatedPkIds = repeatedPkIds;
        }

        @Override
        public void validate() {
            for (ExtendedDataEntity dataEntity : getDataEntities()) {
                if (repeatedPkIds.contains(dataEntity.getBillPkId())) {
                    addErrorMessage(dataEntity, String.format("编号“%s”已存在。", dataEntity.getDataEntity().getString(BILL_NO)));
                }
            }
        }
    }
}
