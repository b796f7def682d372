/*
 * Robolectric tests that drive MainActivity against the StandIn server: changing the activity from
 * the toolbar icon in two registration modes, and picking or clearing a culture from the
 * overview's selector. Most tests first link the device and open a registration for person 1 on
 * activity 101 through startWithJanBusy. They then click views, answer list dialogs through
 * Robolectric shadows, and wait on toasts, titles or the server's request log. Each result is
 * checked on both sides: in the settings the app stores through GeneralHelper, and in the
 * registration JSON the server holds for the client.
 */
package be.solbetix.timeapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import be.solbetix.timeapp.Enum.RegistrationMode;
import be.solbetix.timeapp.Fragments.ActivitySelectorFragment;
import be.solbetix.timeapp.Fragments.OverzichtFragmentV2;
import be.solbetix.timeapp.Fragments.ScanFragment;
import be.solbetix.timeapp.Static.GeneralHelper;
import be.solbetix.timeapp.Static.StaticVariables;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/** Picking the activiteit and the teelt from the overview. */
public class ActivityAndCultureTest extends AppTestBase {

    /**
     * Both fields are set by startWithJanBusy; a test that links without it builds its own
     * GeneralHelper instead.
     */
    private String clientId;
    private GeneralHelper helper;

    /** Links the device, opens a registration for Jan on 101 in the stand-in, and starts the app on the overview list. */
    private MainActivity startWithJanBusy(RegistrationMode mode) throws IOException {
        clientId = link("link-secret-1");
        helper = new GeneralHelper(app);
        helper.setRegistrationMode(mode);
        standIn.put("/api/UurregistratieApp/1", "{\"ClientID\":\"" + clientId + "\",\"ActiviteitID\":101,\"Type\":1}");
        MainActivity activity = startApp();
        // The && chain stops before getView while the current screen is not the overview yet. The
        // last check waits until no dialog from the overview's own sync is still showing.
        waitFor("the overview list", () -> activity.getCurrentFragment() != null && screen(activity) instanceof OverzichtFragmentV2
                && screen(activity).getView().findViewById(R.id.overzicht_listview_container) != null
                && !ShadowAlertDialog.getLatestAlertDialog().isShowing()); // its own sync is done
        return activity;
    }

    /**
     * Reads the current text of a TextView in the activity, such as the toolbar title.
     */
    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for the newest dialog with a list after a request, and returns it. */
    private static AlertDialog listDialog(AlertDialog before) {
        waitFor("a list dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != before
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Turns the dialog's list entries into strings so whole lists can be compared with
     * assertArrayEquals.
     */
    private static String[] items(AlertDialog dialog) {
        CharSequence[] items = shadowOf(dialog).getItems();
        String[] texts = new String[items.length];
        for (int i = 0; i < items.length; i++)
            texts[i] = items[i].toString();
        return texts;
    }

    /**
     * Raw JSON the server returns for this client's open registrations; assertions match
     * substrings of it.
     */
    private String registrationOfJan() throws IOException {
        return standIn.get("/api/UurregistratieApp/" + clientId);
    }

    /**
     * In activity change mode, picking a sorting activity asks for a machine unless a fixed
     * machine is set, and the change reaches both the app and the server.
     */
    @Test
    public void activityIconChangesTheActivityOfTheOpenRegistrations() throws IOException {
        MainActivity activity = startWithJanBusy(RegistrationMode.ALLOW_ACTIVITY_CHANGE);
        assertEquals("Oogsten aardbeien", text(activity, R.id.main_toolbar_title));
        // Automatic culture detection is on by default: no culture selector.
        assertEquals(View.GONE, screen(activity).getView().findViewById(R.id.overzicht_textview_teeltselector).getVisibility());

        // Module 3 without a fixed machine: the machine is asked, then "-2" moves Jan.
        activity.findViewById(R.id.main_toolbar_right).performClick();
        AlertDialog activities = listDialog(null);
        assertArrayEquals(new String[]{"Oogsten aardbeien", "Oogsten tomaten", "Onderhoud serre", "Sorteren lijn 1", "Sorteren lijn 2"}, items(activities));
        // Item 3 of the list, counted from 0, is "Sorteren lijn 1", which leads to the machine
        // dialog.
        shadowOf(activities).clickOnItem(3);
        AlertDialog machines = listDialog(activities);
        assertArrayEquals(new String[]{"Sorteermachine A", "Sorteermachine B"}, items(machines));
        // Item 1 is "Sorteermachine B", and the stored last activity then holds machine id 2.
        shadowOf(machines).clickOnItem(1);
        waitFor("the activity change", () -> "Activiteit is successvol geactiveerd".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Sorteren lijn 1", text(activity, R.id.main_toolbar_title));
        assertEquals(Integer.valueOf(2), helper.getLastActiviteit().getSorteermachineID());
        assertTrue(registrationOfJan(), registrationOfJan().contains("\"PersoneelID\":1,\"PersoneelNaam\":\"Jan Peeters\",\"BadgeNumber\":\"1001\",\"Status\":\"BEZIG\",\"ActiviteitID\":301"));
        // Exactly one successful PUT to the -2 path must be in the server's log after the first
        // change.
        assertEquals(1, standIn.logLines("PUT /api/UurregistratieApp/-2 200").size());

        // A fixed machine is used without asking.
        helper.setFixedSorteringMachineID(1);
        activity.findViewById(R.id.main_toolbar_right).performClick();
        AlertDialog again = listDialog(machines);
        // Item 4 is "Sorteren lijn 2"; with a fixed machine no machine dialog follows, which is
        // why the latest dialog stays the activity list.
        shadowOf(again).clickOnItem(4);
        // The second change is detected by the log count, as the toast text would be the same as
        // after the first change.
        waitFor("the second change", () -> standIn.logLines("PUT /api/UurregistratieApp/-2 200").size() == 2);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == again);
        assertEquals("Sorteren lijn 2", text(activity, R.id.main_toolbar_title));
        assertEquals(302, helper.getLastActiviteit().getActiviteitID());
        assertEquals(Integer.valueOf(1), helper.getLastActiviteit().getSorteermachineID());
        assertTrue(registrationOfJan().contains("\"ActiviteitID\":302"));
    }

    /**
     * Links without opening a registration, so the pick is stored and still sent to the server as
     * one PUT to -2.
     */
    @Test
    public void withNobodyActiveTheActivityIconStoresThePickForTheNextStart() throws IOException {
        link("link-secret-1");
        MainActivity activity = startApp();
        waitFor("the start layout", () -> activity.getCurrentFragment() != null && screen(activity) instanceof OverzichtFragmentV2);
        activity.findViewById(R.id.main_toolbar_right).performClick();
        // Item 2 is "Onderhoud serre", which the stored last activity then holds as id 201.
        shadowOf(listDialog(null)).clickOnItem(2);
        waitFor("the activity change", () -> "Activiteit is successvol geactiveerd".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Onderhoud serre", text(activity, R.id.main_toolbar_title));
        assertEquals(201, new GeneralHelper(app).getLastActiviteit().getActiviteitID());
        assertEquals(1, standIn.logLines("PUT /api/UurregistratieApp/-2 200").size());
        // The start click opens the scan screen at once, so the check needs no wait.
        screen(activity).getView().findViewById(R.id.start_fontawesometextview_start).performClick();
        assertTrue(screen(activity) instanceof ScanFragment);
    }

    /**
     * In multiple activities mode the toolbar icon opens the activity selector, and a picked row
     * becomes the current activity without moving the open registration.
     */
    @Test
    public void multipleActivitiesIconOpensTheSelectorWhoseListPicksTheCurrentActivity() throws IOException {
        MainActivity activity = startWithJanBusy(RegistrationMode.MULTIPLE_ACTIVITIES);
        activity.findViewById(R.id.main_toolbar_right).performClick();
        assertTrue(screen(activity) instanceof ActivitySelectorFragment);
        ListView list = screen(activity).getView().findViewById(R.id.activity_selector_activity_layout);
        // The list gets its adapter only after the activities are loaded.
        waitFor("the activities", () -> list.getAdapter() != null);
        String[] rows = new String[list.getAdapter().getCount()];
        View[] labels = new View[rows.length];
        for (int i = 0; i < rows.length; i++) {
            // A null convertView makes the adapter build a fresh row each time, so every label
            // read here is its own view.
            View row = list.getAdapter().getView(i, null, list);
            labels[i] = row.findViewById(R.id.listitem_textview_label);
            rows[i] = ((TextView) row.findViewById(R.id.listitem_titel)).getText() + " " + ((TextView) labels[i]).getText();
        }
        // The label is the server's count of open registrations; sorting activities are not added.
        assertArrayEquals(new String[]{"Oogsten aardbeien 1", "Oogsten tomaten 0", "Onderhoud serre 0"}, rows);
        // Each row keeps its own label color: orange while someone works on it, else grey. The colors
        // are read once every row is made, as a shared background would show the last color set.
        int[] colors = new int[rows.length];
        for (int i = 0; i < rows.length; i++)
            colors[i] = ((GradientDrawable) labels[i].getBackground()).getColor().getDefaultColor();
        int orange = app.getColor(R.color.listitem_backgroundcolor_orange), grey = app.getColor(R.color.listitem_backgroundcolor_grey);
        assertArrayEquals(new int[]{orange, grey, grey}, colors);

        // Position 1 is "Oogsten tomaten", activity 102.
        list.performItemClick(null, 1, 1);
        waitFor("the overview of the picked activity", () -> screen(activity) instanceof OverzichtFragmentV2);
        // The pick must be stored both as the current activity details and as the last activity.
        assertEquals(102, StaticVariables.CurrentActivityDetails.getActiviteit().getActiviteitID());
        assertEquals(102, helper.getLastActiviteit().getActiviteitID());
        waitFor("the title", () -> "Oogsten tomaten".equals(text(activity, R.id.main_toolbar_title)));
        // Nobody works on 102 yet: the start layout shows; Jan stays on 101 in the stand-in.
        assertTrue(screen(activity).getView().findViewById(R.id.start_fontawesometextview_start) != null);
        assertTrue(registrationOfJan().contains("\"ActiviteitID\":101"));
    }

    /**
     * The xhdpi qualifier gives a density above 1, so the text size check below can tell pixel
     * sizes from unconverted ones.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    public void cultureSelectorListsNearestFirstAndStoresThePick() throws IOException {
        // With automatic detection off the culture selector shows, unlike in the first test.
        new GeneralHelper(app).setTeeltAutodetect(false);
        // The location is set before the app starts, and the list is expected in order of nearness
        // to it.
        Location here = new Location("gps");
        here.setLatitude(50.981);
        here.setLongitude(3.671);
        here.setAccuracy(5);
        StaticVariables.MostRecentGpsLocation = here;
        MainActivity activity = startWithJanBusy(RegistrationMode.ALLOW_ACTIVITY_CHANGE);
        TextView selector = screen(activity).getView().findViewById(R.id.overzicht_textview_teeltselector);
        assertEquals(View.VISIBLE, selector.getVisibility());

        selector.performClick();
        AlertDialog cultures = listDialog(null);
        String[] rows = items(cultures);
        assertEquals(app.getString(R.string.culture_no_culture), rows[0]);
        // Row 0 is the no-culture entry, so the expected names are checked from row 1 on; only the
        // part up to " [" is compared.
        String[] order = {"Paprika veld", "Aardbeien serre 1", "Tomaten serre 2", "Prei veld"};
        for (int i = 0; i < order.length; i++)
            assertTrue(rows[i + 1], rows[i + 1].startsWith(order[i] + " ["));
        // Item 1 is the nearest culture, "Paprika veld", stored for activity 101 with teelt id 3.
        shadowOf(cultures).clickOnItem(1);
        waitFor("the culture change", () -> "Teelt succesvol op 'Paprika veld' gezet".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(selector.getText().toString().startsWith("Paprika veld "));
        assertEquals(3, helper.getSelectedTeeltSettings(101).getTeeltId());
        assertTrue(registrationOfJan(), registrationOfJan().contains("\"TeeltSelected\":true,\"TeeltId\":3,\"TeeltName\":\"Paprika veld\""));

        // "No culture" clears it.
        selector.performClick();
        AlertDialog second = listDialog(cultures);
        ListView rowsShown = second.getListView();
        // The row of the picked culture is drawn with white text.
        TextView picked = (TextView) rowsShown.getAdapter().getView(1, null, rowsShown);
        assertEquals(app.getColor(R.color.listitem_textcolor_white), picked.getCurrentTextColor());
        // Its text size is a pixel size already (a density above 1 here).
        assertEquals(app.getResources().getDimension(R.dimen._12sdp), picked.getTextSize(), 0.5);
        shadowOf(second).clickOnItem(0);
        // The count reaches 2 because the pick and the clearing each send one successful PUT to
        // -3.
        waitFor("the cleared culture", () -> standIn.logLines("PUT /api/UurregistratieApp/-3 200").size() == 2);
        assertEquals(app.getString(R.string.culture_selection), selector.getText().toString());
        assertTrue(!helper.getSelectedTeeltSettings(101).isTeeltSelected());
        assertTrue(registrationOfJan(), registrationOfJan().contains("\"TeeltSettings\":{\"TeeltSelected\":false"));
    }
}
