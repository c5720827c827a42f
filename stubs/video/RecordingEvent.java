/* Stand-in for a video-recording status event. */
package video;

public final class RecordingEvent {}
