/*
 * Binder interface through which a client starts and stops a recommendation service and registers
 * or unregisters a callback for updates. The stub maps incoming transaction codes to the abstract
 * methods of a local implementation, and the proxy packs each call into a Parcel on the client
 * side. Every proxy call is one-way, so it returns without waiting for a reply, and exceptions
 * thrown by the implementation do not reach the caller. Both sides must agree on the descriptor
 * and on the transaction codes.
 */
package com.welvelia.androidtv.boxott.aidl.reco;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IHomeRecoService extends IInterface
{
	void start() throws android.os.RemoteException;
	void stop() throws RemoteException;
	void registerCallback(IHomeRecoServiceCallback cb) throws RemoteException;
	void unregisterCallback(IHomeRecoServiceCallback cb) throws RemoteException;

	static abstract class IHomeRecoServiceStub extends Binder implements IHomeRecoService
	{
		private static final String DESCRIPTOR = "com.welvelia.androidtv.boxott.aidl.reco.IHomeRecoService";

		/**
		 * The codes are offsets from FIRST_CALL_TRANSACTION, with unregister at +2 and register at
		 * +3. A peer built with other numbers would invoke the wrong method.
		 */
		static final int TRANSACTION_start = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_stop = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_unregisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 3);

		public IHomeRecoServiceStub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns the object itself when the binder lives in this process and was attached with
		 * this descriptor, so calls skip marshalling. Otherwise it wraps the binder in a proxy. A
		 * null binder gives null.
		 */
		public static IHomeRecoService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}

			IInterface iface = obj.queryLocalInterface(DESCRIPTOR);

			if (iface != null && iface instanceof IHomeRecoService) {
				return (IHomeRecoService) iface;
			}

			return new IHomeRecoServiceProxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
				case TRANSACTION_start:
					// enforceInterface checks that the token written by writeInterfaceToken
					// matches this descriptor before any argument is read.
					data.enforceInterface(DESCRIPTOR);
					this.start();
					return true;
				case TRANSACTION_stop:
					data.enforceInterface(DESCRIPTOR);
					this.stop();
					return true;
				case TRANSACTION_unregisterCallback:
					data.enforceInterface(DESCRIPTOR);
					// The callback arrives as a binder and is turned back into an interface; a
					// null binder yields a null callback.
					this.unregisterCallback(IHomeRecoServiceCallback.IHomeRecoServiceCallbackStub
							.asInterface(data.readStrongBinder()));
					return true;
				case TRANSACTION_registerCallback:
					data.enforceInterface(DESCRIPTOR);
					this.registerCallback(IHomeRecoServiceCallback.IHomeRecoServiceCallbackStub
							.asInterface(data.readStrongBinder()));
					return true;
				// Answers the framework's descriptor query; any unknown code falls through to
				// Binder's default handling.
				case INTERFACE_TRANSACTION:
					reply.writeString(DESCRIPTOR);
					return true;
				default:
					return super.onTransact(code, data, reply, flags);
			}
		}

		private static class IHomeRecoServiceProxy implements IHomeRecoService
		{
			private IBinder remote;

			IHomeRecoServiceProxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void start() throws RemoteException {
				Parcel _data = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					this.remote.transact(IHomeRecoServiceStub.TRANSACTION_start, _data, null, IBinder.FLAG_ONEWAY);
				}
				finally {
					_data.recycle();
				}
			}

			@Override
			public void stop() throws RemoteException {
				Parcel _data = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					this.remote.transact(IHomeRecoServiceStub.TRANSACTION_stop, _data, null, IBinder.FLAG_ONEWAY);
				}
				finally {
					_data.recycle();
				}
			}

			@Override
			public void registerCallback(IHomeRecoServiceCallback cb) throws RemoteException {
				Parcel _data = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Only the callback's binder crosses the process boundary; the stub on the
					// other side wraps it in a callback proxy.
					_data.writeStrongBinder((cb != null) ? cb.asBinder() : null);
					this.remote.transact(IHomeRecoServiceStub.TRANSACTION_registerCallback, _data, null, IBinder.FLAG_ONEWAY);
				}
				finally {
					_data.recycle();
				}
			}

			@Override
			public void unregisterCallback(IHomeRecoServiceCallback cb) throws RemoteException {
				Parcel _data = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((cb != null) ? cb.asBinder() : null);
					this.remote.transact(IHomeRecoServiceStub.TRANSACTION_unregisterCallback, _data, null, IBinder.FLAG_ONEWAY);
				}
				finally {
					_data.recycle();
				}
			}
		}
	}
}
