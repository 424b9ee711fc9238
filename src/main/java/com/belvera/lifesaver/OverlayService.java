/*
 * Holds no work and no state; returning null from onBind means it can be started or stopped but
 * never bound.
 */
package com.belvera.lifesaver;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * MainActivity stops this service while it is on screen; nothing gives it work.
 */
public final class OverlayService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
