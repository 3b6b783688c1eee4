package sg.vallavio.laylio2.downloadManagement;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

import sg.vallavio.laylio2.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio2.tracking.TrackerFactory;
import sg.vallavio.tracking.AbstractTracker;
import sg.vallavio.utils.HashGenerator;

/**
 * Downloads audio items into the app's files (files/podcasts/, one file per URL), one download
 * per URL at a time, and tells which items are downloaded or downloading. A download that fails
 * leaves nothing behind, so the item can be downloaded again.
 */
public class PodcastDownloadManager {
    private static PodcastDownloadManager instance;

    private final File directory;
    private final AbstractTracker tracker;
    /**
     * Holds a URL from the start of download until its result or error is delivered. It is
     * synchronized so that it can be read from any thread.
     */
    private final Set<String> inProgress = Collections.synchronizedSet(new HashSet<String>());
    /** Counts the changes, so that subscribers read the states again. */
    private final BehaviorSubject<Integer> changes = BehaviorSubject.create(0);
    /**
     * Starts at 0, matching the subject's first value, so the first change emits 1.
     */
    private int changeCount;

    private PodcastDownloadManager(Context context) {
        directory = new File(context.getFilesDir(), "podcasts");
        tracker = new TrackerFactory().getTracker(context.getApplicationContext());
    }

    public static synchronized PodcastDownloadManager getInstance(Context context) {
        if (instance == null) {
            // The application context, so that the lasting instance does not hold on to an
            // activity.
            instance = new PodcastDownloadManager(context.getApplicationContext());
        }
        return instance;
    }

    /** Emits at once, and again (on the main thread) each time a download starts or ends. */
    public Observable<Integer> getDownloadChangesObs() {
        return changes;
    }

    public DownloadSign getDownloadSign(String url) {
        if (url == null || url.isEmpty()) {
            return DownloadSign.NOT_DOWNLOADABLE;
        }
        if (inProgress.contains(url)) {
            return DownloadSign.IN_PROGRESS;
        }
        // A leftover ".part" file never counts, since only the name without the suffix is checked.
        return fileFor(url).isFile() ? DownloadSign.DOWNLOADED : DownloadSign.NOT_DOWNLOAD;
    }

    /** The downloaded file of the URL, or null when it is not downloaded. */
    public File getDownloadedFile(String url) {
        return getDownloadSign(url) == DownloadSign.DOWNLOADED ? fileFor(url) : null;
    }

    /**
     * Starts downloading the URL, unless it is downloaded or downloading already. The id names
     * the item for tracking.
     */
    public void download(final String url, final String id) {
        // A null or empty URL, one being downloaded and one already downloaded all return here.
        if (getDownloadSign(url) != DownloadSign.NOT_DOWNLOAD) {
            return;
        }
        // Marked before the fetch is scheduled, so a later call sees IN_PROGRESS and returns.
        inProgress.add(url);
        changed();
        tracker.trackDownloadPodcast(id);
        // The fetch runs on an io thread; results come back on the main thread, so the changes
        // emit there.
        Observable.fromCallable(() -> fetch(url))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CrashlyticsLoggingSubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean done) {
                        inProgress.remove(url);
                        changed();
                        tracker.trackPodcastDownloadComplete(id);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Clearing the mark on error returns the item to NOT_DOWNLOAD, so it can
                        // be tried again.
                        inProgress.remove(url);
                        changed();
                        super.onError(e);
                    }
                });
    }

    private void changed() {
        changes.onNext(++changeCount);
    }

    private File fileFor(String url) {
        return new File(directory, HashGenerator.generateMD5Hash(url));
    }

    /** Fetches into a temporary file, which becomes the item's file once complete. */
    private boolean fetch(String url) throws IOException {
        // isDirectory is checked first because mkdirs returns false when the directory already
        // exists.
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("can't make " + directory);
        }
        File part = new File(directory, HashGenerator.generateMD5Hash(url) + ".part");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(url + " answered " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            // The rename comes after the try block has closed both streams, so the file under the
            // final name is complete.
            if (!part.renameTo(fileFor(url))) {
                throw new IOException("can't keep " + part);
            }
            return true;
        } finally {
            // After a successful rename the part file no longer exists and this does nothing;
            // after a failure it removes the partial data.
            part.delete();
            connection.disconnect();
        }
    }
}
