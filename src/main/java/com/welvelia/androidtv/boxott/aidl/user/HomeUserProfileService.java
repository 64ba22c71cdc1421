/*
 * Splits one set of profile calls across two processes. A client gets an object from
 * Stub.asInterface and calls it like a local service; in another process that object is a Proxy,
 * which writes each call into a Parcel, sends it with a transaction code and reads the reply. On
 * the service side, Stub.onTransact maps the code back to a method of the concrete subclass and
 * writes the result. Both sides must agree on the descriptor, the transaction codes and the order
 * of values in every parcel, including the leading presence flag of a returned Parcelable.
 */
package com.welvelia.androidtv.boxott.aidl.user;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the user profile service: clients read the profile of the box, register for
 * its updates and check offers.
 */
public interface HomeUserProfileService extends IInterface {

  void init() throws RemoteException;

  void release() throws RemoteException;

  HomeUserProfile getProfile() throws RemoteException;

  void registerCallback(HomeUserProfileServiceCallback callback) throws RemoteException;

  void unregisterCallback(HomeUserProfileServiceCallback callback) throws RemoteException;

  HomeUserProfileCheckOfferResult checkOffers(int itemId, boolean testModeEnable) throws RemoteException;

  abstract class Stub extends Binder implements HomeUserProfileService {

    /**
     * Interface token that Proxy.request writes first and enforceInterface checks on every call;
     * it is also the answer to INTERFACE_TRANSACTION. Client and service must carry the same
     * string.
     */
    private static final String DESCRIPTOR = "com.welvelia.androidtv.boxott.aidl.user.IHomeUserProfileService";
    /**
     * Codes run consecutively from FIRST_CALL_TRANSACTION, and both sides dispatch on these
     * numbers. Renumbering or reordering them on one side only would send calls to the wrong
     * method.
     */
    static final int TRANSACTION_init = IBinder.FIRST_CALL_TRANSACTION;
    static final int TRANSACTION_release = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_getProfile = IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 3;
    static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 4;
    static final int TRANSACTION_checkOffers = IBinder.FIRST_CALL_TRANSACTION + 5;

    public Stub() {
      // Registers this stub as the local interface under DESCRIPTOR, which is what lets
      // queryLocalInterface in asInterface find it within the same process.
      attachInterface(this, DESCRIPTOR);
    }

    /**
     * A null binder gives null. A binder from the same process gives the stub itself, so calls go
     * straight to the implementation without marshalling. Any other binder is wrapped in a Proxy.
     */
    public static HomeUserProfileService asInterface(IBinder binder) {
      if (binder == null) {
        return null;
      }
      IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
      if (iin instanceof HomeUserProfileService) {
        return (HomeUserProfileService) iin;
      }
      return new Proxy(binder);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      // Each case checks the token, reads the arguments in the order Proxy wrote them, calls the
      // implementation and writes the reply. Unknown codes fall through to Binder's default
      // handling.
      switch (code) {
        case INTERFACE_TRANSACTION:
          reply.writeString(DESCRIPTOR);
          return true;
        case TRANSACTION_init:
          data.enforceInterface(DESCRIPTOR);
          init();
          reply.writeNoException();
          return true;
        case TRANSACTION_release:
          data.enforceInterface(DESCRIPTOR);
          release();
          reply.writeNoException();
          return true;
        case TRANSACTION_getProfile:
          data.enforceInterface(DESCRIPTOR);
          // No separate writeNoException call here, because writeParcelable writes that header
          // itself before the value.
          writeParcelable(reply, getProfile());
          return true;
        case TRANSACTION_registerCallback:
          data.enforceInterface(DESCRIPTOR);
          // A null binder from the client becomes a null callback through asInterface, so
          // registerCallback can receive null.
          registerCallback(HomeUserProfileServiceCallback.Stub.asInterface(data.readStrongBinder()));
          reply.writeNoException();
          return true;
        case TRANSACTION_unregisterCallback:
          data.enforceInterface(DESCRIPTOR);
          unregisterCallback(HomeUserProfileServiceCallback.Stub.asInterface(data.readStrongBinder()));
          reply.writeNoException();
          return true;
        case TRANSACTION_checkOffers:
          data.enforceInterface(DESCRIPTOR);
          // itemId is read before the flag because Proxy.checkOffers writes them in that order.
          // The flag travels as an int, and any nonzero value means true.
          int itemId = data.readInt();
          writeParcelable(reply, checkOffers(itemId, data.readInt() != 0));
          return true;
      }
      return super.onTransact(code, data, reply, flags);
    }

    /**
     * A leading int flags presence: 1 means the value follows, 0 means null.
     */
    private static void writeParcelable(Parcel reply, android.os.Parcelable value) {
      // The no-exception header must come first, since Proxy.call runs readException before the
      // caller reads the presence flag.
      reply.writeNoException();
      if (value != null) {
        reply.writeInt(1);
        // The return-value flag tells the Parcelable it is being written as the result of a call.
        value.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
      } else {
        reply.writeInt(0);
      }
    }

    private static class Proxy implements HomeUserProfileService {

      private final IBinder remote;

      Proxy(IBinder remote) {
        this.remote = remote;
      }

      @Override
      public IBinder asBinder() {
        return remote;
      }

      /**
       * Sends the transaction synchronously (flags 0), and readException rethrows on the client
       * any exception the service reported. The request parcel is always recycled here. The reply
       * is recycled only on failure; on success it is returned, and the caller must read it and
       * then recycle it.
       */
      private Parcel call(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
          remote.transact(code, data, reply, 0);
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
        Parcel data = Parcel.obtain();
        // The token goes first so that enforceInterface on the service side consumes it before any
        // argument.
        data.writeInterfaceToken(DESCRIPTOR);
        return data;
      }

      @Override
      public void init() throws RemoteException {
        call(TRANSACTION_init, request()).recycle();
      }

      @Override
      public void release() throws RemoteException {
        call(TRANSACTION_release, request()).recycle();
      }

      @Override
      public HomeUserProfile getProfile() throws RemoteException {
        Parcel reply = call(TRANSACTION_getProfile, request());
        try {
          // Matches the layout of writeParcelable: a flag of 0 means the service returned null,
          // and then no value follows.
          return reply.readInt() != 0 ? HomeUserProfile.CREATOR.createFromParcel(reply) : null;
        } finally {
          reply.recycle();
        }
      }

      @Override
      public void registerCallback(HomeUserProfileServiceCallback callback) throws RemoteException {
        Parcel data = request();
        // A null callback is sent as a null binder rather than being rejected on the client.
        data.writeStrongBinder(callback == null ? null : callback.asBinder());
        call(TRANSACTION_registerCallback, data).recycle();
      }

      @Override
      public void unregisterCallback(HomeUserProfileServiceCallback callback) throws RemoteException {
        Parcel data = request();
        data.writeStrongBinder(callback == null ? null : callback.asBinder());
        call(TRANSACTION_unregisterCallback, data).recycle();
      }

      @Override
      public HomeUserProfileCheckOfferResult checkOffers(int itemId, boolean testModeEnable) throws RemoteException {
        Parcel data = request();
        data.writeInt(itemId);
        // The boolean is sent as 1 or 0, the form Stub reads back with a nonzero test.
        data.writeInt(testModeEnable ? 1 : 0);
        Parcel reply = call(TRANSACTION_checkOffers, data);
        try {
          return reply.readInt() != 0 ? HomeUserProfileCheckOfferResult.CREATOR.createFromParcel(reply) : null;
        } finally {
          reply.recycle();
        }
      }
    }
  }
}
