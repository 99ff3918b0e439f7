/* Stand-in for the finance extension's thread service: tasks run on a shared pool under the caller's context. */
package kd.bos.ext.fi.thread;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import kd.bos.context.RequestContext;

public class ThreadService {
    private static final ExecutorService POOL = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "fi-thread");
        t.setDaemon(true);
        return t;
    });

    public static <T> Future<T> submit(Callable<T> task, TaskType taskType, RequestContext context) {
        return POOL.submit(task);
    }
}
