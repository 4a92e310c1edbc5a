package com.torriren.http;

import com.torriren.global.GlobalField;
import com.torriren.util.Utils;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * JSON-RPC over HTTP: each request's JSON text is POSTed to the end point and the response body
 * is returned.
 */
public class HttpClient extends JSONRpcClient {

    private String endPoint;

    public HttpClient(String endPoint) {
        this.endPoint = endPoint;
    }

    /**
     * With blRetry, a request that fails with an IOException is sent once more.
     */
    @Override
    protected String doPost(String request, boolean blRetry) throws IOException {
        try {
            return post(endPoint, request);
        } catch (IOException e) {
            if (!blRetry) {
                throw e;
            }
            return post(endPoint, request);
        }
    }

    public static String post(String url, String body) throws IOException {
        HttpPost post = new HttpPost(url);
        post.setEntity(new StringEntity(body, "UTF-8"));
        return send(post);
    }

    /**
     * Goes through the carrier WAP proxy when Utils.isNeedProxy() holds, as the downloads in Utils
     * do. Returns the body of a 200 answer, null for any other status.
     */
    public static String send(HttpUriRequest request) throws IOException {
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            if (Utils.isNeedProxy()) {
                client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
                        new HttpHost(GlobalField.hostUrl, GlobalField.hostPort, "http"));
            }
            HttpResponse response = client.execute(request);
            if (response.getStatusLine().getStatusCode() != 200) {
                return null;
            }
            return EntityUtils.toString(response.getEntity(), "UTF-8");
        } finally {
            client.getConnectionManager().shutdown();
        }
    }
}
