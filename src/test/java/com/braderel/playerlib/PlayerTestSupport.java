/*
 * Test helpers that start MainPlayer and PlayerService under Robolectric and stop them again
 * between tests. startPlayer writes the player's address, opens the activity, gives its video view
 * a real Surface, starts the service the activity requested and waits until the activity holds the
 * service's player. The controllers it creates are kept in the two fields so that stopAll can take
 * the activity down, send the service its stop action and reset the static ConfigAppUi state that
 * would otherwise carry into the next test.
 */
package com.braderel.playerlib;

import static com.teltevan.pfapi.PlatformTestSupport.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.Surface;

import com.braderel.coreplayer.ConfigApp;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/** Starts MainPlayer and PlayerService as the app does, Robolectric playing the system's part. */
class PlayerTestSupport {

    /**
     * JSON player configuration with the global replay and record flags set, two button colour
     * integers and three channels, of which only the channel with id 3 has CanReplay false.
     */
    static final String CONFIG = "{\"CanReplayGlobal\":true,\"CanRecord\":true,"
            + "\"clrButtonNormal\":16711680,\"clrButtonSelected\":65280,\"channels\":["
            + "{\"id\":1,\"Title\":\"Main\",\"CanReplay\":true},{\"id\":2,\"Title\":\"Bench\",\"CanReplay\":true},"
            + "{\"id\":3,\"Title\":\"Goal\",\"CanReplay\":false}]}";

    /**
     * Null until startPlayer runs, which is why stopAll checks it before tearing down.
     */
    ActivityController<MainPlayer> activity;
    ServiceController<PlayerService> service;

    /**
     * The Application of the current Robolectric test, shared by every helper below.
     */
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The player listens on this machine only. */
    static void pointAtThisMachine() {
        // commit writes synchronously, so the address is stored before the activity that reads it
        // is built.
        app().getSharedPreferences("VogoTSharedPref", Context.MODE_PRIVATE).edit()
                .putString("ipaddrConfig", "127.0.0.1").commit();
    }

    /** Plays the system's part for the next service start the app asked for. */
    ServiceController<PlayerService> startRequestedService() {
        // The shadow hands out started-service intents one at a time in request order, so the loop
        // drops any other service the app started before PlayerService; the app must have
        // requested PlayerService, or the queue runs out.
        Intent intent = shadowOf(app()).getNextStartedService();
        while (!intent.getComponent().getClassName().equals(PlayerService.class.getName()))
            intent = shadowOf(app()).getNextStartedService();
        // onCreate runs before onStartCommand (flags 0, startId 1), as the system delivers them,
        // and the controller is kept for the caller.
        service = Robolectric.buildService(PlayerService.class, intent).create().startCommand(0, 1);
        return service;
    }

    /** Opens MainPlayer with intent, starts the service it asks for and waits until it is bound. */
    MainPlayer startPlayer(Intent intent) throws Exception {
        // Runs before the activity is built so the address is already in place when it starts.
        pointAtThisMachine();
        // The caller's intent is retargeted at MainPlayer, so any action or extras it carries are
        // kept.
        intent.setClass(app(), MainPlayer.class).putExtra(Params.HIDE_CGU, true);
        // setup takes the activity through create, start and resume, which is when it asks for the
        // service.
        activity = Robolectric.buildActivity(MainPlayer.class, intent).setup();
        final MainPlayer player = activity.get();
        // the video surface a device gives (Robolectric's holder has none)
        ReflectionHelpers.setField(Shadow.extract(player.findViewById(R.id.surface_video)), "fakeSurfaceHolder",
                new ShadowSurfaceView.FakeSurfaceHolder() {
                    // Created once, so every getSurface call returns the same Surface.
                    private final Surface surface = new Surface(new SurfaceTexture(false));

                    @Override
                    public Surface getSurface() {
                        return surface;
                    }
                });
        // Only after setup has the activity queued its service request.
        startRequestedService();
        // MainPlayer polls for the service's player every 200 ms
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // await idles the main looper and repeats this check until the player is non-null, failing
        // after 10 s.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return player.getPlayer() != null;
            }
        });
        return player;
    }

    /**
     * Stops the activity first, then the service, then resets the static UI fields that outlive a
     * single test.
     */
    void stopAll() {
        if (activity != null)
            activity.pause().stop().destroy();
        // startId 2 follows the startId 1 used when the service was started.
        if (PlayerService.getPlayerService() != null)
            PlayerService.getPlayerService().onStartCommand(
                    new Intent("com.braderel.playerlib.action.STOP"), 0, 2);
        // Static fields keep their values between tests, so these three are reset here to the
        // values the next test expects.
        ConfigAppUi.m_bDisplayStatistics = 0;
        ConfigAppUi.m_displayStatisticsOptions[ConfigApp.DBG_DELTA] = ConfigApp.DBG_DELTA_ALL;
        ConfigAppUi.m_hasShownBackgroundNotification = false;
    }
}
