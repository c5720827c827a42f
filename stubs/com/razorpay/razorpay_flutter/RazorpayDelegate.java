/* Stand-in for the payment SDK's delegate: it keeps the result strings passed to it. */
package com.razorpay.razorpay_flutter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class RazorpayDelegate {
    public final List<String> results = new CopyOnWriteArrayList<>();

    public static void sendResult(RazorpayDelegate delegate, String result) {
        delegate.results.add(result);
    }
}
