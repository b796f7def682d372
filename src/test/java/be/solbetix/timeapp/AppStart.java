package be.solbetix.timeapp;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import be.solbetix.timeapp.Fragments.OverzichtFragmentV2;
import be.solbetix.timeapp.Static.GeneralHelper;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Starts the app here: the stand-in on a free port, the app from SplashActivity, linked with a
 * secret from stubs/data.json typed on the link screen, ending on the overview. Saves the screen
 * as target/app-start.png and prints its texts. Not a test (its name is outside surefire's
 * patterns); run it with
 * {@code mvn test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class AppStart extends AppTestBase {
    private static final int WIDTH = 720;
    private static final int HEIGHT = 1280;

    @Test
    public void start() throws IOException {
        System.out.println("stand-in: stubs/api-server.js on port " + standIn.port());
        new GeneralHelper(app).setScanMethod(2); // the link screen's text field, as with a keyboard-wedge scanner
        MainActivity activity = startApp();
        LinkDeviceTest.typeLinkCode(activity, standIn.apiUrl() + ";;;;;link-secret-1");
        waitFor("the overview", () -> screen(activity) instanceof OverzichtFragmentV2);

        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, WIDTH, HEIGHT);
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("basedir", "."), "target/app-start.png");
        try (OutputStream out = new FileOutputStream(png)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }

        System.out.println("screen: " + screen(activity).getClass().getSimpleName() + ", saved as " + png);
        System.out.println("texts on the screen:");
        printTexts(root);
    }

    private static void printTexts(View view) {
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
