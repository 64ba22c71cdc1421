/*
 * Binder glue for a one-way callback that hands an updated HomeUserProfile to another process.
 * Stub.asInterface turns an IBinder into this interface. In the same process it returns the local
 * Stub itself; otherwise it returns a Proxy that marshals the profile and sends transaction 1. On
 * the receiving side, Stub.onTransact checks the interface token, rebuilds the profile and calls
 * the implementor's onProfileUpdated.
 */
package com.welvelia.androidtv.boxott.aidl.user;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface HomeUserProfileServiceCallback extends IInterface {

  public abstract void onProfileUpdated(HomeUserProfile profile) throws RemoteException;

  public static abstract class Stub extends Binder implements HomeUserProfileServiceCallback {

    private static final String DESCRIPTOR = "com.welvelia.androidtv.boxott.aidl.user.IHomeUserProfileServiceCallback";
    static final int TRANSACTION_onProfileUpdated = 1;

    public Stub() {
      // Registering under the descriptor lets queryLocalInterface return this object, so callers
      // in the same process skip marshalling.
      this.attachInterface(this, "com.welvelia.androidtv.boxott.aidl.user.IHomeUserProfileServiceCallback");
    }

    private static class Proxy implements HomeUserProfileServiceCallback {

      private IBinder remote;

      Proxy(IBinder remote) {
        this.remote = remote;
      }

      public IBinder asBinder() {
        return remote;
      }

      public String getInterfaceDescriptor() {
        return "com.welvelia.androidtv.boxott.aidl.user.IHomeUserProfileServiceCallback";
      }

      @Override
      public void onProfileUpdated(HomeUserProfile profile) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
          _data.writeInterfaceToken("com.welvelia.androidtv.boxott.aidl.user.IHomeUserProfileServiceCallback");
          if (profile != null) {
            // A leading flag of 1 or 0 tells the reader whether a profile follows, and onTransact
            // reads it in the same order.
            _data.writeInt(1);
            profile.writeToParcel(_data, 0);
          } else {
            _data.writeInt(0);
          }
          // The call is one-way and has no reply parcel, so it returns without waiting for the
          // receiver, and exceptions thrown by the implementation never reach the caller.
          remote.transact(1, _data, null, IBinder.FLAG_ONEWAY);
        }
        finally {
          // Recycling happens in finally so the pooled parcel goes back to the pool even when
          // transact throws.
          _data.recycle();
        }
      }
    }

    public static HomeUserProfileServiceCallback asInterface(IBinder binder) {
      if (binder == null) {
        return null;
      }
      IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
      if (iin != null && iin instanceof HomeUserProfileServiceCallback) {
        return (HomeUserProfileServiceCallback) iin;
      }
      return new Proxy(binder);
    }

    public IBinder asBinder() {
      return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
      switch (code) {
      case INTERFACE_TRANSACTION:
        // Answers the standard descriptor query that identifies this interface.
        reply.writeString("com.welvelia.androidtv.boxott.aidl.user.IHomeUserProfileServiceCallback");
        return true;

      case TRANSACTION_onProfileUpdated:
        data.enforceInterface("com.welvelia.androidtv.boxott.aidl.user.IHomeUserProfileServiceCallback");
        HomeUserProfile _arg0;
        if (0 != data.readInt()) {
          _arg0 = HomeUserProfile.CREATOR.createFromParcel(data);
        }
        else {
          _arg0 = null;
        }
        onProfileUpdated(_arg0);
        return true;
      }
      // Unknown codes fall back to Binder's default handling.
      return super.onTransact(code, data, reply, flags);
    }
  }
}
