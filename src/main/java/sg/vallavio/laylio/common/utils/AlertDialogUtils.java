package sg.vallavio.laylio.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * Builds and shows alert dialogs from string resources.
 */
public class AlertDialogUtils {

    /**
     * Static helpers only; not instantiable.
     */
    private AlertDialogUtils() {
    }

    /**
     * Shows a dialog that asks the user to check a device setting: a title, a message, a positive
     * button that opens the device's settings and a negative button that just closes the dialog.
     * The dialog is returned so that the caller can keep or dismiss it; nothing is shown, and null
     * is returned, when the activity is finishing.
     */
    public static AlertDialog constructAndShowDialog(final Activity activity, int title, int msg, int positiveBtn, int negativeBtn, boolean cancelable) {
        // Showing a dialog on a finishing activity can fail with a bad window token, so nothing is
        // shown then.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(cancelable)
                .setPositiveButton(positiveBtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closed before leaving, so the dialog is gone when the user comes back
                        // from the settings.
                        dialog.dismiss();
                        // Some devices have no activity for ACTION_SETTINGS; the button then only
                        // closes the dialog.
                        try {
                            activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
                        } catch (ActivityNotFoundException ignored) {
                            // No settings screen to open.
                        }
                    }
                })
                .setNegativeButton(negativeBtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }
}
