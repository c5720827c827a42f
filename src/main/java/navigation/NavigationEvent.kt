/*
 * The first call to getContentIfNotHandled returns the destination and marks it handled, and every
 * later call returns null. The method is synchronized, so two readers cannot both get the
 * destination.
 */
package navigation

import common.PgDestination

/** A single navigation: LiveData delivers it again on every observe, but it is handled once. */
class NavigationEvent(private val destination: PgDestination) {
    private var handled = false

    @Synchronized
    fun getContentIfNotHandled(): PgDestination? = if (handled) null else destination.also { handled = true }
}
