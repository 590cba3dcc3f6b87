package au.com.welvavan.evie.Models;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's position, as its location service last knew it.
 */
public class LocationUtils {

    /** Whether the app may read the location and a provider is on. */
    public static boolean isLocationAvailable(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /** Puts the last known latitude and longitude into position; false when none is known. */
    public static boolean getLastLocation(Context context, double[] position) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last == null) {
                last = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (last == null) {
                return false;
            }
            position[0] = last.getLatitude();
            position[1] = last.getLongitude();
            return true;
        } catch (SecurityException e) {
            return false;
        }
    }
}
