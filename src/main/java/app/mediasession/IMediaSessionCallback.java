/*
 * Declares the callback a media session registers. The abstract stub is a Binder that returns
 * itself from asBinder, so the same object travels in a Parcel.
 */
package app.mediasession;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * The callback binder a caller hands to IMediaSession.registerCallback.
 */
public interface IMediaSessionCallback extends IInterface {

    abstract class MediaSessionCallbackStub extends Binder implements IMediaSessionCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
