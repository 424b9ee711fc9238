/*
 * Turns taps on the main screen's floating buttons into actions, with one handler built for each
 * button and the button's action code fixed at construction. It works directly on MainActivity's
 * shared state: its crashDetector, the recorder and recordingTimestamp fields, the static
 * recordingPath, and views fetched through findCachedView. Recording is split across two handlers.
 * The start action creates, prepares and starts activity.recorder. The stop action expects that
 * recorder to still be held and then stops and releases it, so start must run before stop. The
 * enabled state of the start and stop buttons keeps those two taps in that order.
 */
package com.belvera.lifesaver

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.google.android.material.floatingactionbutton.FloatingActionButton

import app.location.AudioStoragePermissionListener

import java.io.IOException
import java.util.Calendar

/**
 * Action codes: 0 manual crash, 1 open the recordings folder, 2 start recording, 3 stop recording,
 * 4 camera. Any other code throws.
 */
class ButtonClickHandler(
    private val action: Int,
    private val activity: MainActivity
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // The code is chosen once in the constructor; MainActivity builds handlers with 0 to 4 for
        // its button, filesbutton, startbtn, stopbtn and camerabutton views.
        when(action)
        {
            // The manual button reports a crash with a reading of 0 G, unlike the accelerometer
            // path, which passes the measured value.
            0 -> activity.crashDetector.handleCrash(0.0f)
            1 -> {
                // From Android 10 the app-specific external directory is opened; below that, the
                // shared BelveRa folder is used. The same locations are used for recordings.
                var uri: Uri =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        val crashFolder =
                            activity.getExternalFilesDir(null).toString()
                        Uri.parse(crashFolder)
                    } else {
                        val crashFolder =
                            Environment.getExternalStorageDirectory()
                                .toString() + "/BelveRa/"
                        Uri.parse(crashFolder)
                    }
                // The intent is only started if some installed app resolves a view action for this
                // data and type; otherwise a toast is shown instead.
                val i = Intent(Intent.ACTION_VIEW)
                i.setDataAndType(uri, "resource/folder")
                if (i.resolveActivityInfo(activity.packageManager, 0) != null) {
                    activity.startActivity(i)
                } else {
                    Toast.makeText(
                        activity,
                        "Install a file explorer!",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            2 -> {
                val hasPermission: Boolean
                // Files in getExternalFilesDir need no storage permission from Android 10, so only
                // the microphone is checked there; older versions also write to shared storage and
                // need WRITE_EXTERNAL_STORAGE.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    hasPermission = (ContextCompat.checkSelfPermission(
                        activity.applicationContext,
                        Manifest.permission.RECORD_AUDIO
                    ) == PackageManager.PERMISSION_GRANTED)
                } else {
                    hasPermission = (ContextCompat.checkSelfPermission(
                        activity.applicationContext,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(
                        activity.applicationContext,
                        Manifest.permission.RECORD_AUDIO
                    ) == PackageManager.PERMISSION_GRANTED)
                }
                // The buttons are flipped before the recorder exists so a second start tap cannot
                // create another recorder; the prepare failure branch flips them back.
                if (hasPermission) {
                    (activity.findCachedView(R.id.stopbtn) as FloatingActionButton).isEnabled = (true)
                    (activity.findCachedView(R.id.startbtn) as FloatingActionButton).isEnabled = (false)
                    activity.crashDetector.createStorageFolder()
                    val c = Calendar.getInstance()
                    val hour = c.get(Calendar.HOUR_OF_DAY).toString()
                    val minute = c.get(Calendar.MINUTE).toString()
                    val sec = c.get(Calendar.SECOND).toString()
                    val date = "${c.get(Calendar.YEAR)}_${c.get(Calendar.MONTH) + 1}_${c.get(Calendar.DAY_OF_MONTH)}"
                    // Fields are not zero-padded and the date comes first: 9:05:07 on 3 May 2026
                    // gives 2026_5_3_9_5_7, so recordings of other days keep their own names.
                    activity.recordingTimestamp = "${date}_${hour}_${minute}_$sec"
                    // The recording goes to the same folder that action 1 opens, so new recordings
                    // show up there.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        MainActivity.recordingPath =
                            activity.getExternalFilesDir(null).toString() + "/Recording_${activity.recordingTimestamp}.wav"
                    } else {
                        MainActivity.recordingPath =
                            Environment.getExternalStorageDirectory().toString() + "/BelveRa/Recording_${activity.recordingTimestamp}.wav"
                    }
                    // MediaRecorder needs the audio source before the output format, the format
                    // before the encoder, and the output file before prepare(); changing this
                    // order makes the setters throw IllegalStateException.
                    activity.recorder = MediaRecorder()
                    activity.recorder!!.setAudioSource(MediaRecorder.AudioSource.MIC)
                    activity.recorder!!.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT)
                    activity.recorder!!.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                    // 128000 bits per second at 44100 samples per second are the bit rate and
                    // sampling rate handed to the AAC encoder.
                    activity.recorder!!.setAudioEncodingBitRate(128000)
                    activity.recorder!!.setAudioSamplingRate(44100)
                    activity.recorder!!.setOutputFile(MainActivity.recordingPath)
                    try {
                        activity.recorder!!.prepare()
                    } catch (e: IOException) {
                        Log.e("AudioRecording", "prepare() failed")
                        // Nothing is recorded: the recorder is let go and the buttons go back.
                        activity.recorder!!.release()
                        activity.recorder = null
                        (activity.findCachedView(R.id.stopbtn) as FloatingActionButton).isEnabled = (false)
                        (activity.findCachedView(R.id.startbtn) as FloatingActionButton).isEnabled = (true)
                        return
                    }
                    // start() is only reached after a successful prepare(), and a started recorder
                    // is what action 3 later stops.
                    activity.recorder!!.start()
                    (activity.findCachedView(R.id.stopbtn) as FloatingActionButton).backgroundTintList = ColorStateList.valueOf(Color.GREEN)
                    Toast.makeText(activity.applicationContext, "Recording Started", Toast.LENGTH_LONG)
                        .show()
                } else {
                    // Declining just closes the dialog, so nothing is recorded until the
                    // permissions are granted and start is tapped again.
                    AlertDialog.Builder(activity)
                        .setTitle("Permissions needed")
                        .setMessage("The app needs the storage and the microphone permissions in order to record audio.")
                        .setPositiveButton(
                            android.R.string.yes,
                            AudioStoragePermissionListener(activity)
                        )
                        .setNegativeButton(android.R.string.no, null)
                        .setIcon(android.R.drawable.ic_dialog_alert).show()
                }
            }
            // The buttons are reset before stop() so that only start can be tapped next; stop()
            // needs the recorder started in action 2.
            3 -> {
                (activity.findCachedView(R.id.stopbtn) as FloatingActionButton).isEnabled = (false)
                (activity.findCachedView(R.id.startbtn) as FloatingActionButton).isEnabled = (true)
                (activity.findCachedView(R.id.stopbtn) as FloatingActionButton).backgroundTintList = ColorStateList.valueOf(Color.RED)
                (activity.findCachedView(R.id.stopbtn) as FloatingActionButton).isEnabled = (false)
                activity.recorder!!.stop()
                activity.recorder!!.release()
                // Clearing the field drops the released recorder, which can no longer be used;
                // action 2 creates a new one each time.
                activity.recorder = null
                (activity.findCachedView(R.id.stopbtn) as FloatingActionButton).setBackgroundColor(Color.RED)
                Toast.makeText(activity.applicationContext, "Recording Saved", Toast.LENGTH_LONG).show()
            }
            4 -> {
                // Opens a camera app in still-image mode; nothing is returned to this activity.
                val i = Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA)
                activity.startActivity(i)
            }
            else -> throw NullPointerException()
        }

    }

}
