/*
 * Holds shared constants for the player: debug-selector codes whose values line up with the
 * arguments of JNILoader.nativeGetDebugString, string keys for access-point, stats and
 * shared-preference data, and a few settings. There is no behavior here. Every member is a static
 * final constant except PrefFileName and hasWifiScanPermission, which are static but can be
 * reassigned.
 */
package com.braderel.coreplayer;

public class ConfigApp {
	
	private static final String LOG_TAG = ConfigApp.class.getSimpleName();
	
	/**
	 * As a compile-time false constant, any branch guarded by it can be dropped by the compiler.
	 */
	static final boolean DEBUG = false;
	
	/**
	 * Each DBG_ group constant (0 through 6) names a debug category, and the constants after it
	 * are that category's values. Group numbers and value numbers overlap, so a value means
	 * something only together with its group.
	 */
	public static final int DBG_CHANNEL = 1;
	/**
	 * 0 selects all channels and -1 the currently selected one, as the channel argument of
	 * nativeGetDebugString expects; any other number is taken as a channel index.
	 */
	public static final int DBG_CHANNEL_ALL = 0;
	public static final int DBG_CHANNEL_CURRENT = -1;

	public static final int DBG_CONTENT_TYPE = 0;
	public static final int DBG_CONTENT_TYPE_VIDEO = 1;
	public static final int DBG_CONTENT_TYPE_AUDIO = 3;

	/**
	 * The delta values 0, 1, 10 and 100 are exactly the set the delta argument of
	 * nativeGetDebugString accepts.
	 */
	public static final int DBG_DELTA = 2;
	public static final int DBG_DELTA_ALL = 0;
	public static final int DBG_DELTA_1 = 1;
	public static final int DBG_DELTA_10 = 10;
	public static final int DBG_DELTA_100 = 100;
	
	/**
	 * Alongside the default 0, the options 1, 2 and 4 are distinct powers of two, matching the
	 * options values listed for nativeGetDebugString.
	 */
	public static final int DBG_OPTIONS = 3;
	public static final int DBG_OPTIONS_DEFAULT = 0;
	public static final int DBG_OPTIONS_NO_PERCENT = 1;
	public static final int DBG_OPTIONS_RT = 2;
	public static final int DBG_OPTIONS_PACKETLOSS_TIMELINE = 4;
	
	public static final int DBG_INFO = 4;
	public static final int DBG_INFO_JSON = 0;
	
	public static final int DBG_HELP = 5;
	
	public static final int DBG_LOG = 6;
	public static final int DBG_LOG_ACTIVE = 0;
	public static final int DBG_LOG_FILTER = 1;
	public static final int DBG_LOG_JSON_IP = 2;
	public static final int DBG_LOG_VOGO_EVENTS_PROJECT = 3;
	
	static final String kID = "id";
	
	// section AccessPoint (AP)
	public static final String kNbChannels = "NbChannels";
	
	/**
	 * Key strings differ from their constant names and mix casing styles ("app_version",
	 * "CanReplay", "files"). A key is matched by its string value, not by the Java name, so
	 * editing a value changes the key for every user of the constant.
	 */
	static final String kAppVersion = "app_version";
	public static final String kBundleVersion = "bundleversion";
	public static final String kDeviceID = "deviceid";
	public static final String kDeviceModel = "devicemodel";
	public static final String kOSVersion = "osversion";
	public static final String kDataSuccess = "datasuccess";
	
	static final String kLiveID = "liveID";
	static final String kUUID = "uuid";
	
	static final String kDescription = "description";
	
	public static final String kCanShare = "CanShare";
	
	static final String kCanReplay = "CanReplay";
	public static final String kCanReplayGlobal = "CanReplayGlobal";
	
	static final String kCanRecord = "CanRecord";
	
	public static final String kSyncStreams = "SyncStreams";
	
	public static final String kFullScreen = "FullScreen";
	
	static final String kWithAudio = "WithAudio";
	
	public static final String kFiles = "files";
	
	public static final String kFileName = "FileName";
	
	public static final String kFileType = "FileType";
	
	public static final String kShareHashtag = "ShareHashtag";
	
	static final String kIP = "IP";
	static final String kPort = "Port";
	
	static final String kMacAddress = "MacAddress";
	
	static final String kServerIP = "Server";
	
	public static final String kTitle = "Title";
	
	static final String kAccessPoint = "AccessPoints";
	
	// section Stats
	static final String kStats = "stats";
	
	static final String kPreviousTimestamp = "previous_timestamp";
	public static final String kCurrentTimestamp = "current_timestamp";
	static final String kTimestamp = "timestamp";
	static final String kStartTimestamp = "start_timestamp";
	
	static final String kLiveCount = "live_count";
	static final String kPauseCount = "pause_count";
	static final String kSlowCount = "slow_count";
	static final String kRecordCount = "record_count";
	static final String kReplayCount = "replay_count";
	
	static final String kStreams = "streams";
	static final String kEventCount = "event_count";
	
	
	static final String kBSSID = "bssid";
	
	static final String kAPName = "Name";
	
	/**
	 * Both arrays start empty. Because they are final, their elements can be replaced but their
	 * length cannot change.
	 */
	static final String[] AP_LIST = new String[] { };
	static final String[] AP_NAMES = new String[] { };
	
	
	/**
	 * This field is private and not final, so only this class can read or reassign it.
	 */
	private static String PrefFileName = "/VOGO/VOGO_LIVE/Preference.txt";
	
	/* SHARED */
	public static final String kclrTransport = "clrTransport";
	public static final String kclrTopHeader = "clrTopHeader";
	public static final String kclrButtonNormal = "clrButtonNormal";
	public static final String kclrButtonSelected = "clrButtonSelected";
	
	public static final String kMainLogo_image = "img_Main_Logo"; 
	public static final String kEvent_image = "img_logo";
	public static final String kEvent_title = "event_title";
	
	public static final String kPlace = "place";
	
	public static final String kSharedPref = "VogoTSharedPref";
	
	public static final String kPartner1_image = "img_partner1";
	public static final String kPartner2_image = "img_partner2";
	public static final String kPartner3_image = "img_partner3";
	public static final String kPartner4_image = "img_partner4";
	
	public static final String kOSType = "ostype";
	
	/**
	 * This mutable flag starts false, and any class in this package can change it, so its value
	 * depends on whichever code wrote it last.
	 */
	static boolean hasWifiScanPermission = false;
	
	static final String API_LOCAL_URL = "http://dev.example/";
	static final String API_LOCAL_PATH = "stats.php";
}
