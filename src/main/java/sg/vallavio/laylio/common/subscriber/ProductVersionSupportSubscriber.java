package sg.vallavio.laylio.common.subscriber;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import sg.vallavio.config.product.Product;

/**
 * Asks the user to update the app when the product no longer supports the installed version: a
 * dialog that can't be cancelled shows the message, and its one button opens the app's store page.
 */
public class ProductVersionSupportSubscriber extends CrashlyticsLoggingSubscriber<Product> {

    private Activity activity;
    private AlertDialog.Builder builder;
    private String message;
    private String label;
    private String packageName;
    private AlertDialog dialog;

    public ProductVersionSupportSubscriber(Activity activity, AlertDialog.Builder builder, String message, String label, String packageName) {
        this.activity = activity;
        this.builder = builder;
        this.message = message;
        this.label = label;
        this.packageName = packageName;
    }

    @Override
    public void onNext(final Product product) {
        // Dialogs may only be built and shown on the UI thread, so both the check and the show run
        // there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Showing a dialog on a finishing activity would leak its window.
                if (isVersionSupported(product) || activity.isFinishing()) {
                    return;
                }
                // A later product emission does not stack a second dialog on one still showing.
                if (dialog != null && dialog.isShowing()) {
                    return;
                }
                // Not cancellable, so only the button dismisses it. It shows again on the next
                // product emission that is still unsupported.
                dialog = builder
                        .setCancelable(false)
                        .setMessage(message)
                        .setPositiveButton(label, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                openStorePage();
                            }
                        })
                        .create();
                dialog.show();
            }
        });
    }

    /**
     * Supported when the product sets no minimum, or when the installed version can't be read
     * (no version code), or when it is at least the minimum.
     */
    private boolean isVersionSupported(Product product) {
        int minimumVersionCode = product.getMinimumSupportedVersionCode();
        // A value of 0 or below means there is no minimum, e.g. a product without the field.
        if (minimumVersionCode <= 0) {
            return true;
        }
        long installedVersionCode = getInstalledVersionCode();
        // An unreadable version (0) counts as supported rather than locking the user out. Example:
        // with minimum 42, installed version 41 shows the dialog and 42 does not.
        return installedVersionCode <= 0 || installedVersionCode >= minimumVersionCode;
    }

    @SuppressWarnings("deprecation")
    private long getInstalledVersionCode() {
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(packageName, 0);
            // getLongVersionCode exists from API 28 (P); older releases only have the int
            // versionCode.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? packageInfo.getLongVersionCode() : packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 0 means unknown, which isVersionSupported treats as supported.
            return 0;
        }
    }

    /** The Play Store app when present, otherwise its web page. */
    private void openStorePage() {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            } catch (ActivityNotFoundException ignored) {
                // No store and no browser: nothing can be opened.
            }
        }
    }
}
