/*
 * Runs the main screen of a crash detector: it reads the accelerometer in G, tracks GPS speed, and
 * passes impacts above a stored threshold to crashDetector.handleCrash. Settings come from the
 * "sharedPrefs" SharedPreferences via loadPreferences, which is called again on every sensor
 * reading, on restart and on resume, so changes made elsewhere take effect without recreating the
 * screen. onCreate wires the drawer, ads, permission dialogs, location updates, the accelerometer
 * listener and one ButtonClickHandler per button. Those handlers reach back into this activity's
 * public fields and findCachedView. The lifecycle hands detection over: onStart stops FService and
 * OverlayService while the screen is visible, and onStop starts FService and possibly
 * BluetoothService in the background.
 */
package com.belvera.lifesaver

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import com.google.android.play.core.review.ReviewManagerFactory

import app.location.OpenSettingsListener
import app.location.CooldownTimer
import app.location.BelveRaContext
import app.location.LocationPermissionListener
import app.location.SpeedometerDisableListener
import app.location.OverlayPermissionListener
import app.location.TaskCompleteListener
import unnamed.LocationPermissionClickListener

import java.io.File
import java.util.HashMap
import kotlin.math.sqrt

@SuppressLint("SetTextI18n")
class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener, SensorEventListener {

    companion object {
        /**
         * Shared across instances because ButtonClickHandler writes it while setting up a
         * recording.
         */
        var recordingPath: String? = null
    }

    /**
     * Created on first use by findCachedView; maps a view id to the view found for it.
     */
    private var viewCache: HashMap<Int, View?>? = null
    private var isPaid = false
    private var bluetoothEnabled = false
    private var useSpeedometer = false
    private var callEnabled = false
    private var assistEnabled = false
    private var smsEnabled = false
    private var lockEnabled = false
    private var crashEnabled = false
    /**
     * Built with this while the activity is being constructed, before onCreate runs.
     */
    var crashDetector: BelveRaContext = BelveRaContext(this)
    var recordingTimestamp: String? = null
    /**
     * Threshold in G that the measured acceleration must exceed; 8 unless the "sens" preference
     * says otherwise.
     */
    var sensitivity = 8

    var recorder: MediaRecorder? = null

    /**
     * Set and cleared within the same onSensorChanged call, so no detection carries over to the
     * next reading.
     */
    private var impactDetected = false

    /**
     * Mean of the last four speed samples in m/s, compared against 4.16667 m/s (15 km/h) in
     * onSensorChanged.
     */
    private var averageSpeed = 0F
    private var speedKmh = 0

    private val locationListener = object : LocationListener {
        // Previous fix, used to derive speed when the provider reports none.
        private var lastLocation: Location? = null
        // Variables to store the speed samples.
        private var speedSample1 = 0f
        // The samples start at 0, so the first averages are diluted: a first reading of 8 m/s
        // gives an average of 2 m/s.
        private var speedSample2 = 0f
        private var speedSample3 = 0f
        private var speedSample4 = 0f
        override fun onLocationChanged(location: Location) {
            var speed = 0F
            // The speed reported by the provider is preferred. Without it, the speed is distance
            // over elapsed time from the previous fix. The first fix without a reported speed
            // yields 0.
            if (location.hasSpeed() && location.speed > 0) {
                speed = location.speed
            } else if (lastLocation != null) {
                // location.time is in milliseconds; dividing by 1000f keeps fractions of a
                // second, e.g. 500 ms becomes 0.5 s.
                val timeDelta =
                    (location.time - lastLocation!!.time) / 1000f // Calculate speed by dividing distance by time.
                // For example, 10 m covered in 500 ms gives 10 / 0.5 = 20 m/s.
                speed = lastLocation!!.distanceTo(location) / timeDelta
            }
            lastLocation = location // Store the current location.
            // 20 m/s times 3.6 gives 72 km/h. toInt truncates, so 7.9 m/s (28.44 km/h) shows as
            // 28.
            speedKmh = (speed * 3.6).toInt() // Convert speed to km/h.
            // Update the speedText TextView with the current speed.
            (findCachedView(R.id.speedText) as TextView).text = "$speedKmh\nKm/h"
            (findCachedView(R.id.progressBar) as ProgressBar).progress = speedKmh
            // Shifts the window so sample 1 is always the newest and the oldest value drops out.
            speedSample4 = speedSample3
            speedSample3 = speedSample2
            speedSample2 = speedSample1
            speedSample1 = speed
            averageSpeed = (speedSample1 + speedSample2 + speedSample3 + speedSample4) / 4

        }
    }


    /**
     * With false, the store page opens through the market scheme; if no app handles that, the web
     * page is opened instead. With true, the in-app review flow is used on API 21 and above and
     * nothing happens below that.
     */
    fun rateApp(inAppReview: Boolean) {
        if(!inAppReview){
            try {
                startActivity(Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$packageName")
                ))
            } catch (e: ActivityNotFoundException) {
                startActivity(Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=$packageName")
                ))
            }
        } else{
            if (Build.VERSION.SDK_INT >= 21) {
                val manager = ReviewManagerFactory.create(this)
                val request = manager.requestReviewFlow()
                // The review request completes asynchronously; on failure no flow is launched and
                // nothing is shown.
                request.addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        val reviewInfo = task.result
                        val flow = manager.launchReviewFlow(this@MainActivity, reviewInfo)
                        flow.addOnCompleteListener(TaskCompleteListener.instance)
                    }
                }
            }
        }
    }

    /**
     * Every item closes the drawer afterwards, and true marks the selection as handled.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        when (item.itemId) {
            R.id.nav_settings -> {
                val myIntent = Intent(this, Settings::class.java)
                this.startActivity(myIntent)
            }
            R.id.nav_bug -> {
                // Hands a prefilled plain-text message with a fixed recipient and subject to any
                // app that accepts ACTION_SEND.
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "text/plain"
                intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@belvera.example"))
                intent.putExtra(Intent.EXTRA_SUBJECT, "Bug Report/ Questions/ Suggestions")
                intent.putExtra(Intent.EXTRA_TEXT, "")
                this.startActivity(intent)
            }
            R.id.nav_info -> {
                val intent = Intent(this, Info::class.java)
                startActivity(intent)
            }
            R.id.nav_rate -> {
                rateApp(false)
            }

            R.id.nav_pay -> {
                val intent = Intent(this, InAppPurchase::class.java)
                startActivity(intent)
            }

        }
        val drawerLayout = this.findViewById<DrawerLayout>(R.id.drawer_layout)
        drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * Stores the "policyBarCancelled" flag that onCreate reads, so the bar stays hidden on later
     * launches; the view argument is not used.
     */
    fun hidePolicyBar(view: View) {
        (findCachedView(R.id.policyBar) as ConstraintLayout).visibility = View.INVISIBLE
        val sharedPreferences: SharedPreferences =
            this.getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putBoolean("policyBarCancelled", true)
        editor.apply()
    }

    /**
     * Besides setup, this decides which permission dialogs appear, based on the flags
     * loadPreferences has just read.
     */
    @SuppressLint("CommitPrefEdits")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val toolbar = this.findViewById(R.id.toolbar) as Toolbar?
        this.setSupportActionBar(toolbar)
        val drawerLayout = this.findViewById<DrawerLayout>(R.id.drawer_layout)
        val toggle = ActionBarDrawerToggle(
            this,
            drawerLayout,
            toolbar,
            R.string.navigation_drawer_open, R.string.navigation_drawer_close
        )

        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()
        findViewById<NavigationView>(R.id.nav_view).setNavigationItemSelectedListener(this)
        (findCachedView(R.id.startbtn) as FloatingActionButton).isEnabled = true
        (findCachedView(R.id.stopbtn) as FloatingActionButton).isEnabled = false
        val sharedPreferences: SharedPreferences =
            this.getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE)
        // The same editor later records the launch count and is handed to
        // SpeedometerDisableListener.
        val editor = sharedPreferences.edit()
        // Must run before the flags below are read; until then they hold their false or default
        // values.
        loadPreferences()
        // Never finish starting when running under another package name
        if (applicationContext.packageName != "com.belvera.lifesaver") {
            var obj: Array<Any?>? = null
            while (true) {
                obj = arrayOf<Any?>(obj)
            }
        }

        if(!isPaid) {
            val adRequest = AdRequest.Builder().build()
            (findCachedView(R.id.adView) as AdView).loadAd(adRequest)
        } else {
            (findCachedView(R.id.adView) as AdView).destroy()
            (findCachedView(R.id.adView) as AdView).visibility = View.GONE
        }
        // Check if the app has necessary permissions(storage) to access external storage before calling the function
        if (ContextCompat.checkSelfPermission(applicationContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED) {
            crashDetector.createStorageFolder()
        }
        // Same hand-back as onStart: background detection stops while this screen is in front.
        stopCrashService()
        val mIntent = Intent(this, OverlayService::class.java)
        stopService(mIntent)
        crashDetector.reset()
        if(!crashEnabled){
            stopCrashService()
        }
        (findCachedView(R.id.privacyPolicy2) as TextView).movementMethod = LinkMovementMethod.getInstance()
        (findCachedView(R.id.policyBar) as ConstraintLayout).visibility = if(sharedPreferences.getBoolean("policyBarCancelled", false)) View.INVISIBLE else View.VISIBLE
        // Counts launches up to the review prompt. The first launch reads 0 and stores 1. The
        // launch that reads 10 (the eleventh) asks for a review and stores 11. After that neither
        // branch matches, so the prompt is not shown again.
        var appOpens = sharedPreferences.getInt("appopens",0)
        if(appOpens == 10){
            rateApp(true)
            appOpens++
            editor.putInt("appopens",appOpens)
            editor.apply()
        } else if (appOpens < 10){
            appOpens++
            editor.putInt("appopens",appOpens)
            editor.apply()
        }
        // From Android 10, background location is also required; on older versions storage access
        // is required together with fine location.
        val hasLocationPermissions: Boolean = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED
        } else {
            ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        }
        // Without these permissions the speed widgets are hidden. With them, the bar's scale is
        // set to 0 to 280 km/h before updates start.
        if (!hasLocationPermissions) {
            (findCachedView(R.id.progressBar) as ProgressBar).visibility = View.INVISIBLE
            (findCachedView(R.id.speedText) as TextView).visibility = View.INVISIBLE
        } else {
            (findCachedView(R.id.progressBar) as ProgressBar).max = 280
            startLocationUpdates()
        }
        if(lockEnabled){
            if(hasLocationPermissions) {
                (findCachedView(R.id.progressBar) as ProgressBar).max = 280
                startLocationUpdates()
            }
            else {
                // From Android 11, background location has to be asked for after fine location is
                // already granted, so only that step is asked for here.
                if
                        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
                    ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    AlertDialog.Builder(this)
                        .setTitle("Background location access is needed")
                        .setMessage("BelveRa needs permission to access your location in the background in order to preform the actions you've set.\nDo you want to allow BelveRa to use your location in the background?")
                        .setPositiveButton("yes", LocationPermissionClickListener(0, this))
                        .setNegativeButton("no", LocationPermissionClickListener(1, this))
                        .create()
                        .show()
                } else {
                    var reason = "This app needs the location permissions in order to save the location, send it via sms or calculate speed."
                    // Only API 29 gets the extra hint about choosing the all-the-time option.
                    reason = reason + if (Build.VERSION.SDK_INT == 29) {
                        " If you wish to use the automatioc crash detection, please choose \"Allow all the time\"" // Check version and change the message
                    } else {
                        ""
                    }

                    AlertDialog.Builder(this)
                        .setTitle("Permissions needed")
                        .setMessage(reason)
                        .setPositiveButton("OK", LocationPermissionListener(this))
                        .setNegativeButton(
                            android.R.string.no,
                            SpeedometerDisableListener(this, editor)
                        )
                        .setIcon(android.R.drawable.ic_dialog_alert).show()
                }
            }
            crashDetector.createStorageFolder()
        }

        // Both requests below use request code 101, which is also the code used by
        // startLocationUpdates.
        if(smsEnabled){
            if(ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED){
                AlertDialog.Builder(this@MainActivity)
                    .setTitle("Permission needed")
                    .setMessage("The app needs the SMS permission in order to send SMS messages.")
                    .setPositiveButton(android.R.string.yes,  PermissionRequestClickListener(0, this))
                    .setNegativeButton(android.R.string.no, null)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show()
            }
        }

        if(callEnabled){
            if(ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder(this@MainActivity)
                    .setTitle("Permission needed")
                    .setMessage("The app needs the Phone permission in order to send calls.")
                    .setPositiveButton(android.R.string.yes, PermissionRequestClickListener(1, this))
                    .setNegativeButton(android.R.string.no, null)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show()
            }
        }
        // The stored value is reset to 8, but the sensitivity field keeps the old value until the
        // next loadPreferences call, which happens on the next sensor reading.
        if(crashEnabled){
            // Reset old sensitivity values to 8 after the change in the sensitivity options
            if(sensitivity < 2){
                val sensEditor = getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE).edit()
                sensEditor.putInt("sens",8)
                sensEditor.apply()
                AlertDialog.Builder(this@MainActivity)
                    .setTitle("Warning sensitivity update")
                    .setMessage("Due to a major update in the sensitivity options of the sensor, the sensitivity has been automatically set to 8G. You can click \"Settings\" to be directed to the settings and change it to your preferred sensitivity.")
                    .setPositiveButton("Settings", OpenSettingsListener(this))
                    .setNegativeButton("OK", null)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show()
            }
            // Calls and voice assistants need the overlay permission on Android 10 and above, so
            // it is asked for only when either feature is on.
            if(callEnabled || assistEnabled){
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if(!android.provider.Settings.canDrawOverlays(this)) {
                        AlertDialog.Builder(this@MainActivity)
                            .setTitle("Display over other apps permission needed")
                            .setMessage("Without this permission, BelveRa will not be able to call or open voice assistants.")
                            .setPositiveButton(android.R.string.yes, OverlayPermissionListener(this))
                            .setNegativeButton(android.R.string.no, null)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show()
                    }
                }
            }
        }
        // Get an instance of the SensorManager
        val mSensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager

        // Register this activity as the accelerometer listener
        val sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        // This activity receives readings until onStop unregisters it; onRestart registers it
        // again.
        mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL)


        (findCachedView(R.id.button) as FloatingActionButton).setOnClickListener(ButtonClickHandler(0, this))

        (findCachedView(R.id.filesbutton) as FloatingActionButton).setOnClickListener(ButtonClickHandler(1, this))

        (findCachedView(R.id.startbtn) as FloatingActionButton).setOnClickListener(ButtonClickHandler(2, this))

        (findCachedView(R.id.stopbtn) as FloatingActionButton).setOnClickListener(ButtonClickHandler(3, this))

        (findCachedView(R.id.camerabutton) as FloatingActionButton).setOnClickListener(ButtonClickHandler(4, this))
    }

    // Receive the path of the selected file
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 2 expects a "result_file_path" extra holding a path. The whole file is read
        // into memory and shown as a list: a file with lines a and b shows [a, b], and an empty
        // file shows [].
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            val selectedFilePath = data!!.getStringExtra("result_file_path")!!
            val selectedFile = File(selectedFilePath)

            // Read the lines of the selected file
            val charset = Charsets.UTF_8
            var logList = arrayListOf<String>()
            // useLines closes the reader once the sequence has been consumed.
            selectedFile.bufferedReader(charset).useLines {
                it.forEach { line ->
                    logList.add(line)
                }
            }

            // Show the content in the AlertDialog
            val dialog = AlertDialog.Builder(this)
                .setMessage(logList.toString())
                .setPositiveButton("Close") { _, _ -> }
                .create()
            dialog.show()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    /**
     * Back closes an open drawer first; only with the drawer closed does it leave the activity.
     */
    override fun onBackPressed() {
        val drawerLayout = this.findViewById<DrawerLayout>(R.id.drawer_layout)
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Accuracy changes do not affect detection.
     */
    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Request code 1 expects the storage result at index 0 and the record-audio result last;
        // from API 29 storage needs no permission and audio is asked for alone. Both must be
        // granted to report success.
        if (requestCode == 1) {
            // grantResults is empty when the request was interrupted, and then nothing is shown.
            if (grantResults.isNotEmpty()) {
                // For example, on API 30 a single-entry result of [GRANTED] counts as both storage
                // and record granted, because the last entry is also the first.
                val storage = Build.VERSION.SDK_INT >= 29 || grantResults[0] == PackageManager.PERMISSION_GRANTED
                val record = grantResults[grantResults.size - 1] == PackageManager.PERMISSION_GRANTED
                if (storage && record) {
                    Toast.makeText(
                        applicationContext,
                        "Permission Granted",
                        Toast.LENGTH_LONG
                    ).show()
                } else {
                    Toast.makeText(
                        applicationContext,
                        "Permission Denied",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        } else if (requestCode == 101) {
            (findCachedView(R.id.progressBar) as ProgressBar).visibility = View.VISIBLE
            (findCachedView(R.id.speedText) as TextView).visibility = View.VISIBLE
        }
    }

    /**
     * The background services are stopped before super.onStart so that only this screen reacts to
     * readings while it is visible.
     */
    override fun onStart() {
        // Stop the background crash detection service while the activity is visible
        stopCrashService()
        val mIntent = Intent(this, OverlayService::class.java)
        stopService(mIntent)
        crashDetector.reset()
        super.onStart()
    }

    /**
     * When crash detection is enabled, detection is handed to FService once the activity leaves
     * the screen, and this activity stops listening to the accelerometer until onRestart.
     * Android 8 and above require startForegroundService for a service started from here.
     */
    override fun onStop() {
        (getSystemService(Context.SENSOR_SERVICE) as SensorManager).unregisterListener(this)
        // Check if the auto crash detection(background service) is enabled
        if(crashEnabled){
            // Intent to start the crash detection
            val intent = Intent(this, FService::class.java)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent)
            } else {
                startService(intent)
            }
        }
        // This service is started through crashDetector rather than through the activity.
        if(bluetoothEnabled) {
            // Start the Bluetooth service when the activity stops
            val intent = Intent(crashDetector, BluetoothService::class.java)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                crashDetector.startForegroundService(intent)
            } else {
                crashDetector.startService(intent)
            }
        }
        super.onStop()
    }

    /**
     * Dividing by 9.8 turns each axis from m/s² into G, and the result is the length of that
     * vector. A phone lying still, reading (0, 0, 9.8), gives 1 G.
     */
    override fun onSensorChanged(event: SensorEvent) {
        val v = event.values
        val x = v[0] / 9.8F
        val y = v[1] / 9.8F
        val z = v[2] / 9.8F
        val mAccel: Float = (sqrt((y * y + x * x).toDouble() + (z * z).toDouble())).toFloat()
        // Settings are read again for every reading, so a sensitivity change takes effect on the
        // next event.
        loadPreferences()
        // With the speedometer option off, any reading above the threshold counts. With it on, the
        // vehicle must also be moving. For example, 9 G with sensitivity 8 while speedKmh is 25
        // counts, but the same reading at 10 km/h with an average of 2 m/s does not.
        if((mAccel > sensitivity) && (!useSpeedometer || (averageSpeed>4.16667 || speedKmh>20))) { // averageSpeed is over 15km/h or speedKmh is over 20km/h
            impactDetected = true
        }
        if (impactDetected) {
            impactDetected = false
            val detector = crashDetector
            detector.loadSettings()
            if (detector.crashEnabled) {
                // countdownDone is cleared before handleCrash, so further readings above the
                // threshold do not call it again until CooldownTimer sets the flag back.
                if (detector.countdownDone) {
                    detector.countdownDone = false
                    detector.handleCrash(mAccel)
                }
                // A new CooldownTimer is started for every reading above the threshold, including
                // while countdownDone is already false.
                CooldownTimer(detector, 3000L, 1000L).start()
            }
        }
        (findCachedView(R.id.gforceText) as TextView).text =
            "Sensor: $mAccel G | Sensitivity: $sensitivity G"

    }

    /**
     * Crash detection defaults to on and the threshold to 8 G when a key was never written; all
     * other switches default to off.
     */
    private fun loadPreferences(){
        val sharedPreferences = this.getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE)
        callEnabled = sharedPreferences.getBoolean("callswitch", false)
        lockEnabled = sharedPreferences.getBoolean("lockswitch", false)
        crashEnabled = sharedPreferences.getBoolean("crashswitch", true)
        sensitivity = sharedPreferences.getInt("sens", 8)
        smsEnabled = sharedPreferences.getBoolean("smsswitch", false)
        isPaid = sharedPreferences.getBoolean("payed", false)
        bluetoothEnabled = sharedPreferences.getBoolean("blue", false)
        useSpeedometer = sharedPreferences.getBoolean("usespeedometer", false)
        assistEnabled = sharedPreferences.getBoolean("assistswitch", false)
    }

    /**
     * Either fine or coarse location is enough to pass the check, but the dialog asks only for
     * fine location, with request code 101.
     */
    private fun startLocationUpdates() {
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager

        val isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)

        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            (findCachedView(R.id.progressBar) as ProgressBar).visibility = View.INVISIBLE
            (findCachedView(R.id.speedText) as TextView).visibility = View.INVISIBLE

            AlertDialog.Builder(this)
                .setTitle("Permissions needed")
                .setMessage("BelveRa needs the location permission in order to calculate speed, please allow it!")
                .setPositiveButton(
                    "OK"
                ) { dialog, whichButton ->

                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                        101
                    )

                }
                .setIcon(android.R.drawable.ic_dialog_alert).show()
            return
        }

        // With GPS switched off no updates are requested, and the widgets stay hidden until the
        // next call.
        if(!isGPSEnabled){
            (findCachedView(R.id.progressBar) as ProgressBar).visibility = View.INVISIBLE
            (findCachedView(R.id.speedText) as TextView).visibility = View.INVISIBLE
        }

        else {
            // Asks for updates at most every 500 ms with no minimum distance, so every new fix
            // reaches locationListener.
            locationManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER,
                500,
                0f,
                locationListener
            )
            (findCachedView(R.id.progressBar) as ProgressBar).visibility = View.VISIBLE
            (findCachedView(R.id.speedText) as TextView).visibility = View.VISIBLE
        }
    }

    /**
     * loadPreferences runs before the ad check so that a purchase made while the activity was
     * stopped hides the banner.
     */
    override fun onRestart() {
        // The accelerometer listener that onStop removed is registered again.
        val mSensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL)
        loadPreferences()
        if (!isPaid) {
            val adRequest = AdRequest.Builder().build()
            (findCachedView(R.id.adView) as AdView).loadAd(adRequest)
        } else {
            (findCachedView(R.id.adView) as AdView).destroy()
            (findCachedView(R.id.adView) as AdView).visibility = View.GONE
        }
        super.onRestart()
    }


    /**
     * Runs on every return to the foreground, so flags changed in Settings apply before the next
     * sensor reading.
     */
    override fun onResume() {
        loadPreferences()
        if (!isPaid) {
            val adRequest = AdRequest.Builder().build()
            (findCachedView(R.id.adView) as AdView).loadAd(adRequest)
        } else {
            (findCachedView(R.id.adView) as AdView).destroy()
            (findCachedView(R.id.adView) as AdView).visibility = View.GONE
        }
        super.onResume()
    }
    override fun onDestroy() {
        // GPS updates requested by startLocationUpdates end with this activity.
        (getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(locationListener)
        super.onDestroy()
    }

    /**
     * Used both while the screen is visible and in onCreate, which keeps FService from running
     * alongside this screen's own detection.
     */
    private fun stopCrashService(){
        val mIntent = Intent(this, FService::class.java)
        stopService(mIntent)
    }
    /**
     * Saves repeated findViewById searches for views used on every sensor and location event. A
     * null result is stored, but because the lookup repeats whenever the cached value is null, a
     * view missing from the layout is searched for again on each call.
     */
    fun findCachedView(viewId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        var view = viewCache!![viewId]
        if (view == null) {
            view = findViewById(viewId)
            viewCache!![viewId] = view
        }

        return view
    }
}
