/*
 * Defines the cross-process API through which client apps register for push connection state and
 * subscribe, unsubscribe and publish MQTT topics. It has a Binder stub on the service side and a
 * proxy on the client side. A proxy call writes an interface token and its arguments into a Parcel
 * and sends them with a transaction code. The stub's onTransact reads them back in the same order,
 * calls the real method and writes the reply. Both sides must agree on every code and on argument
 * order, so a new method needs a new code and matching write and read code in both classes.
 */
package com.qualatra.android.push.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPushManager extends IInterface {
    void registerStateListener(String apiKey,IPushStateListener listener) throws RemoteException;

    void unregisterStateListener(String apiKey) throws RemoteException;

    boolean subscribe(String topic,int qos) throws RemoteException;

    boolean publish(String topic,String message,int qos,boolean retained) throws RemoteException;

    boolean unsubscribe (String topic) throws RemoteException;
    /**
     * PushManager extends this stub; the object itself is the binder handed out from
     * PushService.onBind.
     */
    public abstract static class IPushManagerStub extends Binder implements IPushManager{
        /**
         * Every proxy call writes the descriptor as the interface token and enforceInterface
         * checks it, so it must match on both ends.
         */
        private static final String DESCRIPTOR = "com.qualatra.android.push.service.IPushManager";
        /**
         * These constants fix the codes, not the declaration order: subscribe is
         * FIRST_CALL_TRANSACTION + 2, while publish, declared earlier, is + 4. Changing a value
         * breaks any client process that still sends the previous code.
         */
        static final int TRANSACTION_registerStateListener =  IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_unregisterStateListener = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_subscribe =  IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_unsubscribe = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_publish = IBinder.FIRST_CALL_TRANSACTION + 4;

        public IPushManagerStub() {
            // attachInterface records this object under the descriptor, which lets
            // queryLocalInterface find it when the caller and the service share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. When the object lives in the caller's process it is
         * returned itself, so calls skip parceling; otherwise a proxy forwards each call through
         * transact.
         */
        public static IPushManager asInterface(android.os.IBinder obj)
        {
            if ((obj==null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof IPushManager))) {
                return ((IPushManager)iin);
            }
            return new IPushManagerProxy(obj);
        }

        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code)
            {
                // INTERFACE_TRANSACTION is the framework's request for the descriptor; it carries
                // no interface token to enforce.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;

                }

                case TRANSACTION_registerStateListener:
                {
                    // enforceInterface throws if the caller's token differs from DESCRIPTOR, so a
                    // parcel meant for another interface is rejected before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    String apiKey = data.readString();
                    IPushStateListener _arg0;
                    // The listener arrives as a raw binder, and asInterface wraps it in a proxy
                    // when the client is in another process.
                    _arg0 = IPushStateListener.IPushStateListenerStub.asInterface(data.readStrongBinder());
                    this.registerStateListener(apiKey,_arg0);
                    reply.writeNoException();
                    return true;
                }

                case  TRANSACTION_unregisterStateListener:{
                    data.enforceInterface(DESCRIPTOR);
                    String apiKey = data.readString();
                    this.unregisterStateListener(apiKey);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_subscribe:{
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    int _arg1 = data.readInt();
                    // Booleans cross the boundary as ints: true is written as 1, false as 0, and
                    // the reader treats any nonzero value as true.
                    boolean _result = this.subscribe(_arg0,_arg1);
                    reply.writeNoException();
                    reply.writeInt(_result?1:0);
                    return true;
                }
                case TRANSACTION_unsubscribe:{
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    boolean _result = this.unsubscribe(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result?1:0);

                    return true;
                }
                case TRANSACTION_publish:{
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1 = data.readString();
                    int _arg2 = data.readInt();
                    // The read order must match the proxy's write order exactly: topic, message,
                    // qos, retained flag.
                    boolean _arg3 = data.readInt() != 0;
                    boolean _result = this.publish(_arg0,_arg1,_arg2,_arg3);
                    reply.writeNoException();
                    reply.writeInt(_result?1:0);
                    return true;
                }

            }
            // Codes not handled above fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
        private static class IPushManagerProxy implements IPushManager{
            private android.os.IBinder mRemote;
            IPushManagerProxy(IBinder remote){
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
            public void registerStateListener(String apiKey, IPushStateListener listener) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(apiKey);
                    _data.writeStrongBinder((((listener!=null))?(listener.asBinder()):(null)));
                    // Flag 0 makes the call two-way, so transact blocks until the service has run
                    // registerStateListener and written its reply.
                    mRemote.transact(IPushManagerStub.TRANSACTION_registerStateListener, _data, _reply, 0);
                    // readException rethrows an exception that the service wrote into the reply;
                    // after writeNoException it returns normally.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterStateListener(String apiKey) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(apiKey);
                    mRemote.transact(IPushManagerStub.TRANSACTION_unregisterStateListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean subscribe(String topic, int qos) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(topic);
                    _data.writeInt(qos);
                    mRemote.transact(IPushManagerStub.TRANSACTION_subscribe, _data, _reply, 0);
                    _reply.readException();
                    // The result is read only after readException, matching the stub, which calls
                    // writeNoException before writing the int.
                    boolean _result = _reply.readInt() != 0;
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean unsubscribe(String topic) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(topic);
                    mRemote.transact(IPushManagerStub.TRANSACTION_unsubscribe, _data, _reply, 0);
                    _reply.readException();
                    boolean _result = _reply.readInt() != 0;
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean publish(String topic, String message, int qos, boolean retained) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(topic);
                    _data.writeString(message);
                    _data.writeInt(qos);
                    // retained is encoded as 1 or 0 to match the stub's readInt() != 0.
                    _data.writeInt(retained ? 1 : 0);
                    mRemote.transact(IPushManagerStub.TRANSACTION_publish, _data, _reply, 0);
                    _reply.readException();
                    boolean _result = _reply.readInt() != 0;
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }
    }


}
