/*
 * Runs the scan flows end to end: choose a scan method through GeneralHelper, start MainActivity,
 * open a start, pause or stop screen from the overview, feed a code, then check the server's
 * state, the toast and the screen shown. A code is fed by typing into the scan field, by calling
 * the camera screen's parseData, or by broadcasting the way a scanning device would. Codes in
 * these tests are an id followed by ";;;;;" and a name, or a link whose last path part begins with
 * the id and a hyphen. openRegistrations restarts standIn on seeded data for the tests that need
 * people already open. One test overwrites Build.MANUFACTURER, so @After puts back the value
 * captured when the test instance was built.
 */
package be.solbetix.timeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import be.solbetix.timeapp.CustomViews.ListItem;
import be.solbetix.timeapp.CustomViews.ListItemAdapter;
import be.solbetix.timeapp.Fragments.ErrorFragment;
import be.solbetix.timeapp.Fragments.OverzichtFragmentV2;
import be.solbetix.timeapp.Fragments.ScanFragment;
import be.solbetix.timeapp.Static.GeneralHelper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ScanTest extends AppTestBase {
    /**
     * Captured when the instance is built, before any test overwrites it.
     */
    private final String manufacturer = Build.MANUFACTURER;

    @After
    public void restoreManufacturer() {
        // Static fields outlive a single test in the same JVM, so the manufacturer is put back
        // after each one.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
    }

    /** Start by typed text (method 2), pause by the camera's decoded text (method 0), stop by a Unitech broadcast (method 3). */
    @Test
    public void startPauseAndStopByTextInputCameraAndUnitech() throws Exception {
        String client = link("link-secret-1");
        GeneralHelper helper = new GeneralHelper(app);
        helper.setLastActiviteit(activiteit101());
        // The method is changed before each click below, so the screen opened afterwards uses the
        // new method.
        helper.setScanMethod(3);
        MainActivity activity = startApp();
        waitFor("the start layout", () -> activity.findViewById(R.id.start_fontawesometextview_start) != null);

        helper.setScanMethod(2);
        click(activity, R.id.start_fontawesometextview_start);
        assertEquals("Start", title(activity));
        // The first field is id 2, and the toast names the person from the code's last field.
        type(activity, "2;;;;;An Janssens");
        // server renders the client's open registrations as id=status pairs.
        waitFor("the start", () -> server(client).equals("{2=BEZIG}"));
        waitForToast("An Janssens has started");
        activity.onBackPressed();
        waitFor("the list", () -> activity.findViewById(R.id.overzicht_listview_container) != null);

        helper.setScanMethod(0);
        click(activity, R.id.overzicht_fontawesometextview_pauze);
        // With method 0 the scan screen holds the barcode view, and the decoded text is handed to
        // parseData directly.
        assertNotNull(screen(activity).getView().findViewById(R.id.barcode_scanner));
        ((ScanFragment) screen(activity)).parseData("2;;;;;An Janssens", true);
        waitFor("the pause", () -> server(client).equals("{2=PAUZE}"));
        waitForToast("An Janssens is paused");

        helper.setScanMethod(3);
        click(activity, R.id.overzicht_fontawesometextview_stop);
        // The broadcast carries the code in its "text" extra, with a trailing newline.
        app.sendBroadcast(new Intent("unitech.scanservice.data").putExtra("text", "2;;;;;An Janssens\n"));
        // A stopped registration drops out of the server's open list entirely.
        waitFor("the stop", () -> server(client).equals("{}"));
        waitForToast("An Janssens has stopped");
        waitFor("the start layout again", () -> activity.findViewById(R.id.start_fontawesometextview_start) != null);
        // With nobody open, the start layout is shown inside the overview fragment.
        assertTrue(screen(activity) instanceof OverzichtFragmentV2);
    }

    /** Camera scanning (method 0) with the camera permission refused: the camera error screen. */
    @Test
    public void refusedCameraPermissionShowsTheCameraError() throws Exception {
        link("link-secret-2");
        new GeneralHelper(app).setScanMethod(0);
        MainActivity activity = startApp();
        // With method 0 the overview asks for the camera permission as soon as it is shown.
        waitFor("the overview", () -> activity.getCurrentFragment() != null && screen(activity) instanceof OverzichtFragmentV2);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.CAMERA));
        // Every requested permission is denied, not only the camera.
        int[] refused = new int[request.requestedPermissions.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, refused);
        assertTrue(screen(activity) instanceof ErrorFragment);
        // The error screen shows its message in its first child view.
        assertEquals(app.getString(R.string.error_no_camera_access_message),
                ((TextView) ((ViewGroup) screen(activity).getView()).getChildAt(0)).getText().toString());
    }

    /** A Zebra device (method 1): the test plays DataWedge, answers the profile handshake, then scans on the action it was given. */
    @Test
    public void zebraDataWedgeHandshakeThenScanStarts() throws Exception {
        String client = link("link-secret-3");
        new GeneralHelper(app).setLastActiviteit(activiteit101());
        // A manufacturer-specific path is taken when the reported manufacturer matches; the
        // original value is restored in @After.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Zebra Technologies");
        List<String> commands = new ArrayList<>();
        String[] scanAction = new String[1];
        // Acts as the device's command service: it records each command id and answers each one
        // with SUCCESS. From a SET_CONFIG bundle that carries PLUGIN_CONFIG, it keeps the intent
        // action the app asked scans to arrive on.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String command = intent.getStringExtra("COMMAND_IDENTIFIER");
                commands.add(command);
                Bundle config = intent.getBundleExtra("com.symbol.datawedge.api.SET_CONFIG");
                if (config != null && config.getBundle("PLUGIN_CONFIG") != null)
                    scanAction[0] = config.getBundle("PLUGIN_CONFIG").getBundle("PARAM_LIST").getString("intent_action");
                context.sendBroadcast(new Intent("com.symbol.datawedge.api.RESULT_ACTION")
                        .putExtra("COMMAND_IDENTIFIER", command).putExtra("RESULT", "SUCCESS"));
            }
        }, new IntentFilter("com.symbol.datawedge.api.ACTION"));

        MainActivity activity = startApp();
        waitFor("the handshake and the sync", () -> commands.size() == 4 && activity.findViewById(R.id.start_fontawesometextview_start) != null
                && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertEquals(List.of("CREATE_PROFILE", "ENABLE_PROFILE", "SET_INTENT", "LINK APP"), commands);

        click(activity, R.id.start_fontawesometextview_start);
        View zebraScreen = screen(activity).getView();
        // This scan screen offers the everyone button but no text field.
        assertNotNull(zebraScreen.findViewById(R.id.zebra_fontawesometextview_iedereen));
        assertNull(zebraScreen.findViewById(R.id.scan_textinput));
        // The scan is delivered on the captured action, with the default category and the scanner
        // source.
        app.sendBroadcast(new Intent(scanAction[0]).addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra("com.symbol.datawedge.source", "scanner")
                .putExtra("com.symbol.datawedge.data_string", "1;;;;;Jan Peeters"));
        waitFor("the start", () -> server(client).equals("{1=BEZIG}"));
        waitForToast("Jan Peeters has started");
    }

    /** The toolbar's manual id dialog starts a person, a QR code of the form https://qr.example/<id>-.. pauses them. */
    @Test
    @Config(qualifiers = "xhdpi")
    public void manualIdDialogStartsAndQrCodePauses() throws Exception {
        String client = link("link-secret-4");
        GeneralHelper helper = new GeneralHelper(app);
        helper.setLastActiviteit(activiteit101());
        helper.setScanMethod(2);
        MainActivity activity = startApp();
        waitFor("the start layout", () -> activity.findViewById(R.id.start_fontawesometextview_start) != null);

        click(activity, R.id.start_fontawesometextview_start);
        View manual = activity.findViewById(R.id.main_toolbar_manual_input);
        // The manual-input icon is visible on the scan screen while the setting allows it.
        assertEquals(View.VISIBLE, manual.getVisibility());
        manual.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's text sizes are pixel sizes already (a density above 1 here).
        shadowOf(Looper.getMainLooper()).idle();
        // getDimension gives pixels, and the 0.5 tolerance absorbs rounding.
        assertEquals(app.getResources().getDimension(R.dimen._12sdp), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getTextSize(), 0.5);
        ((EditText) dialog.findViewById(R.id.personeel_id_manueel_textview_input)).setText("3");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the start", () -> server(client).equals("{3=BEZIG}"));
        // With only an id and no name, the toast names the person by id.
        waitForToast("3 has started");
        activity.onBackPressed();
        waitFor("the list", () -> statuses(activity).equals("[3=BEZIG]"));

        click(activity, R.id.overzicht_fontawesometextview_pauze);
        // A link whose last part begins with 3 and a hyphen is read as id 3.
        type(activity, "https://qr.example/3-ab");
        waitFor("the pause", () -> server(client).equals("{3=PAUZE}"));
        waitForToast("3 is paused");

        // Everyone is paused now, so the app went back to the overview; without the setting the manual icon is gone.
        waitFor("the overview", () -> screen(activity) instanceof OverzichtFragmentV2);
        // The icon is checked on a newly opened stop screen after the setting is turned off.
        helper.setAllowManualIDInput(false);
        click(activity, R.id.overzicht_fontawesometextview_stop);
        assertEquals(View.GONE, manual.getVisibility());
    }

    /** What the app refuses before asking the server, and the server's StatusCode -2. */
    @Test
    public void refusals() throws Exception {
        // Seeds one person started, one paused and one stopped, so each refusal below has a
        // matching case.
        String client = openRegistrations("1:BEZIG", "2:PAUZE", "3:GESTOPT");
        new GeneralHelper(app).setScanMethod(2);
        MainActivity activity = startApp();
        waitFor("the list", () -> statuses(activity).equals("[1=BEZIG, 2=PAUZE, 3=GESTOPT]"));

        click(activity, R.id.overzicht_fontawesometextview_start);
        type(activity, "1;;;;;Jan Peeters");
        waitForToast("Jan Peeters has already started");
        activity.onBackPressed();

        click(activity, R.id.overzicht_fontawesometextview_pauze);
        type(activity, "2;;;;;An Janssens");
        waitForToast("An Janssens is already paused");
        type(activity, "3;;;;;Pieter De Smet");
        waitForToast("Pieter De Smet has stopped and can't be paused");
        activity.onBackPressed();

        click(activity, R.id.overzicht_fontawesometextview_stop);
        type(activity, "3;;;;;Pieter De Smet");
        waitForToast("Pieter De Smet has already stopped");
        // These are a bare number with no fields, a non-numeric id, and a link with a non-numeric
        // id.
        for (String invalid : new String[]{"1001", "x1;;;;;Jan Peeters", "https://qr.example/x-ab"}) {
            // Without the reset, the previous "Invalid code scanned" toast would satisfy the next
            // wait at once.
            ShadowToast.reset();
            type(activity, invalid);
            waitForToast("Invalid code scanned");
        }
        // Id 123 is not in the list, so the app asks the server, and the server's refusal text is
        // shown as the toast.
        type(activity, "123;;;;;Els Maes");
        waitForToast("De persoon heeft geen actieve uurregistratie in deze app");

        assertEquals(List.of("PUT /api/UurregistratieApp/123 200"), standIn.logLines("PUT "));
        assertEquals("{1=BEZIG, 2=PAUZE, 3=GESTOPT}", server(client));

        // A minute without a scan goes back to the overview; the screen left behind schedules
        // nothing more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(screen(activity) instanceof OverzichtFragmentV2);
        // Nothing is scheduled within the next five seconds, which shows the abandoned scan screen
        // left no repeating task.
        assertTrue(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis() + 5000);
    }

    /** The everyone button on a scan screen, confirmed, pauses, starts and stops all of this client's registrations. */
    @Test
    public void everyoneButtonPausesStartsAndStopsAll() throws Exception {
        String client = openRegistrations("1:BEZIG", "2:BEZIG");
        new GeneralHelper(app).setScanMethod(2);
        MainActivity activity = startApp();
        waitFor("the list", () -> statuses(activity).equals("[1=BEZIG, 2=BEZIG]"));

        everyone(activity, R.id.overzicht_fontawesometextview_pauze, "Do you want to pause everyone?");
        waitFor("everyone paused", () -> server(client).equals("{1=PAUZE, 2=PAUZE}"));
        waitForToast("Iedereen is gepauzeerd");
        assertEquals("[1=PAUZE, 2=PAUZE]", statuses(activity));

        everyone(activity, R.id.overzicht_fontawesometextview_start, "Do you want to start everyone?");
        waitFor("everyone started", () -> server(client).equals("{1=BEZIG, 2=BEZIG}"));
        waitForToast("Iedereen is gestart");
        assertEquals("[1=BEZIG, 2=BEZIG]", statuses(activity));

        everyone(activity, R.id.overzicht_fontawesometextview_stop, "Do you want to stop everyone?");
        waitFor("everyone stopped", () -> server(client).equals("{}"));
        waitForToast("Iedereen is gestopt");
        waitFor("the start layout", () -> activity.findViewById(R.id.start_fontawesometextview_start) != null);
        // Each everyone action is one PUT on id -1, which makes three in total.
        assertEquals(3, standIn.logLines("PUT /api/UurregistratieApp/-1 200").size());
    }

    /** A scan on the overview itself starts someone not in the list and stops someone in it; refused with the setting off. */
    @Test
    public void scanOnTheOverviewWithoutChoosingStartOrStop() throws Exception {
        String client = openRegistrations("1:BEZIG");
        GeneralHelper helper = new GeneralHelper(app);
        helper.setScanMethod(2);
        helper.setAllowScanWithoutStartStopSelection(true);
        MainActivity activity = startApp();
        waitFor("the list", () -> statuses(activity).equals("[1=BEZIG]"));

        // Typed on the overview: an id that is not in the list starts that person, and the screen
        // title becomes Start.
        type(activity, "3;;;;;Pieter De Smet");
        waitFor("the start", () -> server(client).equals("{1=BEZIG, 3=BEZIG}"));
        waitForToast("Pieter De Smet has started");
        assertEquals("Start", title(activity));
        activity.onBackPressed();

        // An id that is in the list stops that person instead.
        type(activity, "1;;;;;Jan Peeters");
        waitFor("the stop", () -> server(client).equals("{3=BEZIG}"));
        waitForToast("Jan Peeters has stopped");
        assertEquals("Stop", title(activity));
        activity.onBackPressed();

        type(activity, "x3;;;;;Pieter De Smet");
        waitForToast("Invalid code scanned");

        helper.setAllowScanWithoutStartStopSelection(false);
        type(activity, "3;;;;;Pieter De Smet");
        // With the setting off, the scan is refused on the spot, and the synchronous toast check
        // relies on that.
        assertEquals("Choose start, pause or stop before scanning", ShadowToast.getTextOfLatestToast());
        assertTrue(screen(activity) instanceof OverzichtFragmentV2);
        // Only the start and the stop reached the server.
        assertEquals(2, standIn.logLines("PUT ").size());
        assertEquals("{3=BEZIG}", server(client));
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** Opens a scan screen from the overview, taps its everyone button and confirms. */
    private static void everyone(MainActivity activity, int button, String question) {
        click(activity, button);
        click(activity, R.id.zebra_fontawesometextview_iedereen);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation's question names the action, which tells the three calls apart.
        assertEquals(question, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Restarts the stand-in with open registrations ("id:STATUS") of this client on activity 101, and links the app to it. */
    private String openRegistrations(String... registrations) throws Exception {
        // The client id comes from Authentication, so the seeded data matches the app's own
        // client.
        String client = new Authentication(app).getClientId();
        // Reads data.json from the folder of the file named by the stub.server system property.
        JsonObject data = JsonParser.parseString(Files.readString(Path.of(System.getProperty("stub.server")).resolveSibling("data.json"))).getAsJsonObject();
        // LinkedClients is replaced by this client alone, so the app counts as linked.
        data.add("LinkedClients", new Gson().toJsonTree(List.of(client)));
        JsonArray open = new JsonArray();
        for (String registration : registrations) {
            JsonObject r = new JsonObject();
            // "1:BEZIG" becomes PersoneelID 1 with status BEZIG on activity 101.
            r.addProperty("PersoneelID", Integer.parseInt(registration.split(":")[0]));
            r.addProperty("ClientID", client);
            r.addProperty("ActiviteitID", 101);
            r.addProperty("Status", registration.split(":")[1]);
            open.add(r);
        }
        data.add("OpenRegistraties", open);
        // The edited data goes to a temporary file that is deleted when the JVM exits.
        Path file = Files.createTempFile("data", ".json");
        file.toFile().deleteOnExit();
        Files.writeString(file, data.toString());
        // The running standIn is closed and a new one is started on the edited file.
        standIn.close();
        standIn = new StandIn(file.toString());
        // The API URL is set from the new instance.
        new GeneralHelper(app).setApiUrl(standIn.apiUrl());
        // The client secret is stored directly, so no link call is needed.
        new Authentication(app).setClientSecret("link-secret-5");
        return client;
    }

    /** The overview's list rows below the header, as id = status. */
    private static String statuses(MainActivity activity) {
        ListView list = activity.findViewById(R.id.overzicht_listview_container);
        List<String> rows = new ArrayList<>();
        if (list != null && list.getAdapter() != null)
            for (ListItem item : ((ListItemAdapter) list.getAdapter()).getValues().subList(1, list.getAdapter().getCount()))
                rows.add(item.getId() + "=" + item.getStatusString());
        return rows.toString();
    }

    private static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling runs the work the click posted, such as a fragment change, before the next step.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String title(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.main_toolbar_title)).getText().toString();
    }

    /** Types a code in the current screen's text field and presses Enter, as a keyboard-wedge scanner does. */
    private static void type(MainActivity activity, String code) {
        EditText input = screen(activity).getView().findViewById(R.id.scan_textinput);
        assertEquals(View.VISIBLE, input.getVisibility());
        input.setText(code);
        // Only the key-down of Enter is sent, which is enough for the field to submit the code.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    private static void waitForToast(String end) {
        waitFor("a toast ending in " + end, () -> {
            String toast = ShadowToast.getTextOfLatestToast();
            // The toast is null before any toast is shown, and the check is on how the text ends,
            // not on the whole text.
            return toast != null && toast.endsWith(end);
        });
    }
}
