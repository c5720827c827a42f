/* Replacement for a library class member that the real artifact lacks: a stream pump. */
package org.apache.tika.embedder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ExternalEmbedder {
    private ExternalEmbedder() {}

    /** Copies in to out until the end of in; an IOException ends the copy quietly. */
    public static void copyStream(InputStream in, OutputStream out) {
        byte[] buffer = new byte[8192];
        try {
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException ignored) {
        }
    }
}
