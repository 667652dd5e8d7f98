/*
 * Converts a map of string settings into a typed Android Bundle that can travel as launch extras.
 * Each accepted key belongs to exactly one of three groups: boolean, int or string. getExtras
 * checks each map entry against those groups and stores it with the matching Bundle type. A key
 * outside every group makes the whole conversion fail.
 */
package com.braderel.playerlib;

import android.os.Bundle;

import java.util.Map;

public class Params
{
    /**
     * Keys shared by the launch extras and by the readers in PlayerService and RichPlayer, which
     * look values up by these exact strings, case included.
     */
    static public final String PRIMARY_COLOR             = "primaryColor";
    static public final String SECONDARY_COLOR           = "secondaryColor";
    static public final String REMOTE_URL                = "remoteUrl";
    static public final String WITH_STATS                = "withStats";
    static public final String DEFAULT_TEXT              = "defaultText";
    static public final String BACKGROUND                = "background";
    static public final String QUIT_TEXT                 = "quitText";
    static public final String DEFAULT_TEXT_HIDDEN       = "defaultTextHidden";
    static public final String CONNECTING_TEXT           = "connectingText";
    static public final String DIALOG_ICON               = "dialogIcon";
    static public final String BACKGROUND_NOTIFICATION_ICON     = "backgroundNotificationIcon";
    static public final String HIDE_CGU                  = "CguHidden";
    static public final String BACKGROUND_NOTIFICATION_MESSAGE  = "backgroundNotificationMessage";
    static public final String BACKGROUND_NOTIFICATION_COLOR    = "backgroundNotificationColor";
    static public final String PLAYER_TITLE              = "playerTitle";
    static public final String SPONSOR1                  = "sponsor1";
    static public final String SPONSOR2                  = "sponsor2";
    static public final String SPONSOR3                  = "sponsor3";
    static public final String SPONSOR4                  = "sponsor4";
    static public final String SPONSOR5                  = "sponsor5";
    static public final String MAIN_LOGO                 = "mainLogo";
    static public final String PREFERRED_SSID            = "preferredSSID";
    static public final String VOGO_EVENTS_PROJECT_ID    = "vogoEventsProjectId";
    static public final String AUTO_FULLSCREEN           = "autoFullscreen";


    /**
     * True for the keys whose values are stored as int: both colors, the notification color and
     * the events project id. A null key throws NullPointerException here rather than returning
     * false.
     */
    public static boolean isInt(final String paramKey)
    {
        return (paramKey.equals(PRIMARY_COLOR) ||
                paramKey.equals(SECONDARY_COLOR) ||
                paramKey.equals(BACKGROUND_NOTIFICATION_COLOR) ||
                paramKey.equals(VOGO_EVENTS_PROJECT_ID) );
    }

    /**
     * True for the keys whose map values are parsed as booleans.
     */
    public static boolean isBoolean(final String paramKey)
    {
        return (paramKey.equals(WITH_STATS) ||
                paramKey.equals(DEFAULT_TEXT_HIDDEN) ||
                paramKey.equals(HIDE_CGU) ||
                paramKey.equals(AUTO_FULLSCREEN) );
    }

    /**
     * True for the keys whose values are copied into the Bundle unchanged, such as image paths,
     * texts and the remote URL.
     */
    public static boolean isString(final String paramKey)
    {
        return (paramKey.equals(DEFAULT_TEXT) ||
                paramKey.equals(BACKGROUND) ||
                paramKey.equals(QUIT_TEXT) ||
                paramKey.equals(CONNECTING_TEXT) ||
                paramKey.equals(DIALOG_ICON) ||
                paramKey.equals(BACKGROUND_NOTIFICATION_ICON) ||
                paramKey.equals(BACKGROUND_NOTIFICATION_MESSAGE) ||
                paramKey.equals(PLAYER_TITLE) ||
                paramKey.equals(SPONSOR1) ||
                paramKey.equals(SPONSOR2) ||
                paramKey.equals(SPONSOR3) ||
                paramKey.equals(SPONSOR4) ||
                paramKey.equals(SPONSOR5) ||
                paramKey.equals(MAIN_LOGO) ||
                paramKey.equals(PREFERRED_SSID) ||
                paramKey.equals(REMOTE_URL) );
    }

    /**
     * Boolean values become true only for "true" in any letter case, so "yes" gives false. Int
     * values must be plain decimal: "-16776961" is stored as that int, while "#FF0000" or a null
     * value throws NumberFormatException. An unlisted key throws IllegalArgumentException, and the
     * Bundle built so far is then lost.
     */
    public static Bundle getExtras(Map<String, String> map)
    {
        Bundle res = new Bundle();

        for (String key: map.keySet())
        {
            if (isBoolean(key))
                res.putBoolean(key, Boolean.valueOf(map.get(key)));
            else if (isInt(key))
                res.putInt(key, Integer.valueOf(map.get(key)));
            else if (isString(key))
                res.putString(key, map.get(key));
            else
                throw new IllegalArgumentException("Unknown extra ! Please add the extra to one of the isSomething functions.");
        }

        return res;
    }
}
