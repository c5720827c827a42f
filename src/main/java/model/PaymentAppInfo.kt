/*
 * An immutable value class whose generated equals, hashCode and copy cover all three fields.
 */
package model

data class PaymentAppInfo(val packageName: String, val appName: String, val installedVersion: Long)
