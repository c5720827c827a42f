/*
 * Gives every caller a client with a 30-second connect and read timeout.
 */
package common

import events.ObjectFactory

object ApiClients {
    @Suppress("UNUSED_PARAMETER")
    fun create(objectFactory: ObjectFactory) = ApiClient(30_000)
}
