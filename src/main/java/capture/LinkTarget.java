package capture;

/** Something a Linkable can be attached to. */
public interface LinkTarget {}
