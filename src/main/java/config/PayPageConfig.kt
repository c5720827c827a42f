/*
 * Reads pay_page_config, which the sync stores as a String; null before any sync.
 */
package config

import analytics.SdkConfig

class PayPageConfig {
    /** The pay page config stored by the last config sync. */
    fun getConfig(): String? = SdkConfig().store.getPrefs().getString("pay_page_config", null)
}
