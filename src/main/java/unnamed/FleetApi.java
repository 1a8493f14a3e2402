/*
 * A Retrofit interface in which each method declares one endpoint and returns an RxJava
 * Observable. Retrofit builds the implementation, and a request is sent only when an Observable is
 * subscribed. Request bodies are plain Maps, so their keys become the body's field names through
 * whatever converter Retrofit is configured with.
 */
package unnamed;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The fleet's REST calls (the passenger is the "userId" header, see ApiFactory).
 */
public interface FleetApi {
    @GET("api/fleet/groupByApp")
    Observable<List<Fleet>> getGroupByApp(@Query("appName") String appName, @Query("platform") String platform);

    /**
     * Raw Map: the caller passes a raw HashMap, which must not make the call unchecked.
     */
    @POST("api/fleet/checkFleetCode")
    Observable<CheckFleetResponse> checkFleetCode(@Body Map params);

    /**
     * Observable<Object> leaves the reply untyped, so the caller gets whatever structure the
     * converter produces.
     */
    @GET("api/fleet/linkTrack")
    Observable<Object> getLinkTrack(@Query("fleetId") String fleetId);

    @POST("api/booking/eta")
    Observable<EtaFare> getETA(@Body Map<String, Object> params);

    @GET("api/traveler/info")
    Observable<TravelerInfoResponse> getTravelerInfo();

    @POST("api/corporate/checkPhone")
    Observable<CompanyInfo> checkPhoneCompany(@Body Map<String, String> params);

    @POST("api/traveler/register")
    Observable<TravelerInfoResponse> registerTraveler(@Body Map<String, String> params);

    /**
     * Wrapping the reply in Response exposes the HTTP status and raw body, so a non-2xx status
     * arrives as a value instead of an error.
     */
    @POST("api/traveler/remove")
    Observable<Response<ResponseBody>> removeTraveler(@Body Map<String, String> params);

    @POST("api/corporate/switchBBL")
    Observable<SwitchCorporateResponse> switchToBBLCorporate(@Body Map<String, Object> params);

    @POST("api/card/checkUnion")
    Observable<UnionCheckResponse> checkUnion(@Body Map<String, Object> params);

    @POST("api/referral/check")
    Observable<ReferralInfo> checkReferralCode(@Body Map<String, Object> params);
}
