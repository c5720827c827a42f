package models

import java.io.Serializable

/** One payment request: the merchant's token, the payment-mode JSON and the payment mode's name. */
class B2bPgV2RequestInternal(
    @JvmField val token: String,
    @JvmField val paymentModeJsonString: String,
    @JvmField val paymentMode: String,
) : Serializable
