/*
 * Two payment modes, CARD and PAY_PAGE, whose names and ordinals follow declaration order.
 */
package payment

enum class PaymentMode { CARD, PAY_PAGE }
