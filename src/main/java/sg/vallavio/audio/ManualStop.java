package sg.vallavio.audio;

/**
 * Tells that playback was stopped by the listener, not by the end of the audio.
 */
public class ManualStop {
}
