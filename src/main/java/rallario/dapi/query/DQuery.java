/*
 * Builds request addresses under the host from getHost and sends every call through the private
 * jQuery helper. The helper attaches the stored access token as a bearer header, posts a JSON body
 * when one is given, and parses whatever the server answers as a JSONObject, error statuses
 * included. Account-scoped calls read the membership type and character id from preferences, so
 * those should be stored before vendor queries are made. Every failure is logged and turned into
 * null.
 */
package rallario.dapi.query;

import android.content.Context;
import android.util.Log;

import com.cytelix.android.pref.SCPref;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import rallario.dapi.glob.DPAcc;
import rallario.dapi.glob.DPCode;
import rallario.dapi.glob.DPFlag;

/**
 * Calls to the game's public web API. Each call returns the parsed JSON answer, or null when the
 * server could not be reached (DPFlag.NO_INTERNET), timed out (DPFlag.TIMEOUT) or sent no JSON.
 */
public abstract class DQuery
{
    private static final String TAG = "DQuery";
    /**
     * Both values are milliseconds: 15 s to open the connection, and 30 s for each read to wait
     * for data.
     */
    private static final int TIMEOUT_CONNECT = 15000;
    private static final int TIMEOUT_READ = 30000;

    /**
     * The API's address. The system property "dapi.host" points every request and icon at another
     * server.
     */
    public static String getHost()
    {
        return System.getProperty("dapi.host", "https://www.bungie.net");
    }

    private static String getDestinyPath(Context inContext)
    {
        // With no membership type stored, getString("") gives an empty segment, so the path still
        // builds but lacks that part.
        return getHost() + "/Platform/Destiny/" + SCPref.with(inContext).pref(DPAcc.MEM_TYPE).getString("");
    }

    private static String getCharacterPath(Context inContext, String inCharID)
    {
        return getDestinyPath(inContext) + "/MyAccount/Character/" + inCharID;
    }

    /**
     * A null inBody makes a GET. Any other body, even an empty string, switches to a POST with a
     * JSON content type sent as UTF-8. Every exit disconnects through finally.
     */
    private static JSONObject jQuery(String inURL, String inBody, Context inContext)
    {
        HttpURLConnection conn = null;
        try
        {
            conn = (HttpURLConnection) new URL(inURL).openConnection();
            conn.setConnectTimeout(TIMEOUT_CONNECT);
            conn.setReadTimeout(TIMEOUT_READ);
            String access = SCPref.with(inContext).pref(DPCode.ACCESS).getString();
            // The header is added only when a token is stored; without one the call goes out
            // unauthenticated.
            if(access != null)
                conn.setRequestProperty("Authorization", "Bearer " + access);
            if(inBody != null)
            {
                // The method and doOutput have to be set before getOutputStream opens the request,
                // because they cannot be changed after it connects.
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                OutputStream out = conn.getOutputStream();
                out.write(inBody.getBytes("UTF-8"));
                out.close();
            }
            // Statuses of 400 and above are read from the error stream, so the API's JSON error
            // answer still reaches the caller. getErrorStream can return null, which leaves the
            // body empty. Parsing an empty string then throws JSONException, and the call returns
            // null.
            InputStream in = (conn.getResponseCode() < 400) ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream res = new ByteArrayOutputStream();
            byte[] buff = new byte[4096];
            int n;
            while(in != null && (n = in.read(buff)) >= 0)
                res.write(buff, 0, n);
            if(in != null) in.close();
            return new JSONObject(res.toString("UTF-8"));
        }
        catch(SocketTimeoutException e)
        {
            // This is caught before IOException, its superclass, so a timeout sets TIMEOUT rather
            // than NO_INTERNET.
            Log.e(TAG, "Timed out: " + inURL, e);
            SCPref.with(inContext).pref(DPFlag.TIMEOUT).putBoolean(true);
        }
        catch(IOException e)
        {
            Log.e(TAG, "Could not reach: " + inURL, e);
            SCPref.with(inContext).pref(DPFlag.NO_INTERNET).putBoolean(true);
        }
        catch(JSONException e)
        {
            // A malformed body sets no flag, so callers see only the null result.
            Log.e(TAG, "The answer was not JSON: " + inURL, e);
        }
        finally
        {
            if(conn != null) conn.disconnect();
        }
        return null;
    }

    /** Posts {inKey: inValue} to inURL. */
    public static JSONObject jQueryPost(String inURL, String inKey, String inValue, Context inContext)
    {
        try
        {
            // For example, inKey "code" and inValue "abc" send the body {"code":"abc"}. The value
            // always goes as a JSON string.
            return jQuery(inURL, new JSONObject().put(inKey, inValue).toString(), inContext);
        }
        catch(JSONException e)
        {
            Log.e(TAG, "Could not build the body for: " + inURL, e);
            return null;
        }
    }

    public static JSONObject jQueryMani(Context inContext)
    {
        return jQuery(getHost() + "/Platform/Destiny/Manifest/", null, inContext);
    }

    public static JSONObject jQueryCurrentAccount(Context inContext)
    {
        return jQuery(getHost() + "/Platform/User/GetMembershipsForCurrentUser/", null, inContext);
    }

    public static JSONObject jQueryAccountSummary(Context inContext, String inMemType, String inMemID)
    {
        return jQuery(getHost() + "/Platform/Destiny/" + inMemType + "/Account/" + inMemID + "/Summary/", null, inContext);
    }

    public static JSONObject jQueryVendors(Context inContext)
    {
        // An empty id is used when no character is stored, and the request is still built with it.
        String charID = SCPref.with(inContext).pref(DPAcc.CHAR_ID).getString("");
        return jQuery(getCharacterPath(inContext, charID) + "/Vendors/Summaries/", null, inContext);
    }

    public static JSONObject jQueryVendor(Context inContext, String inVendorHash, String inCharID)
    {
        return jQuery(getCharacterPath(inContext, inCharID) + "/Vendor/" + inVendorHash + "/", null, inContext);
    }

    public static JSONObject jQueryVendor(Context inContext, String inVendorHash)
    {
        // Behaves like the three-argument form, using the stored character id, which is empty when
        // none is stored.
        return jQueryVendor(inContext, inVendorHash, SCPref.with(inContext).pref(DPAcc.CHAR_ID).getString(""));
    }
}
