/*
 * Builds the one Retrofit ApiService that the whole app shares. The client rewrites HOST in every
 * outgoing URL to BASE_URL and converts JSON with Gson. Callbacks are posted to the main looper,
 * so enqueue callbacks can touch views directly.
 */
package tj.yahya.ovozz.services;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    static final String HOST = "https://music.example/";
    /** The API's base URL: the system property ovozz.api, else HOST. */
    static final String BASE_URL = System.getProperty("ovozz.api", HOST);

    private static ApiService apiService;

    /**
     * One service for the whole app. Requests that name HOST itself, such as the lyrics URL, go to
     * BASE_URL too; answers arrive on the main thread.
     */
    public static synchronized ApiService getApiService() {
        // synchronized makes two first callers on different threads get the same instance.
        if (apiService == null) {
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
                @Override
                public okhttp3.Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    // When BASE_URL equals HOST, the replace changes nothing. This mainly catches
                    // full URLs passed through @Url, which Retrofit does not resolve against
                    // baseUrl.
                    String url = request.url().toString().replace(HOST, BASE_URL);
                    return chain.proceed(request.newBuilder().url(url).build());
                }
            }).build();
            // Retrofit's executor decides where callbacks run. Posting each one to the main
            // looper's Handler puts every onResponse and onFailure on the UI thread.
            final Handler handler = new Handler(Looper.getMainLooper());
            apiService = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(client)
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            handler.post(command);
                        }
                    })
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(ApiService.class);
        }
        return apiService;
    }
}
