package app.currentdata;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class ApiClient {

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
                .addInterceptor(loggingInterceptor);
        retrofitBuilder = new Retrofit.Builder()
                .baseUrl("https://api.example")
                .addConverterFactory(GsonConverterFactory.create());
    }

    /**
     * Each call builds a new OkHttpClient from the shared builder, so every service gets its own
     * client. The result is typed Object, and callers must cast it to ApiService.
     */
    public static Object createApiService() {
        Retrofit retrofit = retrofitBuilder.client(okHttpBuilder.build()).build();
        return retrofit.create(ApiService.class);
    }
}
