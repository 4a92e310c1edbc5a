/*
 * First-in, first-out list of tasks: putTask appends to the end, and getTask removes and returns
 * the oldest task, or null when the list is empty.
 */
package com.torriren.http;

import java.util.LinkedList;
import java.util.List;

public class TaskQueue {

    private List<Task> queue = new LinkedList<Task>();

    public Task getTask() {
        return queue.size() > 0 ? queue.remove(0) : null;
    }

    public void putTask(Task task) {
        queue.add(task);
    }

    public int size() {
        return queue.size();
    }
}
