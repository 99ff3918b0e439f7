/*
 * Stand-in for the platform's code-rule service: the code rules are data (t_bos_coderule and its
 * parts t_bos_coderuleentry). A rule applies to a bill of its entity when it is enabled, is the
 * org's own or for every org (org 0), and its condition (a field and the value the bill holds in
 * it; none when blank) is met. The org's own rules come first, then conditional ones.
 */
package kd.bos.servicehelper.coderule;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.coderule.api.CodeRuleEntryInfo;
import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class CodeRuleServiceHelper {
    private static final DBRoute ROUTE = DBRoute.of("basedata");

    /** The rule that numbers the bill, or null when none applies. */
    public static CodeRuleInfo getCodeRule(String entityNumber, DynamicObject dataObject, String orgId) {
        DataSet rules = DB.queryDataSet("coderule", ROUTE, "SELECT fid, fnumber, fcondfield, fcondvalue FROM t_bos_coderule"
                + " WHERE fbizobjectid = ? AND fenable = '1' AND forgid IN (?, 0) ORDER BY forgid DESC, fcondfield DESC, fid",
                new Object[]{entityNumber, Long.valueOf(orgId)});
        for (Row rule : rules) {
            String condField = rule.getString("fcondfield");
            if (condField != null && !condField.isEmpty()
                    && !String.valueOf(rule.getString("fcondvalue")).equals(dataObject.getString(condField))) {
                continue;
            }
            CodeRuleInfo info = new CodeRuleInfo();
            info.setId(rule.getLong("fid"));
            info.setNumber(rule.getString("fnumber"));
            DataSet entries = DB.queryDataSet("coderule", ROUTE, "SELECT fattributetype, fvalueattribute, fvalue, flength"
                    + " FROM t_bos_coderuleentry WHERE fid = ? ORDER BY fseq", new Object[]{info.getId()});
            for (Row entry : entries) {
                CodeRuleEntryInfo entryInfo = new CodeRuleEntryInfo();
                entryInfo.setAttributeType(entry.getString("fattributetype"));
                entryInfo.setValueAtribute(entry.getString("fvalueattribute"));
                entryInfo.setValue(entry.getString("fvalue"));
                entryInfo.setLength(entry.getInteger("flength"));
                info.getRuleEntry().add(entryInfo);
            }
            return info;
        }
        return null;
    }
}
