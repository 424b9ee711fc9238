/*
 * Dialog button handler that opens the app's own Settings activity, the class from
 * com.belvera.lifesaver rather than android.provider.Settings, using the held MainActivity as
 * context.
 */
package app.location;

import android.content.DialogInterface;
import android.content.Intent;

import com.belvera.lifesaver.MainActivity;
import com.belvera.lifesaver.Settings;

public final class OpenSettingsListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public OpenSettingsListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        activity.startActivity(new Intent(activity, Settings.class));
    }
}
