// Stand-in for the Baidu location SDK (com.baidu.location): reads Android's LocationManager and finds the city with Geocoder.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {

    private final Context context;
    private final LocationManager manager;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<BDAbstractLocationListener>();
    private volatile boolean started;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            report(location);
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    /**Reports the last known location of an enabled provider, then each update, until stop().
     */
    public void start() {
        started = true;
        try {
            Location last = null;
            for (String provider : manager.getProviders(true)) {
                if (last == null) {
                    last = manager.getLastKnownLocation(provider);
                }
                // Updates keep coming about every second until stop(), unlike the Baidu SDK, whose
                // default options give a single fix.
                manager.requestLocationUpdates(provider, 1000, 0, updates, Looper.getMainLooper());
            }
            if (last != null) {
                report(last);
            }
        } catch (SecurityException e) {
            // no location permission: nothing to report
        }
    }

    public void stop() {
        started = false;
        manager.removeUpdates(updates);
    }

    /**Geocodes on a worker thread and delivers on the main thread.
     */
    private void report(final Location location) {
        new Thread() {
            @Override
            public void run() {
                String city = null;
                try {
                    List<Address> addresses = new Geocoder(context, Locale.getDefault())
                            .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        city = addresses.get(0).getLocality();
                    }
                } catch (IOException e) {
                }
                final BDLocation result = new BDLocation(city);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (started) {
                            for (BDAbstractLocationListener listener : new ArrayList<BDAbstractLocationListener>(listeners)) {
                                listener.onReceiveLocation(result);
                            }
                        }
                    }
                });
            }
        }.start();
    }
}
