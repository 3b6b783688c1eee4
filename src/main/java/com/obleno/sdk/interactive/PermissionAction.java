/*
 * Asks the user at runtime for the permissions an ad lists, and reports per permission whether it
 * ended up granted or denied. perform parses the JSON list, matches each name or its alias against
 * the app's declared permissions, requests the denied ones through the current Activity and
 * registers permissionCallback with the ActivityTracker. When the app next comes to the foreground
 * the callback either opens the app's settings page, if it returned too soon for a dialog, or
 * checks each requested permission, reports it and finishes. The fields context, permissions,
 * permissionNames, requestTime and requestPending carry state from perform to that callback.
 */
package com.obleno.sdk.interactive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.obleno.sdk.AdSdk;
import com.obleno.sdk.interactive.base.InteractiveAction;
import com.obleno.sdk.core.ActivityTracker;
import com.obleno.sdk.log.LogChannel;
import com.obleno.sdk.log.Logger;
import com.obleno.sdk.sonar.SonarDataCollector;
import com.obleno.sdk.vast.ad.model.tracking.FinishedElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;

public final class PermissionAction extends InteractiveAction {
    String logTag;
    /**
     * First the raw JSON list from the ad; perform replaces it with the names actually requested,
     * index-aligned with permissions.
     */
    JSONArray permissionNames;
    /**
     * Full declared permission strings to request, in the order they were matched; null until
     * perform reaches the package's declared permissions.
     */
    List<String> permissions;
    /**
     * Kept from perform so the foreground callback can check permissions and build the settings
     * intent.
     */
    Context context;
    /**
     * Time of the request in milliseconds, compared with the foreground time to detect a dialog
     * that never appeared.
     */
    long requestTime;
    private String permissionListKey;
    String grantedStatus;
    String deniedStatus;
    String settingsStatus;
    /**
     * True only after requestPermissions was called; while it is false the callback does nothing
     * but finish.
     */
    boolean requestPending;
    /**
     * Maps listed names to the text searched for in declared permission strings; a name without an
     * alias is searched as is.
     */
    private Map<String, String> permissionAliases;
    ActivityTracker.ForegroundListener permissionCallback;

    public PermissionAction(FinishedElement element) {
        super(element);
        this.logTag = PermissionAction.class.getSimpleName();
        this.permissionListKey = "list";
        this.grantedStatus = "granted";
        this.deniedStatus = "denied";
        this.settingsStatus = "sendToSettings";
        this.requestPending = false;
        this.permissionAliases = SonarDataCollector.getPermissionMap();
        // After the settings branch the callback returns without removing itself or finishing, and
        // requestTime is not reset, so the next foreground event, such as returning from settings,
        // is past the window and runs the checks.
        this.permissionCallback = new ActivityTracker.ForegroundListener() {
            @Override
            public final void onForeground() {
                try {
                    if (PermissionAction.this.requestPending) {
                        long currentTime = System.currentTimeMillis();
                        // Back in the foreground almost at once: no dialog was shown, so open the app settings
                        if (currentTime - PermissionAction.this.requestTime < 200L) {
                            PermissionAction.this.reportEvent(PermissionAction.this.settingsStatus);
                            Intent settings = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + PermissionAction.this.context.getPackageName()));
                            settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            PermissionAction.this.context.startActivity(settings);
                            return;
                        }

                        // The listener is removed so results are reported only once: right after
                        // the tracker's current loop over its listeners, which a removal from
                        // inside the loop would break.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public final void run() {
                                ActivityTracker.getInstance().removeListener(PermissionAction.this.permissionCallback);
                            }
                        });

                        // Each result is reported under "aw_0_awz.permission" with the name at the
                        // same index in permissionNames, the listed names of those requested.
                        for (int i = 0; i < PermissionAction.this.permissions.size(); ++i) {
                            final int index = i;
                            // Granted and denied differ only in the reported status; both carry
                            // the listed name, not the full permission string.
                            if (ContextCompat.checkSelfPermission(PermissionAction.this.context, PermissionAction.this.permissions.get(i)) == PackageManager.PERMISSION_GRANTED) {
                                HashMap<String, String> grantedParams = new HashMap<String, String>() {
                                    {
                                        this.put("aw_0_awz.permission", PermissionAction.this.permissionNames.getString(index));
                                    }
                                };
                                PermissionAction.this.reportEventWithParams(PermissionAction.this.grantedStatus, grantedParams);
                            } else {
                                HashMap<String, String> deniedParams = new HashMap<String, String>() {
                                    {
                                        this.put("aw_0_awz.permission", PermissionAction.this.permissionNames.getString(index));
                                    }
                                };
                                PermissionAction.this.reportEventWithParams(PermissionAction.this.deniedStatus, deniedParams);
                            }
                        }
                    }
                } catch (Exception exception) {
                    Logger.debug(LogChannel.ERRORS, PermissionAction.this.logTag, "Could not check permissions after action with reason: " + exception.getClass().getSimpleName() + ": " + exception.getMessage());
                }

                // finish runs after the checks whether they succeeded, threw or had nothing
                // pending, but not after the settings branch, which returns early.
                PermissionAction.this.finish();
            }
        };
    }

    @Override
    public final void perform(Context context) {
        if (this.request.params.containsKey(this.permissionListKey)) {
            this.context = context;

            try {
                // A value that is not a JSON array, e.g. plain text instead of ["CAMERA"], throws
                // here; the catch logs it and, with requestPending false, the action fails.
                this.permissionNames = new JSONArray(this.request.params.get(this.permissionListKey));
                // The request needs a live Activity from the SDK's app state provider; with none,
                // nothing is requested and the action fails below.
                Activity activity = AdSdk.getInstance().appStateProvider.activity;
                if (activity != null) {
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
                    // requestedPermissions is null when the package declares none; then
                    // permissions stays null, nothing is requested and the action fails.
                    if (packageInfo.requestedPermissions != null) {
                        this.permissions = new ArrayList<>();
                        // The listed names of the permissions requested, in the same order.
                        JSONArray requestedNames = new JSONArray();

                        for (int i = 0; i < this.permissionNames.length(); ++i) {
                            String[] requestedPermissions = packageInfo.requestedPermissions;
                            int length = requestedPermissions.length;

                            for (int j = 0; j < length; ++j) {
                                String item = requestedPermissions[j];
                                String aliasPermissionName = this.permissionAliases.get(this.permissionNames.getString(i));
                                if (aliasPermissionName == null) {
                                    aliasPermissionName = this.permissionNames.getString(i);
                                }

                                // Matching is a case-insensitive substring test, e.g. "camera"
                                // matches "android.permission.CAMERA"; the first declared
                                // permission containing the text is the one used.
                                if (item.toLowerCase(Locale.ROOT).contains(aliasPermissionName.toLowerCase(Locale.ROOT))) {
                                    // Only matches that check as denied are requested; the inner loop
                                    // stops at the first match either way.
                                    if (ContextCompat.checkSelfPermission(context, item) == PackageManager.PERMISSION_DENIED) {
                                        this.permissions.add(item);
                                        requestedNames.put(this.permissionNames.getString(i));
                                    }
                                    break;
                                }
                            }
                        }

                        // A listed name that matches no declared permission, or one already
                        // granted, is skipped, and the results go under the names requested. With
                        // nothing to request, requestPending stays false and the action fails
                        // below.
                        this.permissionNames = requestedNames;
                        if (this.permissions.size() > 0) {
                            // This action reads the outcome by re-checking each permission in
                            // permissionCallback on the next foreground event.
                            ActivityCompat.requestPermissions(activity, this.permissions.toArray(new String[0]), 420);
                            this.requestPending = true;
                        }
                    }
                } else {
                    Logger.debug(LogChannel.ERRORS, this.logTag, "Could not get current Activity");
                }
            } catch (Exception exception) {
                Logger.debug(LogChannel.ERRORS, this.logTag, "Could not start action with reason: " + exception.getClass().getSimpleName() + ": " + exception.getMessage());
            }

            if (this.requestPending) {
                // requestTime is taken after requestPermissions returns, so the 200 ms window
                // counts from the moment the request was sent.
                this.requestTime = System.currentTimeMillis();
                ActivityTracker.getInstance().addListener(this.permissionCallback);
            } else {
                this.failAndFinish();
            }

        } else {
            Logger.debug(LogChannel.ERRORS, "InteractiveAds", " Permission list missing from Ad");
            this.failAndFinish();
        }
    }
}
