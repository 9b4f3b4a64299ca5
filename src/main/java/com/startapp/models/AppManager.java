/*
 * Holds the app's user settings behind one shared instance so screens and services read and write
 * the same values. Each scalar setting is a getter and setter pair that goes through
 * PreferencesManager under a fixed string key, with the default returned when nothing is stored.
 * The contact lists and string lists are instead stored as Gson JSON in the SharedPreferences file
 * named "<package>.PREF_NAME". Three public notification fields hold values in memory only, and
 * nothing in this class saves them.
 */
package com.startapp.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.startapp.utils.PreferencesManager;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class AppManager {

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static AppManager ourInstance;
    private Context mContext;
    /**
     * Plain public fields shared by everyone holding the instance; they are not written to
     * preferences, so they reset to null when the process restarts.
     */
    public String notificationPackageName, notificationText, notificationTitle;

    public enum PickedModeForAppsPopup {
        EDGE, SMART_NOTIFICATION
    }

    private AppManager(Context context) {
        mContext = context;
    }

    /**
     * The first caller's context is kept, and later calls return the same instance and ignore
     * their argument. Passing the application context avoids holding on to a shorter-lived one.
     */
    public static AppManager getInstance(Context application) {
        if (ourInstance == null) {
            ourInstance = new AppManager(application);
        }
        return ourInstance;
    }

    /**
     * Reads the JSON string under the key and converts it to a list through a TypeToken, which
     * keeps the element type that erasure would drop. When the key was never saved the stored
     * string is null, and Gson then returns null rather than an empty list, so callers must check
     * for it.
     */
    public ArrayList<ContactAndColor> getArrayList(String key) {
        SharedPreferences prefs = mContext.getSharedPreferences(mContext.getPackageName() + ".PREF_NAME",
                Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = prefs.getString(key, null);
        Type type = new TypeToken<ArrayList<ContactAndColor>>() {
        }.getType();
        return gson.fromJson(json, type);
    }


    /**
     * Writes the whole list as one JSON string under the key, replacing what was there. apply()
     * commits asynchronously, so the in-memory preferences see the value at once while the disk
     * write finishes later.
     */
    public void saveArrayList(ArrayList<ContactAndColor> list, String key) {
        SharedPreferences prefs = mContext.getSharedPreferences(mContext.getPackageName() + ".PREF_NAME",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(list);
        editor.putString(key, json);
        editor.apply();
    }

    /**
     * Same read path as getArrayList but for plain strings; a missing key also gives null here.
     */
    public ArrayList<String> getArrayListOfStrings(String key) {
        SharedPreferences prefs = mContext.getSharedPreferences(mContext.getPackageName() + ".PREF_NAME",
                Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = prefs.getString(key, null);
        Type type = new TypeToken<ArrayList<String>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    /**
     * Counterpart of getArrayListOfStrings; it must use the same key string for the list to be
     * found again.
     */
    public void saveArrayListOfStrings(ArrayList<String> list, String key) {
        SharedPreferences prefs = mContext.getSharedPreferences(mContext.getPackageName() + ".PREF_NAME",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(list);
        editor.putString(key, json);
        editor.apply();
    }

    public String getThemeStickerName() {
       // Defaults to "emoji_1" until a name is saved; the stored value is used as given without
       // being checked.
       return PreferencesManager.getInstance(mContext).getStringValue("THEME_STICKER_NAME", "emoji_1");
    }

    public void setThemeStickerName(String themeStickerName) {
        PreferencesManager.getInstance(mContext).setStringValue("THEME_STICKER_NAME", themeStickerName);
    }

    public boolean getThemeStickerSwitcherState() {
        return PreferencesManager.getInstance(mContext).getBooleanValue("THEME_STICKER_SWITCHER_STATE", false);
    }

    public void setThemeStickerSwitcherState(boolean active) {
        PreferencesManager.getInstance(mContext).setBooleanValue("THEME_STICKER_SWITCHER_STATE", active);
    }

    /**
     * Defaults to 30. The getter and setter both use the key THEME_STICKER_FREQUENCY, and renaming
     * it in only one place would hide values already stored.
     */
    public int getThemeStickerFrequency() {
        return PreferencesManager.getInstance(mContext).getIntValue("THEME_STICKER_FREQUENCY", 30);
    }

    public void setThemeStickerFrequency(int frequency){
        PreferencesManager.getInstance(mContext).setIntValue("THEME_STICKER_FREQUENCY", frequency);
    }

    /**
     * The edge light switch defaults to on, unlike most switches here, which default to off.
     */
    public boolean getEdgeLightSwitcherState() {
        return PreferencesManager.getInstance(mContext).getBooleanValue("EDGE_LIGHT_SWITCHER_STATE", true);
    }

    public void setEdgeLightSwitcherState(boolean active) {
        PreferencesManager.getInstance(mContext).setBooleanValue("EDGE_LIGHT_SWITCHER_STATE", active);
    }

    public boolean getColorMixSwitcherState() {
        return PreferencesManager.getInstance(mContext).getBooleanValue("COLOR_MIX_SWITCHER_STATE", false);
    }

    public void setColorMixSwitcherState(boolean active) {
        PreferencesManager.getInstance(mContext).setBooleanValue("COLOR_MIX_SWITCHER_STATE", active);
    }

    /**
     * For edge light, calls are enabled by default, while messages and apps default to disabled.
     */
    public boolean getEdgeLightSwitcherEnableForCallsState() {
        return PreferencesManager.getInstance(mContext).getBooleanValue("EDGE_LIGHT_SWITCHER_ENABLE_FOR_CALLS_STATE", true);
    }

    public void setEdgeLightSwitcherEnableForCallsState(boolean active) {
        PreferencesManager.getInstance(mContext).setBooleanValue("EDGE_LIGHT_SWITCHER_ENABLE_FOR_CALLS_STATE", active);
    }

    public boolean getEdgeLightSwitcherEnableForMessagesState() {
        return PreferencesManager.getInstance(mContext).getBooleanValue("EDGE_LIGHT_SWITCHER_ENABLE_FOR_MESSAGES_STATE", false);
    }

    public void setEdgeLightSwitcherEnableForMessagesState(boolean active) {
        PreferencesManager.getInstance(mContext).setBooleanValue("EDGE_LIGHT_SWITCHER_ENABLE_FOR_MESSAGES_STATE", active);
    }

    public boolean getEdgeLightSwitcherEnableForAppsState() {
        return PreferencesManager.getInstance(mContext).getBooleanValue("EDGE_LIGHT_SWITCHER_ENABLE_FOR_APPS_STATE", false);
    }

    public void setEdgeLightSwitcherEnableForAppsState(boolean active) {
        PreferencesManager.getInstance(mContext).setBooleanValue("EDGE_LIGHT_SWITCHER_ENABLE_FOR_APPS_STATE", active);
    }

    /**
     * Vibrate, silent and normal mode are three separate booleans with defaults false, false and
     * true; nothing here keeps only one of them set.
     */
    public boolean getEdgeLightVibrateMode() {
        return PreferencesManager.getInstance(mContext).getBooleanValue("EDGE_LIGHT_VIBRATE_MODE", false);
    }

    public void setEdgeLightVibrateMode(boolean active) {
        PreferencesManager.getInstance(mContext).setBooleanValue("EDGE_LIGHT_VIBRATE_MODE", active);
    }

    public boolean getEdgeLightSilentMode() {
        return PreferencesManager.getInstance(mContext).getBooleanValue("EDGE_LIGHT_SILENT_MODE", false);
    }

    public void setEdgeLightSilentMode(boolean active) {
        PreferencesManager.getInstance(mContext).setBooleanValue("EDGE_LIGHT_SILENT_MODE", active);
    }

    public boolean getEdgeLightNormalMode() {
        return PreferencesManager.getInstance(mContext).getBooleanValue("EDGE_LIGHT_NORMAL_MODE", true);
    }

    public void setEdgeLightNormalMode(boolean normal) {
        PreferencesManager.getInstance(mContext).setBooleanValue("EDGE_LIGHT_NORMAL_MODE", normal);
    }


    /**
     * The first color defaults to Color.YELLOW and the second to Color.BLACK; colors are stored as
     * packed int values.
     */
    public int getEdgeLightOneColor() {
        return PreferencesManager.getInstance(mContext).getIntValue("EDGE_LIGHT_ONE_COLOR", Color.YELLOW);
    }

    public void setEdgeLightOneColor(int color) {
        PreferencesManager.getInstance(mContext).setIntValue("EDGE_LIGHT_ONE_COLOR", color);
    }

    public int getEdgeLightColorTwo() {
        return PreferencesManager.getInstance(mContext).getIntValue("EDGE_LIGHT_COLOR_TWO", Color.BLACK);
    }

    public void setEdgeLightColorTwo(int color) {
        PreferencesManager.getInstance(mContext).setIntValue("EDGE_LIGHT_COLOR_TWO", color);
    }

    /**
     * This uses its own key, EDGE_LIGHT_ONE_COLOR_TEMP, and the same Color.YELLOW default as the
     * main color, so writing either one leaves the other unchanged.
     */
    public int getEdgeLightOneColorTemp() {
        return PreferencesManager.getInstance(mContext).getIntValue("EDGE_LIGHT_ONE_COLOR_TEMP", Color.YELLOW);
    }

    public void setEdgeLightOneColorTemp(int color) {
        PreferencesManager.getInstance(mContext).setIntValue("EDGE_LIGHT_ONE_COLOR_TEMP", color);
    }

    /**
     * Defaults to -1 until a contact color is saved.
     */
    public int getEdgeLightContactColor() {
        return PreferencesManager.getInstance(mContext).getIntValue("EDGE_LIGHT_CONTACT_COLOR", -1);
    }

    public void setEdgeLightContactColor(int contactColor) {
        PreferencesManager.getInstance(mContext).setIntValue("EDGE_LIGHT_CONTACT_COLOR", contactColor);
    }

    /**
     * Size, radius, opacity and speed are plain ints with defaults 45, 10, 255 and 125; no range
     * is enforced when they are read or saved.
     */
    public int getEdgeLightSize() {
        return PreferencesManager.getInstance(mContext).getIntValue("EDGE_LIGHT_SIZE", 45);
    }

    public void setEdgeLightSize(int size) {
        PreferencesManager.getInstance(mContext).setIntValue("EDGE_LIGHT_SIZE", size);
    }

    public int getEdgeLightRadius() {
        return PreferencesManager.getInstance(mContext).getIntValue("EDGE_LIGHT_RADIUS", 10);
    }

    public void setEdgeLightRadius(int radius) {
        PreferencesManager.getInstance(mContext).setIntValue("EDGE_LIGHT_RADIUS", radius);
    }

    public int getEdgeLightOpacity() {
        return PreferencesManager.getInstance(mContext).getIntValue("EDGE_LIGHT_OPACITY", 255);
    }

    public void setEdgeLightOpacity(int opacity) {
        PreferencesManager.getInstance(mContext).setIntValue("EDGE_LIGHT_OPACITY", opacity);
    }

    public int getEdgeLightSpeed() {
        return PreferencesManager.getInstance(mContext).getIntValue("EDGE_LIGHT_SPEED", 125);
    }

    public void setEdgeLightSpeed(int speed) {
        PreferencesManager.getInstance(mContext).setIntValue("EDGE_LIGHT_SPEED", speed);
    }

    /**
     * The style is stored as free text with the default "BLINKING", so any string the setter
     * receives is kept and returned as-is.
     */
    public String getEffectStyle() {
        return PreferencesManager.getInstance(mContext).getStringValue("EDGE_LIGHT_EFFECT_STYLE", "BLINKING");
    }

    public void setEffectStyle(String effectStyle) {
        PreferencesManager.getInstance(mContext).setStringValue("EDGE_LIGHT_EFFECT_STYLE", effectStyle);
    }

    /**
     * Round screen values default to size 35, Color.BLACK and opacity 255, and they are stored
     * separately from the edge light values.
     */
    public int getRoundScreenSize() {
        return PreferencesManager.getInstance(mContext).getIntValue("ROUND_SCREEN_SIZE", 35);
    }

    public void setRoundScreenSize(int size) {
        PreferencesManager.getInstance(mContext).setIntValue("ROUND_SCREEN_SIZE", size);
    }

    public int getRoundScreenColor() {
        return PreferencesManager.getInstance(mContext).getIntValue("ROUND_SCREEN_COLOR", Color.BLACK);
    }

    public void setRoundScreenColor(int color) {
        PreferencesManager.getInstance(mContext).setIntValue("ROUND_SCREEN_COLOR", color);
    }

    public int getRoundScreenOpacity() {
        return PreferencesManager.getInstance(mContext).getIntValue("ROUND_SCREEN_OPACITY", 255);
    }

    public void setRoundScreenOpacity(int opacity) {
        PreferencesManager.getInstance(mContext).setIntValue("ROUND_SCREEN_OPACITY", opacity);
    }

    /**
     * The stored key is ROUND_SWITCHER_STATE, which is shorter than the method names, so code that
     * reads it directly must use that exact string.
     */
    public boolean getRoundScreenSwitcherState() {
        return PreferencesManager.getInstance(mContext).getBooleanValue("ROUND_SWITCHER_STATE", false);
    }

    public void setRoundScreenSwitcherState(boolean state) {
        PreferencesManager.getInstance(mContext).setBooleanValue("ROUND_SWITCHER_STATE", state);
    }

    /**
     * For the flashlight, normal mode defaults to true and silent and vibrate modes to false,
     * mirroring the edge light mode defaults but under separate keys.
     */
    public boolean getFlashlightOnNormalMode() {
        return PreferencesManager.getInstance(mContext).getBooleanValue("FLASHLIGHT_ON_NORMAL", true);
    }

    public void setFlashlightOnNormalMode(boolean state) {
        PreferencesManager.getInstance(mContext).setBooleanValue("FLASHLIGHT_ON_NORMAL", state);
    }

    public boolean getFlashlightOnSilentMode() {
        return PreferencesManager.getInstance(mContext).getBooleanValue("FLASHLIGHT_ON_SILENT", false);
    }

    public void setFlashlightOnSilentMode(boolean state) {
        PreferencesManager.getInstance(mContext).setBooleanValue("FLASHLIGHT_ON_SILENT", state);
    }

    public boolean getFlashlightOnVibrateMode() {
        return PreferencesManager.getInstance(mContext).getBooleanValue("FLASHLIGHT_ON_VIBRATE", false);
    }

    public void setFlashlightOnVibrateMode(boolean state) {
        PreferencesManager.getInstance(mContext).setBooleanValue("FLASHLIGHT_ON_VIBRATE", state);
    }

    /**
     * The main flashlight switch and its calls and messages switches all default to off.
     */
    public boolean getFlashlightEnableSwitcher() {
        return PreferencesManager.getInstance(mContext).getBooleanValue("FLASHLIGHT_ENABLE_SWITCHER", false);
    }

    public void setFlashlightEnableSwitcher(boolean state) {
        PreferencesManager.getInstance(mContext).setBooleanValue("FLASHLIGHT_ENABLE_SWITCHER", state);
    }

    public boolean getFlashlightEnableForCallsSwitcher() {
        return PreferencesManager.getInstance(mContext).getBooleanValue("FLASHLIGHT_ENABLE_FOR_CALLS_SWITCHER", false);
    }

    public void setFlashlightEnableForCallsSwitcher(boolean state) {
        PreferencesManager.getInstance(mContext).setBooleanValue("FLASHLIGHT_ENABLE_FOR_CALLS_SWITCHER", state);
    }

    public boolean getFlashlightEnableForMessagesSwitcher() {
        return PreferencesManager.getInstance(mContext).getBooleanValue("FLASHLIGHT_ENABLE_FOR_MESSAGES_SWITCHER", false);
    }

    public void setFlashlightEnableForMessagesSwitcher(boolean state) {
        PreferencesManager.getInstance(mContext).setBooleanValue("FLASHLIGHT_ENABLE_FOR_MESSAGES_SWITCHER", state);
    }

    /**
     * Stores a slider step with default 3 rather than a time value.
     */
    public int getFlashlightSpeedSlider() {
        return PreferencesManager.getInstance(mContext).getIntValue("FLASHLIGHT_SPEED_SLIDER", 3);
    }

    public void setFlashlightSpeedSlider(int step) {
        PreferencesManager.getInstance(mContext).setIntValue("FLASHLIGHT_SPEED_SLIDER", step);
    }

    /**
     * Persisted flag that defaults to false; since it is stored, it survives process restarts
     * until the setter clears it.
     */
    public boolean isThisANotification() {
        return PreferencesManager.getInstance(mContext).getBooleanValue("IS_THIS_A_NOTIFICATION", false);
    }

    public void setIsThisANotification(boolean state) {
        PreferencesManager.getInstance(mContext).setBooleanValue("IS_THIS_A_NOTIFICATION", state);
    }

    /**
     * The smart notification switch and its messages and apps switches all default to off.
     */
    public boolean getSmartNotificationSwitcher() {
        return PreferencesManager.getInstance(mContext).getBooleanValue("SMART_NOTIFICATION_STATE", false);
    }

    public void setSmartNotificationSwitcher(boolean state) {
        PreferencesManager.getInstance(mContext).setBooleanValue("SMART_NOTIFICATION_STATE", state);
    }

    public boolean getSmartNotificationEnableForMessagesSwitcher() {
        return PreferencesManager.getInstance(mContext).getBooleanValue("SMART_NOTIFICATION_ENABLE_FOR_MESSAGES_STATE", false);
    }

    public void setSmartNotificationEnableForMessagesSwitcher(boolean state) {
        PreferencesManager.getInstance(mContext).setBooleanValue("SMART_NOTIFICATION_ENABLE_FOR_MESSAGES_STATE", state);
    }

    public boolean getSmartNotificationEnableForAppsSwitcher() {
        return PreferencesManager.getInstance(mContext).getBooleanValue("SMART_NOTIFICATION_ENABLE_FOR_APPS_STATE", false);
    }

    public void setSmartNotificationEnableForAppsSwitcher(boolean state) {
        PreferencesManager.getInstance(mContext).setBooleanValue("SMART_NOTIFICATION_ENABLE_FOR_APPS_STATE", state);
    }

    /**
     * Themes are identified by number, starting from the default of 1 when none was picked.
     */
    public int getNumberOfThemePicked() {
        return PreferencesManager.getInstance(mContext).getIntValue("NUMBER_OF_THEME_PICKED", 1);
    }

    public void setNumberOfThemePicked(int themeNumber) {
        PreferencesManager.getInstance(mContext).setIntValue("NUMBER_OF_THEME_PICKED", themeNumber);
    }
}
