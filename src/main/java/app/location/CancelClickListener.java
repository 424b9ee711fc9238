/*
 * Dialog button handler that cancels its dialog; one shared instance serves as the GPS dialog's
 * Cancel button.
 */
package app.location;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {
    public static final CancelClickListener instance = new CancelClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        dialog.cancel();
    }
}
