/* Stand-in for the finance base library's common-assist definition: its key and value-source entity. */
package kd.fi.bd.vo;

public class CommonAssist {
    public final String key;
    public final String valueSource;

    public CommonAssist(String key, String valueSource) {
        this.key = key;
        this.valueSource = valueSource;
    }
}
