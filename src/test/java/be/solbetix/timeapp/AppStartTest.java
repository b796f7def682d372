package be.solbetix.timeapp;

import static org.junit.Assert.assertTrue;

import be.solbetix.timeapp.Fragments.LinkDeviceFragment;

import org.junit.Test;

public class AppStartTest extends AppTestBase {

    @Test
    public void unlinkedAppStartsOnTheLinkScreen() {
        MainActivity activity = startApp();
        waitFor("a first screen", () -> activity.getCurrentFragment() != null);
        assertTrue(screen(activity) instanceof LinkDeviceFragment);
        assertTrue(screen(activity).isVisible());
    }
}
