package be.solbetix.timeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import be.solbetix.timeapp.Fragments.LinkDeviceFragment;

import org.junit.Test;

public class AppStartTest extends AppTestBase {

    @Test
    public void unlinkedAppStartsOnTheLinkScreen() {
        MainActivity activity = startApp();
        waitFor("a first screen", () -> activity.getCurrentFragment() != null);
        assertTrue(screen(activity) instanceof LinkDeviceFragment);
        assertTrue(screen(activity).isVisible());
        // The text field shows with text input only, also on the screen made before its view.
        assertEquals(View.GONE, screen(activity).getView().findViewById(R.id.scan_textinput).getVisibility());
    }
}
