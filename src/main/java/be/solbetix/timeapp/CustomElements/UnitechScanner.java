/*
 * Receives barcode scans from a Unitech scan service as broadcasts and hands the text to the
 * current activity. One shared instance exists; getInstance creates it once and then only rebinds
 * it to the latest context and activity. onResume must come before onPause, because onPause
 * unregisters the receiver that onResume registered. onDestroy sends the broadcast that turns
 * keyboard output back on.
 */
package be.solbetix.timeapp.CustomElements;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import be.solbetix.timeapp.Activities.CustomAppCompatActivity;
import be.solbetix.timeapp.BaseClasses.ScannerBase;
import be.solbetix.timeapp.Interfaces.ScannerSetupInterface;

public class UnitechScanner extends ScannerBase {
    /**
     * Broadcast action the scan service uses for scanned data; the receiver reacts only to this
     * action.
     */
    static final String ACTION_RECEIVE_DATA = "unitech.scanservice.data";
    /**
     * Static, so the instance and its context and activity references outlive any single activity.
     */
    private static UnitechScanner single_instance = null;

    private Context context;
    private CustomAppCompatActivity activity;

    private UnitechScanner(Context context, CustomAppCompatActivity activity){
        this.context = context;
        this.activity = activity;
    }

    /**
     * Later calls do not create a new object; they repoint the existing one so scans go to the
     * activity that asked most recently.
     */
    public static ScannerSetupInterface getInstance(Context context, CustomAppCompatActivity activity) {
        if (single_instance == null){
            single_instance = new UnitechScanner(context, activity);
        }
        else{
            single_instance.setNewActivity(context, activity);
        }
        return single_instance;
    }

    private void setNewActivity(Context context, CustomAppCompatActivity activity) {
        this.context = context;
        this.activity = activity;
    }

    private BroadcastReceiver mScanReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle bundle = intent.getExtras();

            // Broadcasts without extras carry no scan text and are ignored.
            if (bundle == null) {
                return;
            }

            switch (action) {
                case ACTION_RECEIVE_DATA: {
                    // The scan text arrives in the "text" extra. Newlines are removed before
                    // delivery, so "ABC123\n" reaches dataScanned as "ABC123".
                    String message = bundle.getString("text");
                    message = message.replace("\n", "");
                    activity.dataScanned(message);

                    break;
                }
            }
        }
    };

    @Override
    public void onResume() {
        // Turn off the scanner's keyboard emulation so scans arrive as broadcasts
        Intent intent = new Intent();
        intent.setAction("unitech.scanservice.scan2key_setting");
        intent.putExtra("scan2key", false);
        context.sendBroadcast(intent);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_RECEIVE_DATA);
        // The receiver is registered on the stored context, so onPause must run on that same
        // context. Unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        context.registerReceiver(mScanReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        context.unregisterReceiver(mScanReceiver);
    }

    @Override
    public void onDestroy() {
        // Turn the scanner's keyboard emulation back on for other apps
        Intent intent = new Intent();
        intent.setAction("unitech.scanservice.scan2key_setting");
        intent.putExtra("scan2key", true);
        context.sendBroadcast(intent);
    }
}
