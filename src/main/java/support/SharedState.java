package support;

public final class SharedState {
    public static int marker;

    private SharedState() {}
}
