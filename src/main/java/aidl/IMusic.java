package aidl;

/**
 * Binder contract for remote playback control plus callback registration. Descriptor, transaction
 * codes and argument order must match on both sides.
 */
public interface IMusic extends android.os.IInterface{

    public static abstract class Stub extends android.os.Binder implements aidl.IMusic {

        public Stub() {
            this.attachInterface(this, "com.jaltalin.linkus.aidl.IMusic");
        }

        public static aidl.IMusic asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface("com.jaltalin.linkus.aidl.IMusic");
            if (((iin != null) && (iin instanceof aidl.IMusic))) {
                return ((aidl.IMusic) iin);
            }
            return new aidl.IMusic.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
                // Only the method-call range needs the token; system codes such as
                // INTERFACE_TRANSACTION arrive without one.
                data.enforceInterface("com.jaltalin.linkus.aidl.IMusic");
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.jaltalin.linkus.aidl.IMusic");
                    return true;
                }
                case TRANSACTION_setVolume: {
                    this.startPlay(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_pause: {
                    this.stopPlay();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    // A null binder in the parcel gives a null callback here, so implementations
                    // may receive null.
                    this.unregisterCallback(aidl.ICallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    // A callback from another process arrives as a Proxy, and each call on it is a
                    // separate binder transaction back to the caller.
                    this.registerCallback(aidl.ICallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isPlaying: {
                    boolean _result = this.isRegisterCallback();
                    reply.writeNoException();
                    // The boolean travels as an int, 1 or 0, and the Proxy treats any nonzero
                    // value as true.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
            }
            // Codes not listed fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements aidl.IMusic {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void startPlay(int playType) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    // The token must be written first, because the stub's enforceInterface reads
                    // it before any argument.
                    _data.writeInterfaceToken("com.jaltalin.linkus.aidl.IMusic");
                    // Write order must match the read order in onTransact; here it is a single
                    // int.
                    _data.writeInt(playType);
                    mRemote.transact(Stub.TRANSACTION_setVolume, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stopPlay() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.jaltalin.linkus.aidl.IMusic");
                    mRemote.transact(Stub.TRANSACTION_pause, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterCallback(aidl.ICallback callback) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.jaltalin.linkus.aidl.IMusic");
                    // A null callback is sent as a null binder rather than failing here.
                    _data.writeStrongInterface(callback);
                    mRemote.transact(Stub.TRANSACTION_unregisterCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerCallback(aidl.ICallback callback) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.jaltalin.linkus.aidl.IMusic");
                    _data.writeStrongInterface(callback);
                    mRemote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isRegisterCallback() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken("com.jaltalin.linkus.aidl.IMusic");
                    mRemote.transact(Stub.TRANSACTION_isPlaying, _data, _reply, 0);
                    // Reads the remote exception before the result. Swapping these reads would
                    // misalign the reply parcel.
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                // Reached only if every read succeeded; otherwise the exception propagates after
                // both parcels are recycled.
                return _result;
            }
        }

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION in declaration order. Inserting or
         * reordering a method shifts every later code and breaks peers built with the old
         * numbering.
         */
        static final int TRANSACTION_setVolume = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_pause = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_unregisterCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_registerCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_isPlaying = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);

    }
    public void startPlay(int playType) throws android.os.RemoteException;
    public void stopPlay() throws android.os.RemoteException;
    public void unregisterCallback(aidl.ICallback callback) throws android.os.RemoteException;
    public void registerCallback(aidl.ICallback callback) throws android.os.RemoteException;
    public boolean isRegisterCallback() throws android.os.RemoteException;
}
