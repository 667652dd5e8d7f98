/*
 * Runs the player as a started foreground service and keeps its one RichPlayer for as long as it
 * runs. Callers use the static start and stop methods, which send intents tagged with an action;
 * onStartCommand routes those to handleActionStart or handleActionStop. Starting syncs
 * preferences, reads notification settings from the extras, creates and wires the player once and
 * posts the ongoing notification. Stopping releases the player. The static mPlayerService
 * reference lets other code reach the running player through getPlayer without binding. Core
 * events come back through onEvent: a configuration change rebuilds the notification, and a
 * background timeout stops the service.
 */
package com.braderel.playerlib;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.braderel.coreplayer.Player;

import org.json.JSONObject;

public class PlayerService extends Service implements Player.EventListener
{
    private static final String LOG_TAG = PlayerService.class.getSimpleName();
    /**
     * startForeground always uses this id, so each rebuild replaces the single ongoing
     * notification instead of adding another.
     */
    public static final int PLAYER_SERVICE_NOTIFICATION_ID = 6875;

    private static final String ACTION_START = "com.braderel.playerlib.action.START";
    private static final String ACTION_STOP = "com.braderel.playerlib.action.STOP";
    /**
     * Used both when the channel is created and when the notification is built, so the two values
     * must match.
     */
    private static final String PLAYER_NOTIFICATION_CHANNEL = "VogoNotificationChannel";

    /**
     * Set on start and cleared on stop; getPlayer and getPlayerService return null before the
     * first start and after a stop.
     */
    private static PlayerService mPlayerService = null;

    private RichPlayer mPlayer;
    private int mNotificationColor = 0;
    private String mNotificationIconPath;
    private String mDialogIconPath;
    private String mPlayerTitle;
    private String mBackgroundNotificationMessage;
    /**
     * 0 means not set; readExtras replaces it with the value from ConfigAppUi.
     */
    private int mProjectId = 0;

    public static RichPlayer getPlayer() {
        return mPlayerService != null ? mPlayerService.mPlayer : null;
    }

    public static PlayerService getPlayerService() {
        return mPlayerService;
    }

    /**
     * All extras of srcIntent are forwarded, so they reach both the service's readExtras and the
     * player's readExtras.
     */
    public static void start(Context context, Intent srcIntent)
    {
        Log.d(LOG_TAG, "start");

        Intent intent = new Intent(context, PlayerService.class);
        intent.setAction(ACTION_START);
        if (srcIntent.getExtras() != null)
            intent.putExtras(srcIntent.getExtras());
        context.startService(intent);
    }

    /**
     * Stopping also goes through startService, so it runs in onStartCommand. If the service is not
     * running, this creates it only to tear it down again at once.
     */
    public static void stop(Context context)
    {
        Log.d(LOG_TAG, "stop");

        Intent intent = new Intent(context, PlayerService.class);
        intent.setAction(ACTION_STOP);
        context.startService(intent);
    }

    /**
     * A null intent or an unknown action does nothing. START_NOT_STICKY keeps the system from
     * recreating the service on its own after its process is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.d(LOG_TAG,"onStartCommand");

        if (intent != null)
        {
            final String action = intent.getAction();
            if (ACTION_START.equals(action))
            {
                handleActionStart(intent.getExtras());
            }
            else if (ACTION_STOP.equals(action))
            {
                handleActionStop();
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Binding is not supported; clients use the static getters.
        return null;
    }

    /**
     * A second start while the player exists only updates the service's notification fields; the
     * player, its extras and the notification are left as they are.
     */
    private void handleActionStart(Bundle extras)
    {
        Log.d(LOG_TAG,"handleActionStart" + (null == mPlayer ? "" : " Player already started"));

        ConfigAppUi.SyncPreferences(this);

        // Assigned before startForegroundNotification runs, because that method reaches the player
        // through the static getPlayer().
        mPlayerService = this;
        // Read before the player is created so that mProjectId is resolved when it is passed to
        // the core.
        readExtras(extras);

        if (mPlayer == null)
        {
            mPlayer = new RichPlayer(this);
            // The player keeps its own copy of these extras; the notification later gives that
            // copy to the MainPlayer intent.
            mPlayer.readExtras(extras);

            mPlayer.core().setListeningIP(ConfigAppUi.m_ipaddrConfig);
            mPlayer.core().setVogoEventsProject(mProjectId);
            mPlayer.core().addEventListener(this);

            startForegroundNotification(false);
        }
    }

    /**
     * Detaching the listener first keeps onEvent, which dereferences mPlayer, from running on a
     * released or nulled player.
     */
    private void handleActionStop() {
        Log.d(LOG_TAG,"handleActionStop");

        ConfigAppUi.SyncPreferences(this);

        // A stop with no running player only clears the static reference and stops the service.
        if (mPlayer != null)
        {
            mPlayer.core().removeEventListener(this);
            mPlayer.core().release();
            mPlayer = null;

            stopForeground(true);
        }
        stopSelf();
        // Cleared last, so getPlayer returns null from here on.
        mPlayerService = null;
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(PLAYER_NOTIFICATION_CHANNEL, name, importance);
            // Register the channel with the system; you can't change the importance or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * The stop action is added first (index 0) and play second (index 1).
     * setShowActionsInCompactView(0, 1) refers to those positions, so reordering addAction changes
     * the compact view. Both PendingIntents use request code 0 with FLAG_UPDATE_CURRENT, so each
     * rebuild refreshes the extras carried by the existing MainPlayer intent. The content tap and
     * the play action share that same intent.
     */
    private static Notification buildNotification(Context context,
                                                  Bundle extras,
                                                  String notificationMsg, String playerTitle,
                                                  int smallIcon, int color,
                                                  boolean isExplicit)
    {
        Intent startMainPlayerIntent = new Intent(context, MainPlayer.class);
        if (extras != null)
        {
            startMainPlayerIntent.putExtras(extras);
        }
        PendingIntent startMainPlayerPending = PendingIntent.getActivity(context, 0, startMainPlayerIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent stopServiceIntent = new Intent(context, PlayerService.class);
        stopServiceIntent.setAction(ACTION_STOP);
        PendingIntent stopServicePending = PendingIntent.getService(context, 0, stopServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, PLAYER_NOTIFICATION_CHANNEL);
        builder.setContentTitle(playerTitle);
        builder.setContentText(notificationMsg);
        builder.setSmallIcon(smallIcon);
        builder.setColor(color);
        builder.addAction(R.drawable.notification_stop, context.getResources().getString(R.string.stopVogoService), stopServicePending);
        builder.addAction(R.drawable.notification_play, context.getResources().getString(R.string.startVogoService), startMainPlayerPending);
        builder.setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle().setShowActionsInCompactView(0, 1));
        builder.setWhen(System.currentTimeMillis());
        builder.setLocalOnly(true);
        builder.setContentIntent(startMainPlayerPending);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);

        // Only an explicit notification vibrates and dismisses itself when tapped.
        if (isExplicit)
        {
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
            builder.setAutoCancel(true);
        }

        return builder.build();
    }

    /**
     * The explicit form is honoured only once, tracked by a flag in ConfigAppUi that
     * showToastNotification also sets. For example, the first explicit call sets the flag and
     * vibrates, and a later explicit call is built as non-explicit. getPlayer() must be non-null
     * here, which means the static reference and the player are both set.
     */
    public void startForegroundNotification(boolean isExplicit)
    {
        if (ConfigAppUi.m_hasShownBackgroundNotification) {
            isExplicit = false;
        }
        if (isExplicit) {
            ConfigAppUi.m_hasShownBackgroundNotification = true; // mark the fact the notification is already displayed (so no other will be displayed in future)
        }

        // Called on every build so that the channel exists before the notification is posted on
        // API 26+.
        createNotificationChannel();

        Notification notif = buildNotification(this, getPlayer().getExtras(),
                getBackgroundNotificationMessage(), getPlayerTitle(),
                getNotificationIcon(), getNotificationColor(),
                isExplicit);
        // Moves the service to the foreground.
        startForeground(PLAYER_SERVICE_NOTIFICATION_ID, notif);
    }

    /**
     * Only keys that are present overwrite a field; values from an earlier start stay in place
     * when a later start omits them.
     */
    private void readExtras(Bundle extras)
    {
        if (extras != null)
        {
            if (extras.containsKey(Params.DIALOG_ICON))
                setDialogIcon(extras.getString(Params.DIALOG_ICON));

            if (extras.containsKey(Params.BACKGROUND_NOTIFICATION_ICON))
                setNotificationIcon(extras.getString(Params.BACKGROUND_NOTIFICATION_ICON));

            if (extras.containsKey(Params.BACKGROUND_NOTIFICATION_MESSAGE))
                setBackgroundNotificationMessage(extras.getString(Params.BACKGROUND_NOTIFICATION_MESSAGE));

            if (extras.containsKey(Params.BACKGROUND_NOTIFICATION_COLOR))
                setNotificationColor(extras.getInt(Params.BACKGROUND_NOTIFICATION_COLOR, 0));

            if (extras.containsKey(Params.PLAYER_TITLE))
                setPlayerTitle(extras.getString(Params.PLAYER_TITLE));

            if (extras.containsKey(Params.VOGO_EVENTS_PROJECT_ID))
                mProjectId = extras.getInt(Params.VOGO_EVENTS_PROJECT_ID, 0);
        }
        // A project id of 0, whether missing or passed explicitly, falls back to the value in
        // ConfigAppUi, also when there are no extras at all.
        if (mProjectId == 0)
            mProjectId = ConfigAppUi.m_vogoEventsProject;
    }

    private int getNotificationIcon()
    {
        // ToolKitExtended resolves the stored path to a resource id, and the white logo drawable
        // is passed as the fallback.
        return ToolKitExtended.getResourceIdFromPath(this, mNotificationIconPath, R.drawable.vogo_logo_reducted_all_white);
    }

    private void setNotificationIcon(String iconPath)
    {
        mNotificationIconPath = iconPath;
    }

    private String getBackgroundNotificationMessage()
    {
        // Without a message from the extras, the string resource text is used.
        return mBackgroundNotificationMessage != null ? mBackgroundNotificationMessage : getString(R.string.backgroundNotificationMessage);
    }

    private void setBackgroundNotificationMessage(String msg)
    {
        mBackgroundNotificationMessage = msg;
    }

    private int getDialogIcon()
    {
        return ToolKitExtended.getResourceIdFromPath(this, mDialogIconPath, R.drawable.vogo);
    }

    private void setDialogIcon(String iconPath)
    {
        mDialogIconPath = iconPath;
    }

    /**
     * 0 means unset, whether omitted or passed explicitly, and gives the player's primary color.
     * That color can change through a ConfigChanged update, so this needs a running player.
     */
    public int getNotificationColor()
    {
        return mNotificationColor != 0 ? mNotificationColor : getPlayer().getPrimaryColor();
    }

    public void setNotificationColor(int rgbcolor)
    {
        mNotificationColor = rgbcolor;
    }

    public void setPlayerTitle(String title)
    {
        mPlayerTitle = title;
    }

    public String getPlayerTitle()
    {
        // Without a title from the extras, the app name is used.
        return mPlayerTitle != null ? mPlayerTitle : getString(R.string.app_name);
    }

    @Override
    public void onEvent(Player player, Player.EventType eventType, JSONObject eventData) {
        switch (eventType)
        {
            case ConfigChanged:
                mPlayer.updateConfiguration(eventData);
                startForegroundNotification(false);
                break;

            case TimeoutInBackground:
                stop(this);
                break;

            default:
                break;
        }
    }

    /**
     * Shares the one-time flag with startForegroundNotification, so once either the toast or an
     * explicit notification has appeared, neither shows again.
     */
    public void showToastNotification()
    {
        if (!ConfigAppUi.m_hasShownBackgroundNotification) {
            ConfigAppUi.m_hasShownBackgroundNotification = true; // mark the fact the toast is already displayed (so no other will be displayed in future)

            // Show a notification of this event to the user
            Toast.makeText(getApplicationContext(), getBackgroundNotificationMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public void scheduleNotification()
    {
        if (!ConfigAppUi.m_hasShownBackgroundNotification) {
        }
    }
}
