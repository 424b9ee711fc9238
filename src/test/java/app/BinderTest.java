/*
 * Exercises the hand-written binder classes inside one process under Robolectric. Peer plays the
 * remote side: it logs each transaction code and payload into a list the tests compare against,
 * and it can be told to answer with an exception. Receiver subclasses ResultReceiver to capture
 * what its stub delivers. Because caller and callee share a process, binders read back from a
 * Parcel are the same objects that were written.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.customtabs.ICustomTabsCallback;
import app.customtabs.ICustomTabsService;
import app.mediasession.IMediaSession;
import app.mediasession.IMediaSessionCallback;
import app.result.ResultReceiver;

@RunWith(RobolectricTestRunner.class)
public class BinderTest {
    /** The other side of a call: records each code and what came with it, then answers. */
    static class Peer extends Binder {
        final List<Object> calls = new ArrayList<>();
        final String descriptor;
        RuntimeException error;

        Peer(String descriptor) {
            this.descriptor = descriptor;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            // enforceInterface throws when the caller's token differs from the descriptor, so a
            // proxy that writes the wrong token fails the test.
            data.enforceInterface(descriptor);
            calls.add(code);
            // Code 2 carries a long, as warmUp sends; any other code is read as a binder. For
            // example, warmUp(5L) followed by newSession(cb) logs [2, 5L, 3, cb].
            calls.add(code == 2 ? (Object) data.readLong() : data.readStrongBinder());
            if (error != null) {
                reply.writeException(error);
            } else {
                reply.writeNoException();
                // The proxies read this trailing 1 as a true result.
                reply.writeInt(1);
            }
            return true;
        }
    }

    static class Receiver extends ResultReceiver {
        int resultCode;
        Bundle resultData;

        /**
         * Hands the superclass the parcel it reads its binder from.
         */
        Receiver(Parcel in) {
            super(in);
        }

        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            this.resultCode = resultCode;
            this.resultData = resultData;
        }
    }

    @Test
    public void resultReceiverKeepsItsStubAndGetsResults() throws Exception {
        Parcel empty = Parcel.obtain();
        empty.writeStrongBinder(null);
        empty.setDataPosition(0);
        Receiver receiver = new Receiver(empty);
        Parcel parcel = Parcel.obtain();
        receiver.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // A write and read-back inside one process must give the copy the very stub of the
        // original, so results sent to the copy reach receiver.
        ResultReceiver copy = ResultReceiver.CREATOR.createFromParcel(parcel);
        assertSame(receiver.receiver, copy.receiver);

        Parcel data = Parcel.obtain();
        // The code 1 payload is the token, result code 7, a 1 flagging that a Bundle follows, and
        // then the Bundle.
        data.writeInterfaceToken("android.support.v4.os.IResultReceiver");
        data.writeInt(7);
        data.writeInt(1);
        Bundle bundle = new Bundle();
        bundle.putString("key", "value");
        bundle.writeToParcel(data, 0);
        copy.receiver.asBinder().transact(1, data, null, 0);
        assertEquals(7, receiver.resultCode);
        assertEquals("value", receiver.resultData.getString("key"));

        Parcel reply = Parcel.obtain();
        // Binder answers INTERFACE_TRANSACTION itself with the descriptor, which shows the stub
        // registered the expected token.
        copy.receiver.asBinder().transact(IBinder.INTERFACE_TRANSACTION, Parcel.obtain(), reply, 0);
        reply.setDataPosition(0);
        assertEquals("android.support.v4.os.IResultReceiver", reply.readString());
    }

    @Test
    public void customTabsProxyCallsTheService() throws Exception {
        Peer service = new Peer("android.support.customtabs.ICustomTabsService");
        ICustomTabsService proxy = new ICustomTabsService.CustomTabsServiceStub.CustomTabsServiceProxy(service);
        ICustomTabsCallback callback = new ICustomTabsCallback.CustomTabsCallbackStub() {};
        assertTrue(proxy.warmUp(5L));
        assertTrue(proxy.newSession(callback));
        // Codes and payloads appear in call order, and the callback comes back as the same object
        // because the call stays in process.
        assertEquals(List.of(2, 5L, 3, callback), service.calls);
    }

    @Test
    public void mediaSessionStubGivesLocalOrProxy() throws Exception {
        // asInterface maps a null binder to null.
        assertNull(IMediaSession.MediaSessionStub.asInterface(null));
        IMediaSession.MediaSessionStub local = new IMediaSession.MediaSessionStub() {
            @Override
            public void registerCallback(IMediaSessionCallback callback) {}

            @Override
            public IBinder asBinder() {
                return this;
            }
        };
        // With the interface attached, queryLocalInterface finds the object, so asInterface
        // returns it unwrapped instead of building a proxy.
        local.attachInterface(local, "android.support.v4.media.session.IMediaSession");
        assertSame(local, IMediaSession.MediaSessionStub.asInterface(local));

        Peer session = new Peer("android.support.v4.media.session.IMediaSession");
        // A Peer has nothing attached, so this call yields a proxy that marshals every call.
        IMediaSession proxy = IMediaSession.MediaSessionStub.asInterface(session);
        IMediaSessionCallback callback = new IMediaSessionCallback.MediaSessionCallbackStub() {};
        proxy.registerCallback(callback);
        assertEquals(List.of(3, callback), session.calls);

        // The peer now writes this exception into the reply, and the proxy's readException
        // rethrows it with its message intact.
        session.error = new SecurityException("refused");
        try {
            proxy.registerCallback(callback);
            fail();
        } catch (SecurityException expected) {
            assertEquals("refused", expected.getMessage());
        }
    }
}
