package be.solbetix.timeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import be.solbetix.timeapp.Fragments.OverzichtFragmentV2;
import be.solbetix.timeapp.Fragments.ScanFragment;
import be.solbetix.timeapp.Models.Activiteit.Activiteit;
import be.solbetix.timeapp.Static.GeneralHelper;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.TreeMap;

public class ScanTest extends AppTestBase {

    /** The scan screens beep through zxing's BeepManager; Robolectric's MediaPlayer needs to know the sound. */
    @Before
    public void knowTheBeep() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    /** Start by typed text (method 2), pause by the camera's decoded text (method 0), stop by a Unitech broadcast (method 3). */
    @Test
    public void startPauseAndStopByTextInputCameraAndUnitech() throws Exception {
        String client = link("link-secret-1");
        GeneralHelper helper = new GeneralHelper(app);
        helper.setLastActiviteit(activiteit101());
        helper.setScanMethod(3);
        MainActivity activity = startApp();
        waitFor("the start layout", () -> activity.findViewById(R.id.start_fontawesometextview_start) != null);

        helper.setScanMethod(2);
        click(activity, R.id.start_fontawesometextview_start);
        assertEquals("Start", title(activity));
        type(activity, "2;;;;;An Janssens");
        waitFor("the start", () -> server(client).equals("{2=BEZIG}"));
        waitForToast("An Janssens has started");
        activity.onBackPressed();
        waitFor("the list", () -> activity.findViewById(R.id.overzicht_listview_container) != null);

        helper.setScanMethod(0);
        click(activity, R.id.overzicht_fontawesometextview_pauze);
        assertNotNull(activity.findViewById(R.id.barcode_scanner));
        ((ScanFragment) screen(activity)).parseData("2;;;;;An Janssens", true);
        waitFor("the pause", () -> server(client).equals("{2=PAUZE}"));
        waitForToast("An Janssens is paused");

        helper.setScanMethod(3);
        click(activity, R.id.overzicht_fontawesometextview_stop);
        app.sendBroadcast(new Intent("unitech.scanservice.data").putExtra("text", "2;;;;;An Janssens\n"));
        waitFor("the stop", () -> server(client).equals("{}"));
        waitForToast("An Janssens has stopped");
        waitFor("the start layout again", () -> activity.findViewById(R.id.start_fontawesometextview_start) != null);
        assertTrue(screen(activity) instanceof OverzichtFragmentV2);
    }

    // ---- helpers -------------------------------------------------------------------------------

    private static Activiteit activiteit101() {
        Activiteit activiteit = new Activiteit();
        activiteit.setActiviteitID(101);
        activiteit.setActiviteitName("Oogsten aardbeien");
        activiteit.setActiviteitModuleID(1);
        return activiteit;
    }

    private static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String title(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.main_toolbar_title)).getText().toString();
    }

    /** Types a code in the current screen's text field and presses Enter, as a keyboard-wedge scanner does. */
    private static void type(MainActivity activity, String code) {
        EditText input = screen(activity).getView().findViewById(R.id.scan_textinput);
        input.setText(code);
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    private static void waitForToast(String end) {
        waitFor("a toast ending in " + end, () -> {
            String toast = ShadowToast.getTextOfLatestToast();
            return toast != null && toast.endsWith(end);
        });
    }

    /** The open registrations the stand-in holds for this client, as person id = status. */
    private String server(String client) {
        try {
            TreeMap<Integer, String> open = new TreeMap<>();
            for (JsonElement r : JsonParser.parseString(standIn.get("/api/UurregistratieApp/" + client))
                    .getAsJsonObject().getAsJsonArray("Uurregistraties"))
                open.put(r.getAsJsonObject().get("PersoneelID").getAsInt(), r.getAsJsonObject().get("Status").getAsString());
            return open.toString();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
