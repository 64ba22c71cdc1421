/*
 * Binder interface in the AIDL layout: Stub is the service side and turns each incoming
 * transaction code into a call of the matching method, and Proxy is the client side that packs the
 * arguments into a Parcel, sends it and unpacks the reply. Both sides must agree on the
 * descriptor, the transaction numbers and the order of values in each Parcel. asInterface returns
 * the local object when caller and service share a process, otherwise a Proxy. Callbacks travel as
 * binders and are wrapped again through HomeTvServiceCallback.Stub.
 */
package com.welvelia.androidtv.boxott.aidl.tv;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the TV service: clients prepare, enable and stop the TV and register for its
 * status.
 */
public interface HomeTvService extends IInterface {

  void init() throws RemoteException;

  void setEnabled(boolean enable) throws RemoteException;

  HomeTvPrepareState prepare(String returnUri, String userData) throws RemoteException;

  void stop() throws RemoteException;

  void registerCallback(HomeTvServiceCallback callback) throws RemoteException;

  void unregisterCallback(HomeTvServiceCallback callback) throws RemoteException;

  abstract class Stub extends Binder implements HomeTvService {

    /**
     * The interface token that each Proxy request writes and that onTransact checks; both ends
     * must use the same string, or calls are rejected.
     */
    private static final String DESCRIPTOR = "com.welvelia.androidtv.boxott.aidl.tv.IHomeTvService";
    /**
     * Codes follow the method order from FIRST_CALL_TRANSACTION; changing the numbers on only one
     * side sends calls to the wrong method.
     */
    static final int TRANSACTION_init = IBinder.FIRST_CALL_TRANSACTION;
    static final int TRANSACTION_setEnabled = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_prepare = IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_stop = IBinder.FIRST_CALL_TRANSACTION + 3;
    static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 4;
    static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 5;

    public Stub() {
      // Registers this object under the descriptor, so queryLocalInterface can return it to
      // callers in the same process.
      attachInterface(this, DESCRIPTOR);
    }

    public static HomeTvService asInterface(IBinder binder) {
      if (binder == null) {
        return null;
      }
      // In the same process this finds the Stub itself, and calls then skip the Parcel round trip.
      IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
      if (iin instanceof HomeTvService) {
        return (HomeTvService) iin;
      }
      // Otherwise the binder belongs to another process, and every call goes through transact.
      return new Proxy(binder);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      switch (code) {
        // Answers the framework's request for the interface name.
        case INTERFACE_TRANSACTION:
          reply.writeString(DESCRIPTOR);
          return true;
        case TRANSACTION_init:
          // Rejects a Parcel whose token is not this descriptor before any argument is read.
          data.enforceInterface(DESCRIPTOR);
          init();
          reply.writeNoException();
          return true;
        case TRANSACTION_setEnabled:
          data.enforceInterface(DESCRIPTOR);
          // Booleans travel as ints: any non-zero value reads as true, which matches the 1 or 0
          // written by Proxy.setEnabled.
          setEnabled(data.readInt() != 0);
          reply.writeNoException();
          return true;
        case TRANSACTION_prepare:
          data.enforceInterface(DESCRIPTOR);
          // Reads the two strings in the order Proxy.prepare wrote them, returnUri then userData.
          HomeTvPrepareState state = prepare(data.readString(), data.readString());
          reply.writeNoException();
          // Sends the result back as its constant name, or null when prepare returned null;
          // Proxy.prepare turns it back with valueOf.
          reply.writeString(state == null ? null : state.name());
          return true;
        case TRANSACTION_stop:
          data.enforceInterface(DESCRIPTOR);
          stop();
          reply.writeNoException();
          return true;
        case TRANSACTION_registerCallback:
          data.enforceInterface(DESCRIPTOR);
          // A remote callback gets a new Proxy on every call, so register and unregister see
          // different objects for the same client and must compare them by asBinder(); a null
          // binder gives a null callback.
          registerCallback(HomeTvServiceCallback.Stub.asInterface(data.readStrongBinder()));
          reply.writeNoException();
          return true;
        case TRANSACTION_unregisterCallback:
          data.enforceInterface(DESCRIPTOR);
          unregisterCallback(HomeTvServiceCallback.Stub.asInterface(data.readStrongBinder()));
          reply.writeNoException();
          return true;
      }
      // Any other code goes to the default handling in Binder.
      return super.onTransact(code, data, reply, flags);
    }

    /**
     * Client side used when the service is in another process; it holds only the remote binder.
     */
    private static class Proxy implements HomeTvService {

      private final IBinder remote;

      Proxy(IBinder remote) {
        this.remote = remote;
      }

      @Override
      public IBinder asBinder() {
        return remote;
      }

      /**
       * Sends data and returns the reply for the caller to read and recycle; data is always
       * recycled here, and on failure the reply is recycled too before the exception is rethrown.
       */
      private Parcel call(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
          remote.transact(code, data, reply, 0);
          // Throws on this side any exception the service wrote into the reply.
          reply.readException();
        } catch (RemoteException | RuntimeException e) {
          reply.recycle();
          throw e;
        } finally {
          data.recycle();
        }
        return reply;
      }

      private Parcel request() {
        // Every request starts with the interface token that onTransact checks with
        // enforceInterface.
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        return data;
      }

      @Override
      public void init() throws RemoteException {
        // The reply holds nothing beyond the exception header, so it is recycled at once.
        call(TRANSACTION_init, request()).recycle();
      }

      @Override
      public void setEnabled(boolean enable) throws RemoteException {
        Parcel data = request();
        data.writeInt(enable ? 1 : 0);
        call(TRANSACTION_setEnabled, data).recycle();
      }

      @Override
      public HomeTvPrepareState prepare(String returnUri, String userData) throws RemoteException {
        Parcel data = request();
        data.writeString(returnUri);
        data.writeString(userData);
        Parcel reply = call(TRANSACTION_prepare, data);
        try {
          String name = reply.readString();
          // A null name gives null; a name that matches no constant throws
          // IllegalArgumentException.
          return name == null ? null : HomeTvPrepareState.valueOf(name);
        } finally {
          // The reply is recycled even when valueOf throws.
          reply.recycle();
        }
      }

      @Override
      public void stop() throws RemoteException {
        call(TRANSACTION_stop, request()).recycle();
      }

      @Override
      public void registerCallback(HomeTvServiceCallback callback) throws RemoteException {
        Parcel data = request();
        // A callback is sent as its binder; null stays null, and Stub.asInterface on the other
        // side maps it back to null.
        data.writeStrongBinder(callback == null ? null : callback.asBinder());
        call(TRANSACTION_registerCallback, data).recycle();
      }

      @Override
      public void unregisterCallback(HomeTvServiceCallback callback) throws RemoteException {
        Parcel data = request();
        data.writeStrongBinder(callback == null ? null : callback.asBinder());
        call(TRANSACTION_unregisterCallback, data).recycle();
      }
    }
  }
}
