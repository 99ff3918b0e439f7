/*
 * Stand-in for the platform's huge-IN setting: above this many values an IN list is handled as a
 * huge IN. The threshold is the system property gl.hugein.threshold (default 100).
 */
package kd.bos.orm.query.hugein;

public class HugeInConfig {
    public static int inThreshold() {
        return Integer.getInteger("gl.hugein.threshold", 100);
    }
}
