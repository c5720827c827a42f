/*
 * Runs a payment through the gateway API for an SDK screen and turns the result into navigation
 * and loading signals for the UI to observe. The request comes from the Bundle. initiatePayment
 * either handles a pay response it is given or launches a coroutine. For card payments that
 * coroutine first fetches an encryption key and rebuilds the request's payment-mode JSON, then it
 * posts the pay call. A successful response goes to handlePaymentResponse, which picks a
 * destination from the response fields, and a failure goes to showError. Both post to
 * navigationEvent and set loading to false. Every analytics event is recorded inside its own
 * try/catch that swallows the exception, so recording never stops the flow.
 */
package pg.viewmodel

import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import api.PgApiHelper
import base.JsonModel
import base.SDKContext
import card.CardPaymentInfo
import common.ApiCalls
import common.ApiClients
import common.CardEncryptor
import common.PgDestination
import util.SdkLogger
import env.SdkEnvironment
import dto.PgPayRequest
import dto.PgPayResponse
import events.EventIngestor
import events.ObjectFactory
import events.SdkHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import models.B2bPgV2RequestInternal
import navigation.ErrorDestination
import navigation.NavigationEvent
import navigation.OpenIntentDestination
import navigation.RedirectDestination
import navigation.ResponseDestination
import navigation.UpiCollectDestination
import org.json.JSONObject
import payment.PaymentMode
import paypage.PayPageContext

/**
 * The request held here can be replaced partway through the card flow, so each later step reads
 * the field again rather than keeping an earlier copy.
 */
class PgViewModel(private val objectFactory: ObjectFactory, data: Bundle?) :
    ViewModel() {

    /**
     * Holds the last pay response handled, whether it was passed in by the caller or returned by
     * the API.
     */
    @JvmField var response: String? = null
    /**
     * Read from the Bundle key "openIntentWithApp" and passed as the second argument of
     * OpenIntentDestination; an empty string is used when it is absent.
     */
    val openIntentApp = data?.getString("openIntentWithApp")
    /**
     * Set with postValue because it is updated from the IO coroutine; each handled response or
     * error posts one NavigationEvent.
     */
    @JvmField val navigationEvent = MutableLiveData<NavigationEvent>()
    /**
     * Starts false; initiatePayment sets it to showLoader, and handlePaymentResponse and showError
     * both set it back to false.
     */
    @JvmField val loading = MutableLiveData(false)
    /**
     * The card branch replaces this with a request carrying the rebuilt payment-mode JSON, and the
     * pay call builds its body from whatever this holds at that moment.
     */
    @JvmField var request: B2bPgV2RequestInternal
    /**
     * Parent job of every coroutine started from scope, so cancelling it in onCleared stops any
     * work still running.
     */
    private val job = Job()
    private val scope: CoroutineScope
    /**
     * Filled in only on the PAY_PAGE path, then passed to RedirectDestination.
     */
    private val mappingHolder: PayPageContext = PayPageContext()

    init {
        data?.getParcelable<SDKContext?>("sdk_context")
        // The "request" entry is required: a null Bundle or a missing key throws
        // NullPointerException, and a value of another type fails the cast.
        request = (data?.getSerializable("request")
            ?: throw NullPointerException("null cannot be cast to non-null type com.valdano.intent.sdk.ui.b2bPg.models.enums.B2bPgV2RequestInternal")) as B2bPgV2RequestInternal
        // Runs on the Main dispatcher by default; the network work switches to IO explicitly.
        scope = CoroutineScope(Dispatchers.Main + job)
    }


    /**
     * A non-blank payResponse skips the API completely and goes straight to handlePaymentResponse.
     * A null or blank one, such as "  ", starts the network flow.
     */
    fun initiatePayment(payResponse: String?, showLoader: Boolean) {
        // Set before the branch, so the loader flag changes even on the path that skips the API,
        // and that path resets it in handlePaymentResponse.
        loading.postValue(showLoader)
        response = payResponse

        response?.let {
            if (!it.isBlank()) {
                SdkLogger.log("PgBaseVm", "PAY API response detected, not making API call", null)
                handlePaymentResponse(it)
                return
            }
        }

        SdkLogger.log("PgBaseVm", "starting PG API call", null)
        try {
            val eventIngestor =
                SdkHelper.objectFactory!!.getInstance(EventIngestor::class.java)
            eventIngestor.saveEvent(eventIngestor.createEvent("B2B_PG_API_CALL_STARTED"))
        } catch (e: Exception) {
        }

        // The whole API sequence runs on IO, which is why the LiveData fields are updated with
        // postValue and not setValue.
        scope.launch(Dispatchers.IO) {
            try {
                val eventIngestor =
                    SdkHelper.objectFactory!!.getInstance(EventIngestor::class.java)
                eventIngestor.saveEvent(eventIngestor.createEvent("B2B_PG_FETCH_ENCRYPTION_KEY_API_CALL_STARTED"))
            } catch (e: Exception) {
            }

            //generate encrypted data
            if (request.paymentMode == PaymentMode.CARD.name) {
                // Starting with async and calling await at once runs the key fetch to completion
                // before the pay call begins.
                val encryptedCardInfoResponse =
                    async {
                        val cardEncryptionKeyPayloadUrl = "/payments/v2/sdk/encryption-key"

                        val headers = mutableMapOf<String, String>()
                        // Sandbox uses the "O-Bearer" prefix and every other environment uses
                        // "Bearer", followed by a space and the token.
                        headers["Authorization"] =
                            "${if (SdkHelper.isSandboxEnv(objectFactory)) "O-Bearer" else "Bearer"} ${request.token}"
                        // Sandbox, stage and stage simulator go to "/apis/b2b-pg" and every other
                        // environment goes to "/apis/pg"; the pay call picks its base URL the same
                        // way.
                        val baseUrl = when (SdkHelper.getSdkEnv(objectFactory)) {
                            SdkEnvironment.SANDBOX, SdkEnvironment.STAGE, SdkEnvironment.STAGE_SIMULATOR -> "/apis/b2b-pg"
                            else -> "/apis/pg"
                        }
                        val url = PgApiHelper.buildUrl(objectFactory, baseUrl, cardEncryptionKeyPayloadUrl)
                        ApiCalls.get(
                            8,
                            ApiClients.create(objectFactory),
                            url,
                            headers
                        )
                    }.await()

                val encdata = encryptedCardInfoResponse.body
                // On failure the error screen is shown and return@launch skips the pay call
                // completely.
                if (!encryptedCardInfoResponse.success) {
                    SdkLogger.log("PgV2Vm", "card encryption api call failure", null)
                    try {
                        val eventIngestor =
                            SdkHelper.objectFactory!!.getInstance(EventIngestor::class.java)
                        eventIngestor.saveEvent(
                            eventIngestor.createEvent("B2B_PG_FETCH_ENCRYPTION_KEY_API_CALL_FAILED")
                        )
                    } catch (e: Exception) {
                    }
                    showError(encryptedCardInfoResponse.code, encdata)
                    return@launch
                } else {
                    SdkLogger.log("PgV2Vm", "card encryption api call success", null)
                    try {
                        val eventIngestor =
                            SdkHelper.objectFactory!!.getInstance(EventIngestor::class.java)
                        eventIngestor.saveEvent(
                            eventIngestor.createEvent("B2B_PG_FETCH_ENCRYPTION_KEY_API_CALL_SUCCESS")
                        )
                    } catch (e: Exception) {
                    }
                    // JSONObject throws if the body is not valid JSON. optLong gives 0 when
                    // "keyId" is missing, so the key id passed on is never null.
                    val jsonObject = JSONObject(encdata)
                    val encKey = jsonObject.optString("encryptionKey")
                    val keyId = jsonObject.optLong("keyId")
                    // This destructuring goes by position, so the names here must follow the
                    // component order of CardPaymentInfo.
                    val (
                        paymentMode,
                        cardNumber,
                        cardHolderName,
                        cvv,
                        expiryMonth,
                        expiryYear,
                        merchantUserId,
                        encryptionKeyId,
                        encryptionKey
                    ) = buildCardPayload(request.paymentModeJsonString, keyId, encKey)
                    // Builds the new payment-mode body with a fixed authMode of "3DS", the card
                    // details and merchantUserId.
                    val newPaymentModePayload = JSONObject()
                    newPaymentModePayload.put("type", paymentMode.name)
                    newPaymentModePayload.put("authMode", "3DS")
                    val cardDetails = JSONObject()
                    // When encryptionKey is null or blank, the number is sent as plain
                    // "cardNumber". Otherwise it is sent as "encryptedCardNumber", produced by
                    // CardEncryptor. The CVV below follows the same rule.
                    val (numberField, numberValue) = if (encryptionKey.isNullOrBlank()) Pair(
                        "cardNumber",
                        cardNumber
                    ) else Pair(
                        "encryptedCardNumber",
                        CardEncryptor.encrypt(cardNumber, encryptionKey)
                    )
                    cardDetails.put(numberField, numberValue)
                    val (cvvField, cvvValue) = if (encryptionKey.isNullOrBlank()) Pair(
                        "cvv",
                        cvv
                    ) else Pair(
                        "encryptedCvv",
                        CardEncryptor.encrypt(cvv, encryptionKey)
                    )
                    cardDetails.put(cvvField, cvvValue)
                    // Written only when the key id is present; here it always comes from the
                    // non-null keyId, so it is always written.
                    encryptionKeyId?.let {
                        cardDetails.put("encryptionKeyId", it)
                    }
                    cardDetails.put("cardHolderName", cardHolderName)
                    val expiry = JSONObject()
                    expiry.put("month", expiryMonth)
                    expiry.put("year", expiryYear)
                    cardDetails.put("expiry", expiry)
                    newPaymentModePayload.put("cardDetails", cardDetails)
                    newPaymentModePayload.put("merchantUserId", merchantUserId)
                    // Keeps the token and the payment mode and swaps only the JSON, so the pay
                    // call below sends the rebuilt card body.
                    request = B2bPgV2RequestInternal(
                        request.token,
                        newPaymentModePayload.toString(),
                        request.paymentMode
                    )
                }
            }
            val result = async {
                val sdkContext = objectFactory.getInstance(SDKContext::class.java)
                SdkLogger.log("APIHelperV2", "starting pg payment api call", null)

                val headers = mutableMapOf<String, String>()
                headers["Authorization"] =
                    "${if (SdkHelper.isSandboxEnv(objectFactory)) "O-Bearer " else "Bearer "}${request.token}"
                val apiClient = ApiClients.create(objectFactory)

                // PAY_PAGE gives "/checkout/v2/sdk/pay" and any other mode gives
                // "/payments/v2/sdk/pay", both under the base URL chosen for the environment.
                val pathSuffix = when (request.paymentMode) {
                    PaymentMode.PAY_PAGE.name -> "/checkout"
                    else -> "/payments"
                }
                val baseUrl = when (SdkHelper.getSdkEnv(objectFactory)) {
                    SdkEnvironment.SANDBOX, SdkEnvironment.STAGE, SdkEnvironment.STAGE_SIMULATOR -> "/apis/b2b-pg"
                    else -> "/apis/pg"
                }
                val pgPaymentUrl = "$pathSuffix/v2/sdk/pay"
                val url = PgApiHelper.buildUrl(objectFactory, baseUrl, pgPaymentUrl)
                val requestBuilder = objectFactory.getInstance(PgPayRequest::class.java)
                // If paymentModeJsonString is not valid JSON, paymentMode is left out of the body
                // and the call still goes ahead; the failure is logged.
                try {
                    val paymentModeJsonObject = JSONObject(request.paymentModeJsonString)
                    requestBuilder.put(paymentModeJsonObject, "paymentMode")
                } catch (e: Exception) {
                    SdkLogger.log("APIHelperV2", "error while creating JSONObject from paymentModeJsonString : " + e.message, e)
                }
                // Adds the SDK context data under "sdkContext" whether or not paymentMode was
                // added.
                requestBuilder.put(sdkContext.data, "sdkContext")
                ApiCalls.post(apiClient, url, requestBuilder.toJsonString(), headers)
            }.await()

            val success = result.success
            val response = result.body
            // On failure the response code and body are recorded on the event as strings, the
            // error screen is shown, and the coroutine stops.
            if (!success) {
                SdkLogger.log("PgV2Vm", "api call failure", null)
                // A null body becomes the string "null" through toString.
                val failureData = mapOf(
                    "responseCode" to result.code.toString(),
                    "error" to response.toString()
                )
                try {
                    val eventIngestor =
                        SdkHelper.objectFactory!!.getInstance(EventIngestor::class.java)
                    val createEvent = eventIngestor.createEvent("B2B_PG_API_CALL_FAILED")
                    val entries = failureData.entries
                    for (entry in entries) {
                        // putValue takes the value first and the key second, as it does in
                        // reportOpenAppFailure.
                        createEvent.putValue(entry.value, entry.key)
                    }
                    eventIngestor.saveEvent(createEvent)
                } catch (e2: Exception) {
                }
                showError(result.code, response)
                return@launch
            }
            SdkLogger.log("PgV2Vm", "api call success", null)
            // Every other mode handles the response at once. PAY_PAGE first stores a JSON context
            // such as {"mappingId":...} and the flowId in mappingHolder, which RedirectDestination
            // later receives.
            if (request.paymentMode != PaymentMode.PAY_PAGE.name) {
                handlePaymentResponse(response)
            } else {
                SdkLogger.log("PgV2Vm", "updating pay page context", null)
                val mappingId = PgApiHelper.fetchMappingId(objectFactory)
                val pageContext = JSONObject().put(
                    "mappingId",
                    mappingId
                ).toString()
                mappingHolder.pageContext = pageContext
                // Falls back to an empty string when no "flowId" is stored.
                mappingHolder.flowId = ObjectFactory.get("flowId") as String? ?: ""
                handlePaymentResponse(response)
            }
        }
    }

    /**
     * Picks the destination in a fixed order: UPI_COLLECT mode first, then a non-blank intentUrl,
     * then a non-blank redirectUrl, and otherwise the raw response. For example, a UPI_COLLECT
     * response that also has an intentUrl still goes to UpiCollectDestination. A response that
     * does not parse goes to ResponseDestination unchanged.
     */
    fun handlePaymentResponse(payResponse: String?) {

        response = payResponse
        try {
            val eventIngestor =
                SdkHelper.objectFactory!!.getInstance(EventIngestor::class.java)
            // The success event is recorded here, so a response handed to initiatePayment is also
            // recorded as a success without any API call.
            eventIngestor.saveEvent(eventIngestor.createEvent("B2B_PG_API_CALL_SUCCESS"))
        } catch (e: Exception) {
        }


        val paymentResponse: PgDestination
        val payResp = JsonModel.fromJsonString(
            payResponse,
            objectFactory,
            PgPayResponse::class.java
        ) as PgPayResponse?
        if (payResp != null) {
            val mode = payResp.get("paymentModeType") as String?
            if (mode == "UPI_COLLECT") {
                paymentResponse = UpiCollectDestination
            } else {
                val intentUrl = payResp.get("intentUrl") as String?
                if (intentUrl != null && !intentUrl.isBlank()) {
                    val intentUrl = payResp.get("intentUrl") as String?
                    var dataUri = intentUrl ?: ""
                    val defApp = openIntentApp ?: ""
                    paymentResponse = OpenIntentDestination(dataUri, defApp)
                } else {
                    val redirectUrl = payResp.get("redirectUrl") as String?
                    paymentResponse =
                        if (redirectUrl != null && !redirectUrl.isBlank()) {
                            val redirectUrl = payResp.get("redirectUrl") as String?
                            RedirectDestination(redirectUrl ?: "", mappingHolder)

                        } else {
                            ResponseDestination(payResponse)
                        }
                }
            }
        } else {
            paymentResponse = ResponseDestination(payResponse)
        }
        navigationEvent.postValue(NavigationEvent(paymentResponse))
        loading.postValue(false)
    }

    /**
     * Network state decides first: with no active network, or one that is not connected or
     * connecting, the message is "Network unavailable." whatever the code. Otherwise msg is used,
     * or "Something went wrong: 500" when msg is null and the code is 500.
     */
    fun showError(code: Int, msg: String?) {
        val connectivityManager: ConnectivityManager =
            ObjectFactory.appContext.getSystemService("connectivity") as ConnectivityManager
        val activeNetworkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
        val errorDetail =
            when {    //no network
                activeNetworkInfo == null || !activeNetworkInfo.isConnectedOrConnecting -> {
                    "Network unavailable."
                }
                //default
                else -> {
                    msg ?: ("Something went wrong: $code")
                }
            }
        navigationEvent.postValue(NavigationEvent(ErrorDestination(errorDetail)))
        loading.postValue(false)
    }

    override fun onCleared() {
        // Cancels the job behind scope, so any coroutine still running is stopped when the
        // ViewModel goes away.
        job.cancel()
    }

    companion object {
        /**
         * Lives in the companion object so it can be called without a ViewModel instance; null
         * arguments are passed on to putValue as they are.
         */
        fun reportOpenAppFailure(
            dataIntent: String?,
            packageName: String?,
            reason: String?
        ) {
            val map = mapOf(
                "intentUri" to dataIntent,
                "targetPackageName" to packageName,
                "failureReason" to reason
            )
            try {
                val eventIngestor =
                    SdkHelper.objectFactory!!.getInstance(EventIngestor::class.java)
                val createEvent = eventIngestor.createEvent("B2B_PG_OPEN_APP_FOR_INTENT_FAILED")
                for ((key, value) in map) {
                    createEvent.putValue(value, key)
                }
                eventIngestor.saveEvent(createEvent)
            } catch (e: Exception) {
            }
        }


        /**
         * Reads the card fields from the payment-mode JSON. "cardDetails" and "expiry" must each
         * be a JSON object, or a string holding one, because optString returns their text for
         * JSONObject to parse again, and JSONObject throws if that text is missing or invalid. Any
         * other missing field becomes an empty string through optString.
         */
        fun buildCardPayload(
            paymentDataJson: String,
            encryptionKeyId: Long?,
            encryptionKey: String?
        ): CardPaymentInfo {

            val payment = JSONObject(paymentDataJson)
            val cardDetails = JSONObject(payment.optString("cardDetails"))
            return CardPaymentInfo(
                cardNumber = cardDetails.optString("cardNumber"),
                cardHolderName = cardDetails.optString("cardHolderName"),
                cvv = cardDetails.optString("cvv"),
                expiryMonth = JSONObject(cardDetails.optString("expiry")).optString("month"),
                expiryYear = JSONObject(cardDetails.optString("expiry")).optString("year"),
                merchantUserId = payment.optString("merchantUserId"),
                encryptionKeyId = encryptionKeyId,
                encryptionKey = encryptionKey
            )
        }

    }
}
