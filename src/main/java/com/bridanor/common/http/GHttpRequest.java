/*
 * Wraps Apache HttpClient to send GET and form-encoded POST requests and return the response body
 * as a string. Every method that executes a request shares one static DefaultHttpClient. It is
 * built lazily by getHttpClient, and after a transport failure its connection manager is shut down
 * and the field is set to null, so the next call builds a new client. A body is returned only for
 * status 200; any other status gives an empty string. The HttpParam-based sendPost adds a
 * JSESSIONID cookie from GStore, passes the client's cookie store to GApplication after a
 * successful "LOGIN" call, and turns failures into BaseException codes. The map-based sendPost
 * logs failures and returns "" instead.
 */
package com.bridanor.common.http;

import android.content.Context;

import com.bridanor.common.base.BaseException;
import com.bridanor.common.custom.GApplication;
import com.bridanor.common.custom.GStore;
import com.bridanor.common.log.GLogUtil;
import com.bridanor.common.util.NetworkManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SchemeRegistryFactory;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * 描述: 获得网络HTML请求的帮助类
 */
public class GHttpRequest {
    private final static String TAG = "GHttpRequest";

    // 最大连接数
    private final static int DEFAULT_MAX_CONNECTIONS = 30;
    // 默认的Socket缓存大小
    private final static int DEFAULT_SOCKET_BUFFER_SIZE = 8192;
    // 请求超时
    private final static int REQUEST_TIMEOUT = 10 * 1000;
    /**
     * The _G timeouts (20 s to connect, 60 s to read) are used when NetworkManager supplies a
     * proxy host; otherwise 10 s and 30 s apply.
     */
    private final static int REQUEST_TIMEOUT_G = 20 * 1000;
    // 读取数据超时
    private final static int SO_TIMEOUT = 30 * 1000;
    private final static int SO_TIMEOUT_G = 60 * 1000;
    /**
     * Created by whichever request method runs first, using that call's context to choose the
     * proxy and timeouts; that choice lasts until an error handler or shutdown() sets the field
     * back to null.
     */
    private static DefaultHttpClient httpClient = null;

    public String httpGet(String url) throws ClientProtocolException,
            IOException, URISyntaxException {
        // Uses the application context and sends no extra headers.
        return httpGet(url, null, GApplication.getInstance().getContext());
    }

    public String httpGet(String url, List<Header> headlist, Context context)
            throws ClientProtocolException, IOException, URISyntaxException {
        if (httpClient == null)
            httpClient = (DefaultHttpClient) getHttpClient(context);
        HttpGet httpGet = new HttpGet();
        // Only spaces are encoded (as %20); any other illegal character makes new URI throw
        // URISyntaxException.
        httpGet.setURI(new URI(url.replaceAll(" ", "%20")));
        if (headlist != null) {
            for (Header header : headlist) {
                httpGet.addHeader(header);
            }
        }
        StringBuffer sb = new StringBuffer();
        HttpResponse httpResponse = httpClient.execute(httpGet);
        // For a status other than 200 the buffer stays empty, so the caller receives "" rather
        // than an exception.
        if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            BufferedReader bufreader = new BufferedReader(
                    new InputStreamReader(httpResponse.getEntity().getContent()));
            String line;
            // readLine drops line terminators, so a multi-line body is returned joined: "a\nb"
            // becomes "ab".
            while ((line = bufreader.readLine()) != null) {
                sb.append(line);
            }
            bufreader.close();
        }
        // Aborting frees the connection whether or not the body was read.
        httpGet.abort();
        return sb.toString();
    }

    public void httpGetOnly(String url, Context context)
            throws ClientProtocolException, IOException, URISyntaxException {
        if (httpClient == null)
            httpClient = (DefaultHttpClient) getHttpClient(context);
        // Unlike httpGet, the URL is used as given, and the response is discarded.
        HttpGet httpGet = new HttpGet(url);
        try {
            // Exceptions from execute are printed and swallowed, so the caller cannot tell whether
            // the request succeeded.
            httpClient.execute(httpGet);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String httpPost(String url) throws ClientProtocolException,
            IOException, URISyntaxException {
        return httpPost(url, null, null);
    }

    public String httpPost(String url, List<Header> headlist)
            throws ClientProtocolException, IOException, URISyntaxException {
        return httpPost(url, headlist, null);
    }

    public String httpPost(String url, List<Header> headlist,
                           List<NameValuePair> pairlist) throws ClientProtocolException,
            IOException, URISyntaxException {
        return null;
    }

    /**
     * 简单的method为get的http请求,需要url和头
     *
     * @param url
     * @param headers
     * @param context
     * @return
     * @throws ClientProtocolException
     * @throws IOException
     */
    public static String sendGet(String url, Map<String, String> headers,
                                 Context context) throws ClientProtocolException, IOException {

        if (httpClient == null) {
            httpClient = (DefaultHttpClient) getHttpClient(context);
        }

        HttpGet httpGet = new HttpGet(url);
        String retValue = "";
        if (headers != null) {
            // assembHead turns the map into a header array; setHeaders replaces any headers
            // already on the request.
            httpGet.setHeaders(assembHead(headers));
        }

        HttpResponse httpResponse = httpClient.execute(httpGet);
        if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            // EntityUtils keeps the body intact, including newlines, and decodes it with the
            // charset from the response's Content-Type, falling back to ISO-8859-1 when none is
            // given.
            retValue = EntityUtils.toString(httpResponse.getEntity());
        }
        httpGet.abort();
        return retValue;
    }

    /**
     * 简单的method为post的http请求
     *
     * @param param
     * @param context
     * @return
     */
    public static String sendPost(HttpParam param, Context context) throws BaseException {
        String retValue = "";
        if (httpClient == null)
            httpClient = (DefaultHttpClient) getHttpClient(context);
        List<NameValuePair> value = new ArrayList<NameValuePair>();
        value = param.getParas();
        GLogUtil.debug("GHttpRequest", param.getFuncid() + "/" + param.getFinalUrl());
        HttpPost httpPost = new HttpPost(param.getFinalUrl());

        // Example: sessionid "abc" and cookie "x=1" give the header "JSESSIONID=abc;x=1"; without
        // a sessionid no Cookie header is sent, even if a "cookie" value is stored.
        Object obj = GStore.getInst().getObject("sessionid");

        if (obj != null) {
            String cookies = "JSESSIONID=" + obj.toString();
            obj = GStore.getInst().getObject("cookie");
            if (obj != null) {
                cookies += ";" + obj.toString();
            }
            GLogUtil.debug(TAG, "Cookie header set");
            httpPost.setHeader("Cookie", cookies);

        } else {
            GLogUtil.debug(TAG, "SESSIONID is null");
        }
        try {
            // The form is encoded as UTF-8, as in the map-based sendPost.
            UrlEncodedFormEntity uefe = new UrlEncodedFormEntity(value, "utf-8");
            httpPost.setEntity(uefe);

            HttpResponse httpResponse = httpClient.execute(httpPost);
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                retValue = EntityUtils.toString(httpResponse.getEntity());
                // Only a successful (200) call whose funcid is "LOGIN" passes the client's cookies
                // on to GApplication.
                if ("LOGIN".equals(param.getFuncid())) {
                    CookieStore mCookieStore = httpClient.getCookieStore();
                    GApplication.getInstance();
                    GApplication.initCookiesIfHaveNot(mCookieStore);
                }
            }
        } catch (ClientProtocolException e) {
            // ClientProtocolException and SocketTimeoutException both extend IOException, so they
            // must be caught before the IOException clause; codes are -3 protocol, -4 timeout, -5
            // other I/O and -6 anything else, and only the first three drop the shared client.
            e.printStackTrace();
            shutdown();
            throw new BaseException("-3", "网络连接失败, 请检查您的网络设置, 或稍候重试(ClientProtocolException)!");
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            shutdown();
            String res = "-4";
            String message = "服务器响应超时, 请检查您的网络设置, 或稍候重试(Send HttpRequest SocketTimeoutException)!";
            throw new BaseException(res, message);
        } catch (IOException e) {
            shutdown();
            e.printStackTrace();
            String res = "-5";
            String message = "网络连接失败, 请检查您的网络设置, 或稍候重试(Send HttpRequest IOException)!";
            throw new BaseException(res, message);
        } catch (Exception e) {
            e.printStackTrace();
            String res = "-6";
            String message = "网络连接失败, 请检查您的网络设置, 或稍候重试(send HttpRequest Exception)!";
            throw new BaseException(res, message);
        } finally {
            // Runs on success and on every failure, so the request is always aborted before the
            // method returns or throws.
            httpPost.abort();
        }
        return retValue;
    }


    /**
     * 简单的method为post的http请求
     *
     * @param url
     * @param parasMap
     * @param headers
     * @param context
     * @return
     */
    public static String sendPost(String url, Map<String, String> parasMap,
                                  Map<String, String> headers, Context context) {
        if (httpClient == null)
            httpClient = (DefaultHttpClient) getHttpClient(context);

        HttpPost httpPost = new HttpPost(url);
        String retValue = "";
        List<NameValuePair> value = new ArrayList<NameValuePair>();
        // Form fields follow the map's key order; a null map sends an empty form body.
        if (parasMap != null)
            for (String key : parasMap.keySet()) {
                value.add(new BasicNameValuePair(key, parasMap.get(key)));
            }

        try {
            // The form is encoded as UTF-8, as in the HttpParam sendPost.
            httpPost.setEntity(new UrlEncodedFormEntity(value, "utf-8"));
            if (headers != null)
                httpPost.setHeaders(assembHead(headers));
            HttpResponse httpResponse = httpClient.execute(httpPost);
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                retValue = EntityUtils.toString(httpResponse.getEntity());
            }
            httpPost.abort();
        } catch (ClientProtocolException e) {
            // Failures are logged and swallowed, so the caller gets "" exactly as for a non-200
            // reply; runtime exceptions are not caught here.
            GLogUtil.error(TAG, "Send HttpRequest ClientProtocolException");
            httpPost.abort();
            httpClient.getConnectionManager().shutdown();
            httpClient = null;
        } catch (SocketTimeoutException e) {
            GLogUtil.error(TAG, "Send HttpRequest SocketTimeoutException");
            httpPost.abort();
            httpClient.getConnectionManager().shutdown();
            httpClient = null;
        } catch (IOException e) {
            GLogUtil.error(TAG, "Send HttpRequest IOException");
            httpPost.abort();
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
                httpClient = null;
            }
        }
        return retValue;
    }

    /**
     * 组建http请求头
     *
     * @param headers
     * @return
     */
    public static Header[] assembHead(Map<String, String> headers) {
        // The array is sized to the map and filled in key order; an empty map gives an empty
        // array, and callers check for null before calling.
        Header[] allHeader = new BasicHeader[headers.size()];
        int k = 0;
        for (String key : headers.keySet()) {
            allHeader[k] = new BasicHeader(key, headers.get(key));
            k++;
        }
        return allHeader;
    }

    /**
     * Builds a new client on every call; caching it in the static field is left to the callers.
     */
    public static HttpClient getHttpClient(Context context) {
        BasicHttpParams httpParams = new BasicHttpParams();
        // 设置从连接池获取连接实例的超时
        ConnManagerParams.setTimeout(httpParams, 1000);
        // 设置每个路由的最大连接数
        ConnManagerParams.setMaxConnectionsPerRoute(httpParams,
                new ConnPerRouteBean(10));
        // 设置连接池的最大连接数
        ConnManagerParams.setMaxTotalConnections(httpParams,
                DEFAULT_MAX_CONNECTIONS);

        // 设置HTTP协议的版本
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(httpParams, "UTF-8");

        // 关闭旧连接检查
        HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);

        // 不自动处理重定向
        HttpClientParams.setRedirecting(httpParams, false);

        // Every request from this client carries the User-Agent "Android client".
        HttpProtocolParams.setUserAgent(httpParams, "Android client");
        HttpConnectionParams.setTcpNoDelay(httpParams, true);
        HttpConnectionParams.setSocketBufferSize(httpParams,
                DEFAULT_SOCKET_BUFFER_SIZE);

        // A thread-safe pool with the limits above (http and https registered), so overlapping
        // requests each get their own connection.
        HttpClient httpClient = new DefaultHttpClient(
                new ThreadSafeClientConnManager(httpParams, SchemeRegistryFactory.createDefault()), httpParams);
        // A non-null host becomes the default proxy route and selects the longer _G timeouts. The
        // timeouts are set on httpParams after the client is built, and they still apply because
        // the client was given this same params object.
        HttpHost host = NetworkManager.getHttpHost(context);
        if (host != null) {
            // 设置超时
            HttpConnectionParams.setConnectionTimeout(httpParams,
                    REQUEST_TIMEOUT_G);
            HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT_G);
            HttpHost para = (HttpHost) httpClient.getParams().getParameter(
                    "http.route.default-proxy");
            if (para != null)
                httpClient.getParams().removeParameter(
                        "http.route.default-proxy");
            httpClient.getParams().setParameter("http.route.default-proxy",
                    host);
        } else {
            // 设置超时
            HttpConnectionParams.setConnectionTimeout(httpParams,
                    REQUEST_TIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
        }

        return httpClient;
    }

    /**
     * 功能描述：添加url参数，并编码url参数。
     *
     * @param origin 原始url
     * @param paras  请求参数
     * @return
     */
    protected static String appendUrl(String origin, List paras) {
        // A null origin is rejected at once instead of failing later inside StringBuilder.
        if (origin == null) {
            throw new NullPointerException("origin is not allowed null");
        }
        StringBuilder url = new StringBuilder(origin);
        if (paras != null) {
            String urlParas = URLEncodedUtils.format(paras, "utf-8");
            if (urlParas != null && urlParas.length() > 0) {
                if (origin.contains("?")) {
                    url.append("&");
                } else {
                    url.append("?");
                }
                url.append(urlParas);
            }
        }
        return url.toString();
    }

    /**
     * Closes all pooled connections and clears the field, so the next request builds a fresh
     * client using that call's context.
     */
    private static void shutdown() {
        if (httpClient != null) {
            httpClient.getConnectionManager().shutdown();
            httpClient = null;
        }
    }
}
