/*
 * Declares the session callback as a binder interface. Its abstract stub is itself a Binder whose
 * asBinder returns the object, so the object can be written to a Parcel directly.
 */
package app.customtabs;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * The callback binder a caller hands to ICustomTabsService.newSession.
 */
public interface ICustomTabsCallback extends IInterface {

    abstract class CustomTabsCallbackStub extends Binder implements ICustomTabsCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
