/*
 * Builds gateway URLs from the host that SdkInit stores and reads the mapping ID from the factory.
 * For example, host h with "/apis/sdk" and "/v1/config" gives h/apis/sdk/v1/config.
 */
package api

import events.ObjectFactory

object PgApiHelper {
    /** The gateway host set at init, then basePath and path. */
    @Suppress("UNUSED_PARAMETER")
    fun buildUrl(objectFactory: ObjectFactory, basePath: String, path: String) =
        "${ObjectFactory.get("gatewayHost")}$basePath$path"

    fun fetchMappingId(objectFactory: ObjectFactory): String? = objectFactory.getValue<String>("mappingId")
}
