/*
 * Declares a two-method binder interface and a client-side proxy that turns each call into a
 * blocking IPC transaction on a remote IBinder. Each proxy method obtains a request parcel and a
 * reply parcel, writes the interface descriptor and then the argument, and calls transact with a
 * fixed code. It then rethrows any exception the remote side recorded before reading an int reply,
 * where nonzero means true. Both parcels are recycled in a finally block, so they return to the
 * pool even when transact or readException throws.
 */
package app.customtabs;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICustomTabsService extends IInterface {

    boolean newSession(ICustomTabsCallback callback) throws RemoteException;

    boolean warmUp(long flags) throws RemoteException;

    abstract class CustomTabsServiceStub extends Binder implements ICustomTabsService {
        public final static int flags;

        static {
            flags = 0;
        }

        public static class CustomTabsServiceProxy implements ICustomTabsService {
            public IBinder remote;

            public CustomTabsServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean warmUp(long flags) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    _data.writeLong(flags);
                    // Code 2 selects warmUp on the remote side, and flag 0 makes the call block
                    // until the reply parcel is filled.
                    remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean newSession(ICustomTabsCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    // The callback travels as a binder object so the remote service can call back
                    // into this process; the cast requires callback to be a
                    // CustomTabsCallbackStub.
                    _data.writeStrongBinder((ICustomTabsCallback.CustomTabsCallbackStub) callback);
                    // Code 3 selects newSession, and the same blocking call and reply decoding as
                    // in warmUp follow.
                    remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
