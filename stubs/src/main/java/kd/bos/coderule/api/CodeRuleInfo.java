/* Stand-in for the platform's code rule: the numbering rule of an entity, its parts in order. */
package kd.bos.coderule.api;

import java.util.ArrayList;
import java.util.List;

public class CodeRuleInfo {
    private long id;
    private String number;
    private final List<CodeRuleEntryInfo> ruleEntry = new ArrayList<>();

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
}
