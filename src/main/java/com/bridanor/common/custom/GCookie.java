/*
 * Copies, writes and clears cookies in the WebView's shared CookieManager. Each method calls
 * CookieSyncManager.createInstance before use, because CookieSyncManager.getInstance() throws
 * without it, and calls sync() after each change to flush it. A single cookie is written as
 * "name=value; domain=d" with d as the URL, and the private three-argument setCookie fixes d to
 * Constant.DOMAIN. initCookies carries Apache HTTP client cookies into the WebView store.
 * removeLoginCookies clears session cookies and serviceToken, then restores the marker cookie from
 * initSettingCookies.
 */
package com.bridanor.common.custom;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.bridanor.app.Constant;
import com.bridanor.common.log.GLogUtil;

import java.net.URI;
import java.util.List;

import org.apache.http.cookie.Cookie;

public class GCookie {

    private static String TAG = GCookie.class.getSimpleName();

    private static void setCookie(Context context, String key, String value) {
        setCookie(context, key, value, Constant.DOMAIN);
    }

    public static void setCookie(Context context, String key, String value, String domain) {
        CookieManager cookieManager = null;
        CookieSyncManager.createInstance(context);
        cookieManager = CookieManager.getInstance();
        if (cookieManager != null) {
            // For key "userId", value "42" and domain d, the stored string is "userId=42;
            // domain=d".
            cookieManager.setCookie(domain, key + "=" + value + "; domain=" + domain);
            GLogUtil.debug(TAG, "set Cookie: " + domain);
        }
        CookieSyncManager.getInstance().sync();
    }

    public static void setLoginCookies(Context context) {
        String value = GStore.getInst().getString("userid");
        // With no stored userid, or an empty one, nothing is written and any userId cookie already
        // present stays.
        if (value != null && !"".equals(value)) {
            setCookie(context, "userId", value);
        }
    }

    public static void  initSettingCookies(Context context){
        setCookie(context,"Android_native","platform");
    }

    public static void initCookies(Context context, List<Cookie> cookies) {
        GLogUtil.debug(TAG,"initCookies:"+cookies.size());
        String scookie = "";
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if(cookieManager!=null){
            for(Cookie tmp : cookies){
                // Each pass builds one cookie's string and the reset below clears it, so cookies
                // are set one at a time and never concatenated.
                scookie += tmp.getName() + "=" + tmp.getValue() + "; domain=" + tmp.getDomain();
                // When UPDATESERVER is null or empty, every cookie is copied. Otherwise a cookie
                // is skipped when its domain is a substring of UPDATESERVER.
                if(Constant.UPDATESERVER == null || "".equals(Constant.UPDATESERVER) || !Constant.UPDATESERVER.contains(tmp.getDomain())){
                	GLogUtil.debug(TAG,"scookie:"+scookie);
                	cookieManager.setCookie(tmp.getDomain(),scookie);
                	if(Constant.ECSERVER.contains(tmp.getDomain())){
                		// Each matching cookie overwrites the "cookie" entry, so with several
                		// ECSERVER cookies only the last one in the list is kept.
                		GStore.getInst().putObject("cookie", scookie);
                	}
                }
                scookie = "";
            }
        }
        CookieSyncManager.getInstance().sync();
    }

    public static void removeLoginCookies(Context context) {
        GLogUtil.debug("HostManager", "remove login cookie");
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookie();
        // The sync below relies on this call having run createInstance.
        removeCookie(context, "serviceToken", Constant.DOMAIN);
        CookieSyncManager.getInstance().sync();
        initSettingCookies(context);
    }

    private static void removeCookie(Context context, String key, String domain) {
        GLogUtil.debug(TAG, "remove Cookie: " + domain + ": " + key);
        CookieManager cookieManager;
        cookieManager = CookieManager.getInstance();
        CookieSyncManager.createInstance(context);
        String cookiestring = cookieManager.getCookie(domain);
        if (cookiestring != null) {
            // A header such as "a=1; b=2" splits to "a=1" and " b=2", hence the trim. An entry
            // "key=" splits to a single element, so a cookie with an empty value is never matched.
            String[] cookies = cookiestring.split(";");
            for (String cookie : cookies) {
                String[] kv = cookie.split("=");
                if (kv.length >= 2 && TextUtils.equals(kv[0].trim(), key)) {
                    // Overwrites the cookie with an empty value and a past expiry, so the store
                    // drops it.
                    cookieManager.setCookie(domain, key + "=;domain=" + domain + ";expires=-1");
                    CookieSyncManager.getInstance().sync();
                }
            }
        }
    }

    public static void removeCookie(Context context){
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
        GLogUtil.info(TAG,"removeCookie ");
        CookieSyncManager.getInstance().sync();
    }

    public static String getCookies(Context context,String url){
        String cookie = null;
        CookieManager cookieManager = CookieManager.getInstance();
        // URI.create throws IllegalArgumentException for a malformed string and
        // NullPointerException for null.
        URI uri = URI.create(url);
        cookie = cookieManager.getCookie(uri.toString());

        return cookie;
    }
}
