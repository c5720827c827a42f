/*
 * The Typeface is handed over directly, and the interface has no path for reporting a failure.
 */
package fonts;

import android.graphics.Typeface;

/** Receives a loaded font. */
public interface FontTarget {
    void onTypeface(Typeface typeface);
}
