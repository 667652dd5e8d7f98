/*
 * Drives the full player screen, with its service behind it, through PlayerTestSupport, whose
 * stopAll ends what each test started. Most tests open the player on a configuration file through
 * a VIEW intent and wait until its three channel buttons exist. They then act through view clicks,
 * touch events, context-menu items or JSON datagrams sent to the configuration server's UDP port.
 * Time-dependent behaviour is driven by idling the main looper for set durations. Short real
 * sleeps are added where a position is measured against live.
 */
package com.braderel.playerlib;

import static com.braderel.playerlib.PlayerTestSupport.app;
import static com.teltevan.pfapi.PlatformTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.braderel.coreplayer.ConfigApp;
import com.braderel.coreplayer.Player;
import stubs.configserver.ConfigServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MainPlayerTest {

    /**
     * One helper per test instance; its activity controller is reused by the test that pauses and
     * resumes the screen.
     */
    private final PlayerTestSupport support = new PlayerTestSupport();

    @After
    public void tearDown() {
        support.stopAll();
    }

    /** Opens the player on a configuration file, as a VIEW intent of a file does. */
    private MainPlayer startWithConfigFile() throws Exception {
        // The file is written to the app's own files directory so the player can open it through a
        // file Uri.
        File file = new File(app().getFilesDir(), "config.json");
        FileOutputStream out = new FileOutputStream(file);
        out.write(PlayerTestSupport.CONFIG.getBytes("UTF-8"));
        out.close();
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/json");
        // the manifest's filter hands another app's VIEW of the file to the player
        assertEquals(MainPlayer.class.getName(), app().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        final MainPlayer player = support.startPlayer(view);
        // Channels appear asynchronously after the file is read; waiting for three buttons ensures
        // the configuration is applied before any assertion.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ((LinearLayout) player.findViewById(R.id.channelButtonsLayout)).getChildCount() == 3;
            }
        });
        return player;
    }

    private static void sendToPlayer(String json) throws Exception {
        // Each call sends one datagram to the loopback address on the configuration server's
        // default port, which the running player receives.
        DatagramSocket socket = new DatagramSocket();
        byte[] data = json.getBytes("UTF-8");
        socket.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), ConfigServer.DEFAULT_PORT));
        socket.close();
    }

    @Test
    public void thePlayerScreenBindsToTheServicePlayer() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The Wi-Fi state is set before the start so the player's first check already sees a
        // connection.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        MainPlayer player = support.startPlayer(new Intent());

        // The screen holds the same player object the service exposes, and the engine renders into
        // the screen's surface view.
        assertSame(PlayerService.getPlayer(), player.getPlayer());
        assertSame(player.findViewById(R.id.surface_video), player.getPlayer().core().getSurface());
        assertEquals(Player.State.Rendering, player.getPlayer().core().getState());
        // the Wi-Fi manager reported the connection, asked for location and started roaming
        assertTrue(player.getPlayer().core().isConnectedToNetwork());
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION,
                shadowOf(player).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(RoamingService.class.getName(),
                shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aConfigurationFileGivesChannelsColoursAndControls() throws Exception {
        MainPlayer player = startWithConfigFile();

        LinearLayout buttons = (LinearLayout) player.findViewById(R.id.channelButtonsLayout);
        assertEquals(0xFF0000FF, ((ColorDrawable) buttons.getBackground()).getColor());
        for (int id = 1; id <= 3; id++) {
            // Channel buttons get view id channel id plus 10, so channels 1 to 3 are found as 11
            // to 13.
            View button = buttons.findViewById(id + 10);
            assertEquals(0xFF00FF00, ((ColorDrawable) button.getBackground()).getColor());
        }
        assertEquals(View.VISIBLE, player.findViewById(R.id.recordButton).getVisibility());
        assertEquals(View.VISIBLE, player.mControlButtonsBar.getVisibility());
        assertEquals(View.VISIBLE, player.mSeekbar.getVisibility());
    }

    @Test
    public void theControlButtonsDriveTheEngine() throws Exception {
        final MainPlayer player = startWithConfigFile();
        final Player core = player.getPlayer().core();
        TextView complement = (TextView) player.findViewById(R.id.syncLabelComplement);

        // Play toggles: the first click gives speed 0 and the second 100; slow motion toggles the
        // same way between 40 and 100.
        player.findViewById(R.id.playButton).performClick();
        Thread.sleep(5); // paused, the position falls behind live
        // Idling runs the label refresh posted to the main looper, which then shows the pause
        // text.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, core.getSpeed());
        assertEquals(app().getString(R.string.video_pause), complement.getText().toString());
        player.findViewById(R.id.playButton).performClick();
        assertEquals(100, core.getSpeed());
        player.findViewById(R.id.slowMotionButton).performClick();
        assertEquals(40, core.getSpeed());
        player.findViewById(R.id.slowMotionButton).performClick();
        assertEquals(100, core.getSpeed());

        // Sleeping 50 ms of real time before seeking back gives a lag of at least 50 behind live;
        // seeking forward returns to live.
        Thread.sleep(50);
        player.findViewById(R.id.seekBackButton).performClick();
        assertFalse(core.isLive());
        assertTrue(core.getLiveDesynchronization() >= 50);
        player.findViewById(R.id.seekForwardButton).performClick();
        assertTrue(core.isLive());

        // recording waits for the storage permission
        player.findViewById(R.id.recordButton).performClick();
        // The first click only asks for the permission; only after it is granted does a second
        // click start recording.
        assertFalse(core.isRecording());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(player).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        player.findViewById(R.id.recordButton).performClick();
        assertTrue(core.isRecording());

        // a touch that the system cancels leaves no long press behind to pause the video
        View surface = player.findViewById(R.id.surface_video);
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_CANCEL, 10, 10, 0));
        // Advancing the looper 300 ms lets delayed callbacks from the touch run; the speed staying
        // at 100 shows none of them paused playback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(100, core.getSpeed());
    }

    @Test
    public void fiveTapsShowTheStatisticsAndTheMenuChangesThem() throws Exception {
        MainPlayer player = startWithConfigFile();
        View logo = player.findViewById(R.id.imageVogo);
        for (int i = 0; i < 5; i++)
            logo.performClick();
        assertEquals(1, ConfigAppUi.m_bDisplayStatistics);
        // The debug text lives in a private field of the surface view and is read through
        // reflection.
        Field debug = GStreamerSurfaceView.class.getDeclaredField("mDebugString");
        debug.setAccessible(true);
        Object surface = player.findViewById(R.id.surface_video);
        assertTrue(((String) debug.get(surface)).contains("delta 0 s"));

        ContextMenuBuilder menu = new ContextMenuBuilder(player);
        // The menu is built from the logo view into a ContextMenuBuilder, and the item is passed
        // to onContextItemSelected as a user's pick would be.
        logo.createContextMenu(menu);
        MenuItem delta100 = menu.findItem(ConfigApp.DBG_DELTA_100);
        assertEquals(ConfigApp.DBG_DELTA, delta100.getGroupId());
        player.onContextItemSelected(delta100);
        // The chosen item's id is stored at index DBG_DELTA of the options array; after 200 ms of
        // looper time the debug text shows the new delta.
        assertEquals(ConfigApp.DBG_DELTA_100, ConfigAppUi.m_displayStatisticsOptions[ConfigApp.DBG_DELTA]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(((String) debug.get(surface)).contains("delta 100 s"));
    }

    @Test
    public void subtitlesAndDocumentsAreShown() throws Exception {
        final MainPlayer player = startWithConfigFile();
        final FragmentManager fragments = player.getSupportFragmentManager();
        // No file: PdfRenderer cannot be built under Robolectric (it needs libcore's FileDescriptor),
        // so the fragment only logs that it cannot open the PDF
        sendToPlayer("{\"Filename\":\"/server/docs/plan.pdf\",\"displayAsked\":true}");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return fragments.findFragmentByTag("pdf_renderer_basic") != null;
            }
        });
        Fragment pdf = fragments.findFragmentByTag("pdf_renderer_basic");
        // The PDF fragment sits in the documentLayout container and keeps the path from the
        // message as its filename argument.
        assertEquals(R.id.documentLayout, pdf.getId());
        assertEquals("/server/docs/plan.pdf", pdf.getArguments().getString("filename"));
        // Hiding the control bar first lets the touch on the document show that it brings the bar
        // back.
        player.mControlButtonsBar.setVisibility(View.INVISIBLE);
        pdf.getView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, player.mControlButtonsBar.getVisibility());

        // The image is placed in the app's files directory under the base name of the path the
        // message names, and the player then shows it.
        File image = new File(app().getFilesDir(), "plan.png");
        Files.copy(Paths.get("src/main/res/drawable/camera.png"), image.toPath());
        final TextView subtitle = (TextView) player.findViewById(R.id.subtitle);
        final ImageView document = (ImageView) player.findViewById(R.id.documentImage);

        // Colour 255 is asserted as 0xFFFF0000, and size 4 as 12 once the text size is divided by
        // scaledDensity.
        sendToPlayer("{\"text\":\"Goal!\",\"color\":255,\"size\":4,\"display_delay\":3000}");
        sendToPlayer("{\"Filename\":\"/server/docs/plan.png\",\"displayAsked\":true}");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return subtitle.getVisibility() == View.VISIBLE && document.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("Goal!", subtitle.getText().toString());
        assertEquals(0xFFFF0000, subtitle.getCurrentTextColor());
        assertEquals(12f, subtitle.getTextSize() / app().getResources().getDisplayMetrics().scaledDensity, 0.01);
        assertNotNull(document.getDrawable());
        assertEquals(View.VISIBLE, player.findViewById(R.id.documentLayout).getVisibility());
        // Showing the image removes the PDF fragment.
        assertNull(fragments.findFragmentByTag("pdf_renderer_basic"));

        // a newer subtitle keeps its own delay: the earlier one's hide does not cut it short
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // Timeline: the first subtitle would hide at 3000 ms; this one arrives at about 2000 ms,
        // so at 3500 ms it must still show, and at 5000 ms, 3000 ms after its arrival, it is gone.
        sendToPlayer("{\"text\":\"Again\",\"color\":255,\"display_delay\":3000}");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return subtitle.getText().toString().equals("Again");
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.VISIBLE, subtitle.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.GONE, subtitle.getVisibility());
    }

    @Test
    public void aScreenPausedBeforeTheServiceIsUpBindsOnlyOnResume() throws Exception {
        MainPlayer player = support.startPlayer(new Intent());
        support.activity.pause();
        shadowOf(Looper.getMainLooper()).idle();
        // The STOP action ends the service's player, so the screen resumes below with no player to
        // bind.
        PlayerService.getPlayerService().onStartCommand(new Intent("com.braderel.playerlib.action.STOP"), 0, 2);

        // resumed while no service player exists, then paused again before it comes up
        support.activity.resume();
        support.activity.pause();
        // The service comes up while the screen is paused, and a full second of looper time passes
        // without the paused screen binding.
        support.startRequestedService();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNull(player.getPlayer());

        support.activity.resume();
        // Resuming is what binds the screen to the new service player.
        assertSame(PlayerService.getPlayer(), player.getPlayer());
    }

    @Test
    public void theBackKeyExplainsTheBackgroundPlayerOnce() throws Exception {
        MainPlayer player = startWithConfigFile();

        // The first back press is consumed and opens a dialog whose message ends with the
        // explanation about stopping the service.
        assertTrue(player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith(app().getString(R.string.stopServiceExplanation)));

        player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A second press opens no new dialog and does not finish; only the positive button
        // finishes the screen, once the looper runs.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(player.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isFinishing());
    }
}
