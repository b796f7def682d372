/*
 * Tests linking the device by typing a link code into the link screen's text field: the server's
 * API URL, then ";;;;;" and the secret. A fresh secret must store the secret and the URL and link
 * the client at the server; afterwards the same secret answers status -2 for another client. A
 * secret already used by another client must show the used-code toast, leave the app on the link
 * screen and store no secret. typeLinkCode is package-visible so other tests can link the same
 * way.
 */
package be.solbetix.timeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import be.solbetix.timeapp.Fragments.LinkDeviceFragment;
import be.solbetix.timeapp.Fragments.OverzichtFragmentV2;
import be.solbetix.timeapp.Static.GeneralHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/** Linking the device: a link code typed (or sent by a keyboard-wedge scanner) on the link screen. */
public class LinkDeviceTest extends AppTestBase {

    /**
     * Runs before each test so that the link screen shows its text field, which typeLinkCode
     * asserts is visible.
     */
    @Before
    public void textInput() {
        new GeneralHelper(app).setScanMethod(2);
    }

    @Test
    public void typedLinkCodeLinksTheDeviceAndOpensTheOverview() throws IOException {
        MainActivity activity = startApp();
        typeLinkCode(activity, standIn.apiUrl() + ";;;;;link-secret-1");
        waitFor("the overview", () -> screen(activity) instanceof OverzichtFragmentV2);

        Authentication authentication = new Authentication(app);
        assertEquals("link-secret-1", authentication.getClientSecret());
        assertEquals(standIn.apiUrl(), new GeneralHelper(app).getApiUrl());
        assertTrue(linkedAtStandIn(authentication.getClientId()));
        // Once linked, the same secret answers status -2 when another client asks for it.
        assertEquals("{\"Status\":-2}", standIn.get("/api/ScannerLink?secret=link-secret-1&clientId=other-client"));
    }

    @Test
    public void usedSecretIsRefusedAndNothingIsStored() throws IOException {
        // Using the secret for another client first answers status 0 and leaves it used before the
        // app tries it.
        assertEquals("{\"Status\":0}", standIn.get("/api/ScannerLink?secret=link-secret-1&clientId=other-client"));
        MainActivity activity = startApp();
        typeLinkCode(activity, standIn.apiUrl() + ";;;;;link-secret-1");
        waitFor("the toast", () -> ShadowToast.getLatestToast() != null);

        assertEquals("De gescande QR code is reeds gebruikt", ShadowToast.getTextOfLatestToast());
        assertTrue(screen(activity) instanceof LinkDeviceFragment);
        Authentication authentication = new Authentication(app);
        // A refused link leaves no secret stored and the client unknown to the server.
        assertNull(authentication.getClientSecret());
        assertFalse(linkedAtStandIn(authentication.getClientId()));
    }

    /**
     * Types the code into the link screen's text field key by key, as a keyboard-wedge scanner
     * does, and presses Enter.
     */
    static void typeLinkCode(MainActivity activity, String code) {
        waitFor("the link screen", () -> activity.getCurrentFragment() != null && screen(activity) instanceof LinkDeviceFragment);
        EditText input = screen(activity).getView().findViewById(R.id.scan_textinput);
        assertEquals(View.VISIBLE, input.getVisibility());
        input.requestFocus();
        // The virtual keyboard map turns each character into key down and up events, including
        // shift for characters such as ":".
        KeyCharacterMap keys = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);
        for (KeyEvent event : keys.getEvents(code.toCharArray()))
            input.dispatchKeyEvent(event);
        // The whole code must be in the field before Enter submits it.
        assertEquals(code, input.getText().toString());
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    /** Whether the stand-in holds the client as linked: it refuses requests of unlinked clients with 401. */
    private boolean linkedAtStandIn(String clientId) throws IOException {
        // The server answers either status code 0 or an HTTP 401 text; any other answer fails the
        // assertion instead of counting as unlinked.
        String answer = standIn.put("/api/UurregistratieApp/-1",
                "{\"ClientID\":\"" + clientId + "\",\"ActiviteitID\":101,\"Type\":6}");
        assertTrue(answer, answer.equals("{\"StatusCode\":0}") || answer.startsWith("HTTP 401"));
        return !answer.startsWith("HTTP 401");
    }
}
