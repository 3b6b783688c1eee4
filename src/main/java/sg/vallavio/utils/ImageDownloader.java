package sg.vallavio.utils;

import android.content.Context;

import java.io.File;

/**
 * Handles the images the app has downloaded to its cache. Images shown through Picasso are kept
 * on disk in Picasso's cache folder ("picasso-cache" in the app's cache directory).
 */
public class ImageDownloader {
    private static final String IMAGE_CACHE_DIR = "picasso-cache";

    private final Context context;

    public ImageDownloader(Context context) {
        this.context = context;
    }

    /**
     * Deletes every downloaded image kept on disk, so that images are fetched afresh (a changed
     * product background or logo is shown at once). The folder itself is kept. Images already
     * held in memory are not affected.
     */
    public void clearAllDownloadedImagesInCache() {
        File cacheDir = new File(context.getCacheDir(), IMAGE_CACHE_DIR);
        deleteContents(cacheDir);
    }

    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        // listFiles gives null for a missing or unreadable folder, which leaves nothing to delete.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Contents go first, since File.delete does not remove a folder that still holds
                // files.
                deleteContents(file);
            }
            // The result is ignored: a file that cannot be deleted stays, and the rest are still
            // tried.
            file.delete();
        }
    }
}
