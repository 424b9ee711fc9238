/*
 * Declares a one-method binder interface for registering a callback, plus a stub whose asInterface
 * chooses between a local object and a proxy. asInterface returns the object directly when the
 * binder lives in this process and implements IMediaSession, so calls skip parceling. Otherwise it
 * wraps the binder in a proxy that sends registerCallback as transaction 3.
 */
package app.mediasession;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMediaSession extends IInterface {
    void registerCallback(IMediaSessionCallback callback) throws RemoteException;

    abstract class MediaSessionStub extends Binder implements IMediaSession {
        public final static int flags;

        static {
            flags = 0;
        }

        public static IMediaSession asInterface(IBinder obj) {
            // A null binder yields null rather than a proxy, so callers must check the result.
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("android.support.v4.media.session.IMediaSession");
            if (iin == null || !(iin instanceof IMediaSession)) {
                return new MediaSessionProxy(obj);
            }
            return (IMediaSession) iin;
        }

        public static class MediaSessionProxy implements IMediaSession {
            public IBinder remote;

            public MediaSessionProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void registerCallback(IMediaSessionCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("android.support.v4.media.session.IMediaSession");
                    // A null callback is written as a null binder; any other callback must be a
                    // MediaSessionCallbackStub for the cast to succeed.
                    _data.writeStrongBinder(callback != null ? (IMediaSessionCallback.MediaSessionCallbackStub) callback : null);
                    remote.transact(3, _data, _reply, 0);
                    // No return value is read; readException only rethrows a failure the remote
                    // side reported.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
