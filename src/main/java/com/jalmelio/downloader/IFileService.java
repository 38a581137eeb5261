/*
 * Binder interface for the download service. The Stub subclass lives on the service side and
 * dispatches incoming transaction codes to its abstract methods. The private Proxy serializes each
 * call into a Parcel and sends it through the remote IBinder. Both sides must agree on the
 * descriptor string, the transaction codes and the exact order in which arguments and results are
 * written and read. Entities travel behind an int presence flag (1 followed by the parcel, or 0
 * for null), and callbacks travel as strong binders. When caller and service share a process,
 * asInterface hands back the local object and no parceling happens.
 */
package com.jalmelio.downloader;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * 功能描述:
 * 抽象业务类,提供操作下载任务的抽象接口
 */
public interface IFileService extends IInterface {

    abstract class Stub extends Binder implements IFileService {
        /**
         * Must match on both ends: writeInterfaceToken sends this token and enforceInterface
         * checks it, so a mismatch makes every transaction fail.
         */
        private static final String DESCRIPTOR = "com.jalmelio.downloader.IService";
        /**
         * Codes are consecutive offsets from FIRST_CALL_TRANSACTION; for example, getFileEntity is
         * FIRST_CALL_TRANSACTION + 7. A client and a service built with different numbering would
         * invoke the wrong method.
         */
        static final int TRANSACTION_download = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_queryTask = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_queryTaskWithCallback = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_checkTask = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_checkTaskWithCallback = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_stopAll = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_resumeAll = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_getFileEntity = (IBinder.FIRST_CALL_TRANSACTION + 7);

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface finds it for
            // same-process callers.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object when the binder is a same-process
         * IFileService, and otherwise a Proxy that marshals each call.
         */
        public static IFileService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface intf = binder.queryLocalInterface(DESCRIPTOR);
                return (intf != null && intf instanceof IFileService) ? (IFileService) intf : new IFileService.Stub.Proxy(binder);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers descriptor queries without a token check.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_download:
                    data.enforceInterface(DESCRIPTOR);
                    FileEntity fileEntity = null;
                    // Reads the presence flag written by Proxy.download: 0 leaves fileEntity null,
                    // and 1 means a parcelled entity follows. That entity must be consumed before
                    // the callback binder is read.
                    if (data.readInt() != 0) {
                        fileEntity = FileEntity.CREATOR.createFromParcel(data);
                    }
                    // The callback binder is turned back into a DownloadCallback, so the service
                    // can report progress into the caller's process.
                    this.download(fileEntity, DownloadCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_queryTask:
                    data.enforceInterface(DESCRIPTOR);
                    String resultStr1 = this.queryTask(data.readString());
                    reply.writeNoException();
                    reply.writeString(resultStr1);
                    return true;
                case TRANSACTION_queryTaskWithCallback:
                    data.enforceInterface(DESCRIPTOR);
                    String resultStr2 = this.queryTaskWithCallback(data.readString(), DownloadCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeString(resultStr2);
                    return true;
                case TRANSACTION_checkTask:
                    data.enforceInterface(DESCRIPTOR);
                    String resultStr3 = this.checkTask(data.readString());
                    reply.writeNoException();
                    reply.writeString(resultStr3);
                    return true;
                case TRANSACTION_checkTaskWithCallback:
                    data.enforceInterface(DESCRIPTOR);
                    String resultStr4 = this.checkTaskWithCallback(data.readString(), DownloadCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeString(resultStr4);
                    return true;
                case TRANSACTION_stopAll:
                    data.enforceInterface(DESCRIPTOR);
                    this.stopAll();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_resumeAll:
                    data.enforceInterface(DESCRIPTOR);
                    this.resumeAll();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getFileEntity:
                    data.enforceInterface(DESCRIPTOR);
                    // The result goes after the no-exception header using the same 1/0 flag, with
                    // PARCELABLE_WRITE_RETURN_VALUE marking it as a return value.
                    FileEntity fileEntity1 = getFileEntity(data.readString());
                    reply.writeNoException();
                    if (fileEntity1 != null) {
                        reply.writeInt(1);
                        fileEntity1.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
            }
            // Falls back to Binder for codes not handled above, which covers system transactions
            // and reports the rest as unhandled.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return (IBinder) this;
        }

        /**
         * Client-side implementation used across processes. Every method obtains two pooled
         * Parcels, writes the token and then the arguments, and makes a synchronous transact with
         * flags 0. It then rethrows any remote exception through readException, reads the result,
         * and recycles both Parcels in finally, even when the call throws.
         */
        private static class Proxy implements IFileService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, so passing this proxy onward hands over the original
                // service binder.
                return remote;
            }

            @Override
            public void download(FileEntity entity, DownloadCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The presence flag mirrors onTransact: 1 followed by the entity's fields, or
                    // 0 for null.
                    if (entity != null) {
                        data.writeInt(1);
                        entity.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // A null callback is still written, as a null binder, which keeps the argument
                    // layout fixed for the reading side.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Flags 0 makes this a two-way call: the calling thread waits until the
                    // service method returns.
                    remote.transact(TRANSACTION_download, data, reply, 0);
                    // Must come before reading any result, because the service writes the
                    // exception header first.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String queryTask(String fileId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(fileId);
                    remote.transact(TRANSACTION_queryTask, data, reply, 0);
                    reply.readException();
                    // The returned string is read after the header and comes back null if the
                    // service returned null.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String queryTaskWithCallback(String fileId, DownloadCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(fileId);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_queryTaskWithCallback, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String checkTask(String fileId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(fileId);
                    remote.transact(TRANSACTION_checkTask, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String checkTaskWithCallback(String fileId, DownloadCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(fileId);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_checkTaskWithCallback, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stopAll() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_stopAll, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void resumeAll() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_resumeAll, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public FileEntity getFileEntity(String fileId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(fileId);
                    remote.transact(TRANSACTION_getFileEntity, data, reply, 0);
                    reply.readException();
                    // Reads the 1/0 flag written by onTransact, where 0 yields null.
                    return reply.readInt() != 0 ? FileEntity.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    void download(FileEntity entity, DownloadCallback callback) throws RemoteException;

    String queryTask(String fileId) throws RemoteException;

    String queryTaskWithCallback(String fileId, DownloadCallback callback) throws RemoteException;

    String checkTask(String fileId) throws RemoteException;

    String checkTaskWithCallback(String fileId, DownloadCallback callback) throws RemoteException;

    /**
     * stopAll and resumeAll carry no arguments or result, so only the token and the exception
     * header cross the binder.
     */
    void stopAll() throws RemoteException;

    void resumeAll() throws RemoteException;

    FileEntity getFileEntity(String fileId) throws RemoteException;
}
