package comm

/** A request to the payment app; value names it. */
class AppCommRequest(val value: Any?)
