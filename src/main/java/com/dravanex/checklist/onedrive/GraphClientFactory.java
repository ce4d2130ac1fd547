package com.dravanex.checklist.onedrive;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

import java.util.concurrent.TimeUnit;

/**
 * The client is built on the first call and then shared by every later caller, with the Microsoft
 * Graph base address.
 */
public class GraphClientFactory{
    /**
     * The Graph address without a trailing slash. A setting: the system property
     * "checklist.graph.baseUrl" points it at a local Graph replacement for runs and tests.
     */
    public static String baseUrl = System.getProperty("checklist.graph.baseUrl", "https://graph.microsoft.com");

    private static Retrofit client = null;

    public static Retrofit getClient() {
        if(client == null) {
            OkHttpClient uploadClient = new OkHttpClient.Builder().
                    writeTimeout(5, TimeUnit.MINUTES).
                    readTimeout(5, TimeUnit.MINUTES).
                    build();
            client = new Retrofit.Builder().
                    baseUrl(baseUrl + "/").
                    addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create()).
                    client(uploadClient).
                    // as on Android: the answers arrive on the main thread (they touch the screen)
                    callbackExecutor(new android.os.Handler(android.os.Looper.getMainLooper())::post).
                    build();
        }

        return client;
    }
}
