package jobs;

/** A value computed in the background. */
public interface AsyncValue {}
