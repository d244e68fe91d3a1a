/*
 * Checks for an active network, then either reports a failed response at once or posts the SDK key
 * to the authorization endpoint asynchronously. The result goes to the caller's listener through
 * an AuthCallback.
 */
package app.records.dao;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import eu.soltavia.findairble.api.AuthAPIResponse;

import sdk.ble.internal.api.AuthCallback;
import sdk.ble.internal.api.AuthRequest;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class AuthorizationClient {
    public void authorize(String sdkKey, Context context, final AuthRequest.AuthResponseListener listener){
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // A null active network means there is no connection at all, so both cases take the
        // offline branch.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        if(!isConnected){
            // Offline is reported synchronously on the calling thread with a failed response, and
            // no request is made.
            listener.onResponse(new AuthAPIResponse(false, -1L, false, null, null, null, null, null));
        }else {
            final AuthRequest authRequest = new AuthRequest();
            AuthRequest.AuthResponseListener responseListener = new AuthRequest.AuthResponseListener() {
                @Override
                public void onResponse(AuthAPIResponse response) {
                    listener.onResponse(response);
                }
            };
            OkHttpClient client = new OkHttpClient();


            // The key travels in a request header; the form body carries only a single empty part.
            MultipartBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("", "")
                    .build();


            final Request request = new Request.Builder()
                    .url(AuthRequest.baseUrl() + "authorizesdk")
                    .addHeader("key", sdkKey)
                    .post(requestBody)
                    .addHeader("content-type", "application/json")
                    .build();
            final Call call = client.newCall(request);
            // enqueue returns at once. The request runs on OkHttp's dispatcher threads, and
            // AuthCallback receives its outcome.
            call.enqueue(new AuthCallback(authRequest, responseListener));
        }
    }
}
