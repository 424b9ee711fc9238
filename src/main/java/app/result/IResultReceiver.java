/*
 * Provides the receiving end of a binder interface that delivers an int result code and an
 * optional Bundle to a ResultReceiver, plus a bare proxy for the remote end. The stub registers
 * itself under its descriptor at construction so queryLocalInterface finds it in-process.
 * onTransact then unpacks incoming calls and forwards them to the owning receiver.
 */
package app.result;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IResultReceiver extends IInterface {

    abstract class ResultReceiverStub extends Binder implements IResultReceiver {
        public final static int flags;

        static {
            flags = 0;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case IBinder.FIRST_CALL_TRANSACTION:
                    data.enforceInterface("android.support.v4.os.IResultReceiver");
                    int resultCode = data.readInt();
                    // A leading int marks whether a Bundle follows: 0 gives null, and any other
                    // value means the Bundle is read from the rest of the parcel.
                    Bundle resultData = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    ((ResultReceiver.LocalResultReceiver) this).owner.onReceiveResult(resultCode, resultData);
                    return true;
                // Answers descriptor queries so callers can confirm which interface this binder
                // implements.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("android.support.v4.os.IResultReceiver");
                    return true;
                default:
                    // Unknown codes fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public ResultReceiverStub() {
            attachInterface(this, "android.support.v4.os.IResultReceiver");
        }

        public static class ResultReceiverProxy implements IResultReceiver {
            public IBinder remote;

            public ResultReceiverProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
