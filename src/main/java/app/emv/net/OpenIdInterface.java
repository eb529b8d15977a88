/*
 * Binder IPC interface for requesting an open ID string from another process. Stub.asInterface
 * returns the local implementation when the binder lives in this process, and wraps it in a Proxy
 * otherwise. The Proxy writes the interface token and three strings, sends transaction 1, and
 * reads back one string.
 */
package app.emv.net;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OpenIdInterface extends IInterface {

    abstract class Stub extends Binder implements OpenIdInterface {
        private static final String DESCRIPTOR = "com.heytap.openid.IOpenID";
        static final int TRANSACTION_getOpenId = 1;

        public static OpenIdInterface asInterface(IBinder obj) {
            if (obj == null) return null;
            // This is non-null only when the binder is in-process and registered under this
            // descriptor.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof OpenIdInterface) return (OpenIdInterface) iin;

            return new Proxy(obj);
        }

        static class Proxy implements OpenIdInterface {
            public IBinder remote;

            public Proxy(IBinder paramIBinder) {
                remote = paramIBinder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            public String getOpenId(String packageName, String key, String reqReference) {
                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        // The receiving side expects this token first, and it must match the
                        // descriptor exactly.
                        data.writeInterfaceToken(DESCRIPTOR);
                        data.writeString(packageName);
                        data.writeString(key);
                        // The receiver reads the arguments in this same order.
                        data.writeString(reqReference);

                        remote.transact(Stub.TRANSACTION_getOpenId, data, reply, 0);
                        // Rethrows any exception the remote side wrote before the result.
                        reply.readException();
                        String openId = reply.readString();
                        return openId;
                    } finally {
                        // Both parcels go back to the pool even when the call fails.
                        reply.recycle();
                        data.recycle();
                    }
                } catch (RemoteException e) {
                    // getOpenId declares no checked exceptions, so the RemoteException escapes
                    // unwrapped.
                    throw sneakyThrow(e);
                }
            }

            // Rethrows a checked exception without declaring it
            private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                // The cast is erased, so the original exception propagates unchanged. The return
                // type only lets callers write throw.
                throw (T) thrown;
            }
        }
    }
}
