/*
 * Runnable type accepted by HttpTaskManager.doTask and stored by TaskQueue.
 */
package com.torriren.http;

public interface Task extends Runnable {
}
