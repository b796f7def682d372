package be.solbetix.timeapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import be.solbetix.timeapp.Models.Activiteit.Activiteit;
import be.solbetix.timeapp.Static.GeneralHelper;
import be.solbetix.timeapp.Static.StaticVariables;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

/**
 * Common ground of the app's tests: a fresh stand-in server per test, the app's static state
 * reset, and the app pointed at the stand-in over plain HTTP.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StandIn standIn;
    protected Application app;

    @Before
    public void startStandIn() throws IOException {
        StaticVariables.ApiCommunicationProtocol = "http";
        StaticVariables.CurrentActivityDetails = null;
        StaticVariables.ActiviteitDetailsList.clear();
        StaticVariables.RefreshPersonListRequired = false;
        StaticVariables.RefreshAutoPauseListInPauseService = true;
        StaticVariables.VersionGetResponse = null;
        StaticVariables.DisableBack = false;
        StaticVariables.LocationAllowed = false;
        StaticVariables.Scanner = null;
        StaticVariables.MostRecentLocation = null;
        StaticVariables.MostRecentGpsLocation = null;
        StaticVariables.MostRecentNetworkLocation = null;
        app = RuntimeEnvironment.getApplication();
        // The scan screens beep through zxing's BeepManager; Robolectric's MediaPlayer needs to know the sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        standIn = new StandIn();
    }

    @After
    public void stopStandIn() {
        standIn.close();
    }

    /** Links this device with the given secret through the stand-in, as a scanned link code would. */
    protected String link(String secret) throws IOException {
        new GeneralHelper(app).setApiUrl(standIn.apiUrl());
        Authentication authentication = new Authentication(app);
        standIn.get("/api/ScannerLink?secret=" + secret + "&clientId=" + authentication.getClientId());
        authentication.setClientSecret(secret);
        return authentication.getClientId();
    }

    /** Starts the app as the launcher does: the splash screen, then the activity it starts. */
    protected MainActivity startApp() {
        return launchApp().get();
    }

    /** As startApp, keeping the controller that can recreate the activity. */
    protected ActivityController<MainActivity> launchApp() {
        SplashActivityHolder splash = new SplashActivityHolder();
        Intent next = shadowOf(splash.activity).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    private static class SplashActivityHolder {
        final SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /** Runs the main looper until the condition holds; the stand-in answers on other threads. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** The top screen, or null before the first one opens. */
    protected static Fragment screen(MainActivity activity) {
        return activity.getCurrentFragment() == null ? null : activity.getCurrentFragment().getCurrentFragment();
    }

    /** Activity 101 of the stand-in's data, as a stored last activity. */
    protected static Activiteit activiteit101() {
        Activiteit activiteit = new Activiteit();
        activiteit.setActiviteitID(101);
        activiteit.setActiviteitName("Oogsten aardbeien");
        activiteit.setActiviteitModuleID(1);
        return activiteit;
    }

    /** The open registrations the stand-in holds for this client, as person id = status. */
    protected String server(String client) {
        try {
            TreeMap<Integer, String> open = new TreeMap<>();
            for (JsonElement r : JsonParser.parseString(standIn.get("/api/UurregistratieApp/" + client))
                    .getAsJsonObject().getAsJsonArray("Uurregistraties"))
                open.put(r.getAsJsonObject().get("PersoneelID").getAsInt(), r.getAsJsonObject().get("Status").getAsString());
            return open.toString();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
