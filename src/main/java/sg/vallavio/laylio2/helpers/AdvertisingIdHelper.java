package sg.vallavio.laylio2.helpers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Gives the device's advertising id, read from Google Play services' advertising-id service over
 * its binder interface (the same way as the ad SDK's AdvertisingIdProvider), since the Play
 * services client library is not used. When the id can't be read or ad tracking is limited, the id
 * stored by an earlier launch ("prefs_advertising_id") is reused, and failing that a random one is
 * made, so that the user profile keeps one id.
 */
public class AdvertisingIdHelper {
    private static final String SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String SERVICE_PACKAGE = "com.google.android.gms";
    private static final String SERVICE_DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    /** How long to wait for the Play services connection before falling back. */
    private static final long BIND_TIMEOUT_SECONDS = 10;

    private final Context context;
    private final Observable<String> adIdObservable;

    public AdvertisingIdHelper(Context context) {
        // The application context, since the cached lookup may outlive the caller.
        this.context = context.getApplicationContext();
        // The lookup binds to a service and waits for it, so it runs on an io thread. It is made
        // once per helper and its single result is replayed to every subscriber, on the main
        // thread, since subscribers combine it with view work.
        this.adIdObservable = Observable.fromCallable(this::readAdvertisingId)
                .subscribeOn(Schedulers.io())
                .cache()
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits the advertising id once, on the main thread, then completes. The value is never null.
     */
    public Observable<String> getAdIdObservable() {
        return adIdObservable;
    }

    private String readAdvertisingId() {
        String id = fetchAdvertisingId();
        if (id != null && !id.isEmpty()) {
            return id;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String storedId = prefs.getString("prefs_advertising_id", null);
        if (storedId != null && !storedId.isEmpty()) {
            return storedId;
        }
        // A fresh random id each time there is neither; cache() keeps a single one per helper.
        return UUID.randomUUID().toString();
    }

    /**
     * The id from Play services, or null when the Play Store is missing, the service can't be
     * reached or the user limited ad tracking.
     */
    private String fetchAdvertisingId() {
        try {
            // Only a presence check: getPackageInfo throws when the Play Store is not installed.
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
        } catch (Exception ignored) {
            return null;
        }
        BinderConnection connection = new BinderConnection();
        Intent intent = new Intent(SERVICE_ACTION);
        // setPackage makes the intent explicit, which bindService requires.
        intent.setPackage(SERVICE_PACKAGE);
        String id = null;
        try {
            if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                try {
                    // Waits at most 10 seconds, and poll returns null on timeout. This must not
                    // run on the main thread, which is where onServiceConnected is delivered.
                    IBinder binder = connection.binders.poll(BIND_TIMEOUT_SECONDS, TimeUnit.SECONDS);
                    // The limit flag is read first. When it is set, the id is never read and null
                    // goes to the fallback.
                    if (binder != null && !isLimitAdTrackingEnabled(binder)) {
                        id = getId(binder);
                    }
                } finally {
                    // Unbinds whether or not a binder arrived, since bindService returned true.
                    context.unbindService(connection);
                }
            }
        } catch (Exception ignored) {
            // Any failure leaves the id unread; the caller falls back.
        }
        return id;
    }

    private static String getId(IBinder binder) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(SERVICE_DESCRIPTOR);
            binder.transact(1, data, reply, 0);
            // readException rethrows a failure raised by the service, and it must come before the
            // reply's value is read.
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    private static boolean isLimitAdTrackingEnabled(IBinder binder) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(SERVICE_DESCRIPTOR);
            data.writeInt(1);
            binder.transact(2, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /** Hands the binder from the connection callback (main thread) to the waiting io thread. */
    private static class BinderConnection implements ServiceConnection {
        /**
         * Capacity 1 keeps only the first binder. offer drops any later one instead of blocking
         * the main thread.
         */
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binders.offer(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }
}
