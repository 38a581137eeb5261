/*
 * Declares eight download-event callbacks and carries them across processes over Binder. A sender
 * calls a Proxy method, which writes the interface token and the arguments into a Parcel and
 * transacts with a numeric code. The receiving Stub's onTransact checks the token, reads the
 * arguments back in the same order and calls the matching method of its concrete subclass.
 * asInterface chooses between the local object and a Proxy. Every Proxy call passes flags 0, so
 * the sender waits for the receiver's method to return and sees any exception it reports.
 */
package com.jalmelio.downloader;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 下载回调;
 */
public interface DownloadCallback extends IInterface {

    /**
     * Receives the file's current state; it may be null, which travels as a 0 marker with no
     * entity fields after it.
     */
    void onFileChanged(FileEntity entity) throws RemoteException;
    void onStart() throws RemoteException;
    void onPause() throws RemoteException;
    /**
     * The Proxy writes total before download, and the Stub reads them back in that order.
     */
    void onProgress(long total, long download) throws RemoteException;
    void onCancel() throws RemoteException;
    void onSuccess() throws RemoteException;
    void onComplete() throws RemoteException;
    void onFail(String msg) throws RemoteException;

    /**
     * A receiver subclasses this and implements the callbacks; the Binder object itself is what
     * crosses the process boundary.
     */
    abstract class Stub extends Binder implements DownloadCallback {

        public Stub() {
            // Registering under the descriptor lets queryLocalInterface find this object, so a
            // caller in the same process gets it directly rather than through a Proxy.
            attachInterface(this, "com.jalmelio.downloader.Callback");
        }

        /**
         * Returns null for a null binder, or the local object when the binder lives in this
         * process and implements the interface. Otherwise it returns a Proxy that marshals each
         * call.
         */
        public static DownloadCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.jalmelio.downloader.Callback");
            if (((iin != null) && (iin instanceof DownloadCallback))) {
                return ((DownloadCallback) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // This is the framework's descriptor query, answered with the same string that the
                // tokens use.
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.jalmelio.downloader.Callback");
                    return true;
                }

                // Codes 1 to 8 must match the numbers each Proxy method transacts with; changing
                // one side alone sends calls to the wrong method.
                case 1:
                    data.enforceInterface("com.jalmelio.downloader.Callback");
                    FileEntity entity;
                    // A nonzero int means an entity follows; 0 means the sender passed null.
                    if ((0 != data.readInt())) {
                        entity = FileEntity.CREATOR.createFromParcel(data);
                    } else {
                        entity = null;
                    }
                    this.onFileChanged(entity);
                    // Marks the reply as exception-free so the Proxy's readException returns
                    // normally.
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.jalmelio.downloader.Callback");
                    this.onStart();
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("com.jalmelio.downloader.Callback");
                    this.onPause();
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface("com.jalmelio.downloader.Callback");
                    // Java evaluates arguments left to right, so the first long read is total and
                    // the second is download, matching the Proxy's write order.
                    this.onProgress(data.readLong(), data.readLong());
                    reply.writeNoException();
                    return true;
                case 5:
                    data.enforceInterface("com.jalmelio.downloader.Callback");
                    this.onCancel();
                    reply.writeNoException();
                    return true;
                case 6:
                    data.enforceInterface("com.jalmelio.downloader.Callback");
                    this.onSuccess();
                    reply.writeNoException();
                    return true;
                case 7:
                    data.enforceInterface("com.jalmelio.downloader.Callback");
                    this.onComplete();
                    reply.writeNoException();
                    return true;
                case 8:
                    data.enforceInterface("com.jalmelio.downloader.Callback");
                    this.onFail(data.readString());
                    reply.writeNoException();
                    return true;
            }
            // Unknown codes fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * On the sender side, each method turns one call into one transaction on the remote
         * binder.
         */
        private static class Proxy implements DownloadCallback {

            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onFileChanged(FileEntity entity) throws RemoteException {
                // Both parcels come from the pool and are recycled in finally, so they are
                // returned even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.jalmelio.downloader.Callback");
                    if ((entity != null)) {
                        data.writeInt(1);
                        entity.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags 0 makes the call wait for the receiver to finish; readException then
                    // rethrows anything the receiver reported.
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onStart() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.jalmelio.downloader.Callback");
                    remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            @Override
            public void onPause() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.jalmelio.downloader.Callback");
                    remote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onProgress(long total, long download) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.jalmelio.downloader.Callback");
                    data.writeLong(total);
                    data.writeLong(download);
                    remote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            @Override
            public void onCancel() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.jalmelio.downloader.Callback");
                    remote.transact(5, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            @Override
            public void onSuccess() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.jalmelio.downloader.Callback");
                    remote.transact(6, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            @Override
            public void onComplete() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.jalmelio.downloader.Callback");
                    remote.transact(7, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            @Override
            public void onFail(String msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.jalmelio.downloader.Callback");
                    // msg may be null; Parcel's writeString and readString carry null through.
                    data.writeString(msg);
                    remote.transact(8, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

}
