/*
 * Wraps a location client that reports fixes once started, until one carries a city name. That fix
 * stops the client, stores the city in JPApplication as a new BdAddress, then notifies the
 * listener if one is set. Fixes without a city are ignored and the client keeps running.
 */
package com.jp.n7.service;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.jp.n7.application.JPApplication;
import com.jp.n7.model.BdAddress;

/**定位到城市后存入 JPApplication 并通知监听器，然后停止定位
 */
public class LocationService {

    private final LocationClient client;

    private LocationListener mLocationListener;

    public LocationService(Context context, final JPApplication application) {
        client = new LocationClient(context);
        client.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                if (location.getCity() == null) {
                    return;
                }
                // Stopping first means each initLocation call yields at most one stored result.
                client.stop();
                BdAddress address = new BdAddress();
                address.setRegCity(location.getCity());
                application.setAddress(address);
                // The listener is read when the fix arrives, so one set after initLocation still
                // receives the result.
                if (mLocationListener != null) {
                    mLocationListener.onLocationSuccess(address);
                }
            }
        });
    }

    public void setmLocationListener(LocationListener listener) {
        mLocationListener = listener;
    }

    public void initLocation() {
        client.start();
    }

    public interface LocationListener {
        void onLocationSuccess(BdAddress addr);
    }
}
