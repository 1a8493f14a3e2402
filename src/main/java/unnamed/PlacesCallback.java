package unnamed;

import java.io.IOException;

/**
 * The answer of a PlacesApiClient call, on the main thread: the result, the server's status when
 * it has none (e.g. "ZERO_RESULTS"), a refused map token, or no answer at all.
 */
public interface PlacesCallback {
    void onResponse(PlacesResponse response) throws IOException;

    void onFailure(String message);

    void onAuthError();

    void onNetworkError();
}
