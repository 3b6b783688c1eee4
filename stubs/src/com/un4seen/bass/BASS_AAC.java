/*
 * Plain stand-in for the BASS audio library's AAC add-on (com.un4seen.bass.BASS_AAC), which can't
 * be had here. Written from its one caller, sg.vallavio.audio.bass.BassStreamPlayer2; see BASS.
 */
package com.un4seen.bass;

public class BASS_AAC {

    /** As BASS.BASS_StreamCreateURL: opens the URL with HttpURLConnection, ICY metadata included. The data is not checked to be AAC. */
    public static int BASS_AAC_StreamCreateURL(String url, int offset, int flags, BASS.DOWNLOADPROC proc, Object user) {
        // The flags argument is not passed on in this stub, while the real add-on applies the BASS
        // stream flags it is given, such as BASS_STREAM_DECODE.
        return BASS.createUrlStream(url, offset, proc, user);
    }
}
