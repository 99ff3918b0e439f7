/* Stand-in for the platform's localised text: one text for every language. */
package kd.bos.dataentity.entity;

public class LocaleString {
    private String value;

    public LocaleString() {
    }

    public LocaleString(String value) {
        this.value = value;
    }

    public String getLocaleValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
