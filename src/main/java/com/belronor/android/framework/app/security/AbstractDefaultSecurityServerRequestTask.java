/*
 * Runs one HTTP request for an account action on a background thread and reports the outcome to a
 * SecurityServerRequestCallback. onPreExecute tells the callback the request is starting.
 * doInBackground checks connectivity with the guardian's context, builds the request from the
 * subclass's URL, parameters and method, and executes it synchronously with OkHttp. It then
 * reduces the reply to one of four result codes. onPostExecute routes that code to a protected
 * hook, and each hook by default forwards to the matching callback method, so a subclass can
 * override a hook to act first and then call super.
 */
package com.belronor.android.framework.app.security;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.settings.authentication.WSIAppAuthenticationSettings;
import com.belronor.android.framework.utils.NameValuePair;
import com.belronor.android.framework.utils.ServerConnectivityUtils;

import java.util.List;

import org.json.JSONObject;

abstract class AbstractDefaultSecurityServerRequestTask extends AsyncTask<WSIAppAuthenticationSettings, Void, SecurityServerRequestTaskResult>{
    //String constants
    private static final String A_RESPONSE_STATUS = "status";
    private static final String A_RESPONSE_RESPONSE = "response";
   
    /**
     * Result codes passed from doInBackground to onPostExecute; they only need to stay distinct,
     * since the switch there maps each one to a single hook.
     */
    private static final int TASK_SUCCESSFUL = 1; //authentication successful
    private static final int TASK_FAILED = 2; //authentication failed due to an error
    private static final int TASK_FAILED_NETWORK_OFFLINE = 3; //authentication failed because of offline network
    private static final int TASK_FAILED_TO_BUILD_REQUEST = 4; //authentication failed because request cannot be built
    
    /**
     * Taken from the runtime class, so log lines name the concrete subclass rather than this base
     * class.
     */
    protected final String mTag = getClass().getSimpleName();
    private final SecurityServerRequestCallback mCallback;
    protected final DefaultSecurityGuardian mSecurityGuardian;
    
    AbstractDefaultSecurityServerRequestTask(SecurityServerRequestCallback callback, DefaultSecurityGuardian securityGuardian) {
        mCallback = callback;
        mSecurityGuardian = securityGuardian;
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the main thread before any network work, so the callback hears starting before
        // any outcome.
        mCallback.starting();
    } 

    @Override
    protected SecurityServerRequestTaskResult doInBackground(WSIAppAuthenticationSettings... params) {
        SecurityServerRequestTaskResult result = null;
        
        // Checked before the request is built, so an offline device reports offline even when the
        // settings could not produce a request.
        final boolean isConnectionAvailable = ServerConnectivityUtils.isConnectionAvailable(mSecurityGuardian.getContext());
        if (!isConnectionAvailable) {
            result = new SecurityServerRequestTaskResult(TASK_FAILED_NETWORK_OFFLINE, null);
        } else {
            // Only the first settings object is used; executing with no argument throws here
            // and fails the task.
            WSIAppAuthenticationSettings authSettings = params[0];
            Request request;
            try {
                request = buildRequest(authSettings);
            } catch (RuntimeException e) {
                // No URL, one that cannot be parsed, or a parameter without a name.
                return new SecurityServerRequestTaskResult(TASK_FAILED_TO_BUILD_REQUEST, null);
            }
            OkHttpClient okHttpClient = new OkHttpClient();
            try {
                // Whether this setting is empty decides how the reply is judged: by a JSON status
                // field, or by the HTTP code alone.
                String successfulAuthResponseStatus = authSettings.getSuccessfulAuthResponseStatus();
                // Blocks this background thread until the reply arrives; an I/O failure lands in
                // the catch below as TASK_FAILED.
                Response response = okHttpClient.newCall(request).execute();

                if (!TextUtils.isEmpty(successfulAuthResponseStatus)) {
                    // The body must be a JSON object holding both "status" and "response"; a
                    // missing key or a non-JSON body throws and is reported as TASK_FAILED with no
                    // message. The HTTP code is ignored on this path.
                    JSONObject responseJSON = new JSONObject(response.body().string());
                    
                    // look for a Status object
                    String authStatus = responseJSON.getString(A_RESPONSE_STATUS);
                    String serverResponse = responseJSON.getString(A_RESPONSE_RESPONSE);
                    if (AppConfigInfo.DEBUG)
                        Log.d(mTag, "doInBackground :: status = '" + authStatus
                                + "'; response = '" + serverResponse + "'");
                    
                    // Exact, case-sensitive match. With a configured status of "OK", the reply
                    // {"status":"OK","response":"welcome"} gives TASK_SUCCESSFUL, while
                    // {"status":"DENIED","response":"bad password"} gives TASK_FAILED and passes
                    // "bad password" on to onTaskFailed.
                    result = new SecurityServerRequestTaskResult(authStatus.equals(successfulAuthResponseStatus) ? TASK_SUCCESSFUL : TASK_FAILED, serverResponse);
                } else {
                    // Only exactly 200 counts as success here, so a 201 or 204 reply is reported
                    // as a failure.
                    int reponseCode = response.code();
                    // The body is not read on this path, so it is closed to release the
                    // connection.
                    response.body().close();
                    if (AppConfigInfo.DEBUG) Log.d(mTag, "doInBackground :: response status '" + response.message() + reponseCode + "'");
                    
                    result = new SecurityServerRequestTaskResult(reponseCode == 200 ? TASK_SUCCESSFUL : TASK_FAILED, null);
                }
            } catch (Exception e) {
                if (AppConfigInfo.DEBUG) Log.w(mTag, "doInBackground :: authentication failed", e);
                // Any exception, including network and JSON errors, becomes a failure with a null
                // message.
                result = new SecurityServerRequestTaskResult(TASK_FAILED, null);
            }
        }
        
        return result;
    }
    
    @Override
    protected void onPostExecute(SecurityServerRequestTaskResult result) {
        super.onPostExecute(result);
        // A cancelled task calls no hook, so the callback gets no outcome.
        if (!isCancelled()) {
            switch (result.getResultCode()) {
                case TASK_SUCCESSFUL:
                    onTaskSuccessful();
                    break;
                case TASK_FAILED:
                    onTaskFailed(result.getMessage());
                    break;
                case TASK_FAILED_NETWORK_OFFLINE:
                    onTaskFailedNetworkOffline();
                    break;
                case TASK_FAILED_TO_BUILD_REQUEST:
                    onTaskFailedToBuildRequest();
                    break;
            }
        }
    }

    /**
     * The default hooks forward straight to the callback; an override that skips super leaves the
     * callback untold.
     */
    protected void onTaskSuccessful() {
        mCallback.success();
    }

    protected void onTaskFailed(String errorMessage) {
        mCallback.failure(errorMessage);
    }

    protected void onTaskFailedNetworkOffline() {
        mCallback.networkOffline();
    }

    protected void onTaskFailedToBuildRequest() {
        mCallback.buildRequestFailed();
    }
    
    /**
     * buildRequest calls these three once each, in the order parameters, URL, method; a null
     * parameter list sends no parameters.
     */
    protected abstract List<NameValuePair> getHttpRequestParameters(
            WSIAppAuthenticationSettings authSettings);

    protected abstract String getHttpRequestURL(
            WSIAppAuthenticationSettings authSettings);

    protected abstract int getHttpRequestMethod(
            WSIAppAuthenticationSettings authSettings);

    private Request buildRequest(
            WSIAppAuthenticationSettings authSettings) {
        List<NameValuePair> requestParameters = getHttpRequestParameters(authSettings);
        String requestUrl = getHttpRequestURL(authSettings);
        
        Request.Builder builder = new Request.Builder();
        // 1 is the GET method
        if (getHttpRequestMethod(authSettings) == 1) {
            requestUrl += requestUrl.contains("?") ? "&" : "?";
            if (requestParameters != null) {
                requestUrl += ServerConnectivityUtils.formatUrlGetParams(requestParameters);
            }
            builder.url(requestUrl);
        } else {
            // Any method value other than 1 takes this branch and sends the parameters as a
            // form-encoded POST body.
            builder.url(requestUrl);
            if (requestParameters != null) {
                FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
                for (NameValuePair param: requestParameters) {
                    formEncodingBuilder.add(param.getName(), param.getValue());
                }
                // With a null parameter list no body is set, and the builder keeps OkHttp's
                // default GET method.
                builder.post(formEncodingBuilder.build());
            }
        }
        return builder.build();
    }
}
