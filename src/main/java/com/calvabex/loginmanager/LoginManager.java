/*
 * Signs the user in against the configured login service and keeps the saved session usable. The
 * login URL comes from AppPrefs, falling back to the authentication URL when the login URL is
 * empty, and an empty result is treated as no login being needed. login posts form-encoded
 * credentials over HTTPS and reads a JSON reply that may be gzipped. On result 1 it passes the
 * returned products to ProductsTable before telling the listener. reLogin runs reLoginNow on a new
 * thread, which replays saved credentials, clears stale login flags, or calls doPianoLogin to
 * trade the refresh token for new tokens that parseJson stores.
 */
package com.calvabex.loginmanager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.calvabex.analytics.FBAnalytics;
import com.calvabex.database.ProductsTable;
import com.calvabex.mflib_common.R;
import com.calvabex.network.NetworkHelper;
import com.calvabex.utils.ConfigPrefs.AppPrefs;
import com.calvabex.utils.ConfigPrefs.UserPrefs;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.Utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginManager extends NetworkHelper {

    /**
     * Returns null when the noLogin resource is set, no login URL exists, the user is subscribed
     * to free content, no login flag is set, or anything throws. Otherwise it returns the name
     * tied to the first flag that is set, checked in the order isLoggedIn, isLoggedInWithFacebook,
     * getAuthorisation.
     */
    public static String getLoggedInUserName() {
        String userName = null;
        try {
            if(!MFApp.getMFAppContext().getResources().getBoolean(R.bool.noLogin)) {
                final AppPrefs appPrefs = new AppPrefs(MFApp.getMFAppContext());
                final UserPrefs userPrefs = new UserPrefs(MFApp.getMFAppContext());

                String LOGIN_URL = appPrefs.getLoginUrl();
                if (TextUtils.isEmpty(LOGIN_URL))
                    LOGIN_URL = appPrefs.getAuthenticationUrl();

                if(!TextUtils.isEmpty(LOGIN_URL)) {
                    // A free-content subscriber is reported as having no user name even when login
                    // flags are set.
                    if(!userPrefs.isSubscribedToFreeContent()) {
                        if (userPrefs.isLoggedIn()) {
                            userName = userPrefs.getLoginName();
                        } else if (userPrefs.isLoggedInWithFacebook()) {
                            userName = userPrefs.getFacebookLoginName();
                        } else if(userPrefs.getAuthorisation()) {
                            userName = userPrefs.getUser();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userName;
    }

    /**
     * Returns true only when the server answers 200 and its JSON has result 1. A non-null listener
     * receives (false, reason phrase, false, false) for other statuses, (true, null, false, true)
     * on success, and (false, null, false, false) for a failed login or an exception.
     */
    public static boolean login(Context c, String user, String password, LoginResponseListener listener) {
        try {
            // String.valueOf turns a null user or password into the text "null" instead of
            // throwing; for example, user "a b" is sent as username=a+b.
            String data = "username=" + URLEncoder.encode(String.valueOf(user), "UTF-8")
                    + "&password=" + URLEncoder.encode(String.valueOf(password), "UTF-8")
                    + "&pubname=" + new AppPrefs(c).getPubWSMName() + "&device=android";

            // auth_ip is added only when the useAuthIp resource flag is set.
            if(c.getResources().getBoolean(R.bool.useAuthIp))
                data = data + "&auth_ip=" + Utils.getDeviceIpAddress(c);

            String requestUrl = new AppPrefs(c).getLoginUrl();
            if (TextUtils.isEmpty(requestUrl))
                requestUrl = new AppPrefs(c).getAuthenticationUrl();

            URL url = new URL(requestUrl);
            // The cast requires an https login URL; an http URL opens a plain HttpURLConnection,
            // the cast throws, and the catch reports failure.
            final HttpsURLConnection urlConnection = (HttpsURLConnection)url.openConnection();
            String USER_AGENT = "Mozilla/5.0 (Linux; U; Android 4.0.4; en-us; Droid Build/ESD20) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30";
            urlConnection.setRequestProperty("User-Agent", USER_AGENT);
            // Connection attempts give up after 8000 ms and end in the catch block as a failure.
            urlConnection.setConnectTimeout(8000);
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setRequestMethod("POST");
            // The same credentials also go into a Basic Authorization header, built from the bytes
            // of user:password in the platform default charset.
            String authString = user + ":" + password;
            byte[] authEncBytes = authString.getBytes();
            // NO_WRAP: a header value may not hold the line break that Base64.DEFAULT ends with.
            String authStringEnc = Base64.encodeToString(authEncBytes, Base64.NO_WRAP);
            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
            // The body has to be written and the writer closed before getResponseCode, which sends
            // the request and waits for the reply.
            OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
            writer.write(data);
            writer.flush();
            writer.close();

            int httpResponseCode = urlConnection.getResponseCode();

            // Any status other than 200, other 2xx codes included, counts as failure, and the
            // server's reason phrase is passed on as errorMsg.
            if (httpResponseCode != HttpsURLConnection.HTTP_OK) {
                Utils.log("HTTP Error " + httpResponseCode + ": " + urlConnection.getResponseMessage());
                if (listener != null) {
                        listener.onLoginResponseReceived(false, urlConnection.getResponseMessage(), false, false);
                }
                return false;
            }
            InputStream in = urlConnection.getInputStream();
            // The body is unzipped only when Content-Encoding is exactly "gzip".
            final boolean isZipped = "gzip".equals(urlConnection.getContentEncoding());
            final String result = readInputStream(isZipped ? new GZIPInputStream(in) : in, 0);
            final JSONObject json = new JSONObject(result);

            // result is read as a string and parsed, so both 1 and "1" mean success; a non-numeric
            // value throws and is reported as failure.
            int loginResult = Integer.parseInt(json.getString("result"));
            if (loginResult == 1) {   // Login Success
                // Products are handed to ProductsTable before the listener is called.
                final JSONArray productsArray = json.getJSONArray("response");
                final ProductsTable table = new ProductsTable();
                table.addProducts(productsArray);

                if (listener != null) {
                    listener.onLoginResponseReceived(true, null, false, true);
                }

                return true;
            } else {                  // Login failed
                if (listener != null) {
                    listener.onLoginResponseReceived(false, null, false, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if(listener != null) {
                listener.onLoginResponseReceived(false, null, false, false);
            }
        }

        return false;
    }
    /**
     * Restores the session at startup from saved credentials, on a worker thread since logging in
     * is network I/O.
     */
    public static void reLogin(final Context context) {
        new Thread() {
            public void run() {
                reLoginNow(context);
            }
        }.start();
    }

    /**
     * Picks one of three actions from saved state. It replays the login when a URL exists and a
     * login flag is set, wipes the login when no URL exists, or refreshes tokens when only
     * authorisation is stored. With none of these it does nothing, and exceptions are only logged.
     */
    private static void reLoginNow(Context context) {

        try {
            final UserPrefs userPrefs = new UserPrefs(context);

            final boolean loginStarted = userPrefs.isLoggedIn() || userPrefs.isLoggedInWithFacebook();
            String LOGIN_URL = new AppPrefs(context).getLoginUrl();
            if (TextUtils.isEmpty(LOGIN_URL))
                LOGIN_URL = new AppPrefs(context).getAuthenticationUrl();
            final boolean isLoginURlavlable = LOGIN_URL != null && LOGIN_URL.length() > 0;

            if (isLoginURlavlable && loginStarted) {
                // A non-empty gigyaApiKey string resource routes the session through
                // GigyaLoginManager rather than plain login.
                final String gigyaApiKey = context.getString(R.string.gigyaApiKey);

                // For isLoggedInWithFacebook nothing happens unless gigyaApiKey is set. An invalid
                // session is logged out and its flag and SUID cleared, while a valid one calls
                // login with the stored SUID as user and an empty password.
                if (userPrefs.isLoggedInWithFacebook()) {
                    if (gigyaApiKey != null && gigyaApiKey.length() > 0) {
                        if (!GigyaLoginManager.getInstance(context).isSessionValid()) {
                            GigyaLoginManager.getInstance(context).logout();
                            userPrefs.setLoggedInWithFacebook(false);
                            userPrefs.setGigyaSUID(null);
                        } else {
                            final String id = userPrefs.getGigyaSUID();
                            login(context, id, "", null);
                        }
                    }
                } else {
                    // Plain logins replay the stored name and password, through GigyaLoginManager
                    // when gigyaApiKey is set and through login otherwise, with no listener either
                    // way.
                    final String user = userPrefs.getLoginName();
                    final String pass = userPrefs.getPassword();
                    if (gigyaApiKey != null && gigyaApiKey.length() > 0) {
                        GigyaLoginManager.getInstance(context).login(user, pass, null);
                    } else {
                        login(context, user, pass, null);
                    }
                }
            } else if (!isLoginURlavlable && loginStarted) {
                // Without a login URL the stored login is dropped: both flags become false, the
                // name and password are emptied, and the analytics logged-in property is reset.
                userPrefs.setLoggedIn(false);
                userPrefs.setLoggedInWithFacebook(false);
                userPrefs.setLoginName("");
                FBAnalytics.setLoggedInProperty(false);
                userPrefs.setPassword("");
            }else if(isLoginURlavlable&&userPrefs.getAuthorisation())
            {
                // Reached only when no login flag is set, since the two branches above cover every
                // case where one is.
                doPianoLogin(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a further thread, so reLogin's worker returns without waiting for the token refresh.
     */
    private static void doPianoLogin(final Context context)
    {
        final Thread loginThread = new Thread() {
            public void run() {
                try {
                    final AppPrefs prefs = new AppPrefs(context);
                    final UserPrefs userPrefs =new UserPrefs(context);
                    String refreshToken = userPrefs.getRefreshToken();

                    URL url = new URL(prefs.getAuthorizationUrl());

                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.setDoOutput(true);
                    urlConnection.setDoInput(true);

                    JSONObject jsonParam = new JSONObject();

                    // A null refresh token makes JSONObject.put remove the key, so the body sent
                    // is {}.
                    jsonParam.put("refresh_token",refreshToken);


                    DataOutputStream dos = new DataOutputStream(urlConnection.getOutputStream());
                    dos.writeBytes(jsonParam.toString());

                    dos.flush();
                    dos.close();

                    // getInputStream throws on an error status, so a rejected refresh ends in the
                    // catch below without calling parseJson, and the stored tokens stay as they
                    // were.
                    BufferedReader in = new BufferedReader(new InputStreamReader(
                            urlConnection.getInputStream()));
                    String decodedString;
                    StringBuilder sb = new StringBuilder();

                    while ((decodedString = in.readLine()) != null) {
                        // Each line gets its newline back, which the JSON parse ignores.
                        sb.append(decodedString + "\n");
                    }
                    urlConnection.disconnect();
                    parseJson(context,sb.toString());


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        loginThread.start();

    }

    /**
     * Needs access_token, refresh_token and at least one element in response even when result is
     * not 1. A missing key throws, and the catch clears authorisation just as a failed result
     * does.
     */
    private static boolean parseJson(Context context,String response)
    {
        boolean login = false;
        final UserPrefs userPrefs = new UserPrefs(context);
        try {
            final JSONObject json = new JSONObject(response);

            login = json.getInt("result") == 1;

            String accessToken = json.getString("access_token");
            String refreshToken = json.getString("refresh_token");

            final JSONArray productsArray = json.getJSONArray("response");
            final JSONObject resArr = productsArray.getJSONObject(0);

            if(login) {
                // On success the tokens, plus the first product's expiry and product code, are
                // saved and authorisation set; expire_date is stored as decimal text, so 12345
                // becomes "12345".
                Long expireDate = resArr.getLong("expire_date");
                String productCode = resArr.getString("product_code");
                userPrefs.setAccessToken(accessToken);
                userPrefs.setRefreshToken(refreshToken);
                userPrefs.setAuthorisation(true);
                userPrefs.setExpiryDate("" + expireDate);
                userPrefs.setProductCode(productCode);

                final ProductsTable table = new ProductsTable();
                table.addProducts(productsArray);
            }
            else
                userPrefs.setAuthorisation(false);

        }catch (Exception e)
        {
            login = false;
            userPrefs.setAuthorisation(false);
        }
        return login;
    }

    /**
     * Callback from login; saved is false on every call in this file, and isNewLogin is true only
     * on success.
     */
    public interface LoginResponseListener
    {
        void onLoginResponseReceived(boolean success, String errorMsg, boolean saved, boolean isNewLogin);
    }
}
