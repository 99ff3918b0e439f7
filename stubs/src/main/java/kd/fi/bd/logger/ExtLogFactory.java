/* Stand-in for the finance base library's logger factory: a logger whose lines carry a prefix. */
package kd.fi.bd.logger;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class ExtLogFactory {
    public static Log getLog(Class<?> type) {
        return LogFactory.getLog(type);
    }

    public static Log getLog(Class<?> type, String prefix) {
        return LogFactory.getLog(type.getName() + prefix);
    }
}
