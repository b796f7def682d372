/*
 * Sends an HTTP ping to a user-configured external URL when a time-registration action happens,
 * but only if the trigger for that action is switched on. The constructor builds the Retrofit
 * service first. It then reads the URL and three per-action flags from GeneralHelper once and
 * keeps them in fields. TriggerUrl maps the incoming type, checks the matching flag and enqueues
 * an asynchronous call whose outcome is only logged.
 */
package be.solbetix.timeapp.Services;

import android.content.Context;

import be.solbetix.timeapp.Enum.UurregistratieAppPutType;
import be.solbetix.timeapp.Static.GeneralHelper;
import be.solbetix.timeapp.Static.LogUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class UrlTrigger {

    private PingService _pingService;
    /**
     * The three flags default to false and are overwritten in the constructor, one each for START,
     * PAUZE and STOP.
     */
    private boolean _urlTriggerStart = false;
    private boolean _urlTriggerBreak = false;
    private boolean _urlTriggerStop = false;
    private String _url;

    public UrlTrigger(Context context) {
        init();
        GeneralHelper generalHelper = new GeneralHelper(context);
        _url = generalHelper.getExternalUrl();
        _urlTriggerStart = generalHelper.getTriggerUrlActivated(UurregistratieAppPutType.START);
        _urlTriggerBreak = generalHelper.getTriggerUrlActivated(UurregistratieAppPutType.PAUZE);
        _urlTriggerStop = generalHelper.getTriggerUrlActivated(UurregistratieAppPutType.STOP);
    }

    private void init() {
        // connectTimeout, readTimeout en writeTimeout van 10 seconden
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();

        // Retrofit refuses to build without a base URL, and the real address is passed to ping on
        // each call.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://dummy-base.url/")
                .client(okHttpClient)
                .build();

        _pingService = retrofit.create(PingService.class);
    }

    public void TriggerUrl(UurregistratieAppPutType type) {
        try {
            if (_url == null || _url.isEmpty()) {
                // Niet geconfigureerd geen verdere bemoeienis
                return;
            }

            // Any mapped type other than START, PAUZE or STOP leaves shouldTrigger false, so
            // nothing is sent.
            UurregistratieAppPutType triggerType = GeneralHelper.ConvertTypeToUrlTriggerType(type);

            boolean shouldTrigger =
                    (triggerType == UurregistratieAppPutType.START && _urlTriggerStart) ||
                            (triggerType == UurregistratieAppPutType.PAUZE && _urlTriggerBreak) ||
                            (triggerType == UurregistratieAppPutType.STOP && _urlTriggerStop);

            if (!shouldTrigger) {
                // Trigger is niet geactiveerd voor deze actie, geen verdere bemoeienis
                return;
            }

            // De externe URL triggeren:
            _pingService.ping(_url).enqueue(new Callback<Void>() {
                // A non-2xx reply such as 404 still arrives here rather than in onFailure, which
                // is why isSuccessful is checked.
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    if (response.isSuccessful()) {
                        LogUtils.debug("External URL trigger success !");
                    } else {
                        LogUtils.debug("External URL trigger FAILED !!!! " + response.code());
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    LogUtils.debug("External URL trigger FAILED !!!! " + t.getMessage());
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while mapping or enqueuing are logged and swallowed, so the caller
            // never sees a failure.
            LogUtils.debug("Failed to trigger external URL due to caught exception: " + e.getMessage());
        }
    }
}
