package app.location;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * Opens the system location settings so that location can be turned on.
 */
public final class LocationSettingsListener implements DialogInterface.OnClickListener {
    public final LocationTracker tracker;

    public LocationSettingsListener(LocationTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        // The button index is ignored. The settings screen is started through the tracker's
        // context, not through the dialog.
        tracker.context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
