/*
 * Builds the settings screen. Each control is loaded from the value stored in GeneralHelper and
 * writes any change straight back through a helper setter. Some settings are then applied at once
 * by a MainActivity call. Automatic pauses are added in steps: a day is picked in the day spinner,
 * showTimePickerV2 opens TimePickerFragment for the start time, and the picked times arrive in
 * executeFromActivity, which asks for the end time and then stores the finished item. The pause
 * list autoPauseItems is sorted, redrawn as rows by generatePauseTable and saved with
 * setAutoPauseV2 after every add or remove.
 */
package be.solbetix.timeapp.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import be.solbetix.timeapp.Activities.CustomFragment;
import be.solbetix.timeapp.Comperators.AutoPauseItemComperator;
import be.solbetix.timeapp.CustomElements.FontAwesomeTextView;
import be.solbetix.timeapp.Enum.Day;
import be.solbetix.timeapp.Enum.PauseType;
import be.solbetix.timeapp.Enum.RegistrationMode;
import be.solbetix.timeapp.Enum.ToolbarIcon;
import be.solbetix.timeapp.Enum.UurregistratieAppPutType;
import be.solbetix.timeapp.MainActivity;
import be.solbetix.timeapp.Models.AutoPauseItem;
import be.solbetix.timeapp.Models.Personeel.PersoneelUICounter;
import be.solbetix.timeapp.Models.TimePickerResult;
import be.solbetix.timeapp.R;
import be.solbetix.timeapp.Static.GeneralHelper;
import be.solbetix.timeapp.Static.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Besides wiring the controls, it carries the state of a pause being added (newPauseItem,
 * autoPauseItems) between the day spinner, the picker dialog and executeFromActivity.
 */
public class SettingsFragment extends CustomFragment {

    /**
     * Host activity, cast in onCreateView and used for the toolbar, for applying screen settings
     * and as the fragment manager for the picker dialog.
     */
    private MainActivity activity;
    private Context context;
    private View root;

    private Day openTimepickerDay;
    private PauseType openTimepickerPauseType;
    private TextView openTimepickerTextView;
    private CheckBox openTimepickerCheckboxDay;
    /**
     * Set in onCreateView and used by the pause-row remove buttons and executeFromActivity; the
     * listeners created inside onCreateView capture the local helper declared there instead.
     */
    private GeneralHelper helper;

    private String pincode;

    /**
     * Receives the yes/no choice of a spinner built by setupBooleanSelector, where position 1
     * gives true and any other position gives false.
     */
    interface BooleanCallback {
        public void apply(boolean b);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast means this fragment can only be hosted by MainActivity.
        activity = (MainActivity) getActivity();
        context = getContext();
        helper = new GeneralHelper(context);

        // Inflated without attaching to the container; setupBooleanSelector and pincodeSaved look
        // up views in root, so they only work after this line has run.
        root = inflater.inflate(R.layout.settings, container, false);
        activity.setToolbar(ContextCompat.getColor(context, R.color.activity_blue),
                "Instellingen",
                ToolbarIcon.BACK_ICON,
                null);

        final GeneralHelper helper = new GeneralHelper(context);

        //PINCODE
        final Button createPincode = root.findViewById(R.id.settings_pincode_create);
        final Button editPincode = root.findViewById(R.id.settings_pincode_edit);
        final Button removePincode = root.findViewById(R.id.settings_pincode_delete);

        //If pincode already exists we toggle the visibilty of the buttons
        if (helper.getPincode() == null) {
            // No stored pincode means only the create button is offered; the else branch hides it
            // and offers edit and remove.
            createPincode.setVisibility(View.VISIBLE);
            editPincode.setVisibility(View.GONE);
            removePincode.setVisibility(View.GONE);
        } else {
            createPincode.setVisibility(View.GONE);
            editPincode.setVisibility(View.VISIBLE);
            removePincode.setVisibility(View.VISIBLE);
        }

        createPincode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askPincode();
            }
        });

        // Editing goes through the same activity prompt as creating; the buttons change only when
        // pincodeSaved is called afterwards.
        editPincode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askPincode();
            }
        });

        removePincode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the stored pincode and returns the buttons to the same state as the
                // no-pincode branch above.
                helper.setPincode(null);
                createPincode.setVisibility(View.VISIBLE);
                editPincode.setVisibility(View.GONE);
                removePincode.setVisibility(View.GONE);
            }
        });

        //Load the saved spinner setting
        final int scanMethod = helper.getScanMethod();

        //The scan method selector
        final Spinner spinner = root.findViewById(R.id.settings_spinner_scanMethod);
        // The entries come from the settings_scanMethod string array, and the stored scan method
        // is used directly as a list position.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(), R.array.settings_scanMethod, R.layout.spinner_item_custom);
        adapter.setDropDownViewResource(R.layout.spinner_item_custom);
        spinner.setAdapter(adapter);

        //We load our default by default :-)
        int itemIndex = 0;
        // Any stored value outside the list falls back to entry 0; for example, a stored -1
        // selects the first entry.
        if (scanMethod >= 0 && scanMethod < spinner.getAdapter().getCount()) {
            itemIndex = scanMethod;
        }
        spinner.setSelection(itemIndex);

        // Opens the system dialog for choosing the active input method (keyboard).
        Button btn = root.findViewById(R.id.settings_keyboard_setting);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is null-checked before the picker is shown.
                InputMethodManager imeManager = (InputMethodManager) activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                if (imeManager != null) {
                    imeManager.showInputMethodPicker();
                } else {
                    // Without the service, the click only writes a debug log.
                    LogUtils.debug("Input manager was NULL !!!!!");
                }
            }
        });


        // The spinner also reports the initial selection once laid out, so the loaded value is
        // written back once when the screen opens, which leaves the setting unchanged.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                helper.setScanMethod(position);
                // Lets the activity show or hide its scan text for the new method right away.
                activity.updateScanTextVisibility();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        //SCREEN ORIENTATION FORCE
        //Load the saved spinner setting
        final int currentScreenOrrientation = helper.getScreenOrientation();

        //The orientation selector
        final Spinner spinnerOrientation = root.findViewById(R.id.settings_spinner_orientation);
        // Same pattern as the scan method: a string array of choices, with the stored value used
        // as the position.
        ArrayAdapter<CharSequence> adapterSO = ArrayAdapter.createFromResource(getContext(), R.array.settings_orientation, R.layout.spinner_item_custom);
        adapterSO.setDropDownViewResource(R.layout.spinner_item_custom);
        spinnerOrientation.setAdapter(adapterSO);

        //We load our default by default :-)
        int itemIndexSO = 0;
        // Out-of-range stored values, such as -1, select entry 0.
        if (currentScreenOrrientation >= 0 && currentScreenOrrientation < spinnerOrientation.getAdapter().getCount()) {
            itemIndexSO = currentScreenOrrientation;
        }
        spinnerOrientation.setSelection(itemIndexSO);

        spinnerOrientation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                helper.setScreenOrientation(position);
                // setScreenOrientation takes no argument, so the new position is stored first and
                // then the activity is asked to apply it.
                activity.setScreenOrientation();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        // BEGIN: KEEP SCREEN ALIVE
        setupBooleanSelector(helper.getScreenAlwaysOn(), R.id.settings_spinner_alwaysOn, new BooleanCallback() {
            @Override
            public void apply(boolean b) {
                // As with orientation, the flag is saved before the argument-less activity call
                // that applies it.
                helper.setScreenAlwaysOn(b);
                activity.setScreenAlwaysOn();
            }
        });

        // This option and the next two are only stored; this screen applies nothing else for them.
        setupBooleanSelector(helper.getEveryoneButtonVisibility(), R.id.settings_spinner_everyone_button_visibility, new BooleanCallback() {
            @Override
            public void apply(boolean b) {
                helper.setEveryoneButtonVisibility(b);
            }
        });

        setupBooleanSelector(helper.getAllowScanWithoutStartStopSelection(), R.id.settings_spinner_allow_scan_overzicht, new BooleanCallback() {
            @Override
            public void apply(boolean b) {
                helper.setAllowScanWithoutStartStopSelection(b);
            }
        });

        setupBooleanSelector(helper.getAllowManualIDInput(), R.id.settings_spinner_allow_manaulidinput_overzicht, new BooleanCallback() {
            @Override
            public void apply(boolean b) {
                helper.setAllowManualIDInput(b);
            }
        });

        // AUTO REGISTRATION MODE SELECTOR
        final RegistrationMode currentRegistrationMode = helper.getRegistrationMode();

        // Registration mode choices come from the settings_registration_mode string array.
        final Spinner spinnerRegModeSelect = root.findViewById(R.id.settings_spinner_registration_mode);
        ArrayAdapter<CharSequence> adapterRegMode = ArrayAdapter.createFromResource(getContext(), R.array.settings_registration_mode, R.layout.spinner_item_custom);
        adapterRegMode.setDropDownViewResource(R.layout.spinner_item_custom);
        spinnerRegModeSelect.setAdapter(adapterRegMode);

        // The spinner omits the first RegistrationMode, so the position is Value - 1; for example,
        // a mode with Value 2 selects position 1. This relies on Value matching the mapping the
        // listener uses in the reverse direction.
        spinnerRegModeSelect.setSelection(currentRegistrationMode.Value - 1);

        // Position p stores RegistrationMode.values()[p + 1]; for example, position 0 stores
        // values()[1], which reverses the Value - 1 used for the initial selection.
        spinnerRegModeSelect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first enum value is not offered in the spinner
                helper.setRegistrationMode(RegistrationMode.values()[position + 1]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //The fixed sorting machine
        final Integer fixedSorteringMachineID = helper.getFixedSorteringMachineID();

        // A stored ID is shown only when it is positive, so null, 0 or the -1 stored for invalid
        // input leave the field empty.
        final EditText numberPickerSorteringMachine = root.findViewById(R.id.settings_edittext_set_sorting_machine);
        if (fixedSorteringMachineID != null && fixedSorteringMachineID > 0) {
            numberPickerSorteringMachine.setText("" + fixedSorteringMachineID);
        }
        numberPickerSorteringMachine.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Every edit is saved at once; for example, typing "12" stores 12.
                    Integer fixedSorteringmachineID = Integer.parseInt(s.toString());
                    helper.setFixedSorteringMachineID(fixedSorteringmachineID);
                } catch (NumberFormatException e) {
                    // Empty text, non-digits and numbers too large for an int all store -1. Only
                    // non-empty text shows the toast, so clearing the field is silent.
                    helper.setFixedSorteringMachineID(-1);
                    if (s.toString().length() > 0) {
                        Toast.makeText(context, "Please enter a number", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        //TEELT AUTOMATIC DETECTION
        final boolean teeltAutodetect = helper.getTeeltAutodetect();

        // Yes/no spinner built by hand rather than through setupBooleanSelector, because its
        // listener has to compare with the stored value before writing.
        final Spinner spinnerTeeltDetection = root.findViewById(R.id.settings_spinner_teeltautodetection);
        final ArrayAdapter<CharSequence> adapterTeeltAuto = ArrayAdapter.createFromResource(getContext(), R.array.settings_yesno, R.layout.spinner_item_custom);
        adapterTeeltAuto.setDropDownViewResource(R.layout.spinner_item_custom);
        spinnerTeeltDetection.setAdapter(adapterTeeltAuto);

        //We load our default by default :-)
        int itemIndexTeeltAutoDetectionActive = 0;
        // Position 0 stands for false and position 1 for true, the same mapping the listener uses.
        if (teeltAutodetect) {
            itemIndexTeeltAutoDetectionActive = 1;
        }
        spinnerTeeltDetection.setSelection(itemIndexTeeltAutoDetectionActive);

        spinnerTeeltDetection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                boolean teeltAutoDetection = false;

                // Any position other than 0 or 1 leaves the value false.
                switch (position) {
                    case 0: {
                        teeltAutoDetection = false;
                    }
                    break;
                    case 1: {
                        teeltAutoDetection = true;
                    }
                }

                // The selector also reports its initial selection, so the stored teelt selections
                // are cleared only on an actual change.
                if (teeltAutoDetection != helper.getTeeltAutodetect()) {
                    helper.setTeeltAutodetect(teeltAutoDetection);
                    helper.clearAllSelectedTeeltObjects();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        //ALLOW EXTERNAL PERSONAL CODES
        final boolean allowExternalPersonalCodes = helper.getAllowExternalPersonalCodes();

        // Another hand-built yes/no spinner using the same 0 = false, 1 = true mapping.
        final Spinner spinnerAllowExternalPersonalCodes = root.findViewById(R.id.settings_spinner_noAmCode);
        final ArrayAdapter<CharSequence> adapterAllowExternalPersonalCodes = ArrayAdapter.createFromResource(getContext(), R.array.settings_yesno, R.layout.spinner_item_custom);
        adapterAllowExternalPersonalCodes.setDropDownViewResource(R.layout.spinner_item_custom);
        spinnerAllowExternalPersonalCodes.setAdapter(adapterAllowExternalPersonalCodes);

        //We load our default by default :-)
        int itemIndexAllowExternalPersonalCodes = 0;
        if (allowExternalPersonalCodes) {
            itemIndexAllowExternalPersonalCodes = 1;
        }
        spinnerAllowExternalPersonalCodes.setSelection(itemIndexAllowExternalPersonalCodes);

        spinnerAllowExternalPersonalCodes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                boolean allowExternalPersonalCodes = false;

                switch (position) {
                    case 0: {
                        allowExternalPersonalCodes = false;
                    }
                    break;
                    case 1: {
                        allowExternalPersonalCodes = true;
                    }
                }

                // Unlike the teelt listener, this one writes on every report, including the
                // initial one, which simply stores the loaded value again.
                helper.setAllowExternalPersonalCodes(allowExternalPersonalCodes);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        String externalUrl = helper.getExternalUrl();
        EditText externalUrlInput = root.findViewById(R.id.settings_edittext_externalUrl);
        // A missing or empty stored URL leaves the field blank.
        if (externalUrl != null && !externalUrl.isEmpty()) {
            externalUrlInput.setText(externalUrl);
        }
        externalUrlInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The whole text is stored on each keystroke, so clearing the field stores an
                // empty string.
                helper.setExternalUrl(s.toString());
            }
        });

        // One stored flag per registration type (START, PAUZE, STOP), each with its own yes/no
        // spinner.
        setupBooleanSelector(helper.getTriggerUrlActivated(UurregistratieAppPutType.START), R.id.settings_spinner_triggerExternalUrl_start, new BooleanCallback() {
            @Override
            public void apply(boolean b) {
                helper.setTriggerUrlActivated(b, UurregistratieAppPutType.START);
            }
        });
        setupBooleanSelector(helper.getTriggerUrlActivated(UurregistratieAppPutType.PAUZE), R.id.settings_spinner_triggerExternalUrl_break, new BooleanCallback() {
            @Override
            public void apply(boolean b) {
                helper.setTriggerUrlActivated(b, UurregistratieAppPutType.PAUZE);
            }
        });
        setupBooleanSelector(helper.getTriggerUrlActivated(UurregistratieAppPutType.STOP), R.id.settings_spinner_triggerExternalUrl_stop, new BooleanCallback() {
            @Override
            public void apply(boolean b) {
                helper.setTriggerUrlActivated(b, UurregistratieAppPutType.STOP);
            }
        });

        // Container for the pause rows; generatePauseTable empties and refills it, and the add
        // flow resets the day spinner to position 0 when it finishes.
        pauseRowHolder = root.findViewById(R.id.settings_linearlayout_pauseRowHolder);
        autoPauseDaySelectionSpinner = root.findViewById(R.id.settings_spinner_pauseDaySelector);

        // Position 0 is a placeholder, so every day sits one position later than its index in
        // Day.values().
        ArrayAdapter<String> autoPauseDaySpinnerAdapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_item_custom);

        List<Day> allDays = Arrays.asList(Day.values());

        autoPauseDaySpinnerAdapter.add("--- SELECT A DAY ---");
        for (Day day : allDays){
            autoPauseDaySpinnerAdapter.add(day.name());
        }
        autoPauseDaySelectionSpinner.setAdapter(autoPauseDaySpinnerAdapter);
        autoPauseDaySelectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // The placeholder only ends the pause flow and leaves any item under construction
                // as it is.
                if (position == 0){
                    pauseFlow = false;
                }else{
                    // A day picked without the add button starts a new item as well.
                    if (newPauseItem == null) {
                        newPauseItem = new AutoPauseItem();
                    }
                    // The position is shifted back by one; for example, position 3 maps to
                    // Day.values()[2]. Then the picker opens for the pause start.
                    newPauseItem.setDay(Day.values()[position - 1]);
                    showTimePickerV2(newPauseItem.getDay(), true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                pauseFlow = false;
            }
        });

        Button addPauseButton = root.findViewById(R.id.settings_add_pause);
        // Starts a fresh item and opens the day dropdown in code; the chosen day and the two
        // picked times complete it later.
        addPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseFlow = true;
                newPauseItem = new AutoPauseItem();
                autoPauseDaySelectionSpinner.performClick();

            }
        });

        // Migrate to new one time but allways
        helper.convertV1PauseToV2Pause();

        // Loaded after the conversion, so the table reflects the list as the conversion left it.
        autoPauseItems = helper.getAutoPauseV2();
        generatePauseTable();
        
        return root;
    }

    /**
     * Number of rows drawn in the current generatePauseTable pass, reset to 0 before each redraw.
     */
    private int rowTestIndex = 0;
    private Spinner autoPauseDaySelectionSpinner = null;
    private LinearLayout pauseRowHolder = null;

    /**
     * Binds a yes/no spinner from settings_yesno. True preselects position 1 and false preselects
     * position 0. Every selection, including the initial one the spinner reports, is turned into a
     * boolean (position 1 true, anything else false) and passed to callback.
     */
    private void setupBooleanSelector(boolean selectionValue, int spinnerId, final BooleanCallback callback) {
        final Spinner spinner = root.findViewById(spinnerId);
        final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(), R.array.settings_yesno, R.layout.spinner_item_custom);
        adapter.setDropDownViewResource(R.layout.spinner_item_custom);
        spinner.setAdapter(adapter);

        //We load our default by default :-)
        int itemIndex = 0;
        if (selectionValue) {
            itemIndex = 1;
        }
        spinner.setSelection(itemIndex);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                boolean selected = false;

                switch (position) {
                    case 0: {
                        selected = false;
                    }
                    break;
                    case 1: {
                        selected = true;
                    }
                }

                callback.apply(selected);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
    }

    /**
     * Create and edit both delegate to the activity's pincode prompt, always with the argument
     * true.
     */
    private void askPincode() {
        activity.askSettingsPincode(true);
    }

    /**
     * Looks the buttons up in root, so it needs onCreateView to have run; it shows edit and remove
     * and hides create, matching the stored-pincode branch there.
     */
    public void pincodeSaved() {
        final Button createPincode = root.findViewById(R.id.settings_pincode_create);
        final Button editPincode = root.findViewById(R.id.settings_pincode_edit);
        final Button removePincode = root.findViewById(R.id.settings_pincode_delete);

        createPincode.setVisibility(View.GONE);
        editPincode.setVisibility(View.VISIBLE);
        removePincode.setVisibility(View.VISIBLE);
    }

    //Show the custom time picker for the given day
    private void showTimePickerV2(Day day, boolean start) {
        // start chooses the dialog title for the pause start (true) or end (false). The dialog
        // hands the picked time to MainActivity.executeOnCurrentFragment.
        TimePickerFragment fragment = new TimePickerFragment();
        fragment.setDayOfTheWeek(day);
        fragment.setStartPauze(start);

        // Hour and minute are not set here, so the dialog opens at 0:00.
        fragment.show(activity.getSupportFragmentManager(), "time picker");

    }


    /**
     * A null list returns without touching the rows. Otherwise the list is sorted in place with
     * AutoPauseItemComperator, so any later setAutoPauseV2 saves it in sorted order. Then the
     * holder is emptied and one row is added per item.
     */
    private void generatePauseTable() {
        if (autoPauseItems == null) {
            return;
        }

        //First sort the table
        Collections.sort(autoPauseItems, new AutoPauseItemComperator());

        //Then generate the table
        rowTestIndex = 0;
        pauseRowHolder.removeAllViews();

        //Then redraw the actual table
        for (AutoPauseItem actualItem : autoPauseItems) {
            generatePauseRow(actualItem);
        }
    }

    /**
     * Inflates one row and shows the item's day, start and end through toString, so all three must
     * be set on every stored item.
     */
    private void generatePauseRow(final AutoPauseItem pauseItem) {
        //Make a row through the inflater
        View row = getActivity().getLayoutInflater().inflate(R.layout.settings_pause_day_row, null);

        //We now have the row, Create the name
        TextView dayTextView = row.findViewById(R.id.settings_pause_day_row_textview_day);
        TextView startTextView = row.findViewById(R.id.settings_pause_day_row_textview_start);
        TextView endTextView = row.findViewById(R.id.settings_pause_day_row_textview_end);
        FontAwesomeTextView removeFontAwesome = row.findViewById(R.id.settings_pause_day_row_fontawesometextview_remove);

        //Set the day
        dayTextView.setText(pauseItem.getDay().toString());

        //Set the start and end of the pause
        startTextView.setText(pauseItem.getStart().toString());
        endTextView.setText(pauseItem.getEnd().toString());

        rowTestIndex++;

        // Removes this item from the list, saves what remains and rebuilds every row instead of
        // removing just this view.
        removeFontAwesome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (autoPauseItems != null) {
                    autoPauseItems.remove(pauseItem);
                    helper.setAutoPauseV2(autoPauseItems);
                    generatePauseTable();
                }
            }
        });


        //Add it to the container
        pauseRowHolder.addView(row);
    }

    /**
     * Scans, the ID input dialog and staff updates have no effect on this screen; these overrides
     * only log.
     */
    @Override
    public void codeScanned(String id) {
        LogUtils.debug("Settings Fragment code scanned");
    }

    @Override
    public void generateIdInputDialog() {
        LogUtils.debug("Scan Fragment generate input fragment");
    }

    @Override
    public void personeelChangeCallback(PersoneelUICounter personeelUICounter) {
        LogUtils.debug("Scan Fragment callback personeel");
    }

    /**
     * Pause under construction: created by the add button or a day pick, given its start by the
     * first picker result and its end by the second, then cleared.
     */
    private AutoPauseItem newPauseItem = null;
    private boolean pauseFlow = false;
    /**
     * Replaced in onCreateView by getAutoPauseV2; the null checks elsewhere cover that call
     * returning null.
     */
    private ArrayList<AutoPauseItem> autoPauseItems = new ArrayList<>();

    /**
     * Handles the two-step pause entry. While the item has no start, the result becomes the start
     * and the end picker opens. Otherwise the result becomes the end, the item is appended, the
     * table is redrawn, the day spinner is reset and the list is saved. newPauseItem must already
     * exist from a day pick.
     */
    @Override
    public void executeFromActivity(Object data) {
        //Control the pause flow
        LogUtils.debug("Settings Fragment execute from Main");

        // The cast means the activity must pass a TimePickerResult here.
        TimePickerResult result = (TimePickerResult) data;

        if (newPauseItem.getStart() == null) {
            newPauseItem.setStart(result);
            // Passing false gives the second dialog the end-of-pause title for the same day.
            showTimePickerV2(newPauseItem.getDay(), false);//false = end of the pause
        } else {
            //Save the end time and store the finished item in the list
            newPauseItem.setEnd(result);

            //Select another day if desired
            pauseFlow = false;

            LogUtils.debug("Timers picked");

            if (autoPauseItems != null) {
                // The item is appended only when a list was loaded; generatePauseTable puts it in
                // sorted position.
                autoPauseItems.add(newPauseItem);
            }

            //Clear flow
            newPauseItem = null;

            //Output table
            generatePauseTable();

            if (autoPauseDaySelectionSpinner != null) {
                // Going back to the placeholder means that choosing the same day again is a real
                // change and fires a new selection.
                autoPauseDaySelectionSpinner.setSelection(0);
            }

            // Saved after the redraw, so the stored list is in sorted order.
            helper.setAutoPauseV2(autoPauseItems);
        }

    }
}
