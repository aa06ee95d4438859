// Stand-in for Baidu location's com.baidu.location.LocationClient (SDK not served; the service is not
// rebuilt), written from this app's callers. restart() asks Android's LocationManager: the newest last known
// fix of the allowed providers (gps when openGps, network, passive), or else one update from an enabled
// provider; the city comes from Android's Geocoder when an address is wanted. Listeners hear the result on
// the main thread; no provider, no permission or no fix gives a TypeCriteriaException result. A run or test
// sets the place through Android (Robolectric's ShadowLocationManager); a test may hand in the Geocoder to
// use with setGeocoderForTest, since Robolectric answers each Geocoder's own list.
package com.baidu.location;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LocationClient {
    private static Geocoder testGeocoder;
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private LocationListener pending;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void setGeocoderForTest(Geocoder geocoder) {
        testGeocoder = geocoder;
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    /**
     * Sends at most one result per call. Baidu's started client repeats results every scanSpan
     * milliseconds, which this never does.
     */
    public void restart() {
        stop();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = new ArrayList<>();
        if (option.openGps) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        providers.add(LocationManager.NETWORK_PROVIDER);
        providers.add(LocationManager.PASSIVE_PROVIDER);
        try {
            Location best = null;
            for (String provider : providers) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (best == null || last.getTime() > best.getTime())) {
                    best = last;
                }
            }
            if (best != null) {
                deliver(best);
                return;
            }
            for (String provider : providers) {
                if (!LocationManager.PASSIVE_PROVIDER.equals(provider) && manager.isProviderEnabled(provider)) {
                    pending = new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            pending = null;
                            deliver(location);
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
                    };
                    manager.requestSingleUpdate(provider, pending, Looper.getMainLooper());
                    return;
                }
            }
        } catch (SecurityException e) {
            // no location permission: reported as a failure below
        }
        post(new BDLocation(BDLocation.TypeCriteriaException, 0, 0, null));
    }

    public void stop() {
        main.removeCallbacksAndMessages(null);
        if (pending != null) {
            ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(pending);
            pending = null;
        }
    }

    private void deliver(Location location) {
        int type;
        if (LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
            type = BDLocation.TypeGpsLocation;
        } else if (LocationManager.NETWORK_PROVIDER.equals(location.getProvider())) {
            type = BDLocation.TypeNetWorkLocation;
        } else {
            type = BDLocation.TypeOffLineLocation;
        }
        String city = null;
        if (option.isNeedAddress) {
            Geocoder geocoder = testGeocoder != null ? testGeocoder : new Geocoder(context, Locale.CHINA);
            try {
                List<android.location.Address> found =
                        geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    android.location.Address first = found.get(0);
                    city = first.getLocality() != null ? first.getLocality() : first.getAdminArea();
                }
            } catch (IOException e) {
                // no geocoder answer: the city stays unknown
            }
        }
        post(new BDLocation(type, location.getLatitude(), location.getLongitude(), city));
    }

    private void post(final BDLocation result) {
        main.post(() -> {
            for (BDAbstractLocationListener listener : listeners) {
                listener.onReceiveLocation(result);
            }
        });
    }
}
