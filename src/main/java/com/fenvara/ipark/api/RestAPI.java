/*
 * Lazily created singleton holding one Retrofit-generated IParkApi. The first getInstance() call
 * builds it and reads the base URL through IParkApplication.getContext(), so it must come after
 * the application's onCreate has stored the instance.
 */
package com.fenvara.ipark.api;

import android.os.Handler;
import android.os.Looper;

import com.fenvara.ipark.IParkApplication;
import com.fenvara.ipark.R;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's REST client: Retrofit with Gson over OkHttp, at the base URL of the api_base_url
 * string. Callbacks run on the main thread.
 */
public class RestAPI {
    private static RestAPI instance;
    private final IParkApi mIParkApi;

    public static RestAPI getInstance() {
        if (instance == null) {
            instance = new RestAPI();
        }
        return instance;
    }

    private RestAPI() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(IParkApplication.getContext().getString(R.string.api_base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        // Retrofit hands each enqueued call's callback to this executor, which
                        // posts it to the main looper, so callbacks can touch views directly.
                        mainHandler.post(command);
                    }
                })
                .build();
        mIParkApi = retrofit.create(IParkApi.class);
    }

    public IParkApi getIParkApi() {
        return mIParkApi;
    }
}
