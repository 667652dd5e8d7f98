/*
 * Starts the player service through PlayerService.start and the test helper's pending start,
 * calling pointAtThisMachine first in both tests. One test checks the foreground notification, its
 * two actions, and the colour refresh after a new configuration. The other checks the
 * events-project preference, which is used when the start intent carries no extras.
 */
package com.braderel.playerlib;

import static com.braderel.playerlib.PlayerTestSupport.app;
import static com.teltevan.pfapi.PlatformTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPendingIntent;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PlayerServiceTest {

    private final PlayerTestSupport support = new PlayerTestSupport();

    @After
    public void tearDown() {
        support.stopAll();
    }

    @Test
    public void theForegroundNotificationOpensThePlayerAndStopsTheService() throws Exception {
        PlayerTestSupport.pointAtThisMachine();
        PlayerService.start(app(), new Intent().putExtra(Params.PLAYER_TITLE, "Match"));
        // The helper creates the service from the start request, and get() yields that instance.
        final PlayerService service = support.startRequestedService().get();

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Match", notification.extras.getString(Notification.EXTRA_TITLE));
        // The notification uses the default colour constant until a configuration sets one.
        assertEquals(ConfigAppUi.VOGO_BLUE, notification.color);
        assertEquals(2, notification.actions.length);
        // Action 1 opens the player screen with the start extras; action 0 is a service intent,
        // used below to stop.
        ShadowPendingIntent open = shadowOf(notification.actions[1].actionIntent);
        assertTrue(open.isActivityIntent());
        assertEquals(MainPlayer.class.getName(), open.getSavedIntent().getComponent().getClassName());
        assertEquals("Match", open.getSavedIntent().getStringExtra(Params.PLAYER_TITLE));

        // a new configuration refreshes the notification's colour
        PlayerService.getPlayer().core().setConfiguration("{\"clrButtonNormal\":255}");
        // Colour 255 in clrButtonNormal reaches the notification as 0xFFFF0000, and the update is
        // asynchronous, hence the polling.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(service).getLastForegroundNotification().color == 0xFFFF0000;
            }
        });

        ShadowPendingIntent stop = shadowOf(notification.actions[0].actionIntent);
        assertTrue(stop.isServiceIntent());
        // Delivering the stop action's intent clears the static player, stops the service itself
        // and ends the foreground state.
        service.onStartCommand(stop.getSavedIntent(), 0, 2);
        assertNull(PlayerService.getPlayer());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void aStartWithoutExtrasTakesTheConfiguredEventsProject() throws Exception {
        PlayerTestSupport.pointAtThisMachine();
        // With no extras in the start intent, the project id comes from this preference and shows
        // up in the debug text.
        app().getSharedPreferences("VogoTSharedPref", Context.MODE_PRIVATE).edit().putInt("vogoEventsProject", 42).commit();
        PlayerService.start(app(), new Intent());
        support.startRequestedService();
        assertTrue(PlayerService.getPlayer().core().getDebugInfos().contains("events project 42"));
    }
}
