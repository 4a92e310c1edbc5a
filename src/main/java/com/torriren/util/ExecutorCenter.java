/*
 * Shared thread pool that keeps two threads alive; a SynchronousQueue hands tasks straight over,
 * so busy pools grow unbounded and extra threads exit after 60 idle seconds.
 */
package com.torriren.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorCenter {
	
	public final static ExecutorService executor = new ThreadPoolExecutor(2, Integer.MAX_VALUE, 
			60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
	
	public static void execute(Runnable runnable){
		executor.execute(runnable);
	}

}
