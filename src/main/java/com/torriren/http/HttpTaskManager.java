/*
 * Lazily created singleton that hands Task runnables to a shared fixed pool of five threads.
 * doTask returns at once, and each task's run executes later on a pool thread.
 */
package com.torriren.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpTaskManager {

    private static TaskQueue taskQueue;
    private static ExecutorService threadPool = Executors.newFixedThreadPool(5);

    private static HttpTaskManager httpTaskManager = null;

    public static HttpTaskManager getInstance() {
        if (null == httpTaskManager) {
            httpTaskManager = new HttpTaskManager();
            taskQueue = new TaskQueue();
        }
        return httpTaskManager;
    }

    private HttpTaskManager() {
    }

    public void doTask(Task task) {
        // submit captures any exception thrown by run inside the returned Future, which is
        // discarded here, so such failures do not reach the caller.
        threadPool.submit(task);
    }
}
