/*
 * Keeps a name-to-instance registry in step with live app instances: construction registers,
 * byName looks up and delete removes. Every access locks the shared registry map, so these methods
 * can be called from any thread.
 */
package appcore;

import registry.AppRegistry;

/** A named app instance, registered in AppRegistry until it is deleted. */
public final class AppInstance {
    public final String name;
    private boolean deleted;

    public AppInstance(String name) {
        this.name = name;
        // A second instance with the same name replaces the first in the map; deleting either then
        // removes whatever is registered under that name.
        synchronized (AppRegistry.instances) {
            AppRegistry.instances.put(name, this);
        }
    }

    public static AppInstance byName(String name) {
        synchronized (AppRegistry.instances) {
            AppInstance instance = AppRegistry.instances.get(name);
            if (instance == null) {
                throw new IllegalArgumentException("No app instance named " + name);
            }
            return instance;
        }
    }

    /** Throws IllegalStateException when it was deleted before. */
    public void delete() {
        synchronized (AppRegistry.instances) {
            if (deleted) {
                throw new IllegalStateException("App instance " + name + " was already deleted");
            }
            deleted = true;
            AppRegistry.instances.remove(name);
        }
    }
}
