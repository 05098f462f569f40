// Stand-in for the Play Store's in-app billing v3 AIDL interface, com.android.vending.billing.IInAppBillingService,
// in the Java form the aidl tool generates (Stub and Proxy with the Binder transactions). Only the methods the
// project calls; the transaction codes are those of the published interface.
package com.android.vending.billing;

public interface IInAppBillingService extends android.os.IInterface {
	public static abstract class Stub extends android.os.Binder implements com.android.vending.billing.IInAppBillingService {
		private static final java.lang.String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static com.android.vending.billing.IInAppBillingService asInterface(android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof com.android.vending.billing.IInAppBillingService))) {
				return ((com.android.vending.billing.IInAppBillingService) iin);
			}
			return new com.android.vending.billing.IInAppBillingService.Stub.Proxy(obj);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
			switch (code) {
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_isBillingSupported: {
					data.enforceInterface(DESCRIPTOR);
					int _arg0 = data.readInt();
					java.lang.String _arg1 = data.readString();
					java.lang.String _arg2 = data.readString();
					int _result = this.isBillingSupported(_arg0, _arg1, _arg2);
					reply.writeNoException();
					reply.writeInt(_result);
					return true;
				}
				case TRANSACTION_getBuyIntent: {
					data.enforceInterface(DESCRIPTOR);
					int _arg0 = data.readInt();
					java.lang.String _arg1 = data.readString();
					java.lang.String _arg2 = data.readString();
					java.lang.String _arg3 = data.readString();
					java.lang.String _arg4 = data.readString();
					android.os.Bundle _result = this.getBuyIntent(_arg0, _arg1, _arg2, _arg3, _arg4);
					reply.writeNoException();
					writeBundle(reply, _result);
					return true;
				}
				case TRANSACTION_getPurchases: {
					data.enforceInterface(DESCRIPTOR);
					int _arg0 = data.readInt();
					java.lang.String _arg1 = data.readString();
					java.lang.String _arg2 = data.readString();
					java.lang.String _arg3 = data.readString();
					android.os.Bundle _result = this.getPurchases(_arg0, _arg1, _arg2, _arg3);
					reply.writeNoException();
					writeBundle(reply, _result);
					return true;
				}
				case TRANSACTION_consumePurchase: {
					data.enforceInterface(DESCRIPTOR);
					int _arg0 = data.readInt();
					java.lang.String _arg1 = data.readString();
					java.lang.String _arg2 = data.readString();
					int _result = this.consumePurchase(_arg0, _arg1, _arg2);
					reply.writeNoException();
					reply.writeInt(_result);
					return true;
				}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static void writeBundle(android.os.Parcel reply, android.os.Bundle _result) {
			if ((_result != null)) {
				reply.writeInt(1);
				_result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
			} else {
				reply.writeInt(0);
			}
		}

		private static class Proxy implements com.android.vending.billing.IInAppBillingService {
			private android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder() {
				return mRemote;
			}

			@Override
			public int isBillingSupported(int apiVersion, java.lang.String packageName, java.lang.String type) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(apiVersion);
					_data.writeString(packageName);
					_data.writeString(type);
					mRemote.transact(Stub.TRANSACTION_isBillingSupported, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public android.os.Bundle getBuyIntent(int apiVersion, java.lang.String packageName, java.lang.String sku, java.lang.String type, java.lang.String developerPayload) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(apiVersion);
					_data.writeString(packageName);
					_data.writeString(sku);
					_data.writeString(type);
					_data.writeString(developerPayload);
					mRemote.transact(Stub.TRANSACTION_getBuyIntent, _data, _reply, 0);
					_reply.readException();
					_result = readBundle(_reply);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public android.os.Bundle getPurchases(int apiVersion, java.lang.String packageName, java.lang.String type, java.lang.String continuationToken) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(apiVersion);
					_data.writeString(packageName);
					_data.writeString(type);
					_data.writeString(continuationToken);
					mRemote.transact(Stub.TRANSACTION_getPurchases, _data, _reply, 0);
					_reply.readException();
					_result = readBundle(_reply);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public int consumePurchase(int apiVersion, java.lang.String packageName, java.lang.String purchaseToken) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(apiVersion);
					_data.writeString(packageName);
					_data.writeString(purchaseToken);
					mRemote.transact(Stub.TRANSACTION_consumePurchase, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			private static android.os.Bundle readBundle(android.os.Parcel _reply) {
				if ((0 != _reply.readInt())) {
					return android.os.Bundle.CREATOR.createFromParcel(_reply);
				}
				return null;
			}
		}

		static final int TRANSACTION_isBillingSupported = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_getBuyIntent = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_getPurchases = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_consumePurchase = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
	}

	public int isBillingSupported(int apiVersion, java.lang.String packageName, java.lang.String type) throws android.os.RemoteException;

	public android.os.Bundle getBuyIntent(int apiVersion, java.lang.String packageName, java.lang.String sku, java.lang.String type, java.lang.String developerPayload) throws android.os.RemoteException;

	public android.os.Bundle getPurchases(int apiVersion, java.lang.String packageName, java.lang.String type, java.lang.String continuationToken) throws android.os.RemoteException;

	public int consumePurchase(int apiVersion, java.lang.String packageName, java.lang.String purchaseToken) throws android.os.RemoteException;
}
