/*
 * Plain stand-in for the BASS audio library's HLS add-on (com.un4seen.bass.BASSHLS), which can't
 * be had here. Written from its one caller, sg.vallavio.audio.bass.BassStreamPlayer2; see BASS.
 *
 * BASS_HLS_StreamCreateURL fetches the playlist (following the first variant of a master
 * playlist), then one thread downloads the segments in order, reloading a live playlist (no
 * #EXT-X-ENDLIST) every half target duration. As each segment starts, its #EXTINF text (what
 * follows "#EXTINF:") becomes the BASS_TAG_HLS_EXTINF tag and the BASS_SYNC_HLS_SEGMENT syncs
 * fire. The call returns once the first segment is in; the stream's bit rate is that segment's
 * size over its duration.
 */
package com.un4seen.bass;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns an HLS playlist into a channel. The creating call follows at most one master-playlist
 * level, and fails with BASS_ERROR_FILEFORM when the chosen variant is itself a master. It then
 * hands readSegments to BASS.startDownload. That thread passes each segment's bytes to the
 * DOWNLOADPROC and skips any segment whose media sequence is below the next one expected. On end,
 * free or error it records the code with endDownload, then makes a final null delivery. Unlike the
 * real add-on, nothing here decodes audio.
 */
public class BASSHLS {

    public static final int BASS_SYNC_HLS_SEGMENT = 0x100;
    public static final int BASS_TAG_HLS_EXTINF = 0x100;

    public static int BASS_HLS_StreamCreateURL(String url, int flags, BASS.DOWNLOADPROC proc, Object user) {
        if (!BASS.initialized) return BASS.fail(BASS.BASS_ERROR_INIT, 0);
        Playlist first;
        try {
            first = Playlist.fetch(url);
            if (first.variant != null) first = Playlist.fetch(first.variant);
            if (first.variant != null) throw new FormatException();
        } catch (FormatException e) {
            return BASS.fail(BASS.BASS_ERROR_FILEFORM, 0);
        } catch (IOException e) {
            return BASS.fail(BASS.errorFor(e), 0);
        }
        BASS.Channel ch = new BASS.Channel(true);
        Playlist playlist = first;
        return BASS.startDownload(ch, () -> readSegments(ch, playlist, proc, user));
    }

    private static void readSegments(BASS.Channel ch, Playlist playlist, BASS.DOWNLOADPROC proc, Object user) {
        int failure = BASS.BASS_OK;
        long next = Long.MIN_VALUE;
        boolean first = true;
        try {
            while (!ch.freed) {
                for (Segment s : playlist.segments) {
                    if (s.sequence < next || ch.freed) continue;
                    ch.tags.put(BASS_TAG_HLS_EXTINF, s.extinf);
                    BASS.fire(ch, BASS_SYNC_HLS_SEGMENT);
                    long bytes = readSegment(ch, s.url, proc, user);
                    // Only the first segment sets the rate, and only when both its size and
                    // duration are positive. For example, 480000 bytes under #EXTINF:6.0 give
                    // 80000 bytes per second. An unparsable duration counts as 0 and leaves the
                    // rate unset.
                    if (first && bytes > 0 && s.duration > 0) ch.bytesPerSecond = bytes / s.duration;
                    first = false;
                    next = s.sequence + 1;
                    ch.markReady();
                }
                if (playlist.endList) break;
                Thread.sleep((long) (Math.max(1, playlist.targetDuration) * 500));
                playlist = Playlist.fetch(playlist.url);
            }
        } catch (FormatException e) {
            failure = BASS.BASS_ERROR_FILEFORM;
        } catch (IOException e) {
            failure = BASS.errorFor(e);
        } catch (InterruptedException e) {
            // freed
        }
        ch.endDownload(failure);
        BASS.deliver(ch, proc, user, null, 0);
    }

    private static long readSegment(BASS.Channel ch, String url, BASS.DOWNLOADPROC proc, Object user) throws IOException {
        HttpURLConnection c = BASS.connect(url, 0, false);
        ch.connection = c;
        long total = 0;
        byte[] buf = new byte[8192];
        try (InputStream in = c.getInputStream()) {
            int n;
            while (!ch.freed && (n = in.read(buf)) >= 0) {
                total += n;
                ch.addData(n);
                BASS.deliver(ch, proc, user, buf, n);
            }
        }
        return total;
    }

    private static final class FormatException extends IOException {
        private static final long serialVersionUID = 1L;
    }

    private static final class Segment {
        final long sequence;
        final String extinf;
        final double duration;
        final String url;

        Segment(long sequence, String extinf, double duration, String url) {
            this.sequence = sequence;
            this.extinf = extinf;
            this.duration = duration;
            this.url = url;
        }
    }

    private static final class Playlist {
        final String url;
        final List<Segment> segments = new ArrayList<>();
        double targetDuration;
        boolean endList;
        String variant;

        private Playlist(String url) {
            this.url = url;
        }

        static Playlist fetch(String url) throws IOException {
            HttpURLConnection c = BASS.connect(url, 0, false);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                in.transferTo(out);
            }
            return parse(url, out.toString(StandardCharsets.UTF_8));
        }

        static Playlist parse(String url, String text) throws IOException {
            Playlist p = new Playlist(url);
            String[] lines = text.split("\r?\n");
            int i = 0;
            while (i < lines.length && lines[i].trim().isEmpty()) i++;
            if (i == lines.length || !lines[i].trim().startsWith("#EXTM3U")) throw new FormatException();
            URL base = new URL(url);
            long sequence = 0;
            String extinf = null;
            boolean streamInf = false;
            for (; i < lines.length; i++) {
                String line = lines[i].trim();
                if (line.startsWith("#EXT-X-MEDIA-SEQUENCE:")) {
                    sequence = Long.parseLong(line.substring(22).trim());
                } else if (line.startsWith("#EXT-X-TARGETDURATION:")) {
                    p.targetDuration = number(line.substring(22));
                } else if (line.startsWith("#EXT-X-ENDLIST")) {
                    p.endList = true;
                } else if (line.startsWith("#EXT-X-STREAM-INF")) {
                    streamInf = true;
                } else if (line.startsWith("#EXTINF:")) {
                    extinf = line.substring(8);
                } else if (!line.isEmpty() && !line.startsWith("#")) {
                    String target = new URL(base, line).toString();
                    if (streamInf) {
                        p.variant = target;
                        return p;
                    }
                    if (extinf != null) {
                        int comma = extinf.indexOf(',');
                        p.segments.add(new Segment(sequence, extinf, number(comma < 0 ? extinf : extinf.substring(0, comma)), target));
                    }
                    sequence++;
                    extinf = null;
                }
            }
            return p;
        }

        private static double number(String s) {
            try {
                return Double.parseDouble(s.trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }
}
