/*
 * Stores the app's settings in the default SharedPreferences behind one shared instance: the scrap
 * service switch and its last run time, tutorial and help flags, and three notification toggles.
 * Each setter writes one key and calls commit, which writes synchronously before returning.
 * Getters fall back to a default for an absent key: true for the service and notification
 * switches, false for the tutorial flag, and an empty set for help. The help items already seen
 * are kept as a string set under one key, holding the value of each PrefKeyScapyHelp item.
 */
package com.dorvatia.app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class AppPreferences {

	protected static final String PREF_KEY_HAS_LEARNED_DRAWER = "com.dorvatia.app.PREF_KEY_HAS_LEARNED_DRAWER";
	protected static final String PREF_KEY_SERVICE_ENABLED    = "com.dorvatia.app.PREF_KEY_SERVICE_ENABLED";
	protected static final boolean DEFAULT_SERVICE_ENABLED    = true;
	protected static final String PREF_KEY_SERVICE_LASTUPDATE = "com.dorvatia.app.PREF_KEY_SERVICE_LASTUPDATE";


	//PREFERENCES KEYS
	protected static final String PREF_KEY_HAS_SEEN_TUTO_SCAPY = "com.dorvatia.app.PREF_KEY_HAS_SEEN_TUTO_SCAPY";
	protected static final String PREF_KEY_SCAPY_HELP = "com.dorvatia.app.PREF_KEY_SCAPY_HELP";
	protected static final String PREF_KEY_NOTIFICATION_ENABLED = "com.dorvatia.app.PREF_KEY_NOTIFICATION_ENABLED";
	protected static final String PREF_KEY_NOTIFICATION_SOUND_ENABLED = "com.dorvatia.app.PREF_KEY_NOTIFICATION_SOUND_ENABLED";
	protected static final String PREF_KEY_NOTIFICATION_VIBER_ENABLED = "com.dorvatia.app.PREF_KEY_NOTIFICATION_VIBER_ENABLED";

	/**
	 * Default preferences of the application context, set once in the constructor and shared by
	 * every getter and setter.
	 */
	protected final SharedPreferences prefs;

	public boolean isScrapServiceEnabled() {
		return prefs.getBoolean(PREF_KEY_SERVICE_ENABLED,DEFAULT_SERVICE_ENABLED);
	}

	public void setScrapServiceEnabled(boolean enabled) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(PREF_KEY_SERVICE_ENABLED, enabled);
		editor.commit();
	}

	/**
	 * Returns null until setLastUpdateDate has stored a value; the contains check runs first, so
	 * the current-time fallback given to getLong is not what callers get for a missing key.
	 */
	public Date getLastUpdateDate() {
        //value will be null if it's the first time the scrap service has been run
		return !prefs.contains(PREF_KEY_SERVICE_LASTUPDATE) ? null :
                new Date(prefs.getLong(PREF_KEY_SERVICE_LASTUPDATE,System.currentTimeMillis()));
	}

	public void setLastUpdateDate(Date lastUpdate) {
		SharedPreferences.Editor editor = prefs.edit();
		// Stored as epoch milliseconds, so the Date round-trips to the millisecond; a null
		// lastUpdate throws here before anything is written.
		editor.putLong(PREF_KEY_SERVICE_LASTUPDATE, lastUpdate.getTime());
		editor.commit();
	}

	public enum PrefKeyScapyHelp {
		SCAPY_HELP_CONFIGURE("scapy_help_configure"),
		SCAPY_HELP_CLICK("scapy_help_click"),
		SCAPY_HELP_VALIDATED("scapy_help_validated");

		private PrefKeyScapyHelp(String val) {
			value = val;
		}
		protected String value;
	}

	public boolean hasSeenTutorialScapy() {
		return prefs.getBoolean(PREF_KEY_HAS_SEEN_TUTO_SCAPY, false);
	}

	public void setHasSeenTutorialScapy(boolean hasSeen) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(PREF_KEY_HAS_SEEN_TUTO_SCAPY, hasSeen);
		editor.commit();
	}

	public void setScapyHelpAsSeen(PrefKeyScapyHelp help) {
		// A copy: the stored set must not be changed in place, or the change is not written
		Set<String> scapySet = new HashSet<>(prefs.getStringSet(PREF_KEY_SCAPY_HELP, new HashSet<String>()));
		scapySet.add(help.value);
		prefs.edit().putStringSet(PREF_KEY_SCAPY_HELP, scapySet).commit();
	}
	public boolean hasScapyHelpSeen(PrefKeyScapyHelp help) {
		Set<String> scapySet = prefs.getStringSet(PREF_KEY_SCAPY_HELP, new HashSet<String>());
		return scapySet.contains(help.value);
	}
	/**
	 * Replaces the whole set with the value of every item, dropping any other strings stored under
	 * that key.
	 */
	public void setAllScapyHelpAsSeen() {
		PrefKeyScapyHelp[] helps = PrefKeyScapyHelp.values();
		HashSet<String> newSet = new HashSet<>(helps.length);
		for(PrefKeyScapyHelp h : helps) {
			newSet.add(h.value);
		}
		prefs.edit().putStringSet(PREF_KEY_SCAPY_HELP, newSet).commit();
	}

	public void clearScapyHelpSeen() {
		prefs.edit().remove(PREF_KEY_SCAPY_HELP).commit();
	}

	/**
	 * True while the number of stored strings differs from the item count: with three items and
	 * two seen it gives true, and after setAllScapyHelpAsSeen it gives false. Only the size is
	 * compared, not which values are present.
	 */
	public boolean isStillScapyHelpToSee() {
		Set<String> scapySet = prefs.getStringSet(PREF_KEY_SCAPY_HELP, new HashSet<String>());
		PrefKeyScapyHelp[] helps = PrefKeyScapyHelp.values();
		return scapySet.size() != helps.length;
	}


	public void setNotificationEnabled(boolean enabled) {
		prefs.edit().putBoolean(PREF_KEY_NOTIFICATION_ENABLED, enabled).commit();
	}

	public boolean isNotificationEnabled() {
		return prefs.getBoolean(PREF_KEY_NOTIFICATION_ENABLED, true);
	}

	public void setNotificationSoundEnabled(boolean enabled) {
		prefs.edit().putBoolean(PREF_KEY_NOTIFICATION_SOUND_ENABLED, enabled).commit();
	}

	public boolean isNotificationSoundEnabled() {
		return prefs.getBoolean(PREF_KEY_NOTIFICATION_SOUND_ENABLED, true);
	}

	public void setNotificationViberEnabled(boolean enabled) {
		prefs.edit().putBoolean(PREF_KEY_NOTIFICATION_VIBER_ENABLED, enabled).commit();
	}

	public boolean isNotificationViberEnabled() {
		return prefs.getBoolean(PREF_KEY_NOTIFICATION_VIBER_ENABLED, true);
	}

    private static AppPreferences instance;

    /**
     * The first call fixes the instance on the application context, so later calls ignore the
     * context passed in and no activity context is held.
     */
    public static AppPreferences getInstance(Context context){
        if(instance == null)
            instance = new AppPreferences(context.getApplicationContext());
        return instance;
    }
    protected AppPreferences(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

}
