/*
 * Dialog button handler that opens the system screen for this package's draw-over-other-apps
 * permission. It starts the screen for a result with request code 5469, which is the code the
 * activity's result callback receives on return.
 */
package app.location;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.belvera.lifesaver.MainActivity;

public final class OverlayPermissionListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public OverlayPermissionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, 5469);
    }
}
