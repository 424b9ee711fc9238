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
 * This listener requests the location permission, plus background location on Android 10
 * and storage before Android 10.
 */
public final class LocationPermissionListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public LocationPermissionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        String storagePermission = null;
        if (android.os.Build.VERSION.SDK_INT < 29) {
            storagePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }
        String backgroundPermission = null;
        // Background location is added only on exactly API 29. On later versions it is left out of
        // this request.
        if (android.os.Build.VERSION.SDK_INT == 29) {
            backgroundPermission = Manifest.permission.ACCESS_BACKGROUND_LOCATION;
        }
        // A request may hold no null entry, so only the permissions set above are asked for.
        List<String> permissions = new ArrayList<>(Arrays.asList(storagePermission, Manifest.permission.ACCESS_FINE_LOCATION, backgroundPermission));
        permissions.removeAll(Collections.singleton(null));
        // Request code 101 is the location branch of MainActivity.onRequestPermissionsResult.
        ActivityCompat.requestPermissions(activity, permissions.toArray(new String[0]), 101);
    }
}
