/*
 * Runs the app's single window: it picks a scanner, asks for camera and location permissions,
 * checks with the server whether this build may still run, and then opens either the overview or
 * the device-link screen. Screens live in fragmentStack, a list of FragmentStore entries whose top
 * entry is shown and sets the toolbar colour, title and icons; scan and settings screens are
 * pushed over the current one, other screens replace the whole list, and popScreen brings back the
 * one below. Codes from scan screens and hardware scanners go to the overview or link screen found
 * in the stack. The person-list methods read and change the shared
 * StaticVariables.CurrentActivityDetails and then tell the current screen.
 */
package be.solbetix.timeapp;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import be.solbetix.timeapp.Activities.CustomAppCompatActivity;
import be.solbetix.timeapp.Activities.CustomFragment;
import be.solbetix.timeapp.BaseClasses.ScannerBase;
import be.solbetix.timeapp.CustomElements.FontAwesomeTextView;
import be.solbetix.timeapp.CustomElements.FragmentStore;
import be.solbetix.timeapp.Enum.FragmentSelection;
import be.solbetix.timeapp.Enum.Status;
import be.solbetix.timeapp.Enum.ToolbarIcon;
import be.solbetix.timeapp.Fragments.ActivitySelectorFragment;
import be.solbetix.timeapp.Fragments.ErrorFragment;
import be.solbetix.timeapp.Fragments.LinkDeviceFragment;
import be.solbetix.timeapp.Fragments.OverzichtFragmentV2;
import be.solbetix.timeapp.Fragments.ScanFragment;
import be.solbetix.timeapp.Fragments.SettingsFragment;
import be.solbetix.timeapp.Interfaces.SolbetixClient;
import be.solbetix.timeapp.Models.Activiteit.Activiteit;
import be.solbetix.timeapp.Models.CurrentActivityDetails;
import be.solbetix.timeapp.Models.Personeel.Personeel;
import be.solbetix.timeapp.Models.Personeel.PersoneelUICounter;
import be.solbetix.timeapp.Models.VersionGetResponse;
import be.solbetix.timeapp.Static.GeneralHelper;
import be.solbetix.timeapp.Static.StaticVariables;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The single activity. It holds the toolbar, a stack of screens (one FragmentStore each, the top
 * one shown) and the person list of the current activiteit.
 */
public class MainActivity extends CustomAppCompatActivity {
    /**
     * Request code sent with every permission request; onRequestPermissionsResult does not read it
     * and reacts to each permission by its name.
     */
    private static final int PERMISSION_REQUEST = 1;

    /**
     * One client for the whole process; getAPIClient builds it again when the address it was built
     * for no longer matches the stored one.
     */
    private static SolbetixClient apiClient;
    /**
     * Base URL the cached client was built with, compared on every getAPIClient call.
     */
    private static String apiClientBaseUrl;

    /**
     * Screen stack, bottom first, with the last entry the visible screen. Each entry keeps its
     * fragment with the toolbar colour, title and icons to restore when it comes back on top.
     */
    private final ArrayList<FragmentStore> fragmentStack = new ArrayList<>();
    private GeneralHelper helper;
    private LinearLayout toolbar;
    private TextView toolbarTitle;
    private FontAwesomeTextView toolbarLeft;
    private FontAwesomeTextView toolbarRight;
    private FontAwesomeTextView toolbarManualInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        helper = new GeneralHelper(this);

        toolbar = findViewById(R.id.main_toolbar);
        toolbarTitle = findViewById(R.id.main_toolbar_title);
        toolbarLeft = findViewById(R.id.main_toolbar_left);
        toolbarRight = findViewById(R.id.main_toolbar_right);
        toolbarManualInput = findViewById(R.id.main_toolbar_manual_input);
        toolbarManualInput.setText(R.string.fa_icon_manual_input);
        // This icon gets its glyph and listener once, here; after that, applyToolbar only shows or
        // hides it for each screen.
        toolbarManualInput.setOnClickListener(v -> toolbarIconClicked(ToolbarIcon.MANUAL_INPUT_ICON));

        setScreenOrientation();
        setScreenAlwaysOn();
        // The scanner chosen depends on the stored scan method; chooseScanner repeats the same
        // lookup after the settings close.
        StaticVariables.Scanner = ScannerBase.getInstance(this, this);
        askPermissions();
        // No screen is added here: checkVersion opens one at once when no server address is
        // stored, otherwise only from the network callback, so the stack stays empty until the
        // answer arrives.
        checkVersion();
    }

    /**
     * Chooses the scanner again for the scan method in the settings, as at start.
     */
    private void chooseScanner() {
        // The old scanner is paused before it is replaced, and the new one is resumed at once
        // because this runs while the activity is in the foreground.
        if (StaticVariables.Scanner != null)
            StaticVariables.Scanner.onPause();
        StaticVariables.Scanner = ScannerBase.getInstance(this, this);
        if (StaticVariables.Scanner != null)
            StaticVariables.Scanner.onResume();
        // Switching to camera scanning, method 0, can need the camera permission that was not
        // needed before.
        askPermissions();
    }

    /**
     * Asks the server whether this version may still be used. Without a stored server address
     * there is nobody to ask, and the first screen opens at once.
     */
    private void checkVersion() {
        if (helper.getApiUrl() == null) {
            openStartScreen();
            return;
        }
        // The call runs asynchronously; on Android, Retrofit delivers both callbacks on the main
        // thread, so they can change screens directly.
        getAPIClient(helper).getVersion(helper.getApiVersion(), BuildConfig.VERSION_NAME, StaticVariables.ApiVersionID).enqueue(new Callback<VersionGetResponse>() {
            @Override
            public void onResponse(Call<VersionGetResponse> call, Response<VersionGetResponse> response) {
                // Only a successful answer whose body asks for an update stops the app here; an
                // error status, an empty body or a network failure all let the start screen open.
                if (response.isSuccessful() && response.body() != null && response.body().isShowUpdate()) {
                    // Stored before versionError runs, so the response is already in place for
                    // whatever that call shows.
                    StaticVariables.VersionGetResponse = response.body();
                    GeneralHelper.versionError(MainActivity.this);
                } else {
                    openStartScreen();
                }
            }

            @Override
            public void onFailure(Call<VersionGetResponse> call, Throwable t) {
                openStartScreen();
            }
        });
    }

    private void openStartScreen() {
        // When Authentication reports a client secret, the overview opens; otherwise the link
        // screen does.
        if (new Authentication(this).isClientSecretAvailable())
            changeFragment(FragmentSelection.OVERZICHT, R.string.title_default);
        else
            changeFragment(FragmentSelection.LINKE_DEVICE, R.string.title_link);
    }

    private void askPermissions() {
        ArrayList<String> missing = new ArrayList<>();
        // The camera is only requested for scan method 0; other methods do without it.
        if (helper.getScanMethod() == 0 && !GeneralHelper.hasPermissions(this, Manifest.permission.CAMERA))
            missing.add(Manifest.permission.CAMERA);
        // The flag is set to true here only when the permission is already granted; when it is
        // missing, the flag waits for onRequestPermissionsResult.
        if (GeneralHelper.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION))
            StaticVariables.LocationAllowed = true;
        else
            missing.add(Manifest.permission.ACCESS_FINE_LOCATION);
        // All missing permissions go out in one request and come back in one
        // onRequestPermissionsResult call.
        if (!missing.isEmpty())
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), PERMISSION_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both arrays bound the loop because they can be empty when the request is interrupted.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            // A refused camera replaces every screen with the camera error screen; a refused
            // location only clears the flag and the app carries on.
            if (permissions[i].equals(Manifest.permission.CAMERA) && !granted)
                changeFragment(FragmentSelection.ERROR_CAMERA, R.string.title_default);
            else if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION))
                StaticVariables.LocationAllowed = granted;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The scanner follows the activity's lifecycle; getInstance can leave it null, hence the
        // check.
        if (StaticVariables.Scanner != null)
            StaticVariables.Scanner.onResume();
        // The first screen is made in onCreate, before its view exists.
        updateScanTextVisibility();
    }

    @Override
    protected void onPause() {
        if (StaticVariables.Scanner != null)
            StaticVariables.Scanner.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (StaticVariables.Scanner != null)
            StaticVariables.Scanner.onDestroy();
        super.onDestroy();
    }

    /**
     * The Retrofit client on the stored server address. It is built again when renew is set or
     * the address has changed since it was built. The location service uses the same client.
     */
    public static SolbetixClient getAPIClient(GeneralHelper helper, boolean renew) {
        String baseUrl = StaticVariables.ApiCommunicationProtocol + "://" + helper.getApiUrl();
        // Because the full URL is compared, an address changed in the settings takes effect on the
        // next call without renew.
        if (apiClient == null || renew || !baseUrl.equals(apiClientBaseUrl)) {
            apiClient = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(SolbetixClient.class);
            apiClientBaseUrl = baseUrl;
        }
        return apiClient;
    }

    public static SolbetixClient getAPIClient(GeneralHelper helper) {
        return getAPIClient(helper, false);
    }

    // ---------------------------------------------------------------------------------------
    // Screens

    @Override
    public void changeFragment(FragmentSelection fragment, int titleResId) {
        changeFragment(fragment, getString(titleResId), false);
    }

    @Override
    public void changeFragment(FragmentSelection fragment, String title) {
        changeFragment(fragment, title, false);
    }

    public void changeFragment(FragmentSelection fragment, int titleResId, boolean refresh) {
        changeFragment(fragment, getString(titleResId), refresh);
    }

    /**
     * Scan screens and settings go on top of the current screen, so the overview stays alive
     * under a scan screen. Every other screen replaces the whole stack. Without refresh, an
     * overview that is already in the stack is shown again instead of a new one.
     */
    public void changeFragment(FragmentSelection selection, String title, boolean refresh) {
        // Resolved once; every screen except the scan screens uses this toolbar colour.
        int blue = ContextCompat.getColor(this, R.color.activity_blue);
        switch (selection) {
            case ERROR_GENERAL:
            case ERROR_CAMERA:
            case ERROR_VERSION_NUMBER:
                // All error kinds share one fragment class, which setData tells which kind it
                // shows.
                ErrorFragment errorFragment = new ErrorFragment();
                errorFragment.setData(selection, this, this);
                // Error screens replace the stack, so back cannot return to the screen that
                // failed.
                showScreen(new FragmentStore(errorFragment, selection, blue, title, null, null), true);
                break;
            case LINKE_DEVICE:
                showScreen(new FragmentStore(new LinkDeviceFragment(), selection, blue, title, ToolbarIcon.SETTINGS_ICON, null), true);
                break;
            case OVERZICHT:
                // Without refresh, an existing overview is brought back by popping the screens
                // above it, so its loaded state survives; with refresh, or with no overview, a new
                // one replaces the whole stack.
                OverzichtFragmentV2 overview = findFragment(OverzichtFragmentV2.class);
                if (!refresh && overview != null) {
                    goFromToScanToOverzicht();
                } else {
                    showScreen(new FragmentStore(new OverzichtFragmentV2(), selection, blue, title, ToolbarIcon.SETTINGS_ICON, ToolbarIcon.REFRESH_ICON), true);
                }
                break;
            case ACTIVITEIT_OVERZICHT:
                showScreen(new FragmentStore(new ActivitySelectorFragment(), selection, blue, title, ToolbarIcon.BACK_ICON, null), true);
                break;
            case SCAN_LINK_DEVICE:
            case SCAN_START:
            case SCAN_PAUZE:
            case SCAN_STOP:
            case ZEBRA_SCAN:
                // The colour tints both the scan fragment and its toolbar entry; for example,
                // SCAN_PAUZE gives orange, and selections without their own colour fall back to
                // blue.
                int color = ContextCompat.getColor(this, scanColor(selection));
                ScanFragment scanFragment = new ScanFragment();
                scanFragment.setScanType(selection);
                scanFragment.setScannerColor(color);
                // Pushed without replacing, so the overview below stays alive and receives the
                // codes through processScan.
                showScreen(new FragmentStore(scanFragment, selection, color, title, ToolbarIcon.BACK_ICON, null), false);
                break;
            case SETTINGS_PINCODE:
                // Nothing is shown yet; the settings screen opens only after the right pincode is
                // entered in the dialog.
                askSettingsPincode(false);
                break;
            case SETTINGS:
                // Pushed on top, so popScreen can return to the previous screen and apply the new
                // settings there.
                showScreen(new FragmentStore(new SettingsFragment(), selection, blue, title, ToolbarIcon.BACK_ICON, null), false);
                break;
        }
    }

    private int scanColor(FragmentSelection selection) {
        switch (selection) {
            case SCAN_START:
            case SCAN_LINK_DEVICE:
                return R.color.activity_green;
            case SCAN_PAUZE:
                return R.color.activity_orange;
            case SCAN_STOP:
                return R.color.activity_red;
            default:
                return R.color.activity_blue;
        }
    }

    /**
     * The commit is synchronous, so once the activity has started, the new fragment's view exists
     * when updateScanTextVisibility runs at the end.
     */
    private void showScreen(FragmentStore store, boolean replaceStack) {
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (replaceStack) {
            // Every old fragment is removed in the same transaction that adds the new one, so none
            // keeps running hidden.
            for (FragmentStore old : fragmentStack)
                transaction.remove(old.getCurrentFragment());
            fragmentStack.clear();
        } else if (!fragmentStack.isEmpty()) {
            // A pushed screen only hides the one below, which keeps its view and state for
            // popScreen to show again.
            transaction.hide(getCurrentFragment().getCurrentFragment());
        }
        fragmentStack.add(store);
        applyToolbar(store);
        // Every screen shows the toolbar; the link screen hides it itself.
        showToolbar();
        transaction.add(R.id.main_fragment_container, store.getCurrentFragment(), store.getTag());
        // Unlike commitNow, this does not throw after the activity has saved its state, which the
        // late version callback can run into.
        transaction.commitNowAllowingStateLoss();
        updateScanTextVisibility();
    }

    /**
     * Removes the top screen and shows the one below it again, with its toolbar. An overview under
     * the settings is made afresh, as it reads its settings (URL trigger, mode...) when it is made.
     */
    private void popScreen() {
        // Needs at least two entries: onBackPressed checks the size, and goFromToScanToOverzicht
        // stops at an overview it has found in the stack.
        FragmentStore top = fragmentStack.remove(fragmentStack.size() - 1);
        FragmentStore below = getCurrentFragment();
        getSupportFragmentManager().beginTransaction()
                .remove(top.getCurrentFragment())
                .show(below.getCurrentFragment())
                .commitNowAllowingStateLoss();
        // Leaving the settings applies the scan method, which may have changed there.
        if (top.getCurrentFragment() instanceof SettingsFragment)
            chooseScanner();
        applyToolbar(below);
        // The toolbar is hidden only when the screen below is the link screen.
        toolbar.setVisibility(below.getCurrentFragment() instanceof LinkDeviceFragment ? View.GONE : View.VISIBLE);
        // After the settings, a new overview replaces the stack so it reads the changed settings;
        // otherwise a kept overview just redraws its table, for example with counts changed while
        // a scan screen was on top.
        if (top.getCurrentFragment() instanceof SettingsFragment && below.getCurrentFragment() instanceof OverzichtFragmentV2)
            changeFragment(FragmentSelection.OVERZICHT, R.string.title_default, true);
        else if (below.getCurrentFragment() instanceof OverzichtFragmentV2)
            ((OverzichtFragmentV2) below.getCurrentFragment()).generateTable(true);
    }

    public FragmentStore getCurrentFragment() {
        return fragmentStack.isEmpty() ? null : fragmentStack.get(fragmentStack.size() - 1);
    }

    private CustomFragment getCurrentCustomFragment() {
        FragmentStore store = getCurrentFragment();
        return store == null ? null : store.getCurrentCustomFragment();
    }

    /**
     * The topmost screen of the given class in the stack, or null.
     */
    private <T extends Fragment> T findFragment(Class<T> type) {
        // The walk starts at the top, so with two matching screens the upper one is returned.
        for (int i = fragmentStack.size() - 1; i >= 0; i--) {
            Fragment fragment = fragmentStack.get(i).getCurrentFragment();
            if (type.isInstance(fragment))
                return type.cast(fragment);
        }
        return null;
    }

    @Override
    public void executeOnCurrentFragment(Object object) {
        CustomFragment fragment = getCurrentCustomFragment();
        if (fragment != null)
            fragment.executeFromActivity(object);
    }

    public void goFromToScanToOverzicht() {
        // Without an overview, a fresh one replaces everything; with one, screens are popped until
        // it is on top, which ends because it exists.
        if (findFragment(OverzichtFragmentV2.class) == null) {
            changeFragment(FragmentSelection.OVERZICHT, R.string.title_default, true);
            return;
        }
        while (!(getCurrentFragment().getCurrentFragment() instanceof OverzichtFragmentV2))
            popScreen();
    }

    @Override
    public void onBackPressed() {
        // While this flag is set, back does nothing at all, not even the system default.
        if (StaticVariables.DisableBack)
            return;
        FragmentSelection current = getCurrentFragment() == null ? null : getCurrentFragment().getCurrentFragmentSelection();
        // A pushed screen is popped first. A lone screen other than the overview or the link
        // screen goes back to a new overview when a client secret exists. Only then does the
        // activity handle back itself.
        if (fragmentStack.size() > 1)
            popScreen();
        else if (current != FragmentSelection.OVERZICHT && current != FragmentSelection.LINKE_DEVICE && new Authentication(this).isClientSecretAvailable())
            changeFragment(FragmentSelection.OVERZICHT, R.string.title_default, true);
        else
            super.onBackPressed();
    }

    @Override
    public void openNewVersion(String UpdateURL) {
        // Hands the update address to any app that can view it.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(UpdateURL)));
    }

    // ---------------------------------------------------------------------------------------
    // Toolbar

    public void setToolbar(int color, String title, ToolbarIcon left, ToolbarIcon right) {
        FragmentStore current = getCurrentFragment();
        // Builds a new entry for the top screen with the same fragment and selection but the new
        // look, so the look comes back after a screen above it is popped.
        FragmentStore store = new FragmentStore(current == null ? null : current.getCurrentFragment(),
                current == null ? null : current.getCurrentFragmentSelection(), color, title, left, right);
        // With an empty stack the entry is not stored and only the toolbar changes.
        if (current != null)
            fragmentStack.set(fragmentStack.size() - 1, store);
        applyToolbar(store);
    }

    public void setToolbar(String title) {
        FragmentStore current = getCurrentFragment();
        // With no screen yet only the title text changes, as there are no stored colour or icons
        // to reuse.
        if (current == null)
            toolbarTitle.setText(title);
        else
            setToolbar(current.getColor(), title, current.getLeftToolbarText(), current.getRightToolbarText());
    }

    private void applyToolbar(FragmentStore store) {
        toolbar.setBackgroundColor(store.getColor());
        toolbarTitle.setText(store.getTitle());
        showToolbarIcon(toolbarLeft, store.getLeftToolbarText());
        showToolbarIcon(toolbarRight, store.getRightToolbarText());
        FragmentSelection selection = store.getCurrentFragmentSelection();
        // Only start, pause and stop scans can show manual input, and only when the setting allows
        // it; link scans and other selections never do.
        boolean scanScreen = selection == FragmentSelection.SCAN_START || selection == FragmentSelection.SCAN_PAUZE || selection == FragmentSelection.SCAN_STOP;
        toolbarManualInput.setVisibility(scanScreen && helper.getAllowManualIDInput() ? View.VISIBLE : View.GONE);
    }

    private void showToolbarIcon(FontAwesomeTextView view, final ToolbarIcon icon) {
        // A null icon hides its slot; for example, the right slot shows only on the overview, the
        // only screen given a right icon.
        if (icon == null) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        switch (icon) {
            case BACK_ICON: view.setText(R.string.fa_icon_back); break;
            case ACTIVITEITEN_ICON: view.setText(R.string.fa_icon_activities); break;
            case EVERYONE_ICON: view.setText(R.string.fa_icon_everyone); break;
            case REFRESH_ICON: view.setText(R.string.fa_icon_refresh); break;
            case SETTINGS_ICON: view.setText(R.string.fa_icon_settings); break;
            case MANUAL_INPUT_ICON: view.setText(R.string.fa_icon_manual_input); break;
        }
        // The listener is set again on each call, so the slot always acts for the icon it
        // currently shows.
        view.setOnClickListener(v -> toolbarIconClicked(icon));
    }

    private void toolbarIconClicked(ToolbarIcon icon) {
        // Looked up before the switch; only the refresh and activities icons use it, and they do
        // nothing when there is no overview.
        OverzichtFragmentV2 overview = findFragment(OverzichtFragmentV2.class);
        switch (icon) {
            case SETTINGS_ICON:
                // With a stored pincode, a check dialog comes before the settings.
                if (helper.getPincode() == null)
                    changeFragment(FragmentSelection.SETTINGS, R.string.title_settings);
                else
                    changeFragment(FragmentSelection.SETTINGS_PINCODE, R.string.title_settings);
                break;
            case BACK_ICON:
                onBackPressed();
                break;
            case REFRESH_ICON:
            case ACTIVITEITEN_ICON:
                if (overview != null)
                    overview.clickedOnRightToolbarIcon(icon == ToolbarIcon.REFRESH_ICON);
                break;
            case EVERYONE_ICON:
                updateStatusForEveryone();
                break;
            case MANUAL_INPUT_ICON:
                CustomFragment fragment = getCurrentCustomFragment();
                if (fragment != null)
                    fragment.generateIdInputDialog();
                break;
        }
    }

    @Override
    public void showToolbar() {
        toolbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideToolbar() {
        toolbar.setVisibility(View.GONE);
    }

    // ---------------------------------------------------------------------------------------
    // Scans

    /**
     * A scan from a scan screen: a link code goes to the link screen, a person code to the
     * overview under the scan screen.
     */
    public void processScan(String code, FragmentSelection selection) {
        // A link code needs a link screen in the stack; without one the code is dropped, as a
        // person code is without an overview.
        if (selection == FragmentSelection.SCAN_LINK_DEVICE) {
            LinkDeviceFragment linkDeviceFragment = findFragment(LinkDeviceFragment.class);
            if (linkDeviceFragment != null)
                linkDeviceFragment.codeScanned(code);
        } else {
            OverzichtFragmentV2 overview = findFragment(OverzichtFragmentV2.class);
            if (overview != null)
                overview.codeScanned(code, selection);
        }
    }

    /**
     * A code from a hardware scanner: on a scan screen it is processed with that screen's
     * selection, elsewhere the current screen handles it.
     */
    @Override
    public void dataScanned(String data) {
        FragmentStore store = getCurrentFragment();
        if (store == null || store.getCurrentCustomFragment() == null)
            return;
        // On a scan screen the code is processed with that screen's selection, and the scan
        // fragment still receives it on the next line as well.
        if (store.getCurrentFragment() instanceof ScanFragment)
            processScan(data, store.getCurrentFragmentSelection());
        store.getCurrentCustomFragment().codeScanned(data);
    }

    public void updateStatusForEveryone() {
        OverzichtFragmentV2 overview = findFragment(OverzichtFragmentV2.class);
        // The top screen's selection is passed along, so the overview knows which scan screen the
        // tap came from.
        if (overview != null && getCurrentFragment() != null)
            overview.iedereenClicked(getCurrentFragment().getCurrentFragmentSelection());
    }

    public int getFontAwesomeScanBackground() {
        // Link scans share the start background; any other selection, and an empty stack, get the
        // default.
        FragmentSelection selection = getCurrentFragment() == null ? null : getCurrentFragment().getCurrentFragmentSelection();
        if (selection == FragmentSelection.SCAN_START || selection == FragmentSelection.SCAN_LINK_DEVICE)
            return R.drawable.scan_background_start;
        if (selection == FragmentSelection.SCAN_PAUZE)
            return R.drawable.scan_background_pause;
        if (selection == FragmentSelection.SCAN_STOP)
            return R.drawable.scan_background_stop;
        return R.drawable.scan_background_default;
    }

    // ---------------------------------------------------------------------------------------
    // Person list of the current activiteit

    /**
     * The current activiteit's details; made from the stored activiteit when none is current yet.
     */
    private CurrentActivityDetails details() {
        // The first access without details builds them from the last stored activiteit; the static
        // field is read again afterwards, so the result is non-null only if setCurrentActivity
        // filled it.
        if (StaticVariables.CurrentActivityDetails == null) {
            Activiteit last = helper.getLastActiviteit();
            if (last != null)
                ActivitySelectorFragment.setCurrentActivity(last);
        }
        return StaticVariables.CurrentActivityDetails;
    }

    /**
     * Tells the current screen the new counters, and lets the overview show the list again.
     */
    private void personeelChanged() {
        // Every change to the list ends here, so whichever screen is visible gets fresh counters.
        CustomFragment fragment = getCurrentCustomFragment();
        if (fragment != null)
            fragment.personeelChangeCallback(getPersoneelUICounters());
        // The overview also rebuilds its table; other screens only get the counters.
        if (fragment instanceof OverzichtFragmentV2)
            ((OverzichtFragmentV2) fragment).generateTable(true);
    }

    public boolean isAtleastOneActive() {
        // With no activiteit, nobody counts as active.
        return details() != null && details().isAtleastOneActive();
    }

    public ArrayList<Personeel> getCurrentPersoneelList() {
        // Returns an empty list rather than null when there is no activiteit, so callers can loop
        // over it without a check.
        return details() == null ? new ArrayList<>() : details().getArrayListActiefPersoneel();
    }

    public Status isPersoneelActief(Personeel personeel) {
        // Without an activiteit, every person counts as NOT_IN_LIST.
        return details() == null ? Status.NOT_IN_LIST : details().getPersoneelStatus(personeel);
    }

    public void addPersoneelToActiveList(Personeel personeel) {
        addPersoneelToActiveList(personeel, Status.BEZIG);
    }

    public void addPersoneelToActiveList(Personeel personeel, Status status) {
        // The screens are told even with no details, and then they get empty counters.
        if (details() != null)
            details().addOrUpdatePersoneelStatus(personeel, status);
        personeelChanged();
    }

    public void updateStatus(Personeel personeel, Status status) {
        addPersoneelToActiveList(personeel, status);
    }

    public void updateStatusEveryone(Status status) {
        if (details() != null)
            details().updatePersoneelStatusForEveryone(status);
        personeelChanged();
    }

    public boolean hasEveryoneState(Status status) {
        // With no activiteit this is true for any status, since there is nobody in the list.
        return details() == null || details().hasEveryoneState(status);
    }

    public void removePersoneelFromActiveList(Personeel personeel) {
        if (details() != null)
            details().removePersoneelFromActivList(personeel);
        personeelChanged();
    }

    public void removeAllPersoneelFromActiveList() {
        removeAllPersoneelFromActiveList(true);
    }

    /**
     * With notify false the screens are not told, because more changes follow at once.
     */
    public void removeAllPersoneelFromActiveList(boolean notify) {
        if (details() != null)
            details().removeAllPersoneelFromActivList();
        if (notify)
            personeelChanged();
    }

    public PersoneelUICounter getPersoneelUICounters() {
        return details() == null ? new PersoneelUICounter() : details().getPersoneelUICounters();
    }

    // ---------------------------------------------------------------------------------------
    // Settings applied to the window

    /**
     * The text field that keyboard-wedge scanners type into shows only with scan method 2.
     */
    public void updateScanTextVisibility() {
        // Scan method 2 shows the field and any other value hides it; every screen in the stack is
        // updated, hidden ones too, so a screen that comes back on top is already right.
        int visibility = helper.getScanMethod() == 2 ? View.VISIBLE : View.GONE;
        for (FragmentStore store : fragmentStack) {
            // A fragment whose view is not created yet is skipped; the call from onResume reaches
            // it later.
            View view = store.getCurrentFragment().getView();
            View input = view == null ? null : view.findViewById(R.id.scan_textinput);
            if (input != null)
                input.setVisibility(visibility);
        }
    }

    public void setScreenOrientation() {
        // Stored value 1 means landscape; any other value means portrait.
        setRequestedOrientation(helper.getScreenOrientation() == 1
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void setScreenAlwaysOn() {
        // The flag is also cleared explicitly, so turning the setting off takes effect without a
        // restart.
        if (helper.getScreenAlwaysOn())
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * With create, a new pincode is asked twice and stored when both match. Without, the stored
     * pincode is asked and settings open when it is right.
     */
    public void askSettingsPincode(boolean create) {
        if (create) {
            // The repeat dialog opens only after the first one is confirmed, and its callback sees
            // both entries.
            pincodeDialog(R.string.pincode_new, first -> pincodeDialog(R.string.pincode_repeat, second -> {
                // An empty entry is refused even when both match. For example, 1234 then 1234 is
                // saved, while 1234 then 1243 shows the mismatch message.
                if (!first.isEmpty() && first.equals(second)) {
                    helper.setPincode(first);
                    Toast.makeText(this, R.string.pincode_saved, Toast.LENGTH_SHORT).show();
                    // Lets an open settings screen update itself after the save.
                    SettingsFragment settings = findFragment(SettingsFragment.class);
                    if (settings != null)
                        settings.pincodeSaved();
                } else {
                    Toast.makeText(this, R.string.pincode_mismatch, Toast.LENGTH_LONG).show();
                }
            }));
        } else {
            pincodeDialog(R.string.pincode_enter, pin -> {
                // Compared as strings, so leading zeros count: 0123 does not match 123.
                if (pin.equals(helper.getPincode()))
                    changeFragment(FragmentSelection.SETTINGS, R.string.title_settings);
                else
                    Toast.makeText(this, R.string.pincode_wrong, Toast.LENGTH_LONG).show();
            });
        }
    }

    /**
     * Gets the text of one dialog; it is called only when OK is pressed, never on cancel.
     */
    private interface PincodeCallback {
        void entered(String pincode);
    }

    private void pincodeDialog(int titleResId, PincodeCallback callback) {
        final EditText input = new EditText(this);
        // Accepts digits only, shown masked like a password.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        new AlertDialog.Builder(this)
                .setTitle(titleResId)
                .setView(input)
                .setPositiveButton(R.string.ok, (dialog, which) -> callback.entered(input.getText().toString()))
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .show();
    }
}
