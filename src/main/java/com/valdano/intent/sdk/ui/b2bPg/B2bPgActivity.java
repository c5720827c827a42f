/*
 * Hosts a payment flow: onCreate builds the object factory and two view models, then starts the
 * payment or, for card payments without external validation, a coroutine that validates the card
 * first, and observes navigation and loading. The launch-deeplink flag and the payment response
 * are saved across recreation and restored before the payment starts. Web content is answered
 * through JavaScript strings posted to the WebViewModel, external apps are opened through an
 * activity-result launcher with the outcome reported back the same way, and sendResultAndFinish
 * logs an event before returning the result to the caller.
 */
package com.valdano.intent.sdk.ui.b2bPg;

import com.valdano.intent.sdk.R;

import shared.Analytics;
import shared.ErrorMessages;
import util.SdkLogger;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import androidx.activity.result.ActivityResultLauncher;

import androidx.activity.result.contract.ActivityResultContracts;

import androidx.appcompat.app.AlertDialog;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.HttpResponseCache;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.lifecycle.LifecycleCoroutineScope;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import callbacks.ActivityCallbacks;

import kotlin.collections.MapsKt;

import java.io.File;
import java.util.Map;
import java.util.Set;

import pg.viewmodel.PgViewModel;
import viewmodel.PgViewModelFactory;

import viewmodel.WebViewModel;

import kotlin.reflect.KClass;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.ObjectRef;
import kotlin.jvm.internal.Reflection;

import events.EventIngestor;
import events.InitParams;
import events.ObjectFactory;
import events.SdkHelper;

import analytics.SdkEvent;
import card.CardValidationBlock;
import androidx.lifecycle.viewmodel.CreationExtras;
import listeners.IntentResultHandler;
import listeners.LoadingObserver;
import listeners.ResponseObserver;
import androidx.activity.OnBackPressedDispatcher;
import payment.PaymentMode;
import script.EvaluateJs;
import status.EventType;
import kotlin.text.StringsKt;
import kotlin.Pair;

import dialog.DialogCancelListener;
import dialog.DialogClickListener;

public final class B2bPgActivity extends AppCompatActivity implements ActivityCallbacks {
    /**
     * Set by initialize from the "data_factory" intent extra; getObjectFactory throws while it is
     * still null.
     */
    public ObjectFactory objectFactory;
    public final OnBackPressedDispatcher backPressDispatcher;
    public PgViewModel viewModel;
    public WebViewModel webViewModel;
    /**
     * callbackName and callbackId are both recorded by invokeAppIntent before any launch is tried.
     */
    public String callbackName;
    public String callbackId;
    /**
     * Both launchers are registered during construction, before the activity reaches its started
     * state, which registerForActivityResult requires; they differ only in the mode number given
     * to IntentResultHandler, and invokeAppIntent uses intentLauncher.
     */
    public final ActivityResultLauncher<Intent> intentLauncher;
    public final ActivityResultLauncher<Intent> resultLauncher;
    public static final int NO_VALUE = 0;
    /**
     * Written to and read back from the saved state bundle under "deeplink_launched".
     */
    public boolean deeplinkLaunched;

    public B2bPgActivity() {
        backPressDispatcher = new OnBackPressedDispatcher();
        intentLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new IntentResultHandler(this, 1));
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new IntentResultHandler(this, 0));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Must run first: it calls super.onCreate and sets objectFactory, which the view model
        // factory below reads.
        initialize(savedInstanceState);
        if (viewModel == null) {
            PgViewModelFactory factory = new PgViewModelFactory(getObjectFactory(), getIntent().getExtras());
            ViewModelStore store = getViewModelStore();
            CreationExtras extras = getDefaultViewModelCreationExtras();
            ViewModelProvider provider = new ViewModelProvider(store, factory, extras);
            KClass kClass = Reflection.getOrCreateKotlinClass(PgViewModel.class);
            String key = kClass.getQualifiedName();
            if (key == null) {
                throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
            }
            // The key matches the one ViewModelProvider builds by default, so a recreated activity
            // gets the same PgViewModel back.
            viewModel = (PgViewModel)provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:" + key, kClass);
        }
        // A mutable holder so that CardValidationBlock can receive the response value chosen here.
        ObjectRef response = new ObjectRef();
        response.element = getIntent().getStringExtra("B2B_PG_Response");
        if (savedInstanceState != null) {
            deeplinkLaunched = savedInstanceState.getBoolean("deeplink_launched", false);
            // A saved response wins over the intent extra; when none was saved, the intent value
            // passes through as the default.
            response.element = savedInstanceState.getString("B2B_PG_Response", (String)response.element);
        }
        boolean showLoaderOnLaunch = getIntent().getBooleanExtra("show_loader_on_launch", true);
        PgViewModel viewModel = this.viewModel;
        if (viewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b2BPgBaseViewModel");
            throw null;
        }
        boolean cardValidationStarted = false;
        // Internal card validation runs only when the payment mode is CARD and no
        // "isExternalCardValidation" entry exists; any other mode goes straight to
        // initiatePayment.
        if (viewModel.request.paymentMode.equals(PaymentMode.CARD.name())) {
            // The returned factory is not used; the call serves only its not-null check.
            getObjectFactory();
            if (ObjectFactory.get("isExternalCardValidation") == null) {
                SdkLogger.log("PgActivity", "New card details validation required", null);
                try {
                    EventIngestor eventIngestor = SdkHelper.getObjectFactory().getInstance(EventIngestor.class);
                    eventIngestor.saveEvent(eventIngestor.createEvent("VALIDATE_CARD_DETAILS_INTERNAL_CALL"));
                } catch (Exception ignored) {}
                LifecycleCoroutineScope coroutineScope = LifecycleOwnerKt.getLifecycleScope(this);
                // The block runs on the IO dispatcher inside the lifecycle scope, so it is
                // cancelled when the activity is destroyed.
                BuildersKt.launch(coroutineScope, Dispatchers.getIO(), CoroutineStart.DEFAULT, new CardValidationBlock(this, showLoaderOnLaunch, response, null));
                cardValidationStarted = true;
            }
        }
        // Payment starts here unless the card validation coroutine takes over.
        if (!cardValidationStarted) {
            PgViewModel viewModel2 = this.viewModel;
            if (viewModel2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("b2BPgBaseViewModel");
                throw null;
            }
            viewModel2.initiatePayment((String)response.element, showLoaderOnLaunch);
        }
        PgViewModel viewModel3 = this.viewModel;
        if (viewModel3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b2BPgBaseViewModel");
            throw null;
        }
        viewModel3.navigationEvent.observe(this, new ResponseObserver(this, showLoaderOnLaunch));
        PgViewModel viewModel4 = this.viewModel;
        if (viewModel4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b2BPgBaseViewModel");
            throw null;
        }
        viewModel4.loading.observe(this, new LoadingObserver(this, 0));
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Only a non-blank response is stored; for null or blank, a restore falls back to the
        // intent's "B2B_PG_Response" extra.
        Intrinsics.checkNotNullParameter(outState, "outState");
        super.onSaveInstanceState(outState);
        outState.putBoolean("deeplink_launched", deeplinkLaunched);
        PgViewModel viewModel = this.viewModel;
        if (viewModel != null) {
            String response = viewModel.response;
            if (response != null && !StringsKt.isBlank(response)) {
                outState.putString("B2B_PG_Response", response);
                return;
            }
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("b2BPgBaseViewModel");
        throw null;
    }

    public final ObjectFactory getObjectFactory() {
        ObjectFactory factory = objectFactory;
        if (factory != null) {
            return factory;
        }
        Intrinsics.throwUninitializedPropertyAccessException("objectFactory");
        throw null;
    }

    public final void sendResultAndFinish(int resultCode, Intent intent) {
        // The code is stored as text, for example -1 becomes "-1", and missing extras become "".
        Pair resultCodePair = new Pair("resultCode", String.valueOf(resultCode));
        Bundle extras = intent.getExtras();
        String extrasText = extras != null ? extras.toString() : null;
        Map eventData = MapsKt.mapOf(resultCodePair, new Pair("intentExtras", extrasText == null ? "" : extrasText));
        try {
            EventIngestor eventIngestor = SdkHelper.getObjectFactory().getInstance(EventIngestor.class);
            SdkEvent eventBuilder = eventIngestor.createEvent("B2B_PG_MERCHANT_RESULT_SENT");
            for (Map.Entry entry : (Set<Map.Entry>) eventData.entrySet()) {
                // putValue takes the value first and the key second.
                eventBuilder.putValue(entry.getValue(), (String)entry.getKey());
            }
            eventIngestor.saveEvent(eventBuilder);
        } catch (Exception ignored) {
        }
        setResult(resultCode, intent);
        finish();
    }

    @Override
    public final void onBackPressed() {
        // This is the dispatcher created in the constructor, not the activity's own;
        // super.onBackPressed is never called, so Back only shows the confirmation dialog.
        backPressDispatcher.onBackPressed();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        DialogCancelListener cancelListener = new DialogCancelListener(this);
        alertDialogBuilder.setOnCancelListener(cancelListener);
        alertDialogBuilder.setMessage(getString(R.string.pg_back_message));
        String confirmText = getString(R.string.pg_back_confirm);
        // Mode 0 is wired to the positive button and mode 1 to the negative one; dismissing the
        // dialog goes to DialogCancelListener.
        DialogClickListener confirmListener = new DialogClickListener(this, 0);
        alertDialogBuilder.setPositiveButton(confirmText, confirmListener);
        String denyText = getString(R.string.pg_back_deny);
        DialogClickListener denyListener = new DialogClickListener(this, 1);
        alertDialogBuilder.setNegativeButton(denyText, denyListener);
        alertDialogBuilder.create().show();
    }

    /**
     * Opens url with a VIEW intent, limited to appPkgName when that is non-blank. While the
     * activity is finishing nothing is launched and no callback is sent; otherwise exactly one
     * callback reports launch success, resolve failure or an exception.
     */
    public final void invokeAppIntent(String callbackId, String url, String appPkgName, String callbackName) {
        SdkLogger.log("WebPaymentActivity", "invoking app intent, url=".concat(url), null);
        try {
            this.callbackName = callbackName;
            this.callbackId = callbackId;
            Uri uri = Uri.parse(url);
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            if (appPkgName != null && !StringsKt.isBlank(appPkgName)) {
                intent.setPackage(appPkgName);
            }
            if (!isFinishing()) {
                if (intent.resolveActivity(getPackageManager()) != null) {
                    String callbackResponse = ErrorMessages.build(EventType.APP_INTENT_LAUNCH_SUCCESS, null);
                    Analytics.track("SUCCESS", callbackResponse);
                    // The success callback goes out before launch; the response fills the fourth
                    // argument slot and callbackId the third, while a failure puts the error in
                    // the first slot.
                    sendBridgeCallback(callbackName, null, null, callbackId, callbackResponse);
                    intentLauncher.launch(intent);
                    return;
                }
                SdkLogger.log("WebPaymentActivity", "no pkg found to launch intent", null);
                Analytics.track("FAILED", "INTENT_RESOLVE_ACTIVITY_NULL");
                String callbackError = ErrorMessages.build(EventType.APP_INTENT_LAUNCH_FAILED, "INTENT_RESOLVE_ACTIVITY_NULL");
                sendBridgeCallback(callbackName, callbackError, null, callbackId, null);
            }
        } catch (Exception e) {
            SdkLogger.log("WebPaymentActivity", "error in invokeAppIntent", e);
            Analytics.track("FAILED", e.getLocalizedMessage());
            // Any exception, including one from launching, is reported as GENERIC_EXCEPTION with
            // its localized message.
            String callbackError2 = ErrorMessages.build(EventType.GENERIC_EXCEPTION, e.getLocalizedMessage());
            sendBridgeCallback(callbackName, callbackError2, null, callbackId, null);
        }
    }

    public final void sendBridgeCallback(String callbackFunctionName, String callBackData, String currentTabId, String currentOnlineState, String isBackEnabledMessage) {
        // Only the four arguments are escaped, not the function name; for example ("cb", "x",
        // null, "7", null) yields javascript:cb('x'  , 'null' , '7' , 'null'), since a null
        // argument becomes the text null.
        String function = String.format("javascript:%s('%s'  , '%s' , '%s' , '%s')", callbackFunctionName, jsStringContent(callBackData), jsStringContent(currentTabId), jsStringContent(currentOnlineState), jsStringContent(isBackEnabledMessage));
        // Nothing is posted while finishing; webViewModel is set in initialize, so the throw
        // branch only fires if that step did not run.
        if (!isFinishing()) {
            WebViewModel webViewModel = this.webViewModel;
            if (webViewModel != null) {
                webViewModel.jsCommands.postValue(new EvaluateJs(function));
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("webViewModel");
                throw null;
            }
        }
    }

    private static String jsStringContent(String value) {
        String text = String.valueOf(value);
        // The extra 16 chars leave room for a few escapes before the builder must grow.
        StringBuilder builder = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' || c == '\'' || c == '"') {
                builder.append('\\').append(c);
            } else if (c == '\n') {
                builder.append("\\n");
            } else if (c == '\r') {
                builder.append("\\r");
            } else if (c < 0x20 || c == '<' || c == '>' || c == '%' || c == 0x2028 || c == 0x2029) {
                builder.append(String.format("\\u%04x", (int) c));
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    public final void initialize(Bundle savedInstanceState) {
        // super.onCreate is called here rather than in onCreate, so initialize must be the first
        // step of onCreate.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b2b_pg);
        Parcelable factory = getIntent().getParcelableExtra("data_factory");
        // Throws when the "data_factory" extra is missing, before the cast.
        Intrinsics.checkNotNullExpressionValue(factory, "intent.getParcelableExtra(DATA_FACTORY)");
        objectFactory = (ObjectFactory)factory;
        ViewModelStore store = getViewModelStore();
        ViewModelProvider.Factory factory2 = getDefaultViewModelProviderFactory();
        CreationExtras extras = getDefaultViewModelCreationExtras();
        Intrinsics.checkNotNullParameter(factory2, "factory");
        ViewModelProvider provider = new ViewModelProvider(store, factory2, extras);
        KClass kClass = Reflection.getOrCreateKotlinClass(WebViewModel.class);
        String key = kClass.getQualifiedName();
        if (key == null) {
            throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
        }
        webViewModel = (WebViewModel)provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:" + key, kClass);
        ObjectFactory.appContext = getApplicationContext();
        // Publishes the factory to InitParams under "ObjectFactory", after the static appContext
        // is set.
        getObjectFactory().getInstance(InitParams.class).put("ObjectFactory", getObjectFactory());
        // A cache already recorded under HttpResponseCache's canonical name means this setup ran
        // before, so it is skipped.
        if (ObjectFactory.get(HttpResponseCache.class.getCanonicalName()) != null) {
            return;
        }
        try {
            HttpResponseCache httpResponseCache = HttpResponseCache.getInstalled();
            if (httpResponseCache == null) {
                Context context = ObjectFactory.appContext;
                File cacheDir = new File(context.getCacheDir(), "paysdkcache");
                // Installs a cache of 1048576 bytes (1024 × 1024, 1 MiB) in the "paysdkcache"
                // folder under the app cache directory, reusing a cache that is already installed.
                httpResponseCache = HttpResponseCache.install(cacheDir, 1048576L);
            }
            // Any failure is ignored and nothing is recorded, so the next call to initialize tries
            // again.
            ObjectFactory.put(httpResponseCache, HttpResponseCache.class.getCanonicalName());
        } catch (Exception e) {
        }
    }
}
