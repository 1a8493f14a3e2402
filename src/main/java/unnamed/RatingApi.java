package unnamed;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Rates the driver and vehicle of a finished trip.
 */
public interface RatingApi {
    @POST("api/rating")
    Observable<RatingResponse> rating(@Body Map<String, Object> params);
}
