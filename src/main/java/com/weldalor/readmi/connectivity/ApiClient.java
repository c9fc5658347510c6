package com.weldalor.readmi.connectivity;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.weldalor.readmi.R;
import com.weldalor.readmi.model.AuthSession;
import com.weldalor.readmi.module.config.AppConfig;
import com.weldalor.readmi.photo.SessionManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the retrofit services of the app's REST back end. The base URL is a setting: the system
 * property "readmi.api.base" if set, else the string resource api_base_url. Every call carries the
 * headers that the photo uploads send (Platform, Version-Name, Device-UUID, Auth-Token); callbacks
 * run on the main thread.
 */
public final class ApiClient {
    private static Retrofit retrofit;
    private static String retrofitBaseUrl;

    private ApiClient() {
    }

    /** The API root, ending with "/". */
    public static String baseUrl(Context context) {
        String url = System.getProperty("readmi.api.base");
        if (url == null || url.isEmpty()) {
            url = context.getString(R.string.api_base_url);
        }
        return url.endsWith("/") ? url : url + "/";
    }

    public static synchronized <T> T create(Context context, Class<T> service) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String url = baseUrl(appContext);
        if (retrofit == null || !url.equals(retrofitBaseUrl)) {
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
                Request.Builder request = chain.request().newBuilder()
                        .header("Platform", "1")
                        .header("Version-Name", "2.5.2");
                String deviceUuid = AppConfig.getDeviceUuid(appContext);
                if (deviceUuid != null) {
                    request.header("Device-UUID", deviceUuid);
                }
                AuthSession session = SessionManager.getInstance(appContext).getLoginInfo();
                if (session != null && session.authToken != null) {
                    request.header("Auth-Token", session.authToken);
                }
                return chain.proceed(request.build());
            }).build();
            Handler mainHandler = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(mainHandler::post)
                    .build();
            retrofitBaseUrl = url;
        }
        return retrofit.create(service);
    }
}
