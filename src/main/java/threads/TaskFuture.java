package threads;

import futures.MutableFuture;

/** The future of a submitted Callable. */
public final class TaskFuture extends MutableFuture {}
