/*
 * Resolves the device location once per request. startLocation picks a provider and either reuses
 * a fresh last-known fix or registers for a single update. onLocationChanged hands the fix to a
 * background task, and save reverse-geocodes it and stores the coordinates and place names in
 * LocationInfo. The locating flag, guarded by the instance lock, keeps at most one request
 * outstanding; it is cleared when a fix arrives, when the provider is disabled or when the request
 * throws.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.qk.right.location.LocationInfo;

import java.util.List;
import java.util.Locale;

/**
 * Gets one location fix from the system (network provider first, else GPS), turns it into
 * province / city / address with the Geocoder and keeps it in LocationInfo (saveLocation).
 * Needs a location permission, which the caller has asked for.
 */
public class LocationHelper implements LocationListener {

    public static final String TAG = "LocationHelper";

    /**
     * Built from the application context, so the caller's Activity is not held by the singleton.
     */
    private static LocationHelper instance;

    private final Context context;
    private boolean locating;

    private LocationHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized LocationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocationHelper(context);
        }
        return instance;
    }

    /**
     * Asks for one fix unless one is being asked for already; a recent last-known fix is used at
     * once.
     */
    @SuppressLint("MissingPermission")
    public synchronized void startLocation() {
        if (locating) {
            return;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return;
        }
        String provider = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER
                : lm.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : null;
        if (provider == null) {
            Log.i(TAG, "no location provider enabled");
            return;
        }
        try {
            Location last = lm.getLastKnownLocation(provider);
            // A last-known fix younger than 10 minutes (600,000 ms) is saved at once without a new
            // request; save then runs on the caller's thread.
            if (last != null && System.currentTimeMillis() - last.getTime() < 10 * 60 * 1000) {
                save(last);
                return;
            }
            locating = true;
            // Updates arrive on the main looper, so onLocationChanged runs on the main thread.
            lm.requestSingleUpdate(provider, this, Looper.getMainLooper());
        } catch (SecurityException e) {
            locating = false;
            Log.i(TAG, "no location permission");
        }
    }

    @Override
    public void onLocationChanged(final Location location) {
        synchronized (this) {
            // Cleared before geocoding, so startLocation can ask again while this fix is still
            // being saved.
            locating = false;
        }
        // The Geocoder may go to the network, so it runs off the main thread.
        TaskExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                save(location);
            }
        });
    }

    private void save(Location location) {
        String province = "";
        String city = "";
        String address = "";
        try {
            if (Geocoder.isPresent()) {
                List<Address> list = new Geocoder(context, Locale.CHINA)
                        .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (list != null && !list.isEmpty()) {
                    Address a = list.get(0);
                    province = a.getAdminArea() == null ? "" : a.getAdminArea();
                    // City falls back from locality to sub-admin area to province, so a result
                    // without city fields still gives the province.
                    city = a.getLocality() != null ? a.getLocality()
                            : (a.getSubAdminArea() != null ? a.getSubAdminArea() : province);
                    address = a.getMaxAddressLineIndex() >= 0 && a.getAddressLine(0) != null ? a.getAddressLine(0) : "";
                }
            }
        } catch (Exception e) {
            Log.i(TAG, "geocoder: " + e);
        }
        // Coordinates are saved even when geocoding is missing or fails; the names are then empty
        // strings.
        LocationInfo.getInstance().saveLocation(location.getLongitude(), location.getLatitude(), province, city, address);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
        // A request on a provider that gets switched off would otherwise leave locating true and
        // block every later startLocation.
        synchronized (this) {
            locating = false;
        }
    }
}
