/* Stand-in for the receiver of video-recording status events. */
package video;

public interface RecordingController {
    void onEvent(RecordingEvent event);
}
