/*
 * Static helpers that every test reaches through the one Robolectric application. They cover its
 * shared preferences, permissions and started activities, and its toasts and dialogs. They also
 * drive the main looper. Sensor readings go to registered listeners, and the looper is then idled,
 * so posted work has run when a helper returns.
 */
package com.belvera.lifesaver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** What the tests share: the app's preferences, permissions, sensor readings, dialogs, toasts. */
final class Support {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        // Tests see the app's values only if "sharedPrefs" is the file the app writes; any other
        // name makes every read return its default.
        return app().getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
    }

    static void grant(String... permissions) {
        shadowOf(app()).grantPermissions(permissions);
    }

    /** The phone's accelerometer, which Robolectric's SensorManager lacks until it is added. */
    static Sensor accelerometer() {
        SensorManager manager = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer found here is reused, so repeated calls never add a second sensor.
        Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor == null) {
            sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
            shadowOf(manager).addSensor(sensor);
        }
        return sensor;
    }

    /** An accelerometer reading of metersPerSecond2 on one axis. */
    static void reading(float metersPerSecond2) {
        SensorManager manager = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        // The whole value goes on the x axis, with y and z at zero.
        shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer()).setValues(new float[]{metersPerSecond2, 0, 0}).build());
        // Runs what the listeners posted to the main looper, so the effects of the reading are
        // visible once this returns.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void wait(int seconds) {
        // Advances the main looper's clock by the given seconds and runs tasks that come due;
        // wait(10) fires a task delayed by 10 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static Intent nextActivity() {
        // getNextStartedActivity removes the intent it returns, so each call gives the next one,
        // or null once none are left.
        return shadowOf(app()).getNextStartedActivity();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The newest shown dialog that holds the text, or null. */
    static Dialog dialog(String text) {
        // Searches from the end of the shown list, so when several dialogs hold the text the most
        // recently shown one wins.
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog dialog = ShadowDialog.getShownDialogs().get(i);
            if (holds(dialog.getWindow().getDecorView(), text)) {
                return dialog;
            }
        }
        return null;
    }

    private static boolean holds(View view, String text) {
        // contains rather than equals, so a fragment of a longer message is enough to match.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (holds(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
