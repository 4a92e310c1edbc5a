/*
 * Runs the inherited client's asynchronous work by handing each task to ExecutorCenter.execute.
 */
package com.melrirel.ws;

import com.torriren.util.ExecutorCenter;

public class WebServiceAsyncClient extends WebServiceClient {

	public WebServiceAsyncClient(String endPoint) {
		super(endPoint);
	}

	@Override
	protected void asyncExec(Runnable task) {
		ExecutorCenter.execute(task);
	}
   
}
