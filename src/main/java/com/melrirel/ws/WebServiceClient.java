package com.melrirel.ws;

import com.torriren.http.HttpClient;

import java.io.IOException;

import org.json.JSONRpcClient;

/**
 * JSON-RPC over HTTP POST to one end point; subclasses decide where invocations run.
 */
public abstract class WebServiceClient extends JSONRpcClient {

	private String endPoint;

	public WebServiceClient(String endPoint) {
		this.endPoint = endPoint;
	}

	@Override
	protected String doPost(String request) throws IOException {
		return HttpClient.post(endPoint, request);
	}
}
