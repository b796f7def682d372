/*
 * Declares the Retrofit HTTP API for version checks, open hour registrations, activities, Teelt
 * lists, GPS locations and scanner linking. Each method returns a Call that sends nothing until it
 * is executed or enqueued. Retrofit builds each request from the annotations: @Path arguments fill
 * the {id} segment, @Query arguments go into the query string, and @Body objects are serialized by
 * the configured converter. Every path starts with a slash, so it resolves from the host root of
 * the base URL.
 */
package be.solbetix.timeapp.Interfaces;

import be.solbetix.timeapp.Models.Activiteit.Activiteit;
import be.solbetix.timeapp.Models.Activiteit.ActiviteitGetResponse;
import be.solbetix.timeapp.Models.GpsLocatieUurregistratie.GpsLocatieUurregistratiePutRequest;
import be.solbetix.timeapp.Models.GpsLocatieUurregistratie.GpsLocatieUurregistratiePutResponse;
import be.solbetix.timeapp.Models.LinkScannerGetResponse;
import be.solbetix.timeapp.Models.Teelt.TeeltGetResponse;
import be.solbetix.timeapp.Models.UurregistratieApp.UurregistratieAppGetResponse;
import be.solbetix.timeapp.Models.UurregistratieApp.UurregistratieAppPutRequest;
import be.solbetix.timeapp.Models.UurregistratieApp.UurregistratieAppPutResponse;
import be.solbetix.timeapp.Models.VersionGetResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface SolbetixClient {

    @GET("/api/Version")
    Call<VersionGetResponse> getVersion(@Query("VersionCode") int VersionCode, @Query("VersionName") String VersionName, @Query("ApplicationTypeId") int ApplicationTypeId);

    /**
     * The Authorization string fills the {id} path segment; a null ActiviteitID is left out of the
     * query string.
     */
    @GET("/api/UurregistratieApp/{id}")
    Call<UurregistratieAppGetResponse> getOpenUurregistraties(@Path("id") String Authorization, @Query("ActiviteitID") Integer ActiviteitID);

    @GET("/api/Activiteit/{id}")
    Call<Activiteit> getActiviteit(@Path("id") int id);

    @GET("/api/Activiteit")
    Call<ActiviteitGetResponse> getActiviteiten();

    /**
     * This is the only endpoint under the v2 path.
     */
    @GET("/api/v2/Teelt")
    Call<TeeltGetResponse> getTeelten();

    @PUT("/api/UurregistratieApp/{id}")
    Call<UurregistratieAppPutResponse> putUurregistratie(@Path("id") String Authorization, @Body UurregistratieAppPutRequest uurregistratieAppPutRequest);

    @PUT("/api/GpsLocatieUurregistratie/{id}")
    Call<GpsLocatieUurregistratiePutResponse> putGpsLocatieUurregistratie(@Path("id") int GpsLocatieUurregistratieID, @Body GpsLocatieUurregistratiePutRequest gpsLocatieUurregistratiePutRequest);

    /**
     * secret and clientId are sent as query parameters, so they appear in the request URL.
     */
    @GET("/api/ScannerLink")
    Call<LinkScannerGetResponse> linkScanner(@Query("secret") String secret, @Query("clientId") String clientId);
}
