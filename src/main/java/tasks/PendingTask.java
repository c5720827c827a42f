package tasks;

import java.util.concurrent.CompletableFuture;

/** A task's eventual result. */
public final class PendingTask extends CompletableFuture<Object> {}
