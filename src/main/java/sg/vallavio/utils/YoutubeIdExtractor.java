package sg.vallavio.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the video id in a YouTube link: youtube.com/watch?v=ID (also m., www., music.),
 * youtu.be/ID, and the /embed/ID, /v/ID, /shorts/ID and /live/ID paths (also on
 * youtube-nocookie.com). An id is 11 letters, digits, '-' or '_'.
 */
public class YoutubeIdExtractor {

    /**
     * Any run of subdomains is accepted before the host. The lookahead rejects a 12th id
     * character, so a longer token is not cut down to an id.
     */
    private static final Pattern YOUTUBE_LINK = Pattern.compile(
            "^(?:https?://)?(?:[a-z0-9-]+\\.)*"
                    + "(?:youtu\\.be/|(?:youtube\\.com|youtube-nocookie\\.com)/(?:embed/|v/|shorts/|live/|watch/?\\?(?:[^#]*&)?v=))"
                    + "([A-Za-z0-9_-]{11})(?![A-Za-z0-9_-])",
            Pattern.CASE_INSENSITIVE);

    /** A Success holding the id, or a Failure for a null or non-YouTube link. */
    public Result<String> extractYoutubeId(String url) {
        if (url == null) {
            return new Failure<>();
        }
        // find is used with the ^ anchor, so the link must start the trimmed text, but anything
        // may follow the id.
        Matcher matcher = YOUTUBE_LINK.matcher(url.trim());
        if (matcher.find()) {
            return new Success<>(matcher.group(1));
        }
        return new Failure<>();
    }
}
