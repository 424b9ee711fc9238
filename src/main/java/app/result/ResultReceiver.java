/*
 * Wraps an IResultReceiver binder so a result callback can be passed through a Parcel to another
 * component. On write, it lazily creates a local stub bound to this instance and sends that stub's
 * binder. On read, it resolves the binder back to the local stub when it is in the same process,
 * or to a proxy otherwise. Results arriving through the stub reach onReceiveResult, which does
 * nothing unless a subclass overrides it.
 */
package app.result;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint("BanParcelableUsage")
public class ResultReceiver implements Parcelable {
    public static final Creator<ResultReceiver> CREATOR = new Creator<ResultReceiver>() {

        @Override
        public ResultReceiver createFromParcel(Parcel in) {
            return new ResultReceiver(in);
        }

        @Override
        public ResultReceiver[] newArray(int size) {
            return new ResultReceiver[size];
        }
    };
    public IResultReceiver receiver;

    public class LocalResultReceiver extends IResultReceiver.ResultReceiverStub {
        // Lets the binder stub hand incoming results to the receiver that owns it.
        final ResultReceiver owner = ResultReceiver.this;

        public LocalResultReceiver() {
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Synchronizing keeps two concurrent writes from each creating a separate stub, so every
        // parcel carries the same binder.
        synchronized (this) {
            if (this.receiver == null) {
                this.receiver = new LocalResultReceiver();
            }
            out.writeStrongBinder(this.receiver.asBinder());
        }
    }

    public ResultReceiver(Parcel in) {
        IResultReceiver iResultReceiver;
        IBinder binder = in.readStrongBinder();
        // A null binder in the parcel leaves receiver null, and a later writeToParcel then creates
        // a fresh local stub.
        if (binder == null) {
            iResultReceiver = null;
        } else {
            IInterface iin = binder.queryLocalInterface("android.support.v4.os.IResultReceiver");
            iResultReceiver = (iin == null || !(iin instanceof IResultReceiver)) ? new IResultReceiver.ResultReceiverStub.ResultReceiverProxy(binder) : (IResultReceiver) iin;
        }
        this.receiver = iResultReceiver;
    }

    public void onReceiveResult(int resultCode, Bundle resultData) {
    }
}
