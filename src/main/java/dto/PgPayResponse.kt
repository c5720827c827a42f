package dto

import base.JsonModel

/** The pay API's answer: paymentModeType, intentUrl, redirectUrl. */
class PgPayResponse : JsonModel()
