/*
 * Checks the background side of crash detection with Robolectric. It covers which service starts
 * when the main screen is left, how FService raises Alert once per cooldown, how Alert runs the
 * crash actions on its own, how the Bluetooth service turns detection on and off with the
 * connection, and how the widget depends on payment. Services are observed through the shadow
 * application's queues of started and stopped intents, and each read removes one entry.
 */
package com.belvera.lifesaver;

import static com.belvera.lifesaver.Support.app;
import static com.belvera.lifesaver.Support.grant;
import static com.belvera.lifesaver.Support.nextActivity;
import static com.belvera.lifesaver.Support.prefs;
import static com.belvera.lifesaver.Support.reading;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.telephony.SmsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    @Before
    public void setUp() {
        Support.accelerometer();
    }

    private static String nextStartedService() {
        // Takes the oldest started-service intent; null means none is queued, which the crash-off
        // case relies on.
        Intent intent = shadowOf(app()).getNextStartedService();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static String nextStoppedService() {
        // Takes one stopped-service intent; unlike the started helper, this one expects an entry
        // to be queued.
        return shadowOf(app()).getNextStoppedService().getComponent().getClassName();
    }

    private static ActivityController<MainActivity> leaveMainScreen() {
        // Runs the activity to resumed and then to stopped, which is when the tests expect
        // background detection to begin.
        return Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
    }

    private static void forgetStoppedServices() {
        // The loop condition does the work: each call consumes one queued stop until none remain,
        // so later assertions see only new stops.
        while (shadowOf(app()).getNextStoppedService() != null) {
            // the services that the main screen stopped before
        }
    }

    @Test
    public void leavingTheMainScreenStartsDetectionOnlyWhenItIsOn() {
        ActivityController<MainActivity> main = leaveMainScreen();
        // Crash detection is on without any saved setting, so leaving the screen starts FService.
        assertEquals(FService.class.getName(), nextStartedService());
        // The main screen's own listener rests while FService listens.
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        assertFalse(shadowOf(sensors).hasListener(main.get()));
        forgetStoppedServices();
        // Returning to the screen must stop FService and take the sensor back.
        main.restart();
        assertEquals(FService.class.getName(), nextStoppedService());
        assertTrue(shadowOf(sensors).hasListener(main.get()));

        // With the switch off, leaving the screen starts nothing.
        prefs().edit().putBoolean("crashswitch", false).commit();
        leaveMainScreen();
        assertNull(nextStartedService());
    }

    @Test
    public void serviceStartsAlertOncePerCooldown() {
        ServiceController<FService> controller = Robolectric.buildService(FService.class).create().startCommand(0, 1);
        // startCommand must have moved the service to the foreground with a notification.
        assertTrue(shadowOf(controller.get()).getLastForegroundNotification() != null);
        // 100 on one axis is about 10.2 g, which is over the default of 8.
        reading(100f);
        Intent alert = nextActivity();
        assertEquals(Alert.class.getName(), alert.getComponent().getClassName());
        assertTrue((alert.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // A second impact inside the cooldown starts nothing.
        reading(100f);
        assertNull(nextActivity());
        // Four seconds outlasts the 3000 ms cooldown, so the next impact raises the alert again.
        Support.wait(4);
        reading(100f);
        assertEquals(Alert.class.getName(), nextActivity().getComponent().getClassName());

        controller.destroy();
        SensorManager manager = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        // destroy must release the sensor listener.
        assertFalse(shadowOf(manager).hasListener(controller.get()));
    }

    @Test
    public void alertRunsTheCrashActions() {
        grant(Manifest.permission.SEND_SMS);
        prefs().edit().putBoolean("smsswitch", true).putString("sms", "Help").putString("smsnum", "111").commit();
        // Alert on its own, with no main screen, sends the saved SMS to the saved number.
        Robolectric.buildActivity(Alert.class).setup();
        assertEquals("111", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
    }

    @Test
    public void bluetoothConnectionStartsAndStopsDetection() throws Exception {
        // With Bluetooth on and crash detection off, leaving the screen starts BluetoothService
        // instead of FService.
        prefs().edit().putBoolean("blue", true).putBoolean("crashswitch", false).commit();
        leaveMainScreen();
        assertEquals(BluetoothService.class.getName(), nextStartedService());

        forgetStoppedServices();
        BluetoothService service = Robolectric.buildService(BluetoothService.class).create().startCommand(0, 1).get();
        // The notification is kept before the broadcasts so its contentIntent can be checked at
        // the end.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        app().sendBroadcast(new Intent("android.bluetooth.device.action.ACL_CONNECTED"));
        // idle runs the main looper so the registered receiver gets the broadcast.
        Support.idle();
        assertEquals(FService.class.getName(), nextStartedService());
        app().sendBroadcast(new Intent("android.bluetooth.device.action.ACL_DISCONNECTED"));
        Support.idle();
        assertEquals(FService.class.getName(), nextStoppedService());

        // Tapping the notification reaches BluetoothR, which stops the service.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(BluetoothR.class.getName(), tap.getComponent().getClassName());
        new BluetoothR().onReceive(app(), tap);
        assertEquals(BluetoothService.class.getName(), nextStoppedService());
    }

    @Test
    public void widgetIsAPaidFeature() {
        // Without the payed flag, adding the widget only shows a toast.
        shadowOf(AppWidgetManager.getInstance(app())).createWidget(WidgetP.class, R.layout.widget);
        assertEquals("Payed feature", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paidWidgetButtonStartsBackgroundDetection() {
        prefs().edit().putBoolean("payed", true).commit();
        AppWidgetManager manager = AppWidgetManager.getInstance(app());
        int widget = shadowOf(manager).createWidget(WidgetP.class, R.layout.widget);
        // The click goes out as a broadcast, and idle delivers it before the started service is
        // checked.
        shadowOf(manager).getViewFor(widget).findViewById(R.id.wib).performClick();
        Support.idle();
        assertEquals(FService.class.getName(), nextStartedService());
    }
}
