/*
 * Carries out the response to a detected crash on top of a wrapped Context. handleCrash first
 * calls loadSettings to copy the switches, call number, SMS body and five SMS numbers from the
 * "sharedPrefs" preferences into fields. When lockEnabled, it then reads coordinates from a new
 * LocationTracker and writes a text report. After that it sends SMS messages built from the
 * coordinates left in the fields, and finally starts a phone call or the voice assistant. The
 * other methods start the monitoring service, stop the Bluetooth service, create the storage
 * folder and set countdownDone, which CooldownTimer also sets when its countdown finishes.
 */
package app.location;

import android.Manifest;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Environment;
import android.telephony.SmsManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.belvera.lifesaver.BluetoothService;
import com.belvera.lifesaver.FService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import kotlin.text.StringsKt;

/**
 * BelveRaContext is a layer which is implemented when BelveRa should act on a crash.
 */
public final class BelveRaContext extends ContextWrapper {
    /**
     * Replaced by a new tracker each time handleCrash passes its permission check; null before
     * that.
     */
    public LocationTracker tracker;
    /**
     * Used only by createStorageFolder; the report path before API 29 spells out "/BelveRa/" on
     * its own, so renaming this alone puts the folder and the file in different places.
     */
    public String folderName = "BelveRa";
    /**
     * Each switch mirrors a preference key read by loadSettings: lockswitch, crashswitch,
     * callswitch, assistswitch and smsswitch. lockEnabled gates both the location report and the
     * location texts.
     */
    public boolean lockEnabled;
    public boolean crashEnabled;
    public boolean callEnabled;
    public boolean assistEnabled;
    public boolean smsEnabled;
    /**
     * Dialled as "tel:" followed by this text; an empty value still starts the call intent.
     */
    public String phoneNumber = "";

    /* Set to true again when the cooldown timer finishes */
    public boolean countdownDone = true;
    /**
     * These stay 0.0 until a tracker reports coordinates, and handleCrash never resets them, so a
     * crash without a location request reuses the previous values. The pair 0.0, 0.0 is read as no
     * location.
     */
    public double latitude;
    public double longitude;
    /**
     * Empty strings mean unset: an empty body or empty first number blocks every SMS, and empty
     * extra numbers are skipped.
     */
    public String smsBody = "";
    public String smsNumber = "";
    public String smsNumber2 = "";
    public String smsNumber3 = "";
    public String smsNumber4 = "";
    public String smsNumber5 = "";

    /**
     * Every Context call made here, for preferences, toasts, activities and services, goes through
     * the wrapped base.
     */
    public BelveRaContext(Context base) {
        super(base);
    }

    /**
     * Performs the enabled crash actions: saving the location, sending SMS, calling and starting the voice assistant.
     * @param acceleration the g-force to record; left out when it is not positive.
     */
    public final void handleCrash(float acceleration) {
        // Settings are reread on every crash, so changes made since the last crash take effect.
        loadSettings();
        if (lockEnabled) {
            createStorageFolder();

            boolean permissionMissing;
            // From API 29 the report goes to the app-specific directory, which needs no storage
            // permission, so only fine location is checked.
            if (android.os.Build.VERSION.SDK_INT >= 29) {
                permissionMissing = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED;
            } else {
                permissionMissing = !(ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
            }

            if (permissionMissing) {
                Toast.makeText(this, android.os.Build.VERSION.SDK_INT >= 29 ? "Permission to use location wasn't allowed" : "Permissions to use location and storage were not allowed", Toast.LENGTH_LONG).show();
            } else {
                createStorageFolder();

                tracker = new LocationTracker(this);

                // When location was requested, a non-null fix overwrites the tracker's
                // coordinates; with a null fix the tracker's own latitude and longitude are copied
                // as they are. removeUpdates then stops updates delivered to the tracker as
                // listener.
                if (tracker.locationRequested) {
                    if (tracker.location != null) {
                        tracker.latitude = tracker.location.getLatitude();
                    }
                    latitude = tracker.latitude;
                    if (tracker.location != null) {
                        tracker.longitude = tracker.location.getLongitude();
                    }
                    longitude = tracker.longitude;
                    if (tracker.locationManager != null) {
                        tracker.locationManager.removeUpdates(tracker);
                    }
                } else {
                    // Without a location request the user is offered the system location settings,
                    // while the report below is still written with whatever coordinates the fields
                    // already hold.
                    AlertDialog.Builder builder = new AlertDialog.Builder(tracker.context);
                    builder.setTitle("GPS is settings");
                    builder.setMessage("GPS is not enabled. Do you want to go to settings menu?");
                    builder.setPositiveButton("Settings", new LocationSettingsListener(tracker));
                    builder.setNegativeButton("Cancel", CancelClickListener.instance);
                    builder.create().show();
                }

                String accelerationString;
                // A positive value such as 3.5f becomes "3.5" and adds a G-Force line; zero or a
                // negative value leaves that line out.
                if (acceleration > 0) {
                    accelerationString = String.valueOf(acceleration);
                } else {
                    accelerationString = "";
                }


                String path;
                if (android.os.Build.VERSION.SDK_INT >= 29) {
                    // From API 29 the file goes into the app-specific external files directory;
                    // before that, into the BelveRa folder at the storage root created above.
                    path = String.valueOf(getExternalFilesDir(null));
                } else {
                    path = Environment.getExternalStorageDirectory().toString() + "/BelveRa/";
                }

                Calendar calendar = Calendar.getInstance();
                // Date.toString has one-second resolution, so two reports in the same second share
                // a name, and the later one replaces the earlier because FileOutputStream
                // truncates an existing file.
                String fileName = calendar.getTime().toString() + ".txt";
                File file = new File(path, fileName);
                // Resolved even when both coordinates are 0.0; in that case the text built next is
                // replaced.
                String address = getAddress(latitude, longitude, this);

                FileOutputStream stream;
                // trimIndent drops the blank first and last lines and the common 16-space indent,
                // giving lines for time, address (which ends in its own newline), latitude,
                // longitude and the optional G-Force, then blank lines and the footer.
                String text = StringsKt.trimIndent("\n                "
                        + Calendar.getInstance().getTime() + "\n                " +
                        address + "\n                " +
                        "Latitude:" + latitude + "\n                " +
                        "Longitude:" + longitude + "\n                " +
                        ("".equals(accelerationString) ? "" : "G-Force:" + accelerationString)
                        + "\n\n\n                " +
                        "Saved automatically by BelveRa - Car Crash Lifesaver\n                ");

                // Exactly 0.0 for both is taken as no fix; the report then holds only the time, a
                // notice, the optional G-Force line and the footer.
                if (longitude == 0.0 && latitude == 0.0) {
                    Toast.makeText(this, "Location is turned off! Couldn't get your current location", Toast.LENGTH_LONG).show();
                    text = StringsKt.trimIndent("\n                    "
                            + Calendar.getInstance().getTime()
                            + "\n                    Location wasn't turned on! Make sure location is turned on and available.\n                    " +
                            ("".equals(accelerationString) ? "" : "G-Force:" + accelerationString) +
                            "\n\n\n                    Saved automatically by BelveRa - Car Crash Lifesaver\n                    ");

                }

                try {
                    stream = new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // Null records that the file could not be opened, for example when the folder
                    // is missing or storage access is refused; the later null checks rely on it.
                    stream = null;
                }

                // Without an open file the crash actions below still run
                try {
                    if (stream != null) {
                        stream.write(String.format(text).getBytes(StandardCharsets.UTF_8));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (stream != null) {
                            // Closed in finally so the file is released even when the write
                            // throws.
                            stream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }

                // The confirmation appears only when the file was opened and both coordinates are
                // non-zero.
                if (stream != null && longitude != 0.0 && latitude != 0.0) {
                    Toast.makeText(this, "Location saved", Toast.LENGTH_SHORT).show();
                }
            }
        }

        // The permission and empty-number checks below show warnings, and without the permission
        // or the first number nothing is sent; the call and assistant still run.
        if (smsEnabled) {
            boolean smsAllowed = ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED;
            if (!smsAllowed) {
                Toast.makeText(this, "Permission to send an SMS wasn't allowed", Toast.LENGTH_LONG).show();
            }

            if ("".equals(smsNumber)) {
                Toast.makeText(this, "Set a number to send an SMS to", Toast.LENGTH_SHORT).show();
            }

            // An empty body stops all sending, location texts included, even when permission and
            // number are present.
            if ("".equals(smsBody)) {
                Toast.makeText(this, "Type something in the SMS text box for the SMS body", Toast.LENGTH_SHORT).show();
            } else if (smsAllowed && !"".equals(smsNumber)) {
                SmsManager sms = SmsManager.getDefault();
                String address;
                // With lockEnabled the first number gets a separate location text before the body,
                // using the geocoded address, or a fixed notice when both coordinates are 0.0;
                // getAddress may also return an empty string.
                if (lockEnabled) {
                    if (longitude == 0.0 && latitude == 0.0) {
                        address = "Location services are turned off";
                    } else {
                        address = getAddress(latitude, longitude, this);
                    }

                    sms.sendTextMessage(smsNumber, null, address + "\nLongitude: " + longitude + "\nLatitiude: " + latitude, null, null);
                } else {
                    address = "";
                }
                // Shorter labels for numbers two to five; sent only when lockEnabled, where it
                // reuses the address chosen above.
                String shortLocation = address + "\nLong:" + longitude + "\nLat:" + latitude;

                sms.sendTextMessage(smsNumber, null, smsBody, null, null);
                // Each extra number gets the location text when lockEnabled and then the body;
                // empty numbers are skipped, and a number repeated across slots receives the
                // messages again.
                if (!"".equals(smsNumber2)) {
                    if (lockEnabled) {
                        sms.sendTextMessage(smsNumber2, null, shortLocation, null, null);
                    }

                    sms.sendTextMessage(smsNumber2, null, smsBody, null, null);
                }

                if (!"".equals(smsNumber3)) {
                    if (lockEnabled) {
                        sms.sendTextMessage(smsNumber3, null, shortLocation, null, null);
                    }

                    sms.sendTextMessage(smsNumber3, null, smsBody, null, null);
                }

                if (!"".equals(smsNumber4)) {
                    if (lockEnabled) {
                        sms.sendTextMessage(smsNumber4, null, shortLocation, null, null);
                    }

                    sms.sendTextMessage(smsNumber4, null, smsBody, null, null);
                }

                if (!"".equals(smsNumber5)) {
                    if (lockEnabled) {
                        sms.sendTextMessage(smsNumber5, null, shortLocation, null, null);
                    }

                    sms.sendTextMessage(smsNumber5, null, smsBody, null, null);
                }

                // Shown once sendTextMessage has returned for every number; with null sent and
                // delivery intents, nothing reports whether the messages actually went out.
                Toast.makeText(this, "SMS Sent Successfully", Toast.LENGTH_SHORT).show();
            }
        }

        if (callEnabled) {
            // Clearing assistEnabled makes the call and the assistant exclusive, with the call
            // winning; the cleared field holds until the next loadSettings.
            assistEnabled = false;
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + phoneNumber));
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                startActivity(intent);
            } else {
                Toast.makeText(this, "Permission to send a call wasn't allowed", Toast.LENGTH_LONG).show();
            }
        }

        if (assistEnabled) {
            callEnabled = false;
            Intent assist = new Intent(Intent.ACTION_VOICE_COMMAND);
            assist.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // No permission check is made here; the voice command intent is started directly with
            // the new-task flag.
            startActivity(assist);
        }
    }

    /**
     * From API 26 a start from the background must use startForegroundService, and the service is
     * then expected to call startForeground promptly; older versions use startService.
     */
    public final void startMonitorService() {
        Intent serviceIntent = new Intent(this, FService.class);
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            startForegroundService(serviceIntent);
        } else {
            startService(serviceIntent);
        }
    }

    public final void loadSettings() {
        // Crash detection defaults to on, and every other switch defaults to off.
        SharedPreferences sharedPreferences = this.getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        String pnum = sharedPreferences.getString("pnum", "");
        // getString with a "" default returns "" for a missing key. Each null check throws before
        // its field is assigned, leaving fields read earlier updated and later ones with their old
        // values.
        if (pnum == null) {
            throw new NullPointerException();
        }

        phoneNumber = pnum;
        callEnabled = sharedPreferences.getBoolean("callswitch", false);
        lockEnabled = sharedPreferences.getBoolean("lockswitch", false);
        assistEnabled = sharedPreferences.getBoolean("assistswitch", false);
        crashEnabled = sharedPreferences.getBoolean("crashswitch", true);
        smsEnabled = sharedPreferences.getBoolean("smsswitch", false);
        String sms = sharedPreferences.getString("sms", "");
        if (sms == null) {
            throw new NullPointerException();
        }

        smsBody = sms;
        sms = sharedPreferences.getString("smsnum", "");
        if (sms == null) {
            throw new NullPointerException();
        }

        smsNumber = sms;
        sms = sharedPreferences.getString("smsnum2", "");
        if (sms == null) {
            throw new NullPointerException();
        }

        smsNumber2 = sms;
        sms = sharedPreferences.getString("smsnum3", "");
        if (sms == null) {
            throw new NullPointerException();
        }

        smsNumber3 = sms;
        sms = sharedPreferences.getString("smsnum4", "");
        if (sms == null) {
            throw new NullPointerException();
        }

        smsNumber4 = sms;
        sms = sharedPreferences.getString("smsnum5", "");
        if (sms == null) {
            throw new NullPointerException();
        }

        smsNumber5 = sms;
    }

    public final String getAddress(double lat, double lng, Context context) {
        String addressText = "";
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
            if (addresses != null) {
                Address returnedAddress = addresses.get(0);
                StringBuilder strReturnedAddress = new StringBuilder("");
                int maxLineIndex = returnedAddress.getMaxAddressLineIndex();
                if (0 <= maxLineIndex) {
                    int lineIndex = 0;
                    do {
                        strReturnedAddress.append(returnedAddress.getAddressLine(lineIndex)).append("\n");
                    } while(lineIndex++ != maxLineIndex);
                }

                addressText = strReturnedAddress.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return addressText;
    }

    /**
     * Creates the BelveRa folder on external storage before Android 10
     */
    public final void createStorageFolder() {
        // From API 29 the report uses the app-specific directory, so no folder is created. mkdirs
        // also creates missing parents, and its result is ignored.
        if (android.os.Build.VERSION.SDK_INT < 29) {
            File folder = new File(Environment.getExternalStorageDirectory(), folderName);
            if (!folder.exists()) {
                folder.mkdirs();
            }
        }
    }

    /**
     * Makes the detector ready to trigger again, as the end of the cooldown does.
     */
    public final void reset() {
        countdownDone = true;
    }

    /**
     * Stops the BluetoothService
     */
    public final void stopBluetoothService() {
        // Explicit intent for BluetoothService; stopService does nothing if it is not running.
        Intent serviceIntent = new Intent(this, BluetoothService.class);
        stopService(serviceIntent);
    }
}
