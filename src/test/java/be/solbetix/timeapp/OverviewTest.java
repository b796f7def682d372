/*
 * Checks that the overview screen shows the server's open registrations and re-syncs them.
 * Registrations are set by direct PUTs to standIn, the app is started, and the list, the info
 * dialog and the toolbar's refresh button are then read back through their views. The text size is
 * checked under the xhdpi qualifier, where a dimension in pixels differs from one in dp. The last
 * part shows that a refresh asked for through RefreshPersonListRequired makes exactly one sync.
 */
package be.solbetix.timeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import be.solbetix.timeapp.Fragments.OverzichtFragmentV2;
import be.solbetix.timeapp.Static.StaticVariables;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class OverviewTest extends AppTestBase {

    @Test
    @Config(qualifiers = "xhdpi")
    public void overviewSyncsOpenRegistrationsCountsThemAndRefreshes() throws Exception {
        String client = link("link-secret-1");
        // Type 1 starts a person and type 3 pauses one, so person 1 ends up BEZIG and person 2,
        // started and then paused, ends up PAUZE.
        serverPut(client, "1", 1);
        serverPut(client, "2", 1);
        serverPut(client, "2", 3);

        MainActivity activity = startApp();
        // Three rows means the header plus two registrations, and no dialog may still be showing
        // over the screen.
        waitFor("the list of open registrations, synced", () -> rows(activity).size() == 3
                && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertEquals(List.of("Id|Naam|Status", "1|Jan Peeters|BEZIG", "2|An Janssens|PAUZE"), rows(activity));
        assertEquals("Oogsten aardbeien", ((TextView) activity.findViewById(R.id.main_toolbar_title)).getText().toString());

        activity.findViewById(R.id.overzicht_fontawesome_info).performClick();
        AlertDialog info = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The counts follow the list: one busy, one paused, two in total.
        assertEquals("Busy: 1\nPaused: 1\n\nTotal: 2",
                ((TextView) info.findViewById(R.id.dialog_info_textview_message)).getText().toString());
        // The button's text size is a pixel size already (a density above 1 here).
        shadowOf(Looper.getMainLooper()).idle();
        // getDimension gives pixels, and the 0.5 tolerance absorbs rounding.
        assertEquals(app.getResources().getDimension(R.dimen._12sdp), info.getButton(AlertDialog.BUTTON_POSITIVE).getTextSize(), 0.5);
        info.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Another device changes the server's state; the toolbar's refresh icon syncs again.
        serverPut(client, "1", 5);
        serverPut(client, "3", 1);
        TextView refresh = activity.findViewById(R.id.main_toolbar_right);
        assertEquals("Refresh", refresh.getText().toString());
        refresh.performClick();
        waitFor("the synced list", () -> rows(activity).contains("3|Pieter De Smet|BEZIG"));
        assertEquals(List.of("Id|Naam|Status", "2|An Janssens|PAUZE", "3|Pieter De Smet|BEZIG"), rows(activity));

        // Nobody open any more: the refresh brings the start layout back.
        serverPut(client, "-1", 5);
        refresh.performClick();
        waitFor("the start layout", () -> activity.findViewById(R.id.start_fontawesometextview_start) != null);
        assertTrue(screen(activity) instanceof OverzichtFragmentV2);
        // With nobody open the list view is gone from the hierarchy, even though the same fragment
        // class is shown.
        assertNull(activity.findViewById(R.id.overzicht_listview_container));

        // A refresh asked by the server is done once a minute, by the overview shown alone: the
        // overviews it replaced sync no more.
        int syncs = standIn.logLines("GET /api/UurregistratieApp/").size();
        StaticVariables.RefreshPersonListRequired = true;
        // Sixty simulated seconds reach the once-a-minute check that reads the flag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        waitFor("the sync", () -> standIn.logLines("GET /api/UurregistratieApp/").size() > syncs);
        // The wait gives a second sync time to show up, so the exact count of one more can be
        // trusted.
        Thread.sleep(300);
        assertEquals(syncs + 1, standIn.logLines("GET /api/UurregistratieApp/").size());
    }

    /** Sets the stand-in's state as another device would: a PUT straight to the server. */
    private void serverPut(String client, String person, int type) throws Exception {
        String answer = standIn.put("/api/UurregistratieApp/" + person,
                "{\"ClientID\":\"" + client + "\",\"ActiviteitID\":101,\"Type\":" + type + "}");
        // Any StatusCode other than 0 fails the test, with the server's answer as the message.
        assertTrue(answer, answer.contains("\"StatusCode\":0"));
    }

    /** The overview's list as the user reads it: id, name and status of each row. */
    private static List<String> rows(MainActivity activity) {
        List<String> rows = new ArrayList<>();
        ListView list = activity.findViewById(R.id.overzicht_listview_container);
        // If no overview list is shown, the result is empty instead of failing.
        if (list == null || list.getAdapter() == null)
            return rows;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each index; row 0 is the
            // header.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.listitem_textview_id) + "|" + text(row, R.id.listitem_textview_naam) + "|" + text(row, R.id.listitem_textview_status));
        }
        return rows;
    }

    private static String text(View row, int id) {
        TextView view = row.findViewById(id);
        // A row missing one of the three text views fails the test here instead of with a null
        // pointer.
        assertNotNull(view);
        return view.getText().toString();
    }
}
