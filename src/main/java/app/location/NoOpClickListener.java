/*
 * Dialog button handler that does nothing, so the button only closes the dialog; one shared
 * instance is reused.
 */
package app.location;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {
    public static final NoOpClickListener instance = new NoOpClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int i) {
    }
}
