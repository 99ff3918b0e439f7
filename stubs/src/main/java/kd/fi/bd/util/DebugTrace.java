/* Stand-in for the finance base library's debug switch: on when the system property "gl.debugtrace" is true. */
package kd.fi.bd.util;

public class DebugTrace {
    public static boolean enable() {
        return Boolean.getBoolean("gl.debugtrace");
    }
}
