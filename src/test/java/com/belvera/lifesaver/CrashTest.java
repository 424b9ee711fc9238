/*
 * Drives MainActivity's crash actions under Robolectric: accelerometer impacts, the manual crash
 * button, the saved crash file, SMS, the phone call and the voice assistant. setUp grants location
 * and SMS permission and saves an enabled SMS with a body and a first number, so each test only
 * changes what it checks. Results are read from the shadow SmsManager's last sent message, from
 * toasts, from the next started activity and from the .txt files in the external files directory.
 */
package com.belvera.lifesaver;

import static com.belvera.lifesaver.Support.dialog;
import static com.belvera.lifesaver.Support.grant;
import static com.belvera.lifesaver.Support.nextActivity;
import static com.belvera.lifesaver.Support.prefs;
import static com.belvera.lifesaver.Support.reading;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.telephony.SmsManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CrashTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.SEND_SMS);
        prefs().edit().putBoolean("smsswitch", true).putString("sms", "Help").putString("smsnum", "111").commit();
        Support.accelerometer();
        // Cleared so that a message left over from earlier work cannot satisfy an assertion.
        sms().clearLastSentTextMessageParams();
    }

    private MainActivity launch() {
        // Kept in the field because crashFiles reads this activity's directory.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity;
    }

    private static ShadowSmsManager sms() {
        return shadowOf(SmsManager.getDefault());
    }

    private File[] crashFiles() {
        // listFiles returns null when the directory cannot be listed, and that case counts as no
        // files.
        File[] files = activity.getExternalFilesDir(null).listFiles((dir, name) -> name.endsWith(".txt"));
        return files == null ? new File[0] : files;
    }

    private String crashFile() throws Exception {
        // Fails unless exactly one crash file exists; the directory is then listed again to read
        // that file's contents.
        assertEquals(1, crashFiles().length);
        return new String(Files.readAllBytes(crashFiles()[0].toPath()));
    }

    @Test
    public void impactRunsTheCrashActionsOncePerCooldown() throws Exception {
        prefs().edit().putBoolean("lockswitch", true).commit();
        launch();
        reading(100f);
        // No fix: the file carries the location-off notice.
        assertTrue(crashFile().contains("G-Force:10.2"));
        assertTrue(crashFile().contains("Location wasn't turned on!"));
        assertTrue(ShadowToast.showedToast("Location is turned off! Couldn't get your current location"));
        assertEquals("Help", sms().getLastSentTextMessageParams().getText());
        // The status line shows the unrounded value together with the default sensitivity of 8.
        assertEquals("Sensor: 10.204082 G | Sensitivity: 8 G", ((TextView) activity.findViewById(R.id.gforceText)).getText().toString());

        sms().clearLastSentTextMessageParams();
        // Inside the cooldown a second impact sends nothing; after four seconds, another impact
        // does.
        reading(100f);
        assertNull(sms().getLastSentTextMessageParams());
        Support.wait(4);
        reading(100f);
        assertNotNull(sms().getLastSentTextMessageParams());
    }

    @Test
    public void readingUnderTheSensitivityDoesNothing() {
        prefs().edit().putBoolean("lockswitch", true).commit();
        launch();
        // 49/9.8 = 5.0 g, which is below 8, so no file is written and no SMS is sent, yet the
        // status line still updates.
        reading(49f);
        assertEquals(0, crashFiles().length);
        assertNull(sms().getLastSentTextMessageParams());
        assertEquals("Sensor: 5.0 G | Sensitivity: 8 G", ((TextView) activity.findViewById(R.id.gforceText)).getText().toString());
    }

    @Test
    public void speedRuleNeedsSpeed() {
        // With the speed rule on and no fix, the impact alone is ignored.
        prefs().edit().putBoolean("usespeedometer", true).commit();
        launch();
        reading(100f);
        assertNull(sms().getLastSentTextMessageParams());

        android.location.Location moving = MainActivityTest.fix(52.0, 1000);
        // 10 m/s is 36 km/h; once this fix arrives, the same impact sends the SMS.
        moving.setSpeed(10f);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(moving);
        Support.idle();
        reading(100f);
        assertEquals("Help", sms().getLastSentTextMessageParams().getText());
    }

    @Test
    public void manualCrashSavesTheFixWithoutGForce() throws Exception {
        prefs().edit().putBoolean("lockswitch", true).commit();
        // A cached GPS fix at 52.5, 13.0 is what the manual crash writes to the file.
        shadowOf((LocationManager) Support.app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, MainActivityTest.fix(52.5, 1000));
        // The button saves without an impact, so the file has no G-Force line.
        launch().findViewById(R.id.button).performClick();
        String text = crashFile();
        assertTrue(text.contains("Latitude:52.5\nLongitude:13.0"));
        assertFalse(text.contains("G-Force"));
        assertTrue(ShadowToast.showedToast("Location saved"));
        // The first number gets the location before the body.
        assertEquals("Help", sms().getLastSentTextMessageParams().getText());
    }

    @Test
    public void gpsOffShowsTheDialogThatOpensLocationSettings() {
        prefs().edit().putBoolean("lockswitch", true).commit();
        LocationManager manager = (LocationManager) Support.app().getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, the button shows the GPS dialog, and its positive button opens
        // location settings.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        launch().findViewById(R.id.button).performClick();
        dialog("GPS is not enabled").findViewById(android.R.id.button1).performClick();
        Support.idle();
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextActivity().getAction());
    }

    @Test
    public void smsGoesToEachExtraNumberThatIsSet() {
        // Numbers 2 and 5 are set while 3 and 4 stay empty; the last message going to 555 shows
        // that empty slots are skipped.
        prefs().edit().putString("smsnum2", "222").putString("smsnum5", "555").commit();
        launch().findViewById(R.id.button).performClick();
        assertEquals("555", sms().getLastSentTextMessageParams().getDestinationAddress());
        assertTrue(ShadowToast.showedToast("SMS Sent Successfully"));
    }

    @Test
    public void missingPermissionNumberOrBodyWarns() {
        // Permission, number and body are all missing, and all three warnings appear, so the
        // checks do not stop at the first failure.
        shadowOf(Support.app()).denyPermissions(Manifest.permission.SEND_SMS);
        prefs().edit().putString("sms", "").putString("smsnum", "").commit();
        launch().findViewById(R.id.button).performClick();
        assertTrue(ShadowToast.showedToast("Permission to send an SMS wasn't allowed"));
        assertTrue(ShadowToast.showedToast("Set a number to send an SMS to"));
        assertTrue(ShadowToast.showedToast("Type something in the SMS text box for the SMS body"));
    }

    @Test
    public void smsWithoutTheFirstNumberOrPermissionSendsNothingAndTheCallStillRuns() {
        // An empty first number stops every SMS here, yet the call switch still places the call.
        prefs().edit().putString("smsnum", "").putBoolean("callswitch", true).putString("pnum", "112").commit();
        grant(Manifest.permission.CALL_PHONE);
        launch().findViewById(R.id.button).performClick();
        assertNull(sms().getLastSentTextMessageParams());
        assertEquals(Intent.ACTION_CALL, nextActivity().getAction());

        prefs().edit().putString("smsnum", "111").commit();
        // With the number restored but permission denied, nothing is sent and no success toast
        // appears.
        shadowOf(Support.app()).denyPermissions(Manifest.permission.SEND_SMS);
        activity.findViewById(R.id.button).performClick();
        assertNull(sms().getLastSentTextMessageParams());
        assertFalse(ShadowToast.showedToast("SMS Sent Successfully"));
    }

    @Test
    public void callGoesToTheNumberWithPermissionElseWarns() {
        prefs().edit().putBoolean("smsswitch", false).putBoolean("callswitch", true).putString("pnum", "112").commit();
        grant(Manifest.permission.CALL_PHONE);
        launch().findViewById(R.id.button).performClick();
        Intent call = nextActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call intent carries the number as a tel: URI.
        assertEquals("tel:112", call.getDataString());

        // When permission is denied at the next press, a warning toast replaces the call.
        shadowOf(Support.app()).denyPermissions(Manifest.permission.CALL_PHONE);
        activity.findViewById(R.id.button).performClick();
        assertTrue(ShadowToast.showedToast("Permission to send a call wasn't allowed"));
    }

    @Test
    public void assistantOpensWhenTheCallIsOff() {
        // No call switch is set, so the assistant switch opens the voice command screen.
        prefs().edit().putBoolean("smsswitch", false).putBoolean("assistswitch", true).commit();
        launch().findViewById(R.id.button).performClick();
        assertEquals("android.intent.action.VOICE_COMMAND", nextActivity().getAction());
    }
}
