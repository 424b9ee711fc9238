package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import com.belvera.lifesaver.MainActivity;
import com.belvera.lifesaver.Settings;

public final class LocationPermissionClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object activity;

    // mode 0 asks for background location access, mode 1 opens the settings screen
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0:
                ((MainActivity) this.activity).requestPermissions(new String[]{"android.permission.ACCESS_BACKGROUND_LOCATION"}, 101);
                return;
            case 1:
                MainActivity mainActivity = (MainActivity) this.activity;
                mainActivity.startActivity(new Intent(mainActivity, Settings.class));
                return;
            default:
                throw null;
        }
    }

    /**
     * activity must be a MainActivity for modes 0 and 1, or the cast in onClick throws
     * ClassCastException.
     */
    public LocationPermissionClickListener(int i, Object activity) {
        this.mode = i;
        this.activity = activity;
    }
}
