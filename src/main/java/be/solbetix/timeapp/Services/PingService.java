package be.solbetix.timeapp.Services;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * One GET to a full URL that is given at call time.
 */
public interface PingService {
    @GET
    Call<Void> ping(@Url String url);
}
