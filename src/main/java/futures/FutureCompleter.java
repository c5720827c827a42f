package futures;

/** Completes the future that a Resolver was handed, and is that future. */
public final class FutureCompleter extends MutableFuture {}
