package app.currentdata;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class ApiClient {

    /** System property naming the server, host root with a trailing "/", e.g. "http://127.0.0.1:8089/". */
    public static final String BASE_URL_PROPERTY = "gdg.api.baseUrl";
    /** Stands in for the server while the property is unset; the interceptor below stops every request to it. */
    private static final String UNSET_BASE_URL = "http://base-url-not-configured.invalid/";

    public static final OkHttpClient.Builder okHttpBuilder;
    public static final Retrofit.Builder retrofitBuilder;

    static {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // At level NONE the interceptor stays in the chain but writes nothing. Raising the level
        // turns on request logging without other changes.
        loggingInterceptor.level(HttpLoggingInterceptor.Level.NONE);
        okHttpBuilder = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    if (configuredBaseUrl() == null) throw new IOException("API base URL not configured");
                    return chain.proceed(chain.request());
                })
                .addInterceptor(loggingInterceptor);
        // Callbacks run on the main looper, as Retrofit does on a device.
        retrofitBuilder = new Retrofit.Builder()
                .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                .addConverterFactory(GsonConverterFactory.create());
    }

    /**
     * Each call builds a new OkHttpClient from the shared builder, so every service gets its own
     * client. The base URL is read here, from the system property, each time a service is built.
     */
    public static ApiService createApiService() {
        String baseUrl = configuredBaseUrl();
        Retrofit retrofit = retrofitBuilder.baseUrl(baseUrl != null ? baseUrl : UNSET_BASE_URL).client(okHttpBuilder.build()).build();
        return retrofit.create(ApiService.class);
    }

    private static String configuredBaseUrl() {
        String baseUrl = System.getProperty(BASE_URL_PROPERTY);
        return baseUrl == null || baseUrl.isEmpty() ? null : baseUrl;
    }
}
