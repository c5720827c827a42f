package app.priority;

import transport.Priority;

import android.util.SparseArray;

import util.StringHelper;

import java.util.HashMap;

/** Maps {@link Priority} values to ints and back. */
public abstract class PriorityMapping {

  public static final SparseArray<Priority> priorityByValue = new SparseArray<>();
  public static final HashMap<Priority, Integer> valueByPriority = new HashMap<>();

  static {
    valueByPriority.put(Priority.DEFAULT, 0);
    valueByPriority.put(Priority.VERY_LOW, 1);
    valueByPriority.put(Priority.HIGHEST, 2);

    // The reverse map is built from valueByPriority, so a new Priority needs only a put above.
    // Ints must stay distinct, or one Priority becomes unreachable by value.
    for (Priority key : valueByPriority.keySet()) {
      priorityByValue.append(valueByPriority.get(key), key);
    }
  }

  /** Gets int value mapped to given {@link Priority} */
  public static int toValue(Priority priority) {
    // A Priority left out of the static block throws here instead of getting a default.
    Integer value = valueByPriority.get(priority);
    if (value == null) {
      throw new IllegalStateException(
          "PriorityMapping is missing known Priority value " + priority);
    }
    return value;
  }

  /** Gets {@link Priority} mapped to given int value */
  public static Priority toPriority(int value) {
    // Any int other than 0, 1 or 2 throws.
    Priority priority = priorityByValue.get(value);
    if (priority == null) {
      throw new IllegalArgumentException(StringHelper.concat(value, "Unknown Priority for value "));
    }
    return priority;
  }

}
