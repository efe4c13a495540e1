package com.lanneto.joomo.location;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Criteria;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Checks of the device's location services, network and Google Play services.
 */
public class LocationUtils {

    /**
     * A fix older than this is always replaced by a newer one.
     */
    private static final long TWO_MINUTES = 2 * 60 * 1000;

    public interface LocationPopupListener {
        void onLocationServicesDisabled();
    }

    /**
     * Tells the listener when the location services are off, so that it can ask the user to turn
     * them on; the dismiss listener, when given, is not used by this check.
     */
    public void checkLocationSettings(Activity activity, LocationPopupListener listener, DialogInterface.OnDismissListener dismissListener) {
        if (!isGPSEnabled(activity) && listener != null) {
            listener.onLocationServicesDisabled();
        }
    }

    /**
     * Shows Google's error dialog when Play services are missing or out of date; the dismiss
     * listener runs when the user closes it.
     */
    public static void checkGooglePlayServices(Activity activity, DialogInterface.OnDismissListener dismissListener) {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int result = availability.isGooglePlayServicesAvailable(activity);
        if (result != ConnectionResult.SUCCESS && availability.isUserResolvableError(result)) {
            Dialog dialog = availability.getErrorDialog(activity, result, 0);
            dialog.setOnDismissListener(dismissListener);
            dialog.show();
        }
    }

    public static boolean isPlayServiceConnected(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    public static boolean isGPSEnabled(Context context) {
        android.location.LocationManager manager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && (manager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER));
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static Criteria createLocationCriteria() {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        return criteria;
    }

    /**
     * A new fix is better when there is none yet, when the old one is over two minutes older, or
     * when it is at least as accurate and not older.
     */
    public static boolean isBetterLocaiton(Location location, Location currentBestLocation) {
        if (currentBestLocation == null) {
            return true;
        }
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        if (timeDelta > TWO_MINUTES) {
            return true;
        } else if (timeDelta < -TWO_MINUTES) {
            return false;
        }
        return timeDelta >= 0 && location.getAccuracy() <= currentBestLocation.getAccuracy();
    }
}
