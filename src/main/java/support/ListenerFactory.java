/*
 * GeocodeCallback already implements the platform listener, so forCallback returns the same
 * object, typed as the interface.
 */
package support;

import android.location.Geocoder;
import geocoding.GeocodeCallback;

public final class ListenerFactory {
    private ListenerFactory() {}

    /** The platform listener that the peer knows the callback by. */
    public static Geocoder.GeocodeListener forCallback(GeocodeCallback callback) {
        return callback;
    }
}
