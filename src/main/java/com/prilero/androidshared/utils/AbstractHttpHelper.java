/*
 * Sends GET, PUT, POST and DELETE requests with an optional String body and returns the response
 * as an HttpResult holding the body text and the status code. Each public method builds the
 * matching request and may attach a trimmed UTF-8 body, then hands it to doRequest. doRequest asks
 * the subclass for a new client, registers credentials and a preemptive Basic-auth interceptor,
 * lets the subclass adjust the request, executes it and shuts the client's connections down.
 * Credentials come from static fields shared by all instances, so setting them once affects every
 * later request. Errors are logged and turned into an empty HttpResult instead of being thrown.
 */
package com.prilero.androidshared.utils;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthState;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public abstract class AbstractHttpHelper {

    public static String adminUsername;
    public static String adminPassword;
    /**
     * When set, this is used as it is; when null, a new credential is built from adminUsername and
     * adminPassword on every request.
     */
    public static UsernamePasswordCredentials usernamePasswordCredentials;
    /**
     * When null, requests fall back to a scope of any host and any port.
     */
    public static AuthScope authScope;

    public AbstractHttpHelper()
    {

    }

    /**
     * Called once per request from doRequest, and the returned client's connection manager is shut
     * down at the end of that request.
     */
    abstract protected DefaultHttpClient createHttpClient();

    /**
     * Hook that runs after the URI and credentials are set and just before execution. In putString
     * the JSON Content-Type header is already present when it runs.
     */
    abstract protected void setupRequest(HttpRequestBase httpRequest);



    public HttpResult getString(String url) {

        HttpGet httpGet = new HttpGet();
        return doRequest(httpGet, url);
    }

    public HttpResult putString(String url, String body)

    {
        HttpPut httpPut = new HttpPut();
        // Only PUT declares a JSON content type here; postString sends its entity with whatever
        // content type StringEntity assigns.
        httpPut.addHeader("Content-Type",
                "application/json; charset=utf-8");
        // A null body sends the PUT without an entity; otherwise leading and trailing whitespace
        // is trimmed before the text is encoded as UTF-8.
        if (body != null)
        {
            try
            {
                httpPut.setEntity(new StringEntity(body.trim(), HTTP.UTF_8));
            }
            catch (UnsupportedEncodingException e)
            {
                // If encoding fails, the error is logged and the request is still sent, just
                // without a body.
                MMLogger.logError(null, MMLogger.LOG_TAG, String.format("%s  UnsupportedEncodingException: postString(): Error occurred.  ", getClass().getName()), e);
                e.printStackTrace();
            }
        }
        return doRequest(httpPut, url);
    }

    public HttpResult deleteString(String url)

    {
        MMLogger.logInfo(MMLogger.LOG_TAG, String.format("%s  HTTP type is: DELETE  ", getClass().getName()));
        return doRequest(new HttpDelete(), url);
    }

    public HttpResult postString(String url, String body) {

        HttpPost httpPost = new HttpPost();
        // Body handling is the same as in putString: null skips the entity, otherwise the trimmed
        // text is sent as UTF-8, and an encoding failure leaves the POST without a body.
        if (body != null) {
            try {
                httpPost.setEntity(new StringEntity(body.trim(),
                        HTTP.UTF_8));
            } catch (UnsupportedEncodingException e) {
                MMLogger.logError(null, MMLogger.LOG_TAG, String.format("%s  UnsupportedEncodingException: postString(): Error occurred.  ", getClass().getName()), e);
                e.printStackTrace();
            }
        }
        return doRequest(httpPost, url);
    }


    /**
     * Runs one request from start to end on a client created just for it and never returns null. A
     * response yields its body and status; any exception yields a new empty HttpResult.
     */
    private HttpResult doRequest(HttpRequestBase httpRequest, String url) {
        Log.e("Request Urls",url);
        HttpResult httpResult;
        DefaultHttpClient defaultHttpClient = createHttpClient();
        try {
            // Whitespace around the URL is trimmed. A malformed URL makes URI.create throw
            // IllegalArgumentException and a null URL throws NullPointerException; both land in
            // the last catch.
            httpRequest.setURI(URI.create(url.trim()));
            // Index 0 places this interceptor first, so the Basic scheme is attached before any
            // other interceptor sees the request.
            defaultHttpClient.addRequestInterceptor(preemptiveAuth, 0);
            // The credentials are stored under the shared scope, by default any host and port,
            // which is what lets the interceptor's host-specific lookup find them.
            defaultHttpClient.getCredentialsProvider().setCredentials(
                    getAuthScope(),
                    getusernamePasswordCredentials());
            setupRequest(httpRequest);

            // execute can throw ClientProtocolException or IOException, and reading the body can
            // throw ParseException; each is handled by one of the catches below.
            httpResult = getHttpResult(defaultHttpClient.execute(httpRequest));
            if(httpResult == null){
                Log.e("Response Msg","Null");
            }else{
                Log.e("Response Msg",String.valueOf(httpResult.result));
            }

            // getHttpResult has already read the body into a String, so closing the connections
            // here loses nothing; each catch branch below also shuts down.
            defaultHttpClient.getConnectionManager().shutdown();

        } catch (ClientProtocolException e) {
            MMLogger.logError(null, MMLogger.LOG_TAG, String.format("%s  ClientProtocolException: doRequest(): Error occurred while contacting server.  ", getClass().getName()), e);
            defaultHttpClient.getConnectionManager().shutdown();
            // Failures produce a freshly constructed HttpResult, so its fields keep whatever the
            // HttpResult constructor leaves in them.
            httpResult = new HttpResult();
        } catch (IOException e) {
            MMLogger.logError(null, MMLogger.LOG_TAG, String.format("%s  IOException: doRequest(): Error occurred while contacting server.  ", getClass().getName()), e);
            defaultHttpClient.getConnectionManager().shutdown();
            httpResult = new HttpResult();
        } catch (Exception e) {
            MMLogger.logError(null, MMLogger.LOG_TAG, String.format("%s  Exception: doRequest(): Error occurred while contacting server.  ", getClass().getName()), e);
            defaultHttpClient.getConnectionManager().shutdown();
            httpResult = new HttpResult();
        }
        return httpResult;
    }

    /**
     * Reads the whole entity as UTF-8 text, so the result no longer depends on the connection. No
     * entity leaves result null, and a missing status line gives statusCode 0; for example, a 404
     * reply gives 404 together with whatever body it carried.
     */
    private HttpResult getHttpResult(HttpResponse httpResponse) throws ParseException, IOException {


        String responseMessage = null;
        HttpEntity httpEntity = httpResponse.getEntity();
        if (httpEntity != null)
            responseMessage = EntityUtils.toString(httpEntity, HTTP.UTF_8);

        HttpResult httpResult = new HttpResult();
        httpResult.result = responseMessage;
        httpResult.statusCode = httpResponse.getStatusLine() == null ? 0
                : httpResponse.getStatusLine().getStatusCode();

        return httpResult;
    }

    private static UsernamePasswordCredentials getusernamePasswordCredentials() {
        return usernamePasswordCredentials == null ? new UsernamePasswordCredentials(
                adminUsername, adminPassword) : usernamePasswordCredentials;
    }

    private static AuthScope getAuthScope() {
        // HttpClient's wildcard host and port, so the credentials match any target.
        return authScope == null ? new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT) : authScope;
    }

    // Sends basic credentials with the first request instead of waiting for an auth challenge.
    private static HttpRequestInterceptor preemptiveAuth = new HttpRequestInterceptor() {
        public void process(HttpRequest request, HttpContext context)
                throws HttpException, IOException {
            AuthState authState = (AuthState) context
                    .getAttribute(ClientContext.TARGET_AUTH_STATE);
            CredentialsProvider credsProvider = (CredentialsProvider) context
                    .getAttribute(ClientContext.CREDS_PROVIDER);
            HttpHost targetHost = (HttpHost) context
                    .getAttribute(ExecutionContext.HTTP_TARGET_HOST);



            // A scheme is filled in only when none has been chosen yet. With no matching
            // credentials, the request goes out without authentication.
            if (authState.getAuthScheme() == null) {
                // The scope uses the real target host and port, for example a host on port 443. It
                // matches the stored credentials because the default stored scope is a wildcard.
                AuthScope authScope = new AuthScope(targetHost.getHostName(),
                        targetHost.getPort());

                Credentials creds = credsProvider.getCredentials(authScope);
                if (creds != null) {
                    authState.setAuthScheme(new BasicScheme());
                    authState.setCredentials(creds);
                }
            }
        }
    };

}
