/*
 * Downloads an image through the system DownloadManager into the public Downloads directory and,
 * when the download succeeds, opens it in an image viewer. perform registers downloadReceiver for
 * DOWNLOAD_COMPLETE, enqueues the request and keeps the returned id in downloadId; the receiver
 * later queries that id's status, reports "downloaded" or "failed", unregisters itself and
 * finishes the action. The image URL comes from "fallbackImageURL" when a pass file URL is
 * present, as when PassFileAction falls back, and from "imageURL" otherwise.
 */
package com.obleno.sdk.interactive;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.obleno.sdk.interactive.base.InteractiveAction;
import com.obleno.sdk.log.LogChannel;
import com.obleno.sdk.log.Logger;
import com.obleno.sdk.vast.ad.model.tracking.FinishedElement;

import java.io.File;

public final class ImageDownloadAction extends InteractiveAction {
    /**
     * Set by enqueue in perform; the receiver compares each broadcast's id against it, and until
     * then it holds 0.
     */
    long downloadId;
    DownloadManager downloadManager;
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            long receivedID = intent.getLongExtra("extra_download_id", -1);
            // DOWNLOAD_COMPLETE is broadcast for every download, so only the id this action
            // enqueued is handled, and another app's download leaves the action waiting.
            if (ImageDownloadAction.this.downloadId != receivedID) {
                return;
            }
            try {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(receivedID);
                Cursor cursor = ImageDownloadAction.this.downloadManager.query(query);
                // If the cursor is empty or a column is missing, the inner catch logs and status
                // stays -1, which matches neither case below, so nothing is reported before
                // finishing.
                cursor.moveToFirst();
                int status = -1;
                int reason = -1;

                try {
                    status = cursor.getInt(cursor.getColumnIndex("status"));
                    reason = cursor.getInt(cursor.getColumnIndex("reason"));
                } catch (Throwable throwable) {
                    Logger.debug(LogChannel.ERRORS, "InteractiveAds", "Image download BroadcastReceiver cursor with reason: " + throwable.getClass().getSimpleName() + ": " + throwable.getMessage());
                }

                // Only SUCCESSFUL and FAILED are handled; any other status, such as -1, reports
                // nothing but still unregisters and finishes.
                switch(status) {
                    case DownloadManager.STATUS_SUCCESSFUL:
                        ImageDownloadAction.this.reportEvent("downloaded");
                        // getUriForDownloadedFile returns null when the file cannot be resolved;
                        // then "downloaded" is still reported but no viewer opens.
                        Uri imageURI = ImageDownloadAction.this.downloadManager.getUriForDownloadedFile(ImageDownloadAction.this.downloadId);
                        if (imageURI != null) {
                            Intent imageIntent = new Intent();
                            // Read permission is granted on the URI so the viewing app can read
                            // the downloaded file through it.
                            imageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            imageIntent.setAction("android.intent.action.VIEW");
                            imageIntent.setDataAndType(imageURI, "image/*");
                            context.startActivity(imageIntent);
                        }
                        break;
                    case DownloadManager.STATUS_FAILED:
                        ImageDownloadAction.this.reportEvent("failed");
                        Logger.debug(LogChannel.ERRORS, "InteractiveAds", "Image download failed with reason: " + reason);
                }
            } catch (Throwable throwable) {
                // If logging the error itself throws, the receiver is unregistered and finish
                // called before that throwable is rethrown; otherwise control falls through to the
                // same cleanup below.
                try {
                    Logger.debug(LogChannel.ERRORS, "InteractiveAds", "Image download BroadcastReceiver error with reason: " + throwable.getClass().getSimpleName() + ": " + throwable.getLocalizedMessage());
                } catch (Throwable logThrowable) {
                    context.unregisterReceiver(this);
                    ImageDownloadAction.this.finish();
                    throw logThrowable;
                }

            }

            // The receiver is unregistered and the action finished once its download is done.
            context.unregisterReceiver(this);
            ImageDownloadAction.this.finish();
        }
    };

    public ImageDownloadAction(FinishedElement element) {
        super(element);
    }

    /**
     * Derives the saved file's name from the URL's decoded last path segment, keeping only the
     * part after any separator; e.g. ".../img/a%2Fphoto.png?x=1" gives segment "a/photo.png" and
     * name "photo.png", while an empty segment, "." or ".." give null.
     */
    private static String downloadFileName(Uri uri) {
        String segment = uri.getLastPathSegment();
        if (segment == null) {
            return null;
        }
        String name = new File(segment).getName();
        if (name.isEmpty() || name.equals(".") || name.equals("..")) {
            return null;
        }
        return name;
    }

    @Override
    public final void perform(Context context) {
        // The outer test fails only when passFileURL is present without fallbackImageURL; the
        // inner one then needs passFileURL or imageURL. E.g. only imageURL downloads imageURL,
        // while passFileURL plus fallbackImageURL downloads the fallback.
        if (!this.request.params.containsKey("passFileURL") || this.request.params.containsKey("fallbackImageURL")) {
            if (this.request.params.containsKey("passFileURL") || this.request.params.containsKey("imageURL")) {
                String url = this.request.params.containsKey("passFileURL") ? this.request.params.get("fallbackImageURL") : this.request.params.get("imageURL");
                Uri imageURI = Uri.parse(url);
                String fileName = downloadFileName(imageURI);
                try {
                    context.registerReceiver(this.downloadReceiver, new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"));
                    this.downloadManager = (DownloadManager)context.getSystemService("download");
                    DownloadManager.Request requestObj = new DownloadManager.Request(imageURI);
                    requestObj.allowScanningByMediaScanner();
                    requestObj.setVisibleInDownloadsUi(true);
                    requestObj.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    requestObj.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                    if (this.request.params.containsKey("imageTitle")) {
                        requestObj.setTitle(this.request.params.get("imageTitle"));
                    } else {
                        requestObj.setTitle(fileName);
                    }

                    if (this.request.params.containsKey("imageDescription")) {
                        requestObj.setDescription(this.request.params.get("imageDescription"));
                    }

                    this.downloadId = this.downloadManager.enqueue(requestObj);
                    this.reportEvent("started");
                } catch (Exception exception) {
                    Logger.debug(LogChannel.DEVELOPER_ERRORS, "InteractiveAds", "Missing permission: android.permission.WRITE_EXTERNAL_STORAGE");
                    this.failAndFinish();
                }
            } else {
                Logger.debug(LogChannel.ERRORS, "InteractiveAds", "imageURL missing");
                this.failAndFinish();
            }
        } else {
            Logger.debug(LogChannel.ERRORS, "InteractiveAds", "imageURL missing");
            this.failAndFinish();
        }
    }
}
