/*
 * Tests of PgViewModel's payment call and the destination it chooses. pay() builds the view model
 * through PgViewModelFactory from a B2bPgV2RequestInternal and a target app package, calls
 * initiatePayment, and waits until a navigation event is posted and loading is false before taking
 * the event's content. The tests check the HTTP path and authorization scheme per mode and
 * environment, and card encryption with a key fetched first. They also check how failures become
 * ErrorDestination messages and recorded B2B_PG_API_CALL_FAILED events.
 */
package pg.viewmodel

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import common.PgDestination
import env.SdkEnvironment
import events.ObjectFactory
import events.SdkHelper
import models.B2bPgV2RequestInternal
import navigation.ErrorDestination
import navigation.OpenIntentDestination
import navigation.RedirectDestination
import navigation.ResponseDestination
import navigation.UpiCollectDestination
import org.json.JSONException
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.GatewayStubServer
import support.TestSdk
import support.TestSdk.card
import support.TestSdk.storedEvents
import viewmodel.PgViewModelFactory

@RunWith(RobolectricTestRunner::class)
class PgViewModelTest {
    private lateinit var server: GatewayStubServer

    @After
    fun stop() = server.stop()

    /**
     * openIntentWithApp is read into OpenIntentDestination.appPackageName; each call makes a new
     * view model, so its event is never already handled.
     */
    private fun pay(mode: String, json: String, token: String = "tok", response: String? = null): PgDestination {
        val extras = Bundle().apply {
            putSerializable("request", B2bPgV2RequestInternal(token, json, mode))
            putString("openIntentWithApp", "com.upi.app")
        }
        val viewModel = PgViewModelFactory(SdkHelper.objectFactory!!, extras).create(PgViewModel::class.java)
        viewModel.initiatePayment(response, true)
        TestSdk.await { viewModel.navigationEvent.value != null && viewModel.loading.value == false }
        return viewModel.navigationEvent.value!!.getContentIfNotHandled()!!
    }

    @Test
    fun aHandedInResponseMakesNoCall() {
        server = TestSdk.start()
        // A prepared response with intentUrl goes straight to OpenIntentDestination with no /pay
        // call; one that does not parse becomes a ResponseDestination.
        val destination = pay("PAY_PAGE", "{}", response = """{"intentUrl":"upi://pay?x=1"}""")
        assertEquals("upi://pay?x=1", (destination as OpenIntentDestination).intentUri)
        assertTrue(server.requests.none { it.path.endsWith("/pay") })
        assertTrue(pay("PAY_PAGE", "{}", response = "not json") is ResponseDestination)
    }

    @Test
    fun payCallPicksPathAuthAndDestination() {
        // In SANDBOX, PAY_PAGE goes to the b2b-pg checkout path with the "O-Bearer" scheme.
        server = TestSdk.start(SdkEnvironment.SANDBOX)
        ObjectFactory.put("m1", "mappingId")
        ObjectFactory.put("f1", "flowId")
        val redirect = pay("PAY_PAGE", """{"type":"PAY_PAGE"}""") as RedirectDestination
        val call = server.requests.last()
        assertEquals("/apis/b2b-pg/checkout/v2/sdk/pay", call.path)
        assertEquals("O-Bearer tok", call.authorization)
        val body = JSONObject(call.body)
        assertEquals("PAY_PAGE", body.getJSONObject("paymentMode").getString("type"))
        assertEquals("ANDROID", body.getJSONObject("sdkContext").getString("platform"))
        assertEquals(server.host() + "/paypage", redirect.url)
        // pageContext is built from mappingId in ObjectFactory, and flowId is copied from the
        // flowId entry.
        assertEquals("""{"mappingId":"m1"}""", redirect.payPageContext.pageContext)
        assertEquals("f1", redirect.payPageContext.flowId)
        // Once merchantSdkEnv is RELEASE, the UPI_INTENT call goes to /apis/pg/payments/v2/sdk/pay
        // with plain "Bearer".
        ObjectFactory.put(SdkEnvironment.RELEASE, "merchantSdkEnv")
        val open = pay("UPI_INTENT", """{"type":"UPI_INTENT"}""") as OpenIntentDestination
        assertEquals("/apis/pg/payments/v2/sdk/pay", server.requests.last().path)
        assertEquals("Bearer tok", server.requests.last().authorization)
        assertTrue(open.intentUri.startsWith("upi://pay") && open.appPackageName == "com.upi.app")
        // UPI_COLLECT maps to the UpiCollectDestination object; NET_BANKING falls to a
        // ResponseDestination.
        assertEquals(UpiCollectDestination, pay("UPI_COLLECT", """{"type":"UPI_COLLECT"}"""))
        assertTrue(pay("NET_BANKING", """{"type":"NET_BANKING"}""") is ResponseDestination)
    }

    @Test
    fun cardIsEncryptedWithTheFetchedKey() {
        server = TestSdk.start()
        // CARD makes two calls, the encryption key first, then pay.
        pay("CARD", card) as ResponseDestination
        val (keyCall, payCall) = server.requests.takeLast(2)
        assertTrue(keyCall.path.endsWith("/payments/v2/sdk/encryption-key"))
        val mode = JSONObject(payCall.body).getJSONObject("paymentMode")
        val details = mode.getJSONObject("cardDetails")
        // server.decrypt reverses the encryption, so number and cvv must match TestSdk.card;
        // holder name and expiry travel in clear, and authMode 3DS is added.
        assertEquals("4111111111111111", server.decrypt(details.getString("encryptedCardNumber")))
        assertEquals("123", server.decrypt(details.getString("encryptedCvv")))
        assertEquals(1, details.getLong("encryptionKeyId"))
        assertEquals("A B", details.getString("cardHolderName"))
        assertEquals("2030", details.getJSONObject("expiry").getString("year"))
        assertEquals("3DS", mode.getString("authMode"))
        assertEquals("U1", mode.getString("merchantUserId"))
        val before = server.requests.size
        // With an empty token the key call fails with "Missing token" and no pay call follows: one
        // request, not two.
        assertEquals("Missing token", (pay("CARD", card, token = "") as ErrorDestination).message)
        assertEquals(before + 1, server.requests.size)
    }

    @Test
    fun failedCallsAreRecordedAndShown() {
        server = TestSdk.start()
        assertEquals("Missing token", (pay("PAY_PAGE", """{"type":"PAY_PAGE"}""", token = "") as ErrorDestination).message)
        // The failure is recorded with the server's code 401 and its error text.
        val failed = storedEvents().last { it.getString("eventName") == "B2B_PG_API_CALL_FAILED" }.getJSONObject("eventData")
        assertEquals("401", failed.getString("responseCode"))
        assertEquals("Missing token", failed.getString("error"))
        assertEquals("Something went wrong: 400", (pay("PAY_PAGE", "not json") as ErrorDestination).message)
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setActiveNetworkInfo(null)
        // With no active network, the same bad JSON that gave 400 above now gives "Network
        // unavailable." instead.
        assertEquals("Network unavailable.", (pay("PAY_PAGE", "not json") as ErrorDestination).message)
    }

    @Test
    fun openAppFailureIsRecordedAndCardFieldsAreRead() {
        server = TestSdk.start()
        // Records B2B_PG_OPEN_APP_FOR_INTENT_FAILED carrying the URI, target package and reason in
        // that order.
        PgViewModel.reportOpenAppFailure("upi://pay", "com.upi.app", "NO_ACTIVITY_FOUND")
        val data = storedEvents().last().getJSONObject("eventData")
        assertEquals("B2B_PG_OPEN_APP_FOR_INTENT_FAILED", storedEvents().last().getString("eventName"))
        assertEquals(listOf("upi://pay", "com.upi.app", "NO_ACTIVITY_FOUND"), listOf("intentUri", "targetPackageName", "failureReason").map(data::getString))
        val info = PgViewModel.buildCardPayload(card, 7, "key")
        assertEquals(listOf("4111111111111111", "A B", "123", "12", "2030", "U1"), listOf(info.cardNumber, info.cardHolderName, info.cvv, info.expiryMonth, info.expiryYear, info.merchantUserId))
        // Every cardDetails field is required: an empty object throws JSONException.
        assertThrows(JSONException::class.java) { PgViewModel.buildCardPayload("""{"cardDetails":{}}""", null, null) }
    }
}
