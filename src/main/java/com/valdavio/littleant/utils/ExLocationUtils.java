package com.valdavio.littleant.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Looper;

import com.valdavio.littleant.modle.Location;

import java.util.List;
import java.util.Locale;

/** One position fix from the network or GPS provider, with its street address when known. */
public class ExLocationUtils {
    public interface OnLocationSuccessListener {
        void onLocationSuccess(Location location);

        void onFail();
    }

    private static ExLocationUtils sInstance;
    private final Context mContext;
    private Location mLast;

    private ExLocationUtils(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized ExLocationUtils getInstance(Context context) {
        if (sInstance == null) sInstance = new ExLocationUtils(context);
        return sInstance;
    }

    /** Unless keepLast, the last fix is forgotten so the next startLocation asks for a new one. */
    public void reset(boolean keepLast) {
        if (!keepLast) mLast = null;
    }

    /** Fails when no provider is on or the location permission is missing. */
    public void startLocation(final OnLocationSuccessListener listener) {
        if (mLast != null) {
            listener.onLocationSuccess(mLast);
            return;
        }
        android.location.LocationManager lm = (android.location.LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        String provider = lm.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)
                ? android.location.LocationManager.NETWORK_PROVIDER
                : lm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER) ? android.location.LocationManager.GPS_PROVIDER : null;
        if (provider == null) {
            listener.onFail();
            return;
        }
        try {
            lm.requestSingleUpdate(provider, new LocationListener() {
                public void onLocationChanged(android.location.Location location) {
                    mLast = toLocation(location);
                    listener.onLocationSuccess(mLast);
                }

                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                public void onProviderEnabled(String provider) {
                }

                public void onProviderDisabled(String provider) {
                }
            }, Looper.getMainLooper());
        } catch (SecurityException e) {
            listener.onFail();
        }
    }

    Location toLocation(android.location.Location fix) {
        Location location = new Location();
        location.setLongitude(fix.getLongitude());
        location.setLatitude(fix.getLatitude());
        try {
            List<Address> list = new Geocoder(mContext, Locale.CHINA).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            if (list != null && !list.isEmpty()) location.setAddress(list.get(0).getAddressLine(0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return location;
    }
}
