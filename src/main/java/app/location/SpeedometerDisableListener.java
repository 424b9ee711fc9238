/*
 * Dialog button handler that stores usespeedometer as false through the editor it was given. apply
 * writes asynchronously and also commits any other edits pending in that editor.
 */
package app.location;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.belvera.lifesaver.MainActivity;

public final class SpeedometerDisableListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final SharedPreferences.Editor editor;

    public SpeedometerDisableListener(MainActivity activity, SharedPreferences.Editor editor) {
        this.activity = activity;
        this.editor = editor;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        editor.putBoolean("usespeedometer", false);
        editor.apply();
    }
}
