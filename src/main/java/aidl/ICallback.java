/*
 * Binder plumbing for a one-way-named but synchronous callback with a single onEvent method. The
 * receiving side extends Stub, whose onTransact turns an incoming transaction into an onEvent
 * call. The calling side gets a Proxy from asInterface, which packs the call into a Parcel and
 * sends it through the remote binder. Both sides must use the same descriptor string and
 * transaction code.
 */
package aidl;

public interface ICallback extends android.os.IInterface{

    public static abstract class Stub extends android.os.Binder implements aidl.ICallback{
        public Stub(){
            this.attachInterface(this,"com.jaltalin.linkus.aidl.ICallback");
        }

        /**
         * A null binder gives null; a binder from the same process returns the local object
         * directly, skipping parcels; anything else is wrapped in a new Proxy.
         */
        public static aidl.ICallback asInterface(android.os.IBinder obj){
            if((obj == null)){
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface("com.jaltalin.linkus.aidl.ICallback");
            if(((iin!=null)&&(iin instanceof aidl.ICallback))){
                return ((aidl.ICallback)iin);
            }
            return new aidl.ICallback.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder(){
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException{
            // The descriptor token is checked only for call codes, since system codes such as the
            // interface query carry no token.
            if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION){
                data.enforceInterface("com.jaltalin.linkus.aidl.ICallback");
            }
            switch (code){
                case INTERFACE_TRANSACTION:{
                    reply.writeString("com.jaltalin.linkus.aidl.ICallback");
                    return true;
                }
                case TRANSACTION_onEvent:{
                    this.onEvent();
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements aidl.ICallback{
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote){
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder(){
                return mRemote;
            }

            @Override
            public void onEvent() throws android.os.RemoteException{
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.jaltalin.linkus.aidl.ICallback");
                    // Flags 0 makes this a blocking call that waits for the reply.
                    mRemote.transact(Stub.TRANSACTION_onEvent, _data, _reply, 0);
                    // Rethrows here any exception the remote onEvent wrote into the reply.
                    _reply.readException();
                } finally {
                    // Both parcels are recycled in finally so they return to the pool even when
                    // transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }

        /**
         * The only call code; Proxy and Stub must agree on it.
         */
        static final int TRANSACTION_onEvent = (android.os.IBinder.FIRST_CALL_TRANSACTION+0);
    }

    public void onEvent() throws android.os.RemoteException;
}
