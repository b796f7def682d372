/*
 * Shows the activities to choose from and records the choice. onCreateView sets the title and
 * starts one asynchronous request. A successful response is merged into the shared
 * StaticVariables.ActiviteitDetailsList, one selector row is built per entry, and a click handler
 * is installed. A click makes that activity current and last used, asks for a sorting machine when
 * the module is 3 and no fixed machine is configured, and then switches to the OVERZICHT screen.
 * The static setCurrentActivity does the same find-or-add on the shared list without any UI.
 */
package be.solbetix.timeapp.Fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import be.solbetix.timeapp.Activities.CustomAppCompatActivity;
import be.solbetix.timeapp.Activities.CustomFragment;
import be.solbetix.timeapp.CustomViews.ListItemSelector;
import be.solbetix.timeapp.CustomViews.ListItemSelectorAdapter;
import be.solbetix.timeapp.Enum.FragmentSelection;
import be.solbetix.timeapp.MainActivity;
import be.solbetix.timeapp.Models.Activiteit.Activiteit;
import be.solbetix.timeapp.Models.Activiteit.ActiviteitGetResponse;
import be.solbetix.timeapp.Models.CurrentActivityDetails;
import be.solbetix.timeapp.Models.Personeel.PersoneelUICounter;
import be.solbetix.timeapp.Models.Sorteermachine.Sorteermachine;
import be.solbetix.timeapp.R;
import be.solbetix.timeapp.Static.GeneralHelper;
import be.solbetix.timeapp.Static.LogUtils;
import be.solbetix.timeapp.Static.StaticVariables;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivitySelectorFragment extends CustomFragment {

    /**
     * Set in onCreateView and used by loadActiviteiten for the API client and the dialog text
     * sizes.
     */
    private MainActivity activity;
    /**
     * Root of the inflated layout, kept so loadActiviteiten can find the list view.
     */
    private View view;

    private ProgressDialog dialog;
    /**
     * Rows shown in the list. They are replaced by a new list on each successful load and follow
     * the order of StaticVariables.ActiviteitDetailsList.
     */
    private ArrayList<ListItemSelector> values = new ArrayList<>();
    private ListItemSelectorAdapter adapter;
    /**
     * Activities from the latest response, before they are merged into the shared list.
     */
    private List<Activiteit> activiteiten;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_selector, container, false);
        // The host must be a MainActivity, or this cast throws.
        activity = (MainActivity)getActivity();


        TextView titel = view.findViewById(R.id.activity_selector_titel);
        titel.setText(Html.fromHtml("<font color=\"#18A689\">Selecteer</font> Activiteit"));
        // Runs after view is assigned, because loading finds the list view through it.
        loadActiviteiten();
        return view;
    }

    private void loadActiviteiten() {
        ListView listView = view.findViewById(R.id.activity_selector_activity_layout);
        GeneralHelper helper = new GeneralHelper(getContext());

        // The same call is handed to the loading dialog before it is enqueued, and the dialog is
        // shown before the request starts.
        Call<ActiviteitGetResponse> call =activity.getAPIClient(helper).getActiviteiten();
        dialog = GeneralHelper.loadingDialog(getContext(),"Activiteiten worden opgehaald",call, true);
        dialog.show();

        // Retrofit runs the request off the main thread and, on Android, delivers both callbacks
        // on the main thread, so the views can be touched inside them.
        call.enqueue(new Callback<ActiviteitGetResponse>() {
            @Override
            public void onResponse(Call<ActiviteitGetResponse> call, Response<ActiviteitGetResponse> response) {
                LogUtils.debug("SUCCESS!");
                // The dialog closes before the success check, so it also closes on HTTP error
                // responses.
                if(dialog.isShowing()){dialog.dismiss();}
                if(response.isSuccessful()){

                    ActiviteitGetResponse result = response.body();
                    activiteiten = result.getActiviteiten();
                    List<Sorteermachine> sorteermachines = result.getSorteermachines();
                    // Update existing activities with newly received props or create new activities
                    for (Activiteit activiteit : activiteiten) {
                        boolean existing = false;
                        // Matching is by activity ID with no early exit, so every shared entry
                        // with that ID receives the new properties.
                        for (CurrentActivityDetails currentActivityDetails : StaticVariables.ActiviteitDetailsList) {
                            if(currentActivityDetails.getActiviteit().getActiviteitID() == activiteit.getActiviteitID()) {
                                currentActivityDetails.getActiviteit().updateActiviteitDetails(activiteit);
                                existing = true;
                            }
                        }
                        // Module 3 activities already in the shared list are still updated above;
                        // only ones not yet present are skipped.
                        if(!existing && activiteit.getActiviteitModuleID()!=3) { // new sorteren activities are not added
                            StaticVariables.ActiviteitDetailsList.add(new CurrentActivityDetails(activiteit));
                        }
                    }

                    // Names are built in the same order as sorteermachines, so the index clicked
                    // in the dialog maps straight back to a machine.
                    List<String> sorteermachineStrings = new ArrayList();
                    for (Sorteermachine sorteermachine : sorteermachines) {
                        sorteermachineStrings.add(sorteermachine.getSorteermachineName());
                    }
                    values = new ArrayList<>();
                    if(StaticVariables.ActiviteitDetailsList !=null){
                        // One row per shared entry in list order; the click handler relies on this
                        // to turn a row position into an index in ActiviteitDetailsList.
                        for (CurrentActivityDetails details : StaticVariables.ActiviteitDetailsList) {
                            values.add(new ListItemSelector(details));
                        }
                    }


                    // A new adapter is created on each successful load rather than the old one
                    // being updated.
                    adapter = new ListItemSelectorAdapter(getActivity(),values);
                    listView.setAdapter(adapter);

                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            // Redraws the rows before the selection is handled; the data itself is
                            // not changed here.
                            adapter.notifyDataSetChanged();

                            final CurrentActivityDetails selectedItem = StaticVariables.ActiviteitDetailsList.get(position);

                            // Saved before any machine is chosen; the module 3 branches save it
                            // again after setting a machine ID.
                            helper.setLastActiviteit(selectedItem.getActiviteit());

                            // Becomes the shared current activity at once, in every branch below.
                            StaticVariables.CurrentActivityDetails = selectedItem;

                            CharSequence[] cs = sorteermachineStrings.toArray(new CharSequence[sorteermachineStrings.size()]);

                            final Integer fixedSorteringMachineID = helper.getFixedSorteringMachineID();
                            // There are three outcomes. Module 3 with no usable fixed machine
                            // (null, 0 or negative) opens a picker. Module 3 with a fixed ID such
                            // as 5 uses machine 5 directly. Any other module goes straight to the
                            // overview.
                            if(selectedItem.getActiviteit().getActiviteitModuleID() == 3 && (fixedSorteringMachineID == null || fixedSorteringMachineID <= 0)) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                builder.setTitle(getString(R.string.sortingmachine));
                                builder.setItems(cs, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // which is the clicked row index, aligned with
                                        // sorteermachines through sorteermachineStrings.
                                        Sorteermachine geselecteerde = sorteermachines.get(which);
                                        LogUtils.debug("Machine: " + geselecteerde.getSorteermachineName());
                                        selectedItem.getActiviteit().setSorteermachineID(geselecteerde.getSorteermachineID());
                                        helper.setLastActiviteit(selectedItem.getActiviteit());
                                        changeToOverzicht();
                                    }
                                });
                                AlertDialog alertDialog = builder.create();
                                // Runs when the dialog appears and swaps its list adapter for a
                                // wrapper; every method except getView forwards unchanged.
                                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                    @Override
                                    public void onShow(DialogInterface dialogInterface) {
                                        final ListView lv = alertDialog.getListView();
                                        final ListAdapter originalAdapter = lv.getAdapter();

                                        // Wraps the original adapter to change the text size of the items
                                        ListAdapter listAdapter = new ListAdapter() {
                                            @Override
                                            public int getCount() {
                                                return originalAdapter.getCount();
                                            }

                                            @Override
                                            public Object getItem(int pos) {
                                                return originalAdapter.getItem(pos);
                                            }

                                            @Override
                                            public long getItemId(int pos) {
                                                return originalAdapter.getItemId(pos);
                                            }

                                            @Override
                                            public int getItemViewType(int pos) {
                                                return originalAdapter.getItemViewType(pos);
                                            }

                                            @Override
                                            public View getView(int pos, View view, ViewGroup viewGroup) {
                                                // Relies on the dialog's item view being a TextView;
                                                // any other item layout would fail this cast.
                                                View view1 = originalAdapter.getView(pos, view, viewGroup);
                                                TextView textView = (TextView) view1;
                                                // getDimension already returns pixels for the
                                                // current screen, so COMPLEX_UNIT_PX applies the
                                                // size without scaling it again.
                                                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen._12sdp));
                                                return view1;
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

                                            // Observers go to the original adapter so its data
                                            // changes still reach the list view.
                                            @Override
                                            public void registerDataSetObserver(DataSetObserver dataSetObserver) {
                                                originalAdapter.registerDataSetObserver(dataSetObserver);
                                            }

                                            @Override
                                            public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
                                                originalAdapter.unregisterDataSetObserver(dataSetObserver);
                                            }

                                            @Override
                                            public boolean areAllItemsEnabled() {
                                                return originalAdapter.areAllItemsEnabled();
                                            }

                                            @Override
                                            public boolean isEnabled(int pos) {
                                                return originalAdapter.isEnabled(pos);
                                            }
                                        };

                                        lv.setAdapter(listAdapter);
                                    }
                                });
                                // The dialog builds its views when shown, so the title lookup has
                                // to come after show.
                                alertDialog.show();
                                // Set dialog title size
                                int titleId = getResources().getIdentifier("alertTitle", "id", "android");
                                // The title view belongs to the platform layout and is found by
                                // its name in the android package at runtime.
                                TextView alertTitle = alertDialog.findViewById(titleId);
                                alertTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,activity.getResources().getDimension(R.dimen._16sdp));

                            }else if(selectedItem.getActiviteit().getActiviteitModuleID() == 3 && fixedSorteringMachineID != null && fixedSorteringMachineID > 0) {
                                // A configured machine replaces the picker, and the activity is
                                // saved again so the stored copy carries the machine ID.
                                selectedItem.getActiviteit().setSorteermachineID(fixedSorteringMachineID);
                                helper.setLastActiviteit(selectedItem.getActiviteit());
                                changeToOverzicht();
                            }else{
                                changeToOverzicht();
                            }
                            LogUtils.debug("Selected: " + selectedItem.getActiviteit());
                        }
                    });


                }
                else
                {
                    // An unsuccessful response leaves the list unchanged and only logs.
                    LogUtils.debug("Failed to load activities");
                }
            }

            @Override
            public void onFailure(Call<ActiviteitGetResponse> call, Throwable t) {
                LogUtils.debug("FAIL!");
                // On a network failure the dialog closes and the list stays as it was.
                if(dialog.isShowing()){dialog.dismiss();}
                LogUtils.debug("Failed to load activities");
            }
        });

    }

    /**
     * This and the following callbacks required by CustomFragment only log a message; this screen
     * reacts only to list clicks.
     */
    @Override
    public void codeScanned(String code) {
        LogUtils.debug("ActivitySelectorFragment - code Scanned - not implemented");
    }

    @Override
    public void generateIdInputDialog() {
        LogUtils.debug("ActivitySelectorFragment - generateIdInput - not implemented");
    }

    @Override
    public void personeelChangeCallback(PersoneelUICounter personeelUICounter) {
        LogUtils.debug("ActivitySelectorFragment - personeelChangeCallback - not implemented");
    }

    @Override
    public void executeFromActivity(Object data) {
        LogUtils.debug("ActivitySelectorFragment - executeFromActivity - not implemented");
    }

    /**
     * Asks the host, which must be a CustomAppCompatActivity, to show the overview and passes the
     * fixed text "<Activiteit>" along.
     */
    private void changeToOverzicht() {
        ((CustomAppCompatActivity)getActivity()).changeFragment(FragmentSelection.OVERZICHT,"<Activiteit>");
    }

    /**
     * Makes the given activity current in the shared state without any UI. The list is created if
     * it is null. An entry with the same ID becomes current, the last one if several match.
     * Otherwise a new entry is appended and made current, so an unknown ID grows the list by one.
     */
    public static void setCurrentActivity(Activiteit activiteit) {
        boolean activityFound = false;
        if (StaticVariables.ActiviteitDetailsList == null)
            StaticVariables.ActiviteitDetailsList = new ArrayList<>();

        for(CurrentActivityDetails details : StaticVariables.ActiviteitDetailsList) {
            if(details.getActiviteit().getActiviteitID() == activiteit.getActiviteitID()) {
                activityFound = true;
                StaticVariables.CurrentActivityDetails = details;
            }
        }

        if(!activityFound) {
            CurrentActivityDetails details = new CurrentActivityDetails(activiteit);
            StaticVariables.ActiviteitDetailsList.add(details);
            StaticVariables.CurrentActivityDetails = details;
        }
    }
}
