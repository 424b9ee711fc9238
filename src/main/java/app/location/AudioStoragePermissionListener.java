package app.location;

import android.Manifest;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.belvera.lifesaver.MainActivity;

/**
 * Listener that requests the audio permission, and the storage permission before Android 10.
 */
public final class AudioStoragePermissionListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public AudioStoragePermissionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        String storagePermission = null;
        // The storage permission is only requested below API 29 (Android 10).
        if (android.os.Build.VERSION.SDK_INT < 29) {
            storagePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }
        // A request may hold no null entry, so from API 29 it asks for audio alone.
        List<String> permissions = new ArrayList<>(Arrays.asList(storagePermission, Manifest.permission.RECORD_AUDIO));
        permissions.removeAll(Collections.singleton(null));
        // Request code 1 is the storage and audio branch of MainActivity.onRequestPermissionsResult.
        ActivityCompat.requestPermissions(activity, permissions.toArray(new String[0]), 1);
    }
}
