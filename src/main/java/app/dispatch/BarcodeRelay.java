/*
 * A mutable slot for the barcode stream's current sink.
 */
package app.dispatch;

import channel.StreamSink;

/** Holds the barcode stream's sink; null while no listener is attached. */
public final class BarcodeRelay {
    public StreamSink sink;
}
