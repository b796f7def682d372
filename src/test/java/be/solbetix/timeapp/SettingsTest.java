/*
 * Robolectric tests that drive the settings screen of MainActivity through its toolbar, spinners,
 * text fields and dialogs, then check what GeneralHelper stored and what the activity applied.
 * Each test reaches the overview, opens the settings with the toolbar's left button, and acts
 * through small helpers that click or select and then advance the main looper so posted callbacks
 * and dialogs settle before the asserts. The dialog helpers always take the newest dialog from
 * Robolectric's shadows, so they must be called in the order the screen opens its dialogs. Real
 * spinner selection is switched on before each test and cleared after it.
 */
package be.solbetix.timeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import be.solbetix.timeapp.Enum.Day;
import be.solbetix.timeapp.Enum.PauseType;
import be.solbetix.timeapp.Enum.RegistrationMode;
import be.solbetix.timeapp.Enum.UurregistratieAppPutType;
import be.solbetix.timeapp.Fragments.OverzichtFragmentV2;
import be.solbetix.timeapp.Fragments.SettingsFragment;
import be.solbetix.timeapp.Models.AutoPauseItem;
import be.solbetix.timeapp.Models.Teelt.TeeltSettingsObject;
import be.solbetix.timeapp.Models.TimePickerResult;
import be.solbetix.timeapp.Static.GeneralHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class SettingsTest extends AppTestBase {
    /** Robolectric's own spinner selection calls the listener at once and again at layout; the real one calls it once, on a change. */
    private static final String REAL_SPINNER = "robolectric.useRealSpinnerSelection";

    /**
     * Set before every test so that spinners built by the activity fire their listener only when
     * choose() changes the position.
     */
    @Before
    public void useRealSpinnerSelection() {
        System.setProperty(REAL_SPINNER, "true");
    }

    @After
    public void restoreSpinnerSelection() {
        // Cleared so later tests in the same JVM get Robolectric's default spinner behaviour back.
        System.clearProperty(REAL_SPINNER);
    }

    /**
     * Walks one pincode through create, a mismatched edit, a wrong entry, a right entry and
     * delete, checking the stored value and the visible buttons at each step.
     */
    @Test
    public void pincodeGuardsTheSettings() throws IOException {
        MainActivity activity = overview();
        GeneralHelper helper = new GeneralHelper(app);

        clickSettingsIcon(activity);
        assertTrue(screen(activity) instanceof SettingsFragment);
        View settings = screen(activity).getView();
        View create = settings.findViewById(R.id.settings_pincode_create);
        View edit = settings.findViewById(R.id.settings_pincode_edit);
        View delete = settings.findViewById(R.id.settings_pincode_delete);
        // With no pincode stored, the edit button is hidden and create is the way in.
        assertEquals(View.GONE, edit.getVisibility());

        create.performClick();
        // Creating asks twice, and the value is stored only after the second answer matches the
        // first.
        answerPincode("Choose a pincode", "1234");
        answerPincode("Repeat the pincode", "1234");
        assertEquals("1234", helper.getPincode());
        assertEquals(View.GONE, create.getVisibility());
        assertEquals(View.VISIBLE, edit.getVisibility());
        assertEquals(View.VISIBLE, delete.getVisibility());

        // A repeat that differs keeps the stored pincode.
        edit.performClick();
        answerPincode("Choose a pincode", "5555");
        answerPincode("Repeat the pincode", "6666");
        assertEquals("The pincodes do not match", ShadowToast.getTextOfLatestToast());
        assertEquals("1234", helper.getPincode());

        // With a pincode stored, the settings icon on the overview now opens an entry dialog
        // instead of the screen.
        clickToolbarLeft(activity); // back
        assertTrue(screen(activity) instanceof OverzichtFragmentV2);
        clickSettingsIcon(activity);
        // A wrong code shows a toast and leaves the overview as the current screen.
        answerPincode("Enter the pincode", "9999");
        assertEquals("Wrong pincode", ShadowToast.getTextOfLatestToast());
        assertTrue(screen(activity) instanceof OverzichtFragmentV2);
        clickSettingsIcon(activity);
        answerPincode("Enter the pincode", "1234");
        assertTrue(screen(activity) instanceof SettingsFragment);

        // Deleting clears the stored pincode, so the create button returns and the icon opens the
        // settings with no dialog at all.
        screen(activity).getView().findViewById(R.id.settings_pincode_delete).performClick();
        assertNull(helper.getPincode());
        assertEquals(View.VISIBLE, screen(activity).getView().findViewById(R.id.settings_pincode_create).getVisibility());
        clickToolbarLeft(activity);
        clickSettingsIcon(activity);
        assertTrue(screen(activity) instanceof SettingsFragment);
    }

    @Test
    public void eachSettingIsStoredAppliedAndShownAgain() throws IOException {
        MainActivity activity = overview();
        GeneralHelper helper = new GeneralHelper(app);
        // Fetched from the overview before leaving it, so the effect of the scan method on this
        // input can be checked while the settings are shown.
        View overviewInput = screen(activity).getView().findViewById(R.id.scan_textinput);
        // One teelt with id 101 is selected so that the autodetection spinner has something to
        // clear.
        helper.addSelectedTeeltObject(new TeeltSettingsObject(101));
        clickSettingsIcon(activity);
        View settings = screen(activity).getView();
        // Opening the screen keeps the picked teelten; turning the detection off clears them.
        assertEquals(1, helper.getSelectedTeeltSettings().size());

        // Scan method position 2 is stored as 2 and makes the overview's text input visible.
        choose(settings, R.id.settings_spinner_scanMethod, 2);
        assertEquals(2, helper.getScanMethod());
        assertEquals(View.VISIBLE, overviewInput.getVisibility());
        choose(settings, R.id.settings_spinner_orientation, 1);
        assertEquals(1, helper.getScreenOrientation());
        // Orientation position 1 maps to a landscape requested orientation on the activity.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        choose(settings, R.id.settings_spinner_alwaysOn, 1);
        assertTrue(helper.getScreenAlwaysOn());
        // Always-on applies at once through the window's keep-screen-on flag.
        assertTrue(keepScreenOn(activity));
        choose(settings, R.id.settings_spinner_everyone_button_visibility, 0);
        choose(settings, R.id.settings_spinner_allow_scan_overzicht, 1);
        choose(settings, R.id.settings_spinner_allow_manaulidinput_overzicht, 0);
        choose(settings, R.id.settings_spinner_registration_mode, 2);
        // Autodetection off (position 0) empties the selected teelten, from 1 to 0.
        choose(settings, R.id.settings_spinner_teeltautodetection, 0);
        assertEquals(0, helper.getSelectedTeeltSettings().size());
        choose(settings, R.id.settings_spinner_noAmCode, 1);
        choose(settings, R.id.settings_spinner_triggerExternalUrl_start, 1);
        choose(settings, R.id.settings_spinner_triggerExternalUrl_break, 1);
        choose(settings, R.id.settings_spinner_triggerExternalUrl_stop, 1);
        EditText machine = settings.findViewById(R.id.settings_edittext_set_sorting_machine);
        // The sorting machine field stores on each text change, with no save step; "7" parses to
        // 7.
        machine.setText("7");
        assertEquals(7, (int) helper.getFixedSorteringMachineID());
        ((EditText) settings.findViewById(R.id.settings_edittext_externalUrl)).setText("http://hook.test/x");

        // For these yes/no spinners position 0 reads false and position 1 true; the no-AM-code
        // spinner at 1 reads through getAllowExternalPersonalCodes.
        assertTrue(!helper.getEveryoneButtonVisibility() && helper.getAllowScanWithoutStartStopSelection()
                && !helper.getAllowManualIDInput() && !helper.getTeeltAutodetect() && helper.getAllowExternalPersonalCodes());
        // Registration mode position 2 reads as MULTIPLE_ACTIVITIES.
        assertEquals(RegistrationMode.MULTIPLE_ACTIVITIES, helper.getRegistrationMode());
        assertEquals("http://hook.test/x", helper.getExternalUrl());
        // Each of the three trigger spinners set to 1 turns on its own type: start, break and stop
        // map to START, PAUZE and STOP.
        for (UurregistratieAppPutType type : new UurregistratieAppPutType[]{UurregistratieAppPutType.START, UurregistratieAppPutType.PAUZE, UurregistratieAppPutType.STOP})
            assertTrue(type.name(), helper.getTriggerUrlActivated(type));

        // The screen opened again shows every stored choice.
        clickToolbarLeft(activity);
        clickSettingsIcon(activity);
        settings = screen(activity).getView();
        // Parallel arrays: shown[i] is the position chosen above for spinners[i], in the same
        // order as the choose calls.
        int[] spinners = {R.id.settings_spinner_scanMethod, R.id.settings_spinner_orientation, R.id.settings_spinner_alwaysOn,
                R.id.settings_spinner_everyone_button_visibility, R.id.settings_spinner_allow_scan_overzicht,
                R.id.settings_spinner_allow_manaulidinput_overzicht, R.id.settings_spinner_registration_mode,
                R.id.settings_spinner_teeltautodetection, R.id.settings_spinner_noAmCode, R.id.settings_spinner_triggerExternalUrl_start,
                R.id.settings_spinner_triggerExternalUrl_break, R.id.settings_spinner_triggerExternalUrl_stop};
        int[] shown = {2, 1, 1, 0, 1, 0, 2, 0, 1, 1, 1, 1};
        // The resource entry name as message tells which spinner failed.
        for (int i = 0; i < spinners.length; i++)
            assertEquals(settings.getResources().getResourceEntryName(spinners[i]), shown[i], ((Spinner) settings.findViewById(spinners[i])).getSelectedItemPosition());
        // Fetched again because the reopened screen has new views.
        machine = settings.findViewById(R.id.settings_edittext_set_sorting_machine);
        assertEquals("7", machine.getText().toString());
        assertEquals("http://hook.test/x", ((EditText) settings.findViewById(R.id.settings_edittext_externalUrl)).getText().toString());

        // A sorting machine that is not a number stores -1; the screen is kept always on no more.
        machine.setText("x");
        // A non-numeric value shows a toast and stores -1.
        assertEquals("Please enter a number", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, (int) helper.getFixedSorteringMachineID());
        choose(settings, R.id.settings_spinner_alwaysOn, 0);
        assertTrue(!helper.getScreenAlwaysOn() && !keepScreenOn(activity));
    }

    /** The scan method chosen in the settings applies without starting the app again. */
    @Test
    public void scanMethodChosenInSettingsAppliesAtOnce() throws IOException {
        MainActivity activity = overview();
        // Stores activiteit101() as the last activity before the start flow runs.
        new GeneralHelper(app).setLastActiviteit(activiteit101());
        clickSettingsIcon(activity);
        // Position 3 is chosen here, and the broadcast below must be handled by the same running
        // app without a restart.
        choose(screen(activity).getView(), R.id.settings_spinner_scanMethod, 3);
        clickToolbarLeft(activity);
        waitFor("the start layout", () -> activity.findViewById(R.id.start_fontawesometextview_start) != null);
        activity.findViewById(R.id.start_fontawesometextview_start).performClick();
        idle();

        // The broadcast action and its "text" extra are what scan method 3 reacts to here; the
        // code holds person id 1 and a name, split by five semicolons.
        app.sendBroadcast(new Intent("unitech.scanservice.data").putExtra("text", "1;;;;;Jan Peeters"));
        String client = new Authentication(app).getClientId();
        // The server's state for this client must read exactly {1=BEZIG}, showing the start of
        // person 1 reached it.
        waitFor("the start at the stand-in", () -> server(client).equals("{1=BEZIG}"));
    }

    /**
     * Checks that stored per-day pauses are converted to the list form once, and that added and
     * removed rows stay sorted and match what is stored.
     */
    @Test
    public void autoPauseListIsConvertedAddedSortedAndRemoved() throws IOException {
        GeneralHelper helper = new GeneralHelper(app);
        // Old-style start and end for one day, which opening the settings converts into one list
        // row.
        helper.setAutoPause(new TimePickerResult(12, 0), Day.TUESDAY, PauseType.START);
        helper.setAutoPause(new TimePickerResult(12, 30), Day.TUESDAY, PauseType.END);
        MainActivity activity = overview();
        clickSettingsIcon(activity);
        assertEquals(List.of("TUESDAY 12:00 12:30"), rows(activity));
        // After conversion the old Tuesday start reads as an empty string.
        assertEquals("", helper.getAutoPause(Day.TUESDAY, PauseType.START));

        // Converted once: the screen opened again shows the same single row.
        clickToolbarLeft(activity);
        clickSettingsIcon(activity);
        // A second opening finds nothing left to convert, so no duplicate row appears.
        assertEquals(1, rows(activity).size());

        // Added out of order, Monday's later pause first, so the expected lists show rows sorted
        // by day and then by start time.
        addPause(activity, Day.WEDNESDAY, 10, 0, 10, 15);
        addPause(activity, Day.MONDAY, 14, 0, 14, 30);
        addPause(activity, Day.MONDAY, 9, 0, 9, 10);
        // A day picked straight from the list, without the add button, adds a pause too.
        choose(screen(activity).getView(), R.id.settings_spinner_pauseDaySelector, Day.FRIDAY.ordinal() + 1);
        pickTime(8, 0);
        pickTime(8, 15);
        List<String> expected = List.of("MONDAY 09:00 09:10", "MONDAY 14:00 14:30", "TUESDAY 12:00 12:30", "WEDNESDAY 10:00 10:15", "FRIDAY 08:00 08:15");
        assertEquals(expected, rows(activity));
        // The screen rows and the stored list must agree, in the same order.
        assertEquals(expected, stored(helper));

        ViewGroup holder = screen(activity).getView().findViewById(R.id.settings_linearlayout_pauseRowHolder);
        // Child 1 is the second row, Monday 14:00 to 14:30; removing it drops it from both lists.
        holder.getChildAt(1).findViewById(R.id.settings_pause_day_row_fontawesometextview_remove).performClick();
        expected = List.of("MONDAY 09:00 09:10", "TUESDAY 12:00 12:30", "WEDNESDAY 10:00 10:15", "FRIDAY 08:00 08:15");
        assertEquals(expected, rows(activity));
        assertEquals(expected, stored(helper));
    }

    /** The time picker opened for a pause keeps its day and kind when the screen rotates. */
    @Test
    public void timePickerSurvivesRotation() throws IOException {
        link("link-secret-1");
        // launchApp returns the controller, which recreate() below needs.
        ActivityController<MainActivity> controller = launchApp();
        waitFor("the overview", () -> screen(controller.get()) instanceof OverzichtFragmentV2);
        clickSettingsIcon(controller.get());
        View settings = screen(controller.get()).getView();
        settings.findViewById(R.id.settings_add_pause).performClick();
        // Choosing Thursday opens the start-time picker for that day.
        choose(settings, R.id.settings_spinner_pauseDaySelector, Day.THURSDAY.ordinal() + 1);

        // Destroys and rebuilds the activity as a configuration change does; the picker must show
        // again with Thursday and the start title.
        controller.recreate();
        idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof TimePickerDialog && picker.isShowing());
        assertEquals("THURSDAY", ((TextView) picker.findViewById(R.id.timepicker_custom_title_textview_day)).getText().toString());
        assertEquals(app.getString(R.string.settings_startpauze_timepicker_title),
                ((TextView) picker.findViewById(R.id.timepicker_custom_title_textview_title)).getText().toString());
    }

    /**
     * Links, starts the app and waits until the overview is the current fragment; the null check
     * comes first so screen() is called only once a fragment exists.
     */
    private MainActivity overview() throws IOException {
        link("link-secret-1");
        MainActivity activity = startApp();
        waitFor("the overview", () -> activity.getCurrentFragment() != null && screen(activity) instanceof OverzichtFragmentV2);
        return activity;
    }

    private static void idle() {
        // Advances the paused main looper by 100 ms, running clicks, dialog results and spinner
        // callbacks posted within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void clickToolbarLeft(MainActivity activity) {
        activity.findViewById(R.id.main_toolbar_left).performClick();
        idle();
    }

    private static void clickSettingsIcon(MainActivity activity) {
        // The left toolbar text must read "Settings", so the click opens the settings rather than
        // going back.
        assertEquals("Settings", ((TextView) activity.findViewById(R.id.main_toolbar_left)).getText().toString());
        clickToolbarLeft(activity);
    }

    /**
     * Fails if the newest dialog is not showing or has another title, so a wrong dialog order
     * shows up here; its custom view is the pincode field.
     */
    private static void answerPincode(String title, String pincode) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        ((EditText) shadowOf(dialog).getView()).setText(pincode);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void choose(View settings, int spinnerId, int position) {
        ((Spinner) settings.findViewById(spinnerId)).setSelection(position);
        idle();
    }

    private static boolean keepScreenOn(MainActivity activity) {
        // True when the window carries FLAG_KEEP_SCREEN_ON, the flag the always-on setting
        // controls.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    /** Adds a pause as the user does: add, a day from the list, then the start and the end time. */
    private static void addPause(MainActivity activity, Day day, int startHour, int startMinute, int endHour, int endMinute) {
        View settings = screen(activity).getView();
        settings.findViewById(R.id.settings_add_pause).performClick();
        Spinner days = settings.findViewById(R.id.settings_spinner_pauseDaySelector);
        // The add button must open the day list as a popup.
        assertTrue(days.isPopupShowing());
        // Position is ordinal + 1, matching the offset used in the tests.
        choose(settings, R.id.settings_spinner_pauseDaySelector, day.ordinal() + 1);
        pickTime(startHour, startMinute);
        pickTime(endHour, endMinute);
    }

    private static void pickTime(int hour, int minute) {
        // The newest dialog must be a time picker; any other dialog fails the cast.
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Sets the time on the open picker, then the positive button commits it.
        dialog.updateTime(hour, minute);
        dialog.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static List<String> rows(MainActivity activity) {
        ViewGroup holder = screen(activity).getView().findViewById(R.id.settings_linearlayout_pauseRowHolder);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < holder.getChildCount(); i++) {
            View row = holder.getChildAt(i);
            // Builds "DAY start end" per row, the same shape as stored(), so both lists compare
            // equal.
            rows.add(text(row, R.id.settings_pause_day_row_textview_day) + " " + text(row, R.id.settings_pause_day_row_textview_start)
                    + " " + text(row, R.id.settings_pause_day_row_textview_end));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static List<String> stored(GeneralHelper helper) {
        List<String> items = new ArrayList<>();
        // Keeps the order getAutoPauseV2 returns, which the tests compare against the screen's row
        // order.
        for (AutoPauseItem item : helper.getAutoPauseV2())
            items.add(item.getDay() + " " + item.getStart() + " " + item.getEnd());
        return items;
    }
}
