/*
 * Chooses which scanner implementation an activity uses, based on the scan method returned by
 * GeneralHelper. The factory returns a singleton bound to the given context and activity.
 * Subclasses must supply the onPause, onResume and onDestroy lifecycle hooks.
 */
package be.solbetix.timeapp.BaseClasses;

import android.content.Context;

import be.solbetix.timeapp.Activities.CustomAppCompatActivity;
import be.solbetix.timeapp.CustomElements.UnitechScanner;
import be.solbetix.timeapp.CustomElements.ZebraScannerDataWedge;
import be.solbetix.timeapp.Interfaces.ScannerSetupInterface;
import be.solbetix.timeapp.Static.GeneralHelper;

public abstract class ScannerBase implements ScannerSetupInterface {

    public static ScannerSetupInterface getInstance(Context context, CustomAppCompatActivity activity) {
        // Method 1 picks the Zebra DataWedge scanner on Zebra hardware and the Unitech one
        // elsewhere. Method 3 always gives Unitech. Any other value returns null, so callers must
        // handle having no scanner.
        switch (new GeneralHelper(context).getScanMethod()){
            case 1:
                if(GeneralHelper.isZebraDevice()){
                    return ZebraScannerDataWedge.getInstance(context, activity);
                }else{
                    return UnitechScanner.getInstance(context, activity);
                }
            case 3:
                return UnitechScanner.getInstance(context, activity);
            default: return null;
        }
    }

    @Override
    public abstract void onPause();
    @Override
    public abstract void onResume();
    @Override
    public abstract void onDestroy();
}
