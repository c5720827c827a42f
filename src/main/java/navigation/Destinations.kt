/*
 * The targets a navigation event can carry; ResponseObserver branches on these types.
 * UpiCollectDestination is a singleton with no data.
 */
package navigation

import common.PgDestination
import paypage.PayPageContext

class ErrorDestination(val message: String) : PgDestination

class OpenIntentDestination(val intentUri: String, val appPackageName: String) : PgDestination

class RedirectDestination(val url: String, val payPageContext: PayPageContext) : PgDestination

class ResponseDestination(val response: String?) : PgDestination

object UpiCollectDestination : PgDestination
