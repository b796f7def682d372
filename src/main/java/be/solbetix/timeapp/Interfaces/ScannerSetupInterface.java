/*
 * Resume, pause and destroy hooks, named like the Android lifecycle callbacks.
 */
package be.solbetix.timeapp.Interfaces;

public interface ScannerSetupInterface {
    void onResume();
    void onPause();
    void onDestroy();
}
