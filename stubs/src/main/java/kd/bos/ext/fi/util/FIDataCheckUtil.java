/* Stand-in for the platform's data-check results: saveResult keeps what it is given. */
package kd.bos.ext.fi.util;

import java.util.ArrayList;
import java.util.List;

public class FIDataCheckUtil {
    private static final List<String[]> RESULTS = new ArrayList<>();
    private static volatile boolean stop;

    public static boolean isStop() {
        return stop;
    }

    public static void setStop(boolean value) {
        stop = value;
    }

    public static synchronized void saveResult(String checkKey, String appId, boolean success, String message, String taskClass) {
        RESULTS.add(new String[]{checkKey, appId, String.valueOf(success), message, taskClass});
    }

    /** What was saved so far, each as {checkKey, appId, success, message, taskClass}. */
    public static synchronized List<String[]> getResults() {
        return new ArrayList<>(RESULTS);
    }

    public static synchronized void clearResults() {
        RESULTS.clear();
    }
}
