package dto

import base.JsonModel

/** The pay API's body: {paymentMode, sdkContext}. */
class PgPayRequest : JsonModel()
