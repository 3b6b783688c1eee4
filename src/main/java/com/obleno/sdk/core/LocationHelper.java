/*
 * Polls for the device location. Once constructed with location permission, a timer thread asks
 * the location manager for a single fix right away and then after every interval. Each fix is
 * delivered on the main looper to this object, which passes it on to the LocationTracker. Without
 * permission nothing is scheduled, and timer and locationManager stay null. Static helpers check
 * provider state and permissions and pick the newest last known location.
 */
package com.obleno.sdk.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.obleno.sdk.log.LogChannel;
import com.obleno.sdk.log.Logger;

import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LocationHelper implements LocationListener {

	static String TAG = LocationHelper.class.getSimpleName ();
	Timer timer;
	LocationManager locationManager;
	private LocationTracker listener;

	@SuppressLint("MissingPermission")
	public LocationHelper(final Context ctx, LocationTracker listener, long minTimeBetweenUpdates, Criteria criteria) {
		this.listener = listener;
		if (hasLocationPermission (ctx)) {
			locationManager = (LocationManager) ctx.getSystemService (Context.LOCATION_SERVICE);
			Logger.debugCategorized (LogChannel.INFORMATIONAL, TAG, "startGettingLocation", Logger.LogCategory.APP_LIFE_CYCLE);
			timer = new Timer ();
			// The first request fires at once (delay 0); scheduleAtFixedRate throws if
			// minTimeBetweenUpdates is not positive.
			timer.scheduleAtFixedRate (new TimerTask() {
				@Override
				public void run() {
					// request immediate location-update.
					try {
						// Runs on the timer thread but passes the main looper, so
						// onLocationChanged is called on the main thread; failures such as a
						// revoked permission or no matching provider are logged, and the next tick
						// tries again.
						locationManager.requestSingleUpdate (criteria, LocationHelper.this, Looper.getMainLooper());
					} catch(Exception e) {
						Logger.debug (LogChannel.ERRORS, TAG, "Could not start LocationUpdates with " + e.getClass ().getSimpleName () + ": " + e.getMessage ());
					}
				}
			}, 0, minTimeBetweenUpdates);
		}
	}

	/**
	 * Requests fixes every updateInterval ms with a coarse, low-power criteria. When no location
	 * provider is on at construction, fallbackInterval ms is used instead.
	 */
	public LocationHelper(final Context ctx, LocationTracker listener, long updateInterval, long fallbackInterval) {
		// Provider state is checked only here: with both providers off, updateInterval 60000 and
		// fallbackInterval 300000, requests keep running every 300000 ms even after a provider is
		// switched on.
		this(ctx, listener, isProviderEnabled(ctx) ? updateInterval : fallbackInterval, defaultCriteria());
	}

	private static Criteria defaultCriteria() {
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		return criteria;
	}

	/**
	 * Returns whether the GPS or the network location provider is on. Any failure gives false.
	 */
	public static boolean isProviderEnabled(Context context) {
		try {
			LocationManager lm = (LocationManager) context.getSystemService (Context.LOCATION_SERVICE);
			return lm != null && (lm.isProviderEnabled (LocationManager.GPS_PROVIDER) || lm.isProviderEnabled (LocationManager.NETWORK_PROVIDER));
		} catch (Exception e) {
			Logger.debug (LogChannel.ERRORS, TAG, "Exception checking location providers: " + e.getClass ().getSimpleName () + ": " + e.getMessage ());
			return false;
		}
	}

	public static boolean hasLocationPermission(Context ctx) {
		// Either coarse or fine permission is enough; when both are missing, the refusal is logged
		// as location_no_auth.
		boolean hasLocationPermission = hasCoarsePermission(ctx) || hasFinePermission(ctx);
		if (!hasLocationPermission) {
      Logger.debugCategorized (LogChannel.ERRORS, TAG, "location_no_auth", Logger.LogCategory.APP_LIFE_CYCLE);
		}
		return hasLocationPermission;
	}

	/**
	 * Returns the most recent last known location among the enabled location providers.
	 */
	public static Location getLastKnownLocation(Context context) {
		Location result = null;
	try {
			LocationManager lm = (LocationManager) context.getSystemService (Context.LOCATION_SERVICE);
			List<String> providers = lm.getProviders (true);
		Iterator<String> iter = providers.iterator ();
		while (iter.hasNext ()) {
			Location location = lm.getLastKnownLocation (iter.next ());
			if (location == null) {
				continue;
			}
			if (result == null) {
				result = location;
				continue;
			}
			// A later location replaces the first one found only when both times are positive and
			// its time is newer: times 1000 then 2000 keep 2000, but 0 then 2000 keep the time-0
			// fix.
			if (location.getTime() > 0 && result.getTime() > 0) {
          if (location.getTime() > result.getTime()) {
						result = location;
					}
				}
			}
	}
	catch (SecurityException se) {
			Logger.debug (LogChannel.ERRORS, TAG, "Exception getting location: SecurityException: " + se.getMessage ());
		return null;
	} catch(Exception e) {
			Logger.debug (LogChannel.ERRORS, TAG, "Exception getting location: " + e.getClass ().getSimpleName () + ": " + e.getMessage ());
      return null;
	}
	return result;
	}

  private static boolean hasCoarsePermission(Context context) {
    return context.checkCallingOrSelfPermission (android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
  }

  private static boolean hasFinePermission(Context context) {
    return context.checkCallingOrSelfPermission (android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
  }

	@Override
	public void onLocationChanged(Location location) {
		// With a null tracker, fixes are dropped without notice.
		if (listener != null) {
			listener.onLocationChanged (location);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
