package sdk.ble.internal.api;

import eu.soltavia.findairble.api.AuthAPIResponse;

public class AuthRequest {

    // The API's base URL: the system property findair.api.url points it at another server (tests, the example).
    public static String baseUrl() {
        return System.getProperty("findair.api.url", "https://auth.example/dev/");
    }

    public interface AuthResponseListener {
        void onResponse(AuthAPIResponse response);
    }
}
