package kd.fi.gl.util.voucher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSONObject;

import kd.bos.coderule.api.CodeRuleEntryInfo;
import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.coderule.enums.CodeRuleEntryTypeEnum;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.fi.gl.util.QFBuilder;

/**
 * Voucher numbers and the code rules that make them: the code rule of an org and the numbering basis
 * of a voucher, i.e. the fields whose values a voucher number must be unique within.
 */
public class VoucherNumberUtils {
    private static final String VOUCHER = "gl_voucher";

    /** The code rule that numbers a voucher of the org in the given status, or null when none applies. */
    public static CodeRuleInfo getCodeRuleInfo(Long orgId, String status) {
        // A new voucher carrying only org and status, so the rule is chosen by those two alone.
        DynamicObject voucher = BusinessDataServiceHelper.newDynamicObject(VOUCHER);
        voucher.set("org", orgId);
        voucher.set("billstatus", status);
        return CodeRuleServiceHelper.getCodeRule(VOUCHER, voucher, String.valueOf(orgId));
    }

    /** The code rule of the org's vouchers: the one of saved vouchers (status A) before the one of submitted vouchers (B). */
    public static CodeRuleInfo getCodeRuleInfoWithPriority(long org) {
        CodeRuleInfo codeRuleInfo = getCodeRuleInfo(org, "A");
        // Status A is tried first; B is tried only when A has no rule.
        return codeRuleInfo != null ? codeRuleInfo : getCodeRuleInfo(org, "B");
    }

    /** Whether the rule numbers submitted vouchers only (its condition is the status B). */
    public static boolean isOnlyForSubmit(CodeRuleInfo codeRuleInfo) {
        // A null rule is never submit-only.
        return codeRuleInfo != null && "billstatus".equals(codeRuleInfo.getCondField()) && "B".equals(codeRuleInfo.getCondValue());
    }

    /**
     * The voucher fields of the numbering basis: the org (the rule is the org's), and the field of each
     * part the rule counts its sequence per; a date part counts per accounting period.
     */
    public static Set<String> getEnhancedSortItems(CodeRuleInfo codeRuleInfo) {
        Set<String> sortItems = new LinkedHashSet<>();
        // The org is always in the basis, even with no rule or no sort parts.
        sortItems.add("org");
        if (codeRuleInfo == null) {
            return sortItems;
        }
        for (CodeRuleEntryInfo entry : codeRuleInfo.getRuleEntry()) {
            if (!entry.isSortItem()) {
                continue;
            }
            CodeRuleEntryTypeEnum type = CodeRuleEntryTypeEnum.getEnums(entry.getAttributeType());
            if (CodeRuleEntryTypeEnum.TYPE_DATE.equals(type)) {
                // A date part maps to the period field rather than the booked date, because
                // numbers count per accounting period.
                sortItems.add("period");
            } else if (CodeRuleEntryTypeEnum.TYPE_FIELD.equals(type) && StringUtils.isNotBlank(entry.getValueAtribute())) {
                // Only the first segment of a path is kept, e.g. "vouchertype.number" gives
                // "vouchertype".
                sortItems.add(entry.getValueAtribute().split("\\.")[0]);
            }
        }
        return sortItems;
    }

    /** The voucher's values of the basis fields (a reference by its id). */
    public static JSONObject getGroupByInfos(DynamicObject voucher, Set<String> sortItems) {
        JSONObject groupByInfos = new JSONObject();
        for (String field : sortItems) {
            Object value = voucher.get(field);
            // A reference is stored by its primary key, so two vouchers with the same reference
            // give equal entries.
            groupByInfos.put(field, value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
        }
        return groupByInfos;
    }

    /** One equality filter per basis field. */
    public static QFBuilder transJsonToQFBuilder(JSONObject groupByInfos) {
        QFBuilder qfBuilder = new QFBuilder();
        for (Map.Entry<String, Object> entry : groupByInfos.entrySet()) {
            qfBuilder.add(entry.getKey(), "=", entry.getValue());
        }
        return qfBuilder;
    }

    /** The vouchers by their numbering basis; a voucher whose org has no code rule is left out. */
    public static Map<JSONObject, List<DynamicObject>> groupByCodeRuleBasis(Collection<DynamicObject> vouchers) {
        Map<JSONObject, List<DynamicObject>> groups = new LinkedHashMap<>();
        // One rule lookup per org for this call. computeIfAbsent stores no null, so an org without
        // a rule is looked up again for each of its vouchers.
        Map<Long, CodeRuleInfo> ruleOfOrg = new LinkedHashMap<>();
        for (DynamicObject voucher : vouchers) {
            long org = voucher.getLong("org_id");
            CodeRuleInfo rule = ruleOfOrg.computeIfAbsent(org, VoucherNumberUtils::getCodeRuleInfoWithPriority);
            if (rule == null) {
                continue;
            }
            // JSONObject keys compare by content, so vouchers with equal basis values share a
            // group. Orgs whose rules differ get keys with different fields.
            groups.computeIfAbsent(getGroupByInfos(voucher, getEnhancedSortItems(rule)), k -> new ArrayList<>()).add(voucher);
        }
        return groups;
    }

    /**
     * Adds to the checked numbers of the basis the numbers that other stored vouchers of the basis
     * (submitted, audited or posted) have, and the vouchers' own numbers; returns the vouchers whose
     * number was taken already, by a stored voucher or by one before it.
     */
    public static Collection<DynamicObject> collectUsedNumbersAndCheckUnique(JSONObject basis, List<DynamicObject> vouchers,
                                                                           Set<String> checkedNumbers) {
        Set<String> numbers = new HashSet<>();
        List<Object> ids = new ArrayList<>();
        for (DynamicObject voucher : vouchers) {
            // Blank numbers are neither checked against stored vouchers nor reported as repeated.
            if (StringUtils.isNotBlank(voucher.getString("billno"))) {
                numbers.add(voucher.getString("billno"));
            }
            // Every voucher's id is excluded from the query, numbered or not, so a voucher never
            // clashes with its own stored row.
            ids.add(voucher.getPkValue());
        }
        List<DynamicObject> repeated = new ArrayList<>();
        // With no numbers, nothing can repeat and checkedNumbers is left unchanged.
        if (numbers.isEmpty()) {
            return repeated;
        }
        QFBuilder qfBuilder = transJsonToQFBuilder(basis);
        qfBuilder.add("billno", "in", numbers);
        // Only stored vouchers in status B, C or D count. Saved vouchers (A) do not take a number.
        qfBuilder.add("billstatus", "in", new Object[]{"B", "C", "D"});
        qfBuilder.add("id", "not in", ids);
        for (DynamicObject row : QueryServiceHelper.query(VOUCHER, "billno", qfBuilder.toArray())) {
            // The caller's set grows, so numbers from earlier calls with the same set also count
            // as taken.
            checkedNumbers.add(row.getString("billno"));
        }
        for (DynamicObject voucher : vouchers) {
            String number = voucher.getString("billno");
            // add is false for a number already taken. If two vouchers share a free number, the
            // first passes and the second is returned.
            if (StringUtils.isNotBlank(number) && !checkedNumbers.add(number)) {
                repeated.add(voucher);
            }
        }
        return repeated;
    }
}
