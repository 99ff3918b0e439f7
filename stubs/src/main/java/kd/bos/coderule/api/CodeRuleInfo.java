/* Stand-in for the platform's code rule: the numbering rule of an entity, its parts in order. */
package kd.bos.coderule.api;

import java.util.ArrayList;
import java.util.List;

public class CodeRuleInfo {
    private long id;
    private String number;
    private final List<CodeRuleEntryInfo> ruleEntry = new ArrayList<>();
    private String bizObjectId;
    private long orgId;
    private boolean isModifiable;
    private String condField = "";
    private String condValue = "";

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public List<CodeRuleEntryInfo> getRuleEntry() {
        return ruleEntry;
    }

    /** The entity the rule numbers. */
    public String getBizObjectId() {
        return bizObjectId;
    }

    public void setBizObjectId(String bizObjectId) {
        this.bizObjectId = bizObjectId;
    }

    /** The org the rule is for, 0 for every org. */
    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    /** Whether a number typed on the bill may stand instead of a generated one. */
    public boolean getIsModifiable() {
        return isModifiable;
    }

    public void setIsModifiable(boolean isModifiable) {
        this.isModifiable = isModifiable;
    }

    /** The field of the rule's condition ("" when the rule has none) and the value a bill must hold in it. */
    public String getCondField() {
        return condField;
    }

    public void setCondField(String condField) {
        this.condField = condField == null ? "" : condField;
    }

    public String getCondValue() {
        return condValue;
    }

    public void setCondValue(String condValue) {
        this.condValue = condValue == null ? "" : condValue;
    }
}
