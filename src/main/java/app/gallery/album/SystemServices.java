package app.gallery.album;

import android.content.Context;
import android.location.Geocoder;
import android.net.ConnectivityManager;

public class SystemServices {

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
}
