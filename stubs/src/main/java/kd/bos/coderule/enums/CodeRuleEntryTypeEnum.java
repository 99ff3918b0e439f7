/* Stand-in for the platform's kinds of code-rule parts. */
package kd.bos.coderule.enums;

public enum CodeRuleEntryTypeEnum {
    TYPE_CONST("1"), TYPE_DATE("2"), TYPE_FIELD("3"), TYPE_SEQ("4"), TYPE_RANDOM_NUMBER("5");

    private final String value;

    CodeRuleEntryTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The kind with this value, or null. */
    public static CodeRuleEntryTypeEnum getEnums(String value) {
        for (CodeRuleEntryTypeEnum e : values()) {
            if (e.value.equals(value)) {
                return e;
            }
        }
        return null;
    }
}
