/*
 * Abstract activity base that combines AppCompatActivity with the app's scanner-read and activity
 * interfaces, so scanner code can call back into it.
 */
package be.solbetix.timeapp.Activities;

import androidx.appcompat.app.AppCompatActivity;

import be.solbetix.timeapp.Interfaces.ActivityInterface;
import be.solbetix.timeapp.Interfaces.ScannerReadInterface;

public abstract class CustomAppCompatActivity extends AppCompatActivity implements ScannerReadInterface, ActivityInterface {
}
