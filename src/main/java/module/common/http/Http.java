/*
 * Lazily builds one shared Apache DefaultHttpClient and hands the same instance to every caller.
 * getInstance is synchronized, so concurrent first calls create only one.
 */
package module.common.http;

import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

/**
 *
 * <br/>类描述: 单列模式http请求
 */
public class Http {
    static DefaultHttpClient httpclient;
    public static synchronized DefaultHttpClient getInstance() {
        if (httpclient == null) {
            DefaultHttpClient first = new DefaultHttpClient();
            first.getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.RFC_2109);
            ClientConnectionManager mgr = first.getConnectionManager();
            HttpParams params = first.getParams();
            // A throwaway client supplies the default params, with the RFC 2109 cookie policy, and
            // its scheme registry. The kept client wraps them in a ThreadSafeClientConnManager so
            // threads can share it.
            httpclient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, mgr.getSchemeRegistry()), params);
        }
        return httpclient;
    }
}
