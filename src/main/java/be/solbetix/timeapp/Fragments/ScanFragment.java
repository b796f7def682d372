/*
 * Shows the scan screen and sends each scanned or typed code to MainActivity.processScan together
 * with the FragmentSelection set through setScanType. onCreateView picks one of three layouts from
 * the stored scan method: a Zebra layout, a text field, or a camera preview decoded by the ZXing
 * DecoratedBarcodeView. A single handler and runnable pair calls activity.onBackPressed after 60
 * seconds without a scan; every scan path, codeScanned and onResume re-arm it, and onPause removes
 * it. When the activity reports a result through executeFromActivity, a blue or red result panel
 * is shown for one second before the scanner view returns.
 */
package be.solbetix.timeapp.Fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;

import be.solbetix.timeapp.Activities.CustomFragment;
import be.solbetix.timeapp.CustomElements.FontAwesomeTextView;
import be.solbetix.timeapp.CustomElements.FragmentStore;
import be.solbetix.timeapp.Enum.FragmentSelection;
import be.solbetix.timeapp.MainActivity;
import be.solbetix.timeapp.Models.Personeel.PersoneelUICounter;
import be.solbetix.timeapp.R;
import be.solbetix.timeapp.Static.GeneralHelper;
import be.solbetix.timeapp.Static.LogUtils;

import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.camera.CameraSettings;

import java.util.Date;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class ScanFragment extends CustomFragment {

    /**
     * Inactivity limit in seconds; it is multiplied by 1000 wherever it is posted, so the back-out
     * fires 60000 ms after the last re-arm.
     */
    private final int SCREEN_TIMEOUT_SECONDS = 60;
    /**
     * Delay in seconds between runs of the auto focus task posted in initWithCamera and
     * initWithTextInput.
     */
    private final int AUTO_FOCUS_TIME_SECONDS = 1;

    //Variables
    private MainActivity activity;
    /**
     * The toggle in initWithCamera only ever sets 0 or 1; setCamera passes the value to the camera
     * settings as the requested camera id.
     */
    private int currentCameraID = 0;
    private DecoratedBarcodeView barcodeView;
    private BeepManager beepManager;
    /**
     * Last value that parseData processed; it is compared against new values only when validate is
     * true.
     */
    private String lastText;
    /**
     * Forwarded unchanged to processScan with every scan, so it stays null until setScanType is
     * called.
     */
    private FragmentSelection fragmentSelection;
    private int color;
    private Date lastTextReadValidTill;
    private Context context;
    /**
     * This runnable and the handler below hold the one inactivity back-out timer; every re-arm
     * removes the pending runnable before posting it again, so at most one stays queued.
     */
    private Runnable runnable = null;
    private Handler handler = null;
    /**
     * Inflated layout; the init methods, personeelChangeCallback and executeFromActivity all look
     * up their views through it.
     */
    private View root;
    private Handler handlerAutoFocus = null;

    /**
     * Registered with decodeContinuous, so it runs for every decode and not just the first one;
     * results with no text are dropped before they reach parseData.
     */
    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            if (result != null && result.getText() != null) {
                parseData(result.getText(), true);
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    /**
     * Beeps, forwards the value with fragmentSelection to the activity and restarts the inactivity
     * timer. value must not be null, because equals is called on it.
     */
    public void parseData(String value, boolean validate) {
        Boolean skipText = false;
        // With validate true, a value equal to the previous one is skipped. For example, camera
        // reads A, A, B, A send A, B, A to the activity: only the second A is dropped.
        if (value.equals(lastText) && validate) {
            skipText = true;
        }
        if (skipText) {
            LogUtils.debug("Read but skipped");
        } else {
            lastText = value;
            beepManager.playBeepSoundAndVibrate();
            activity.processScan(lastText, fragmentSelection);
            // handler is null only before onCreateView finishes; once it is set, every accepted
            // scan pushes the back-out 60 s into the future.
            if (handler != null) {
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, (SCREEN_TIMEOUT_SECONDS * 1000));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        activity = (MainActivity) getActivity();
        context = getContext();

        // Scan method 1 means the Zebra layout, 2 or 3 mean the text field, and any other value
        // means the camera.
        GeneralHelper helper = new GeneralHelper(context);
        int scanType = helper.getScanMethod();

        // Method 1 on a device that isn't a Zebra falls through to the camera branch. root is
        // assigned before each init call because every init method looks up its views on root.
        if (scanType == 1 && GeneralHelper.isZebraDevice()) {
            root = inflater.inflate(R.layout.scan_zebra, container, false);
            initWithZebra();
        } else if (scanType == 2 || scanType == 3) {
            root = inflater.inflate(R.layout.scan_textinput, container, false);
            initWithTextInput();
        } else {
            root = inflater.inflate(R.layout.scan_camera, container, false);
            initWithCamera();
        }

        // Automatically leave the scan screen after a period of inactivity
        runnable = new Runnable() {
            public void run() {
                LogUtils.debug("Ja hier ben ik dan");
                // Exceptions from onBackPressed are caught and only logged, so a timeout that
                // fires in a bad state doesn't crash the app.
                try {
                    activity.onBackPressed();
                } catch (Exception e) {
                    LogUtils.debug("Failed to auto back out of scanfrag");
                }
            }
        };
        handler = new Handler();
        // This is the first arming; onResume then removes it and posts it again, so only one stays
        // queued.
        handler.postDelayed(runnable, (SCREEN_TIMEOUT_SECONDS * 1000));
        // Fills the busy and paused counters right away instead of waiting for the first change
        // callback.
        personeelChangeCallback(activity.getPersoneelUICounters());
        return root;
    }

    private void initWithCamera() {
        barcodeView = root.findViewById(R.id.barcode_scanner);

        barcodeView.decodeContinuous(callback);
        barcodeView.setStatusText("");

        beepManager = new BeepManager(getActivity());

        GeneralHelper helper = new GeneralHelper(context);
        currentCameraID = helper.getCameraId();
        // Reopens the preview on the camera id saved in the helper, so the last choice survives
        // between visits.
        setCamera(currentCameraID);

        ImageView camera = root.findViewById(R.id.scan_imageview_camera);
        camera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Switches between ids 0 and 1 and saves the new id before the camera is reopened
                // with it.
                if (currentCameraID == 0) {
                    currentCameraID = 1;
                } else {
                    currentCameraID = 0;
                }
                helper.setCameraId(currentCameraID);
                setCamera(currentCameraID);
            }
        });

        // The two icons stand for the torch state. Each click turns the torch on or off and swaps
        // which icon is visible, so exactly one of them shows at a time.
        final ImageView flashOff = root.findViewById(R.id.scan_imageview_flashoff);
        final ImageView flashOn = root.findViewById(R.id.scan_imageview_flashon);

        flashOff.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                barcodeView.setTorchOn();
                flashOff.setVisibility(View.GONE);
                flashOn.setVisibility(View.VISIBLE);
            }
        });

        flashOn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                barcodeView.setTorchOff();
                flashOn.setVisibility(View.GONE);
                flashOff.setVisibility(View.VISIBLE);
            }
        });

        ImageView everyone = root.findViewById(R.id.scan_imageview_everyone);
        everyone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.updateStatusForEveryone();
            }
        });
        // The everyone button needs both conditions: at least one active entry in the activity and
        // the setting that allows the button.
        if (activity.isAtleastOneActive() && helper.getEveryoneButtonVisibility()) {
            everyone.setVisibility(View.VISIBLE);
        } else {
            everyone.setVisibility(View.GONE);
        }


        LinearLayout counterLayout = root.findViewById(R.id.scan_camera_linearlayout_counters);
        FragmentStore currentFragmentStore = activity.getCurrentFragment();
        // Counters are hidden while the current screen is one of the two device-linking
        // selections.
        if (currentFragmentStore != null && (currentFragmentStore.getCurrentFragmentSelection() == FragmentSelection.LINKE_DEVICE || currentFragmentStore.getCurrentFragmentSelection() == FragmentSelection.SCAN_LINK_DEVICE)) {
            counterLayout.setVisibility(View.GONE);
        }

        //Auto Focus
        handlerAutoFocus = new Handler();
        // handler is assigned in onCreateView only after this method returns. The first run comes
        // one second later, so by then handler is set.
        handlerAutoFocus.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.postDelayed(this, (AUTO_FOCUS_TIME_SECONDS * 1000));
            }
        }, (AUTO_FOCUS_TIME_SECONDS * 1000));
    }

    private void initWithZebra() {
        GeneralHelper gh = new GeneralHelper(getContext());
        FontAwesomeTextView iedereen = root.findViewById(R.id.zebra_fontawesometextview_iedereen);
        iedereen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.updateStatusForEveryone();
            }
        });
        // Same visibility rule as in the camera branch: at least one active entry and the setting
        // enabled.
        if (activity.isAtleastOneActive() && gh.getEveryoneButtonVisibility()) {
            iedereen.setVisibility(View.VISIBLE);
        } else {
            iedereen.setVisibility(View.GONE);
        }

        // The background drawable resource id comes from the activity, so its look follows the
        // activity's current state.
        iedereen.setBackground(ContextCompat.getDrawable(context, activity.getFontAwesomeScanBackground()));
    }

    private void initWithTextInput() {
        beepManager = new BeepManager(getActivity());
        FontAwesomeTextView iedereen = root.findViewById(R.id.zebra_fontawesometextview_iedereen);
        iedereen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.updateStatusForEveryone();
            }
        });

        GeneralHelper gh = new GeneralHelper(getContext());

        if (activity.isAtleastOneActive() && gh.getEveryoneButtonVisibility()) {
            iedereen.setVisibility(View.VISIBLE);
        } else {
            iedereen.setVisibility(View.GONE);
        }

        iedereen.setBackground(ContextCompat.getDrawable(context, activity.getFontAwesomeScanBackground()));

        // Enter in the text field processes its text as a scan with this screen's selection.
        final EditText input = root.findViewById(R.id.scan_textinput);
        input.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Checking ACTION_DOWN means one Enter press is handled once and not again on key
                // up; returning true consumes the event.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    // validate is false, so typing the same code twice sends it twice, unlike
                    // repeated camera reads.
                    parseData(input.getText().toString(), false);
                    input.setText("");
                    return true;
                }
                return false;
            }
        });

        //Auto Focus
        handlerAutoFocus = new Handler();
        handlerAutoFocus.postDelayed(new Runnable() {
            @Override
            public void run() {
                // As in the camera branch, this relies on handler being set by onCreateView before
                // the first run one second later.
                handler.postDelayed(this, (AUTO_FOCUS_TIME_SECONDS * 1000));
            }
        }, (AUTO_FOCUS_TIME_SECONDS * 1000));
    }

    private void setCamera(int i) {
        CameraSettings cs = barcodeView.getBarcodeView().getCameraSettings();
        // Pausing first closes the running preview, so the resume below opens the camera with the
        // new requested id.
        if (barcodeView.getBarcodeView().isPreviewActive()) {
            barcodeView.pause();
        }
        cs.setRequestedCameraId(i);
        barcodeView.getBarcodeView().setCameraSettings(cs);
        barcodeView.resume();
    }


    public void setScannerColor(int color) {
        this.color = color;
    }

    public void setScanType(FragmentSelection fragmentSelection) {
        this.fragmentSelection = fragmentSelection;
    }

    @Override
    public void generateIdInputDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View view = activity.getLayoutInflater().inflate(R.layout.personeel_id_manueel, null);
        final EditText personeelId = view.findViewById(R.id.personeel_id_manueel_textview_input);
        builder.setView(view);

        // The back key can still cancel the dialog, while setCanceledOnTouchOutside(false) below
        // stops taps outside it from closing it.
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                LogUtils.debug("Clicked ok");
                dialogInterface.dismiss();
                // The entered id is sent twice, joined by five semicolons: for example 123 becomes
                // 123;;;;;123. The inactivity timer then restarts as for any scan.
                activity.processScan(personeelId.getText().toString() + ";;;;;" + personeelId.getText().toString(), fragmentSelection);
                if (handler != null) {
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, (SCREEN_TIMEOUT_SECONDS * 1000));
                }
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Cancel hides the soft keyboard that the focus listener forced open, then closes
                // the dialog without sending anything.
                LogUtils.debug("Clicked cancel");
                ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(view.getWindowToken(), 0);
                dialogInterface.dismiss();
            }
        });
        final AlertDialog alertDialog = builder.create();
        // scale the dialog button texts
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                // getDimension returns pixels, so the size is set with the pixel unit to avoid
                // scaling it a second time.
                positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen._12sdp));
                Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen._12sdp));
            }
        });
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

        // The message view is looked up only after show(), when the dialog's views exist.
        TextView message = alertDialog.findViewById(android.R.id.message);
        message.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen._12sdp));

        personeelId.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    // Forces the soft keyboard open as soon as the id field gains focus.
                    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        personeelId.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent keyEvent) {
                // Enter only submits when the field is focused and not empty, whereas the OK
                // button also submits an empty id. The keyboard is hidden and the dialog dismissed
                // before the id is sent.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && personeelId.isFocused() && (personeelId.getText().length() != 0)) {
                    ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(view.getWindowToken(), 0);
                    alertDialog.dismiss();
                    activity.processScan(personeelId.getText().toString() + ";;;;;" + personeelId.getText().toString(), fragmentSelection);
                    if (handler != null) {
                        handler.removeCallbacks(runnable);
                        handler.postDelayed(runnable, (SCREEN_TIMEOUT_SECONDS * 1000));
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    @Override
    public void personeelChangeCallback(PersoneelUICounter count) {
        // The activity can call this before onCreateView has inflated root, and then there is
        // nothing to update.
        if (root == null) {
            return;
        }
        TextView busy = root.findViewById(R.id.scan_textview_aantalbezig);
        TextView onBreak = root.findViewById(R.id.scan_textview_aantalgepauzeerd);
        // Each layout may lack these counter views, so each is checked separately; the text is the
        // string resource, then a colon and the count.
        if (busy != null) {
            busy.setText(getString(R.string.busy) + ": " + count.getAmountBusy());
        }
        if (onBreak != null) {
            onBreak.setText(getString(R.string.paused) + ": " + count.getAmountBreak());
        }
    }

    @Override
    public void codeScanned(String code) {
        LogUtils.debug("Scan Fragment code scanned");
        // Only restarts the inactivity timer; the code itself is not handled here.
        if (handler != null) {
            LogUtils.debug("Remove callback to auto go to start and adding it again.");
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, (SCREEN_TIMEOUT_SECONDS * 1000));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreateView already posted the back-out, so it is removed first to keep only one.
        if (handler != null) {
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, (SCREEN_TIMEOUT_SECONDS * 1000));
        }
        if (barcodeView != null) {
            barcodeView.resume();
        }
    }

    @Override
    public void onPause() {
        // Removing the timer stops the back-out from firing while the fragment is paused, and
        // onResume arms it again. barcodeView exists only in camera mode.
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        if (barcodeView != null) {
            barcodeView.pause();
        }
        super.onPause();
    }

    /**
     * The auto focus task posts itself again every second, first on handlerAutoFocus and then on
     * handler, so both are emptied when the screen is left.
     */
    @Override
    public void onDestroyView() {
        if (handlerAutoFocus != null) {
            handlerAutoFocus.removeCallbacksAndMessages(null);
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void executeFromActivity(Object extra) {
        LogUtils.debug("Scan Fragment execute from Main");
        // extra must be a Boolean; a null or another type makes this cast or its unboxing throw.
        boolean success = (boolean) extra;

        final ViewFlipper viewflipper = root.findViewById(R.id.scan_viewflipper);
        final LinearLayout resultLayout = root.findViewById(R.id.scan_linearLayout_result);

        final EditText input = root.findViewById(R.id.scan_textinput);

        final FontAwesomeTextView successIcon = root.findViewById(R.id.scan_fontawesometextview_success);
        final FontAwesomeTextView errorIcon = root.findViewById(R.id.scan_fontawesometextview_error);

        // Nothing is shown unless the layout has both the flipper and the result panel.
        if (viewflipper != null && resultLayout != null) {

            if (success) {
                resultLayout.setBackgroundColor(getResources().getColor(R.color.activity_blue));
                if (successIcon != null) {
                    successIcon.setVisibility(View.VISIBLE);
                }
            } else {
                resultLayout.setBackgroundColor(getResources().getColor(R.color.activity_red));
                if (errorIcon != null) {
                    errorIcon.setVisibility(View.VISIBLE);
                }
            }

            // Shows the result panel with a blue background and success icon, or a red background
            // and error icon, and hides the toolbar for the one-second display.
            viewflipper.showNext();
            activity.hideToolbar();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // ViewFlipper wraps around after its last child, so with two children this
                    // second showNext returns to the scanner view. The panel is set back to gray
                    // and both icons hidden for the next result.
                    viewflipper.showNext();
                    activity.showToolbar();
                    resultLayout.setBackgroundColor(Color.GRAY);
                    if (successIcon != null) {
                        successIcon.setVisibility(View.GONE);
                    }
                    if (errorIcon != null) {
                        errorIcon.setVisibility(View.GONE);
                    }
                    if (input != null) {
                        // Gives focus back to the text field, where it exists, so the next typed
                        // code goes straight into it.
                        input.requestFocus();
                    }
                }
            }, 1000);
        }
    }
}
