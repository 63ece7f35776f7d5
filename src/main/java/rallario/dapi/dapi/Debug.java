/*
 * Logging helpers for development: one prints a JSON object with an indent of three spaces, the
 * other logs a progress count only at spaced steps.
 */
package rallario.dapi.dapi;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrapper class for debug functions used during development
 */

public abstract class Debug {

    public static void printJSON(JSONObject inJSON) {
        try {
            Log.w("printJSON()", inJSON.toString(3));
        } catch (JSONException je) {
            Log.e("printJSON()", "Something went horribly wrong : " + je.getMessage());
        }
    }

    public static final int DEFAULT_MOD = 0;
    /**
     * Step is inLimit / inMod, at least 1. For example, limit 1000 and mod 4 give step 250, so
     * counts 0, 250, 500, 750 and 1000 are logged. DEFAULT_MOD logs every count.
     */
    public static void logIfMod(String inTag, String inName, int inCount, int inLimit, int inMod) {
        int mod = 1;
        if (inMod != DEFAULT_MOD) {
            mod = inLimit / inMod;
        }
        if (mod == 0) {
            mod = 1;
        }
        if (inCount % mod == 0) {
            Log.i(inTag, inName + ": " + Integer.toString(inCount) + " / " + Integer.toString(inLimit));
        }
    }

    public static void logIfMod(String inTag, String inName, int inCount, int inLimit) {
        logIfMod(inTag, inName, inCount, inLimit, DEFAULT_MOD);
    }
}
