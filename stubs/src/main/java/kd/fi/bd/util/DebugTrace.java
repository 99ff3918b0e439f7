/* Stand-in for the finance base library's debug tracing switch: the system property "gl.debugtrace". */
package kd.fi.bd.util;

public class DebugTrace {
    public static boolean enable() {
        return Boolean.getBoolean("gl.debugtrace");
    }
}
