package com.cytelix.android.media;

import android.content.Context;
import android.util.Log;

/**
 * Static class that gets information from the application's manifest.
 */
public abstract class SCInfo
{
    private static final String TAG = "SCInfo";

    /**
     * @param  inContext - The context to retrieve the version information from.
     * @return inContext's version.
     */
    public static String getAppVersion(Context inContext)
    {
        // Returned as-is when the lookup throws, so callers get an empty string on failure, with
        // the error logged.
        String version = "";

        try
        {
            version = inContext.getPackageManager().getPackageInfo(inContext.getPackageName(), 0).versionName;
        }
        catch(Exception e)
        {
            Log.e(TAG, "Error getting the version", e);
        }

        return version;
    }
}
