/*
 * Covers MainActivity's screen, dialogs and buttons under Robolectric, with each test starting
 * from fresh preferences and permissions. Saved flags such as lockswitch, usespeedometer, payed
 * and sens decide which startup dialog or view state appears. The tests then click dialog buttons
 * and read the last permission request, toast or started activity. Location fixes are fed through
 * the shadow LocationManager using fix, and settle runs drawer closes to the end.
 */
package com.belvera.lifesaver;

import static com.belvera.lifesaver.Support.dialog;
import static com.belvera.lifesaver.Support.grant;
import static com.belvera.lifesaver.Support.nextActivity;
import static com.belvera.lifesaver.Support.prefs;
import static com.belvera.lifesaver.Support.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static MainActivity launch() {
        // visible attaches the window so that views and dialogs can be clicked.
        return Robolectric.buildActivity(MainActivity.class).setup().visible().get();
    }

    private static void click(Dialog dialog, int button) {
        dialog.findViewById(button).performClick();
        // idle runs what the click posted, such as a permission request or a started activity.
        Support.idle();
    }

    private static ShadowActivity.PermissionsRequest requested(MainActivity activity) {
        // Only the most recent request is kept, so callers read it right after the click that made
        // it.
        return shadowOf(activity).getLastRequestedPermission();
    }

    @Test
    public void startShowsTheMainScreen() {
        MainActivity activity = launch();
        assertTrue(((TextView) activity.findViewById(R.id.gforceText)).getText().length() > 0);
        for (int id : new int[]{R.id.toolbar, R.id.button, R.id.filesbutton, R.id.startbtn, R.id.stopbtn, R.id.camerabutton, R.id.policyBar}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        // Without location permission the speed views hide; unpaid shows the ad placeholder.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.speedText).getVisibility());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.adView)).getChildCount());
    }

    @Test
    public void launchesAreCountedUpToEleven() {
        prefs().edit().putInt("appopens", 9).commit();
        launch();
        // One launch adds one to the count, so 9 becomes 10.
        assertEquals(10, prefs().getInt("appopens", 0));
        launch(); // the eleventh asks for the review, which completes unsuccessfully here
        launch();
        // Counting stops at 11: the two further launches leave it there.
        assertEquals(11, prefs().getInt("appopens", 0));
    }

    @Test
    public void paidHidesTheAd() {
        prefs().edit().putBoolean("payed", true).commit();
        View adView = launch().findViewById(R.id.adView);
        assertEquals(View.GONE, adView.getVisibility());
        // Paying removes the placeholder as well as hiding the view.
        assertEquals(0, ((ViewGroup) adView).getChildCount());
    }

    @Test
    public void closedPolicyBarStaysHiddenOnTheNextStart() {
        MainActivity activity = launch();
        activity.findViewById(R.id.policyClose).performClick();
        // Closing hides the bar, and the next launch reads the saved choice and keeps it hidden.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.policyBar).getVisibility());
        assertEquals(View.INVISIBLE, launch().findViewById(R.id.policyBar).getVisibility());
    }

    @Test
    public void locationDialogAsksOrTurnsTheSpeedRuleOff() {
        prefs().edit().putBoolean("lockswitch", true).putBoolean("usespeedometer", true).commit();
        MainActivity activity = launch();
        // The positive button asks for fine location with request code 101.
        click(dialog("This app needs the location permissions"), android.R.id.button1);
        assertEquals(101, requested(activity).requestCode);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, requested(activity).requestedPermissions);

        launch();
        // A new launch shows the dialog again, and the negative button turns the speed rule off in
        // preferences.
        click(dialog("This app needs the location permissions"), android.R.id.button2);
        assertFalse(prefs().getBoolean("usespeedometer", true));
    }

    @Test
    public void backgroundLocationDialogAsksOrOpensSettings() {
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        prefs().edit().putBoolean("lockswitch", true).commit();
        MainActivity activity = launch();
        // With fine location granted, the dialog asks for background location instead.
        click(dialog("Background location access is needed"), android.R.id.button1);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, requested(activity).requestedPermissions);

        launch();
        click(dialog("Background location access is needed"), android.R.id.button2);
        // The negative button opens the app's own Settings screen, not the system one.
        assertEquals(Settings.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void smsAndCallDialogsAskForTheirPermissions() {
        prefs().edit().putBoolean("smsswitch", true).putBoolean("callswitch", true).putBoolean("crashswitch", false).commit();
        MainActivity activity = launch();
        // The SMS dialog comes first, and the phone dialog follows once the SMS dialog is
        // answered.
        click(dialog("SMS permission"), android.R.id.button1);
        assertArrayEquals(new String[]{Manifest.permission.SEND_SMS}, requested(activity).requestedPermissions);
        click(dialog("Phone permission"), android.R.id.button1);
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, requested(activity).requestedPermissions);
    }

    @Test
    public void oldSensitivityIsResetWithADialogThatOpensSettings() {
        prefs().edit().putInt("sens", 1).commit();
        launch();
        // A stored sensitivity of 1 is reset to the default of 8 at launch, and the warning
        // dialog's positive button opens Settings.
        assertEquals(8, prefs().getInt("sens", 0));
        click(dialog("Warning sensitivity update"), android.R.id.button1);
        assertEquals(Settings.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void overlayDialogOpensTheOverlaySetting() {
        prefs().edit().putBoolean("assistswitch", true).commit();
        launch();
        click(dialog("Display over other apps"), android.R.id.button1);
        Intent intent = nextActivity();
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, intent.getAction());
        // The overlay permission screen is opened for this package only.
        assertEquals("package:com.belvera.lifesaver", intent.getDataString());
    }

    @Test
    public void speedComesFromFixesWithAndWithoutSpeed() {
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location first = fix(52.0, 1000);
        // The two fixes are 500 ms and 0.0001° of latitude apart, about 11 m, and neither carries
        // a speed.
        Location second = fix(52.0001, 1500);
        shadowOf(manager).simulateLocation(first);
        shadowOf(manager).simulateLocation(second);
        Support.idle();
        // Without a reported speed, speed is distance over elapsed time in km/h: about 11 m / 0.5
        // s × 3.6 ≈ 80 km/h. The int cast drops the fraction, and the screen must match that
        // value.
        int kmh = (int) (first.distanceTo(second) / 0.5f * 3.6);
        assertEquals(kmh + "\nKm/h", ((TextView) activity.findViewById(R.id.speedText)).getText().toString());
        assertEquals(kmh, ((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress());

        Location third = fix(52.0002, 2000);
        // A fix that carries its own speed wins over the distance: 10 m/s × 3.6 = 36 km/h.
        third.setSpeed(10f);
        shadowOf(manager).simulateLocation(third);
        Support.idle();
        assertEquals("36\nKm/h", ((TextView) activity.findViewById(R.id.speedText)).getText().toString());

        controller.pause().stop().destroy();
        // Destroying the screen must remove its location listeners.
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }

    /**
     * Builds a GPS fix at the given latitude and longitude 13.0 with 5 m accuracy. The
     * elapsed-realtime clock is set from the same time (1000 ms gives 1,000,000,000 ns), so both
     * clocks show the same gap between fixes.
     */
    static Location fix(double latitude, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(13.0);
        location.setTime(time);
        location.setElapsedRealtimeNanos(time * 1000000);
        location.setAccuracy(5);
        return location;
    }

    @Test
    public void recordingStartsAndStops() {
        grant(Manifest.permission.RECORD_AUDIO);
        MainActivity activity = launch();
        activity.findViewById(R.id.startbtn).performClick();
        assertEquals("Recording Started", toast());
        assertTrue(activity.findViewById(R.id.stopbtn).isEnabled());
        assertFalse(activity.findViewById(R.id.startbtn).isEnabled());
        // The recording path is kept in the companion object and lies in the external files
        // directory.
        assertTrue(MainActivity.Companion.getRecordingPath().startsWith(activity.getExternalFilesDir(null) + "/Recording_"));

        activity.findViewById(R.id.stopbtn).performClick();
        assertEquals("Recording Saved", toast());
        // Stopping releases the recorder, leaving null, and enables start again.
        assertNull(activity.getRecorder());
        assertTrue(activity.findViewById(R.id.startbtn).isEnabled());
    }

    @Test
    public void recordingWithoutPermissionAsksAndTellsTheAnswer() {
        MainActivity activity = launch();
        activity.findViewById(R.id.startbtn).performClick();
        // Without audio permission the press shows a dialog, and its positive button requests
        // RECORD_AUDIO with code 1.
        click(dialog("microphone"), android.R.id.button1);
        ShadowActivity.PermissionsRequest request = requested(activity);
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);

        // The results are delivered directly, and each toast reflects the grant result passed in.
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Permission Granted", toast());
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Denied", toast());
    }

    @Test
    public void folderOpensInAFileExplorerElseAsksForOne() {
        MainActivity activity = launch();
        activity.findViewById(R.id.filesbutton).performClick();
        // Nothing resolves the folder intent, so a toast asks for an explorer and no activity
        // starts.
        assertEquals("Install a file explorer!", toast());
        assertNull(nextActivity());

        Intent folder = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.parse(activity.getExternalFilesDir(null).toString()), "resource/folder");
        ResolveInfo explorer = new ResolveInfo();
        explorer.activityInfo = new ActivityInfo();
        explorer.activityInfo.packageName = "explorer";
        explorer.activityInfo.name = "explorer.Main";
        // Registering an explorer for this exact intent lets the same press start it.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(folder, explorer);
        activity.findViewById(R.id.filesbutton).performClick();
        assertEquals("resource/folder", nextActivity().getType());
    }

    @Test
    public void cameraButtonStartsTheCamera() {
        launch().findViewById(R.id.camerabutton).performClick();
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, nextActivity().getAction());
    }

    @Test
    public void drawerItemsOpenTheirScreensAndCloseTheDrawer() {
        MainActivity activity = launch();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        Intent[] started = new Intent[5];
        int[] items = {R.id.nav_settings, R.id.nav_bug, R.id.nav_info, R.id.nav_rate, R.id.nav_pay};
        for (int i = 0; i < items.length; i++) {
            // The drawer is opened without animation so that it is open at once.
            drawer.openDrawer(GravityCompat.START, false);
            navigation.getMenu().performIdentifierAction(items[i], 0);
            settle(drawer);
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
            // Each item must close the drawer and start one activity, and the intents are captured
            // in menu order.
            started[i] = nextActivity();
        }
        assertEquals(Settings.class.getName(), started[0].getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND, started[1].getAction());
        // The bug item sends an email with a fixed address and subject.
        assertEquals("feedback@belvera.example", started[1].getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Bug Report/ Questions/ Suggestions", started[1].getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(Info.class.getName(), started[2].getComponent().getClassName());
        assertEquals("market://details?id=com.belvera.lifesaver", started[3].getDataString());
        assertEquals(InAppPurchase.class.getName(), started[4].getComponent().getClassName());
    }

    /** Lets the drawer's closing slide finish, as the frames drawn on a phone would. */
    private static void settle(DrawerLayout drawer) {
        Support.wait(1);
        drawer.computeScroll();
        Support.idle();
    }

    @Test
    public void backClosesAnOpenDrawerFirst() {
        MainActivity activity = launch();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // Back only closes the open drawer; the activity keeps running.
        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pickedFileIsShownLineByLine() throws Exception {
        // A temp file outside the app directory, whose path goes straight to onActivityResult.
        File log = File.createTempFile("log", ".txt");
        Files.write(log.toPath(), "first\nsecond\n".getBytes());
        MainActivity activity = launch();
        // Request code 2 with a file path extra shows the file's lines in a dialog, and the
        // trailing newline adds no empty entry.
        activity.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("result_file_path", log.getPath()));
        assertTrue(dialog("[first, second]") != null);
    }
}
