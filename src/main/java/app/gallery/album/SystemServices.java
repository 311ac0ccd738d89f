package app.gallery.album;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

import app.data.ImageDatabase;
import concurrent.ThreadPools;

/**
 * Finds the places of the photos: the coordinates the scan read from a photo go through the Geocoder, and the
 * address it gives fills the photo's address columns (AddressAlbumActivity groups by them). It works only while
 * the device is online; a request during a pass makes one more pass after it.
 */
public class SystemServices implements Runnable {

    private boolean active = true;
    private boolean pending = false;

    private final Geocoder geocoder;
    private final ConnectivityManager connectivityManager;

    /**
     * The Geocoder takes the context's locale at construction time, so later locale changes are
     * not picked up.
     */
    public SystemServices(Context context) {
        geocoder = new Geocoder(context, context.getResources().getConfiguration().locale);
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** Asks for a pass over the photos that have coordinates and no address yet. */
    public synchronized void start() {
        if (!active) {
            pending = true;
            return;
        }
        active = false;
        ThreadPools.getBackgroundExecutor().execute(this);
    }

    @Override
    public void run() {
        NetworkInfo network = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        if (network != null && network.isConnected() && Geocoder.isPresent()) {
            for (ImageEntity image : ImageDatabase.getInstance().getUnlocatedImages()) {
                try {
                    List<Address> addresses = geocoder.getFromLocation(image.getLatitude(), image.getLongitude(), 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        Address address = addresses.get(0);
                        image.setAddrCountry(address.getCountryName());
                        image.setAddrAdminArea(address.getAdminArea());
                        image.setAddrSubAdminArea(address.getSubAdminArea());
                        image.setAddrLocality(address.getLocality());
                        image.setAddrSubLocality(address.getSubLocality());
                        image.setAddrThoroughfare(address.getThoroughfare());
                        image.setAddress(address.getLocality());
                        image.setFullAddress(address.getAddressLine(0));
                        ImageDatabase.getInstance().saveImage(image);
                    }
                } catch (Exception ignored) {
                    // No answer for this photo now (offline, service error): it is asked again on the next pass.
                }
            }
        }
        synchronized (this) {
            active = true;
            if (!pending) {
                return;
            }
            pending = false;
        }
        start();
    }
}
