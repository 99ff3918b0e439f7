/* Stand-in for the platform's code rule: the numbering rule of an entity, its parts in order. */
package kd.bos.coderule.api;

import java.util.ArrayList;
import java.util.List;

public class CodeRuleInfo {
    private final List<CodeRuleEntryInfo> ruleEntry = new ArrayList<>();
    private boolean isModifiable;

    public List<CodeRuleEntryInfo> getRuleEntry() {
        return ruleEntry;
    }

    /** Whether a number typed on the bill may stand instead of a generated one. */
    public boolean getIsModifiable() {
        return isModifiable;
    }
}
