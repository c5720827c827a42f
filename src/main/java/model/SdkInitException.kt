/*
 * An unchecked exception carrying only a message, so callers need not declare it.
 */
package model

class SdkInitException(message: String) : RuntimeException(message)
