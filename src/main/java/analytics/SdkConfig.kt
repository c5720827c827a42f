/*
 * Gives the synced config's preference store: APIHelperV2 writes to it and PayPageConfig reads
 * from it.
 */
package analytics

import storage.PrefsStore

/** The synced SDK config, in a preference file of its own. */
class SdkConfig {
    val store = PrefsStore("sdk_config")
}
