package com.braderel.coreplayer;

import android.content.Context;
import android.os.Handler;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Each call builds a new LitePlayer. Nothing is shared between calls.
 */
public class PlayerFactory {
    public static Player create(Context context) {
        return new LitePlayer(context);
    }

    public interface ScanListener {
        void onScanComplete(boolean found);
    }

    /**
     * Uses a 5000 ms timeout.
     */
    public static boolean scan(Context context, String listeningIP, ScanListener scanListener) {
        return scan(context, scanListener, 5000, listeningIP);
    }

    /**
     * Starts a temporary player listening on listeningIP. It reports true once a config lists at
     * least one channel, or false when timeoutInMs passes first. Both results are posted to the
     * main looper, where the temporary player is released. Returns whether the Listening state was
     * accepted.
     */
    public static boolean scan(final Context context, final ScanListener scanListener, final int timeoutInMs, final String listeningIP) {
        final Handler mainLoopHandler = new Handler(context.getMainLooper());
        final Player player = PlayerFactory.create(context);
        player.setListeningIP(listeningIP);
        final Timer timeOutTimer = new Timer();
        timeOutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread. The release and the callback are moved to the main
                // thread, behind the events the stop raised.
                player.setState(Player.State.Stopped);
                mainLoopHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        player.release();
                        scanListener.onScanComplete(false);
                        ToolKit.cleanAndPurge(timeOutTimer);
                    }
                });
            }
        }, timeoutInMs);
        Player.EventListener listener = new Player.EventListener() {
            @Override
            public void onEvent(Player player, Player.EventType eventType, JSONObject eventData) {
                if (eventType == Player.EventType.ConfigChanged) {
                    List<? extends Channel> channels = player.getChannels();
                    // A ConfigChanged event with no channels keeps waiting for the timeout.
                    if (channels.size() > 0) {
                        player.setState(Player.State.Stopped);
                        // Cancelling before posting keeps a pending timeout from also reporting
                        // false.
                        ToolKit.cleanAndPurge(timeOutTimer);
                        mainLoopHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                player.release();
                                scanListener.onScanComplete(true);
                            }
                        });
                    }
                }
            }
        };
        player.addEventListener(listener);
        return player.setState(Player.State.Listening);
    }
}
