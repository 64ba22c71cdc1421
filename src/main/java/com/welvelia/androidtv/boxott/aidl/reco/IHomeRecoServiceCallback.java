/*
 * Binder interface through which the service pushes the current list of HomeReco objects to a
 * client. The proxy writes the list as a typed list and sends it one-way. The stub rebuilds the
 * list with HomeReco.CREATOR and hands it to the local onRecosUpdated.
 */
package com.welvelia.androidtv.boxott.aidl.reco;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IHomeRecoServiceCallback extends IInterface
{
	public abstract void onRecosUpdated(List<HomeReco> recos) throws RemoteException;

	static abstract class IHomeRecoServiceCallbackStub extends Binder implements IHomeRecoServiceCallback
	{
		private static final String DESCRIPTOR = "com.welvelia.androidtv.boxott.aidl.reco.IHomeRecoServiceCallback";

		static final int TRANSACTION_onRecosUpdated = (IBinder.FIRST_CALL_TRANSACTION + 0);

		public IHomeRecoServiceCallbackStub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Same lookup as the service stub: the local object when in-process, a proxy otherwise,
		 * and null for a null binder.
		 */
		public static IHomeRecoServiceCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}

			IInterface iface = obj.queryLocalInterface(DESCRIPTOR);

			if (iface != null && iface instanceof IHomeRecoServiceCallback) {
				return (IHomeRecoServiceCallback) iface;
			}

			return new IHomeRecoServiceCallbackProxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
				case TRANSACTION_onRecosUpdated:
					data.enforceInterface(DESCRIPTOR);
					// createTypedArrayList returns null when a null list was written, so
					// implementations must accept null as well as an empty list.
					this.onRecosUpdated(data.createTypedArrayList(HomeReco.CREATOR));
					return true;
				case INTERFACE_TRANSACTION:
					reply.writeString(DESCRIPTOR);
					return true;
				default:
					return super.onTransact(code, data, reply, flags);
			}
		}

		private static class IHomeRecoServiceCallbackProxy implements IHomeRecoServiceCallback
		{
			private IBinder remote;

			IHomeRecoServiceCallbackProxy(IBinder remote) {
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
			public void onRecosUpdated(List<HomeReco> recos) throws RemoteException {
				Parcel _data = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Each element goes through HomeReco.writeToParcel, so the receiver always
					// reads layout 3 whatever version the element itself reports.
					_data.writeTypedList(recos);
					remote.transact(IHomeRecoServiceCallbackStub.TRANSACTION_onRecosUpdated, _data, null, IBinder.FLAG_ONEWAY);
				}
				finally {
					_data.recycle();
				}
			}
		}
	}
}
