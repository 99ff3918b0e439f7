/* Stand-in for the platform's code-rule entry: one part of a number. */
package kd.bos.coderule.api;

public class CodeRuleEntryInfo {
    private String valueAtribute = "";

    /** The bill field a field part reads, "" when none. */
    public String getValueAtribute() {
        return valueAtribute;
    }
}
