package sg.vallavio.common.data;

/**
 * The format of a live stream. The player opens HLS with its HLS path and every other format with
 * its AAC/ICY path.
 */
public enum StreamFormat {
    HLS,
    AAC,
    MP3
}
