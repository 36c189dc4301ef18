/*
 * Robolectric tests of what launching MainActivity sets up and how the background service is kept
 * alive. launch() is shared with the other test classes: it builds MainActivity from the
 * launcher's MAIN/LAUNCHER intent and runs setup(), so every test starts from a normal cold start.
 * The tests check the window flag, the content view and the dialogs shown. They also check that
 * SimpleService is started once and that MyReceiver is registered for time-tick and screen
 * broadcasts. Finally, destroying the activity must send a restart broadcast to MyReceiver, which
 * starts the service again.
 */
package com.dorsatix.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dorsatix.store.service.MyReceiver;
import com.dorsatix.store.service.SimpleService;
import com.dorsatix.store.util.DownLoadTipsDialog;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** Launch and the background service. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts MainActivity as the launcher does. */
    static ActivityController<MainActivity> launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() takes the activity through create, start and resume and makes it visible, so
        // dialogs shown in those callbacks are already in ShadowDialog when it returns.
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    /**
     * Each call pops one recorded start, so a later call sees only later starts; it returns null
     * when none is left.
     */
    private Intent nextStartedService() {
        return shadowOf(app).getNextStartedService();
    }

    /**
     * True only if a MyReceiver is registered with a filter holding all three actions. MyReceiver
     * ignores the action, so the filter alone limits when it fires.
     */
    private boolean receiverRegistered() {
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver instanceof MyReceiver && wrapper.intentFilter.hasAction(Intent.ACTION_TIME_TICK)
                    && wrapper.intentFilter.hasAction(Intent.ACTION_SCREEN_OFF)
                    && wrapper.intentFilter.hasAction(Intent.ACTION_SCREEN_ON)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void launchShowsSplashReactViewAndFirstConsentDialog() {
        MainActivity activity = launch().get();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof RNGestureHandlerEnabledRootView);
        // The static field points at the launched activity; ScanTest reads permission requests
        // through it.
        assertSame(activity, MainApplication.mContext);
        // the splash dialog first, the consent dialog on top
        assertTrue(ShadowDialog.getShownDialogs().get(0).isShowing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof DownLoadTipsDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(SimpleService.class.getName(), nextStartedService().getComponent().getClassName());
        assertTrue(receiverRegistered());
    }

    @Test
    public void launchStartsNoSecondServiceWhenOneRuns() {
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, SimpleService.class);
        // Lists SimpleService as already running before the launch.
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        MainActivity activity = launch().get();
        assertNull(nextStartedService());
        // Pins down that isServiceRunning with the bare name returns false for this list, while
        // launch still starts no service.
        assertFalse(activity.isServiceRunning("SimpleService"));
    }

    @Test
    public void broadcastsRestartAndStopStopsTheService() {
        ActivityController<MainActivity> controller = launch();
        // Drops the start made by launch, so the next poll sees only the start caused by the
        // broadcast.
        nextStartedService();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Broadcasts are delivered on the main looper, which must run before the start is
        // recorded.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SimpleService.class.getName(), nextStartedService().getComponent().getClassName());

        controller.pause().stop().destroy();
        // Index 1 because the restart broadcast is the second one sent, after SCREEN_ON above.
        Intent restart = shadowOf(app).getBroadcastIntents().get(1);
        assertEquals("restartservice", restart.getAction());
        assertEquals(MyReceiver.class.getName(), restart.getComponent().getClassName());
        // Destroy unregisters the receiver, yet the restart broadcast still reaches MyReceiver
        // because its intent names the receiver class.
        assertFalse(receiverRegistered());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SimpleService.class.getName(), nextStartedService().getComponent().getClassName());

        // Static, so the service can be stopped without an activity instance.
        MainActivity.stopService();
        assertEquals(SimpleService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
