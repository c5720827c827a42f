package common

/** Where the payment page goes next. */
interface PgDestination
