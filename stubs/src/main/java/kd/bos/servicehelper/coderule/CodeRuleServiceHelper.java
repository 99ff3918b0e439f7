/*
 * Stand-in for the platform's code-rule service helper. The code rules are data (t_bos_coderule and
 * its parts t_bos_coderuleentry). A rule applies to a bill of its entity when it is enabled, is the
 * org's own or for every org (org 0), and its condition (a field and the value the bill holds in
 * it; none when blank) is met. The org's own rules come first, then conditional ones.
 */
package kd.bos.servicehelper.coderule;

import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.coderule.service.CodeRuleServiceImp;
import kd.bos.dataentity.entity.DynamicObject;

public class CodeRuleServiceHelper {
    /** The rule that numbers the bill, or null when none applies. */
    public static CodeRuleInfo getCodeRule(String entityNumber, DynamicObject dataObject, String orgId) {
        return new CodeRuleServiceImp().getCodeRule(entityNumber, dataObject, orgId);
    }
}
