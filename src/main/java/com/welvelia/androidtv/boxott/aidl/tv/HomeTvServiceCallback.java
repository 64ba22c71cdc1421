/*
 * Binder callback with the same Stub and Proxy layout as HomeTvService but only one method: Proxy
 * writes the token and two strings and sends them one-way, and Stub reads them in the same order
 * and calls onStatusChanged.
 */
package com.welvelia.androidtv.boxott.aidl.tv;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback through which the TV service tells its clients the TV status.
 */
public interface HomeTvServiceCallback extends IInterface {

  void onStatusChanged(String state, String data) throws RemoteException;

  abstract class Stub extends Binder implements HomeTvServiceCallback {

    /**
     * Must be the same on both sides, since onTransact checks it with enforceInterface.
     */
    private static final String DESCRIPTOR = "com.welvelia.androidtv.boxott.aidl.tv.IHomeTvServiceCallback";
    static final int TRANSACTION_onStatusChanged = IBinder.FIRST_CALL_TRANSACTION;

    public Stub() {
      attachInterface(this, DESCRIPTOR);
    }

    public static HomeTvServiceCallback asInterface(IBinder binder) {
      if (binder == null) {
        return null;
      }
      // A callback in the service's own process is returned as itself, so calls on it are direct.
      IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
      if (iin instanceof HomeTvServiceCallback) {
        return (HomeTvServiceCallback) iin;
      }
      return new Proxy(binder);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      switch (code) {
        case INTERFACE_TRANSACTION:
          reply.writeString(DESCRIPTOR);
          return true;
        case TRANSACTION_onStatusChanged:
          data.enforceInterface(DESCRIPTOR);
          // No reply is written, which fits the one-way call: the sender neither waits for nor
          // reads one.
          onStatusChanged(data.readString(), data.readString());
          return true;
      }
      return super.onTransact(code, data, reply, flags);
    }

    private static class Proxy implements HomeTvServiceCallback {

      private final IBinder remote;

      Proxy(IBinder remote) {
        this.remote = remote;
      }

      @Override
      public IBinder asBinder() {
        return remote;
      }

      @Override
      public void onStatusChanged(String state, String data) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(state);
          _data.writeString(data);
          // FLAG_ONEWAY returns without waiting for the client and passes a null reply, so a slow
          // client does not hold up the sender, and exceptions thrown in the client's
          // onStatusChanged do not come back.
          remote.transact(TRANSACTION_onStatusChanged, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
          // The request Parcel is recycled whether transact succeeds or throws.
          _data.recycle();
        }
      }
    }
  }
}
