/*
 * Checks that PriorityMapping sends DEFAULT, VERY_LOW and HIGHEST to 0, 1 and 2 and back, and
 * rejects any other integer.
 */
package app.priority;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import transport.Priority;

@RunWith(RobolectricTestRunner.class)
public class PriorityMappingTest {
    @Test
    public void mapsEachPriorityToItsIntAndBackAndRejectsOthers() {
        Priority[] order = {Priority.DEFAULT, Priority.VERY_LOW, Priority.HIGHEST};
        for (int i = 0; i < order.length; i++) {
            assertEquals(i, PriorityMapping.toValue(order[i]));
            assertEquals(order[i], PriorityMapping.toPriority(i));
        }
        // An out-of-range value throws IllegalArgumentException whose message ends with the
        // rejected number.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> PriorityMapping.toPriority(7));
        assertEquals("Unknown Priority for value 7", e.getMessage());
    }
}
