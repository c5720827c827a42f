/*
 * Card details for one payment; paymentMode defaults to CARD, and the encryption key id and key
 * may be null.
 */
package card

import payment.PaymentMode

data class CardPaymentInfo(
    val paymentMode: PaymentMode = PaymentMode.CARD,
    val cardNumber: String,
    val cardHolderName: String,
    val cvv: String,
    val expiryMonth: String,
    val expiryYear: String,
    val merchantUserId: String,
    val encryptionKeyId: Long?,
    val encryptionKey: String?,
)
