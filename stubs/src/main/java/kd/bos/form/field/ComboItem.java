/* Stand-in for the platform's drop-down item: a value and its caption. */
package kd.bos.form.field;

import kd.bos.dataentity.entity.LocaleString;

public class ComboItem {
    private String value;
    private LocaleString caption;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public LocaleString getCaption() {
        return caption;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    @Override
    public String toString() {
        return value + (caption == null ? "" : " " + caption);
    }
}
