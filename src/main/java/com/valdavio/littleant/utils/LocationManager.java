package com.valdavio.littleant.utils;

import android.content.Context;

/** The most recent position any provider already knows; a new fix is asked for only when none does. */
public class LocationManager {
    private static LocationManager sInstance;
    private final Context mContext;

    private LocationManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized LocationManager getInstance(Context context) {
        if (sInstance == null) sInstance = new LocationManager(context);
        return sInstance;
    }

    public void findLatelyLocation(ExLocationUtils.OnLocationSuccessListener listener) {
        android.location.LocationManager lm = (android.location.LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        android.location.Location latest = null;
        try {
            for (String provider : lm.getProviders(true)) {
                android.location.Location fix = lm.getLastKnownLocation(provider);
                if (fix != null && (latest == null || fix.getTime() > latest.getTime())) latest = fix;
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        ExLocationUtils utils = ExLocationUtils.getInstance(mContext);
        if (latest != null) listener.onLocationSuccess(utils.toLocation(latest));
        else utils.startLocation(listener);
    }
}
