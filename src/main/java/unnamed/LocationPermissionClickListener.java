/*
 * Responds to a dialog button by asking for background location permission or opening the settings
 * screen, chosen by a mode fixed at construction; which button was pressed is ignored.
 */
package unnamed;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;

import com.belvera.lifesaver.MainActivity;
import com.belvera.lifesaver.Settings;

public final class LocationPermissionClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final MainActivity activity;

    // mode 0 asks for background location access, mode 1 opens the settings screen
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0:
                // The request code 101 comes back in the activity's permission result callback.
                this.activity.requestPermissions(new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 101);
                return;
            case 1:
                this.activity.startActivity(new Intent(this.activity, Settings.class));
                return;
            default:
                // Any other mode throws a NullPointerException.
                throw null;
        }
    }

    public LocationPermissionClickListener(int mode, MainActivity activity) {
        this.mode = mode;
        this.activity = activity;
    }
}
