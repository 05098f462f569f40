// Stand-in for the Play Store's in-app billing v3 AIDL interface, com.android.vending.billing.IInAppBillingService.
// Only the methods the project calls. The billing stand-in service runs in the game's own process, so Stub hands
// back the local object and no Binder transactions are written.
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
			// Unlike the AIDL-generated Stub, this has no Proxy fallback and no onTransact: a
			// binder from another process gives null here.
			return ((com.android.vending.billing.IInAppBillingService) obj.queryLocalInterface(DESCRIPTOR));
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}
	}

	public int isBillingSupported(int apiVersion, java.lang.String packageName, java.lang.String type) throws android.os.RemoteException;

	public android.os.Bundle getBuyIntent(int apiVersion, java.lang.String packageName, java.lang.String sku, java.lang.String type, java.lang.String developerPayload) throws android.os.RemoteException;

	public android.os.Bundle getPurchases(int apiVersion, java.lang.String packageName, java.lang.String type, java.lang.String continuationToken) throws android.os.RemoteException;

	public int consumePurchase(int apiVersion, java.lang.String packageName, java.lang.String purchaseToken) throws android.os.RemoteException;
}
