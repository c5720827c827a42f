/*
 * ObjectFactory.getInstance calls initialize right after construction, then caches the instance
 * only if isCachingAllowed returns true.
 */
package com.valdano.intent.sdk.core

import events.InitParams
import events.ObjectFactory

/** A class that ObjectFactory initializes after building it, and caches only when allowed. */
interface ObjectFactoryInitializationStrategy {
    fun isCachingAllowed(): Boolean

    fun initialize(objectFactory: ObjectFactory, initParams: InitParams)
}
