/*
 * Reads and writes the app's settings through two SharedPreferences files, one holding only the
 * API host and the other holding every other setting, using the context passed to the constructor.
 * Each instance accessor reopens the file on every call and keeps no cache, so a value written
 * with apply() is seen by the next read in the same process. Lists such as the crop-detection
 * settings and the auto-pause schedule are stored as Gson JSON strings and changed by reading the
 * whole list, editing it and writing it back. Nullable integers are stored as -1 and turned back
 * into null on read. A one-time migration turns the older per-day auto-pause keys into the JSON
 * list. Static helpers cover device detection, feedback tones, permission checks and dialogs.
 */
package be.solbetix.timeapp.Static;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import be.solbetix.timeapp.BuildConfig;
import be.solbetix.timeapp.Enum.Day;
import be.solbetix.timeapp.Enum.FragmentSelection;
import be.solbetix.timeapp.Enum.PauseType;
import be.solbetix.timeapp.Enum.RegistrationMode;
import be.solbetix.timeapp.Enum.UurregistratieAppPutType;
import be.solbetix.timeapp.MainActivity;
import be.solbetix.timeapp.Models.Activiteit.Activiteit;
import be.solbetix.timeapp.Models.AutoPauseItem;
import be.solbetix.timeapp.Models.Teelt.TeeltSettingsObject;
import be.solbetix.timeapp.Models.TimePickerResult;
import be.solbetix.timeapp.R;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;

import retrofit2.Call;

import static android.content.Context.MODE_PRIVATE;

public class GeneralHelper {
    /**
     * Every instance method reads and writes preferences through this context; the static helpers
     * take their own context instead.
     */
    private Context context;

    public GeneralHelper(Context context)
    {
        this.context = context;
    }

    /**
     * Matches substrings of the manufacturer name, so any manufacturer string containing either
     * text counts; getScanMethod uses the result to pick its default.
     */
    public static boolean isZebraDevice() {
        return (Build.MANUFACTURER.contains("Zebra Technologies") || Build.MANUFACTURER.contains("Motorola Solutions"));
    }

    public String getApiUrl()
    {
        SharedPreferences preferences = this.context.getSharedPreferences(StaticVariables.ApiPreferenceFile, MODE_PRIVATE);
        // Returns null until setApiUrl has stored a value.
        return preferences.getString("apiUrl", null);
    }
    public void setApiUrl(String url)
    {
        // Null or empty input is ignored, so this method cannot clear a stored URL.
        if(url != null && !url.equals(""))
        {
            // A value without a dot is expanded, e.g. "foo" is stored as "api.foo.example", while
            // "foo.bar" is stored unchanged.
            SharedPreferences preferences = this.context.getSharedPreferences(StaticVariables.ApiPreferenceFile, MODE_PRIVATE);
            // a bare customer name is expanded to the full api host
            if(!url.contains("."))
                url = "api." + url + ".example";
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("apiUrl", url);
            editor.apply();
        }
    }

    public int getCameraId() {
        SharedPreferences preferences = this.context.getSharedPreferences(StaticVariables.SettingsPreferenceFile, MODE_PRIVATE);
        // Returns camera 0 when nothing is stored.
        return preferences.getInt("CameraID", 0);
    }
    public void setCameraId(int camera) {
        SharedPreferences preferences = this.context.getSharedPreferences(StaticVariables.SettingsPreferenceFile, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("CameraID", camera);
        editor.apply();
    }

    /**
     * The app's version code: a constant, not a preference, so only a code change alters it.
     */
    public int getApiVersion()
    {
        return BuildConfig.VERSION_CODE;
    }

    public Activiteit getLastActiviteit()
    {
        // The in-memory current activity takes priority over the stored copy, and
        // setLastActiviteit does not update it, so a saved value only shows once that in-memory
        // object is null.
        if(StaticVariables.CurrentActivityDetails != null)
            return StaticVariables.CurrentActivityDetails.getActiviteit();
        else {
            SharedPreferences preferences = this.context.getSharedPreferences(StaticVariables.SettingsPreferenceFile, MODE_PRIVATE);
            Activiteit activiteit = new Activiteit();
            // An ID of -1 means nothing was stored; the name and module defaults only apply when
            // the ID exists but those keys are missing.
            activiteit.setActiviteitID(preferences.getInt("ActiviteitID", -1));
            activiteit.setActiviteitName(preferences.getString("ActiviteitNaam", "<activiteit>"));
            activiteit.setActiviteitModuleID(preferences.getInt("ActiviteitModuleID", 5));
            activiteit.setSorteermachineID(preferences.getInt("SorteermachineID", -1));

            // Turns the -1 sentinel written by setLastActiviteit back into null.
            if(activiteit.getSorteermachineID() != null && activiteit.getSorteermachineID() == -1)
                activiteit.setSorteermachineID(null);

            if(activiteit.getActiviteitID() == -1)
                return null;
            else
                return activiteit;
        }
    }
    /**
     * Requires a non-null activiteit; the write is applied asynchronously.
     */
    public void setLastActiviteit(Activiteit activiteit) {


        SharedPreferences preferences = this.context.getSharedPreferences(StaticVariables.SettingsPreferenceFile, MODE_PRIVATE);

        // SharedPreferences cannot hold a null int, so a missing sorting machine is stored as -1
        // and decoded again by getLastActiviteit.
        int sorteermachineId = activiteit.getSorteermachineID() != null ? activiteit.getSorteermachineID() : -1;

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("ActiviteitID", activiteit.getActiviteitID());
        editor.putString("ActiviteitNaam", activiteit.getActiviteitName());
        editor.putInt("ActiviteitModuleID", activiteit.getActiviteitModuleID());
        editor.putInt("SorteermachineID", sorteermachineId);
        editor.apply();
    }

    public ArrayList<TeeltSettingsObject> getSelectedTeeltSettings() {
        SharedPreferences preferences = this.context.getSharedPreferences(StaticVariables.SettingsPreferenceFile, MODE_PRIVATE);
        // The parameterized type makes Gson build TeeltSettingsObject elements instead of generic
        // maps.
        Type listType = TypeToken.getParameterized(ArrayList.class, TeeltSettingsObject.class).getType();

        ArrayList<TeeltSettingsObject> objects;
        String sObj = preferences.getString("TeeltDetectionSettings",null);
        try {
            Gson gson = new GsonBuilder().create();
            // When the key is missing, sObj is null and Gson returns null, which is replaced
            // below; malformed JSON falls into the catch and also yields an empty list.
            objects = gson.fromJson(sObj, listType);
        }
        catch (JsonSyntaxException e)
        { objects = new ArrayList<>(); }
        if(objects == null)
            objects = new ArrayList<>();
        // A new list is returned on each call, so changes to it are lost unless passed to
        // setSelectedTeeltObject.
        return objects;
    }
    public TeeltSettingsObject getSelectedTeeltSettings(int currentActiviteit) {
        ArrayList<TeeltSettingsObject> teelten = getSelectedTeeltSettings();
        TeeltSettingsObject item2return = null;

        // There is no break, so with duplicate IDs the last matching entry wins.
        for (TeeltSettingsObject teelt : teelten)
        {
            if(teelt.getActiviteitID() == currentActiviteit)
                item2return = teelt;
        }
        // The fallback object is not stored; it only lives until the caller saves it.
        if(item2return == null)
            item2return = new TeeltSettingsObject(currentActiviteit);
        return item2return;
    }
    public void addSelectedTeeltObject(TeeltSettingsObject obj) {
        ArrayList<TeeltSettingsObject> teelten = getSelectedTeeltSettings();
        boolean nieuw = true;

        // Every entry with the same ID is updated in place, and obj is appended only when none
        // matched, so a new ID adds exactly one entry.
        for (TeeltSettingsObject teelt : teelten)
        {
            if(teelt.getActiviteitID() == obj.getActiviteitID())
            {
                teelt.Update(obj);
                nieuw = false;
            }
        }

        if(nieuw)
            teelten.add(obj);

        setSelectedTeeltObject(teelten);
    }
    /**
     * Replaces the whole stored list with obj; entries left out are lost.
     */
    public void setSelectedTeeltObject(ArrayList<TeeltSettingsObject> obj){
        SharedPreferences preferences = this.context.getSharedPreferences(StaticVariables.SettingsPreferenceFile, MODE_PRIVATE);
        Gson gson = new GsonBuilder().create();
        String sObj = gson.toJson(obj);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("TeeltDetectionSettings",sObj);
        editor.apply();
    }
    public void removeSelectedTeeltObject(int id) {
        ArrayList<TeeltSettingsObject> teelten = getSelectedTeeltSettings();

        // Removing through the iterator avoids a ConcurrentModificationException and drops every
        // entry with this ID, not just the first.
        Iterator<TeeltSettingsObject> iter = teelten.iterator();
        while (iter.hasNext()) {
            TeeltSettingsObject teelt = iter.next();
            if(teelt.getActiviteitID() == id)
                iter.remove();
        }
        setSelectedTeeltObject(teelten);
    }
    public void clearAllSelectedTeeltObjects(){
        // Whatever JSON this produces, getSelectedTeeltSettings reads it back as an empty list.
        setSelectedTeeltObject(new ArrayList<TeeltSettingsObject>(){});
    }

    public boolean getTeeltAutodetect()
    {
        SharedPreferences preferences = this.context.getSharedPreferences(StaticVariables.SettingsPreferenceFile, MODE_PRIVATE);
        return preferences.getBoolean("TeeltAutoDetect", true); // default true
    }
    public void setTeeltAutodetect(boolean bool)
    {
        SharedPreferences preferences = this.context.getSharedPreferences(StaticVariables.SettingsPreferenceFile, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("TeeltAutoDetect", bool);
        editor.apply();
    }
    public boolean getAllowExternalPersonalCodes()
    {
        SharedPreferences preferences = this.context.getSharedPreferences(StaticVariables.SettingsPreferenceFile, MODE_PRIVATE);
        return preferences.getBoolean("AllowExternalPersonalCodes", false); // default false
    }
    public void setAllowExternalPersonalCodes(boolean bool)
    {
        SharedPreferences preferences = this.context.getSharedPreferences(StaticVariables.SettingsPreferenceFile, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("AllowExternalPersonalCodes", bool);
        editor.apply();
    }
    public String getExternalUrl()
    {
        SharedPreferences preferences = this.context.getSharedPreferences(StaticVariables.SettingsPreferenceFile, MODE_PRIVATE);
        return preferences.getString("ExternalUrlAfterScanToTrigger", null);
    }
    public void setExternalUrl(String url)
    {
        SharedPreferences preferences = this.context.getSharedPreferences(StaticVariables.SettingsPreferenceFile, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("ExternalUrlAfterScanToTrigger", url);
        editor.apply();
    }

    public static UurregistratieAppPutType ConvertTypeToUrlTriggerType(UurregistratieAppPutType type)
    {
        // Maps each _ALL type to its single counterpart so both share one preference key; e.g.
        // STOP_ALL and STOP read and write the same flag.
        if(type == UurregistratieAppPutType.PAUZE_ALL)
            type = UurregistratieAppPutType.PAUZE;
        if(type == UurregistratieAppPutType.START_ALL)
            type = UurregistratieAppPutType.START;
        if(type == UurregistratieAppPutType.STOP_ALL)
            type = UurregistratieAppPutType.STOP;
        return type;
    }
    public boolean getTriggerUrlActivated(UurregistratieAppPutType type)
    {
        type = ConvertTypeToUrlTriggerType(type);
        SharedPreferences preferences = this.context.getSharedPreferences(StaticVariables.SettingsPreferenceFile, MODE_PRIVATE);
        // The key is the fixed prefix followed by the type's string form after the mapping above.
        return preferences.getBoolean("triggerExternalUrlAfter" + type.toString(), false); // default false
    }
    public void setTriggerUrlActivated(boolean bool, UurregistratieAppPutType type)
    {
        type = ConvertTypeToUrlTriggerType(type);

        SharedPreferences preferences = this.context.getSharedPreferences(StaticVariables.SettingsPreferenceFile, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("triggerExternalUrlAfter" + type.toString(), bool);
        editor.apply();
    }

    public int getScanMethod()
    {
        SharedPreferences preferences = this.context.getSharedPreferences(StaticVariables.SettingsPreferenceFile, MODE_PRIVATE);
        // When nothing is stored, the default is 1 on devices matched by isZebraDevice and 0 on
        // all others.
        return preferences.getInt("ScanMethodV2", isZebraDevice() ? 1 : 0);
    }
    public void setScanMethod(int method)
    {
        SharedPreferences preferences = this.context.getSharedPreferences(StaticVariables.SettingsPreferenceFile, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("ScanMethodV2", method);
        editor.apply();
    }

    public int getScreenOrientation()
    {
        SharedPreferences preferences = this.context.getSharedPreferences(StaticVariables.SettingsPreferenceFile, MODE_PRIVATE);
        int value =  preferences.getInt("ScreenOrientation", 0);
        // A stored 2 is read back as 0, while the setter still accepts and stores any int.
        if(value == 2)
            value = 0;
        return value;
    }
    public void setScreenOrientation(int orientation)
    {
        SharedPreferences preferences = this.context.getSharedPreferences(StaticVariables.SettingsPreferenceFile, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("ScreenOrientation", orientation);
        editor.apply();
    }

    public boolean getScreenAlwaysOn() {
        SharedPreferences preferences = this.context.getSharedPreferences(StaticVariables.SettingsPreferenceFile, MODE_PRIVATE);
        return preferences.getBoolean("ScreenAlwaysOn", false);
    }

    public void setScreenAlwaysOn(boolean screenAlwaysOn) {
        SharedPreferences preferences = this.context.getSharedPreferences(StaticVariables.SettingsPreferenceFile, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("ScreenAlwaysOn", screenAlwaysOn);
        editor.apply();
    }

    public boolean getEveryoneButtonVisibility() {
        SharedPreferences preferences = this.context.getSharedPreferences(StaticVariables.SettingsPreferenceFile, MODE_PRIVATE);
        return preferences.getBoolean("EveryoneButtonVisibility", true);
    }

    public void setEveryoneButtonVisibility(boolean scanEveryoneEnabled) {
        SharedPreferences preferences = this.context.getSharedPreferences(StaticVariables.SettingsPreferenceFile, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("EveryoneButtonVisibility", scanEveryoneEnabled);
        editor.apply();
    }

    public boolean getAllowScanWithoutStartStopSelection() {
        SharedPreferences preferences = this.context.getSharedPreferences(StaticVariables.SettingsPreferenceFile, MODE_PRIVATE);
        return preferences.getBoolean("AllowScanWithoutStartStopSelection", false);
    }
    public void setAllowScanWithoutStartStopSelection(boolean allowScanWithoutStartStopSelection) {
        SharedPreferences preferences = this.context.getSharedPreferences(StaticVariables.SettingsPreferenceFile, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("AllowScanWithoutStartStopSelection", allowScanWithoutStartStopSelection);
        editor.apply();
    }
    public boolean getAllowManualIDInput() {
        SharedPreferences preferences = this.context.getSharedPreferences(StaticVariables.SettingsPreferenceFile, MODE_PRIVATE);
        return preferences.getBoolean("setAllowManualIDInput", true);
    }

    public void setAllowManualIDInput(boolean bool) {
        SharedPreferences preferences = this.context.getSharedPreferences(StaticVariables.SettingsPreferenceFile, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("setAllowManualIDInput", bool);
        editor.apply();
    }

    /**
     * Read only by getRegistrationMode, as the fallback source for a mode that has not been chosen
     * yet.
     */
    private boolean getAllowActivityChangeWhileRegistering() {
        SharedPreferences preferences = this.context.getSharedPreferences(StaticVariables.SettingsPreferenceFile, MODE_PRIVATE);
        return preferences.getBoolean("allowActivityChangeWhileRegistering", false);
    }
    private void setAllowActivityChangeWhileRegistering(boolean allowActivityChangeWhileRegistering) {
        SharedPreferences preferences = this.context.getSharedPreferences(StaticVariables.SettingsPreferenceFile, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("allowActivityChangeWhileRegistering", allowActivityChangeWhileRegistering);
        editor.apply();
    }

    public RegistrationMode getRegistrationMode() {
        SharedPreferences preferences = this.context.getSharedPreferences(StaticVariables.SettingsPreferenceFile, MODE_PRIVATE);
        int intVal = preferences.getInt("registrationMode", 0);
        // The stored int is used as an index into values(), while setRegistrationMode writes
        // mode.Value, so the round trip holds only while each Value equals its declaration
        // position; an out-of-range int throws ArrayIndexOutOfBoundsException.
        RegistrationMode mode = RegistrationMode.values()[intVal];
        if(mode == RegistrationMode.NOT_SELECTED)
        {
            // derive the mode from the older boolean setting and store it
            if(getAllowActivityChangeWhileRegistering())
                mode = RegistrationMode.ALLOW_ACTIVITY_CHANGE;
            else
                mode = RegistrationMode.REFRESH_ONLY;
            // Storing the derived mode means the fallback runs only once, and later reads no
            // longer depend on the boolean setting.
            setRegistrationMode(mode);
        }
        return mode;
    }
    public void setRegistrationMode(RegistrationMode mode) {
        SharedPreferences preferences = this.context.getSharedPreferences(StaticVariables.SettingsPreferenceFile, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("registrationMode", mode.Value);
        editor.apply();
    }

    public Integer getFixedSorteringMachineID() {
        SharedPreferences preferences = this.context.getSharedPreferences(StaticVariables.SettingsPreferenceFile, MODE_PRIVATE);
        // Returns -1 rather than null when unset or when null was stored, so callers compare
        // against -1.
        return preferences.getInt("fixedSorteringMachineID", -1);
    }
    public void setFixedSorteringMachineID(Integer sorteringMachineID) {

        if (sorteringMachineID == null)
            sorteringMachineID = -1;

        SharedPreferences preferences = this.context.getSharedPreferences(StaticVariables.SettingsPreferenceFile, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("fixedSorteringMachineID", sorteringMachineID);
        editor.apply();
    }

    public String getAutoPause(Day day, PauseType type) {
        SharedPreferences preferences = this.context.getSharedPreferences(StaticVariables.SettingsPreferenceFile, MODE_PRIVATE);
        // One key per day and pause type; an absent key gives "", which convertV1toV2rows treats
        // as no pause.
        return preferences.getString("autopause_time_" + day.Value + "_" + type.Value, "");
    }
    public ArrayList<AutoPauseItem> getAutoPauseV2()
    {
        SharedPreferences preferences = this.context.getSharedPreferences(StaticVariables.SettingsPreferenceFile, MODE_PRIVATE);
        String data = preferences.getString("autopause_list_v2", null);
        // A missing key gives an empty list; unlike the crop-detection list, a JSON parse error is
        // not caught here and reaches the caller.
        if(data == null)
            return new ArrayList<>();
        // The anonymous TypeToken subclass keeps the generic element type so Gson builds
        // AutoPauseItem objects.
        Type type = new TypeToken<ArrayList<AutoPauseItem>>() {
        }.getType();
        return new Gson().fromJson(data, type);
    }
    public void setAutoPause(TimePickerResult result, Day day, PauseType type) {
        SharedPreferences preferences = this.context.getSharedPreferences(StaticVariables.SettingsPreferenceFile, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Stored through result.toString(); convertV1toV2rows later splits this text on ":", so
        // only values containing a colon migrate.
        editor.putString("autopause_time_" + day.Value + "_" + type.Value, result.toString());
        editor.apply();
    }
    public void removeAutoPauseV1Item(Day day, PauseType type)
    {
        SharedPreferences preferences = this.context.getSharedPreferences(StaticVariables.SettingsPreferenceFile, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("autopause_time_" + day.Value + "_" + type.Value);
        editor.apply();
    }
    public void setAutoPauseV2(ArrayList<AutoPauseItem> list) {
        SharedPreferences preferences = this.context.getSharedPreferences(StaticVariables.SettingsPreferenceFile, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("autopause_list_v2", new Gson().toJson(list));
        // The shared static flag is raised on every save, including the migration, so code polling
        // it sees that the list changed.
        StaticVariables.RefreshAutoPauseListInPauseService = true;
        editor.apply();
    }
    public void convertV1PauseToV2Pause()
    {
        // Reads all fourteen V1 values, a start and an end for each weekday.
        AutoPauseItem mondayObj = convertV1toV2rows(Day.MONDAY, getAutoPause(Day.MONDAY, PauseType.START), getAutoPause(Day.MONDAY, PauseType.END));
        AutoPauseItem tuesdayObj = convertV1toV2rows(Day.TUESDAY, getAutoPause(Day.TUESDAY, PauseType.START), getAutoPause(Day.TUESDAY, PauseType.END));
        AutoPauseItem wednesdayObj = convertV1toV2rows(Day.WEDNESDAY, getAutoPause(Day.WEDNESDAY, PauseType.START), getAutoPause(Day.WEDNESDAY, PauseType.END));
        AutoPauseItem thursdayObj = convertV1toV2rows(Day.THURSDAY, getAutoPause(Day.THURSDAY, PauseType.START), getAutoPause(Day.THURSDAY, PauseType.END));
        AutoPauseItem fridayObj = convertV1toV2rows(Day.FRIDAY, getAutoPause(Day.FRIDAY, PauseType.START), getAutoPause(Day.FRIDAY, PauseType.END));
        AutoPauseItem saturdayObj = convertV1toV2rows(Day.SATURDAY, getAutoPause(Day.SATURDAY, PauseType.START), getAutoPause(Day.SATURDAY, PauseType.END));
        AutoPauseItem sundayObj = convertV1toV2rows(Day.SUNDAY, getAutoPause(Day.SUNDAY, PauseType.START), getAutoPause(Day.SUNDAY, PauseType.END));

        // Days lacking a valid start or end produce null and are skipped, so the list holds zero
        // to seven items in Monday-to-Sunday order.
        ArrayList<AutoPauseItem> list = new ArrayList<>();

        if(mondayObj != null)
            list.add(mondayObj);
        if(tuesdayObj != null)
            list.add(tuesdayObj);
        if(wednesdayObj != null)
            list.add(wednesdayObj);
        if(thursdayObj != null)
            list.add(thursdayObj);
        if(fridayObj != null)
            list.add(fridayObj);
        if(saturdayObj != null)
            list.add(saturdayObj);
        if(sundayObj != null)
            list.add(sundayObj);

        // With nothing to convert, the V1 keys are left untouched; otherwise the V2 list is
        // replaced wholesale, not merged with any existing V2 items.
        if(list.size() > 0)
        {
            setAutoPauseV2(list);

            // The V1 keys are removed only after the V2 list is written, and once they are gone a
            // later call finds nothing and changes nothing.
            removeAutoPauseV1Item(Day.MONDAY, PauseType.START);
            removeAutoPauseV1Item(Day.MONDAY, PauseType.END);

            removeAutoPauseV1Item(Day.TUESDAY, PauseType.START);
            removeAutoPauseV1Item(Day.TUESDAY, PauseType.END);

            removeAutoPauseV1Item(Day.WEDNESDAY, PauseType.START);
            removeAutoPauseV1Item(Day.WEDNESDAY, PauseType.END);

            removeAutoPauseV1Item(Day.THURSDAY, PauseType.START);
            removeAutoPauseV1Item(Day.THURSDAY, PauseType.END);

            removeAutoPauseV1Item(Day.FRIDAY, PauseType.START);
            removeAutoPauseV1Item(Day.FRIDAY, PauseType.END);

            removeAutoPauseV1Item(Day.SATURDAY, PauseType.START);
            removeAutoPauseV1Item(Day.SATURDAY, PauseType.END);

            removeAutoPauseV1Item(Day.SUNDAY, PauseType.START);
            removeAutoPauseV1Item(Day.SUNDAY, PauseType.END);
        }
    }
    private AutoPauseItem convertV1toV2rows(Day dg, String start, String end)
    {
        // Empty or colon-less values mean no usable time, so the day is skipped instead of parsed.
        if(start.equals("") || end.equals("") || !start.contains(":") || !end.contains(":"))
            return null;

        String[] startParts = start.split(":");
        String[] endParts = end.split(":");

        // For "8:30", the parts are "8" and "30", giving TimePickerResult(8, 30); parts after the
        // second are ignored, "12:" throws ArrayIndexOutOfBoundsException, and non-digits throw
        // NumberFormatException.
        TimePickerResult startObj = new TimePickerResult(Integer.parseInt(startParts[0]), Integer.parseInt(startParts[1]));
        TimePickerResult endObj = new TimePickerResult(Integer.parseInt(endParts[0]), Integer.parseInt(endParts[1]));

        return new AutoPauseItem(dg, startObj, endObj);
    }

    public Boolean getAutoPauseEnabled(Day day) {
        SharedPreferences preferences = this.context.getSharedPreferences(StaticVariables.SettingsPreferenceFile, MODE_PRIVATE);
        // One flag per day, false until set.
        return preferences.getBoolean("autopause_enabled_" + day.Value, false);
    }
    public void setAutoPauseEnabled(boolean check, Day day) {
        SharedPreferences preferences = this.context.getSharedPreferences(StaticVariables.SettingsPreferenceFile, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("autopause_enabled_" + day.Value, check);
        editor.apply();
    }

    public String getPincode() {
        SharedPreferences preferences = this.context.getSharedPreferences(StaticVariables.SettingsPreferenceFile, MODE_PRIVATE);
        // Returns null when no pincode has been stored.
        return preferences.getString("settings_pincode", null);
    }
    public void setPincode(String pin) {
        SharedPreferences preferences = this.context.getSharedPreferences(StaticVariables.SettingsPreferenceFile, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("settings_pincode", pin);
        editor.apply();
    }

    public static void playSuccesSong(Context context)
    {
        // Plays on the notification stream and blocks the calling thread for 500 ms so the tone
        // sounds before the generator is released.
        final ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 500);
        tg.startTone(ToneGenerator.TONE_CDMA_PRESSHOLDKEY_LITE);
        SystemClock.sleep(500);
        tg.release();
    }
    public static void playFailSong(Context context)
    {
        // Same pattern as playSuccesSong, with a different tone and a 900 ms block.
        final ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 500);
        tg.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD);
        SystemClock.sleep(900);
        tg.release();
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        // A null context or a null permissions array counts as granted.
        if (context == null || permissions == null)
            return true;

        // Returns false at the first permission not granted; an empty array returns true.
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }



    /**
     * Convenience overloads: no Retrofit call to cancel, and no cancel button unless requested.
     */
    public static ProgressDialog loadingDialog(Context context, String description)
    {
        return loadingDialog(context, description, null, false);
    }

    public static ProgressDialog loadingDialog(Context context, String description, boolean cancelButton)
    {
        return loadingDialog(context, description, null, cancelButton);
    }

    public static ProgressDialog loadingDialog(Context context, String description, final Call cancelCall, boolean cancelButton)
    {
        // The dialog is only built here; the caller must show it.
        ProgressDialog d = new ProgressDialog(context);
        d.setMessage(description);
        // Back-press and outside touches never close it, so only the optional button or calling
        // code can dismiss it.
        d.setCanceledOnTouchOutside(false);
        d.setCancelable(false);
        if(!cancelButton)
            d.setCancelable(false);
        else
        {
            // The button dismisses the dialog first, then cancels the given Retrofit call if there
            // is one.
            d.setButton(DialogInterface.BUTTON_NEGATIVE, "Annuleren", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if(cancelCall != null)
                        cancelCall.cancel();
                }
            });
        }
        return d;
    }

    public static void versionError(MainActivity activity)
    {
        // Switches the activity to the version-error screen with the default title.
        activity.changeFragment(FragmentSelection.ERROR_VERSION_NUMBER, R.string.title_default, false);
    }

    public static AlertDialog infoDialog(String title, String message, String buttonText, Context context, FragmentActivity activity)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The layout is inflated from the activity while the builder uses the passed context; the
        // title and message views must exist in that layout.
        View inflatedView =  activity.getLayoutInflater().inflate(R.layout.dialog_info, null);
        builder.setView(inflatedView);

        TextView tv_title = inflatedView.findViewById(R.id.dialog_info_textview_title);
        TextView tv_message = inflatedView.findViewById(R.id.dialog_info_textview_message);

        tv_title.setText(title);
        tv_message.setText(message);

        builder.setCancelable(true);
        builder.setPositiveButton(buttonText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        final AlertDialog alertDialog = builder.create();
        // Buttons exist only once the dialog is shown, so the positive button's pixel text size
        // from the dimension resource is set in the show listener.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX,activity.getResources().getDimension(R.dimen._12sdp));
            }
        });
        // Shown immediately and returned so the caller can dismiss it early.
        alertDialog.show();
        return alertDialog;
    }
}
