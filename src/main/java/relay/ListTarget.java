/*
 * Receives a list of any element type through deliver.
 */
package relay;

import java.util.List;

public interface ListTarget {
    void deliver(List<?> items);
}
