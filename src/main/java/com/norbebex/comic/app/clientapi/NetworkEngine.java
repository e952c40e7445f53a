/*
 * Holds one lazily created INetworkEngine proxy for the whole app. The first getInstance call
 * builds an OkHttp client with 20-second timeouts, wraps it in a Retrofit RestAdapter aimed at
 * END_POINT or a system-property override, and caches the result, which later calls return
 * unchanged.
 */
package com.norbebex.comic.app.clientapi;

import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class NetworkEngine {

    private static INetworkEngine instance;
    public static final String END_POINT = "https://api.example/api/v8.0.0";

    /**
     * Builds the proxy only on the first call; later calls return the cached instance, so timeout
     * or endpoint changes take effect only before that first call.
     */
    public static INetworkEngine getInstance(){
        if(instance == null) {
            OkHttpClient client = new SelfSigningClientBuilder().createClient();
            // Reads and connection attempts each fail after 20 seconds, and Retrofit then reports
            // the error through the call's Callback.
            client.setReadTimeout(20, TimeUnit.SECONDS);
            client.setConnectTimeout(20, TimeUnit.SECONDS);

            // The system property comic.endpoint points the app at another server.
            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setEndpoint(System.getProperty("comic.endpoint", END_POINT))
                    .setClient(new OkClient(client))
                    .setLogLevel(RestAdapter.LogLevel.NONE)
                    .build();

            // Retrofit generates the implementation from the interface's annotations.
            instance = restAdapter.create(INetworkEngine.class);
        }
        return instance;
    }
}
