/* Stand-in for the platform's thread pools: one pool of daemon threads per task type. */
package kd.bos.ext.fi.thread;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import kd.bos.context.RequestContext;

public class ThreadService {
    private static final Map<TaskType, ExecutorService> POOLS = new EnumMap<>(TaskType.class);

    public static synchronized <T> Future<T> submit(Callable<T> task, TaskType type) {
        return POOLS.computeIfAbsent(type, t -> Executors.newFixedThreadPool(4, r -> {
            Thread thread = new Thread(r, "fi-" + t.name().toLowerCase());
            thread.setDaemon(true);
            return thread;
        })).submit(task);
    }

    public static <T> Future<T> submit(Callable<T> task, TaskType taskType, RequestContext context) {
        return submit(task, taskType);
    }
}
