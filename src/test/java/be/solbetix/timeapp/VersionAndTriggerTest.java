/*
 * Starts the app against a StandIn whose data file sets the version codes, and checks the update
 * screen's buttons and the back key. Then it turns the external URL start trigger on and off in
 * the settings, starts a person each time, and counts the pings the StandIn logged.
 */
package be.solbetix.timeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import be.solbetix.timeapp.Enum.UurregistratieAppPutType;
import be.solbetix.timeapp.Fragments.ErrorFragment;
import be.solbetix.timeapp.Fragments.OverzichtFragmentV2;
import be.solbetix.timeapp.Fragments.ScanFragment;
import be.solbetix.timeapp.Fragments.SettingsFragment;
import be.solbetix.timeapp.Static.GeneralHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

/** The version check at start and the external URL trigger. */
public class VersionAndTriggerTest extends AppTestBase {

    /** Replaces the base's stand-in by one whose newest and lowest accepted versions are given, links and starts the app. */
    private MainActivity startWithVersions(int newest, int lowestAccepted) throws IOException {
        // A temporary copy of the data file with the two version codes replaced; each replace only
        // matches that exact text.
        Path data = Files.createTempFile("data", ".json");
        data.toFile().deleteOnExit();
        Files.writeString(data, Files.readString(new File("stubs/data.json").toPath())
                .replace("\"NewestVersionCode\": 47", "\"NewestVersionCode\": " + newest)
                .replace("\"LowestAcceptedVersionCode\": 40", "\"LowestAcceptedVersionCode\": " + lowestAccepted));
        // The base's process is closed before the field is reassigned, so only the new one runs.
        standIn.close();
        standIn = new StandIn(data.toString());
        link("link-secret-1");
        MainActivity activity = startApp();
        // ErrorFragment serves as the update screen here.
        waitFor("the update screen", () -> activity.getCurrentFragment() != null && screen(activity) instanceof ErrorFragment);
        return activity;
    }

    @Test
    public void newerVersionShowsTheUpdateScreenWhoseButtonsOpenTheUrlOrReturn() throws IOException {
        // Newest 50 with lowest accepted 40: the update is offered but can be declined.
        MainActivity activity = startWithVersions(50, 40);
        View view = screen(activity).getView();
        view.findViewById(R.id.error_version_number_fontawesomebutton_update).performClick();
        Intent update = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals("http://localhost/timeapp/timeapp-47.apk", update.getDataString());

        View cancel = view.findViewById(R.id.error_version_number_textview_cancel);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        waitFor("the overview", () -> screen(activity) instanceof OverzichtFragmentV2);
    }

    @Test
    public void belowTheLowestAcceptedVersionTheUpdateScreenCannotBeLeft() throws IOException {
        // Lowest accepted 48: the cancel link is hidden and the back key must neither leave the
        // screen nor finish the activity.
        MainActivity activity = startWithVersions(50, 48);
        assertEquals(View.GONE, screen(activity).getView().findViewById(R.id.error_version_number_textview_cancel).getVisibility());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen(activity) instanceof ErrorFragment);
        assertTrue(!activity.isFinishing());
    }

    /** From the overview, starts one person through the start button and the scan screen's text input. */
    private void startPerson(MainActivity activity, int startButton, String code) {
        // Waits both for the overview and for the given start button to exist.
        waitFor("the overview", () -> screen(activity) instanceof OverzichtFragmentV2 && screen(activity).getView().findViewById(startButton) != null);
        screen(activity).getView().findViewById(startButton).performClick();
        assertTrue(screen(activity) instanceof ScanFragment);
        EditText input = screen(activity).getView().findViewById(R.id.scan_textinput);
        input.setText(code);
        // Enter submits the typed code as a scan.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Splitting on five semicolons leaves the name at index 1.
        String name = code.split(";;;;;")[1];
        // Success is seen only through the toast that ends with the name and the started text.
        waitFor("the start of " + name, () -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().endsWith(name + " " + activity.getString(R.string.dialog_has_started)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the scan screen's result flash ends
    }

    /** Opens the settings from the overview's toolbar, sets the external URL and the start trigger there, and goes back. */
    private void setStartTrigger(MainActivity activity, String url, boolean on) {
        waitFor("the overview", () -> screen(activity) instanceof OverzichtFragmentV2);
        // Opens the settings straight away, as no pincode is set in this test.
        activity.findViewById(R.id.main_toolbar_left).performClick();
        View settings = screen(activity).getView();
        assertTrue(screen(activity) instanceof SettingsFragment);
        ((EditText) settings.findViewById(R.id.settings_edittext_externalUrl)).setText(url);
        ((Spinner) settings.findViewById(R.id.settings_spinner_triggerExternalUrl_start)).setSelection(on ? 1 : 0);
        // Runs the text watcher and spinner listener so both values are stored before going back.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.main_toolbar_left).performClick();
    }

    @Test
    public void successfulStartPingsTheExternalUrlOnceOnlyWhenTheStartTriggerIsOn() throws IOException, InterruptedException {
        link("link-secret-1");
        GeneralHelper helper = new GeneralHelper(app);
        // Scan method 2 makes the overview's text input visible, which startPerson types into.
        helper.setScanMethod(2);
        helper.setLastActiviteit(activiteit101());
        // The trigger points at the StandIn's own port, so its log records each ping.
        String url = "http://127.0.0.1:" + standIn.port() + "/trigger?x=1";

        MainActivity activity = startApp();
        setStartTrigger(activity, url, true);
        assertTrue(helper.getTriggerUrlActivated(UurregistratieAppPutType.START));
        startPerson(activity, R.id.start_fontawesometextview_start, "1;;;;;Jan Peeters");
        // A logged ping line starts with "PING".
        waitFor("the ping", () -> !standIn.logLines("PING").isEmpty());
        // The start itself reached the API for person 1.
        assertTrue(standIn.get("/api/UurregistratieApp/" + new Authentication(app).getClientId()).contains("\"PersoneelID\":1,"));

        // Trigger off in the settings: the next start pings nothing.
        activity.findViewById(R.id.main_toolbar_left).performClick();
        setStartTrigger(activity, url, false);
        startPerson(activity, R.id.overzicht_fontawesometextview_start, "2;;;;;An Janssens");
        // Half a second of real time for any ping from the second start; exactly one ping, the
        // first, must be logged.
        Thread.sleep(500);
        assertEquals(java.util.List.of("PING /trigger?x=1"), standIn.logLines("PING"));
    }
}
