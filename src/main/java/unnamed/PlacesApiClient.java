package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Place search, place details and routes through the server's places endpoints (GET
 * places/autocomplete, places/detail, places/geocode, places/direction under the server location),
 * answered as JSON with a "status" ("OK" when there is a result). The map token goes in the
 * "token" header; the server answers 401 when it refuses it. Callbacks run on the main thread.
 */
public class PlacesApiClient {
    private final OkHttpClient client = new OkHttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();
    private final HttpUrl base;
    private final String provider;
    private final String fleetId;
    private final String token;
    private final String appTag;
    private final String key;

    public PlacesApiClient(boolean inChina, String serverLocation, String fleetId, String tokenMap, String appTag, String[] googleKeys) {
        this.base = HttpUrl.parse(serverLocation);
        this.provider = inChina ? "tencent" : "google";
        this.fleetId = fleetId;
        this.token = tokenMap;
        this.appTag = appTag;
        this.key = googleKeys != null && googleKeys.length > 0 ? googleKeys[0] : null;
    }

    /**
     * Places matching the text, nearest to location ("lat,lng") first: an AutocompleteResponse.
     */
    public void autocomplete(String text, String sessionToken, String location, PlacesCallback callback) throws IOException {
        get("places/autocomplete", AutocompleteResponse.class, callback, "input", text, "sessiontoken", sessionToken, "location", location);
    }

    /**
     * The place of a search result: a PlaceDetailResponse.
     */
    public void detail(String placeId, String sessionToken, PlacesCallback callback) throws IOException {
        get("places/detail", PlaceDetailResponse.class, callback, "placeid", placeId, "sessiontoken", sessionToken);
    }

    /**
     * The place of a search result with its full street address: a PlaceDetailResponse.
     */
    public void geocodeDetail(String placeId, String sessionToken, PlacesCallback callback) throws IOException {
        get("places/geocode", PlaceDetailResponse.class, callback, "placeid", placeId, "sessiontoken", sessionToken);
    }

    /**
     * The route from origin through the waypoints in turn (all "lat,lng"): a DirectionResponse.
     */
    public void direction(String origin, String[] waypoints, boolean optimize, PlacesCallback callback) throws IOException {
        get("places/direction", DirectionResponse.class, callback, "origin", origin, "waypoints", TextUtils.join("|", waypoints),
                "optimize", String.valueOf(optimize));
    }

    /**
     * Cancels the calls under way; their callbacks are not called.
     */
    public void clean() {
        client.dispatcher().cancelAll();
    }

    private void get(String path, Class<? extends PlacesResponse> type, PlacesCallback callback, String... query) {
        HttpUrl.Builder url = base.newBuilder().addPathSegments(path)
                .addQueryParameter("provider", provider)
                .addQueryParameter("fleetId", fleetId)
                .addQueryParameter("client", appTag)
                .addQueryParameter("key", key);
        for (int i = 0; i < query.length; i += 2) {
            url.addQueryParameter(query[i], query[i + 1]);
        }
        Request.Builder request = new Request.Builder().url(url.build());
        if (!TextUtils.isEmpty(token)) {
            request.header("token", token);
        }
        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(call, callback::onNetworkError);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (response.code() == 401) {
                        deliver(call, callback::onAuthError);
                        return;
                    }
                    JsonObject json = gson.fromJson(body.string(), JsonObject.class);
                    String status = json.has("status") ? json.get("status").getAsString() : String.valueOf(response.code());
                    if (!"OK".equals(status)) {
                        deliver(call, () -> callback.onFailure(status));
                        return;
                    }
                    PlacesResponse result = gson.fromJson(json, type);
                    deliver(call, () -> {
                        try {
                            callback.onResponse(result);
                        } catch (IOException e) {
                            callback.onNetworkError();
                        }
                    });
                } catch (IOException | RuntimeException e) {
                    deliver(call, callback::onNetworkError);
                }
            }
        });
    }

    private void deliver(Call call, Runnable runnable) {
        handler.post(() -> {
            if (!call.isCanceled()) {
                runnable.run();
            }
        });
    }
}
