/*
 * Plain stand-in for the BASS audio library (com.un4seen.bass), which can't be had here.
 * It is written from its one caller, sg.vallavio.audio.bass.BassStreamPlayer2, and holds only
 * what that player calls. No native code is loaded and no sound is made.
 *
 * Model: a stream is a source of bytes (a file, or an HTTP download read by one thread per
 * stream). The stand-in does not decode, so a channel's byte positions are the source's audio
 * bytes (ICY metadata blocks left out), played in real time at the stream's bit rate: the
 * icy-br header, for HLS the first segment's size over its #EXTINF duration, else 128 kbit/s.
 * One "update" thread (period BASS_CONFIG_UPDATEPERIOD) moves playing channels on, stalls them
 * when the download is behind, stops them at the end of the data and fires the POS and END
 * syncs; the download threads fire the META (ICY) and HLS segment syncs and the DOWNLOADPROC.
 * Errors are kept per thread, as BASS_ErrorGetCode is read on the thread of the failed call.
 * The constant values are this stand-in's own; only the names come from the caller (the player's
 * bare literals fix BASS_ACTIVE_STOPPED = 0, BASS_DATA_AVAILABLE = 0, and its DECODETO|SCAN seek
 * with no mode fixes BASS_POS_BYTE = 0).
 */
package com.un4seen.bass;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class BASS {

    // Error codes (BASS_ErrorGetCode).
    public static final int BASS_OK = 0;
    public static final int BASS_ERROR_MEM = 1;
    public static final int BASS_ERROR_FILEOPEN = 2;
    public static final int BASS_ERROR_DRIVER = 3;
    public static final int BASS_ERROR_HANDLE = 4;
    public static final int BASS_ERROR_FORMAT = 5;
    public static final int BASS_ERROR_POSITION = 6;
    public static final int BASS_ERROR_INIT = 7;
    public static final int BASS_ERROR_ALREADY = 8;
    public static final int BASS_ERROR_ILLTYPE = 9;
    public static final int BASS_ERROR_ILLPARAM = 10;
    public static final int BASS_ERROR_NO3D = 11;
    public static final int BASS_ERROR_DEVICE = 12;
    public static final int BASS_ERROR_NOPLAY = 13;
    public static final int BASS_ERROR_NOTAVAIL = 14;
    public static final int BASS_ERROR_TIMEOUT = 15;
    public static final int BASS_ERROR_FILEFORM = 16;
    public static final int BASS_ERROR_DX = 17;

    // Stream creation flags (stored; the stand-in neither scans nor decodes).
    public static final int BASS_SAMPLE_FLOAT = 0x1;
    public static final int BASS_STREAM_PRESCAN = 0x2;

    // Sync types (BASS_ChannelSetSync).
    public static final int BASS_SYNC_POS = 1;
    public static final int BASS_SYNC_END = 2;
    public static final int BASS_SYNC_META = 3;
    public static final int BASS_SYNC_OGG_CHANGE = 4;

    // BASS_ChannelIsActive results.
    public static final int BASS_ACTIVE_STOPPED = 0;
    public static final int BASS_ACTIVE_PLAYING = 1;
    public static final int BASS_ACTIVE_STALLED = 2;
    public static final int BASS_ACTIVE_PAUSED = 3;

    // Position mode and flags.
    public static final int BASS_POS_BYTE = 0;
    public static final int BASS_POS_DECODETO = 0x100;
    public static final int BASS_POS_SCAN = 0x200;

    // BASS_StreamGetFilePosition modes.
    public static final int BASS_FILEPOS_CONNECTED = 1;
    public static final int BASS_FILEPOS_BUFFER = 2;

    public static final int BASS_TAG_META = 1;
    public static final int BASS_ATTRIB_BITRATE = 1;
    public static final int BASS_DATA_AVAILABLE = 0;

    // Config options. Any other option number is stored as well and has no effect.
    public static final int BASS_CONFIG_BUFFER = 1;
    public static final int BASS_CONFIG_UPDATEPERIOD = 2;
    public static final int BASS_CONFIG_NET_BUFFER = 3;
    public static final int BASS_CONFIG_NET_AGENT = 4;
    public static final int BASS_CONFIG_DEV_BUFFER = 5;

    public interface SYNCPROC {
        void SYNCPROC(int handle, int channel, int data, Object user);
    }

    /** Called with each block read from the network, and once with (null, 0) when the download ends. */
    public interface DOWNLOADPROC {
        void DOWNLOADPROC(ByteBuffer buffer, int length, Object user);
    }

    public static class FloatValue {
        public float value;
    }

    static final double DEFAULT_BYTES_PER_SECOND = 128 * 125;
    /**
     * Fixed for connect and read; real BASS takes its connect timeout from
     * BASS_CONFIG_NET_TIMEOUT, which has no effect here.
     */
    static final int NET_TIMEOUT_MS = 5000;
    private static final int DEFAULT_BUFFER_MS = 500;
    private static final int DEFAULT_UPDATE_MS = 100;

    private static final ThreadLocal<Integer> error = ThreadLocal.withInitial(() -> BASS_OK);
    private static final AtomicInteger nextHandle = new AtomicInteger(1);
    private static final Map<Integer, Integer> config = new ConcurrentHashMap<>();
    private static final Map<Integer, Object> configPtr = new ConcurrentHashMap<>();
    static final Map<Integer, Channel> channels = new ConcurrentHashMap<>();
    static volatile boolean initialized;
    private static volatile float volume = 1;
    private static Thread updater;

    // ---- library -------------------------------------------------------------------------

    /** Only the default device (-1) exists; a second call fails with BASS_ERROR_ALREADY. */
    public static synchronized boolean BASS_Init(int device, int freq, int flags) {
        if (initialized) return fail(BASS_ERROR_ALREADY, false);
        // freq and flags are ignored and only the default device -1 works; real BASS also takes
        // device 0 (no sound) and numbered output devices.
        if (device != -1) return fail(BASS_ERROR_DEVICE, false);
        initialized = true;
        if (updater == null) {
            updater = new Thread(BASS::runUpdates, "BASS update");
            updater.setDaemon(true);
            updater.start();
        }
        return ok(true);
    }

    public static int BASS_ErrorGetCode() {
        return error.get();
    }

    /** No native plugin can be loaded here: fails with FILEOPEN if the file is missing, else FILEFORM. */
    public static int BASS_PluginLoad(String file, int flags) {
        if (file == null || !new File(file).isFile()) return fail(BASS_ERROR_FILEOPEN, 0);
        return fail(BASS_ERROR_FILEFORM, 0);
    }

    public static boolean BASS_SetConfig(int option, int value) {
        // Any option number and value is accepted; real BASS rejects an option it does not know.
        config.put(option, value);
        return ok(true);
    }

    public static boolean BASS_SetConfigPtr(int option, Object value) {
        if (value == null) configPtr.remove(option);
        else configPtr.put(option, value);
        return ok(true);
    }

    public static float BASS_GetVolume() {
        if (!initialized) return fail(BASS_ERROR_INIT, -1f);
        return ok(volume);
    }

    public static boolean BASS_SetVolume(float value) {
        if (!initialized) return fail(BASS_ERROR_INIT, false);
        if (!(value >= 0 && value <= 1)) return fail(BASS_ERROR_ILLPARAM, false);
        volume = value;
        return ok(true);
    }

    // ---- streams -------------------------------------------------------------------------

    public static int BASS_StreamCreateFile(String file, long offset, long length, int flags) {
        if (!initialized) return fail(BASS_ERROR_INIT, 0);
        long size;
        try (RandomAccessFile f = new RandomAccessFile(file, "r")) {
            size = f.length();
        } catch (IOException | RuntimeException e) {
            return fail(BASS_ERROR_FILEOPEN, 0);
        }
        if (offset < 0 || offset > size) return fail(BASS_ERROR_ILLPARAM, 0);
        long bytes = length > 0 ? Math.min(length, size - offset) : size - offset;
        // Any non-empty file counts as audio; real BASS parses it and fails with
        // BASS_ERROR_FILEFORM when the format is not supported.
        if (bytes == 0) return fail(BASS_ERROR_FILEFORM, 0);
        Channel ch = new Channel(false);
        ch.available = bytes;
        ch.length = bytes;
        ch.downloadOver = true;
        channels.put(ch.handle, ch);
        return ok(ch.handle);
    }

    /** Opens the URL (asking for ICY metadata) and returns once the first data has been read. */
    public static int BASS_StreamCreateURL(String url, int offset, int flags, DOWNLOADPROC proc, Object user) {
        // flags are ignored here; real BASS acts on them, such as BASS_STREAM_PRESCAN or
        // BASS_SAMPLE_FLOAT.
        return createUrlStream(url, offset, proc, user);
    }

    public static boolean BASS_StreamFree(int handle) {
        Channel ch = channels.remove(handle);
        if (ch == null) return fail(BASS_ERROR_HANDLE, false);
        ch.free();
        return ok(true);
    }

    /** CONNECTED: 1 while the download is connected, else 0. BUFFER: downloaded bytes not yet in the playback buffer. */
    public static long BASS_StreamGetFilePosition(int handle, int mode) {
        Channel ch = channels.get(handle);
        if (ch == null) return fail(BASS_ERROR_HANDLE, -1L);
        // Only two of the real modes; others that BASS has, such as CURRENT, DOWNLOAD and END,
        // fail here with ILLTYPE.
        if (mode != BASS_FILEPOS_CONNECTED && mode != BASS_FILEPOS_BUFFER) return fail(BASS_ERROR_ILLTYPE, -1L);
        if (!ch.net) return fail(BASS_ERROR_NOTAVAIL, -1L);
        synchronized (ch) {
            if (mode == BASS_FILEPOS_CONNECTED) return ok(ch.connected ? 1L : 0L);
            return ok(Math.max(0L, ch.available - (long) ch.position - ch.playbackBuffered()));
        }
    }

    // ---- channels ------------------------------------------------------------------------

    public static int BASS_ChannelSetSync(int handle, int type, long param, SYNCPROC proc, Object user) {
        Channel ch = channels.get(handle);
        if (ch == null) return fail(BASS_ERROR_HANDLE, 0);
        // type must be a bare sync type: flags that real BASS takes ORed in, such as
        // BASS_SYNC_ONETIME or BASS_SYNC_MIXTIME, fail here with ILLTYPE.
        if (type != BASS_SYNC_POS && type != BASS_SYNC_END && type != BASS_SYNC_META
                && type != BASS_SYNC_OGG_CHANGE && type != BASSHLS.BASS_SYNC_HLS_SEGMENT) {
            return fail(BASS_ERROR_ILLTYPE, 0);
        }
        if (proc == null) return fail(BASS_ERROR_ILLPARAM, 0);
        Sync sync = new Sync(nextHandle.getAndIncrement(), type, param, proc, user);
        ch.syncs.add(sync);
        return ok(sync.handle);
    }

    public static boolean BASS_ChannelPlay(int handle, boolean restart) {
        Channel ch = channels.get(handle);
        if (ch == null) return fail(BASS_ERROR_HANDLE, false);
        synchronized (ch) {
            if (restart) ch.position = 0;
            ch.state = ch.position < ch.available || ch.downloadOver ? BASS_ACTIVE_PLAYING : BASS_ACTIVE_STALLED;
            ch.lastUpdate = System.nanoTime();
        }
        return ok(true);
    }

    public static boolean BASS_ChannelPause(int handle) {
        Channel ch = channels.get(handle);
        if (ch == null) return fail(BASS_ERROR_HANDLE, false);
        synchronized (ch) {
            if (ch.state != BASS_ACTIVE_PLAYING && ch.state != BASS_ACTIVE_STALLED) return fail(BASS_ERROR_NOPLAY, false);
            ch.state = BASS_ACTIVE_PAUSED;
        }
        return ok(true);
    }

    /** Stops playback; the position and the download are kept until BASS_StreamFree. */
    public static boolean BASS_ChannelStop(int handle) {
        Channel ch = channels.get(handle);
        if (ch == null) return fail(BASS_ERROR_HANDLE, false);
        synchronized (ch) {
            ch.state = BASS_ACTIVE_STOPPED;
        }
        return ok(true);
    }

    public static int BASS_ChannelIsActive(int handle) {
        Channel ch = channels.get(handle);
        if (ch == null) return fail(BASS_ERROR_HANDLE, BASS_ACTIVE_STOPPED);
        synchronized (ch) {
            return ok(ch.state);
        }
    }

    public static long BASS_ChannelGetPosition(int handle, int mode) {
        Channel ch = channels.get(handle);
        if (ch == null) return fail(BASS_ERROR_HANDLE, -1L);
        if (mode != BASS_POS_BYTE) return fail(BASS_ERROR_ILLTYPE, -1L);
        synchronized (ch) {
            return ok((long) ch.position);
        }
    }

    /** Known for files and for downloads that name a Content-Length (without ICY metadata). */
    public static long BASS_ChannelGetLength(int handle, int mode) {
        Channel ch = channels.get(handle);
        if (ch == null) return fail(BASS_ERROR_HANDLE, -1L);
        if (mode != BASS_POS_BYTE) return fail(BASS_ERROR_ILLTYPE, -1L);
        synchronized (ch) {
            if (ch.length < 0) return fail(BASS_ERROR_NOTAVAIL, -1L);
            return ok(ch.length);
        }
    }

    /** Byte position only; DECODETO and SCAN are accepted. Fails on live streams and beyond the data read so far. */
    public static boolean BASS_ChannelSetPosition(int handle, long pos, int mode) {
        Channel ch = channels.get(handle);
        if (ch == null) return fail(BASS_ERROR_HANDLE, false);
        if ((mode & ~(BASS_POS_DECODETO | BASS_POS_SCAN)) != BASS_POS_BYTE) return fail(BASS_ERROR_ILLTYPE, false);
        synchronized (ch) {
            if (ch.length < 0) return fail(BASS_ERROR_NOTAVAIL, false);
            if (pos < 0 || pos > ch.length || pos > ch.available) return fail(BASS_ERROR_POSITION, false);
            ch.position = pos;
        }
        return ok(true);
    }

    public static double BASS_ChannelBytes2Seconds(int handle, long pos) {
        Channel ch = channels.get(handle);
        if (ch == null) return fail(BASS_ERROR_HANDLE, -1.0);
        if (pos < 0) return fail(BASS_ERROR_ILLPARAM, -1.0);
        return ok(pos / ch.bytesPerSecond);
    }

    public static long BASS_ChannelSeconds2Bytes(int handle, double pos) {
        Channel ch = channels.get(handle);
        if (ch == null) return fail(BASS_ERROR_HANDLE, -1L);
        if (!(pos >= 0)) return fail(BASS_ERROR_ILLPARAM, -1L);
        return ok((long) (pos * ch.bytesPerSecond));
    }

    /** BASS_TAG_META: the latest ICY metadata block's text; BASSHLS.BASS_TAG_HLS_EXTINF: the current segment's #EXTINF text. */
    public static Object BASS_ChannelGetTags(int handle, int tags) {
        Channel ch = channels.get(handle);
        if (ch == null) return fail(BASS_ERROR_HANDLE, null);
        String value = ch.tags.get(tags);
        if (value == null) return fail(BASS_ERROR_NOTAVAIL, null);
        return ok(value);
    }

    /** Only BASS_DATA_AVAILABLE: bytes in the playback buffer (at most BASS_CONFIG_BUFFER ms); nothing is decoded. */
    public static int BASS_ChannelGetData(int handle, ByteBuffer buffer, int length) {
        Channel ch = channels.get(handle);
        if (ch == null) return fail(BASS_ERROR_HANDLE, -1);
        if (length != BASS_DATA_AVAILABLE) return fail(BASS_ERROR_NOTAVAIL, -1);
        synchronized (ch) {
            return ok((int) ch.playbackBuffered());
        }
    }

    /** Only BASS_ATTRIB_BITRATE, in kbit/s. */
    public static boolean BASS_ChannelGetAttribute(int handle, int attrib, FloatValue value) {
        Channel ch = channels.get(handle);
        if (ch == null) return fail(BASS_ERROR_HANDLE, false);
        if (attrib != BASS_ATTRIB_BITRATE) return fail(BASS_ERROR_ILLTYPE, false);
        value.value = (float) (ch.bytesPerSecond / 125);
        return ok(true);
    }

    // ---- internals shared with BASSHLS and BASS_AAC ------------------------------------------

    static <T> T fail(int code, T result) {
        error.set(code);
        return result;
    }

    static <T> T ok(T result) {
        error.set(BASS_OK);
        return result;
    }

    static int errorFor(IOException e) {
        return e instanceof SocketTimeoutException ? BASS_ERROR_TIMEOUT : BASS_ERROR_FILEOPEN;
    }

    /** Opens an HTTP(S) GET; a status outside 2xx is an IOException. */
    static HttpURLConnection connect(String url, long offset, boolean icy) throws IOException {
        URLConnection uc = new URL(url).openConnection();
        if (!(uc instanceof HttpURLConnection)) throw new IOException("not an HTTP URL: " + url);
        HttpURLConnection c = (HttpURLConnection) uc;
        c.setConnectTimeout(NET_TIMEOUT_MS);
        c.setReadTimeout(NET_TIMEOUT_MS);
        Object agent = configPtr.get(BASS_CONFIG_NET_AGENT);
        // With no agent set, Java's default User-Agent is sent, not the BASS one that real BASS
        // sends by default.
        if (agent != null) c.setRequestProperty("User-Agent", agent.toString());
        if (icy) c.setRequestProperty("Icy-MetaData", "1");
        if (offset > 0) c.setRequestProperty("Range", "bytes=" + offset + "-");
        int status = c.getResponseCode();
        if (status < 200 || status > 299) {
            c.disconnect();
            throw new IOException("HTTP " + status + " for " + url);
        }
        return c;
    }

    static int createUrlStream(String url, long offset, DOWNLOADPROC proc, Object user) {
        if (!initialized) return fail(BASS_ERROR_INIT, 0);
        HttpURLConnection c;
        long start;
        try {
            c = connect(url, offset, true);
            start = offset > 0 && c.getResponseCode() == 206 ? offset : 0;
        } catch (IOException e) {
            return fail(errorFor(e), 0);
        }
        Channel ch = new Channel(true);
        ch.connection = c;
        int metaint = leadingInt(c.getHeaderField("icy-metaint"));
        int kbps = leadingInt(c.getHeaderField("icy-br"));
        if (kbps > 0) ch.bytesPerSecond = kbps * 125.0;
        long contentLength = c.getContentLengthLong();
        ch.position = start;
        ch.available = start;
        if (metaint == 0 && contentLength >= 0) ch.length = start + contentLength;
        return startDownload(ch, () -> readBody(ch, metaint, proc, user));
    }

    /** Runs the download thread and waits until it has the first data (or failed). */
    static int startDownload(Channel ch, Runnable body) {
        ch.connected = true;
        ch.reader = new Thread(body, "BASS download " + ch.handle);
        ch.reader.setDaemon(true);
        ch.reader.start();
        int code = ch.awaitReady(2L * NET_TIMEOUT_MS);
        if (code != BASS_OK) {
            ch.free();
            return fail(code, 0);
        }
        channels.put(ch.handle, ch);
        return ok(ch.handle);
    }

    /** Reads the body, counting audio bytes; with icy-metaint, takes out each metadata block and fires META. */
    private static void readBody(Channel ch, int metaint, DOWNLOADPROC proc, Object user) {
        int failure = BASS_OK;
        byte[] buf = new byte[8192];
        long toMeta = metaint;
        try (InputStream in = ch.connection.getInputStream()) {
            while (!ch.freed) {
                if (metaint > 0 && toMeta == 0) {
                    int blocks = in.read();
                    if (blocks < 0) break;
                    byte[] meta = new byte[1 + blocks * 16];
                    meta[0] = (byte) blocks;
                    if (!readFully(in, meta, 1, meta.length - 1)) break;
                    deliver(ch, proc, user, meta, meta.length);
                    if (blocks > 0) {
                        String text = new String(meta, 1, meta.length - 1, StandardCharsets.UTF_8);
                        int nul = text.indexOf('\0');
                        ch.tags.put(BASS_TAG_META, (nul >= 0 ? text.substring(0, nul) : text).trim());
                        fire(ch, BASS_SYNC_META);
                    }
                    toMeta = metaint;
                    ch.markReady();
                    continue;
                }
                int n = in.read(buf, 0, metaint > 0 ? (int) Math.min(buf.length, toMeta) : buf.length);
                if (n < 0) break;
                toMeta -= n;
                ch.addData(n);
                deliver(ch, proc, user, buf, n);
                if (metaint == 0) ch.markReady();
            }
        } catch (IOException e) {
            failure = errorFor(e);
        }
        ch.endDownload(failure);
        deliver(ch, proc, user, null, 0);
    }

    private static boolean readFully(InputStream in, byte[] b, int off, int len) throws IOException {
        while (len > 0) {
            int n = in.read(b, off, len);
            if (n < 0) return false;
            off += n;
            len -= n;
        }
        return true;
    }

    private static int leadingInt(String header) {
        if (header == null) return 0;
        String s = header.trim();
        int end = 0;
        while (end < s.length() && end < 9 && Character.isDigit(s.charAt(end))) end++;
        return end == 0 ? 0 : Integer.parseInt(s.substring(0, end));
    }

    static void deliver(Channel ch, DOWNLOADPROC proc, Object user, byte[] b, int n) {
        if (proc == null || ch.freed) return;
        try {
            proc.DOWNLOADPROC(b == null ? null : ByteBuffer.wrap(Arrays.copyOf(b, n)), n, user);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    static void fire(Channel ch, int type) {
        for (Sync s : ch.syncs) {
            if (s.type == type) call(ch, s);
        }
    }

    private static void call(Channel ch, Sync s) {
        if (ch.freed) return;
        try {
            s.proc.SYNCPROC(s.handle, ch.handle, 0, s.user);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private static void runUpdates() {
        while (true) {
            int period = config.getOrDefault(BASS_CONFIG_UPDATEPERIOD, DEFAULT_UPDATE_MS);
            try {
                // A period of 0 still updates every 5 ms here, and no upper limit applies; in real
                // BASS, 0 turns automatic updates off and periods range from 5 to 100 ms.
                Thread.sleep(Math.max(5, period));
            } catch (InterruptedException e) {
                return;
            }
            long now = System.nanoTime();
            for (Channel ch : channels.values()) {
                for (Sync s : ch.advance(now)) call(ch, s);
            }
        }
    }

    static final class Sync {
        final int handle;
        final int type;
        final long param;
        final SYNCPROC proc;
        final Object user;

        Sync(int handle, int type, long param, SYNCPROC proc, Object user) {
            this.handle = handle;
            this.type = type;
            this.param = param;
            this.proc = proc;
            this.user = user;
        }
    }

    static final class Channel {
        final int handle = nextHandle.getAndIncrement();
        final boolean net;
        volatile double bytesPerSecond = DEFAULT_BYTES_PER_SECOND;
        final Map<Integer, String> tags = new ConcurrentHashMap<>();
        final List<Sync> syncs = new CopyOnWriteArrayList<>();
        volatile HttpURLConnection connection;
        volatile Thread reader;
        volatile boolean freed;
        // Guarded by this.
        int state = BASS_ACTIVE_STOPPED;
        double position;
        long available;
        long length = -1;
        boolean connected;
        boolean downloadOver;
        private boolean ready;
        private int openError = BASS_OK;
        long lastUpdate = System.nanoTime();

        Channel(boolean net) {
            this.net = net;
        }

        synchronized void addData(long n) {
            available += n;
        }

        synchronized void markReady() {
            if (!ready) {
                ready = true;
                notifyAll();
            }
        }

        /** The download is over (end of data, error, or free); before the first data this fails the creation. */
        synchronized void endDownload(int failure) {
            connected = false;
            downloadOver = true;
            if (!ready) {
                openError = failure != BASS_OK ? failure : available == 0 ? BASS_ERROR_FILEFORM : BASS_OK;
                ready = true;
                notifyAll();
            }
        }

        synchronized int awaitReady(long timeoutMs) {
            long deadline = System.currentTimeMillis() + timeoutMs;
            try {
                while (!ready) {
                    long left = deadline - System.currentTimeMillis();
                    if (left <= 0) return BASS_ERROR_TIMEOUT;
                    wait(left);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return BASS_ERROR_TIMEOUT;
            }
            return openError;
        }

        /** Decoded-ahead bytes: what is downloaded and not played, up to BASS_CONFIG_BUFFER ms. */
        long playbackBuffered() {
            if (state == BASS_ACTIVE_STOPPED) return 0;
            int ms = config.getOrDefault(BASS_CONFIG_BUFFER, DEFAULT_BUFFER_MS);
            return Math.max(0L, Math.min(available - (long) position, (long) (bytesPerSecond * ms / 1000)));
        }

        /** One update step; returns the POS syncs passed and, at the end of the data, the END syncs. */
        synchronized List<Sync> advance(long now) {
            double seconds = (now - lastUpdate) / 1e9;
            lastUpdate = now;
            if (state != BASS_ACTIVE_PLAYING && state != BASS_ACTIVE_STALLED) return List.of();
            double before = position;
            if (state == BASS_ACTIVE_PLAYING) position = Math.min(available, position + bytesPerSecond * seconds);
            boolean ended = false;
            if (position < available) {
                state = BASS_ACTIVE_PLAYING;
            } else if (downloadOver) {
                state = BASS_ACTIVE_STOPPED;
                ended = true;
            } else {
                state = BASS_ACTIVE_STALLED;
            }
            List<Sync> due = new ArrayList<>();
            for (Sync s : syncs) {
                boolean passed = s.param >= before && (s.param < position || ended && s.param <= position);
                if (s.type == BASS_SYNC_POS && passed || s.type == BASS_SYNC_END && ended) due.add(s);
            }
            return due;
        }

        void free() {
            freed = true;
            synchronized (this) {
                state = BASS_ACTIVE_STOPPED;
                connected = false;
            }
            HttpURLConnection c = connection;
            if (c != null) c.disconnect();
            Thread t = reader;
            if (t != null) t.interrupt();
        }
    }
}
