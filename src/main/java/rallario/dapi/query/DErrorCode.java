/*
 * Decides whether an API answer succeeded. Only an ErrorCode of 1 counts as success; a null
 * answer, a missing code or any other code is a failure. Three of the failure codes also store a
 * true flag through SCPref for other screens to act on, and nothing here ever clears those flags.
 */
package rallario.dapi.query;

import android.content.Context;
import android.util.Log;

import com.cytelix.android.pref.SCPref;
import com.cytelix.android.query.SCJSON;

import org.json.JSONObject;

import rallario.dapi.glob.DPFlag;

/**
 * Reads the API's error code from an answer. The codes that the tasks act on raise their DPFlag.
 */
public abstract class DErrorCode
{
    public static final int SUCCESS = 1;
    public static final int SYSTEM_DISABLED = 5;
    public static final int VENDOR_NOT_FOUND = 1627;
    public static final int LEGACY_PLATFORM = 1670;

    public static boolean checkErrorCodeForSuccess(JSONObject inJSON, String inTag, Context inContext)
    {
        if(inJSON == null)
        {
            Log.e(inTag, "No answer from the API");
            return false;
        }

        Integer code = SCJSON.getInt(inJSON, "ErrorCode", inTag);
        Log.i(inTag, "ErrorCode: " + code + ", " + SCJSON.getString(inJSON, "ErrorStatus") + ": " + SCJSON.getString(inJSON, "Message"));
        // This check must come before the switch, because switching on a null Integer throws
        // NullPointerException while unboxing.
        if(code == null)
            return false;

        // Unlisted codes fall to default and, like the flagged ones, reach the return false below.
        switch(code)
        {
        case SUCCESS:
            return true;
        case SYSTEM_DISABLED:
            SCPref.with(inContext).pref(DPFlag.MAINTENANCE).putBoolean(true);
            break;
        case VENDOR_NOT_FOUND:
            SCPref.with(inContext).pref(DPFlag.NO_VENDOR).putBoolean(true);
            break;
        case LEGACY_PLATFORM:
            SCPref.with(inContext).pref(DPFlag.LEGACY).putBoolean(true);
            break;
        default:
            break;
        }
        return false;
    }
}
