package bridge

/** The "SMSManager" and "PermissionManager" JavaScript interfaces; the page calls nothing on them yet. */
class SmsPermissionManager
