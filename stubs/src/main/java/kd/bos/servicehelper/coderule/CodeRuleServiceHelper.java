/* Stand-in for the platform's code-rule service helper: the rule that numbers a bill of an org. */
package kd.bos.servicehelper.coderule;

import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.coderule.service.CodeRuleServiceImp;
import kd.bos.dataentity.entity.DynamicObject;

public class CodeRuleServiceHelper {
    public static CodeRuleInfo getCodeRule(String entityNum, DynamicObject dataEntity, String orgId) {
        return new CodeRuleServiceImp().getCodeRule(entityNum, dataEntity, orgId);
    }
}
