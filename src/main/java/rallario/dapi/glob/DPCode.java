/*
 * Stores the access and refresh tokens returned by the token endpoints, along with when each
 * expires. The two fetch methods post either a code or a refresh token through DQuery and hand the
 * JSON reply to storeValues, which parses it and writes all four preferences only when parsing
 * succeeds. The no-argument refresh variant reads the saved refresh token first, so it depends on
 * an earlier successful store. resetLogout clears all four values.
 */
package rallario.dapi.glob;

import android.content.Context;
import android.util.Log;

import com.cytelix.android.debug.SCLog;
import com.cytelix.android.pref.SCPref;

import org.json.JSONException;
import org.json.JSONObject;

import rallario.dapi.R;
import rallario.dapi.query.DQuery;

public enum DPCode
implements SCPref.SCPreference
    {
    ACCESS(R.string.code_access, true),
    REFRESH(R.string.code_refresh, true),
    ACCESS_EXPIRES(R.string.code_access_expires, true),
    REFRESH_EXPIRES(R.string.code_refresh_expires, true);

    public final int _keyRes;
    public final boolean _resetOnLogout;

    DPCode(final int inKeyRes, final boolean inResetOnLogout)
        {
        _keyRes = inKeyRes;
        _resetOnLogout = inResetOnLogout;
        }

    @Override
    public String getKey(final Context inContext)
        {
        return inContext.getResources().getString(_keyRes);
        }

    /**
     * Returns null when the JSON itself is null, false when a field is missing or mistyped, and
     * true once all four preferences are written; the fetch methods return this three-way result
     * unchanged.
     */
    public static Boolean storeValues(
        final JSONObject inJSON, final Context inContext)
        {
        if(SCLog.e.ifNullLog(
            "DPCode", "storeValues()",
            "inJSON", inJSON))
            return null;

        final JSONObject jsonResponse;
        final JSONObject jAccess;
        final JSONObject jRefresh;

        final String codeAccess;
        final String codeRefresh;
        final Integer codeAccessExpires;
        final Integer codeRefreshExpires;

        try {
            // Any missing object or field, including scope, which is only logged, throws
            // JSONException and lands in the catch, so nothing is stored unless the whole reply
            // parses.
            jsonResponse = inJSON.getJSONObject("Response");

            jAccess = jsonResponse.getJSONObject("accessToken");
            jRefresh = jsonResponse.getJSONObject("refreshToken");

            codeAccess = jAccess.getString("value");
            codeRefresh = jRefresh.getString("value");

            codeAccessExpires = jAccess.getInt("expires");
            codeRefreshExpires = jRefresh.getInt("expires");

            Log.w("DEBUG", "Scope: " + jsonResponse.getInt("scope"));
            }
        catch (JSONException e)
            {
            Log.e("DPCode", "JSONException during storeValues()", e);
            e.printStackTrace();
            return false;
            }

        if(SCLog.e.ifNullLog(
            "DPCode", "storeValues()",
            "codeAccess", codeAccess,
            "codeRefresh", codeRefresh,
            "codeAccessExpires", codeAccessExpires,
            "codeRefreshExpires", codeRefreshExpires))
            return false;

        // Preferences are written only after every value has been read, so a parse failure never
        // leaves a new access token beside an old refresh token.
        SCPref.with(inContext).pref(ACCESS).putString(codeAccess);
        SCPref.with(inContext).pref(REFRESH).putString(codeRefresh);

        // Expiry values are given in seconds; stored as absolute millis
        final long codeAccessExpiresLong = System.currentTimeMillis()
            + (1000L * codeAccessExpires);

        // Same conversion for the refresh token: an expires of 3600 becomes the current time plus
        // 3,600,000 ms; the 1000L literal makes the multiply long so large second counts cannot
        // overflow int.
        final long codeRefreshExpiresLong = System.currentTimeMillis()
            + (1000L * codeRefreshExpires);

        SCPref.with(inContext).pref(ACCESS_EXPIRES)
            .putLong(codeAccessExpiresLong);

        SCPref.with(inContext).pref(REFRESH_EXPIRES)
            .putLong(codeRefreshExpiresLong);

        return true;
        }

    public static Boolean getAccessTokensFromCode(
        final String inCode, final Context inContext)
        {
        if(SCLog.e.ifNullLog(
            "DPCode", "getAccessTokensFromCode",
            "inCode", inCode))
            return false;

        // If the post yields null, storeValues returns null rather than false.
        final JSONObject jResponse = DQuery.jQueryPost(
            DQuery.getHost() + "/Platform/App/GetAccessTokensFromCode/",
            "code", inCode,
            inContext);

        return storeValues(jResponse, inContext);
        }

    public static Boolean getAccessTokensFromRefreshToken(
        final String inRefreshToken, final Context inContext)
        {
        if(SCLog.e.ifNullLog(
            "DPCode", "getAccessTokensFromRefreshToken",
            "inRefreshToken", inRefreshToken))
            return false;

        final JSONObject jResponse = DQuery.jQueryPost(
            DQuery.getHost() + "/Platform/App/GetAccessTokensFromRefreshToken/",
            "refreshToken", inRefreshToken,
            inContext);

        return storeValues(jResponse, inContext);
        }

    public static Boolean getAccessTokensFromRefreshToken(
        final Context inContext)
        {
        // Reads the refresh token saved by the last successful storeValues.
        final String refreshToken
            = SCPref.with(inContext).pref(REFRESH)
            .getString();

        return getAccessTokensFromRefreshToken(
            refreshToken, inContext);
        }

    public static void resetLogout(final Context inContext)
        {
        for(final DPCode pref : DPCode.values())
            if(pref._resetOnLogout)
                SCPref.with(inContext).pref(pref).reset();
        }
    }
