/*
 * Gets an identifier for the device: the platform advertising id when the ad-id service answers
 * and tracking is not limited, otherwise a random UUID, cached for the life of the process. Both
 * public methods bind to the service by intent, block until ServiceConnector receives its binder,
 * query it through AdvertisingIdService's raw Binder transactions, then unbind. Because they
 * block, both refuse to run on the main thread, and both are synchronized on the class.
 */
package com.obleno.sdk.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.obleno.sdk.log.LogChannel;
import com.obleno.sdk.log.Logger;

import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Provides the advertising id, or a random identifier when it is not available.
 */
final class AdvertisingIdProvider {

  private static volatile String cachedId = null;

  public static synchronized String getAdvertisingId(Context appContext) {
    // The check runs before the cache is read, so even a cached id cannot be fetched from the main
    // thread.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      throw new IllegalStateException("Cannot be called from the main thread");
    }
    if (cachedId != null) {
      return cachedId;
    } else if (appContext == null) {
      Logger.debug(LogChannel.ERRORS, "ListenerId", "OpenHLS context not set, can't generate listenerId");
    } else if ((cachedId = fetchAdvertisingId(appContext)) != null) {
      Logger.debug(LogChannel.INFORMATIONAL, "ListenerId", String.format("got advertising id: %s", cachedId));
    } else {
      // Reached when the store package is missing, binding fails, tracking is limited or the
      // service call throws; caching the UUID makes every later call return the same value.
      cachedId = UUID.randomUUID().toString();
      Logger.debug(LogChannel.INFORMATIONAL, "ListenerId", String.format("got UUID from randomUUID: %s", cachedId));
    }
    return cachedId;
  }

  public static synchronized boolean isLimitAdTrackingEnabled(Context ctx) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
      throw new IllegalStateException("Cannot be called from the main thread");
    }

    // Stays false when the store package is missing, binding fails or the service call throws.
    boolean limitAdTrackingEnabled = false;

    // Check if "Google Play Store" is installed
    try {
      ctx.getPackageManager().getPackageInfo("com.android.vending", 0);
    } catch (Exception ignored) {
      return limitAdTrackingEnabled;
    }

    AdvertisingIdProvider.ServiceConnector serviceConnector = new AdvertisingIdProvider.ServiceConnector();
    Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
    intent.setPackage("com.google.android.gms");
    if (ctx.bindService(intent, serviceConnector, Context.BIND_AUTO_CREATE)) {
      try {
        // takeBinder blocks with no timeout until onServiceConnected delivers the binder.
        AdvertisingIdProvider.AdvertisingIdService service = new AdvertisingIdProvider.AdvertisingIdService(serviceConnector.takeBinder());
        limitAdTrackingEnabled = service.isLimitAdTrackingEnabled();
      } catch (Exception ignored) {
      } finally {
        // Unbinding sits in finally, so the connection is released even when the transaction
        // throws.
        ctx.unbindService(serviceConnector);
      }
    }
    return limitAdTrackingEnabled;
  }

  private static String fetchAdvertisingId(Context ctx) {
    // Check if "Google Play Store" is installed
    try {
      ctx.getPackageManager().getPackageInfo("com.android.vending", 0);
    } catch (Exception ignored) {
      return null;
    }

    String id = null;
    AdvertisingIdProvider.ServiceConnector serviceConnector = new AdvertisingIdProvider.ServiceConnector();
    Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
    intent.setPackage("com.google.android.gms");
    if (ctx.bindService(intent, serviceConnector, Context.BIND_AUTO_CREATE)) {
      try {
        AdvertisingIdProvider.AdvertisingIdService service = new AdvertisingIdProvider.AdvertisingIdService(serviceConnector.takeBinder());
        boolean isLimitAdTrackingEnabled = service.isLimitAdTrackingEnabled();
        if (isLimitAdTrackingEnabled) {
          // limit ad tracking enabled - the id is not read
        } else {
          id = service.getId();
        }
      } catch (Exception ignored) {
      } finally {
        ctx.unbindService(serviceConnector);
      }
    }
    return id;
  }

  static final class ServiceConnector implements ServiceConnection {

    /**
     * takeBinder may run only once per connector, and a second call throws IllegalStateException,
     * so each lookup creates a new connector.
     */
    private boolean consumed = false;
    /**
     * Capacity one: it holds the single binder from onServiceConnected until takeBinder removes
     * it.
     */
    private final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);

    private ServiceConnector() {
    }

    public final IBinder takeBinder() throws InterruptedException {
      if (consumed) {
        throw new IllegalStateException();
      }
      consumed = true;
      return binders.take();
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
      try {
        // put blocks while an earlier binder is still queued.
        binders.put(service);
      } catch (InterruptedException ignored) {
      }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {

    }
  }

  static final class AdvertisingIdService implements IInterface {

    private IBinder binder;

    public AdvertisingIdService(IBinder pBinder) {
      binder = pBinder;
    }

    @Override
    public final IBinder asBinder() {
      return binder;
    }

    public final String getId() throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      String id;
      try {
        data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        // This method uses Binder transaction 1; readException rethrows any failure the service
        // wrote before the id string.
        binder.transact(1, data, reply, 0);
        reply.readException();
        id = reply.readString();
      } finally {
        reply.recycle();
        data.recycle();
      }
      return id;
    }

    public final boolean isLimitAdTrackingEnabled() throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      boolean limitAdTrackingEnabled;

      try {
        data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        // The extra int goes after the interface token for transaction 2; in the reply, a nonzero
        // int means tracking is limited.
        data.writeInt(1);
        binder.transact(2, data, reply, 0);
        reply.readException();
        limitAdTrackingEnabled = 0 != reply.readInt();
      } finally {
        reply.recycle();
        data.recycle();
      }
      return limitAdTrackingEnabled;
    }
  }
}
