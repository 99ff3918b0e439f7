/* Stand-in for the platform's log factory: writes to java.util.logging. */
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogFactory {
    public static Log getLog(Class<?> type) {
        return getLog(type.getName());
    }

    public static Log getLog(String name) {
        Logger logger = Logger.getLogger(name);
        return new Log() {
            private String format(String format, Object... args) {
                StringBuilder sb = new StringBuilder();
                int arg = 0;
                int i = 0;
                while (i < format.length()) {
                    if (format.startsWith("{}", i) && args != null && arg < args.length) {
                        sb.append(args[arg++]);
                        i += 2;
                    } else {
                        sb.append(format.charAt(i++));
                    }
                }
                return sb.toString();
            }

            public void info(String msg) {
                logger.info(msg);
            }

            public void info(String format, Object... args) {
                logger.info(format(format, args));
            }

            public void warn(String msg) {
                logger.warning(msg);
            }

            public void warn(String format, Object... args) {
                logger.warning(format(format, args));
            }

            public void error(String msg) {
                logger.severe(msg);
            }

            public void error(String msg, Throwable t) {
                logger.log(Level.SEVERE, msg, t);
            }

            public void error(String format, Object... args) {
                logger.severe(format(format, args));
            }

            public void error(Throwable t) {
                logger.log(Level.SEVERE, t.getMessage(), t);
            }

            public boolean isInfoEnabled() {
                return logger.isLoggable(Level.INFO);
            }

            public boolean isDebugEnabled() {
                return logger.isLoggable(Level.FINE);
            }

            public void debug(String msg) {
                logger.fine(msg);
            }

            public void debug(String format, Object... args) {
                logger.fine(format(format, args));
            }
        };
    }
}
