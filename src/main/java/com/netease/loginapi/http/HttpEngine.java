package com.netease.loginapi.http;

import com.netease.loginapi.NELog;
import com.netease.loginapi.protocol.NEProtocol;


import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * http网络请求引擎
 */
public final class HttpEngine {

    /** Tag */
    private static final String TAG = HttpEngine.class.toString();

    /** Content type for text json */
    private static final String CONTENT_TYPE_TEXT_JSON = "text/json";

    /** Content type for application json */
    private static final String APPLICATION_JSON = "application/json";

    /** Applicaton instance */
    private static volatile HttpEngine instance;

    /** Default http client */
    private DefaultHttpClient client;

    /** Constructor */
    private HttpEngine() throws Exception {
        // The limits are 20 s to connect, 60 s of socket inactivity while reading, and 60 s to
        // wait for a free pooled connection, with an 8192-byte socket buffer.
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 20 * 1000);
        HttpConnectionParams.setSoTimeout(httpParams, 60 * 1000);
        HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
        HttpProtocolParams.setUseExpectContinue(httpParams, true);
        ConnManagerParams.setTimeout(httpParams, 60 * 1000);

        SchemeRegistry schReg = new SchemeRegistry();
        schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
        // The browser-compatible verifier decides which certificate host names match the requested
        // https host.
        sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        schReg.register(new Scheme("https", sslSocketFactory, 443));

        // The thread-safe manager hands each concurrent request its own pooled connection, so the
        // one client can be shared.
        ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
                httpParams, schReg);
        client = new DefaultHttpClient(conMgr, httpParams);
    }

    /**
     * 获取实例
     */
    public static HttpEngine getInstance() throws Exception {
        // The lock-free fast path depends on the field being volatile, so other threads see a
        // fully built engine. If the constructor throws, the field stays null and the next call
        // tries again.
        if (instance != null)
            return instance;

        synchronized(HttpEngine.class) {
            if (instance == null)
                instance = new HttpEngine();
            return instance;
        }
    }

    /**
     * 发送get请求获取响应数据
     * @return 响应数据
     */
    public String doRequestGet(String url) throws Exception {
        // A path such as "/interfaces/mob/checkToken.do?id=..." becomes BASE_DOMAIN plus that
        // path. A null url throws NullPointerException here.
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = NEProtocol.BASE_DOMAIN + url;
        }
        HttpGet get = new HttpGet(url);
        get.addHeader("yd-version", "1.1");
        HttpEntity entity = doFetchHttpEntity(get);

        // The body is decoded with the charset named in the response's Content-Type, or ISO-8859-1
        // when none is given.
        return EntityUtils.toString(entity);
    }

    /**
     * 发送get请求获取单点登录的票据
     * @return 响应数据
     */
    public String doRequestGetSSOTickets(String url, String meta) throws Exception {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = NEProtocol.BASE_DOMAIN + url;
        }
        HttpGet get = new HttpGet(url);
        get.addHeader("yd-version", "1.1");
        // The caller's meta string travels as its own header, next to the version header.
        get.addHeader("yd-meta", meta);
        HttpEntity entity = doFetchHttpEntity(get);

        return EntityUtils.toString(entity);
    }

    /**
     * 发送post请求
     * @return 响应数据
     */
    public String doRequestPost(String url, String jsonData) throws Exception {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = NEProtocol.BASE_DOMAIN + url;
        }

        HttpPost post = new HttpPost(url);
        post.addHeader("yd-version", "1.1");

        // With null jsonData the POST is sent with no body and without the barb header.
        if (jsonData != null) {
            post.addHeader("barb", "true");
            // The JSON text is encoded as UTF-8 bytes and labelled text/json.
            StringEntity reqEntity = new StringEntity(jsonData, HTTP.UTF_8);
            reqEntity.setContentType(CONTENT_TYPE_TEXT_JSON);
            reqEntity.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE,
                    APPLICATION_JSON));
            post.setEntity(reqEntity);
        }

        HttpEntity entity = doFetchHttpEntity(post);

        return EntityUtils.toString(entity);
    }

    /**
     * 真正处理http请求的部分
     */
    private HttpEntity doFetchHttpEntity(HttpUriRequest request) throws Exception {
        // Network errors and timeouts from execute propagate to the caller as exceptions.
        HttpResponse rsp = client.execute(request);
        StatusLine status = rsp.getStatusLine();
        int stateCode = status.getStatusCode();

        // Statuses 200 through 300 inclusive count as success. For example, 204 returns its
        // entity, which may be null, while 404 falls through to the throw.
        if (stateCode >= HttpStatus.SC_OK
                && stateCode <= HttpStatus.SC_MULTIPLE_CHOICES) {
            return rsp.getEntity();
        }

        NELog.e(TAG, "status code is " + stateCode);
        // The status is logged first, and the error entity goes into the exception so the caller
        // can still read the server's error body.
        throw new HttpCodeException(status, rsp.getEntity());

    }
}
