/*
 * Stand-in for the platform's code-rule service. The rules are data (t_bos_coderule with its parts in
 * t_bos_coderuleentry); a number is built part by part from the rule and the bill, and its sequence
 * is the next one kept per rule and basis (the text of the parts marked as sort items) in
 * t_bos_coderulemaxserial.
 */
package kd.bos.coderule.service;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Function;

import kd.bos.coderule.api.CodeRuleEntryInfo;
import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.coderule.enums.CodeRuleEntryTypeEnum;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class CodeRuleServiceImp {
    private static final DBRoute ROUTE = DBRoute.of("sys");

    /** How the service finds the rule of a bill when it numbers it: by the bill's entity and org. */
    public Function<DynamicObject, CodeRuleInfo> getCodeRuleInfoFun() {
        return obj -> getCodeRule(obj.getDataEntityType().getName(), obj, String.valueOf(obj.getLong("org_id")));
    }

    /** The enabled rules of an entity, each with its parts, the ones with a condition first. */
    public List<CodeRuleInfo> getCodeRuleList(String entityNum) {
        List<CodeRuleInfo> rules = DB.query(ROUTE, "SELECT fid, fnumber, forgid, fismodifiable, fcondfield, fcondvalue FROM t_bos_coderule "
                + "WHERE fbizobjectid = ? AND fenable = '1' ORDER BY fcondfield DESC, fid", new Object[]{entityNum}, rs -> {
                    List<CodeRuleInfo> list = new ArrayList<>();
                    while (rs.next()) {
                        CodeRuleInfo rule = new CodeRuleInfo();
                        rule.setId(rs.getLong(1));
                        rule.setNumber(rs.getString(2));
                        rule.setBizObjectId(entityNum);
                        rule.setOrgId(rs.getLong(3));
                        rule.setIsModifiable("1".equals(rs.getString(4)));
                        rule.setCondField(rs.getString(5));
                        rule.setCondValue(rs.getString(6));
                        list.add(rule);
                    }
                    return list;
                });
        for (CodeRuleInfo rule : rules) {
            DB.query(ROUTE, "SELECT fattributetype, fvalueattribute, fvalue, flength, fissortitem FROM t_bos_coderuleentry "
                    + "WHERE fid = ? ORDER BY fseq, fentryid", new Object[]{rule.getId()}, rs -> {
                        while (rs.next()) {
                            CodeRuleEntryInfo entry = new CodeRuleEntryInfo();
                            entry.setAttributeType(rs.getString(1));
                            entry.setValueAtribute(rs.getString(2));
                            entry.setValue(rs.getString(3));
                            entry.setLength(rs.getInt(4));
                            entry.setSortItem("1".equals(rs.getString(5)));
                            rule.getRuleEntry().add(entry);
                        }
                        return null;
                    });
        }
        return rules;
    }

    /** The rule of the entity that numbers this bill of the org, or null when none applies. */
    public CodeRuleInfo getCodeRule(String entityNum, DynamicObject obj, String orgId) {
        return match(getCodeRuleList(entityNum), obj, Long.parseLong(orgId));
    }

    /**
     * The first of the rules whose condition (if any) the bill meets: the org's own rules before the
     * ones for every org (org 0), in the list's order; null if none.
     */
    public static CodeRuleInfo match(List<CodeRuleInfo> rules, DynamicObject obj, long orgId) {
        CodeRuleInfo general = null;
        for (CodeRuleInfo rule : rules) {
            if (!rule.getCondField().isEmpty() && !rule.getCondValue().equals(obj.getString(rule.getCondField()))) {
                continue;
            }
            if (rule.getOrgId() == orgId && orgId != 0L) {
                return rule;
            }
            if (rule.getOrgId() == 0L && general == null) {
                general = rule;
            }
        }
        return general;
    }

    /** A new number for the bill from the rule getCodeRuleInfoFun finds for it; null when it has none. */
    public String getNumber(String entityNum, DynamicObject obj) {
        CodeRuleInfo rule = getCodeRuleInfoFun().apply(obj);
        return rule == null ? null : getNumber(rule, obj);
    }

    /** A new number for the bill from the rule: its parts in order, the sequence the next one of the bill's basis. */
    public String getNumber(CodeRuleInfo rule, DynamicObject obj) {
        StringBuilder number = new StringBuilder();
        StringBuilder basis = new StringBuilder();
        int seqAt = -1;
        CodeRuleEntryInfo seqEntry = null;
        for (CodeRuleEntryInfo entry : rule.getRuleEntry()) {
            String part;
            CodeRuleEntryTypeEnum type = CodeRuleEntryTypeEnum.getEnums(entry.getAttributeType());
            if (type == CodeRuleEntryTypeEnum.TYPE_SEQ) {
                seqAt = number.length();
                seqEntry = entry;
                continue;
            } else if (type == CodeRuleEntryTypeEnum.TYPE_DATE) {
                Object date = entry.getValueAtribute().isEmpty() ? new Date() : fieldValue(obj, entry.getValueAtribute());
                String format = entry.getValue().isEmpty() ? "yyyyMMdd" : entry.getValue();
                part = date == null ? "" : new SimpleDateFormat(format).format((Date) date);
            } else if (type == CodeRuleEntryTypeEnum.TYPE_FIELD) {
                Object value = fieldValue(obj, entry.getValueAtribute());
                part = value == null ? "" : value.toString();
            } else if (type == CodeRuleEntryTypeEnum.TYPE_RANDOM_NUMBER) {
                StringBuilder digits = new StringBuilder();
                for (int i = 0; i < Math.max(entry.getLength(), 1); i++) {
                    digits.append(ThreadLocalRandom.current().nextInt(10));
                }
                part = digits.toString();
            } else {
                part = entry.getValue();
            }
            number.append(part);
            if (entry.isSortItem()) {
                basis.append(part).append('|');
            }
        }
        if (seqEntry != null) {
            String serial = String.valueOf(nextSerial(rule.getId(), basis.toString()));
            StringBuilder padded = new StringBuilder();
            for (int i = serial.length(); i < seqEntry.getLength(); i++) {
                padded.append('0');
            }
            number.insert(seqAt, padded.append(serial));
        }
        return number.toString();
    }

    /** The value at a field path of the bill ("booktype.number"); a reference at the end gives its number, else its id. */
    private static Object fieldValue(DynamicObject obj, String path) {
        Object value = obj;
        for (String name : path.split("\\.")) {
            if (!(value instanceof DynamicObject)) {
                return null;
            }
            value = ((DynamicObject) value).get(name);
        }
        if (value instanceof DynamicObject) {
            DynamicObject ref = (DynamicObject) value;
            return ref.get("number") != null ? ref.get("number") : ref.getPkValue();
        }
        return value;
    }

    private static int nextSerial(long ruleId, String basis) {
        Object[] key = new Object[]{ruleId, basis};
        if (DB.update(ROUTE, "UPDATE t_bos_coderulemaxserial SET fmaxserial = fmaxserial + 1 WHERE fruleid = ? AND fsortitemvalue = ?", key) == 0) {
            DB.update(ROUTE, "INSERT INTO t_bos_coderulemaxserial (fruleid, fsortitemvalue, fmaxserial) VALUES (?, ?, 1)", key);
        }
        return DB.query(ROUTE, "SELECT fmaxserial FROM t_bos_coderulemaxserial WHERE fruleid = ? AND fsortitemvalue = ?", key,
                rs -> rs.next() ? rs.getInt(1) : 0);
    }
}
