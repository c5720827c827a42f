package hooks;

/** The hook a session has when none was set. */
public final class DefaultHook {}
