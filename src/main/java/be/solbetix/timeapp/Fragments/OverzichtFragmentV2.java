/*
 * Runs the overview screen of a time registration app. When at least one person is active it shows
 * the list of active staff, start, pause and stop buttons, a crop (teelt) selector and a head
 * count; otherwise it shows a start layout. Scanned or typed codes are parsed into a Personeel and
 * sent to the server as a START, PAUZE or STOP registration, and the reply updates the activity's
 * active list or switches fragments. A one-minute handler timer and the toolbar refresh icon both
 * re-sync open registrations from the server, which also replaces the stored activiteit. All
 * loading calls share one dialog field, and the settings helper holds the last activiteit and the
 * per-activiteit teelt selection that these steps read and write.
 */
package be.solbetix.timeapp.Fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import be.solbetix.timeapp.Activities.CustomFragment;
import be.solbetix.timeapp.Authentication;
import be.solbetix.timeapp.CustomElements.FontAwesomeTextView;
import be.solbetix.timeapp.CustomViews.ListItem;
import be.solbetix.timeapp.CustomViews.ListItemAdapter;
import be.solbetix.timeapp.Enum.FragmentSelection;
import be.solbetix.timeapp.Enum.RegistrationMode;
import be.solbetix.timeapp.Enum.Status;
import be.solbetix.timeapp.Enum.ToolbarIcon;
import be.solbetix.timeapp.Enum.UurregistratieAppPutType;
import be.solbetix.timeapp.Interfaces.SolbetixClient;
import be.solbetix.timeapp.MainActivity;
import be.solbetix.timeapp.Models.Activiteit.Activiteit;
import be.solbetix.timeapp.Models.Activiteit.ActiviteitGetResponse;
import be.solbetix.timeapp.Models.Personeel.Personeel;
import be.solbetix.timeapp.Models.Personeel.PersoneelUICounter;
import be.solbetix.timeapp.Models.Sorteermachine.Sorteermachine;
import be.solbetix.timeapp.Models.Teelt.Teelt;
import be.solbetix.timeapp.Models.Teelt.TeeltGetResponse;
import be.solbetix.timeapp.Models.Teelt.TeeltSettingsObject;
import be.solbetix.timeapp.Models.UurregistratieApp.UurregistratieApp;
import be.solbetix.timeapp.Models.UurregistratieApp.UurregistratieAppGetResponse;
import be.solbetix.timeapp.Models.UurregistratieApp.UurregistratieAppPutRequest;
import be.solbetix.timeapp.Models.UurregistratieApp.UurregistratieAppPutResponse;
import be.solbetix.timeapp.R;
import be.solbetix.timeapp.Services.UrlTrigger;
import be.solbetix.timeapp.Static.GeneralHelper;
import be.solbetix.timeapp.Static.LogUtils;
import be.solbetix.timeapp.Static.StaticVariables;

import com.google.zxing.client.android.BeepManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment behind the overview screen. Its public methods take scans, refresh and toolbar requests
 * from outside; the private ones are reached through its own click listeners, dialogs and network
 * callbacks.
 */
public class OverzichtFragmentV2 extends CustomFragment {
    private final int CELL_PADDING_LEFT = 5;
    private final int CELL_HEADER_PADDING_TOP = 10;
    private final int CELL_HEADER_PADDING_BOTTOM = 10;
    /**
     * The interval of the refresh timer below.
     */
    private final int  TIME_BETWEEN_SERVER_CHECKS_IN_SECONDS = 60;

    private boolean tableRefreshBusy = false;

    private float CELL_DATA_TEXTSIZE = 12;
    private  int currentNumber;

    /**
     * Host activity, cast once in onCreateView. It holds the list of active people and does the
     * fragment switching, so every callback here goes through it.
     */
    private MainActivity activity;
    /**
     * Taken in onCreateView and fetched again at the start of each server sync. Toasts and dialogs
     * in the callbacks use this value.
     */
    private Context context;
    /**
     * One loading dialog shared by the teelt, activiteit, validation and sync calls. Each call
     * stores its own dialog here before showing it, and its callback dismisses the dialog the
     * field holds at that moment, but only if it is showing.
     */
    private ProgressDialog dialog;
    private BeepManager beepManager;
    /**
     * Settings store built from the context. It supplies the registration mode, the last
     * activiteit, teelt settings and scan options.
     */
    private GeneralHelper helper;
    /**
     * Rebuilt from scratch on every generateTable call and put on the list view.
     */
    private ListItemAdapter adapter;
    /**
     * Root view returned by onCreateView, from either the overview or the start layout. The
     * code-only scan path searches it for the start and stop buttons.
     */
    private View view;
    /**
     * Set only when the overview layout is inflated. generateTable takes null to mean the start
     * layout is showing.
     */
    private ListView listView = null;
    /**
     * Optional text field for scanners that type a code and press Enter. It stays null when the
     * inflated layout has no such field.
     */
    EditText scanInput = null;
    /**
     * The runnable and handler below form the periodic server check. The runnable posts itself
     * back on this handler, so both must exist before the first post.
     */
    private Runnable detectRefreshRunnable = null;
    private Handler detectRefreshHandler = null;
    /**
     * Read once per view creation. When true, a code with neither the separator nor the link
     * prefix is still accepted as a person code.
     */
    private boolean allowExternalPersonalCodes = false;
    /**
     * Created per view. After a successful registration it is asked to trigger a URL for the put
     * type that was sent.
     */
    private UrlTrigger urlTriggerService = null;


    /**
     * Builds the view in three steps. It reads settings, picks the layout and toolbar from whether
     * anyone is active, and wires the listeners. Then, for either layout, it starts the refresh
     * timer, hooks the text input and starts a server sync, which shows a loading dialog at once.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        // Cleared first so that a view from an earlier call is never returned if inflation goes a
        // different way.
        view = null;
        activity = (MainActivity) getActivity();
        context = getContext();
        urlTriggerService = new UrlTrigger(context);
        helper = new GeneralHelper(context);
        allowExternalPersonalCodes = helper.getAllowExternalPersonalCodes();

        //Show the overview when at least one person is active, otherwise the start screen
        if(activity.isAtleastOneActive()) {
            view = inflater.inflate(R.layout.overzicht_v2, container, false);
            // Placeholder title used when no activiteit has been stored yet.
            String activiteitName = "<activiteit>";
            if(helper.getLastActiviteit() != null) {
                activiteitName = helper.getLastActiviteit().getActiviteitName();
            }

            // The right-hand toolbar icon follows the registration mode. REFRESH_ONLY and any
            // unlisted mode get the refresh icon; ALLOW_ACTIVITY_CHANGE and MULTIPLE_ACTIVITIES
            // get the activiteiten icon. clickedOnRightToolbarIcon later branches on the same
            // mode.
            RegistrationMode mode = helper.getRegistrationMode();
            switch (mode) {
                case REFRESH_ONLY:
                    activity.setToolbar(ContextCompat.getColor(context, R.color.activity_blue), activiteitName, ToolbarIcon.SETTINGS_ICON, ToolbarIcon.REFRESH_ICON);
                    break;
                case ALLOW_ACTIVITY_CHANGE:
                    activity.setToolbar(ContextCompat.getColor(context, R.color.activity_blue), activiteitName, ToolbarIcon.SETTINGS_ICON, ToolbarIcon.ACTIVITEITEN_ICON);
                    break;
                case MULTIPLE_ACTIVITIES:
                    activity.setToolbar(ContextCompat.getColor(context, R.color.activity_blue), activiteitName, ToolbarIcon.SETTINGS_ICON, ToolbarIcon.ACTIVITEITEN_ICON);
                    break;
                default:
                    activity.setToolbar(ContextCompat.getColor(context, R.color.activity_blue), activiteitName, ToolbarIcon.SETTINGS_ICON, ToolbarIcon.REFRESH_ICON);
                    break;
            }

            // Each of the three buttons opens the matching scan fragment with its own title. The
            // code-only scan path triggers the start and stop buttons through callOnClick, so they
            // rely on these listeners.
            FontAwesomeTextView fontAwesomeTextViewStart = view.findViewById(R.id.overzicht_fontawesometextview_start);
            fontAwesomeTextViewStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.changeFragment(FragmentSelection.SCAN_START, R.string.title_start);
                }
            });

            FontAwesomeTextView fontAwesomeTextViewPauze = view.findViewById(R.id.overzicht_fontawesometextview_pauze);
            fontAwesomeTextViewPauze.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.changeFragment(FragmentSelection.SCAN_PAUZE, R.string.title_pause);
                }
            });

            FontAwesomeTextView fontAwesomeTextViewStop = view.findViewById(R.id.overzicht_fontawesometextview_stop);
            fontAwesomeTextViewStop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.changeFragment(FragmentSelection.SCAN_STOP, R.string.title_stop);
                }
            });

            // Manual teelt choice is offered only when teelt autodetect is off and the last
            // activiteit has module ID 1. This line reads the last activiteit without a null
            // check, so the overview layout expects one to be stored.
            final FontAwesomeTextView selectTeelt = view.findViewById(R.id.overzicht_textview_teeltselector);
            if(helper.getTeeltAutodetect() == false && helper.getLastActiviteit().getActiviteitModuleID() == 1) {
                selectTeelt.setVisibility(View.VISIBLE);
            }else{
                selectTeelt.setVisibility(View.GONE);
            }
            // The label shows the teelt stored for this activiteit ID, with a caret icon after it,
            // or the generic selection text when none is set.
            TeeltSettingsObject teeltSettings = helper.getSelectedTeeltSettings(helper.getLastActiviteit().getActiviteitID());
            if(teeltSettings.isTeeltSelected()) {
                selectTeelt.setText(teeltSettings.getTeeltName() + " " + getString(R.string.fa_icon_caret_down));
            }else{
                selectTeelt.setText(R.string.culture_selection);
            }

            // Fetches all teelten, sorts them by distance to the last known location, and offers
            // them in a dialog. A pick is stored per activiteit and then sent to the server as a
            // teelt change.
            selectTeelt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtils.debug("Select teelt clicked");

                    // Stored in the shared dialog field, so the callback below dismisses this
                    // dialog unless another loading step has replaced it in the meantime.
                    dialog = GeneralHelper.loadingDialog(context,"Teelten worden opgehaald");
                    dialog.show();

                    activity.getAPIClient(helper).getTeelten().enqueue(new Callback<TeeltGetResponse>() {
                        @Override
                        public void onResponse(Call<TeeltGetResponse> call, Response<TeeltGetResponse> response) {
                            LogUtils.debug("SUCCESS!");
                            if(dialog.isShowing())
                                dialog.dismiss();

                            if(response.isSuccessful()) {
                                LogUtils.debug("Loading teelten - IsSuccessful is being called");
                                // This list is also read by the click handler and the highlight
                                // adapter below, which index it with an offset of one.
                                List<Teelt> teelten = response.body().getTeelten();

                                //Sort teelten based on distance to previous found location
                                Location mostRecent = StaticVariables.GetMostRecentLocation();
                                // Without a location, no distance is calculated here, so the sort
                                // below orders by whatever distance each Teelt already holds.
                                if (mostRecent != null) {
                                    LogUtils.debug("Most recent location found in getting teelten - calculating distances");
                                    for (Teelt teelt : teelten) {
                                        teelt.calculateDistance(mostRecent.getLatitude(), mostRecent.getLongitude());
                                    }
                                }else{
                                    LogUtils.debug("MostRecentLoc is null");
                                }
                                // Ascending by calculated distance. For example, 3.2, 0.5 and 1.0
                                // become 0.5, 1.0, 3.2. Collections.sort is stable, so teelten at
                                // equal distance keep the order the server sent.
                                Collections.sort(teelten, new Comparator<Teelt>() {
                                    @Override
                                    public int compare(Teelt t1, Teelt t2) {
                                        if(t1.getCalculatedDistance() < t2.getCalculatedDistance())
                                            return -1;
                                        if(t1.getCalculatedDistance() > t2.getCalculatedDistance())
                                            return 1;
                                        return 0;
                                    }
                                });

                                // Entry 0 is the "no culture" choice, so teelt i of the sorted
                                // list sits at dialog position i + 1. The click handler and the
                                // highlight adapter both subtract one to get back to the list.
                                List<String> alist = new ArrayList<String>();
                                alist.add(getString(R.string.culture_no_culture));
                                for (Teelt teelt : teelten) {
                                    alist.add(teelt.toString());
                                }
                                // setItems takes a CharSequence array, so the labels are copied
                                // into one of exactly the list's size.
                                CharSequence[] charSequenceItems = alist.toArray(new CharSequence[alist.size()]);
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle(getString(R.string.teelt));
                                // Runs on a tap. A position above 0 maps to teelten.get(which -
                                // 1), so a tap on the third row (which = 2) picks the second
                                // teelt. Position 0 stores a settings object holding only the
                                // activiteit ID, which counts as no teelt.
                                builder.setItems(charSequenceItems, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Activiteit activiteit = helper.getLastActiviteit();
                                        String confirmationToastText = "";

                                        // Both branches store the choice and update the selector
                                        // text before the server is told, so the screen shows the
                                        // new teelt even if the server call later fails.
                                        if (which > 0) {
                                            Teelt teelt = teelten.get(which - 1);
                                            helper.addSelectedTeeltObject(new TeeltSettingsObject(teelt, activiteit.getActiviteitID()));
                                            confirmationToastText = "Teelt succesvol op '" + teelt.getTeeltName() + "' gezet";
                                            selectTeelt.setText(teelt.getTeeltName() + " " + getString(R.string.fa_icon_caret_down));
                                        } else {
                                            helper.addSelectedTeeltObject(new TeeltSettingsObject(activiteit.getActiviteitID()));
                                            confirmationToastText = "Teelt successvol op '" + getString(R.string.culture_no_culture) + "' gezet";
                                            selectTeelt.setText(R.string.culture_selection);
                                        }
                                        // With false, the call is sent as a teelt change (ID -3)
                                        // rather than an activiteit change. The toast text built
                                        // above is shown only when the server replies with a code
                                        // of 0 or more.
                                        activiteitenClickedWithActiveRegistration(false, confirmationToastText);
                                    }
                                });

                                // The list view and its default adapter exist only once the dialog
                                // is shown, so the adapter swap is done in the show listener
                                // rather than on the builder.
                                final AlertDialog alertDialog = builder.create();
                                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                    @Override
                                    public void onShow(DialogInterface dialog) {
                                        // This local list view is the dialog's own list, not the
                                        // overview list held in the field.
                                        ListView listView = alertDialog.getListView();
                                        final ListAdapter originalAdapter = listView.getAdapter();

                                        // Read once when the dialog opens, so the highlight shows
                                        // the selection as it was when the list appeared.
                                        final TeeltSettingsObject selectedTeeltForAdapater = helper.getSelectedTeeltSettings(helper.getLastActiviteit().getActiviteitID());

                                        // Wraps the dialog's default adapter and forwards every
                                        // call to it. Only getView changes, to add borders, text
                                        // colour, text size and the highlight.
                                        listView.setAdapter(new ListAdapter() {
                                            @Override
                                            public int getCount() {
                                                return originalAdapter.getCount();
                                            }

                                            @Override
                                            public Object getItem(int position) {
                                                return originalAdapter.getItem(position);
                                            }

                                            @Override
                                            public long getItemId(int position) {
                                                return originalAdapter.getItemId(position);
                                            }

                                            @Override
                                            public int getItemViewType(int position) {
                                                return originalAdapter.getItemViewType(position);
                                            }

                                            @Override
                                            public View getView(int position, View convertView, ViewGroup parent) {
                                                // The cast assumes the default item row is a single
                                                // TextView, which the TextView casts in this file
                                                // rely on.
                                                View row = originalAdapter.getView(position, convertView, parent);
                                                TextView mainView = (TextView) row;

                                                // The background and colour are reset on every call
                                                // because rows are recycled through convertView.
                                                // Without the reset, a highlighted row could lend
                                                // its style to another position when scrolling.
                                                row.setBackgroundResource(R.drawable.bottom_border);
                                                mainView.setTextColor(getResources().getColor(R.color.listitem_textcolor_black));

                                                //Highlight the currently selected teelt
                                                if (selectedTeeltForAdapater.isTeeltSelected() == true && position > 0) {
                                                    // Position 0 is skipped by the check above, so
                                                    // position - 1 is always a valid index into teelten.
                                                    // The stored teelt is matched by ID, not by object.
                                                    if (selectedTeeltForAdapater.getTeeltId() == teelten.get(position - 1).getTeeltId()) {
                                                        row.setBackgroundResource(R.drawable.bottom_border_culture_selection);
                                                        mainView.setTextColor(getResources().getColor(R.color.listitem_textcolor_white));
                                                    }
                                                }

                                                // getDimension returns pixels, so the size is set in
                                                // pixel units to keep the scaled dimension exact.
                                                mainView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen._12sdp));
                                                return row;
                                            }

                                            @Override
                                            public int getViewTypeCount() {
                                                return originalAdapter.getViewTypeCount();
                                            }

                                            @Override
                                            public boolean hasStableIds() {
                                                return originalAdapter.hasStableIds();
                                            }

                                            @Override
                                            public boolean isEmpty() {
                                                return originalAdapter.isEmpty();
                                            }

                                            @Override
                                            public void registerDataSetObserver(DataSetObserver observer) {
                                                originalAdapter.registerDataSetObserver(observer);
                                            }

                                            @Override
                                            public void unregisterDataSetObserver(DataSetObserver observer) {
                                                originalAdapter.unregisterDataSetObserver(observer);
                                            }

                                            @Override
                                            public boolean areAllItemsEnabled() {
                                                return originalAdapter.areAllItemsEnabled();
                                            }

                                            @Override
                                            public boolean isEnabled(int position) {
                                                return originalAdapter.isEnabled(position);
                                            }
                                        });
                                    }
                                });
                                // The title view is looked up only after show, because the dialog
                                // builds its views then. Its ID is found by name in the platform's
                                // "android" package.
                                alertDialog.show();

                                TextView title = alertDialog.findViewById(getResources().getIdentifier("alertTitle", "id", "android"));
                                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen._16sdp));
                            }
                        }

                        // On a network failure the loading dialog is closed and the failure is
                        // logged; the user sees no message and the selection stays unchanged.
                        @Override
                        public void onFailure(Call<TeeltGetResponse> call, Throwable t) {
                            LogUtils.debug("FAIL!");
                            if(dialog.isShowing())
                                dialog.dismiss();
                            LogUtils.debug("Failed to load open uurregistraties");
                        }
                    });
                }
            });

            // Shows how many people in the activity's current list are busy, paused and in total.
            FontAwesomeTextView infoTextview = view.findViewById(R.id.overzicht_fontawesome_info);
            infoTextview.setVisibility(View.VISIBLE);

            infoTextview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<Personeel> personeelList = activity.getCurrentPersoneelList();
                    int countBezig = 0;
                    int countPauze = 0;
                    // Only BEZIG and PAUZE are counted separately; any other status counts toward
                    // the total only. For example, five people with three BEZIG, one PAUZE and one
                    // GESTOPT give 3, 1 and 5.
                    for(Personeel persoon : personeelList){
                        if(persoon.getStatus() == Status.BEZIG) {
                            countBezig++;
                        }else if(persoon.getStatus() == Status.PAUZE){
                            countPauze++;
                        }
                    }

                    String bezig = getString(R.string.busy);
                    String pauze = getString(R.string.paused);
                    String totaal = getString(R.string.total);
                    String deelnemers = getString(R.string.participants);

                    // The blank line between the paused count and the total is on purpose, to set
                    // the total apart in the dialog.
                    String tekst = bezig + ": " + countBezig + "\n" +
                            pauze + ": " + countPauze + "\n" +
                            "\n" +
                            totaal +": " + personeelList.size();
                    GeneralHelper.infoDialog(deelnemers, tekst, getString(R.string.close), context, activity);
                }
            });

            // This is the only place the field gets a non-null value, which marks the overview
            // layout for generateTable.
            listView = view.findViewById(R.id.overzicht_listview_container);
            // Fills the list right away from the activity's current people. The sync started at
            // the end of onCreateView may then change that list.
            generateTable();
        }
        else{
            // Start layout when nobody is active. It has no list, no pause or stop button and no
            // teelt selector.
            view = inflater.inflate(R.layout.start, container, false);
            //HEADER
            String activiteitName = "<" + getString(R.string.activity) + ">";
            if(helper.getLastActiviteit() != null) {
                activiteitName = helper.getLastActiviteit().getActiviteitName();
            }
            // On the start layout the right icon is always the activiteiten icon, whatever the
            // registration mode.
            activity.setToolbar(ContextCompat.getColor(context, R.color.activity_blue), activiteitName, ToolbarIcon.SETTINGS_ICON, ToolbarIcon.ACTIVITEITEN_ICON);

            //START Fontawesome
            FontAwesomeTextView fontAwesomeTextViewStart = view.findViewById(R.id.start_fontawesometextview_start);
            fontAwesomeTextViewStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Scanning cannot start until an activiteit has been chosen, so the user is
                    // asked to pick one first.
                    if(helper.getLastActiviteit() == null){
                        Toast.makeText(context, getResources().getString(R.string.dialog_select_activity), Toast.LENGTH_LONG).show();
                    }else {
                        activity.changeFragment(FragmentSelection.SCAN_START, R.string.title_start);
                    }
                }
            });
        }

        // Both layouts run these three steps. The timer's first check falls a minute later, while
        // the sync below starts at once.
        initServerCalledRefreshTimer();
        // Looks for the text field in the view just inflated; on a layout without it, no listeners
        // are attached.
        initWithTextInput(view);
        // Loads the server's open registrations into the activity's active list, so the screen
        // matches the server even if the local list is stale.
        syncAppWithServer();

        return view;
    }


    /**
     * The runnable posts itself again after every run, so a check happens every
     * TIME_BETWEEN_SERVER_CHECKS_IN_SECONDS * 1000 = 60,000 ms for as long as the handler keeps the
     * callback. The first check comes one minute after creation, not at once.
     */
    private void initServerCalledRefreshTimer(){
        detectRefreshRunnable = new Runnable() {
            @Override
            public void run() {
                LogUtils.debug("Checking server variable refresh required");
                // The flag lives in shared static state. It is cleared before the sync starts, so
                // a flag raised again while the sync runs is picked up at the next tick instead of
                // being lost.
                if(StaticVariables.RefreshPersonListRequired) {
                    LogUtils.debug("Variable == true => Start refresh");
                    //set RefresPersoonListRequired to false, since refresh will be requested now
                    StaticVariables.RefreshPersonListRequired = false;
                    //Refresh the complete list with data on the server
                    syncAppWithServer();
                }
                //Schedule the next check
                LogUtils.debug("Resetting handler for the next check");
                // Posting again from inside run keeps the cycle going; the cycle ends only when
                // the callbacks are removed.
                detectRefreshHandler.postDelayed(detectRefreshRunnable, TIME_BETWEEN_SERVER_CHECKS_IN_SECONDS * 1000);
            }
        };
        // A Handler made without a looper uses the current thread's looper. Because this runs from
        // onCreateView on the main thread, the runnable can touch views and start syncs.
        detectRefreshHandler = new Handler();
        detectRefreshHandler.postDelayed(detectRefreshRunnable, TIME_BETWEEN_SERVER_CHECKS_IN_SECONDS * 1000);
    }

    /**
     * Stops the refresh timer, so a screen that is gone no longer syncs.
     */
    @Override
    public void onDestroyView() {
        // Removes the pending post. The runnable reposts only while it runs, so once it is removed
        // the cycle stays stopped.
        detectRefreshHandler.removeCallbacks(detectRefreshRunnable);
        super.onDestroyView();
    }

    /**
     * Hooks a hardware or keyboard-wedge scanner to the text field. The field collects the typed
     * characters and Enter submits them.
     */
    private void initWithTextInput(View view){
        beepManager = new BeepManager(getActivity());
        scanInput = view.findViewById(R.id.scan_textinput);
        if(scanInput != null) {
            // Enter sends the field's text to the one-argument codeScanned below, the path that
            // works without a chosen start or stop. The field is then cleared for the next scan.
            scanInput.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    LogUtils.debug("Keyup - overzicht - scan input - triggered");
                    // Only the key-down event is handled, so one Enter press submits once rather
                    // than twice.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_ENTER:
                                //Send code
                                codeScanned(scanInput.getText().toString());
                                //Reset fields
                                scanInput.setText("");
                                // Returning true consumes Enter, so the field neither gets a
                                // newline nor passes focus on. Other keys return false and type
                                // normally.
                                return true;
                            default:
                                break;
                        }
                    }
                    return false;
                }
            });

            // Only logs focus changes. Focus is restored in personeelChangeCallback.
            scanInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    LogUtils.debug("Scan input has focus: " + hasFocus);
                }
            });
        }
    }

    /**
     * Rebuilds the list without the layout check that generateTable(true) does.
     */
    public void generateTable(){
            generateTable(false);
    }
    /**
     * With refreshNeeded, it first checks whether the shown layout still fits: start layout (no
     * list) while someone is active, or overview while nobody is. In either case it reopens the
     * overview fragment through the activity and returns. For example, after the first start on
     * the start screen, generateTable(true) switches to the overview. Otherwise it fills the list.
     */
    public void generateTable(boolean refreshNeeded) {
        //Check if something has changed in the app in between calls to generateTable
        if(listView == null && refreshNeeded){
            if(activity != null) {
                if (activity.isAtleastOneActive()) {
                    String activiteitName = "<activiteit>";
                    if(helper.getLastActiviteit() != null) {
                        activiteitName = helper.getLastActiviteit().getActiviteitName();
                    }
                    activity.changeFragment(FragmentSelection.OVERZICHT, activiteitName, true);
                    return;
                }
            }
        }

        // If activity is null, both checks are passed over and the code falls through to the list
        // build.
        if(listView != null && refreshNeeded) {
            if (activity != null) {
                if (!activity.isAtleastOneActive()) {
                    String activiteitName = "<activiteit>";
                    if(helper.getLastActiviteit() != null) {
                        activiteitName = helper.getLastActiviteit().getActiviteitName();
                    }
                    activity.changeFragment(FragmentSelection.OVERZICHT, activiteitName, true);
                    return;
                }
            }
        }
        // The start layout has no list to fill.
        if(listView == null)
            return;

        // Entry 0 is a header item built from the colour pair alone. Each person gets one entry
        // after it.
        ArrayList<ListItem> list = new ArrayList<>();

        //personeelStatus: Bezig, Pauze
        List<Personeel> currentPeopleList = activity.getCurrentPersoneelList();
        // A null list leaves only the header entry in the adapter.
        if(currentPeopleList != null) {

            int rowColorEven = ContextCompat.getColor(getContext(), R.color.table_row_even);
            int rowColorOneven = ContextCompat.getColor(getContext(), R.color.table_row_oneven);
            int rowColorGrey = ContextCompat.getColor(getContext(), R.color.activity_grey);
            int colorGrey  = ContextCompat.getColor(getContext(), R.color.table_text_color_pauze);
            int colorMain  = ContextCompat.getColor(getContext(), R.color.table_text_color_main);

            // The header takes the main text colour on the even row colour.
            list.add(new ListItem(colorMain, rowColorEven));
            // Parity counts people only, not the header. The first person (index 0) gets the
            // oneven colour and the second the even colour. For example, A busy, B paused, C busy
            // gives A oneven, B grey with paused text, C oneven.
            int index = 0;
            for(Personeel personeel: currentPeopleList){
                int rowColor = rowColorEven;
                int rowTextColor = colorMain;

                if( index % 2 == 0){
                    rowColor = rowColorOneven;
                }

                // A paused person overrides the alternating colour with grey background and grey
                // text, whatever the row parity.
                if (personeel.getStatus() == Status.PAUZE) {
                    rowColor = rowColorGrey;
                    rowTextColor = colorGrey;
                }

                list.add(new ListItem(personeel, rowTextColor, rowColor));

                index++;
            }

        }

        // A new adapter on every call replaces the old one, so the list always shows the list it
        // was just given.
        adapter = new ListItemAdapter(getActivity(), list);
        if(listView != null) {
            listView.setAdapter(adapter);
        }
    }

    private TableRow generateTableRow(Personeel pers){
        int rowColor = ContextCompat.getColor(getContext(), R.color.table_row_even);
        GradientDrawable bd;
        int textColor = ContextCompat.getColor(getContext(), R.color.table_text_color_main);
        //Alternate row colors
        if(currentNumber % 2 != 0){
            rowColor = ContextCompat.getColor(getContext(), R.color.table_row_oneven);
        }

        if(pers.getStatus() == Status.PAUZE){
            rowColor = ContextCompat.getColor(getContext(), R.color.activity_grey);
            textColor = ContextCompat.getColor(getContext(), R.color.table_text_color_pauze);
        }

        TableRow tableRow = new TableRow(context);
        //CELL 1: Personeels id
        TextView personeelId = new TextView(getContext());
        personeelId.setText(pers.getPersoneelID() + "");
        personeelId.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CELL_DATA_TEXTSIZE);
        personeelId.setTextColor(textColor);
        personeelId.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.table_cell_leftandrightandbottom_border));
        //ALLE CELLEN BACKGROUND AANPASSEN
        bd = (GradientDrawable) ((LayerDrawable)personeelId.getBackground()).findDrawableByLayerId(R.id.table_cell_background);
        bd.setColor(rowColor);
        personeelId.setPadding(CELL_PADDING_LEFT,0,0,0);
        tableRow.addView(personeelId);

        //CELL 2: Personeels naam
        TextView personeelNaam = new TextView(getContext());
        personeelNaam.setText(pers.getPersoneelNaam());
        personeelNaam.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CELL_DATA_TEXTSIZE);
        personeelNaam.setTextColor(textColor);
        personeelNaam.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.table_cell_rightandbottom_border));
        //ALLE CELLEN BACKGROUND AANPASSEN
        bd = (GradientDrawable) ((LayerDrawable)personeelNaam.getBackground()).findDrawableByLayerId(R.id.table_cell_background);
        bd.setColor(rowColor);
        personeelNaam.setPadding(CELL_PADDING_LEFT,0,0,0);
        tableRow.addView(personeelNaam);

        //CELL 3: Personeels status
        TextView personeelStatus = new TextView(getContext());
        personeelStatus.setText(pers.getStatus().toString());
        personeelStatus.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CELL_DATA_TEXTSIZE);
        personeelStatus.setTextColor(textColor);
        personeelStatus.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.table_cell_rightandbottom_border));
        //ALLE CELLEN BACKGROUND AANPASSEN
        bd = (GradientDrawable) ((LayerDrawable)personeelStatus.getBackground()).findDrawableByLayerId(R.id.table_cell_background);
        bd.setColor(rowColor);
        personeelStatus.setPadding(CELL_PADDING_LEFT,0,0,0);
        tableRow.addView(personeelStatus);

        currentNumber++;
        return tableRow;
    }

    /**
     * Handles a code scanned on a start, pause or stop screen. It maps the screen to a put type,
     * parses the code into a Personeel in one of three formats, and rejects changes the local list
     * shows as pointless. It then sends the registration and updates the activity's list from the
     * server's status code. Nothing happens for a NONE type or a code that yields no person.
     */
    public void codeScanned(String inputCode, FragmentSelection selection) {
        LogUtils.debug("Code in overzicht fragment: " + inputCode);

        // Any screen other than the three scan screens maps to NONE, and the method then returns
        // silently.
        UurregistratieAppPutType putType = UurregistratieAppPutType.NONE;
        switch (selection) {
            case SCAN_START:    putType = UurregistratieAppPutType.START; break;
            case SCAN_PAUZE:    putType = UurregistratieAppPutType.PAUZE; break;
            case SCAN_STOP:     putType = UurregistratieAppPutType.STOP;  break;
            default:            putType = UurregistratieAppPutType.NONE;  break;
        }
        final UurregistratieAppPutType putTypeFinal = putType;

        // Stops here without a toast or sound, so only the three scan screens can send
        // registrations.
        if(putTypeFinal == UurregistratieAppPutType.NONE)
            return;

        // Stays null when parsing fails. The check further down then skips the server call; the
        // failure message, if any, was already shown in the parsing branch.
        Personeel person = null;

        // Example: "42;;;;;X" gives ID 42 and name "X". A part before the separator that is not
        // an integer shows the invalid code message. There must also be text after the separator,
        // because split drops trailing empty strings and index 1 would then be out of range.
        if(inputCode.contains(";;;;;")) {
            try {
                int personeelId = Integer.parseInt(inputCode.split(";;;;;")[0]);
                String personeelNaam = inputCode.split(";;;;;")[1];
                person = new Personeel(personeelId, personeelNaam);
            } catch (NumberFormatException e) {
                invalidCodeScanned();
            }
        }
        else if(inputCode.contains("https://qr.example/")) {

            // Example: a link ending in "/123-ab" gives numericCode "123", so the ID is 123 and
            // the name is also "123". If the last part has no "-", person stays null and the scan
            // ends without a toast or a sound; a part before the "-" that is not a number shows the
            // invalid code message.
            String testChunks[] = inputCode.split("/");
            // A code made only of the prefix with nothing after it can yield one part, and then no
            // person is built.
            if(testChunks.length > 1) {
                String qrSubCode = testChunks[testChunks.length - 1];
                if(qrSubCode.contains("-")){
                    String numericCode = qrSubCode.split("-")[0];
                    try {
                        int personeelNr = Integer.parseInt(numericCode);
                        person = new Personeel(personeelNr, numericCode);
                    } catch (NumberFormatException e) {
                        invalidCodeScanned();
                    }
                }
            }
        }
        else if(allowExternalPersonalCodes){
            person = new Personeel(inputCode);
        }
        else{
            invalidCodeScanned();
        }

        // A person is sent to the server only if one of the branches above built it.
        if(person != null) {
            //check if person is already in a list... Pauzed Bezig NOtInList Gestopt Error
            Status status = activity.isPersoneelActief(person);
            // Four combinations are refused locally with a fail sound: start while BEZIG, pause
            // while PAUZE, stop while GESTOPT, and pause while GESTOPT. Any other pair, such as
            // START for a paused person or STOP for a busy one, goes on to the server.
            if(status == Status.BEZIG && putTypeFinal == UurregistratieAppPutType.START){
                Toast.makeText(context, person.getPersoneelNaam() + " " +getString(R.string.error_already_started), Toast.LENGTH_SHORT).show();
                GeneralHelper.playFailSong(context);
                // Every failure path in this method, local or from the server, ends by passing
                // false to the activity's executeOnCurrentFragment; success passes true.
                activity.executeOnCurrentFragment(false);
                return;
            }else if(status == Status.PAUZE && putTypeFinal == UurregistratieAppPutType.PAUZE){
                Toast.makeText(context, person.getPersoneelNaam() + " " +getString(R.string.error_already_paused), Toast.LENGTH_SHORT).show();
                GeneralHelper.playFailSong(context);
                activity.executeOnCurrentFragment(false);
                return;
            }else if(status == Status.GESTOPT && putTypeFinal == UurregistratieAppPutType.STOP){
                Toast.makeText(context, person.getPersoneelNaam() + " " + getString(R.string.error_already_stopped), Toast.LENGTH_SHORT).show();
                GeneralHelper.playFailSong(context);
                activity.executeOnCurrentFragment(false);
                return;
            }else if(status == Status.GESTOPT && putTypeFinal == UurregistratieAppPutType.PAUZE){
                Toast.makeText(context, person.getPersoneelNaam() + " " + getString(R.string.error_already_stopped_no_pause), Toast.LENGTH_SHORT).show();
                GeneralHelper.playFailSong(context);
                activity.executeOnCurrentFragment(false);
                return;
            }

            // Fresh helper and authentication objects are made for this call. The local helper
            // shadows the field, and the callback below uses this local copy.
            final MainActivity mainActivity = (MainActivity)getActivity();
            final GeneralHelper helper = new GeneralHelper(getContext());
            Authentication auth = new Authentication(getContext());
            final SolbetixClient client = mainActivity.getAPIClient(helper);

            //Get activiteit ID
            int activiteitID = helper.getLastActiviteit().getActiviteitID();
            boolean autodetect = helper.getTeeltAutodetect();

            final Personeel personeelFinal = person;

            // The person goes into the path in the form getPersoneelIdForApi gives. The body
            // carries the client ID, activiteit, put type and the autodetect flag, but no teelt
            // settings.
            client.putUurregistratie(person.getPersoneelIdForApi(), new UurregistratieAppPutRequest(auth.getClientId(),activiteitID, putTypeFinal, autodetect)).enqueue(new Callback<UurregistratieAppPutResponse>() {
                @Override
                public void onResponse(Call<UurregistratieAppPutResponse> call, Response<UurregistratieAppPutResponse> response) {
                    LogUtils.debug("SUCCESS!");


                    if(response.isSuccessful()) {

                        UurregistratieAppPutResponse putResponse = response.body();
                        LogUtils.debug("response: " + putResponse.getStatusCode());

                        // The device's local time is formatted as hours and minutes for the
                        // confirmation toast, for example 14:05.
                        Date c = Calendar.getInstance().getTime();
                        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
                        String formattedDate = df.format(c);

                        // A code of 0 or more means success: success sound, then true to the
                        // activity, then handling by type. A negative code means failure and is
                        // handled further down.
                        if(putResponse.getStatusCode() >= 0) {
                            GeneralHelper.playSuccesSong(getContext());
                            mainActivity.executeOnCurrentFragment(true);
                            // Code 1 is checked before the put type, so it shows the other-device
                            // message and adds the person to the active list whatever type was
                            // sent.
                            if(putResponse.getStatusCode() == 1){
                                Toast.makeText(context, formattedDate + " - " + personeelFinal.getPersoneelNaam() + " " + getString(R.string.dialog_stopped_other_device), Toast.LENGTH_SHORT).show();
                                mainActivity.addPersoneelToActiveList(personeelFinal);
                            }
                            else if(putTypeFinal == UurregistratieAppPutType.START) {
                                // A new START adds the person to the active list; no status is set
                                // here, unlike pause and stop.
                                Toast.makeText(context, formattedDate + " - " + personeelFinal.getPersoneelNaam() + " " + getString(R.string.dialog_has_started), Toast.LENGTH_SHORT).show();
                                mainActivity.addPersoneelToActiveList(personeelFinal);
                            }
                            else if(putTypeFinal == UurregistratieAppPutType.PAUZE) {
                                // A pause only changes the status, so the person stays in the
                                // active list.
                                Toast.makeText(context, formattedDate + " - " + personeelFinal.getPersoneelNaam() + " " + getString(R.string.dialog_is_paused), Toast.LENGTH_SHORT).show();
                                mainActivity.updateStatus(personeelFinal, Status.PAUZE);

                                // Once everyone is paused the overview fragment is opened again,
                                // so it is rebuilt for the new state.
                                if(mainActivity.hasEveryoneState(Status.PAUZE)) {
                                    //Everyone is paused: refresh the overview
                                    mainActivity.changeFragment(FragmentSelection.OVERZICHT, helper.getLastActiviteit().getActiviteitName(), true);
                                }
                            }
                            else if(putTypeFinal == UurregistratieAppPutType.STOP) {
                                // The status is set to GESTOPT before the person is removed from
                                // the active list.
                                Toast.makeText(context, formattedDate + " - " + personeelFinal.getPersoneelNaam() + " " + getString(R.string.dialog_is_stopped), Toast.LENGTH_SHORT).show();
                                mainActivity.updateStatus(personeelFinal, Status.GESTOPT);
                                mainActivity.removePersoneelFromActiveList(personeelFinal);

                                // When the last active person stops, the teelt selection for the
                                // activiteit is cleared. The overview is then reopened, and with
                                // nobody active it inflates the start layout.
                                if(!mainActivity.isAtleastOneActive()) {
                                    //Clear the stored teelt selection for this activiteit
                                    helper.removeSelectedTeeltObject(helper.getLastActiviteit().getActiviteitID());
                                    //Nobody active anymore: go back to the start layout
                                    mainActivity.changeFragment(FragmentSelection.OVERZICHT, helper.getLastActiviteit().getActiviteitName(), true);
                                }
                            }else{
                                Toast.makeText(context, "Er is iets gebeurd maar geen idee wat.", Toast.LENGTH_SHORT).show();
                                mainActivity.updateStatus(personeelFinal, Status.ERROR);
                            }
                            //Make API call to URL if required

                            if(urlTriggerService != null)
                                urlTriggerService.TriggerUrl(putTypeFinal);

                        }else{
                            // -1 only reports an unimplemented method. -2 also removes the person
                            // from the local active list, bringing it in line with the server. Any
                            // other negative code gets a generic message.
                            if (putResponse.getStatusCode() == -1) {
                                GeneralHelper.playFailSong(getContext());
                                Toast.makeText(getContext(), "Method not implemented", Toast.LENGTH_LONG).show();
                                mainActivity.executeOnCurrentFragment(false);
                            }else if(putResponse.getStatusCode() == -2) {
                                GeneralHelper.playFailSong(getContext());
                                Toast.makeText(getContext(), "De persoon heeft geen actieve uurregistratie in deze app", Toast.LENGTH_LONG).show();
                                mainActivity.executeOnCurrentFragment(false);
                                mainActivity.removePersoneelFromActiveList(personeelFinal);
                            } else{
                                GeneralHelper.playFailSong(getContext());
                                Toast.makeText(getContext(), "Unkown return code", Toast.LENGTH_LONG).show();
                                mainActivity.executeOnCurrentFragment(false);
                            }
                        }

                    } else {
                        // The server answered with a non-2xx HTTP status, and its message is shown
                        // in the toast.
                        LogUtils.debug("FAIL in success!");
                        GeneralHelper.playFailSong(getContext());
                        Toast.makeText(getContext(), "Error: " + response.message(), Toast.LENGTH_SHORT).show();
                        mainActivity.executeOnCurrentFragment(false);
                    }
                }

                // Network or parsing failure: same sound and false report as the other failure
                // paths, with the exception's message in the toast.
                @Override
                public void onFailure(Call<UurregistratieAppPutResponse> call, Throwable t) {
                    LogUtils.debug("FAIL!");
                    GeneralHelper.playFailSong(getContext());
                    Toast.makeText(getContext(), "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                    mainActivity.executeOnCurrentFragment(false);
                }
            });
        }
    }


    /**
     * The answer to a scanned code that is no person code: a message and the fail sound.
     */
    private void invalidCodeScanned() {
        Toast.makeText(getContext(), R.string.invalid_code_scanned, Toast.LENGTH_LONG).show();
        GeneralHelper.playFailSong(getContext());
    }

    /**
     * Asks for confirmation before a start, pause or stop for everyone. Only the yes button goes
     * on to send the request. Any other selection gives an empty message, and then
     * iedereenClickedConfirmed returns without sending anything.
     */
    public void iedereenClicked(FragmentSelection selection){
        String message = "";
        switch (selection) {
            case SCAN_START:    message = getString(R.string.dialog_start_everyone);    break;
            case SCAN_PAUZE:    message = getString(R.string.dialog_pause_everyone);    break;
            case SCAN_STOP:     message = getString(R.string.dialig_stop_everyone);     break;
            default:            message = ""; break;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        // selection is captured from the parameter, which is effectively final, so the confirmed
        // action uses the screen that opened the dialog.
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                iedereenClickedConfirmed(selection);
            }
        });

        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The buttons exist only after the dialog is shown, so their text size is set in the show
        // listener.
        final AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen._12sdp));

                Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen._12sdp));
            }
        });
        // The message view is looked up after show for the same reason as the buttons.
        alertDialog.show();

        TextView messageView = alertDialog.findViewById(android.R.id.message);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen._12sdp));
    }

    /**
     * Sends one registration for everyone and, on success, sets every local person to the matching
     * status. A stop also clears the activiteit's teelt selection and empties the active list.
     * Every success ends with a move to the overview.
     */
    private void iedereenClickedConfirmed(FragmentSelection selection){
        LogUtils.debug("Do something for everyone");

        UurregistratieAppPutType putType = UurregistratieAppPutType.NONE;

        switch (selection) {
            case SCAN_START:    putType = UurregistratieAppPutType.START; break;
            case SCAN_PAUZE:    putType = UurregistratieAppPutType.PAUZE; break;
            case SCAN_STOP:     putType = UurregistratieAppPutType.STOP;  break;
            default:            putType = UurregistratieAppPutType.NONE;  break;
        }

        // Guards against a selection with no put type, so no request is sent for it.
        if(putType == UurregistratieAppPutType.NONE)
            return;

        final MainActivity mainActivity = (MainActivity)getActivity();
        final GeneralHelper helper = new GeneralHelper(getContext());
        Authentication auth = new Authentication(getContext());
        final SolbetixClient client = mainActivity.getAPIClient(helper);
        boolean teeltAutoDetect = helper.getTeeltAutodetect();
        final UurregistratieAppPutType putTypeFinal = putType;


        // The person ID "-1" in the path marks the call as meant for everyone, not for one person.
        // Unlike the single-person path, no local status check runs first.
        client.putUurregistratie("-1", new UurregistratieAppPutRequest(auth.getClientId(),helper.getLastActiviteit().getActiviteitID(), putType, teeltAutoDetect)).enqueue(new Callback<UurregistratieAppPutResponse>() {
            @Override
            public void onResponse(Call<UurregistratieAppPutResponse> call, Response<UurregistratieAppPutResponse> response) {
                LogUtils.debug("SUCCESS!");

                if(response.isSuccessful()) {

                    UurregistratieAppPutResponse putResponse = response.body();
                    LogUtils.debug("response: " + putResponse.getStatusCode());

                    // Any code of 0 or more counts as success here; code 1 gets no special
                    // handling, unlike the single-person path.
                    if(putResponse.getStatusCode() >= 0) {
                        GeneralHelper.playSuccesSong(getContext());
                        if(putTypeFinal == UurregistratieAppPutType.START) {
                            Toast.makeText(context, "Iedereen is gestart", Toast.LENGTH_SHORT).show();
                            mainActivity.updateStatusEveryone(Status.BEZIG);
                        }
                        else if(putTypeFinal == UurregistratieAppPutType.PAUZE) {
                            Toast.makeText(context, "Iedereen is gepauzeerd",  Toast.LENGTH_SHORT).show();
                            mainActivity.updateStatusEveryone(Status.PAUZE);
                        }
                        else if(putTypeFinal == UurregistratieAppPutType.STOP) {
                            Toast.makeText(context, "Iedereen is gestopt",  Toast.LENGTH_SHORT).show();
                            mainActivity.updateStatusEveryone(Status.GESTOPT);
                            //Clear the stored teelt selection for this activiteit
                            helper.removeSelectedTeeltObject(helper.getLastActiviteit().getActiviteitID());
                            // The teelt selection is cleared before the active list is emptied,
                            // while the stored activiteit ID is still read from the helper.
                            mainActivity.removeAllPersoneelFromActiveList();
                        }
                        else{
                            Toast.makeText(context, "Er is iets gebeurd maar geen idee wat.",  Toast.LENGTH_SHORT).show();
                            mainActivity.updateStatusEveryone(Status.ERROR);
                        }

                        //Be sure to go to overzicht fragment
                        mainActivity.goFromToScanToOverzicht();

                        //Make API call to URL if required
                        if(urlTriggerService != null)
                            urlTriggerService.TriggerUrl(putTypeFinal);
                    }else{
                        // Only -1 has its own message here; other negative codes, -2 included, get
                        // the generic text.
                        if (putResponse.getStatusCode() == -1) {
                            GeneralHelper.playFailSong(getContext());
                            Toast.makeText(getContext(), "Method not implemented", Toast.LENGTH_LONG).show();
                            mainActivity.executeOnCurrentFragment(false);
                        }
                        else{
                            GeneralHelper.playFailSong(getContext());
                            Toast.makeText(getContext(), "Unkown return code", Toast.LENGTH_LONG).show();
                            mainActivity.executeOnCurrentFragment(false);
                        }
                    }
                } else {
                    LogUtils.debug("FAIL in success!");
                    GeneralHelper.playFailSong(getContext());
                    Toast.makeText(getContext(), "Error: " + response.message(), Toast.LENGTH_SHORT).show();
                    mainActivity.executeOnCurrentFragment(false);
                }
            }

            @Override
            public void onFailure(Call<UurregistratieAppPutResponse> call, Throwable t) {
                LogUtils.debug("FAIL!");
                GeneralHelper.playFailSong(getContext());
                Toast.makeText(getContext(), "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                mainActivity.executeOnCurrentFragment(false);
            }
        });
    }

    /**
     * Tells the server that the activiteit or the teelt changed while registrations may be
     * running. It always sends a START request with the selected teelt settings. activiteitChanged
     * picks the marker ID and the toast; confirmationToastText is read only when activiteitChanged
     * is false, so callers passing true may pass null.
     */
    private void activiteitenClickedWithActiveRegistration(boolean activiteitChanged, String confirmationToastText){
        LogUtils.debug("Do something for everyone");

        UurregistratieAppPutType putType = UurregistratieAppPutType.START;

        //-2 signals an activiteit change, -3 a teelt change
        int personeelID;
        // The marker ID goes into the path as text, for example "-2" when the activiteit changed.
        if(activiteitChanged) {
            personeelID = -2;
        }else{
            personeelID = -3;
        }

        final MainActivity mainActivity = (MainActivity)getActivity();
        final GeneralHelper helper = new GeneralHelper(getContext());

        Authentication auth = new Authentication(getContext());
        Activiteit lastActiviteit = helper.getLastActiviteit();
        boolean teeltAutoDetect = helper.getTeeltAutodetect();
        // The teelt settings are read after the caller has stored the new choice, so the request
        // carries the current selection for this activiteit.
        TeeltSettingsObject selectedTeeltSettings = helper.getSelectedTeeltSettings(lastActiviteit.getActiviteitID());

        final SolbetixClient client = mainActivity.getAPIClient(helper);
        // Unlike the person and everyone calls, this request carries the teelt settings object as
        // well.
        client.putUurregistratie("" + personeelID, new UurregistratieAppPutRequest(auth.getClientId(),lastActiviteit.getActiviteitID(), putType, teeltAutoDetect, selectedTeeltSettings)).enqueue(new Callback<UurregistratieAppPutResponse>() {
            @Override
            public void onResponse(Call<UurregistratieAppPutResponse> call, Response<UurregistratieAppPutResponse> response) {
                LogUtils.debug("SUCCESS!");

                if(response.isSuccessful()) {

                    UurregistratieAppPutResponse putResponse = response.body();
                    LogUtils.debug("response: " + putResponse.getStatusCode());

                    // A code of 0 or more gives the success sound; a false flag with an empty text
                    // shows no toast.
                    if(putResponse.getStatusCode() >= 0) {
                        GeneralHelper.playSuccesSong(getContext());
                        if(activiteitChanged)
                            Toast.makeText(context, "Activiteit is successvol geactiveerd", Toast.LENGTH_SHORT).show();
                        else if(!confirmationToastText.equals(""))
                            Toast.makeText(context, confirmationToastText, Toast.LENGTH_SHORT).show();

                    }else{
                        //Fout bij het updaten/instellen van de activiteit

                        GeneralHelper.playFailSong(getContext());
                        // A negative code shows the code itself and does not report to the
                        // activity, unlike the HTTP and network failure paths below.
                        Toast.makeText(getContext(), "Er liep iets mis tijdens het updaten. Code: " + putResponse.getStatusCode(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    LogUtils.debug("FAIL in success!");
                    GeneralHelper.playFailSong(getContext());
                    Toast.makeText(getContext(), "Error: " + response.message(), Toast.LENGTH_SHORT).show();
                    mainActivity.executeOnCurrentFragment(false);
                }
            }

            @Override
            public void onFailure(Call<UurregistratieAppPutResponse> call, Throwable t) {
                LogUtils.debug("FAIL!");
                GeneralHelper.playFailSong(getContext());
                Toast.makeText(getContext(), "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                mainActivity.executeOnCurrentFragment(false);
            }
        });
    }


    /**
     * Opens the activiteit picker when nobody is active, or when the mode is
     * ALLOW_ACTIVITY_CHANGE. In REFRESH_ONLY mode with people active nothing happens. For example,
     * on the start screen in REFRESH_ONLY mode the picker still opens.
     */
    private void activiteitenClicked(final RegistrationMode mode) {
        // Called only with REFRESH_ONLY or ALLOW_ACTIVITY_CHANGE from clickedOnRightToolbarIcon,
        // so only the latter forces the picker while people are active.
        boolean goToActivities = false;
        if(activity.isAtleastOneActive() == false){
            goToActivities = true;
        }else{
            if(mode == RegistrationMode.ALLOW_ACTIVITY_CHANGE){
                goToActivities = true;
            }else{
                goToActivities = false;
            }
        }

        //Go to list of activiteiten
        if(goToActivities) {
            // Stored in the shared dialog field like the other loading steps.
            dialog = GeneralHelper.loadingDialog(context,"Activiteiten worden opgehaald");
            dialog.show();

            // One response carries both the activiteiten and the sorteermachines. The machine
            // labels are built now so the second picker needs no further call.
            activity.getAPIClient(helper).getActiviteiten().enqueue(new Callback<ActiviteitGetResponse>() {
                @Override
                public void onResponse(Call<ActiviteitGetResponse> call, Response<ActiviteitGetResponse> response) {
                    LogUtils.debug("SUCCESS!");
                    if(dialog.isShowing())
                        dialog.dismiss();

                    if(response.isSuccessful()) {
                        ActiviteitGetResponse fullResponse = response.body();

                        // Labels are added in list order, so dialog position n matches
                        // activiteiten.get(n), and the same holds for machines.
                        final List<Activiteit> activiteiten = fullResponse.getActiviteiten();
                        final List<Sorteermachine> sorteermachines = fullResponse.getSorteermachines();
                        final List<String> alist = new ArrayList<>();
                        for (Activiteit activiteit : activiteiten) {
                            alist.add(activiteit.getActiviteitName());
                        }

                        List<String> blist = new ArrayList<>();
                        for (Sorteermachine sorteermachine : sorteermachines) {
                            blist.add(sorteermachine.getSorteermachineName());
                        }

                        // The machine array is final because the nested click handler reads it
                        // later.
                        CharSequence[] charSequenceItemsActiviteiten = alist.toArray(new CharSequence[alist.size()]);
                        final CharSequence[] charSequenceItemsMachines = blist.toArray(new CharSequence[blist.size()]);

                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(getString(R.string.activity));

                        // Handles a chosen activiteit. It carries over the teelt selection, stores
                        // the new activiteit, picks or applies a sorteermachine when the module
                        // needs one, and then tells the server an activiteit change happened.
                        builder.setItems(charSequenceItemsActiviteiten, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which indexes the activiteiten list directly; this list has no
                                // extra leading entry.
                                Activiteit activiteit = activiteiten.get(which);

                                // The old selection is read before all stored selections are
                                // cleared. Reading it afterwards would always find nothing to
                                // carry over.
                                TeeltSettingsObject oldTeelySettings = null;
                                Activiteit oldActiviteit = helper.getLastActiviteit();
                                if(oldActiviteit != null){
                                    oldTeelySettings = helper.getSelectedTeeltSettings(oldActiviteit.getActiviteitID());
                                }

                                //Clear current stored teelt selection
                                helper.clearAllSelectedTeeltObjects();

                                // The new activiteit is stored and passed on before the toolbar
                                // reads its name back from the helper.
                                helper.setLastActiviteit(activiteit);
                                // Shared static holder for the current activiteit; the sync and
                                // validation paths set it the same way.
                                ActivitySelectorFragment.setCurrentActivity(activiteit);
                                activity.setToolbar(helper.getLastActiviteit().getActiviteitName());

                                //If a teelt was set
                                if(oldTeelySettings != null && oldActiviteit != null) {
                                    // The old teelt choice is copied onto a settings object keyed
                                    // by the new activiteit's ID, so the selected teelt follows
                                    // the user to the new activiteit.
                                    TeeltSettingsObject newTeeltSettings = new TeeltSettingsObject(activiteit.getActiviteitID());
                                    newTeeltSettings.Update(oldTeelySettings);
                                    helper.addSelectedTeeltObject(newTeeltSettings);
                                }

                                //Get fixed sorteerID
                                Integer fixedSorteerID = helper.getFixedSorteringMachineID();

                                //Sorting activiteit without fixed machine: let the user pick a sorteermachine
                                if(activiteit.getActiviteitModuleID() == 3 && (fixedSorteerID == null || fixedSorteerID <= 0)) {
                                    //Invullen sorteermachine
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    // With no fixed machine set (null or 0 and below), the user
                                    // picks one. The activiteit change is sent only after a
                                    // machine is tapped; closing this picker without a choice
                                    // sends nothing.
                                    builder.setTitle(getString(R.string.sortingmachine));
                                    builder.setItems(charSequenceItemsMachines, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // which indexes the sorteermachines list in the same
                                            // order as the labels.
                                            Sorteermachine machine = sorteermachines.get(which);
                                            LogUtils.debug("Machine: " + machine.getSorteermachineName());

                                            //Set sorteermachine ID in activiteit
                                            activiteit.setSorteermachineID(machine.getSorteermachineID());
                                            // The activiteit is stored again so the saved copy
                                            // carries the chosen machine ID before the server call
                                            // reads it.
                                            helper.setLastActiviteit(activiteit);
                                            // true marks an activiteit change (ID -2); null text
                                            // is allowed because the flag selects the fixed toast.
                                            activiteitenClickedWithActiveRegistration(true, null);
                                        }
                                    });

                                    // Same wrapper pattern as the teelt dialog, but it changes
                                    // only the text size, with no borders or highlight.
                                    final AlertDialog alertDialog = builder.create();
                                    alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                    @Override
                                        public void onShow(DialogInterface dialog) {
                                            ListView listView = alertDialog.getListView();
                                            final ListAdapter originalAdapter = listView.getAdapter();
                                            listView.setAdapter(new ListAdapter() {
                                                @Override
                                                public int getCount() {
                                                    return originalAdapter.getCount();
                                                }

                                                @Override
                                                public Object getItem(int position) {
                                                    return originalAdapter.getItem(position);
                                                }

                                                @Override
                                                public long getItemId(int position) {
                                                    return originalAdapter.getItemId(position);
                                                }

                                                @Override
                                                public int getItemViewType(int position) {
                                                    return originalAdapter.getItemViewType(position);
                                                }

                                                @Override
                                                public View getView(int position, View convertView, ViewGroup parent) {
                                                    View mainView = originalAdapter.getView(position, convertView, parent);
                                                    TextView textView = (TextView) mainView;
                                                    //Custom modifications
                                                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen._12sdp));
                                                    return mainView;
                                                }

                                                @Override
                                                public int getViewTypeCount() {
                                                    return originalAdapter.getViewTypeCount();
                                                }

                                                @Override
                                                public boolean hasStableIds() {
                                                    return originalAdapter.hasStableIds();
                                                }

                                                @Override
                                                public boolean isEmpty() {
                                                    return originalAdapter.isEmpty();
                                                }

                                                @Override
                                                public void registerDataSetObserver(DataSetObserver observer) {
                                                    originalAdapter.registerDataSetObserver(observer);
                                                }

                                                @Override
                                                public void unregisterDataSetObserver(DataSetObserver observer) {
                                                    originalAdapter.unregisterDataSetObserver(observer);
                                                }

                                                @Override
                                                public boolean areAllItemsEnabled() {
                                                    return originalAdapter.areAllItemsEnabled();
                                                }

                                                @Override
                                                public boolean isEnabled(int position) {
                                                    return originalAdapter.isEnabled(position);
                                                }
                                            });
                                        }
                                    });
                                    // Shown from inside the first dialog's click handler, so the
                                    // machine picker appears after the activiteit list closes.
                                    alertDialog.show();

                                    // The title view exists only after show; its ID is looked up
                                    // by name in the platform package.
                                    TextView title = alertDialog.findViewById(getResources().getIdentifier("alertTitle", "id", "android"));
                                    title.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen._16sdp));
                                }
                                else if(activiteit.getActiviteitModuleID() == 3 && fixedSorteerID != null && fixedSorteerID > 0){
                                    // A fixed machine ID above 0 is applied without asking, and
                                    // the activiteit is stored again before the change is sent.
                                    activiteit.setSorteermachineID(fixedSorteerID);
                                    helper.setLastActiviteit(activiteit);
                                    activiteitenClickedWithActiveRegistration(true, null);
                                }
                                else{
                                    // Activiteiten with a module other than 3 are registered
                                    // straight away without a machine.
                                    activiteitenClickedWithActiveRegistration(true, null);
                                }


                            }
                        });

                        // The outer activiteit list gets the same text-size wrapper once it is
                        // shown.
                        final AlertDialog alertDialog = builder.create();
                        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                ListView listView = alertDialog.getListView();
                                final ListAdapter originalAdapter = listView.getAdapter();
                                listView.setAdapter(new ListAdapter() {
                                    @Override
                                    public int getCount() {
                                        return originalAdapter.getCount();
                                    }

                                    @Override
                                    public Object getItem(int position) {
                                        return originalAdapter.getItem(position);
                                    }

                                    @Override
                                    public long getItemId(int position) {
                                        return originalAdapter.getItemId(position);
                                    }

                                    @Override
                                    public int getItemViewType(int position) {
                                        return originalAdapter.getItemViewType(position);
                                    }

                                    @Override
                                    public View getView(int position, View convertView, ViewGroup parent) {
                                        View mainView = originalAdapter.getView(position, convertView, parent);
                                        TextView textView = (TextView) mainView;
                                        //Custom modifications
                                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen._12sdp));
                                        return mainView;
                                    }

                                    @Override
                                    public int getViewTypeCount() {
                                        return originalAdapter.getViewTypeCount();
                                    }

                                    @Override
                                    public boolean hasStableIds() {
                                        return originalAdapter.hasStableIds();
                                    }

                                    @Override
                                    public boolean isEmpty() {
                                        return originalAdapter.isEmpty();
                                    }

                                    @Override
                                    public void registerDataSetObserver(DataSetObserver observer) {
                                        originalAdapter.registerDataSetObserver(observer);
                                    }

                                    @Override
                                    public void unregisterDataSetObserver(DataSetObserver observer) {
                                        originalAdapter.unregisterDataSetObserver(observer);
                                    }

                                    @Override
                                    public boolean areAllItemsEnabled() {
                                        return originalAdapter.areAllItemsEnabled();
                                    }

                                    @Override
                                    public boolean isEnabled(int position) {
                                        return originalAdapter.isEnabled(position);
                                    }
                                });
                            }
                        });

                        // Shown first and then sized, because the title view exists only after
                        // show.
                        alertDialog.show();
                        TextView title = alertDialog.findViewById(getResources().getIdentifier("alertTitle", "id", "android"));
                        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen._16sdp));

                    }else{
                        // A non-2xx reply is only logged; the loading dialog has already been
                        // dismissed.
                        LogUtils.debug("Failed to load open uurregistraties");
                    }
                }

                // A network failure closes the loading dialog and logs; no picker appears.
                @Override
                public void onFailure(Call<ActiviteitGetResponse> call, Throwable t) {
                    LogUtils.debug("FAIL!");
                    if(dialog.isShowing())
                        dialog.dismiss();

                    LogUtils.debug("Failed to load open uurregistraties");
                }
            });
        }


    }


    /**
     * Reloads the stored activiteit from the server by its ID and replaces the stored copy,
     * keeping the machine chosen on this device. It does nothing, not even the loading dialog,
     * when no activiteit is stored.
     */
    private void validateActiviteit(){

        // Only the ID of this copy is used for the request; the response is matched against the
        // helper's value at reply time.
        final Activiteit previousActiviteit = helper.getLastActiviteit();
        if(previousActiviteit == null)
            return;

        // Replaces whatever dialog the field held. The sync callback calls this method after
        // dismissing its own dialog, so the two do not overlap.
        dialog = GeneralHelper.loadingDialog(context,"Activiteit wordt gevalideerd");
        dialog.show();
        SolbetixClient client = activity.getAPIClient(helper);
        // The request is keyed only by the stored activiteit's ID.
        client.getActiviteit(previousActiviteit.getActiviteitID()).enqueue(new Callback<Activiteit>() {
            @Override
            public void onResponse(Call<Activiteit> call, Response<Activiteit> response) {
                LogUtils.debug("SUCCESS!");
                if(dialog.isShowing())
                    dialog.dismiss();

                // On success the server copy becomes the current activiteit everywhere: static
                // holder, helper and toolbar title.
                if(response.isSuccessful()) {
                    Activiteit activiteit = response.body();
                    Activiteit lastActiviteit = helper.getLastActiviteit();
                    // The sorteermachine ID is copied only when the IDs match, so a machine picked
                    // for one activiteit is never moved onto another.
                    if(lastActiviteit != null) {
                        if (activiteit.getActiviteitID() == lastActiviteit.getActiviteitID()) {
                            activiteit.setSorteermachineID(lastActiviteit.getSorteermachineID());
                        }
                    }
                    ActivitySelectorFragment.setCurrentActivity(activiteit);
                    helper.setLastActiviteit(activiteit);
                    activity.setToolbar(activiteit.getActiviteitName());
                }else{
                    LogUtils.debug("Failed to validate activiteit");
                }
            }

            // Failure leaves the stored activiteit as it was and only logs.
            @Override
            public void onFailure(Call<Activiteit> call, Throwable t) {
                LogUtils.debug("FAIL!");
                if(dialog.isShowing())
                    dialog.dismiss();

                LogUtils.debug("Failed to validate activiteit");
            }
        });
    }

    /**
     * Pulls the open registrations for this client and, if known, the current activiteit. It
     * rebuilds the activity's active list from them and may replace the stored activiteit. It runs
     * on view creation, on every timer tick with the flag set, and on the refresh icon in
     * REFRESH_ONLY mode.
     */
    private void syncAppWithServer(){

        // Fetched again here because the timer can call this long after onCreateView.
        context = getContext();
        // Shares the dialog field; the validation call started from the callback sets its own
        // dialog afterwards.
        dialog = GeneralHelper.loadingDialog(context,"Uurregistraties worden opgehaald");
        dialog.show();
        final Authentication auth = new Authentication(context);
        SolbetixClient client = activity.getAPIClient(helper);
        // With no current activity details, null is sent as the activiteit ID instead of throwing.
        Integer currentActivityId = StaticVariables.CurrentActivityDetails != null ? StaticVariables.CurrentActivityDetails.getActiviteit().getActiviteitID() : null;
        // The client ID and optional activiteit ID scope the open registrations returned.
        client.getOpenUurregistraties(auth.getClientId(), currentActivityId).enqueue(new Callback<UurregistratieAppGetResponse>() {
            @Override
            public void onResponse(Call<UurregistratieAppGetResponse> call, Response<UurregistratieAppGetResponse> response) {
                LogUtils.debug("SUCCESS!");
                if(dialog.isShowing())
                    dialog.dismiss();

                if(response.isSuccessful()) {

                    UurregistratieAppGetResponse fullResponse = response.body();
                    List<UurregistratieApp> list = fullResponse.getUurregistraties();
                    Activiteit activiteit = null;

                    // When the response names an activiteit, it replaces the stored one. As in
                    // validateActiviteit, the local sorteermachine ID is kept only when the
                    // activiteit ID is the same.
                    if(fullResponse.getActiviteit() != null) {
                        activiteit = fullResponse.getActiviteit();
                        Activiteit lastActiviteit = helper.getLastActiviteit();
                        if(lastActiviteit != null) {
                            if (activiteit.getActiviteitID() == lastActiviteit.getActiviteitID()) {
                                activiteit.setSorteermachineID(lastActiviteit.getSorteermachineID());
                            }
                        }
                        ActivitySelectorFragment.setCurrentActivity(activiteit);
                        helper.setLastActiviteit(activiteit);

                    }

                    // The active list is emptied first and then refilled, so people no longer open
                    // on the server drop out. The flag passed is true only when the server
                    // returned no open registrations.
                    activity.removeAllPersoneelFromActiveList(list.size() == 0);
                    //SET THINGS UP FOR VIEWING ACTIVE PEOPLE
                    for(UurregistratieApp uurregistratieApp : list) {
                        // Each person is rebuilt from the registration with ID, name, badge number
                        // and status, and added with that status.
                        Personeel person = new Personeel(uurregistratieApp.getPersoneelID(), uurregistratieApp.getPersoneelNaam(), uurregistratieApp.getBadgeNumber(), uurregistratieApp.getStatus());
                        activity.addPersoneelToActiveList(person, uurregistratieApp.getStatus());
                    }

                    // When nobody is active or the current activity details are unknown, the
                    // stored activiteit is checked against the server separately.
                    if(activity.isAtleastOneActive() == false || StaticVariables.CurrentActivityDetails == null) {
                        validateActiviteit();
                    }
                }else{
                    LogUtils.debug("Failed to load open uurregistraties");
                }
            }

            @Override
            public void onFailure(Call<UurregistratieAppGetResponse> call, Throwable t) {
                LogUtils.debug("FAIL!");
                if(dialog.isShowing())
                    dialog.dismiss();

                LogUtils.debug("Failed to load open uurregistraties");
            }
        });
    }

    /**
     * Dispatches the right toolbar icon by registration mode. REFRESH_ONLY syncs when
     * refreshRequest is true and otherwise goes to the activiteit picker. ALLOW_ACTIVITY_CHANGE
     * always goes to the picker. MULTIPLE_ACTIVITIES opens the activiteiten overview fragment. Any
     * other mode does nothing.
     */
    public void clickedOnRightToolbarIcon(boolean refreshRequest) {
        final RegistrationMode mode = helper.getRegistrationMode();
        switch (mode)
        {
            // refreshRequest tells the refresh icon apart from the activiteiten icon, which both
            // reach this method.
            case REFRESH_ONLY:
            if(refreshRequest) {
                syncAppWithServer();
            }else{
                    activiteitenClicked(mode);
            }
            break;
            // The mode is passed on so activiteitenClicked allows the picker even while people are
            // active.
            case ALLOW_ACTIVITY_CHANGE: activiteitenClicked(mode); break;
            // Multiple activities are handled on their own screen rather than in a dialog.
            case MULTIPLE_ACTIVITIES:
                activity.changeFragment(FragmentSelection.ACTIVITEIT_OVERZICHT, "Activiteiten", true);
            break;
        }

    }


    /**
     * Handles a code scanned while no start or stop screen is chosen. Only "ID;;;;;name" codes are
     * accepted, and only when the setting allows it and an activiteit is stored. A person not yet
     * in the list triggers the start button; anyone already listed triggers the stop button. The
     * scan is then handed to the activity.
     */
    @Override
    public void codeScanned(String inputCode) {
        LogUtils.debug("Overzicht Fragment code scanned - without fragment selection");

        // All three conditions must hold; any other code, or a missing activiteit, gets the
        // not-allowed toast and the fail sound.
        if(helper.getAllowScanWithoutStartStopSelection() && inputCode.contains(";;;;;") && helper.getLastActiviteit() != null) {
            int personeelId;
            // Only the part before the separator is used here. For example, "42;;;;;X" gives 42,
            // and "abc;;;;;X" shows the invalid code message.
            try {
                personeelId = Integer.parseInt(inputCode.split(";;;;;")[0]);
            } catch (NumberFormatException e) {
                GeneralHelper.playFailSong(context);
                Toast.makeText(context, R.string.invalid_code_scanned, Toast.LENGTH_LONG).show();
                return;
            }
            // The person is built from the ID alone, with the ID text standing in for the name,
            // only for the status lookup below.
            Personeel personeel = new Personeel(personeelId, personeelId + "");
            // Only NOT_IN_LIST means start. Any other status, paused or busy for example, leads to
            // the stop path.
            if(activity.isPersoneelActief(personeel) == Status.NOT_IN_LIST){
                FontAwesomeTextView startClick = view.findViewById(R.id.overzicht_fontawesometextview_start);
                // The start button has different IDs in the overview and start layouts, so the
                // second ID is tried when the first is missing.
                if(startClick == null){
                    startClick = view.findViewById(R.id.start_fontawesometextview_start);
                }
                if(startClick != null) {
                    startClick.callOnClick();
                    activity.dataScanned(inputCode);
                }
            }else{
                // The stop button exists only in the overview layout. On the start layout the
                // lookup returns null and the scan is dropped without a message.
                FontAwesomeTextView stopClick = view.findViewById(R.id.overzicht_fontawesometextview_stop);
                if(stopClick != null) {
                    stopClick.callOnClick();
                    activity.dataScanned(inputCode);
                }
            }
        }else{
            // Also reached when scanning without a chosen screen is turned off in the settings.
            GeneralHelper.playFailSong(context);
            Toast.makeText(context, R.string.error_scanning_not_allowed, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * This screen has no ID input dialog; the call only logs.
     */
    @Override
    public void generateIdInputDialog() {
        LogUtils.debug("Overzicht Fragment generate input fragment");
    }

    /**
     * After a change to the people list, focus goes back to the scan field, so the next typed scan
     * lands in it instead of another view.
     */
    @Override
    public void personeelChangeCallback(PersoneelUICounter uiCounter) {
        LogUtils.debug("Overzicht Fragment callback personeel");

        if(scanInput != null){
            if(!scanInput.hasFocus()){
                scanInput.requestFocus();
            }
        }
    }

    /**
     * Nothing is done with data sent from the activity; the call is only logged.
     */
    @Override
    public void executeFromActivity(Object data) {
        LogUtils.debug("Overzicht Fragment execute from Main");
    }
}
