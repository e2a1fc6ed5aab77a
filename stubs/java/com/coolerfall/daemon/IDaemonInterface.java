// Stand-in for the coolerfall daemon library's AIDL interface, for in-process binding only.
package com.coolerfall.daemon;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IDaemonInterface extends IInterface {
	String getName() throws RemoteException;

	void setAllow(boolean isAllow) throws RemoteException;

	abstract class Stub extends Binder implements IDaemonInterface {
		private static final String DESCRIPTOR = "com.coolerfall.daemon.IDaemonInterface";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IDaemonInterface asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			// A remote binder gives null here; AIDL-generated stubs wrap it in a Proxy.
			return local instanceof IDaemonInterface ? (IDaemonInterface) local : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
