package com.torriren.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.json.JSONRpcException;
import org.json.JSONRpcInvocation;
import org.junit.Test;

import com.melrirel.common.result.ServerInfo;
import com.torriren.AppTest;
import com.torriren.http.HttpClient;
import com.torriren.http.LogicHttpTask;

/** Every backend call is POSTed by HttpClient; an end point that gives no answer is told as 594. */
public class HttpClientTest extends AppTest {

	private static Object call(String endPoint) throws JSONRpcException {
		HttpClient c = new HttpClient(endPoint);
		return c.execute(new LogicHttpTask(new JSONRpcInvocation(1, "ds.reportClientVersion",
				new Object[] { "android", "zh_CN", "1.0", "arm" }), null, c));
	}

	@Test
	public void postsTheCallAndTellsAMissingAnswer() throws Exception {
		ServerInfo info = (ServerInfo) call("http://ds.service.example:8080/DsWebService/JSON-RPC");
		assertTrue(info.logicalServerURL, info.logicalServerURL.endsWith("/DsWebService/JSON-RPC"));
		// no body (HTTP 404), and no server at all (after the retry)
		for (String url : new String[] { "http://ds.service.example:8080/none", "http://ds.service.example:1/" }) {
			try {
				call(url);
				fail(url);
			} catch (JSONRpcException e) {
				assertEquals(url, 594, e.code);
			}
		}
	}
}
