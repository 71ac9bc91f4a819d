/*
 * Defines the callback that a client app hands to the push service to learn whether the MQTT
 * connection is up. It is built the same way as IPushManager: the client implements the stub, and
 * the service receives a proxy and calls onPushStateChanged. The state travels back as a single
 * int.
 */
package com.qualatra.android.push.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPushStateListener extends IInterface {

    void onPushStateChanged(boolean state) throws RemoteException;

    public abstract static class IPushStateListenerStub extends Binder implements IPushStateListener {
        private static final String DESCRIPTOR = "com.qualatra.android.push.service.IPushStateListener";
        /**
         * This is the only code in the interface; the stub and the proxy must keep using the same
         * value.
         */
        static final int TRANSACTION_onPushStateChanged =  IBinder.FIRST_CALL_TRANSACTION;
        public IPushStateListenerStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null; a binder from the same process is returned as the local
         * listener itself, and any other binder is wrapped in a proxy.
         */
        public static IPushStateListener asInterface(android.os.IBinder obj)
        {
            if ((obj==null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof IPushStateListener))) {
                return ((IPushStateListener)iin);
            }
            return new IPushStateListener.IPushStateListenerStub.IPushStateListenerProxy(obj);
        }

        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                // Calling enforceInterface before reading rejects a parcel written for another
                // descriptor.
                case TRANSACTION_onPushStateChanged:
                    data.enforceInterface(DESCRIPTOR);
                    // Any nonzero int is read as true; the proxy writes 1 or 0.
                    boolean pushState = data.readInt() != 0;
                    this.onPushStateChanged(pushState);
                    reply.writeNoException();
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class IPushStateListenerProxy implements IPushStateListener{
            private android.os.IBinder mRemote;
            IPushStateListenerProxy(IBinder remote){
                this.mRemote = remote;
            }
            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }
            @Override
            public void onPushStateChanged(boolean state) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(state ? 1 : 0);
                    // Flag 0 makes this a blocking two-way call, so the service thread waits until
                    // the client has handled the state change; a dead client surfaces here as a
                    // RemoteException.
                    mRemote.transact(IPushStateListenerStub.TRANSACTION_onPushStateChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

    }

}
