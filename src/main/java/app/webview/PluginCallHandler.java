/*
 * Routes one message-channel call to a PluginApi delegate, choosing the action by the operation
 * number fixed at construction. Each call replies once on the given Reply: a list holding the
 * single result at index 0, or the list Errors.wrapError builds from any Throwable raised inside
 * the try. Operations 0 to 3 check whether a URL can be launched, launch a URL with headers, open
 * a URL in the app, and report custom-tab support; any other number broadcasts a close intent.
 */
package app.webview;

import shared.Errors;

import reply.Reply;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import launcher.PluginApi;

import java.util.ArrayList;
import java.util.Map;

/**
 * One instance handles one operation; the delegate's activity and application context are read at
 * call time, not captured here.
 */
public final class PluginCallHandler implements handler.MessageHandler {
  public final PluginApi delegate;
  public final int operation;
  public PluginCallHandler(PluginApi delegate, int operation) {
    this.operation = operation;
    this.delegate = delegate;
  }

  @Override
  public final void onMessage(Object message, Reply channelReply) {
    switch (operation) {
     case 0:
      ArrayList<Object> reply0 = new ArrayList<Object>();
      // Arguments are unpacked outside the try, so a message that is not a list of the expected
      // shape throws out of onMessage and no reply is sent.
      ArrayList<Object> args0 = (ArrayList<Object>) message;
      String urlToCheckArg = (String)args0.get(0);
      try {
        Boolean output = delegate.canLaunch(urlToCheckArg);
        reply0.add(0, output);
      }
      catch (Throwable exception) {
        reply0 = Errors.wrapError(exception);
      }
            
              channelReply.send(reply0);
            return;
       case 1:
      ArrayList<Object> reply1 = new ArrayList<Object>();
      ArrayList<Object> args1 = (ArrayList<Object>) message;
      String urlArg = (String)args1.get(0);
      Map<String, String> headersArg = (Map<String, String>)args1.get(1);
      try {
        // Throwing inside the try turns a missing activity into an error reply instead of a
        // null-pointer crash.
        if (delegate.activity == null) {
          throw new NoActivityException();
        }
        // The headers map rides along as a Bundle under the browser-headers extra, which browsers
        // may use as request headers for the loaded URL.
        Intent intent = new Intent("android.intent.action.VIEW").setData(Uri.parse(urlArg))
            .putExtra("com.android.browser.headers", PluginApi.toBundle(headersArg));
        Boolean output;
        try {
          delegate.activity.startActivity(intent);
          output = Boolean.TRUE;
        }
        catch (ActivityNotFoundException notFound) {
          output = Boolean.FALSE;
        }
        reply1.add(0, output);
      }
      catch (Throwable exception) {
        reply1 = Errors.wrapError(exception);
      }
            
              channelReply.send(reply1);
            return;
       case 2:
      ArrayList<Object> reply2 = new ArrayList<Object>();
      ArrayList<Object> args2 = (ArrayList<Object>) message;
      String urlToOpenArg = (String)args2.get(0);
      Boolean useWebViewArg = (Boolean)args2.get(1);
      WebViewOptions webViewOptionsArg = (WebViewOptions)args2.get(2);
      BrowserOptions browserOptionsArg = (BrowserOptions)args2.get(3);
      try {
        String output = delegate.openUrlInApp(urlToOpenArg, useWebViewArg, webViewOptionsArg, browserOptionsArg);
        reply2.add(0, output);
      }
      catch (Throwable exception) {
        reply2 = Errors.wrapError(exception);
      }
            
              channelReply.send(reply2);
            return;
       case 3:
      ArrayList<Object> reply3 = new ArrayList<Object>();
      try {
        Boolean output = delegate.supportsCustomTabs();
        reply3.add(0, output);
      }
      catch (Throwable exception) {
        reply3 = Errors.wrapError(exception);
      }
            
              channelReply.send(reply3);
            return;
       default:
      // Every operation number other than 0 to 3 lands here; the reply is a single null element on
      // success.
      ArrayList<Object> reply4 = new ArrayList<Object>();
      try {
        delegate.applicationContext.sendBroadcast(new Intent("close action"));
        reply4.add(0, null);
      }
      catch (Throwable exception) {
        reply4 = Errors.wrapError(exception);
      }
            
              channelReply.send(reply4);
            return;
    }
  }
}
