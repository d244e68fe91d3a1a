/*
 * OkHttp callback for auth calls that always delivers one AuthAPIResponse to the listener on the
 * main looper. A readable 2xx JSON body is parsed with Gson. Network failures and unusable answers
 * both become the default response built as for no network.
 */
package sdk.ble.internal.api;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import eu.soltavia.findairble.api.AuthAPIResponse;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class AuthCallback implements Callback {
    public final AuthRequest request;
    public final AuthRequest.AuthResponseListener listener;

    public AuthCallback(AuthRequest request, AuthRequest.AuthResponseListener listener) {
        this.request = request;
        this.listener = listener;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // answered as when there is no network
        answer(new AuthAPIResponse(false, -1L, false, null, null, null, null, null));
    }

    @Override
    public void onResponse(Call call, Response response) {
        AuthAPIResponse authResponse = parse(response, AuthAPIResponse.class);
        if (authResponse == null) onFailure(call, null);
        else answer(authResponse);
    }

    // the API's JSON answer, or null when the call failed
    public static <T> T parse(Response response, Class<T> type) {
        // try-with-resources closes the response, and its body with it, on every path.
        try (Response answered = response) {
            if (answered.isSuccessful()) return new Gson().fromJson(answered.body().string(), type);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void answer(AuthAPIResponse response) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onResponse(response));
    }
}
