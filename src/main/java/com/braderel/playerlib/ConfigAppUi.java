package com.braderel.playerlib;

import android.content.Context;
import android.content.SharedPreferences;

import com.braderel.coreplayer.ConfigApp;

/**
 * Static settings of the player screens, shared by MainPlayer, PlayerService, RoamingService and
 * the Wi-Fi manager. SyncPreferences refreshes the stored ones from the "VogoTSharedPref"
 * preferences; a key that is absent keeps the value already held.
 */
public class ConfigAppUi {

	public static final int VOGO_BLUE = 0xFF0072BC;

	/**
	 * Used as a flag: 0 hides the statistics overlay, 1 shows it.
	 */
	public static int m_bDisplayStatistics = 0;

	/**
	 * Indexed by ConfigApp's group ids DBG_CONTENT_TYPE, DBG_CHANNEL, DBG_DELTA and DBG_OPTIONS
	 * (0..3), the order in which the player's getDebugInfos takes them.
	 */
	public static int[] m_displayStatisticsOptions = new int[] {
			ConfigApp.DBG_CONTENT_TYPE_VIDEO,
			ConfigApp.DBG_CHANNEL_CURRENT,
			ConfigApp.DBG_DELTA_ALL,
			ConfigApp.DBG_OPTIONS_DEFAULT };

	/**
	 * Set once the background explanation (dialog, toast or explicit notification) was shown, so
	 * it is shown once per process.
	 */
	public static boolean m_hasShownBackgroundNotification = false;

	/**
	 * Address on which the player listens for the server's configuration (0.0.0.0: every network).
	 */
	public static String m_ipaddrConfig = "0.0.0.0";
	public static int m_vogoEventsProject = 0;

	// Roaming: RoamingService scans when currentRSSI stays below roamingMinLevel (dBm)
	public static boolean withSoftwareRoaming = false;
	public static int roamingThreshold = -70;
	public static int roamingMinLevel = -80;
	public static int currentRSSI = 0;

	public static void SyncPreferences(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(ConfigApp.kSharedPref, Context.MODE_PRIVATE);
		m_ipaddrConfig = prefs.getString("ipaddrConfig", m_ipaddrConfig);
		m_vogoEventsProject = prefs.getInt("vogoEventsProject", m_vogoEventsProject);
		withSoftwareRoaming = prefs.getBoolean("withSoftwareRoaming", withSoftwareRoaming);
		roamingThreshold = prefs.getInt("roamingThreshold", roamingThreshold);
		roamingMinLevel = prefs.getInt("roamingMinLevel", roamingMinLevel);
	}

	/**
	 * Address that receives the user's registration (the terms screen and MainPlayer's retry).
	 */
	public static String getUserRegisterUrl(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(ConfigApp.kSharedPref, Context.MODE_PRIVATE);
		return prefs.getString("userRegisterUrl", "https://events.sportsvideo.example/user");
	}
}
