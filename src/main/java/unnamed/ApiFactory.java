/*
 * Creates a Retrofit implementation of any given interface, using Gson to convert bodies and
 * RxJava 2 call adapters. An OkHttp interceptor reads the session's user id on every request
 * rather than once at build time. As a result, a sign-in or sign-out changes the header on calls
 * made through an api that was created earlier.
 */
package unnamed;

import android.content.Context;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the REST interfaces against the server's HTTP address (DeviceDbHelper.getServerLocation).
 * Each call carries the signed-in passenger's id in the "userId" header.
 */
public final class ApiFactory {
    private ApiFactory() {
    }

    public static <T> T createApi(Context context, Class<T> api) {
        SessionManager session = SessionManager.getInstance(context);
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    String userId = session.getUserId();
                    // header() replaces any userId value already on the request instead of adding
                    // a second one, and a null id is sent as an empty value.
                    return chain.proceed(chain.request().newBuilder().header("userId", userId != null ? userId : "").build());
                })
                .build();
        // Each call builds a new client and a new Retrofit instance and reads the server location
        // at that moment, so an api created earlier keeps the old address.
        return new Retrofit.Builder()
                .baseUrl(DeviceDbHelper.getInstance(context).getServerLocation())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(api);
    }
}
