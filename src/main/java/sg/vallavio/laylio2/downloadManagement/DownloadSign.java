package sg.vallavio.laylio2.downloadManagement;

/**
 * Where an audio item stands with its download, as its row shows it.
 */
public enum DownloadSign {
    /** Not downloaded yet: the download button shows. */
    NOT_DOWNLOAD,
    /** Being downloaded. */
    IN_PROGRESS,
    /** The item has no file to download. */
    NOT_DOWNLOADABLE,
    /** Downloaded: it plays from the device. */
    DOWNLOADED
}
