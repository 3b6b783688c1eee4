package com.obleno.sdk.sonar;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.obleno.sdk.internal.proto.messages.Device;
import com.obleno.sdk.log.LogChannel;
import com.obleno.sdk.log.Logger;
import com.obleno.sdk.vast.ad.model.tracking.InteractiveEvent;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * What the SDK reports about the device: its permissions and its description for the
 * gesture-recognizer service.
 */
public final class SonarDataCollector {

    private static final String TAG = "SonarDataCollector";

    private SonarDataCollector() {
    }

    /**
     * The short names of the permissions the app asked for and holds, comma-separated and
     * URL-encoded, e.g. "RECORD_AUDIO%2CACCESS_FINE_LOCATION". Empty when none or on error.
     */
    public static String getPermissionsString(Context context) {
        StringBuilder names = new StringBuilder();
        try {
            // GET_PERMISSIONS fills requestedPermissions. Without it the array is null and the
            // result is empty.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    // Requesting a permission is not enough; only those granted at call time are
                    // listed.
                    if (context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                        if (names.length() > 0) {
                            names.append(',');
                        }
                        // Keeps the text after the last dot, so android.permission.CAMERA gives
                        // CAMERA. A name without a dot is kept whole.
                        names.append(permission.substring(permission.lastIndexOf('.') + 1));
                    }
                }
            }
            // The commas become %2C, so the whole list travels as one query value.
            return URLEncoder.encode(names.toString(), "UTF-8");
        } catch (Exception e) {
            // Any failure, including an encoding error after names were collected, gives empty
            // text rather than a partial list.
            Logger.debug(LogChannel.ERRORS, TAG, "getPermissionsString: " + e.getClass().getSimpleName() + ": " + e.getMessage());
            return "";
        }
    }

    /**
     * The permission an ad may ask for under the SDK's own capability name (the names the stream
     * URL carries: "mic", "call", "wrt_ext_storage"), plus "location". Any other name is taken
     * as part of a permission name.
     */
    public static Map<String, String> getPermissionMap() {
        // A new map on every call, so a caller may change it without affecting others.
        Map<String, String> map = new HashMap<>();
        map.put("mic", Manifest.permission.RECORD_AUDIO);
        map.put("call", Manifest.permission.CALL_PHONE);
        map.put("wrt_ext_storage", Manifest.permission.WRITE_EXTERNAL_STORAGE);
        map.put("location", Manifest.permission.ACCESS_FINE_LOCATION);
        return map;
    }

    /**
     * The device description sent first on a gesture-recognizer connection: model, maker, brand,
     * Android release, API level as platform, and the name the user gave the device (empty when
     * unset). The event's trigger is the same for every connection (shake), so it adds nothing.
     */
    public static Device buildDeviceInfo(Context context, InteractiveEvent interactiveEvent) {
        Device device = new Device();
        device.model = nonNull(Build.MODEL);
        device.manufacturer = nonNull(Build.MANUFACTURER);
        device.brand = nonNull(Build.BRAND);
        device.version = nonNull(Build.VERSION.RELEASE);
        // platform is the numeric API level, e.g. 33, while version holds the release text.
        device.platform = Build.VERSION.SDK_INT;
        try {
            // The setting may be unset or unreadable. On failure, name keeps whatever value the
            // new Device gave it.
            device.name = nonNull(Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME));
        } catch (Exception e) {
            Logger.debug(LogChannel.ERRORS, TAG, "buildDeviceInfo: " + e.getClass().getSimpleName() + ": " + e.getMessage());
        }
        return device;
    }

    private static String nonNull(String text) {
        // Build fields can be null, so empty text is sent in their place.
        return text != null ? text : "";
    }
}
