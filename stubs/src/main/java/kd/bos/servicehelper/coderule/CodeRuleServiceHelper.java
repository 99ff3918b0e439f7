/*
 * Stand-in for the platform's code-rule service helper: the rule that numbers a bill of an org.
 * Only the member the account-book save calls; no code rules are kept here yet, so no bill has one.
 */
package kd.bos.servicehelper.coderule;

import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.dataentity.entity.DynamicObject;

public class CodeRuleServiceHelper {
    public static CodeRuleInfo getCodeRule(String entityNum, DynamicObject dataEntity, String orgId) {
        return null;
    }
}
