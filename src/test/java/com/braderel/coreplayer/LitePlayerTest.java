/*
 * Robolectric tests of the LitePlayer that PlayerFactory.create returns, covering: configuration
 * and channels; state, speed, seek and recording with their events; surface binding; and
 * connectivity. Each test gets a fresh player, released in tearDown. Player events reach the
 * listener only when the test idles the main looper with shadowOf(getMainLooper()).idle(), so
 * asserts on them come after that call.
 */
package com.braderel.coreplayer;

import static android.os.Looper.getMainLooper;
import static com.braderel.coreplayer.CoreTestSupport.config;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LitePlayerTest {

    private Application app;
    private LitePlayer player;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The cast fails the test if the factory returns another Player type for this application.
        player = (LitePlayer) PlayerFactory.create(app);
    }

    @After
    public void tearDown() {
        player.release();
    }

    @Test
    public void configurationFileGivesChannelsInIdOrderAndTheCurrentChannel() throws Exception {
        player.setConfiguration(config());
        // Runs any work queued on the main looper before the channels are read.
        shadowOf(getMainLooper()).idle();

        List<Integer> ids = new ArrayList<Integer>();
        for (Channel c : player.getChannels()) {
            ids.add(c.getId());
        }
        assertEquals(Arrays.asList(1, 2, 3), ids);
        assertEquals("Local stadium", player.getConfiguration().getString("place"));

        // Index 1 is channel id 2 because the list is in id order.
        assertTrue(player.setCurrentChannel(player.getChannels().get(1)));
        shadowOf(getMainLooper()).idle();
        assertEquals(2, player.getCurrentChannel().getId());
        // canReplayCurrent follows the current channel: true after switching to id 2, false after
        // switching to the one titled Goal cam.
        assertTrue(player.canReplayCurrent());

        assertTrue(player.setCurrentChannel(player.getChannels().get(2)));
        shadowOf(getMainLooper()).idle();
        assertEquals("Goal cam", player.getCurrentChannel().getTitle());
        assertFalse(player.canReplayCurrent());
    }

    @Test
    public void stateSpeedSeekAndRecordEventsReachTheListenerOnTheMainLooper() throws Exception {
        CoreTestSupport.Recorder recorder = new CoreTestSupport.Recorder();
        player.addEventListener(recorder);
        player.setConfiguration(config());

        assertTrue(player.setState(Player.State.Rendering));
        assertEquals(Player.State.Rendering, player.getState());
        // With speed 0, 200 ms of real time must show up as at least 200 ms of live
        // desynchronization.
        assertTrue(player.setSpeed(0));
        Thread.sleep(200);
        assertFalse(player.isLive());
        assertTrue(player.getLiveDesynchronization() >= 200);

        assertTrue(player.setSpeed(100));
        // backToLive after restoring speed 100 must make isLive true again.
        assertTrue(player.backToLive());
        assertTrue(player.isLive());
        // A seek of -150 leaves the player off live by at least 150.
        assertTrue(player.seek(-150));
        assertFalse(player.isLive());
        assertTrue(player.getLiveDesynchronization() >= 150);

        // The recording goes to the app's cache directory, and the file must exist once stopRecord
        // returns.
        String path = new File(app.getCacheDir(), "record.mp4").getPath();
        assertTrue(player.canRecord() && player.startRecord(path));
        assertTrue(player.isRecording());
        assertTrue(player.stopRecord());
        assertTrue(new File(path).exists());

        // Nothing has been delivered yet: every event so far waits on the main looper until the
        // idle below.
        assertTrue(recorder.types.isEmpty());
        shadowOf(getMainLooper()).idle();
        assertFalse(recorder.offMainLooper);
        assertEquals(3, recorder.last(Player.EventType.StateChanged).getInt(Player.EVENT_STATE));
        assertEquals(100, recorder.last(Player.EventType.SpeedChanged).getInt(Player.EVENT_SPEED));
        // Two SpeedChanged events, one per setSpeed call, the last reporting 100.
        assertEquals(2, Collections.frequency(recorder.types, Player.EventType.SpeedChanged));
        assertEquals(2, Collections.frequency(recorder.types, Player.EventType.PositionChanged));
        // The RecordFileCreated event carries the same path passed to startRecord.
        assertEquals(path, recorder.last(Player.EventType.RecordFileCreated).getString(Player.EVENT_FILENAME));
    }

    @Test
    public void setSurfaceBindsReplacesAndUnbindsASurfaceView() {
        SurfaceView first = surfaceView();
        SurfaceView second = surfaceView();

        assertTrue(player.setSurface(first));
        assertSame(first, player.getSurface());
        assertTrue(player.setSurface(second));
        assertSame(second, player.getSurface());
        // the replaced view's surface going away leaves the new binding alone
        destroySurface(first);
        assertSame(second, player.getSurface());
        // Setting null unbinds and returns true; a second null has nothing to unbind and returns
        // false.
        assertTrue(player.setSurface(null));
        assertNull(player.getSurface());
        assertFalse(player.setSurface(null));
        // Runs any work the binding changes queued before the player is bound again.
        shadowOf(getMainLooper()).idle();

        // a surface destroyed after the player is released no longer reaches the engine
        assertTrue(player.setSurface(first));
        player.release();
        // No assertion follows: the test fails only if this call throws.
        destroySurface(first);
    }

    private static void destroySurface(SurfaceView view) {
        // Iterates over a copy so a callback that unregisters itself during surfaceDestroyed
        // cannot disturb the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(
                ((ShadowSurfaceView.FakeSurfaceHolder) view.getHolder()).getCallbacks())) {
            callback.surfaceDestroyed(view.getHolder());
        }
    }

    /** A SurfaceView whose holder has a Surface, as on a device (Robolectric's holder has none). */
    private SurfaceView surfaceView() {
        final ShadowSurfaceView.FakeSurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            // One Surface per holder, built once, so repeated getSurface calls return the same
            // object.
            private final Surface surface = new Surface(new SurfaceTexture(false));

            @Override
            public Surface getSurface() {
                return surface;
            }
        };
        // getHolder is overridden so the player receives the fake holder, whose callbacks are the
        // ones destroySurface calls.
        SurfaceView view = new SurfaceView(app) {
            @Override
            public SurfaceHolder getHolder() {
                return holder;
            }
        };
        view.setLayoutParams(new ViewGroup.LayoutParams(640, 360));
        return view;
    }

    @Test
    public void connectivityBroadcastReachesTheEngine() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Before any connectivity broadcast the player reports no network.
        assertFalse(player.isConnectedToNetwork());

        // Makes the shadow report a connected Wi-Fi network; the player only notices after the
        // broadcast is sent and the looper idled.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(getMainLooper()).idle();
        assertTrue(player.isConnectedToNetwork());

        // A null active network then reads as disconnected.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(getMainLooper()).idle();
        assertFalse(player.isConnectedToNetwork());

        // a second stop after one start unregisters nothing more
        MinimalWifiManager wifi = new MinimalWifiManager(app, player);
        wifi.start();
        wifi.stop();
        wifi.stop();
    }
}
