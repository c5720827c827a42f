/*
 * A single resume call delivers the value and the error together in one Outcome.
 */
package jobs;

import outcomes.Outcome;

/** A suspended computation, resumed with its outcome. */
public interface Resumable {
    void resume(Outcome outcome);
}
