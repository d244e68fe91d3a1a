/*
 * Uploads one stored puff to the usage endpoint and reports the answer to a listener. send first
 * checks for a connected network. Without one, it answers at once, on the caller's thread, with a
 * response whose status is null. Otherwise it posts the puff as Gson JSON with the device MAC in
 * the key header, and OkHttp runs the call in the background. Both success and failure reach the
 * listener through a handler on the main looper.
 */
package app.records.dao;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import eu.soltavia.findairble.api.SaveSDKAPIResponse;
import eu.soltavia.findairble.database.Puffs;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import sdk.ble.internal.api.AuthCallback;
import sdk.ble.internal.api.AuthRequest;

// The usage upload: a puff is posted to the API with its device's MAC as key.
// With no network or a failed call the answer has status null: the puff could not be sent.
public class UsageClient {
    public interface UsageListener {
        void onResponse(SaveSDKAPIResponse response);
    }

    public static void send(Context context, Puffs puff, UsageListener listener) {
        // getActiveNetworkInfo returns null when no network is active, and the next check treats
        // that like a disconnected network.
        NetworkInfo activeNetwork = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            listener.onResponse(new SaveSDKAPIResponse(false, -1L, null));
            return;
        }
        Request request = new Request.Builder()
                .url(AuthRequest.baseUrl() + "savesdk")
                .addHeader("key", puff.getMacAddress())
                .post(RequestBody.create(new Gson().toJson(puff), MediaType.get("application/json")))
                .build();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> listener.onResponse(new SaveSDKAPIResponse(false, -1L, null)));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // parse closes the response and yields null for a non-2xx code or an unreadable
                // body, so that case is answered exactly like a network failure.
                SaveSDKAPIResponse saved = AuthCallback.parse(response, SaveSDKAPIResponse.class);
                if (saved == null) onFailure(call, null);
                else mainHandler.post(() -> listener.onResponse(saved));
            }
        });
    }
}
