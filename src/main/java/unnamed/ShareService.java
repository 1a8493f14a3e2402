package unnamed;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The fleet's texts for sharing a referral.
 */
public interface ShareService {
    @GET("api/share/content")
    Observable<ContentShareResponse> getContentShare(@Query("fleetId") String fleetId, @Query("platform") String platform);
}
