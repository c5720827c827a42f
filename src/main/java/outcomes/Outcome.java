/*
 * An immutable pair of value and error; the class does not check which of them is set.
 */
package outcomes;

/** A finished computation: its value, or the error it failed with. */
public final class Outcome {
    public final Object value;
    public final Throwable error;

    public Outcome(Object value, Throwable error) {
        this.value = value;
        this.error = error;
    }
}
