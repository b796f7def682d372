/*
 * Installs a process-wide handler for uncaught exceptions, then launches MainActivity and
 * finishes, so this screen never stays on the back stack.
 */
package be.solbetix.timeapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import androidx.appcompat.app.AppCompatActivity;

import be.solbetix.timeapp.Exceptions.CustomizedExceptionHandler;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup handler for uncaught exceptions
        Thread.setDefaultUncaughtExceptionHandler(new CustomizedExceptionHandler(Environment.getExternalStorageDirectory().getPath()));

        // The handler is installed first, so it also covers crashes raised while MainActivity
        // starts.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
