/*
 * Sets up a barcode scanner through DataWedge configuration broadcasts and forwards scanned data
 * to the current activity. On resume it registers two receivers, shows a progress dialog and sends
 * the first command. Each command's result arrives on the config receiver and triggers the next
 * step in a fixed chain: create the profile, enable it, configure its intent output, then link the
 * app's package to it. Any failed step shows a toast, logs the result and closes the dialog, which
 * ends the chain; the last step always closes it. One shared instance is reused, with its context
 * and activity swapped for each caller.
 */
package be.solbetix.timeapp.CustomElements;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import be.solbetix.timeapp.Activities.CustomAppCompatActivity;
import be.solbetix.timeapp.BaseClasses.ScannerBase;
import be.solbetix.timeapp.Interfaces.ScannerSetupInterface;
import be.solbetix.timeapp.Static.GeneralHelper;
import be.solbetix.timeapp.Static.LogUtils;

import java.util.Set;

public class ZebraScannerDataWedge extends ScannerBase {

    /**
     * Appended to the package name to form the scan intent action; null selects the default "SCAN"
     * suffix, which is what getInstance always passes.
     */
    private String actionSuffix;
    private String packageName;
    /**
     * Profile name and package name both hold the context's package name, so the profile is named
     * after the app it gets linked to.
     */
    private String profileName;

    private Context context;
    private CustomAppCompatActivity activity;
    private final String DATAWEDGE_CONFIG_ACTION = "com.symbol.datawedge.api.ACTION";
    /**
     * Action on which command results come back; receiverConfig listens for it.
     */
    private String DATAWEDGE_RESULT_ACTION = "com.symbol.datawedge.api.RESULT_ACTION";

    private String DATAWEDGE_CREATE_PROFILE = "com.symbol.datawedge.api.CREATE_PROFILE";

    private String DATAWEDGE_COMMAND_ID_VALUE_CREATE_PROFILE = "CREATE_PROFILE";

    private String DATAWEDGE_COMMAND = "COMMAND";
    private String DATAWEDGE_COMMAND_ID = "COMMAND_IDENTIFIER";
    private String DATAWEDGE_RESULT = "RESULT";
    private String DATAWEDGE_SEND_RESULT = "SEND_RESULT";
    private String DATAWEDGE_RESULT_INFO = "RESULT_INFO";

    private String DATAWEDGE_PROFILE_NAME = "PROFILE_NAME";
    private String DATAWEDGE_PROFILE_ENABLED = "PROFILE_ENABLED";
    private String DATAWEDGE_CONFIG_MODE = "CONFIG_MODE";

    private String DATAWEDGE_SET_CONFIG = "com.symbol.datawedge.api.SET_CONFIG";
    private String DATAWEDGE_PLUGIN_NAME = "PLUGIN_NAME";
    private String DATAWEDGE_RESET_CONFIG = "RESET_CONFIG";
    private String DATAWEDGE_PARAM_LIST = "PARAM_LIST";
    private String DATAWEDGE_PLUGIN_CONFIG = "PLUGIN_CONFIG";

    private String DATAWEDGE_PACKAGE_NAME = "PACKAGE_NAME";
    private String DATAWEDGE_ACTIVITY_LIST = "ACTIVITY_LIST";
    private String DATAWEDGE_APP_LIST = "APP_LIST";

    private String DATAWEDGE_CONFIG_MODE_VALUE_UPDATE = "UPDATE";

    private String DATAWEDGE_COMMAND_ID_VALUE_ENABLE_PROFILE = "ENABLE_PROFILE";
    private String DATAWEDGE_PLUGIN_NAME_VALUE_INTENT = "INTENT";
    private String DATAWEDGE_COMMAND_ID_VALUE_SET_INTENT = "SET_INTENT";
    private String DATAWEDGE_COMMAND_ID_VALUE_LINK_APP = "LINK APP";


    private String DATAWEDGE_INTENT_OUTPUT_ENABLED = "intent_output_enabled";
    private String DATAWEDGE_INTENT_OUTPUT_ACTION = "intent_action";
    private String DATAWEDGE_INTENT_OUTPUT_CATEGORY = "intent_category";
    private String DATAWEDGE_INTENT_OUTPUT_CATEGORY_VALUE = "android.intent.category.DEFAULT";
    private String DATAWEDGE_INTENT_OUTPUT_DELIVERY = "intent_delivery";
    /**
     * Sent as an int, unlike the other intent-output settings, which are sent as strings.
     */
    private int DATAWEDGE_INTENT_OUTPUT_DEVILVERY_VALUE = 2;
    private static ZebraScannerDataWedge single_instance = null;
    /**
     * Set by the first onResume after the receivers are registered, so onPause does not unregister
     * before any registration happened; nothing clears it again.
     */
    private boolean created = false;

    /**
     * Kept as a field so the config receiver can close it when the chain ends, and so onPause and
     * onDestroy can close it if it is still open.
     */
    private ProgressDialog scannerAttachDialog = null;

    /**
     * The first call builds the instance with a null suffix. Later calls keep that instance and
     * only swap in the new context and activity, so the next onResume registers receivers on the
     * new context and scans reach the new activity.
     */
    public static ScannerSetupInterface getInstance(Context context, CustomAppCompatActivity activity){
        if(single_instance == null)
            single_instance = new ZebraScannerDataWedge(context, activity, null);
        else
            single_instance.setNewActivity(context, activity);
        return single_instance;
    }

    /**
     * Public, so a caller can build a separate instance with its own action suffix instead of
     * using the shared one.
     */
    public ZebraScannerDataWedge(Context _context, CustomAppCompatActivity _activity, String actionSuffix){
        context = _context;
        activity = _activity;
        profileName = _context.getPackageName();
        packageName = _context.getPackageName();
        this.actionSuffix = actionSuffix;
    }

    /**
     * Leaves actionSuffix, packageName and profileName unchanged, so the profile and scan action
     * stay the ones derived from the first context.
     */
    private void setNewActivity(Context _context, CustomAppCompatActivity _activity){
        context = _context;
        activity = _activity;
    }

    @Override
    public void onResume() {
        // Receivers are registered before the create command is sent, so that its result is not
        // missed.
        registerBroadcastReceivers();
        scannerAttachDialog = GeneralHelper.loadingDialog(context, "Scanner wordt gekoppeld", true);
        scannerAttachDialog.show();
        // Starts the command chain; every later step is driven by receiverConfig.
        this.createDatawedgeProfile();
        created = true;
    }

    @Override
    public void onPause() {
        // Closing only when it is showing avoids dismissing a dialog that the chain has already
        // closed.
        if(scannerAttachDialog != null && scannerAttachDialog.isShowing())
            scannerAttachDialog.dismiss();
        if(created)
            this.unregisterBroadcastReceivers();
    }

    @Override
    public void onDestroy(){
        if(scannerAttachDialog != null && scannerAttachDialog.isShowing())
            scannerAttachDialog.dismiss();
    }

    /**
     * The profile name is passed directly as the extra value, not in a bundle. SEND_RESULT and the
     * command identifier make the reply carry "CREATE_PROFILE", so receiverConfig can route it.
     */
    private void createDatawedgeProfile(){
        Intent createProfileIntent = new Intent();
        createProfileIntent.setAction(DATAWEDGE_CONFIG_ACTION);
        createProfileIntent.putExtra(DATAWEDGE_CREATE_PROFILE, profileName);
        createProfileIntent.putExtra(DATAWEDGE_SEND_RESULT, "true");
        createProfileIntent.putExtra(DATAWEDGE_COMMAND_ID, DATAWEDGE_COMMAND_ID_VALUE_CREATE_PROFILE);
        context.sendBroadcast(createProfileIntent);
    }

    /**
     * Second step, sent after creation succeeds or the profile already exists; UPDATE mode changes
     * only the listed setting of the named profile.
     */
    private void setProfileEnabled() {
        Bundle profileConfig = new Bundle();
        profileConfig.putString(DATAWEDGE_PROFILE_NAME, profileName);
        profileConfig.putString(DATAWEDGE_PROFILE_ENABLED, "true");
        profileConfig.putString(DATAWEDGE_CONFIG_MODE, DATAWEDGE_CONFIG_MODE_VALUE_UPDATE);

        Intent profileIntent = new Intent();
        profileIntent.setAction(DATAWEDGE_CONFIG_ACTION);
        profileIntent.putExtra(DATAWEDGE_SET_CONFIG, profileConfig);
        profileIntent.putExtra(DATAWEDGE_SEND_RESULT, "true");
        profileIntent.putExtra(DATAWEDGE_COMMAND_ID, DATAWEDGE_COMMAND_ID_VALUE_ENABLE_PROFILE);
        context.sendBroadcast(profileIntent);
    }

    /**
     * For example, with package name "a.b" this returns "a.b.SCAN" when actionSuffix is null and
     * "a.b.X" when it is "X". The same value is configured on the profile, used in the scan filter
     * and checked in receiverScan, so all three must match.
     */
    private String getActionName(){
        if(actionSuffix == null)
            return packageName + ".SCAN";
        else
            return packageName + "." + actionSuffix;
    }

    /**
     * Third step: nests the intent output properties in PARAM_LIST inside the plugin config, which
     * sits inside the profile config, so scans are broadcast with this app's action and the
     * default category.
     */
    private void setBroadcastReceiverSettings(){
        Bundle profileConfig = new Bundle();
        profileConfig.putString(DATAWEDGE_PROFILE_NAME, profileName);
        profileConfig.putString(DATAWEDGE_CONFIG_MODE, DATAWEDGE_CONFIG_MODE_VALUE_UPDATE);

        Bundle intentPluginConfig = new Bundle();
        intentPluginConfig.putString(DATAWEDGE_PLUGIN_NAME, DATAWEDGE_PLUGIN_NAME_VALUE_INTENT);
        intentPluginConfig.putString(DATAWEDGE_RESET_CONFIG, "true");

        Bundle intentProps = new Bundle();
        intentProps.putString(DATAWEDGE_INTENT_OUTPUT_ENABLED, "true");
        intentProps.putString(DATAWEDGE_INTENT_OUTPUT_ACTION, getActionName());
        intentProps.putString(DATAWEDGE_INTENT_OUTPUT_CATEGORY, DATAWEDGE_INTENT_OUTPUT_CATEGORY_VALUE);
        intentProps.putInt(DATAWEDGE_INTENT_OUTPUT_DELIVERY, DATAWEDGE_INTENT_OUTPUT_DEVILVERY_VALUE);

        intentPluginConfig.putBundle(DATAWEDGE_PARAM_LIST, intentProps);
        profileConfig.putBundle(DATAWEDGE_PLUGIN_CONFIG, intentPluginConfig);

        Intent intent = new Intent();
        intent.setAction(DATAWEDGE_CONFIG_ACTION);
        intent.putExtra(DATAWEDGE_SET_CONFIG, profileConfig);
        intent.putExtra(DATAWEDGE_SEND_RESULT, "true");
        intent.putExtra(DATAWEDGE_COMMAND_ID, DATAWEDGE_COMMAND_ID_VALUE_SET_INTENT);
        context.sendBroadcast(intent);
    }

    /**
     * Last step: associates the package with the profile; the single "*" entry in the activity
     * list stands for all of the package's activities.
     */
    private void linkAppToProfile() {
        Bundle profileConfig = new Bundle();
        profileConfig.putString(DATAWEDGE_PROFILE_NAME, profileName);
        profileConfig.putString(DATAWEDGE_CONFIG_MODE, DATAWEDGE_CONFIG_MODE_VALUE_UPDATE);

        Bundle appConfig = new Bundle();
        appConfig.putString(DATAWEDGE_PACKAGE_NAME, packageName);
        appConfig.putStringArray(DATAWEDGE_ACTIVITY_LIST, new String[]{"*"});
        // APP_LIST is a parcelable array of bundles, one per package; here it holds just this
        // package.
        profileConfig.putParcelableArray(DATAWEDGE_APP_LIST, new Bundle[]{appConfig});

        Intent brIntent = new Intent();
        brIntent.setAction(DATAWEDGE_CONFIG_ACTION);
        brIntent.putExtra(DATAWEDGE_SET_CONFIG, profileConfig);
        brIntent.putExtra(DATAWEDGE_SEND_RESULT, "true");
        brIntent.putExtra(DATAWEDGE_COMMAND_ID, DATAWEDGE_COMMAND_ID_VALUE_LINK_APP);
        context.sendBroadcast(brIntent);
    }

    /**
     * Routes each command result by its command identifier, either to the next step of the chain
     * or to the failure handling, then logs the full result.
     */
    private BroadcastReceiver receiverConfig = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String queryResult="";
            String resultInfoCode ="";
            String command = intent.getStringExtra(DATAWEDGE_COMMAND);
            String commandID = intent.getStringExtra(DATAWEDGE_COMMAND_ID);
            String result = intent.getStringExtra(DATAWEDGE_RESULT);
            // The result code is read only when the reply carries RESULT_INFO; otherwise it stays
            // empty and matches neither of the accepted failure codes.
            if(intent.hasExtra(DATAWEDGE_RESULT_INFO))
                resultInfoCode = intent.getBundleExtra(DATAWEDGE_RESULT_INFO).getString("RESULT_CODE");
            if(commandID.equals(DATAWEDGE_COMMAND_ID_VALUE_CREATE_PROFILE)){
                // A profile that already exists counts as success, so the chain continues on every
                // resume even when the profile was made earlier.
                if(result.equals("SUCCESS") || (result.equals("FAILURE") && resultInfoCode.equals("PROFILE_ALREADY_EXISTS"))) {
                    ZebraScannerDataWedge.this.setProfileEnabled();
                }else{
                    Toast.makeText(context, "Scanner profile could not be created", Toast.LENGTH_SHORT).show();
                    LogUtils.debug("Scanner profile could not be created. " + result);
                    if(scannerAttachDialog != null)
                        scannerAttachDialog.dismiss();
                }
            }else if(commandID.equals(DATAWEDGE_COMMAND_ID_VALUE_ENABLE_PROFILE)){
                // Failure here, as in the other steps, stops the chain, because the next command
                // is sent only on success.
                if(result.equals("SUCCESS"))
                    ZebraScannerDataWedge.this.setBroadcastReceiverSettings();
                else {
                    Toast.makeText(context, "Scanner profile could not be enabled", Toast.LENGTH_SHORT).show();
                    LogUtils.debug("Scanner profile could not be enabled. " + result);
                    if(scannerAttachDialog != null)
                        scannerAttachDialog.dismiss();
                }
            }else if(commandID.equals(DATAWEDGE_COMMAND_ID_VALUE_SET_INTENT)){
                if(result.equals("SUCCESS"))
                    ZebraScannerDataWedge.this.linkAppToProfile();
                else {
                    Toast.makeText(context, "Scanner profile intent settings could not be set", Toast.LENGTH_SHORT).show();
                    LogUtils.debug("Scanner profile intent settings could not be set. " + result);
                    if(scannerAttachDialog != null)
                        scannerAttachDialog.dismiss();
                }
            }else if(commandID.equals(DATAWEDGE_COMMAND_ID_VALUE_LINK_APP)){
                // An app that is already linked counts as done; in every case the dialog closes
                // here, since this is the final step.
                if(result.equals("SUCCESS") || (result.equals("FAILURE") && resultInfoCode.equals("APP_ALREADY_ASSOCIATED")))
                    LogUtils.debug("Scanner setup is done");
                else {
                    Toast.makeText(context, "Scanner profile could not be linked to this app", Toast.LENGTH_SHORT).show();
                    LogUtils.debug("Scanner profile could not be linked to this app" + result);
                }
                if(scannerAttachDialog != null)
                    scannerAttachDialog.dismiss();
            }
            // Appends each RESULT_INFO entry as a "key: value" line into queryResult for the log
            // below.
            if (intent.hasExtra(DATAWEDGE_RESULT_INFO)) {
                Bundle resultInfo = intent.getBundleExtra(DATAWEDGE_RESULT_INFO);
                Set<String> keys = resultInfo.keySet();
                LogUtils.debug("RESULT CODE MANUAL: " + resultInfo.getString("RESULT_CODE"));
                for (String key : keys) {
                    queryResult += key + ": " + resultInfo.getString(key) + "\n";
                }
            }
            // The log message combines the command, the result, the collected info lines and the
            // command identifier.
            queryResult = "\nCommand:      " + command + "\n"
                    + "Result:       " + result + "\n"
                    + "Result Info:  " + queryResult + "\n"
                    + "CID:          " + commandID;
            LogUtils.debug(queryResult);

        }
    };

    /**
     * Reads scan data from the current extra keys and falls back to the older-prefix keys when no
     * source is present.
     */
    private BroadcastReceiver receiverScan = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            Bundle extras = intent.getExtras();
            // Only intents with the configured scan action are handled; any other intent is
            // ignored.
            if (action.equals(getActionName())) {
                try {
                    String source = intent.getStringExtra("com.symbol.datawedge.source");
                    String scan = intent.getStringExtra("com.symbol.datawedge.data_string");
                    String type = intent.getStringExtra("com.symbol.datawedge.label_type");
                    // A missing source is taken to mean the intent uses the older key set, so all
                    // three values are read again from those keys.
                    if (source == null) {
                        source = intent.getStringExtra("com.motorolasolutions.emdk.datawedge.source");
                        scan = intent.getStringExtra("com.motorolasolutions.emdk.datawedge.data_string");
                        type = intent.getStringExtra("com.motorolasolutions.emdk.datawedge.label_type");
                    }
                    LogUtils.debug("Source: " + source);
                    LogUtils.debug("Data:" + scan);
                    LogUtils.debug("Label type: " + type);
                    // Only the scanned string goes to the activity; source and label type are only
                    // logged. Any exception thrown while reading or handing off is caught, and
                    // then nothing further happens for that scan.
                    activity.dataScanned(scan);
                } catch (Exception e) {
                    //no data -> do nothing
                }
            }
        }
    };

    /**
     * Two filters: one for command results with the default category, and one for scans with the
     * configured action and category.
     */
    private void registerBroadcastReceivers() {
        LogUtils.debug("Registering datawedge broadcast receivers");
        IntentFilter filter = new IntentFilter();
        filter.addAction(DATAWEDGE_RESULT_ACTION);
        filter.addCategory(Intent.CATEGORY_DEFAULT);

        context.registerReceiver(receiverConfig, filter);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getActionName());
        intentFilter.addCategory(DATAWEDGE_INTENT_OUTPUT_CATEGORY_VALUE);

        context.registerReceiver(receiverScan, intentFilter);
    }

    /**
     * Removes both receivers together, mirroring registerBroadcastReceivers, from whichever
     * context is stored at that time.
     */
    private void unregisterBroadcastReceivers() {
        LogUtils.debug("Unregistering datawedge broadcast receivers");
        context.unregisterReceiver(receiverConfig);
        context.unregisterReceiver(receiverScan);
    }
}
