/*
 * Forwards the platform Geocoder's listener calls to the main thread by posting one TaggedRunnable
 * per call. Tag 13 carries the address list and tag 12 the error message, each passed together
 * with this callback object.
 */
package geocoding;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import app.dispatch.TaggedRunnable;
import bridge.GeocodeApi;
import java.util.List;

/** The platform's geocode listener: its results and errors go to the peer on the main thread. */
public final class GeocodeCallback implements Geocoder.GeocodeListener {
    public final GeocodeApi api;
    /**
     * Bound to the main looper when the object is built, so posted runnables always run on the
     * main thread, whichever thread calls the listener.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    public GeocodeCallback(GeocodeApi api) {
        this.api = api;
    }

    @Override
    public void onGeocode(List<Address> addresses) {
        main.post(new TaggedRunnable(this, addresses, 13));
    }

    @Override
    public void onError(String errorMessage) {
        main.post(new TaggedRunnable(this, errorMessage, 12));
    }
}
