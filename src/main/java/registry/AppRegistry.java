/*
 * A process-wide static map from instance name to AppInstance; HashMap itself does no locking.
 */
package registry;

import appcore.AppInstance;
import java.util.HashMap;

/** The named app instances of this process. */
public final class AppRegistry {
    public static final HashMap<String, AppInstance> instances = new HashMap<>();

    private AppRegistry() {}
}
