/*
 * Checks that the application component hands back the running app itself, that the bus component
 * returns one shared bus across calls, and that Gimbal place monitoring is already on.
 */
package com.soltatix.soltatix;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.gimbal.android.PlaceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The manifest's SoltaTixApp has started before the test runs. */
@RunWith(RobolectricTestRunner.class)
public class SoltaTixAppTest {

    @Test
    public void startBuildsComponentsAndStartsBeaconMonitoring() {
        SoltaTixApp app = (SoltaTixApp) RuntimeEnvironment.getApplication();
        assertSame(app, SoltaTixApp.getApplicationComponent().application());
        // assertSame on two calls fails if each call builds a new bus.
        assertSame(app.getBusComponent().bus(), app.getBusComponent().bus());
        assertTrue(PlaceManager.getInstance().isMonitoring());
    }
}
