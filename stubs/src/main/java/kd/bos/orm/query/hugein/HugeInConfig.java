/* Stand-in for the platform's setting of how many values an IN filter takes before it is split. */
package kd.bos.orm.query.hugein;

public class HugeInConfig {
    public static int inThreshold() {
        return Integer.getInteger("gl.hugein.threshold", 1000);
    }
}
