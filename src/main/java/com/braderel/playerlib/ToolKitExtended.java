package com.braderel.playerlib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.braderel.coreplayer.ConfigApp;
import com.braderel.coreplayer.ToolKit;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Helpers of the player screens on top of the core's ToolKit.
 */
public class ToolKitExtended {

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Turns a drawable name or path ("icon", "icon.png", "drawable/icon.png") into the id of the
     * app's drawable of that name. A null or empty path, or a name the app does not hold, gives
     * fallbackResId.
     */
    public static int getResourceIdFromPath(Context context, String path, int fallbackResId) {
        if (path == null || path.isEmpty())
            return fallbackResId;
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        if (dot > 0)
            name = name.substring(0, dot);
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id != 0 ? id : fallbackResId;
    }

    /**
     * Loads the image at path: a path with a folder is read as it is, a bare name is read from the
     * app's files folder (where the player saves the logos it receives). When there is no such
     * image, the fallback resource is returned, or null for a fallback of 0.
     */
    public static Drawable getDrawable(Context context, int fallbackResId, String path) {
        if (path != null && !path.isEmpty()) {
            File file = path.contains("/") ? new File(path) : new File(context.getFilesDir(), path);
            if (file.isFile()) {
                Drawable drawable = Drawable.createFromPath(file.getAbsolutePath());
                if (drawable != null)
                    return drawable;
            }
        }
        return fallbackResId != 0 ? ContextCompat.getDrawable(context, fallbackResId) : null;
    }

    public static Drawable getDrawable(Context context, String path) {
        return getDrawable(context, 0, path);
    }

    /**
     * A Windows COLORREF is 0x00BBGGRR; the Android colour is opaque 0xFFRRGGBB. For example
     * 0x000000FF (red) gives 0xFFFF0000.
     */
    public static int WindowToAndroidColor(int windowsColor) {
        int red = windowsColor & 0xFF;
        int green = (windowsColor >> 8) & 0xFF;
        int blue = (windowsColor >> 16) & 0xFF;
        return 0xFF000000 | (red << 16) | (green << 8) | blue;
    }

    /**
     * The fields that register the user to the remote server, with the email saved by the terms
     * screen.
     */
    public static Map<String, String> getUserParams(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(ConfigApp.kSharedPref, Context.MODE_PRIVATE);
        Map<String, String> params = new HashMap<>();
        params.put("email", prefs.getString("email", ""));
        params.put(ConfigApp.kDeviceID, ToolKit.GenerateUUID(context));
        params.put(ConfigApp.kDeviceModel, ToolKit.GetDeviceModel());
        params.put(ConfigApp.kOSType, ToolKit.GetOSType());
        params.put(ConfigApp.kOSVersion, ToolKit.GetOSVersion());
        params.put(ConfigApp.kBundleVersion, ToolKit.GetBundleVersion(context));
        return params;
    }
}
