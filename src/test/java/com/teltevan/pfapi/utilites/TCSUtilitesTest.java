package com.teltevan.pfapi.utilites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TCSUtilitesTest {

    @Test
    public void pushedMessageReachesTheServiceAsANotification() {
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(app.getPackageName()).putExtra("message", "Gates open at 18:00");
        app.sendOrderedBroadcast(push, null);
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TCSGcmIntentService.class.getName(), started.getComponent().getClassName());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        TCSGcmIntentService service = Robolectric.buildService(TCSGcmIntentService.class, started).create().get();
        service.onHandleIntent(started);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(TCSGcmIntentService.NOTIFICATION_ID);
        assertEquals("Gates open at 18:00", shadowOf(notification).getContentText().toString());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void errorDialogFragmentShowsItsDialog() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        AlertDialog dialog = new AlertDialog.Builder(activity).setMessage("Service unavailable").create();
        TCSErrorDialogFragment fragment = new TCSErrorDialogFragment();
        fragment.setDialog(dialog);

        fragment.show(activity.getFragmentManager(), "error");
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(dialog.isShowing());

        // rotated: the system rebuilds the fragment with no dialog of its own
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(((TCSErrorDialogFragment) controller.get().getFragmentManager().findFragmentByTag("error")).getDialog());
    }
}
